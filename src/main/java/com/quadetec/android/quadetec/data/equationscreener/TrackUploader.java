/*
 * Sends tracked stocks to the server and parses the XML reply. startUpload checks login and builds
 * an XML body from commodity/date maps. It then starts a thread that, holding the class lock, sets
 * the shared static pendingRequest and runs requestTask, which posts the body to an endpoint
 * chosen by market. A 200 reply is parsed into result maps with a computed winprofit and handed to
 * the listener's onResults. Any other status goes to onError with that status, and an exception or
 * a failed login goes to onError with -1. Except for the login check, callbacks arrive on the
 * upload thread.
 */
package com.quadetec.android.quadetec.data.equationscreener;

import android.content.Context;

import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.quadetec.data.client.Client;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class TrackUploader {
	int sn;
	int type;
	int datetype;
	Context context;
	String errorText = "";
	/**
	 * Static and shared across all instances; each upload thread sets it to its own body under the
	 * class lock just before the task reads it.
	 */
	static String pendingRequest = "";
	
	/**
	 * An empty body, which buildRequestBody returns for an empty list, ends the task without
	 * calling either listener method.
	 */
	private Runnable requestTask = new Runnable(){
		public void run(){
			
			if(pendingRequest.equals("")){
				return;
			}	
			
			String url;
			HttpPost post;
			StringEntity se;
			HttpResponse response;
			HttpClient client = null;
			HttpEntity entity;
			
			try{
				// China-market builds post to the cntrack path; all others post to track.
				if(!Quadetec.isChinaMarket())
					url = Client.getServerUrl() + "query/track";
				else
					url = Client.getServerUrl() + "query/cntrack";
				post = new HttpPost(url);
				
				se = new StringEntity(pendingRequest, HTTP.UTF_8);
				post.setEntity(se);
				
				client = new DefaultHttpClient();
				
				response = client.execute(post); 
				
				int status;
				status = response.getStatusLine().getStatusCode();
				if(status == 200){
					entity = response.getEntity();
					parseResponse(entity.getContent());
				}else{
					// The HTTP status code itself goes to the listener, unlike the -1 used for
					// exceptions.
					notifyError(status);
				}
				
			}catch (ClientProtocolException e) {		            
	            e.printStackTrace();
	            notifyError(-1);
	        } catch (IOException e) {
	        	e.printStackTrace();
	        	notifyError(-1);
	        }catch(Exception e){
	        	e.printStackTrace();
	        	notifyError(-1);
	        }finally{
	        	if(client != null){
	        		// Releases the client's connections on every path, success or failure.
	        		client.getConnectionManager().shutdown();
	        	}
	        }
		}
	};
	
	/**
	 * One list per uploader, cleared at each parse. The listener receives this same object, not a
	 * copy.
	 */
	List<HashMap<String,String>> results = new ArrayList<HashMap<String,String>>();
	
	TrackListener listener;
	
	public TrackUploader(){
		
	}
	
	public void notifyResults(List<HashMap<String,String>> fill){
		if(listener!=null){
			listener.onResults(fill);
		}
	}
	
	public void notifyError(int status){
		if(listener!=null){
			listener.onError(status);
		}
	}
	public void setListener(TrackListener listener){
		this.listener = listener;
	}
	public void startUpload(Context context, List<HashMap<String,String>> fill, int sn, int type, int datetype){
		this.sn = sn;
		this.type = type;
		this.datetype = datetype;
		this.context = context;
		
		if(!Client.isLoggedIn()){
			// Reported synchronously on the caller's thread, and no thread is started.
			notifyError(-1);
			return;
		}
		
		final String body = buildRequestBody(fill);
		pendingRequest = body;
		new Thread(new Runnable(){
			public void run(){
				// The class lock lets only one upload run at a time across all instances.
				synchronized(TrackUploader.class){
					pendingRequest = body;
					requestTask.run();
				}
			}
		}).start();
	}
	
	
	public void parseResponse(InputStream is){
		if (is == null) return;
		try{
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();   
			factory.setNamespaceAware(true);   
			XmlPullParser xpp = factory.newPullParser();   
			
			xpp.setInput(is, HTTP.UTF_8);
			int eventType = xpp.getEventType();
			HashMap<String, String> result = null;
			results.clear();
			
			while (eventType != XmlPullParser.END_DOCUMENT) {
				// Only used in the tag cases, where a name is present.
				String elementName = xpp.getName();
				switch(eventType){
	            	case XmlPullParser.START_TAG:
	                    // Each result element starts a fresh map, so the child tags must appear
	                    // inside a result; a child before any result would write to a null map.
	                    if (elementName.equals("result")) {
	                    	result = new HashMap<String,String>();
	                    	
	                    } else if (elementName.equals("ident_code")) {
	                    	
	                    	// nextText returns the element's text and moves the parser to its end
	                    	// tag.
	                    	String ident = xpp.nextText();
	                    	result.put("ident_code", ident);
	                    } else if (elementName.equals("symbol")) {                    	
	                    	result.put("symbol", xpp.nextText());
	                    } else if (elementName.equals("type_id")) {
	                    	String typeid = xpp.nextText();
	                    	result.put("type_id", typeid);
	                    } else if (elementName.equals("track_date")) {                    	
	                    	String track_date = xpp.nextText();
	                    	result.put("track_date", track_date);
	                    } else if (elementName.equals("start_close")) {                    	
	                    	result.put("start_close", xpp.nextText());
	                    } else if (elementName.equals("high")) {                    	
	                    	result.put("high", xpp.nextText());
	                    } else if (elementName.equals("low")) {                    	
	                    	result.put("low", xpp.nextText());
	                    } else if (elementName.equals("current")) {                    	
	                    	result.put("current", xpp.nextText());
	                    }
	                    
					break;
					case XmlPullParser.END_TAG:
	                    if (elementName.equals("result")) {
	                    	// Same ratio as TrackManager: for example, current 12 and start_close
	                    	// 10 give 0.2, and zero or negative values give 0.
	                    	float current = Float.valueOf(result.get("current")).floatValue();
	                    	float start_close = Float.valueOf(result.get("start_close")).floatValue();
	                    	float winprofit = (current <= 0.0f || start_close <= 0.0f) ? 0.0f:(current - start_close) / start_close;
                    		
	                    	result.put("winprofit", String.valueOf(winprofit));
	                    	results.add(result);
	                    }
					break;	
				}
				
				eventType = xpp.next();
				
				
			}
			
			
		}catch (XmlPullParserException e) {			
			e.printStackTrace();
		} catch (IOException e) {			
			e.printStackTrace();
		}
		
		// Also runs after a caught parse error, handing over whatever results were collected
		// before it.
		notifyResults(results);
	}
	/**
	 * Returns "" for an empty list. "&count" is a placeholder that is replaced, once the loop
	 * ends, by the number of stocks actually written.
	 */
	public String buildRequestBody(List<HashMap<String,String>> fill){
		int stockCount = 0;
		String body = "";
		String count = "&count";
		String stocks="";
		if(fill.size() == 0){
			return body;
		}
		
		body += "<performance_tracking_up>";		
		stocks += "<track_stocks>";
		stocks += "<track_stock_count>" + count + "</track_stock_count>";
		
		
		for(int i=0;i<fill.size();i++){
			String[] symbol = splitCommodity(fill.get(i).get("commodity"));
			String dateB = fill.get(i).get("date");
			// Entries with an empty date or a commodity without a usable colon are skipped and not
			// counted. For example, three entries with one "ABC" give a count of 2.
			if(dateB.length() == 0 || symbol == null) continue;
			stocks += "<track_stock>";
			stocks += "<security>";
			// The part after the first colon goes out as ident_code and the part before it as
			// symbol, inserted as is without escaping.
			stocks += "<ident_code>" + symbol[1] + "</ident_code>";
			stocks += "<symbol>" + symbol[0] + "</symbol>";
			stocks += "</security>";
			stocks += "<date>" + dateB + "</date>";
			stocks += "</track_stock>";
			stockCount++;
			
		}
		stocks = stocks.replace("&count", String.valueOf(stockCount));
		stocks += "</track_stocks>";
		body += stocks;
		
		body += "</performance_tracking_up>";
		return body;
	}

	public static interface TrackListener{
		void onError(int statusCode);
		void onResults(List<HashMap<String, String>> results);
	}
	

	/**
	 * Returns null when the string has fewer than two parts. "ABC" and "ABC:" both give null,
	 * since split drops trailing empty strings. "A:B:C" returns three parts, of which
	 * buildRequestBody uses the first two.
	 */
	public static String[] splitCommodity(String c){
		String[] symbol = c.split(":");
		if(symbol==null){
			return null;
		}else if(symbol.length <= 1){
			return null;
		}
		return symbol;
	}
}
