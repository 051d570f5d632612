/*
 * Keeps a static tips observer and a loaded flag; clear drops the observer and also the
 * downloader's callback, which stops further tips results.
 */
package com.quadetec.android.quadetec.data.tips;

/**
 * UI-level holder of the tips listener.
 */
public class TipsHolder {
    static TipsObserver listener;
    static boolean loaded;

    public static interface TipsObserver {}

    public static void setListener(TipsObserver listener) {
        TipsHolder.listener = listener;
    }

    public static void clear() {
        setListener(null);
        TipsDownloader.clearCallback();
    }

}
