/*
 * Fetches a tips file in response to a protocol-buffer server message and hands its bytes to one
 * static TipsCallback. The registered response handler reads a URL from the message. If that URL
 * equals the last one saved in preferences and the cached file exists, the file is delivered with
 * hasUpdates false. Otherwise a background thread downloads the file, saves it to a private file,
 * records the URL and delivers it with hasUpdates true. Errors reach onError as -1 for exceptions,
 * as -3 for an invalid or empty response or from timeoutTask, or as the HTTP status code. The
 * callback may be cleared at any time, so each use checks it for null.
 */
package com.quadetec.android.quadetec.data.tips;

import android.content.Context;
import android.os.Handler;

import com.google.protobuf.InvalidProtocolBufferException;
import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.quadetec.data.client.CallbackRegistry;
import com.quadetec.android.quadetec.data.proto.TipsMessages;
import com.quadetec.android.quadetec.data.util.PreferenceStore;
import com.quadetec.android.quadetec.data.util.SystemUtils;
import com.quadetec.android.q98.R;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.ByteArrayBuffer;

/**
 * A utility to download tips from server.
 */
public class TipsDownloader {

    /**
     * Holds the last saved tips URL, which decides between serving the cache and downloading
     * again.
     */
    static PreferenceStore userSession;

    public static interface TipsCallback {

        public void onData(byte[] newsData, boolean hasUpdates);

        public void onError(int error, String description);
    }

    /**
     * The single receiver for data and errors; it is also called from the download thread, not
     * only from the thread where the response arrives.
     */
    static TipsCallback callback;

    public static void clearCallback() {
        callback = null;
    }

    static {
        // Runs once, when the class is first loaded, so the handler for ProtocolBuffer messages
        // with code 1 is in place only after something touches TipsDownloader.
        CallbackRegistry.register(SystemUtils.MessageType.ProtocolBuffer, 1, new TipsResponseHandler());
        userSession = PreferenceStore.getInstance(Quadetec.getAppContext());
    }

    private static class TipsResponseHandler implements CallbackRegistry.Callback {

        @Override
        public void onResult(SystemUtils.PacketHeader header) {

            if (handler != null) {
                // Cancels the pending timeoutTask first, so a reply that arrives does not also
                // produce a timeout error.
                handler.removeCallbacks(timeoutTask);
            }

            SystemUtils.BitReader reader = new SystemUtils.BitReader(header.bytes, 80);
            // A 16-bit body length is read at bit offset 80 of the header bytes, and the body
            // taken right after it is what gets parsed.
            int bodySize = reader.readBits(16);
            byte[] array = reader.readBytes(bodySize * 8);
            TipsMessages.TipsResponse response;

            try {
                response = TipsMessages.TipsResponse.parse(array);
                Context context = Quadetec.getAppContext();

                if (!response.isValid()) {
                    if (callback != null) {
                        callback.onError(-3, context.getResources().getString(
                                R.string.server_respond_error));
                    }

                } else {
                    String url = response.getUrl();
                    // The cache is used only when the URL is unchanged and the file still exists;
                    // a new URL or a missing file forces a download.
                    boolean useCache = (url.equals(userSession.getLastTipsUrl()) && hasCachedFile(context));

                    if (useCache) {
                        deliverStream(openCachedStream(context), false);
                    } else {
                        download(url);
                    }
                }

            } catch (InvalidProtocolBufferException e) {
                e.printStackTrace();
                if (callback != null) {
                    callback.onError(-1, e.toString());
                }
            }
        }
    }

    /**
     * Each call starts its own thread, so the callbacks made from here run off the calling thread.
     */
    private static void download(final String url) {

        // async request to pull
        new Thread(new Runnable() {
            @Override
            public void run() {
                DefaultHttpClient client = new DefaultHttpClient();
                try {
                    HttpResponse httpResponse = client.execute(new HttpGet(url));

                    if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

                        InputStream stream = httpResponse.getEntity().getContent();
                        
                        Context context = Quadetec.getAppContext();
                        // The URL is stored only after a successful save, so a failed or empty
                        // download is tried again on the next response instead of being served
                        // from the cache.
                        if (saveToFile(context, stream)) {
                            userSession.setLastTipsUrl(url);
                            // The data is read back from the saved file rather than from the
                            // network stream, which saveToFile has already consumed.
                            deliverStream(openCachedStream(context), true);
                        } else {
                            if (callback != null) {
                                callback.onError(-3, context.getResources().getString(
                                        R.string.server_respond_error));
                            }
                        }

                        stream.close();

                    } else {
                        if (callback != null) {
                            callback.onError(httpResponse.getStatusLine().getStatusCode(), url + " "
                                    + httpResponse.getStatusLine().getReasonPhrase());
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    if (callback != null) {
                        callback.onError(-1, e.toString());
                    }
                } finally {
                    // Releases the client's connections on every path, whether the request
                    // succeeded or failed.
                    client.getConnectionManager().shutdown();
                }
            }
        }).start();
    }

    /**
     * Copies the whole stream into memory one byte at a time, closes it, then passes the bytes to
     * the callback; a read error goes to onError as -1.
     */
    static void deliverStream(InputStream inputStream, boolean hasUpdates) {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            int c = inputStream.read();

            while (c != -1) {
                bos.write(c);
                c = inputStream.read();
            }
            inputStream.close();
            if (callback != null) {
                callback.onData(bos.toByteArray(), hasUpdates);
            }
        } catch (IOException e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onError(-1, e.toString());
            }
        }
    }

    /**
     * Buffers the full response before touching the file, so an empty body returns false and
     * leaves any earlier cached file in place. Returns true only after the write, flush and close
     * succeed. If writing throws, the partial file is deleted and the IOException yields false.
     */
    private static boolean saveToFile(Context context, InputStream stream) {
        try {
            BufferedInputStream bis = new BufferedInputStream(stream);
            ByteArrayBuffer baf = new ByteArrayBuffer(1024);
            byte[] buffer = new byte[1024];
            int read = bis.read(buffer);

            while (read != -1) {
                baf.append(buffer, 0, read);
                read = bis.read(buffer);
            }

            if (baf.length()>0){
                FileOutputStream fos = context.openFileOutput(getFileName(), Context.MODE_PRIVATE);
                boolean written = false;
                try {
                    fos.write(baf.toByteArray());
                    fos.flush();
                    written = true;
                } finally {
                    fos.close();
                    if (!written) {
                        context.deleteFile(getFileName());
                    }
                }
                return true;
    
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    private static String getFileName() {
        return "patTips.dat";
    }

    /**
     * Returns null when the file is absent or cannot be opened, so callers check the result before
     * reading.
     */
    static InputStream openCachedStream(Context context) {
        String filename = getFileName();

        if (context.getFileStreamPath(filename).exists()) {

            try {
                return context.openFileInput(filename);

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    private static boolean hasCachedFile(Context context) {
        return context.getFileStreamPath(getFileName()).exists();
    }

    /**
     * When null, onResult skips cancelling timeoutTask.
     */
    static Handler handler = null;

    /**
     * Reports the same -3 error as an invalid response; onResult removes it from handler once a
     * reply arrives.
     */
    static Runnable timeoutTask = new Runnable() {

        @Override
        public void run() {
            if (callback != null) {
                callback.onError(-3, Quadetec.getAppContext().getResources()
                        .getString(R.string.server_respond_error));
            }
        }
    };

}
