/*
 * Runs an endless background loop that wakes every 1.4 seconds and, while its ToneDetector is in
 * mode 0, pauses SignalSender and waits 20 ms. It then calls confirmCode, trying once more after a
 * false result, and resumes SignalSender. Exceptions from sleeping or confirming are swallowed so
 * the loop keeps going.
 */
package com.cyririx.acoustic;

import java.util.Date;

public final class DetectorThread extends Thread {

    private ToneDetector owner;

    public DetectorThread(ToneDetector owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        while (true) {
            try {
                sleep(1400);
            } catch (Exception e) {
                // ignore
            }

            SignalSender signalSender = SignalSender.getInstance();

            // lastTime is stamped by ToneDetector.start, so the first confirm comes more than a
            // second after start.
            if (owner.getMode() == 0 && (new Date()).getTime() - owner.lastTime > 1000L) {
                signalSender.pause();
                try {
                    sleep(20L);
                } catch (Exception e) {
                    // ignore
                }

                try {
                    boolean result = owner.confirmCode();
                    if (!result) {
                        owner.confirmCode();
                    }
                } catch (Exception e) {
                    // ignore
                }

                signalSender.resume();
            }
        }
    }
}
