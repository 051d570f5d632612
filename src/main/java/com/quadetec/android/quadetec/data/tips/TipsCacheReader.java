package com.quadetec.android.quadetec.data.tips;

import android.content.Context;

import java.io.InputStream;

/**
 * Loads the cached tips file and delivers it to the callback.
 */
final class TipsCacheReader implements Runnable {

    /**
     * Must be set before run() is called.
     */
    Context context;

    @Override
    public void run() {
        // When no cached file exists, nothing is delivered and the callback gets neither data nor
        // an error.
        InputStream stream = TipsDownloader.openCachedStream(context);
        if (stream != null) {
            TipsDownloader.deliverStream(stream, false);
        }
    }
}
