/*
 * Shows the game rules in a window without a title bar, filling a text view with the rules string;
 * its click callback finishes the activity.
 */
package com.Evdano;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

public class Help extends Activity implements View.OnClickListener
{
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
	    // без заголовка
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Android only accepts window feature requests, like the no-title one above, before
		// content is set.
		setContentView(R.layout.rules);    
		TextView t = findViewById(R.id.textView1);
		t.setText(R.string.rules);
  }

  public void onClick(View v) 
  {
    finish();
  }
}
