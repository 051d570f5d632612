/*
 * Runs the daily preload when the alarm fires and the preload preference is on. A schedule thread
 * fetches the index into the private file "loaddata". It retries every ten seconds until the last
 * line is the end marker, then starts a load thread. The load thread downloads each listed file,
 * checks its size, passes it to DataPreloader.preload and saves its marker in "modifyTime.dat".
 * The two threads share retryCount and the lastLine field. Both stop at ten failures or once the
 * clock passes DataPreload.endHour and endMinute.
 */
package com.quadetec.android.quadetec.data.preload;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.quadetec.data.util.CredentialStore;
import com.quadetec.android.quadetec.data.util.SystemUtils;
import com.quadetec.android.quadetec.ui.setting.Q98_PreferencesSetting;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class DataPreloadTask extends BroadcastReceiver
{	
	private ArrayList<String> fileNames = new ArrayList<String>();
	private boolean loadComplete = false;
	private boolean received = false;
	/**
	 * This is the final line that fetchLoadIndex wrote. Comparing it with the end marker tells
	 * whether the whole index arrived.
	 */
	private String lastLine = "";	
	
    private Thread scheduleThread;
    private Thread loadThread;
    
	/**
	 * This counts the bytes downloadChunk wrote in the current attempt only, and is compared with
	 * the size listed in the index.
	 */
	private int receivedBytes = 0;
	private HttpClient httpClient = new DefaultHttpClient();
	
	/**
	 * Index and download failures share this counter, so ten failures in total end the run. A
	 * complete index resets it to zero.
	 */
	private int retryCount = 0;
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		if(Q98_PreferencesSetting.isReceivingPreload(Quadetec.getAppContext()))
		{
			Log.d("DataPreload", "It works!!!");

	        // onReceive runs on the main thread, so the network work goes to a new thread.
	        scheduleThread = new Thread(null, scheduleRunnable);
	        scheduleThread.start();
		}
	}
	
	private Runnable scheduleRunnable = new Runnable()
    {
        public void run()
        {
        	try
            {
        		Thread.sleep(10000);
        		while(true)
        		{
        			// Window check: stop once the hour is past endHour, or at endHour once the
        			// minute reaches endMinute. For example, with an end of 06:30 the loop stops
        			// from 06:30 onward.
        			if(DataPreload.endHour < (new Date()).getHours())
        				break;
        			
        			if(retryCount == 10)
        				break;
			
        			if(DataPreload.endHour == (new Date()).getHours()
            			&& DataPreload.endMinute <= (new Date()).getMinutes())
            		{
            			break;
            		}
            		
            		fetchLoadIndex();
            		
            		
            		// An index without the end marker is deleted and fetched again after ten
            		// seconds. A complete one starts loadDataRunnable.
            		if(lastLine.equals("$$$$$"))
            		{
            			retryCount = 0;
            			loadComplete = true;
            		}
            		else
            		{
            			retryCount++;
            			Quadetec.getAppContext().deleteFile("loaddata");
            			Thread.sleep(10000);
            		}
            		
            		if(loadComplete)
            		{          			
            			loadThread = new Thread(null, loadDataRunnable);
            			loadThread.start();   
            			
            			break;
            		}
        		}            	
            } 
            catch (InterruptedException e)
            {
            	e.printStackTrace();
            }
        	
        	
        }
    };
    
    /**
     * Loads from the bundled "loaddata" asset instead of the network. Each listed file is copied
     * into private storage, preloaded, and then its copy is deleted.
     */
    private Runnable assetCopyRunnable = new Runnable()
    {
        public void run()
        {
        	try
            {
        		Thread.sleep(10000);
        		
        		if(DataPreload.assetNames == null)
    				DataPreload.assetNames = Quadetec.getAppContext().getAssets().list("");
        		
        		BufferedReader in = null;
        		for(String fileName : DataPreload.assetNames)
        		{
        			if(fileName.equals("loaddata"))
        			{
        				in = new BufferedReader(
        						new InputStreamReader(new BufferedInputStream(
        								Quadetec.getAppContext().getAssets().open("loaddata")), "UTF-8"));  
        				break;
        			}
        		}
        		
        		while(true)
        		{
        			String s = in.readLine();        			
        			
        			if(s.equals("$$$$$"))
        				break;
        			
        			Log.d("DataPreload", "line = " + s);
        			
        			String[] names = s.split(",");
        			// Each index line is "path,size". For example, "/a/b/c.dat,100" split on "/"
        			// gives "", "a", "b", "c.dat", so index 3 holds the file name. Size "0" skips
        			// the entry.
        			String file_name = names[0].split("/")[3];
            		if(!(names[1].equals("0")))
                	{
            			File file = Quadetec.getAppContext().getFileStreamPath(file_name);
            			Log.d("DataPreload", "file_name="+file_name);
            			if(file.exists())
            				file.delete();

						InputStream inputStream = Quadetec.getAppContext().getAssets().open(file_name);
						if(inputStream == null)
							return;

						// Appending goes into a file just deleted, so it holds only this asset.
						OutputStream outputStream = Quadetec.getAppContext().openFileOutput(file_name, Context.MODE_APPEND);
						SystemUtils.copyStream(inputStream, outputStream);										
			    		
			    		DataPreloader.preload(file_name);
			    		
			    		file.delete();
                	}
        		}
            }
        	catch (UnsupportedEncodingException e)
        	{
        		e.printStackTrace();
        	} 
            catch (FileNotFoundException e)
            {
            	e.printStackTrace();
            } 
            catch (IOException e)
            {
            	e.printStackTrace();
            } 
            catch (InterruptedException e)
            {
            	e.printStackTrace();
            }        	
        }
    };
    
    private Runnable loadDataRunnable = new Runnable()
    {      
        public void run()
        {
        	BufferedReader in = null;
        	try
            {
        		// asynchronous data receiving        		
        		
    			in = new BufferedReader(
    					new InputStreamReader(new BufferedInputStream(
    							Quadetec.getAppContext().openFileInput("loaddata")), "UTF-8"));
    			
    			while(true)
    			{
    				String s = in.readLine();
    				
    				if(s.equals("$$$$$"))
    					break;
    				
    				String[] names = s.split(",");
    				// The local name is the file name and size joined by a comma, such as
    				// "c.dat,100". This matches the name downloadChunk writes to.
    				String file_name = names[0].split("/")[3]+","+names[1];

    				if (!(names[1].equals("0")))
    				{
						File file = Quadetec.getAppContext().getFileStreamPath(file_name);
						if (file.exists())
							file.delete();

						// Retries this file until its byte count matches the listed size. The
						// whole run returns once the window closes or ten failures are reached.
						while (true)
						{
							if (DataPreload.endHour < (new Date()).getHours())
								return;

							if (retryCount == 10)
								return;

							if (DataPreload.endHour == (new Date()).getHours() && DataPreload.endMinute <= (new Date()).getMinutes())
								return;

							receivedBytes = 0;
							downloadChunk(names[0], names[1]);

							if (receivedBytes == Integer.parseInt(names[1]))
							{
								received = true;
								Log.d("DataPreload", "data receive");
							}
							else
							{
								// A short download is deleted, so the next attempt's appends start
								// from an empty file.
								Quadetec.getAppContext().deleteFile(file_name);
								received = false;
								Log.d("DataPreload", "data not receive");
								retryCount++;
								Thread.sleep(10000);
							}

							if (received)
							{
								DataPreloader.preload(file_name);

								// The marker comes from the name split on dots: index 3 if the
								// second part holds a hyphen, otherwise index 2. For example,
								// "x.y.123.dat" gives "123" and "x.y-z.w.456.dat" gives "456".
								String[] aaa = (file_name.split(","))[0].split("[.]");
								String bbb = aaa[0];
								if (aaa[1].contains("-"))
									DataPreloader.lastMarker = aaa[3];
								else
									DataPreloader.lastMarker = aaa[2];

								file.delete();
								// The file is deleted before the append, so it keeps only the
								// latest marker.
								Quadetec.getAppContext().deleteFile("modifyTime.dat");
								DataPreloader.writeFile(DataPreloader.lastMarker.getBytes(), Context.MODE_APPEND, "modifyTime.dat", DataPreloader.lastMarker.getBytes().length);
								break;
							}
						}
    				}
    			}
            } 
            catch (NumberFormatException e)
            {
            	e.printStackTrace();
            }
            catch (IOException e)            
            {
            	e.printStackTrace();
            }
        	catch (InterruptedException e)
			{
				e.printStackTrace();
			}
        	finally
        	{
        		if (in != null)
        		{
        			try
        			{
        				in.close();
        			}
        			catch (IOException e)
        			{
        				e.printStackTrace();
        			}
        		}
        	}
        }
    };    

    /**
     * The response body is appended to "<name>,<size>" in reads of up to 4096 bytes, adding each
     * count to receivedBytes. url is joined to the server base with its trailing slash stripped,
     * so url should begin with "/". Errors are only logged, which leaves receivedBytes short so
     * the caller retries.
     */
    private void downloadChunk(String url, String fileSize)
	{
		String updateUrl = "http://preload.example:2169/";
		if(updateUrl.endsWith("/"))
			updateUrl = updateUrl.substring(0, updateUrl.length()-1);

		try 
		{
			//Execute HTTP Get Request
			URL baseUrl = new URL(updateUrl);
			HttpGet get = new HttpGet(baseUrl + url);

			HttpResponse response = httpClient.execute(get);

			InputStream in = new BufferedInputStream(response.getEntity().getContent());

	        byte[] buffer = new byte[4096];
	        int count;

	        do
	        {
	            // read returns -1 at end of stream, which ends the loop without a write.
	            count = in.read(buffer);
                if(count > 0)
                {
                    DataPreloader.writeFile(buffer, Context.MODE_APPEND, url.split("/")[3]+","+fileSize, count);
                    receivedBytes += count;
                }
                
	        }while(count > 0);
	        in.close();

		} 
		catch (ClientProtocolException e) 
		{
			e.printStackTrace();
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		}
	}
    
    
    /**
     * Downloads the index for the stored modify time, using "0" when none is stored. A fresh
     * client is used and shut down in finally.
     */
    private void fetchLoadIndex()
	{
		DefaultHttpClient httpClinet = null;
		BufferedReader in = null;
		try 
		{
			//Execute HTTP Get Request
			String modifyTime = CredentialStore.getModifyTime();

			if(modifyTime.equals(""))
				modifyTime = "0";

			URL url = new URL("http://preload.example:2169/file/file.cgi?account=&modity_time="+modifyTime);
			
			httpClinet = new DefaultHttpClient();
			HttpGet get = new HttpGet(url+"account=&modify_time="+modifyTime);
			HttpResponse response = httpClinet.execute(get);
			
			
			in = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
		
			// The old index is removed first, because each line below is appended.
			File file = Quadetec.getAppContext().getFileStreamPath("loaddata");			
			if(file.exists())
				file.delete();
			
			String line = in.readLine();
			while(line != null)
			{
				DataPreloader.writeFile(line.getBytes(), Context.MODE_APPEND, "loaddata", line.getBytes().length);
				Log.d("DataReload", line);
				
				lastLine = line;
				
				line = in.readLine();

				// A newline goes only between lines, so the file has no trailing newline. lastLine
				// ends as the final line received.
				if(line != null)
					DataPreloader.writeFile("\n".getBytes(), Context.MODE_APPEND, "loaddata", ("\n").length());				
			}

		} 
		catch (ClientProtocolException e) 
		{
			e.printStackTrace();
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		}
		finally
		{
			if (in != null)
			{
				try
				{
					in.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
			if (httpClinet != null)
				httpClinet.getConnectionManager().shutdown();
		}
	}


        
}
