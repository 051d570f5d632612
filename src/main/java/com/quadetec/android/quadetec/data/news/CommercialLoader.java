/*
 * Fetches a JSON advertisement list over HTTP and caches its images as private app files. A
 * constructor seeds the last known timestamp from the saved file, and requestAds posts to adUrl.
 * The onResponse override parses the reply with parseAds, then starts downloadImages on a
 * background thread only when the reply's timestamp differs from the one stored in
 * PreferenceStore. The popMode flag chooses which set of lists, counters, file-name prefixes and
 * stored timestamps each step reads and writes. The parsed link lists and the counts are static,
 * so every instance shares them.
 */
package com.quadetec.android.quadetec.data.news;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.quadetec.android.quadetec.data.util.HttpPostTask;
import com.quadetec.android.quadetec.data.util.PreferenceStore;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONArray;
import org.json.JSONObject;

/*
 * CommercialLoader.class 事件廣告下載
 * 
 */
public class CommercialLoader extends HttpPostTask
{

    /**
     * Holds each entry's "img" value in parse order; downloadImages fetches these, and each one's
     * position becomes the number in its saved file name.
     */
    List<String> adImageUrls = new ArrayList<String>();
    List<String> popImageUrls = new ArrayList<String>();
    /**
     * Holds each entry's "uri" value in the same order as adImageUrls, so index i pairs a link
     * with the file NewsCommercial + i.
     */
    public static List<String> imageUrls = new ArrayList<String>();
    String adUrl = "http://ads.example/app/ad/android.json";
    String fileName = "newscommercial.xml";
    /**
     * Set to adImageUrls.size() after a non-pop parse that gets through the whole loop.
     */
    public static int imageCount = 0;
    public static int intervalSeconds = 3;
    private Handler handler;
    private Context context;
    String mode = "full";
    /**
     * onResponse compares this with PreferenceStore.getLastTimestamp() to decide whether the
     * images need downloading.
     */
    private String lastTimestamp = "2012-12-19T08:12:34";
    private String lastPopTimestamp = "2012-12-19T08:12:34";
    public PreferenceStore settings;

    public static List<String> popUrls = new ArrayList<String>();
    public static int popCount = 0;
    boolean popMode = false;

    public CommercialLoader(Context context, Handler handler)
    {
        this.context = context;
        this.handler = handler;
        // Reads the saved file through the HttpPostTask helpers; requestAds replaces the value
        // when it comes back as the string "NULL".
        lastTimestamp = super.parseTimeStamp(super.openStream(fileName, context));
        settings = PreferenceStore.getInstance(context);
    }

    public CommercialLoader(Context context, Handler handler, String adUrl)
    {
        this.context = context;
        this.handler = handler;
        lastTimestamp = super.parseTimeStamp(super.openStream(fileName, context));
        settings = PreferenceStore.getInstance(context);
        // Assigned after the shared setup, so the given address overrides the field's default.
        this.adUrl = adUrl;
    }

    public void requestAds()
    {
        // A "NULL" result from parseTimeStamp falls back to the same default literal the field
        // starts with.
        if (lastTimestamp.equals("NULL"))
        {
            lastTimestamp = "2012-12-19T08:12:34";
        }
        // Posts an empty body; the reply is handled in onResponse.
        super.post("", adUrl);
    }

