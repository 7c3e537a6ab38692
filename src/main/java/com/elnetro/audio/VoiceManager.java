/*
 * Plays short sound effects from raw resources through one shared MediaPlayer field. Each play
 * method calls its matching init method, which builds a new player on the music stream, points it
 * at a raw resource and prepares it synchronously. Playback then starts only if the field is not
 * null. An IOException during setup leaves the field null, so that sound is skipped. Only
 * playChangeCardVoice honours the "sound" preference read at construction, and its sound loops.
 * For that reason it stops any current player first. stopVoice stops and drops whatever player the
 * field holds.
 */
package com.elnetro.audio;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.MediaPlayer;

import com.elnetro.peng.R;

import java.io.IOException;

public class VoiceManager {
	private Activity context;
	private MediaPlayer mediaPlayer;
	private Resources resources;
	private final float BEEP_VOLUME = 1.0f;
	/**
	 * Read once in the constructor, so a later change to the "sound" preference only takes effect
	 * for a newly built VoiceManager.
	 */
	private boolean isNeedVoice = true;
	
	public VoiceManager(Activity context) {
		this.context = context;
		resources = this.context.getResources();
		// Same private preferences file that PengApplication reads the token and uuid from.
		SharedPreferences pref = context.getSharedPreferences("pengParamsSave", Activity.MODE_PRIVATE);
        isNeedVoice = pref.getBoolean("sound", true);
	}
	/** 设置要加载的声音 */
	public void playChangeCardVoice() {
		if (isNeedVoice) {
			// Every init builds a new MediaPlayer and overwrites the field, so a looping player
			// from an earlier call is stopped first.
			stopVoice();
			initChangeCardVoice();
			// A freshly prepared player is never already playing, so in practice this only guards
			// against a null left by a failed prepare.
			if(null != mediaPlayer && !mediaPlayer.isPlaying()) {
				mediaPlayer.start();
			}
		}
	}
	/** 设置要加载的声音 */
	public void playGalleryLongClickedVoice() {
		// Unlike playChangeCardVoice, it neither checks isNeedVoice nor stops the previous player
		// before the field is replaced.
		initGalleryLongClickedVoice();
		if(null != mediaPlayer && !mediaPlayer.isPlaying()) {
			mediaPlayer.start();
		}
	}
	/** 通知对话框 点击按钮声音 */
	public void playNotificationBtnClickedVoice() {
		initNotificationBtnClickedVoice();
		if(null != mediaPlayer && !mediaPlayer.isPlaying()) {
			mediaPlayer.start();
		}
	}
	/** 翻卡音效 */
	public void playFlippingCardVoice() {
		initFlippingCardVoice();
		if(null != mediaPlayer && !mediaPlayer.isPlaying()) {
			mediaPlayer.start();
		}
	}
	/**
	 * Any exception thrown by stop, for example from a player in a state that cannot be stopped,
	 * is ignored. The finally block clears the field in every case, so the next play builds a
	 * fresh player.
	 */
	public void stopVoice() {
		try {
			if(mediaPlayer!=null)
				mediaPlayer.stop();
		}catch(Exception ex) {
			
		}finally {
			mediaPlayer = null;
		}
	}
	
	/** 翻转卡片 */
	private void initFlippingCardVoice() {
		// Makes the hardware volume keys adjust the music stream while this activity is in front.
		context.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mediaPlayer.setLooping(false);
		
		// The descriptor covers the sound's slice of the package, which is why setDataSource is
		// given its start offset and length.
		AssetFileDescriptor file = resources.openRawResourceFd(R.raw.voice_flipping_card);
		try {
			mediaPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
			file.close();
			// BEEP_VOLUME is 1.0, the full level of the stream volume. This is the only init
			// method that sets it explicitly.
			mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
			mediaPlayer.prepare();
		} catch (IOException e) {
			// Only IOException is caught here. Other exceptions from setDataSource or prepare
			// propagate to the caller.
			mediaPlayer = null;
		}
	}
	/** 通知界面按钮音效 */
	private void initNotificationBtnClickedVoice() {
		// Unlike the other init methods, this one does not call setVolumeControlStream.
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mediaPlayer.setLooping(false);
		
		AssetFileDescriptor file = resources.openRawResourceFd(R.raw.voice_notification);
		try {
			mediaPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
			file.close();
			mediaPlayer.prepare();
		} catch (IOException e) {
			mediaPlayer = null;
		}
	}
	/** 相册长按效果 */
	private void initGalleryLongClickedVoice() {
		context.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mediaPlayer.setLooping(false);
		
		AssetFileDescriptor file = resources.openRawResourceFd(R.raw.voice_gallery_long_clicked);
		try {
			mediaPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
			file.close();
			mediaPlayer.prepare();
		} catch (IOException e) {
			mediaPlayer = null;
		}
	}
	/** 摇一摇效果 */
	private void initChangeCardVoice() {
		context.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		// Looping means this sound keeps playing until stopVoice is called.
		mediaPlayer.setLooping(true);
		
		AssetFileDescriptor file = resources.openRawResourceFd(R.raw.voice_change_card);
		try {
			mediaPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
			file.close();
			mediaPlayer.prepare();
		} catch (IOException e) {
			mediaPlayer = null;
		}
	}
	
}
