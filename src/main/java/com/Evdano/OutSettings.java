/*
 * Runs on its own thread to download the settings page with an HTTP GET and decode it as
 * windows-1251 through HtmlHelper. It then parses the page into Balls fields. On success it posts
 * a message with what 200 to Balls.mImagesHandler. run dispatches on type, and only type 0 does
 * any work. The URL comes from the settings.url system property, with a built-in default.
 */
package com.Evdano;

import android.os.Message;
import android.util.Log;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class OutSettings extends  Thread {
	public int type=0;
	/**
	 * Read once, when the object is constructed, so changing the property later does not affect
	 * this instance.
	 */
	public String html=System.getProperty("settings.url", "https://lines-app.example/index_balls.html"); 
	HttpURLConnection urlConnection = null;
	URL url = null;
	
	HtmlHelper hh;
	String Link="";
	
	OutSettings()
	{
		Log.d("TEST","OutSettings OutSettings()");
	}
	
	void SleepThread(int wTime)
	{
		Log.d("TEST","OutSettings SleepThread()");
			try {
				
				sleep(wTime);
			} catch (InterruptedException e) {
				Log.e("TEST", "SLeep is not succesful1");
			}
	}	
	
	
	public void GetSettings()
	{
		Log.d("TEST","OutSettings GetSettings()");
		// The helper is created lazily and reused across calls; each FromStream call replaces its
		// parsed tree.
		if(hh==null)
			hh=new HtmlHelper();
		
		int ConnectStatus=0;
		int colconnect=0;
		// At most four attempts are made, and the loop stops after the first one that both
		// downloads and parses.
		while ((colconnect<4)&&(ConnectStatus!=1))
		{
			colconnect ++;
			try{
				
				url = new URL(html);
				
				urlConnection = (HttpURLConnection) url.openConnection();
				urlConnection.setRequestMethod("GET");
				
				urlConnection.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 5.1; rv:8.0) Gecko/20100101 Firefox/8.0");
				urlConnection.setRequestProperty("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8");
				urlConnection.setRequestProperty("Accept-Language", "ru-ru,ru;q=0.8,en-us;q=0.5,en;q=0.3");
				urlConnection.setRequestProperty("Accept-Encoding", "deflate");
				urlConnection.setRequestProperty("Accept-Charset", "windows-1251,utf-8;q=0.7,*;q=0.7");
				urlConnection.setRequestProperty("Connection", "keep-alive");
	
				urlConnection.setDoInput(true);
				
				urlConnection.connect();
				
				InputStream inputStream = urlConnection.getInputStream();
				
				hh.FromStream(inputStream, "windows-1251");
				
				hh.ParseSettings();
				
				ConnectStatus=1;
				// The handler is notified only after ParseSettings has finished, so Balls fields
				// are already updated when message 200 arrives.
				Message m = Message.obtain();
				m.what = 200;
				Balls.mImagesHandler.sendMessage(m);
				
			} catch (Exception ex) {
				Log.e("TEST", "parsing is not succesful1");
				// Any failure, including a parse error, waits one second before the next attempt;
				// if all four fail, no message is sent.
				SleepThread(1000);
				ConnectStatus=0;
			}
		}
		
	}
	
	public void run()
	{
		switch (type)
		{
		case 0:
		{
			GetSettings();
			break;
		}
		}
	}
	
}
