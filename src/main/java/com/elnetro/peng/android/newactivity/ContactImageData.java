package com.elnetro.peng.android.newactivity;

import android.graphics.Bitmap;

import java.io.Serializable;

/**
 * Bitmap is not Serializable, so standard Java serialization of an instance with either bitmap set
 * fails with NotSerializableException.
 */
public class ContactImageData implements Serializable{
	private static final long serialVersionUID = 1L;

	private Bitmap background;
	
	private Bitmap icon;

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
