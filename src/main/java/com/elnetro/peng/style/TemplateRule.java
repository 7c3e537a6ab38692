/*
 * Converts alignment names into Rule objects carrying RelativeLayout rule constants and collects
 * them, in call order, in one list that getRules returns.
 */
package com.elnetro.peng.style;

import android.widget.RelativeLayout;

import java.util.Vector;

public class TemplateRule {
	
	public static final String CENTER_HORIZONTAL = "center_horizontal";
	public static final String ALIGN_TOP = "align_top";
	public static final String ALIGN_BOTTOM = "align_bottom";
	public static final String ALIGN_LEFT = "align_left";
	public static final String ALIGN_RIGHT = "align_right";
	public static final String ABOVE = "above";
	public static final String BELOW = "below";
	public static final String RIGHT_OF = "right_of";
	public static final String LEFT_OF = "left_of";
	
	/**
	 * Created on the first addRules call, so getRules returns null for a template that never had a
	 * rule added.
	 */
	private Vector<Rule> vec;
	
	/**
	 * Compares alignType case-insensitively with each constant. For example, "Below" with widgetId
	 * 12 appends Rule(RelativeLayout.BELOW, 12). An unmatched name adds nothing, and a null name
	 * throws NullPointerException.
	 */
	public void addRules(String alignType,int widgetId) {
		
		if(vec == null){
			vec = new Vector<Rule>();
		}
		
		if(alignType.equalsIgnoreCase(CENTER_HORIZONTAL)){
			vec.add(new Rule(RelativeLayout.CENTER_HORIZONTAL, widgetId));
		}
		
		if(alignType.equalsIgnoreCase(ALIGN_TOP)){
			vec.add(new Rule(RelativeLayout.ALIGN_TOP, widgetId));
		}
		
		if(alignType.equalsIgnoreCase(ALIGN_BOTTOM)){
			vec.add(new Rule(RelativeLayout.ALIGN_BOTTOM, widgetId));
		}
		
		if(alignType.equalsIgnoreCase(ALIGN_LEFT)){
			vec.add(new Rule(RelativeLayout.ALIGN_LEFT, widgetId));
		}
		
		if(alignType.equalsIgnoreCase(ALIGN_RIGHT)){
			vec.add(new Rule(RelativeLayout.ALIGN_RIGHT, widgetId));
		}
		
		if(alignType.equalsIgnoreCase(ABOVE)){
			vec.add(new Rule(RelativeLayout.ABOVE, widgetId));
		}
		
		if(alignType.equalsIgnoreCase(BELOW)){
			vec.add(new Rule(RelativeLayout.BELOW, widgetId));
		}
		
		if(alignType.equalsIgnoreCase(RIGHT_OF)){
			vec.add(new Rule(RelativeLayout.RIGHT_OF, widgetId));
		}
		
		if(alignType.equalsIgnoreCase(LEFT_OF)){
			vec.add(new Rule(RelativeLayout.LEFT_OF, widgetId));
		}
	}
	
	/**
	 * Returns the live Vector, not a copy, so a caller's changes to it alter this template's
	 * rules.
	 */
	public Vector<Rule> getRules(){
		return vec;
	}
	
}
