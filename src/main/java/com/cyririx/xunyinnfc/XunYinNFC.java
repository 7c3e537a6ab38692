package com.cyririx.xunyinnfc;

import android.app.Activity;
import android.media.AudioManager;

import com.cyririx.acoustic.ToneDetector;
import com.cyririx.acoustic.SignalDecoder;
import com.cyririx.acoustic.SignalSender;

/**
 * Sound NFC
 * here is the API of a Sound NFC.
 */
public class XunYinNFC {

    private static XunYinNFC instance;

    /**
     * Get an instance of XunYinNFC
     * @return instance of XunYinNFC
     */
    public  static  XunYinNFC getInstance() {
        // Lazy creation without locking: two threads calling at the same time on first use can
        // each build an instance.
        if(null==instance){
            instance = new XunYinNFC();
        }
        return instance;
    }

    /**
     * Set the sending volume
     * @param AudioMgr AudioManager of the app (using Activity.getSystemService)
     * @param vol volume of the sending sound in percent, the valid range is 10-100;
     *            values above 85 are capped at 85
     * @return set valid or not
     */
    public static boolean setSendVolume(AudioManager AudioMgr,float vol) {
        // Checked before the cap, so a value above 100 is rejected rather than clamped down to 85.
        if(vol < 10 || vol > 100){
            return false;
        }
        if(vol > 85)
            vol = 85;
        // SignalSender is passed a fraction, so 85 percent becomes 0.85.
        SignalSender.setVolume(AudioMgr,vol/100);
        return true;
    }

    /**
     * Reset data receiving channels
     */
    public void prepareReceiveData() {
        // Only ends the current receive session and starts no new one.
        SignalDecoder.getInstance().finishReceive();
    }


    /**
     * Set the minimum peak amplitude of valid rhythm, which is used to distinguish ambient noise and our signal
     * The signal decodes only when the peak detected is higher than this value
     * @param minValue The threshold value (valid range 5-200), its scale is the same as the sampling value
     * @return set valid or not
     */
    public  boolean setReceiveMinAmplitude(float minValue) {
        // Out-of-range values leave the previous threshold in place.
        if(minValue < 5 || minValue > 200){
            return false;
        }
        SignalDecoder.getInstance().setThreshold(minValue);
        return true;
    }


    public void setSendExtraMode(boolean extra) {
        SignalSender.getInstance().setQuiet(extra);
    }
    /**
     * Looks up the AudioManager from the activity and applies the same 10-100 range and the same
     * cap at 85.
     */
    public boolean setSendVolume(Activity act,float vol) {
        AudioManager AudioMgr = (AudioManager) act.getSystemService(Activity.AUDIO_SERVICE);
        return setSendVolume(AudioMgr,vol);
    }


    /**
     * Start receiving data
     * @param maxLength Maximum data length
     * @param handler Listeners that capture received data
     * @return starting successfully or not
     */
    public boolean startReceiveData(int maxLength ,XunYinReceiveDataHandler handler ){
        //stop sender before receiving
        SignalSender.getInstance().stop();
        // The sender is stopped first so the app does not pick up its own outgoing tone; the flag
        // defaults to 0.
        return SignalDecoder.getInstance().startReceiving(maxLength,handler, (short)0);
    }

    public boolean startReceiveData(int maxLength ,XunYinReceiveDataHandler handler, short flag , boolean startAGCSensor ){
        //stop sender before receiving
        SignalSender.getInstance().stop();
        return SignalDecoder.getInstance().startReceiving(maxLength,handler, flag ,startAGCSensor);
    }


    /**
     * Send data and, if a handler is given, listen for the confirmation tone
     */
    public boolean startSendData(long data , short flag ,
                                 XunYinSendDataHandler confirmHandler){
        // The decoder is reset before playback so that it is not still decoding while this device
        // transmits.
        SignalDecoder.getInstance().reset();
        SignalSender sender = SignalSender.getInstance();
        sender.stop();
        // If the frame cannot be played, the confirmation listener is never started.
        if(!sender.playFrame(data,flag))
            return false;
        if(null!=confirmHandler) {
            // The listener starts only after playback has begun; with a null handler no
            // confirmation is awaited.
            ToneDetector.getInstance().start(confirmHandler);
        }
        return true;
    }
    /**
     * Send data in the format of long
     * @param data The data need to be sent
     */
    public boolean startSendData(long data) {

        SignalDecoder.getInstance().reset();
        SignalSender sender = SignalSender.getInstance();
        sender.stop();
        // Behaves like the three-argument form with flag 0 and no confirmation listener.
        return sender.playFrame(data, (short)0);
    }

    /**
     * Stop receiving data
     */
	public void stopReceiveData(){
        // Resetting the decoder is the whole stop operation; the sender is left untouched.
        SignalDecoder.getInstance().reset();
	}

    /**
     * Stop sending data
     */
    public void stopSendData(){
        SignalSender.getInstance().stop();
    }

}
