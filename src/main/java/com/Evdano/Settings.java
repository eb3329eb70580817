/*
 * Activity for game options: view type, sound level with a mute box, double-click, balls per line
 * and colour count. Every listener writes straight into static GlobalVar fields. onCreate first
 * loads the saved file, then sets each control from GlobalVar. Leaving by the back key or the back
 * button saves the file. If the line or colour count changed since opening,
 * GlobalVar.DeleteSaveFile runs first.
 */
package com.Evdano;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public class Settings extends Activity implements View.OnClickListener{

	TextView Text1;
	TextView Text2;
	TextView Text3;
	
	/**
	 * Snapshot of GlobalVar's counts taken at the end of onCreate; the exit paths compare against
	 * it to decide whether to delete the save file.
	 */
	public int CountInLine;
	public int CountColor;
	 
	private Button ButtonPrivacyPolicy = null;
	private Context mContext = null;
	
	/**
	 * Maps the four radio ids to typeView values 0 to 3.
	 */
	private View.OnClickListener radio_listener = new View.OnClickListener() {
		public void onClick(View v) {
			RadioButton rb = (RadioButton) v;
			switch(rb.getId()){
			case R.id.radio1:GlobalVar.typeView=1;break;
			case R.id.radio0:GlobalVar.typeView=0;break;
			case R.id.radio2:GlobalVar.typeView=2;break;
			case R.id.radio3:GlobalVar.typeView=3;break;
			}
		}
	};
	
	private SeekBar.OnSeekBarChangeListener soundListener = new SeekBar.OnSeekBarChangeListener() {
		
		public void onStopTrackingTouch(SeekBar seekBar) {
			
		}
		
		public void onStartTrackingTouch(SeekBar seekBar) {
			
		}
		
		// A level of 0 ticks the mute box and any other level clears it. setProgress calls from
		// muteListener also land here and keep the box in step.
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			GlobalVar.Sound=progress;
			CheckBox checkB = findViewById(R.id.checkBox1);
			if(GlobalVar.Sound==0)
			{
				checkB.setChecked(true);
			}
			else
			{
				checkB.setChecked(false);
			}
		}
	};

	private SeekBar.OnSeekBarChangeListener lineCountListener = new SeekBar.OnSeekBarChangeListener() {
		
		public void onStopTrackingTouch(SeekBar seekBar) {
			
		}
		
		public void onStartTrackingTouch(SeekBar seekBar) {
			
		}
		
		// The slider runs 0 to 6 (setMax below), giving 3 to 9 balls per line; progress 2 gives 5.
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			GlobalVar.CountInLine=progress+3;
			Text1.setText(getResources().getString(R.string.ball_in_line)+String.valueOf(GlobalVar.CountInLine));	
			
			// Text3 is hidden only for the pair of 7 colours and 5 per line, and shown for every
			// other pair.
			if((GlobalVar.CountColor==7)&&(GlobalVar.CountInLine== 5))Text3.setVisibility(View.INVISIBLE);
			else Text3.setVisibility(View.VISIBLE);
		}
	};
	private SeekBar.OnSeekBarChangeListener colorCountListener = new SeekBar.OnSeekBarChangeListener() {
		
		public void onStopTrackingTouch(SeekBar seekBar) {
			
		}
		
		public void onStartTrackingTouch(SeekBar seekBar) {
			
		}
		
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			// The slider runs 0 to 3, giving 4 to 7 colours; progress 3 gives 7.
			GlobalVar.CountColor=progress+4;
			Text2.setText(getResources().getString(R.string.ball_color)+String.valueOf(GlobalVar.CountColor));
			
			if((GlobalVar.CountColor==7)&&(GlobalVar.CountInLine== 5))Text3.setVisibility(View.INVISIBLE);
			else Text3.setVisibility(View.VISIBLE);
		}
	};
	
	
	private View.OnClickListener muteListener = new View.OnClickListener() {
		public void onClick(View v) {
			
			
			SeekBar Seek=findViewById(R.id.seekBar1);
			CheckBox checkB = (CheckBox)v;
			// Unmuting sets a fixed level of 10, not the level used before muting.
			if(checkB.isChecked())
			{
				GlobalVar.Sound=0;
				Seek.setProgress(GlobalVar.Sound);
			}
			else
			{
				GlobalVar.Sound=10;
				Seek.setProgress(GlobalVar.Sound);
			}
		}
	};
	
	private View.OnClickListener doubleClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			CheckBox checkB = (CheckBox)v;
			if(checkB.isChecked())
			{
				GlobalVar.DoubleClick=1;
			}
			else
			{
				GlobalVar.DoubleClick=0;
			}
			
		}
	};
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		
		// Must come before setContentView, because Android rejects window features requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		 setContentView(R.layout.settings);
		 
		 // Runs before any control is set up, because every control below takes its initial state
		 // from GlobalVar.
		 ReadSettings();
		 
		 
		 RadioButton viewNone = findViewById(R.id.radio0);
		 RadioButton viewField = findViewById(R.id.radio1);
		 RadioButton viewPanel = findViewById(R.id.radio2);
		 RadioButton viewBoth = findViewById(R.id.radio3);
		 	 
		 viewNone.setOnClickListener(radio_listener);
		 viewField.setOnClickListener(radio_listener);
		 viewPanel.setOnClickListener(radio_listener);
		 viewBoth.setOnClickListener(radio_listener);
		 
		 // Values above 3 are clamped to 3; a negative value matches no case and leaves every
		 // radio button unchecked.
		 if(GlobalVar.typeView>3)GlobalVar.typeView=3;
		 switch(GlobalVar.typeView)
		 {
		 case 1:viewField.setChecked(true);break;
		 case 0:viewNone.setChecked(true);break;
		 case 2:viewPanel.setChecked(true);break;
		 case 3:viewBoth.setChecked(true);break;
		 }
		 
		 CheckBox checkB = findViewById(R.id.checkBox1);
		 checkB.setOnClickListener(muteListener);
		 
		 CheckBox checkDoubleClick = findViewById(R.id.checkBox2);
		 checkDoubleClick.setOnClickListener(doubleClickListener);
		 
		 if(GlobalVar.Sound==0)
		 {
			 checkB.setChecked(true);
		 }
		 else
		 {
			 checkB.setChecked(false);
		 }

		 if(GlobalVar.DoubleClick==1)
		 {
			 checkDoubleClick.setChecked(true);
		 }
		 else
		 {
			 checkDoubleClick.setChecked(false);
		 }
		 
		 SeekBar soundBar = findViewById(R.id.seekBar1);
		
		 // Progress is set before the listener is attached, so the initial value does not run
		 // soundListener.
		 soundBar.setProgress(GlobalVar.Sound);
		
		soundBar.setOnSeekBarChangeListener(soundListener);
		Text1=findViewById(R.id.textView6);
		Text2=findViewById(R.id.textView7);
		Text3=findViewById(R.id.textView8);
		
		
		// The labels and Text3 are set here by hand because the two count sliders get their
		// listeners only after their initial setProgress.
		if((GlobalVar.CountColor==7)&&(GlobalVar.CountInLine== 5))Text3.setVisibility(View.INVISIBLE);
		else Text3.setVisibility(View.VISIBLE);
		Text1.setText(getResources().getString(R.string.ball_in_line)+String.valueOf(GlobalVar.CountInLine));		
		Text2.setText(getResources().getString(R.string.ball_color)+String.valueOf(GlobalVar.CountColor));
		
		SeekBar bar1 = findViewById(R.id.seekBar2);
		bar1.setMax(6);
		// Inverse of lineCountListener's mapping: 5 per line gives progress 2.
		bar1.setProgress(GlobalVar.CountInLine-3);
		bar1.setOnSeekBarChangeListener(lineCountListener);
		SeekBar bar2 = findViewById(R.id.seekBar3);
		bar2.setMax(3);
		bar2.setProgress(GlobalVar.CountColor-4);
		bar2.setOnSeekBarChangeListener(colorCountListener);
		
		
		CountInLine=GlobalVar.CountInLine;
		CountColor=GlobalVar.CountColor;
		
		Button b1=findViewById(R.id.back);
		b1.setText(R.string.back_to_main);
		b1.setOnClickListener(this);
		
		mContext = this;
		ButtonPrivacyPolicy = findViewById(R.id.PrivacyPolicy);
		ButtonPrivacyPolicy.setOnClickListener(new View.OnClickListener() {
		    
			public void onClick(View v) {
				SplashPermissions.changeGDPR(mContext);
		    }
		});
		
	}
	/**
	 * The back key saves by the same steps as the back button but leaves closing to the default
	 * handling in super.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event){
		 if (keyCode == KeyEvent.KEYCODE_BACK)
	     {
			 if((CountInLine!=GlobalVar.CountInLine)||(CountColor!=GlobalVar.CountColor))
			 {
				 GlobalVar.DeleteSaveFile();
			 }
			 SaveSettings();
	     }
	     return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Writes one "Name value" line each for Sound, typeView and BallsCount, in that order.
	 * ReadSettings matches lines by position, not by name, so the order must stay the same.
	 * GlobalVar.SaveSettings2 runs even when this write fails.
	 */
	public void SaveSettings()
	{
		
		FileWriter fileWriter=null;
			BufferedWriter writer=null;
		try {
			// The same path that ReadSettings reads and creates.
			String settingsfile="data/data/com.Evdano/settings.dat";
			 File settings = new File(settingsfile);
			 fileWriter = new FileWriter(settings);
			 writer=new BufferedWriter(fileWriter);
			 
			 writer.write("Sound "+String.valueOf(GlobalVar.Sound)+"\n");
			 
			

			 
			 writer.write("typeView "+String.valueOf(GlobalVar.typeView)+"\n");
			 
			 writer.write("BallsCount "+String.valueOf(GlobalVar.BallsCount)+"\n");
			 
			 
			 writer.flush();
			 writer.close();
			 	 
		 } catch (IOException e) {
		  Log.i("IOException", e.getMessage());
		
		 }
		GlobalVar.SaveSettings2();
	}
	
	/**
	 * Loads the settings file, or creates it with defaults when it is missing, then always calls
	 * GlobalVar.ReadSettings2.
	 */
	public void ReadSettings()
	{
		FileReader fileReader=null;
		FileWriter fileWriter=null;
		 BufferedReader reader=null;
		 BufferedWriter writer=null;
		 String Line;
		 String [] StrOut;
		try {
			String settingsfile="data/data/com.Evdano/settings.dat";
			 File settings2 = new File(settingsfile);
			 
			  
			 int k=0;
			 if(settings2.exists()){
				 fileReader = new FileReader(settings2);
				 reader=new BufferedReader(fileReader);
				 
				  Line = reader.readLine();
					
				  while (Line != null){
						// Only the token after the first space is used; the name before it is
						// ignored.
						StrOut = Line.split(" ");
						
							try
							{
								switch (k){
								case 0:{
									GlobalVar.Sound=Integer.parseInt(StrOut[1]);
									break;
								}
								case 1:{
									GlobalVar.typeView=Integer.parseInt(StrOut[1]);
									 break;
								}
								case 2:{
									GlobalVar.BallsCount=Integer.parseInt(StrOut[1]);
									 break;
								}
								}
							} catch (NumberFormatException e) {
							    e.printStackTrace();
							    // an unparsable line does not advance to the next setting
							    Line = reader.readLine();
							    continue;
							}
							// k counts lines that parsed, so the first good line sets Sound, the
							// second typeView and the third BallsCount. Any further lines are read
							// and ignored.
							k++;
							Line = reader.readLine();
					 }
				  reader.close();
				  
		      }
			 else
			 {
				 // With no file, defaults are written as Sound 10, typeView 3 and BallsCount 1.
				 // Only Sound and typeView are also set in GlobalVar.
				 fileWriter = new FileWriter(settings2);
				 writer=new BufferedWriter(fileWriter);
				 writer.write("Sound "+String.valueOf(10)+"\n");
				 writer.write("typeView "+String.valueOf(3)+"\n");
				 writer.write("BallsCount "+String.valueOf(1)+"\n");
				 
				 GlobalVar.Sound=10;
				 GlobalVar.typeView=3;
				 
				 writer.flush();
				 writer.close();
				 
			 }
			 	 
		 } catch (IOException e) {
		  Log.i("IOException", e.getMessage());
		
		 }
		GlobalVar.ReadSettings2();
	}
	

	/**
	 * The back button: the same save steps as the back key, followed by finish.
	 */
	public void onClick(View v) {
			 if((CountInLine!=GlobalVar.CountInLine)||(CountColor!=GlobalVar.CountColor))
			 {
				 GlobalVar.DeleteSaveFile();
			 }
			SaveSettings();
			finish();
	}
}
