package com.elnetro.peng.android.newactivity;

import android.graphics.Bitmap;

import java.io.Serializable;

/**
 * Bitmap is not Serializable, so both bitmaps are transient: a serialized instance comes back
 * without them.
 */
public class ContactImageData implements Serializable{
	private static final long serialVersionUID = 1L;

	private transient Bitmap background;
	
	private transient Bitmap icon;

	public Bitmap getBackground() {
		return background;
	}

	public void setBackground(Bitmap background) {
		this.background = background;
	}

	public Bitmap getIcon() {
		return icon;
	}

	public void setIcon(Bitmap icon) {
		this.icon = icon;
	}
	
}
