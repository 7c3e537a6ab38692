/*
 * Loads the xunyinjni native library once at class initialization and exposes three static methods
 * implemented in it.
 */
package com.cyririx.xunyinnfc;

public class  XunYinJni {

    static {
        System.loadLibrary("xunyinjni");
    }

    public static native double ga(short[] buf, int bufLen, double refrenceBuckAmp,double freq);
    public static native double mult(double x);
    public static native short wv(double allVal, int idx);

}
