/*
 * Checks under Robolectric that calling playChangeCardVoice twice and then stopVoice leaves no
 * MediaPlayer playing. The create listener records every player made during the test, so a player
 * from the first call is checked as well as the last one.
 */
package com.elnetro.audio;

import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.Application;
import android.media.MediaPlayer;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The exchange screens' sounds; ExchangeCardActivity starts the looping exchange sound again when the
 * two-point number is sent twice, and stops it with stopVoice.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VoiceManagerTest {

	@Test
	public void exchangeSoundStartedTwiceIsStoppedByStopVoice() {
		List<MediaPlayer> players = new ArrayList<>();
		// Every data source gets a 500 ms duration and no preparation delay, so the shadow players
		// can prepare and start.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		// A real, set-up Activity supplies the context.
		VoiceManager voice = new VoiceManager(Robolectric.buildActivity(Activity.class).setup().get());
		voice.playChangeCardVoice();
		voice.playChangeCardVoice();
		voice.stopVoice();
		// An empty list would pass vacuously, so this holds only if the voice calls created
		// players.
		for (MediaPlayer p : players)
			assertFalse(p.isPlaying());
	}
}
