/*
 * Main menu activity of a ball game played on a 9x9 board. onCreate loads preferences into
 * GlobalVar, wires five buttons to one shared listener, publishes HandlerMess through the static
 * mImagesHandler and then starts an OutSettings object. A message with what 200 checks the static
 * strings and version numbers and may open blocking dialogs. The first button either offers load
 * or new game through OpenDialog, or resets GlobalVar through SettingsGame, before launching Game.
 * The exit button and the back key either finish the activity or show managed dialog 0, which
 * points to the store.
 */
package com.Evdano;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

public class Balls extends Activity
{
	/**
	 * Static so that code outside this activity can post to it. Each onCreate overwrites it with
	 * the current instance's HandlerMess.
	 */
	public static Handler mImagesHandler;
	private Dialog dlg;
	/**
	 * Set to 1 on every exit path before finish() and reset to 0 in onCreate.
	 */
	private int CloseApp = 0;

	/**
	 * Parsed as a Uri for the store intents in UpdateDialog and CrackDialog; the empty default
	 * parses to an empty Uri.
	 */
	public static String LinkApp = "";
	public static String Reserv1 = "";
	public static String Reserv2 = "";
	public static String Reserv3 = "";
	/**
	 * HandlerMess only acts on these strings when they are longer than 2 characters, so the empty
	 * defaults never open a dialog.
	 */
	public static String CrackMessage = "";
	public static String UpdateMessage = "";
	/**
	 * UpdateDialog opens only when AppVersion is less than NewVersion; with NewVersion at 0 it
	 * never opens, but 1.6 would trigger it against 1.54.
	 */
	public static float AppVersion = 1.54f, NewVersion = 0;
	public static int HorAd = 0;
	public static int Adprovider = 0;
	public static int NewProviderAds = 1;

    public static String NameApp = "";

    public OutSettings set;


	    @Override
	    public void onCreate(Bundle savedInstanceState)
	    {
	    	super.onCreate(savedInstanceState);
            Log.d("TEST", "Balls.java: onCreate");


            // Defaults to true when the launching intent has no "consent" extra;
            // getIntent(Context, boolean) is the builder that sets it.
            GlobalVar.consent = getIntent().getBooleanExtra("consent", true);

            // Must come before setContentView, since Android rejects window features requested
            // after content is added.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        	setContentView(R.layout.main);

            // Both preference handles must be set before ReadSettings here and before any
            // SaveSettings2 call from the handler or the dialogs.
            GlobalVar.mSettings = getSharedPreferences(GlobalVar.APP_PREFERENCES, MODE_PRIVATE);
            GlobalVar.mEditor = getSharedPreferences(GlobalVar.APP_PREFERENCES, MODE_PRIVATE).edit();
            GlobalVar.ReadSettings();


            Button mButton1 = findViewById( R.id.button1 );
            Button mButton2 = findViewById( R.id.button2 );
            Button mButton3 = findViewById( R.id.button3 );
            Button mButton4 = findViewById( R.id.button4 );
            Button mButton5 = findViewById( R.id.button5 );

            // An alpha of 200 out of 255 leaves the button backgrounds slightly see-through.
            mButton1.getBackground().setAlpha(200);
            mButton2.getBackground().setAlpha(200);
            mButton3.getBackground().setAlpha(200);
            mButton4.getBackground().setAlpha(200);
            mButton5.getBackground().setAlpha(200);

            mButton1.setOnClickListener(mOnClickListener);
            mButton2.setOnClickListener(mOnClickListener);
            mButton3.setOnClickListener(mOnClickListener);
            mButton4.setOnClickListener(mOnClickListener);
            mButton5.setOnClickListener(mOnClickListener);

            // A fresh launch marks that no game is set up (StartGame 0). On re-creation from saved
            // state, the game is rebuilt from a saved game when load() returns true, or otherwise
            // reset as a new one.
            if(savedInstanceState == null)
            {
            	GlobalVar.StartGame = 0;

            }

            else
            {
            	if (GlobalVar.load())
            		StartLoadGame();
            	else
            		SettingsGame();
            }
            // Published before OutSettings starts, so any message it posts finds this instance's
            // handler.
            mImagesHandler = HandlerMess;
            CloseApp = 0;


            set = new OutSettings();
            set.start();
	    }


