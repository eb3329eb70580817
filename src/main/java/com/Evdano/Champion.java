/*
 * Shows a ten-row leaderboard read from leaders.txt in the app's data directory, where each line
 * splits on spaces into a name and a score. When the file is missing it is created with ten
 * "NoName 100" rows, which also fill the arrays. The rows then go to a ListView through a
 * SimpleAdapter, with underscores in names shown as spaces.
 */
package com.Evdano;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Champion extends Activity implements View.OnClickListener{
	/**
	 * Static, so values persist across openings; when the file has fewer than ten lines, the
	 * remaining rows keep earlier values or empty strings.
	 */
	static final String[] LEADERS = {
		"", "", "", "", "", "", "", "", "", "" 
	};
	static final String[] SCORE = {
		"", "", "", "", "", "", "", "", "", "" 
	};
	
    @Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.champion);


        try
        {
        	File leadersFile = new File("data/data/com.Evdano/leaders.txt");
			
			if(leadersFile.exists())
			{
				FileReader mLeadersNewFileR= new FileReader(leadersFile);
	        	BufferedReader br = new BufferedReader(mLeadersNewFileR);

        		int iC = 0;
	        	String line;
	     	   while (( line = br.readLine()) != null)
	           {
	     		   // Splits on single spaces, so "Ann 300" gives the name Ann and the score 300;
	     		   // anything after the second token is dropped.
	     		   String[] LineStr = line.split(" ");
	     		   
	     		   if(LineStr.length>0)
	     			   LEADERS[iC] =  LineStr[0];
	     		   
	     		   if(LineStr.length>1)
	     			   SCORE[iC] = LineStr[1];
	     		   
	     		   iC++;
		           // Stops at 10 rows to match the array size; further lines are ignored.
		           if(iC >= 10 ) break;
	           }
           	 br.close();
			}
			else
			{
				FileWriter mChampNewFileW= new FileWriter(leadersFile);
	        	BufferedWriter bw = new BufferedWriter(mChampNewFileW);  
	        	
	               for(int i=0;i<10;i++)
	               {
	            	   bw.write("NoName 100\n");
	            	   LEADERS[i] = "NoName";
	            	   SCORE[i] = "100";
	               }
	        	bw.flush();
	
	        	bw.close();

			}
            
        }
        catch (IOException e)
        {
        	// On an I/O error, the arrays keep whatever they already held and the list is still
        	// built from them.
        	Log.i("IOException", e.getMessage()); 
            
        }        

        ListView lv = findViewById(R.id.list);
	    final String[] from = new String[] { "name", "score" };
	    final int[] to = new int[] { R.id.text1, R.id.text2 };

	    SimpleAdapter adapter = new SimpleAdapter(this, createLeadersList(), R.layout.item,
	        from, to);
	    lv.setAdapter(adapter);
	    

    }

    private List<Map<String, ?>> createLeadersList() {
        List<Map<String, ?>> rows = new ArrayList<Map<String, ?>>();
        for (int i = 0; i < 10; i++) {
          Map<String, Object> row = new HashMap<String, Object>();
          row.put("name", LEADERS[i].replace("_"," "));
          row.put("score", SCORE[i]);
          rows.add(row);
        }
        return rows;
    }


	/**
	 * Any click handled here simply closes the leaderboard and returns to the caller.
	 */
	public void onClick(View v)
	{
	      finish();
	      return;
	    
	}

}
