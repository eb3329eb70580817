/*
 * Parses an HTML page with HtmlCleaner into a root node, then copies semicolon-separated fields
 * from elements whose id is "Lines" into static fields of Balls. A caller either builds the helper
 * from a URL or builds it empty and then calls FromStream. ParseSettings reads rootNode, so one of
 * those steps must come first. Fields 0 to 8 of the split text map by position to the app name,
 * link, new version, ad provider, three reserved values, the horizontal-ad flag and two messages.
 */
package com.Evdano;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.htmlcleaner.HtmlCleaner;
import org.htmlcleaner.TagNode;

public class HtmlHelper {
	HtmlCleaner cleaner=null;
	TagNode rootNode;
	
	String Captcha="";
	String Captcha_num="";
	
	 
	
	public HtmlHelper(){ 
	}
	
	public HtmlHelper(URL url,int timeout) throws IOException{
		Log.d("TEST","HtmlHelper HtmlHelper()");
		// A timeout below -2 returns before anything is parsed, leaving cleaner and rootNode null;
		// a later FromStream call still creates the cleaner.
		if(timeout<-2)return;
		
		cleaner = new HtmlCleaner();
		rootNode = cleaner.clean(url);
	}
	void FromStream(InputStream ins, String charset) throws IOException {
		Log.d("TEST","HtmlHelper FromStream()");
		if(cleaner==null)	cleaner = new HtmlCleaner();
		// A charset of zero or one character falls back to HtmlCleaner's own default decoding.
		if(charset.length()>1)rootNode = cleaner.clean(ins,charset); 
		else rootNode = cleaner.clean(ins); 		
	}
	
	void ParseSettings()
	{
		Log.d("TEST","HtmlHelper ParseSettings()");
		TagNode[] tn_lines = rootNode.getElementsByAttValue("id", "Lines", true, false);
		int i=0;
		String Tmps []; 
		// Each matching element overwrites the same Balls fields, so when several match, the last
		// one's values win.
		for (;(tn_lines!=null)&&(i<tn_lines.length);i++){
			Tmps=tn_lines[i].getText().toString().split(";");
			if(Tmps.length>0)
				Balls.NameApp=Tmps[0];
			if(Tmps.length>1)
				Balls.LinkApp=Tmps[1];
			try {
				// A missing or unparsable version falls back to Balls.AppVersion.
				Balls.NewVersion=Float.parseFloat(Tmps[2]);
			} catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
				Balls.NewVersion=Balls.AppVersion;
			}
			try {
				// A missing or non-integer fourth field gives provider 1, and Adprovider is then
				// set to the same value.
				Balls.NewProviderAds=Integer.parseInt(Tmps[3]);
			} catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
				Balls.NewProviderAds=1;
			}
			Balls.Adprovider=Balls.NewProviderAds;
			if(Tmps.length>4)
				Balls.Reserv1=Tmps[4];
			if(Tmps.length>5)
			{
				Balls.Reserv2=Tmps[5];
				// HorAd is 1 only when the sixth field starts with '1', so "10" gives 1 and "01"
				// gives 0.
				if (Balls.Reserv2.indexOf('1')==0)
				{
					Balls.HorAd=  1;
				}
				else{
					Balls.HorAd=  0;
				}
			}
			
			
			
			if(Tmps.length>6)
				Balls.UpdateMessage=Tmps[6];
			
			if(Tmps.length>7)
				Balls.Reserv3=Tmps[7];
			
			if(Tmps.length>8)
				Balls.CrackMessage=Tmps[8];
		}
	}
		

}
