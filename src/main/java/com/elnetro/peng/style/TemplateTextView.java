/*
 * Text element of a template: BaseParams layout plus content, a hint prefix, font size, color,
 * line limits and three alignment flags. The no-argument constructor leaves color and size at 0,
 * and an ARGB color of 0 has zero alpha, so text from such an instance is invisible until setColor
 * is called. The three center flags are independent booleans; nothing stops more than one being
 * true at once.
 */
package com.elnetro.peng.style;

/**
 * 模板中的一行文字. hint 是加在内容前的标签, 默认为空串; 默认单行.
 */
public class TemplateTextView extends BaseParams {

	private String text;
	private String hint = "";
	private int size;
	private int color;
	/**
	 * maxLine 1 and singleLine true agree by default; changing one does not update the other.
	 */
	private int maxLine = 1;
	private boolean singleLine = true;
	private boolean centerHorizontal;
	private boolean centerLeft;
	private boolean centerRight;

	public TemplateTextView() {
	}

	/**
	 * @param color ARGB 颜色
	 * @param size 字号(sp)
	 */
	public TemplateTextView(int color, int size) {
		this.color = color;
		this.size = size;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getHint() {
		return hint;
	}

	public void setHint(String hint) {
		this.hint = hint;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public int getMaxLine() {
		return maxLine;
	}

	public void setMaxLine(int maxLine) {
		this.maxLine = maxLine;
	}

	public boolean isSingleLine() {
		return singleLine;
	}

	public void setSingleLine(boolean singleLine) {
		this.singleLine = singleLine;
	}

	public boolean isCenterHorizontal() {
		return centerHorizontal;
	}

	public void setCenterHorizontal(boolean centerHorizontal) {
		this.centerHorizontal = centerHorizontal;
	}

	public boolean isCenterLeft() {
		return centerLeft;
	}

	public void setCenterLeft(boolean centerLeft) {
		this.centerLeft = centerLeft;
	}

	public boolean isCenterRight() {
		return centerRight;
	}

	public void setCenterRight(boolean centerRight) {
		this.centerRight = centerRight;
	}
}