    /**
     * Builds the launch intent that carries the consent flag read in onCreate.
     */
    public static Intent getIntent(Context context, boolean consent) {
        Intent intent = new Intent(context, Balls.class);
        intent.putExtra("consent", consent);
        return intent;
    }

    /**
     * Created without a Looper argument, so it binds to the looper of the thread that constructs
     * the activity, the main thread, and its dialogs run there.
     */
    final Handler HandlerMess = new Handler()
    {
    		public void handleMessage(android.os.Message msg)
    		{


    			if (msg.what == 200)
    			{

    				// The checks run in this order and each can open its own dialog, so up to
    				// three may stack. For example, a Reserv3 of "abc" (3 characters) passes the
    				// length test.
    				if (Reserv3.length()>2) CrackDialog(1);
    				if (CrackMessage.length()>2) CrackDialog(0);
    				if (AppVersion<NewVersion)UpdateDialog();

    				// Settings are saved on every 200 message, whether or not a dialog was shown.
    				GlobalVar.SaveSettings2();
    			}


    			super.handleMessage(msg);
    	}
    };

    /**
     * Only TYPE 0 gets a message, an icon and an OK button; any other TYPE shows a bare titled
     * dialog. With Exit 1, OK also finishes the activity.
     */
    public void AttentionDialog(String Message, int TYPE, int Exit)
    {
    	Log.d("TEST", "MainAct AttentionDialog");
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	builder.setTitle(getResources().getString(R.string.attention));
    	if(TYPE == 0)
    	{
    		builder.setTitle(getResources().getString(R.string.attention));
    		builder.setMessage(Message);
    		builder.setIcon(R.drawable.attention);
    		builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener()
    		{
    			public void onClick(DialogInterface dialog, int which)
    			{
    				if(Exit==1) finish();
    			}
    		});

    	}

