/*
 * A WebView set up for pinch zoom without on-screen zoom buttons, with no cache, a minimum font
 * size of 20 and no scrollbars. Content arrives one of three ways: an asset file read into a
 * string, an HTML string loaded directly, or a URL loaded after a 400 ms delay.
 */
package com.quadetec.android.quadetec.ui.candlestick;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.quadetec.android.q98.ui.webview.WebViewActivity;

import java.io.IOException;
import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;

public class ExplanationView extends WebView {
	
	Context context;
	
	public ExplanationView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public ExplanationView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ExplanationView(Context context) {
		super(context);
		init(context);
	}

	public void init(Context cxt){
		this.context=cxt;
		
		WebSettings mywebSetting=this.getSettings();
		mywebSetting.setSupportZoom(true); // 支援縮放
		mywebSetting.setBuiltInZoomControls(true); // support zoom
		mywebSetting.setDisplayZoomControls(false); // hide the control
		mywebSetting.setLoadWithOverviewMode(true); // 支援概覽模式
		mywebSetting.setCacheMode(WebSettings.LOAD_NO_CACHE);  // 不用cache
		
		mywebSetting.setMinimumFontSize(20);
		
		// remove default scrollbar 右側光條條
		this.setVerticalScrollBarEnabled(false);
		this.setHorizontalScrollBarEnabled(false);
	}

	@Override
	public void setInitialScale(int scaleInPercent) {
		// The context must be an Activity, since it is cast before the instanceof test.
		if (Build.VERSION.SDK_INT > 18 && !((Activity) context instanceof WebViewActivity)){
			// 圖片才需要設定初始值
			super.setInitialScale(250);
		} else {
			// 網頁文字讓使用者自行調整
			super.setInitialScale(scaleInPercent);
		}
	}
	
	public void setMsgFromFile(String fileName)
	{
		String msg = readAsset(fileName,context);
		setmsg(msg);
	}
	
	public void setUrl(final String url)
	{
		// 延遲400毫秒再載入
		int millisec = 400;
		// setUrl returns at once. After 400 ms the timer hands the load to the UI thread.
		Timer timer = new Timer();
		TimerTask task = new TimerTask(){
            public void run(){
            	// post moves loadUrl onto the UI thread, where WebView calls must run; cancel then
            	// ends the timer's own thread after its single run.
            	post(() -> loadUrl(url));
            	timer.cancel();
            }
        };
        timer.schedule(task, millisec);
	}

	public void setmsg(String msg) {
		// The HTML is loaded as UTF-8 text with no base URL and no history URL.
		loadDataWithBaseURL(null, msg, "text/html", "utf-8", null);
		this.refreshDrawableState();
	}
	
	public String readAsset(String fname, Context context)
	{
		// The buffer is sized from available() and decoded with the platform default charset,
		// UTF-8 on Android; an IOException leaves the result empty, so setMsgFromFile loads an
		// empty page.
		String result="";
	    try{
	        InputStream in = context.getAssets().open(fname);
	        byte[] buf = new byte[in.available()];
	        in.read(buf);
	        in.close();
	        result=new String(buf);
	    } catch (IOException ex){
	    }
	    return result;
	}
}