    public void parseAds(InputStream input)
    {
        // Only the current mode's lists are emptied, so the other mode's results survive this
        // parse.
        if (popMode)
        {
            popImageUrls.clear();
            popUrls.clear();
        }
        else
        {
            adImageUrls.clear();
            imageUrls.clear();
        }
        try
        {
            BufferedReader reader = new BufferedReader(new InputStreamReader(input, "UTF-8"));
            StringBuilder sb = new StringBuilder();
            String line = null;
            while ((line = reader.readLine()) != null)
            {
                sb.append(line);
            }
            JSONObject jObj = new JSONObject(sb.toString());
            // getJSONArray throws when "Ad" or "TimeStamp" is missing. The generic catch below
            // prints it, leaving the lists empty and the counts unchanged.
            JSONArray jArr = jObj.getJSONArray("Ad");
            JSONArray jTimes = jObj.getJSONArray("TimeStamp");
            if (jTimes != null)
            {
                // Only the first element's "times" value is used.
                String times = jTimes.getJSONObject(0).getString("times");
                if (popMode)
                    lastPopTimestamp = times;
                else
                    lastTimestamp = times;
            }
            for (int i = 0; i < jArr.length(); i++)
            {
                String uri = jArr.getJSONObject(i).getString("uri");
                String img = jArr.getJSONObject(i).getString("img");
                if (popMode)
                {
                    popUrls.add(uri);
                    popImageUrls.add(img);
                }
                else
                {
                    imageUrls.add(uri);
                    adImageUrls.add(img);
                }
            }
            if (popMode)
            {
                popCount = popImageUrls.size();
                // With an empty "Ad" array, get(0) throws and the catch prints it, so popCount is
                // already updated but no pop link is stored.
                settings.setPopUrl(popUrls.get(0));
            }
            else
                imageCount = adImageUrls.size();
        } catch (IOException e)
        {
            String.valueOf(e.getMessage());
            e.printStackTrace();
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public void saveStream(InputStream input, String FileName, Context context)
    {
        try
        {
            BufferedInputStream inputStream = new BufferedInputStream(input);
            // The whole body is gathered in memory in 1024-byte chunks before any file is touched.
            ByteArrayBuffer baf = new ByteArrayBuffer(1024);
            byte[] buff = new byte[1024];
            int read;

            while ((read = inputStream.read(buff)) != -1)
            {
                baf.append(buff, 0, read);
            }

            // An empty body writes nothing, so an existing file with this name keeps its old
            // content.
            if (baf.length() > 0)
            {
                File file = context.getFileStreamPath(FileName);
                if (file.exists())
                {
                    // Deleted first so the new image fully replaces the old one.
                    file.delete();
                }

                FileOutputStream outPut = context.openFileOutput(FileName, Context.MODE_PRIVATE);
                try
                {
                    outPut.write(baf.toByteArray()); // 将信息写入文件
                    outPut.flush();
                } catch (IOException e)
                {
                    // A failed write removes the partial file, and the rethrow passes the error to
                    // the outer catch, which prints it.
                    file.delete();
                    throw e;
                } finally
                {
                    outPut.close();
                }
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    /**
     * Returns an open stream the caller must close, or null when the file does not exist or cannot
     * be opened.
     */
    public static InputStream openSavedStream(String fileName, Context context)
    {
        if (context.getFileStreamPath(fileName).exists())
        {
            try
            {
                return context.openFileInput(fileName);
            } catch (FileNotFoundException e)
            {
                e.printStackTrace();
                return null;
            }
        }
        else
            return null;
    }

    public void downloadImages(final List<String> imageUrls, final Message msg)
    {
        // An empty list returns without starting a thread or sending any message to the handler.
        if (imageUrls.size() == 0)
            return;
        Thread loading = new Thread(new Runnable()
        {
            public void run()
            {
                // Downloads run one after another. A failed address is printed and skipped, and
                // its numbered file keeps whatever it held before.
                for (int i = 0; i < imageUrls.size(); i++)
                {
                    try
                    {
                        URL imageUrl = new URL(imageUrls.get(i));
                        URLConnection conn = imageUrl.openConnection();
                        conn.connect();
                        BufferedInputStream to = new BufferedInputStream(conn.getInputStream());

                        // popMode is read on the background thread at each step, so the prefix
                        // follows the flag's value at that moment.
                        if (popMode)
                            saveStream(to, "NewsCommercial_pop" + i, context);
                        else
                            saveStream(to, "NewsCommercial" + i, context);

                        to.close();
                    } catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                }

                // Sent after the loop with what = 0, whatever the outcome of each image.
                Message doneMessage = new Message();
                doneMessage.what = 0;
                handler.sendMessage(doneMessage);
            } // public void run() END
        });
        loading.start();
    }

    @Override
    protected void onResponse(InputStream in)
    {
        Message msg = new Message();
        msg.what = 0;
        // Parsing runs on the calling thread before any download starts.
        parseAds(in);
        if (popMode)
        {
            // Example: a stored "A" and a parsed "B" start a download and store "B". The next
            // reply carrying "B" skips the download and sends no handler message.
            if (!lastPopTimestamp.equals(settings.getLastPopTimestamp()))
                downloadImages(popImageUrls, msg);
            // Stored whether or not a download started or succeeded.
            settings.setLastPopTimestamp(lastPopTimestamp);
        }
        else
        {
            if (!lastTimestamp.equals(settings.getLastTimestamp()))
                downloadImages(adImageUrls, msg);
            settings.setLastTimestamp(lastTimestamp);
        }
    }
}
