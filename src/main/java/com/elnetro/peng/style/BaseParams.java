/*
 * Layout values for one template element, which TemplateTextView extends to add text styling.
 * Every field starts at zero, null or false, so an element is not visible until setVisiblity(true)
 * is called and has no rule until setRule is called. Fields are plain storage with no checks, so
 * negative sizes or margins are kept as given.
 */
package com.elnetro.peng.style;

/**
 * 模板中一个元素的尺寸、边距、相对位置规则和是否显示.
 */
public class BaseParams {

	private int width;
	private int height;
	private int marginTop;
	private int marginRight;
	private int marginBottom;
	private int marginLeft;
	private TemplateRule rule;
	private boolean visiblity;

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	/**
	 * 与 getWidth 相同, 即 setWidth 设的宽度.
	 */
	public int getLayoutWidth() {
		return width;
	}

	/**
	 * 与 getHeight 相同, 即 setHeight 设的高度.
	 */
	public int getLayoutHeight() {
		return height;
	}

	public int getMarginTop() {
		return marginTop;
	}

	public void setMarginTop(int marginTop) {
		this.marginTop = marginTop;
	}

	public int getMarginRight() {
		return marginRight;
	}

	public void setMarginRight(int marginRight) {
		this.marginRight = marginRight;
	}

	public int getMarginBottom() {
		return marginBottom;
	}

	public void setMarginBottom(int marginBottom) {
		this.marginBottom = marginBottom;
	}

	public int getMarginLeft() {
		return marginLeft;
	}

	public void setMarginLeft(int marginLeft) {
		this.marginLeft = marginLeft;
	}

	public TemplateRule getRule() {
		return rule;
	}

	public void setRule(TemplateRule rule) {
		this.rule = rule;
	}

	public boolean isVisiblity() {
		return visiblity;
	}

	public void setVisiblity(boolean visiblity) {
		this.visiblity = visiblity;
	}
}
