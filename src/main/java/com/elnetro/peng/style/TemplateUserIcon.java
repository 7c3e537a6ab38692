/*
 * Adds rotation settings to BaseParams for the user icon: a flag saying whether to rotate and an
 * int rotation amount, which default to false and 0.
 */
package com.elnetro.peng.style;

public class TemplateUserIcon extends BaseParams {

	private boolean isNeedRotate = false;
	private int rotate;
	
	public TemplateUserIcon(){
		
	}
	
	public TemplateUserIcon(boolean isRotate,int rotate){
		this.isNeedRotate = isRotate;
		this.rotate = rotate;
	}
	
	public boolean isNeedRotate() {
		return isNeedRotate;
	}

	public void setNeedRotate(boolean isNeedRotate) {
		this.isNeedRotate = isNeedRotate;
	}

	public int getRotate() {
		return rotate;
	}

	public void setRotate(int rotate) {
		this.rotate = rotate;
	}

}
