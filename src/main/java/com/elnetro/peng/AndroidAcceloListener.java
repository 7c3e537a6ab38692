/*
 * Callback that PengApplication calls through fire() when a shake is detected.
 */
package com.elnetro.peng;

public interface AndroidAcceloListener {
	void fire();
}
