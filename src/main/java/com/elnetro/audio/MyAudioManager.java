package com.elnetro.audio;

import android.content.Context;
import android.media.AudioManager;

public class MyAudioManager {
	
	private AudioManager audioManager;
	private int currVolume = 0;
	private int currMode;
	private Context context;
	
	/**
	 * audioManager.STREAM_VOICE_CALL 
	 */
	public MyAudioManager(Object service,Context context) {
		audioManager = (AudioManager) service;
		this.context = context;
		// Remembers the mode from before so CloseSpeaker can put it back.
		currMode = audioManager.getMode();
		// Puts the device into call mode as soon as this object is built, so the voice-call stream
		// is the one routed.
		audioManager.setMode(AudioManager.MODE_IN_CALL);
		// Remembers the volume from before any change so CloseSpeaker can put it back.
		currVolume = audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
	}
	
	/**
	 * open speaker and set Maximum volume
	 */
	public void OpenSpeaker() {
		audioManager.setSpeakerphoneOn(true);
        // Raises the voice-call stream to its maximum; flag 0 shows no volume UI.
        audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, 
        		audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL),
        		0);
	}
	
	/**
	 * close speaker and restore volume and mode
	 */
	public void CloseSpeaker() {
		audioManager.setSpeakerphoneOn(false);
		audioManager.setMode(currMode);
		// Restores the volume saved at construction, not any value set later by the user.
		audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL,
				currVolume,
				0);
	}
}