    	builder.show();

    }

    /**
     * The dialog can be cancelled, and both "later" and cancel do nothing, so the menu stays
     * usable.
     */
    public void UpdateDialog()
    {
    	Log.d("TEST", "MainAct UpdateDialog");
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	builder.setTitle(getResources().getString(R.string.update_now));
        builder.setMessage(UpdateMessage);

        builder.setPositiveButton(getResources().getString(R.string.update), new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                // Settings are saved before leaving for the store, in case the process is then
                // stopped.
                GlobalVar.SaveSettings2();
                Uri marketUri = Uri.parse(LinkApp);
                Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
                try
                {
                    startActivity(marketIntent);
                }
                catch (ActivityNotFoundException e)
                {
                    Log.e("TEST", "Activity not found");
                    Log.e("TEST", e.getMessage());
                    // Exit 0 keeps the activity open when no app can handle the store link.
                    AttentionDialog(getResources().getString(R.string.FailGooglePlay),0,0);
                }
            }
        });
        builder.setNegativeButton(getResources().getString(R.string.later), new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
            }

        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener()
        {
            public void onCancel(DialogInterface dialog)
            {
            }
        });

        builder.show();

    }

    /**
     * Type 0 shows CrackMessage and opens LinkApp on OK; any other type shows Reserv3 and finishes
     * on OK. The dialog cannot be dismissed with back, and its cancel listener also finishes.
     */
    public void CrackDialog(final int type)
    {
    	Log.d("TEST", "MainAct CrackDialog");
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	if(type == 0) builder.setTitle(getResources().getString(R.string.update_now));
    	else builder.setTitle(getResources().getString(R.string.attention));

    	if(type == 0) builder.setMessage(CrackMessage);
    	else builder.setMessage(Reserv3);

        builder.setCancelable(false);

        builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
            	if(type==0)
            	{
                    GlobalVar.SaveSettings2();

                    Uri marketUri = Uri.parse(LinkApp);
                    Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
                    try
                    {
                        startActivity(marketIntent);
                    }
                    catch (ActivityNotFoundException e)
                    {
                        Log.e("TEST", "Activity not found");
                        Log.e("TEST", e.getMessage());
                        // Exit 1 here means that, when the store can't open, acknowledging the
                        // notice still closes the activity.
                        AttentionDialog(getResources().getString(R.string.FailGooglePlay),0,1);
                    }
            	}
            	else
            	{
                    Balls.this.finish();
            	}
            }
        });

        builder.setOnCancelListener(new DialogInterface.OnCancelListener()
        {
            public void onCancel(DialogInterface dialog)
            {
                Balls.this.finish();
            }
        });

        builder.show();

    }

    /**
     * Reached through showDialog(0). The id is ignored, so every id yields this store prompt, and
     * the activity keeps and reuses the created dialog.
     */
    protected Dialog onCreateDialog(int id)
    {
        Log.d("TEST", "Balls.java: protected Dialog onCreateDialog(int id)");
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getResources().getString(R.string.PleaseGoToGooglePlay)).setCancelable(false).
        setPositiveButton(getResources().getString(R.string.GoToGooglePlay), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(final DialogInterface dialog, int which)
            {
                Log.d("TEST", "Balls.java: GlobalVar.CountGoToGooglePlay = 1;");
                // Setting the counter above 0 makes later exits skip this prompt, because the exit
                // checks require CountGoToGooglePlay to be 0 or less.
                GlobalVar.CountGoToGooglePlay = 1;
                GlobalVar.SaveSettings2();
                dialog.cancel();
                // Uses a fixed package id rather than LinkApp.
                Uri marketUri = Uri.parse("market://details?id="+"com.Evdano");
                Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
                try
                {
                    startActivity(marketIntent);
                }
                catch (ActivityNotFoundException e)
                {
                    Log.e("TEST", "Activity not found");
                }
                CloseApp = 1;
                Balls.this.finish();
            }
        }).setNeutralButton(getResources().getString(R.string.GoToGooglePlayFail), new DialogInterface.OnClickListener()
        {
            public void onClick(final DialogInterface dialog, int id)
            {
                Log.d("TEST", "Balls.java: dialog.cancel();");
                // Each decline lowers the counter. Starting from 0, the first decline gives -1, so
                // the prompt comes again; the second gives -2, which resets to 1 and stops the
                // prompt.
                GlobalVar.CountGoToGooglePlay--;
                if(GlobalVar.CountGoToGooglePlay <= -2) GlobalVar.CountGoToGooglePlay = 1;
                GlobalVar.SaveSettings2();
                dialog.cancel();
                CloseApp = 1;
                Balls.this.finish();
            }
        });
        return builder.create();
    }

	View.OnClickListener mOnClickListener = new View.OnClickListener() {
	    public void onClick(View v) {
	      switch (v.getId()) {
	        case R.id.button1:
	        	// The boolean from load() decides whether a saved game is offered; StartLoadGame
	        	// later relies on the state that load() filled in.
	        	boolean t = GlobalVar.load();
	        	GlobalVar.ReadScore();
	    		if(t)
	    		{
	    			OpenDialog();
	    		}
	    		else
	    		{
	                // A new game resets the shared state before Game starts, because Game reads
	                // the arrays that SettingsGame allocates.
	                SettingsGame();
	                Intent intent = new Intent();
	                intent.setClass(Balls.this,Game.class);
	                startActivity(intent);
	    		}
	          break;
	        case R.id.button2:

	        	// The app closes at once if the prompt was already accepted, if InternetConnection
	        	// isn't 1, or if Score is under 50. For example, Score 49 exits directly, while
	        	// Score 50 online with a counter of 0 shows dialog 0.
	        	if(GlobalVar.CountGoToGooglePlay > 0 || GlobalVar.InternetConnection != 1 || GlobalVar.Score<50)
                {
                     CloseApp = 1;
                     Balls.this.finish();
                }
	        	else showDialog(0);
	          break;
	        case R.id.button3:
                Intent intent = new Intent();
                intent.setClass(Balls.this,Champion.class);
                startActivity(intent);
	          break;
	        case R.id.button4:
                Intent intent1 = new Intent();
                intent1.setClass(Balls.this,Help.class);
                startActivity(intent1);
	          break;
	        case R.id.button5:
                Intent intent2 = new Intent();
                intent2.setClass(Balls.this,Settings.class);
                startActivity(intent2);

	          break;
	        default:
	          break;
	      }
	    }
	  };

	  /**
	   * OK handler for "load game" in OpenDialog; it runs after button1 has already called load().
	   */
	  View.OnClickListener mOnClickListener1 = new View.OnClickListener()
	  {
		    public void onClick(View v) {

		    		StartLoadGame();
		    		Intent intent = new Intent();
		    		intent.setClass(Balls.this,Game.class);
		    		startActivity(intent);
		    		dlg.cancel();
		    }
	  };

	  /**
	   * "New game" choice: it resets the state, closes the chooser and starts Game.
	   */
	  View.OnClickListener mOnClickListener2 = new View.OnClickListener()
	  {
		    public void onClick(View v) {

		    		SettingsGame();
		    		dlg.cancel();
		    		Intent intent = new Intent();
		    		intent.setClass(Balls.this,Game.class);
		    		startActivity(intent);
		    }
	  };

    protected void onResume()
    {
    	super.onResume();
    }

    protected void onStop()
    {
    	super.onStop();
    }


    public void onDestroy()
    {
    	super.onDestroy();
        Log.d("TEST", "Balls.java: onDestroy()");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Neither the default back handling nor super runs for this key. The false result only
        // reports the event as unhandled, while the finish or prompt logic matches button2.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            Log.d("TEST", "Balls.java: if (keyCode == KeyEvent.KEYCODE_BACK) ");
            if(GlobalVar.CountGoToGooglePlay > 0 || GlobalVar.InternetConnection != 1 || GlobalVar.Score < 50)
            {
                CloseApp = 1;
                finish();
            }
            else showDialog(0);
        	return false;
        }
        else
            return super.onKeyDown(keyCode, event);
    }

   /**
    * Builds fresh buttons on every call but reuses one Dialog, replacing its content. Each button
    * is 70% of the window's decor width, for example 756 px on a 1080 px window.
    */
   protected void OpenDialog()
   {
	   Button mButton1 = new Button(this);
	   Button mButton2 = new Button(this);
	   mButton1.setText(R.string.main_load_game);
	   mButton2.setText(R.string.main_new_game);
   	   mButton1.setWidth((int)(getWindow().getDecorView().getWidth()*0.7));
   	   mButton2.setWidth((int)(getWindow().getDecorView().getWidth()*0.7));
   	   mButton1.setOnClickListener(mOnClickListener1);
   	   mButton2.setOnClickListener(mOnClickListener2);
   	   LinearLayout ll = new LinearLayout(this);
   	   ll.setOrientation(LinearLayout.VERTICAL);
   	   ll.addView(mButton1);
   	   ll.addView(mButton2);
   	   if(dlg == null)dlg = new Dialog(this);

       dlg.setTitle(R.string.main_menu);
       // Not cancelable, so the user must pick one option; both options cancel dlg themselves.
       dlg.setCancelable(false);
       dlg.setContentView(ll);
       dlg.show();
   }

    /**
     * Full reset for a new game. Arrays are allocated only when null, so their sizes come from
     * first use: Field and TypeField 9x9, FutureBall 3x4, UndoLine 27x4, DeadBall 9, OldPosition
     * 5.
     */
    protected void SettingsGame()
    {
    	GlobalVar.Time = System.currentTimeMillis();
    	GlobalVar.TimeOverOne = 0;
        GlobalVar.ScoreOver = 1;
        GlobalVar.ScoreOverNext = 1;
    	GlobalVar.Score = 0;
    	// Computed after Score is set to 0, so it is the next threshold counted from a zero score.
    	GlobalVar.ScoreNext = GlobalVar.CalcNextScore(GlobalVar.Score);
    	GlobalVar.NumBall = 0;
    	GlobalVar.Selection = -1;
    	GlobalVar.MoveBall = -1;

      if(GlobalVar.Field == null)
      	GlobalVar.Field = new int[9][9];
      if(GlobalVar.TypeField == null)
        GlobalVar.TypeField = new int[9][9];
      if(GlobalVar.FutureBall == null)
      	GlobalVar.FutureBall = new int[3][4];
      if(GlobalVar.UndoLine == null)
          GlobalVar.UndoLine = new int[27][4];
      // All 27 undo rows are set to -1, so no earlier moves remain to undo.
      for(int iM = 0; iM < 27; iM++)
      {
          GlobalVar.UndoLine[iM][0] = -1;
          GlobalVar.UndoLine[iM][1] = -1;
          GlobalVar.UndoLine[iM][2] = -1;
          GlobalVar.UndoLine[iM][3] = -1;
      }
      GlobalVar.UndoScore = 0;
      GlobalVar.FutureBall[0][0] = -1;
      GlobalVar.FutureBall[0][1] = -1;
      GlobalVar.FutureBall[0][2] = -1;
      GlobalVar.FutureBall[0][3] = -1;
      GlobalVar.FutureBall[1][0] = -1;
      GlobalVar.FutureBall[1][1] = -1;
      GlobalVar.FutureBall[1][2] = -1;
      GlobalVar.FutureBall[1][3] = -1;
      GlobalVar.FutureBall[2][0] = -1;
      GlobalVar.FutureBall[2][1] = -1;
      GlobalVar.FutureBall[2][2] = -1;
      GlobalVar.FutureBall[2][3] = -1;

      GlobalVar.StartGame = 1;
      GlobalVar.GameOver_ = 0;
      GlobalVar.ShowEnd = false;
      GlobalVar.Undo = 0;
      
      // Every cell of both 9x9 grids is reset to -1, the value a new game starts from.
      for(int x = 0; x < 9; x++)
    	for(int y = 0; y < 9; y++)
    	{
    		GlobalVar.Field[x][y] = -1;
            GlobalVar.TypeField[x][y] = -1;
    	}
      if(GlobalVar.FutureBall_old == null)
      	GlobalVar.FutureBall_old = new int[3][4];
      // Only column 3 of each FutureBall_old row is cleared.
      GlobalVar.FutureBall_old[0][3] = -1;
      GlobalVar.FutureBall_old[1][3] = -1;
      GlobalVar.FutureBall_old[2][3] = -1;
      if(GlobalVar.OldPosition == null)
      	GlobalVar.OldPosition = new int[5];
      if(GlobalVar.DeadBall == null)
      	GlobalVar.DeadBall = new int[9];
      // All 9 DeadBall slots are reset to -1.
      for(int i = 0; i < 9; i++)
          GlobalVar.DeadBall[i] = -1;
      GlobalVar.DCdraw = 0;
      GlobalVar.DCposX = 0;
      GlobalVar.DCposY = 0;
    }

    /**
     * Like SettingsGame but keeps the loaded Score, Field, TypeField and FutureBall; StartGame 2
     * marks a loaded game. ScoreNext comes from the loaded Score, so load() must run first.
     */
    protected void StartLoadGame()
    {
    	GlobalVar.Time = System.currentTimeMillis();
    	GlobalVar.TimeOverOne = 0;
        GlobalVar.ScoreOver = 1;
        GlobalVar.ScoreOverNext = 1;
    	GlobalVar.ScoreNext = GlobalVar.CalcNextScore(GlobalVar.Score);
    	GlobalVar.NumBall = 0;
    	GlobalVar.Selection = -1;
    	GlobalVar.MoveBall = -1;

      GlobalVar.StartGame = 2;
      GlobalVar.GameOver_ = 0;
      GlobalVar.ShowEnd = false;
      GlobalVar.Undo = 0;
      // Undo history is cleared even for a loaded game, so undo can't reach moves from before the
      // load.
      if(GlobalVar.UndoLine == null)
          GlobalVar.UndoLine = new int[27][4];
      for(int iM = 0; iM < 27; iM++)
      {
          GlobalVar.UndoLine[iM][0] = -1;
          GlobalVar.UndoLine[iM][1] = -1;
          GlobalVar.UndoLine[iM][2] = -1;
          GlobalVar.UndoLine[iM][3] = -1;
      }
      GlobalVar.UndoScore = 0;
      if(GlobalVar.FutureBall_old == null)
      	GlobalVar.FutureBall_old = new int[3][4];
      GlobalVar.FutureBall_old[0][3] = -1;
      GlobalVar.FutureBall_old[1][3] = -1;
      GlobalVar.FutureBall_old[2][3] = -1;
      if(GlobalVar.OldPosition == null)
      	GlobalVar.OldPosition = new int[5];
      if(GlobalVar.DeadBall == null)
      	GlobalVar.DeadBall = new int[9];
      for(int i = 0; i < 9; i++)
      	GlobalVar.DeadBall[i] = -1;
      GlobalVar.DCdraw = 0;
      GlobalVar.DCposX = 0;
      GlobalVar.DCposY = 0;
    }



}
