/*
 * Seeds private storage from the bundled assets the first time they are needed. copySeqFile copies
 * the "seq" asset only if no private "seq" file exists, then passes the file to
 * DataPreloader.loadIndex in both cases. copyModifyTimeFile copies "modifyTime.dat" only if no
 * private copy exists. Because of that check, a marker that DataPreloadTask saved later is never
 * overwritten by the asset.
 */
package com.quadetec.android.quadetec.data.preload;

import android.content.Context;
import android.util.Log;

import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.quadetec.data.util.SystemUtils;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class PreloadFiles
{
	public static ArrayList<String> seqFiles = new ArrayList<String>();

	private static Context appContext()
	{
		return Quadetec.getAppContext();
	}

	public static void copySeqFile()
	{
		try
		{
			if(appContext().getFileStreamPath("seq").exists())
			{
				DataPreloader.loadIndex("seq");
			}
			else
			{				
				// Appending is correct here because the file was just found missing, so it ends up
				// holding exactly the asset bytes.
				byte[] buffer = new byte[4096];
				InputStream stream = new BufferedInputStream(appContext().getAssets().open("seq"));
				try
				{
					int count;

					do
					{
						// read returns -1 at end of stream, which stops both the write and the
						// loop.
						count = stream.read(buffer);
						if(count > 0)
							DataPreloader.writeFile(buffer, Context.MODE_APPEND, "seq", count);
					}while(count > 0);
				}
				finally
				{
					stream.close();
				}
				Log.d("ss", "new.seqqqqqq");					
				DataPreloader.loadIndex("seq");

				Log.d("ss", "new.seq");					
			}
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}        		
	}
	
	public static void copyModifyTimeFile()
	{
		try
		{
			// A private copy that already exists always wins over the asset.
			if(appContext().getFileStreamPath("modifyTime.dat").exists())
				return;	
			else
			{
				InputStream inputStream = appContext().getAssets().open("modifyTime.dat");
				if(inputStream == null)
					return;

				OutputStream outputStream = appContext().openFileOutput("modifyTime.dat", Context.MODE_APPEND);
				SystemUtils.copyStream(inputStream, outputStream);
				
				Log.d("ss", "modifyTime");
			}
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}        		
	}	
}
