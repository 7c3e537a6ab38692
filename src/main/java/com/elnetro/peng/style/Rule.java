/*
 * Pairs a RelativeLayout rule constant, as TemplateRule fills it, with a widget id; the
 * no-argument constructor leaves both at 0.
 */
package com.elnetro.peng.style;

public class Rule {

	private int alginType;
	private int widgetId = 0;
	
	public Rule(){
		
	}
	
	public Rule(int type,int id){
		this.alginType = type;
		this.widgetId = id;
	}
	
	public int getAlginType() {
		return alginType;
	}

	public void setAlginType(int alginType) {
		this.alginType = alginType;
	}

	public int getWidgetId() {
		return widgetId;
	}

	public void setWidgetId(int widgetId) {
		this.widgetId = widgetId;
	}

	
}
