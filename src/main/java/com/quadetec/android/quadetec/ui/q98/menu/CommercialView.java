/*
 * Shows one saved commercial image inside a layout it inflates for itself; the view never draws
 * anything, and callers attach the layout returned by getview(). Callers pick an image with
 * setIndex and then call startLoading. That runs the loader on the calling thread: it looks up the
 * image URL, decodes the saved file on a new worker thread through setCommercial, and posts back
 * to the activity's UI thread to display it and set loaded. commercialBitmap is shared between
 * those threads. releaseBitmap detaches and recycles it, which lets startLoading load again.
 */
package com.quadetec.android.quadetec.ui.q98.menu;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.quadetec.data.news.CommercialLoader;
import com.quadetec.android.q98.AppResources;

import java.io.IOException;
import java.io.InputStream;
import java.util.Timer;

public class CommercialView extends View {
    private View contentView;
    private Context context;
    /**
     * Assigned on the worker thread in setCommercial and read on the UI thread; it is null until a
     * decode succeeds and again after releaseBitmap.
     */
    public Bitmap commercialBitmap;
    /**
     * Static, so one timer is shared by every instance; stopTimer cancels it and clears the
     * reference.
     */
    static Timer timer;
    private Activity activity;
    /**
     * Set only on the UI thread once a bitmap has been placed in the image view; releaseBitmap
     * does not clear it.
     */
    public boolean loaded = false;

    /**
     * Wrapped back to 0 by the loader once it reaches CommercialLoader.imageCount, and reset to 0
     * when no saved stream exists; loading itself reads pendingIndex.
     */
    public int index = 0;
    RelativeLayout rootLayout;
    ImageView imageView;
    TextView initText;
    public String http;

    public Runnable loader = new Runnable() {
        @Override
        public void run() {
            if (index >= CommercialLoader.imageCount){
                index = 0;
            }
            // The URL is resolved on the calling thread before the worker starts, so getHttp
            // reflects the chosen index right away; an index past imageUrls leaves the previous
            // URL.
            setHttp(pendingIndex);
            // Each run starts a fresh thread, so the file read and the decode stay off the calling
            // thread.
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    setCommercial(pendingIndex);
                    // The ImageView may only be changed on the UI thread, so this needs the
                    // Activity passed to the constructor.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (commercialBitmap != null && commercialBitmap != null) {
                                imageView.setImageBitmap(commercialBitmap);
                                loaded = true;
                            }
                        }
                    });
                }
            });
            thread.start();
        }
    };

    /**
     * Index of the saved image to load next; only setIndex changes it, and it starts at 0.
     */
    private int pendingIndex = 0;


    public CommercialView(Context context, AttributeSet attrs, Activity activity) {
        super(context, attrs);
        this.context = context;
        // Inflated with no parent; the caller must add getview() to its own hierarchy.
        contentView = inflate(context, AppResources.LayoutRes.q98_menu_commercial_fragment, null);
        rootLayout = (RelativeLayout)contentView.findViewById(AppResources.IdRes.main);
        initText = (TextView)contentView.findViewById(AppResources.IdRes.q98_commercial_init_text);
        initText.setTextColor(getResources().getColor(AppResources.ColorRes.white));
        imageView = (ImageView)contentView.findViewById(AppResources.IdRes.q98_image_view);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        // The 3 dp margin becomes pixels by display density; at density 2.0 that is 6 px on each
        // side.
        if (!Quadetec.isCommercialBorderless()) {
            RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            int pixel = (int) (3 * getResources().getDisplayMetrics().density);
            p.setMargins(pixel, pixel, pixel, pixel);
            imageView.setLayoutParams(p);
        }
        if (Quadetec.isChannelEdition()){
            rootLayout.setBackgroundColor(getResources().getColor(AppResources.ColorRes.earlylearner_default_red));
        }
        this.activity = activity;
    }

    public void startLoading() {
        // Loading is skipped while a bitmap is held, so repeated calls do not start duplicate
        // decodes.
        if (commercialBitmap == null) {
            loader.run();
        }
    }

    public void setHttp(int index) {
        if (index < CommercialLoader.imageUrls.size()) {
            http = CommercialLoader.imageUrls.get(index);
        }
    }

    public String getHttp() {
        return http;
    }

    public void setCommercial(int index) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPurgeable = true;
        options.inInputShareable = true;
        // inNativeAlloc is not public API, so it is set by reflection
        try {
            // Each reflection failure is only logged, so decoding still proceeds without this flag
            // where the field is absent.
            BitmapFactory.Options.class.getField("inNativeAlloc").setBoolean(options, true);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
        try {
            // The saved name is the prefix plus the index, for example "NewsCommercial2" for index
            // 2; a null stream means no saved copy, and the index field (not the parameter) is
            // reset to 0.
            InputStream in = CommercialLoader.openSavedStream("NewsCommercial" + index, context);
            if (in != null) {
                try {
                    commercialBitmap = BitmapFactory.decodeStream(in, null, options);
                } finally {
                    // The finally block closes the stream even when decoding throws.
                    in.close();
                }
            } else {
                this.index = 0;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    public int getIndex() {
        return index;
    }

    public View getview() {
        return contentView;
    }

    public void setIndex(int index) {
        pendingIndex = index;
    }

    public void recycle() {
        releaseBitmap(true);
    }

    /**
     * The image view is cleared before recycling so it never draws a recycled bitmap; the flag
     * only decides whether a garbage collection is requested, and recycle passes true.
     */
    public void releaseBitmap(boolean recursive) {
        if (commercialBitmap != null) {
            if (imageView != null)
                imageView.setImageBitmap(null);
            commercialBitmap.recycle();
            commercialBitmap = null;
            if (recursive) {
                System.gc();
            }
        }
    }


}
