/*
 * Runs the game screen: it adds a GameView to the layout, manages the ad container and the three
 * sound players across the activity lifecycle, and shows a back-key menu with continue, undo and
 * exit. Other code reaches the activity through the static activ and mImagesHandler and posts
 * message codes that end the game, close the activity or open notice and update dialogs. Undo
 * rebuilds the board kept in GlobalVar: line balls come back from UndoLine, preview balls roll
 * back from FutureBall_old, and GlobalVar.Undo() runs before two repair methods patch the moved
 * ball and the preview entries. The game is saved on exit from the menu and in onStop while a game
 * is running.
 */
package com.Evdano;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * Most game state lives in static fields of GlobalVar, GameManager and Balls, so this activity
 * mainly ties the view, the dialogs and the lifecycle to that shared state.
 */
public class Game extends Activity {
    /**
     * Set to this in onCreate so other classes can reach the running game activity; this class
     * never clears it.
     */
    public static Activity activ;
    /**
     * Created lazily by setAd; onStop destroys it and sets it to null, so the next onResume builds
     * a fresh one.
     */
    public AdSupport ad;
    public GameView gameView;
    /**
     * The back-key menu; it is rebuilt on each back press, and the three button listeners cancel
     * whichever one is current.
     */
    private Dialog dlg;
    /**
     * Kept as a field so the undo listener can disable its own button once an undo has run.
     */
    private Button butt2;
    Handler handler = new Handler();
    Handler handler2;
    /**
     * Static so code outside the activity can post to HandlerMess; onCreate assigns it.
     */
    public static Handler mImagesHandler;
    /**
     * Created while the activity is built, so it is bound to that thread's looper and its messages
     * may touch views and dialogs. Code 1 ends the game through GlobalVar.GameOver, 2 closes the
     * activity, and 200 checks the notice strings and version numbers in Balls.
     */
    Handler HandlerMess = new Handler(){
        public void handleMessage(Message msg){
            switch(msg.what){
                case 1:
                    GlobalVar.GameOver();
                break;
                case 2:
                    finish();
                break;
                case 200:
                    // A string counts as set only when it is longer than two characters, so an
                    // empty or short value shows nothing. When both strings are set, both dialogs
                    // open, the T=0 one last.
                    if (Balls.Reserv3.length()>2){
                        CrackDialog(1);
                    }
                    if (Balls.CrackMessage.length()>2){
                        CrackDialog(0);
                    }
                    // The update offer appears only when NewVersion is greater than AppVersion;
                    // equal versions show nothing.
                    if (Balls.AppVersion < Balls.NewVersion) {
                        UpdateDialog();
                    }
                break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Continue only closes the menu and leaves the game state as it is.
     */
    View.OnClickListener mOnClickListener1 = new View.OnClickListener() {
        public void onClick(View v) {
            dlg.cancel();
        }
    };

    /**
     * Undo acts only when GlobalVar.Undo is 1, so a press with no stored move does nothing. Frozen
     * stays 1 for the whole rollback and goes back to 0 at the end.
     */
    View.OnClickListener mOnClickListener2 = new View.OnClickListener() {
        public void onClick(View v) {
            if (GlobalVar.Undo==1){
                GlobalVar.Frozen=1;
                // CheckFail only logs which shared arrays are null; it changes nothing.
                CheckFail();
                // Cleared first so the preview rollback below runs unless the line restore sets it
                // to 1.
                GlobalVar.NotUndoFutureBall=0;
                // Each UndoLine row holds ball index, row, column and type; -1 in the first column
                // ends the list, so -1 in the first row means the last move cleared no line.
                if (GlobalVar.UndoLine[0][0]!=-1) {
                    Log.d("TEST", "Game.java: UndoLine");
                    // The score goes back to the value stored before the line was cleared.
                    GlobalVar.Score=GlobalVar.UndoScore;
                    // At most 27 rows are read, even if no -1 end marker appears.
                    for (int i = 0; i<27; i++) {
                        Log.d("TEST", "Game.java: UndoLine for->");
                        if (GlobalVar.UndoLine[i][0]==-1) break;
                        // If the slot that held the removed ball is still free, that same index is
                        // reused, so Field points at the original index again.
                        if (GameManager.Ball[GlobalVar.UndoLine[i][0]].free==1) {
                            Log.d("TEST", "Game.java: if(GameManager.Ball[GlobalVar.UndoLine[i][0]].free==1)");
                            // When CheckLineFutureBall is 2 and the removed ball sat on the cell
                            // of one of the three previous future balls, the row is skipped. The
                            // future-ball rollback below puts a ball back on that cell.
                            if ((GlobalVar.CheckLineFutureBall==2)&&((GlobalVar.UndoLine[i][1]==GlobalVar.FutureBall_old[0][1]&&GlobalVar.UndoLine[i][2]==GlobalVar.FutureBall_old[0][2])||
                                    (GlobalVar.UndoLine[i][1]==GlobalVar.FutureBall_old[1][1]&&GlobalVar.UndoLine[i][2]==GlobalVar.FutureBall_old[1][2])||
                                    (GlobalVar.UndoLine[i][1]==GlobalVar.FutureBall_old[2][1]&&GlobalVar.UndoLine[i][2]==GlobalVar.FutureBall_old[2][2])));
                            else {
                                Log.d("TEST", "Game.java: UndoLine Right");
                                GameManager.Ball[GlobalVar.UndoLine[i][0]].Set(GlobalVar.context, GlobalVar.UndoLine[i][1], GlobalVar.UndoLine[i][2], GlobalVar.UndoLine[i][3], 0);
                                // Field keeps the ball index for each cell and TypeField its type;
                                // both are written to match the ball just placed.
                                GlobalVar.Field[GlobalVar.UndoLine[i][1]][GlobalVar.UndoLine[i][2]]=GlobalVar.UndoLine[i][0];
                                GlobalVar.TypeField[GlobalVar.UndoLine[i][1]][GlobalVar.UndoLine[i][2]]=GlobalVar.UndoLine[i][3];
                            }
                        } else {
                            // The old slot now belongs to another ball, so the removed ball needs
                            // a different slot.
                            Log.d("TEST", "Game.java: UndoLine Not Right");
                            if ((GlobalVar.CheckLineFutureBall == 2) && ((GlobalVar.UndoLine[i][1] == GlobalVar.FutureBall_old[0][1] && GlobalVar.UndoLine[i][2] == GlobalVar.FutureBall_old[0][2]) ||
                                    (GlobalVar.UndoLine[i][1] == GlobalVar.FutureBall_old[1][1] && GlobalVar.UndoLine[i][2] == GlobalVar.FutureBall_old[1][2]) ||
                                    (GlobalVar.UndoLine[i][1] == GlobalVar.FutureBall_old[2][1] && GlobalVar.UndoLine[i][2] == GlobalVar.FutureBall_old[2][2]))){
                                Log.d("TEST", "Game.java: UndoLine Not Right continue;");
                            } else {
                                // From 84 balls on, the first free slot among the first NumBall is
                                // reused instead of growing the array; if none is free, this row
                                // stays off the board. Below 84, a new GameBall goes at index
                                // NumBall.
                                if (GlobalVar.NumBall>=84) {
                                    for (int j = 0; j < GlobalVar.NumBall; j++) {
                                        if (GameManager.Ball[j].free == 1) {
                                            Log.d("TEST", "Game.java: UndoLine Not GameManager.Ball[j].free==1;");
                                            GameManager.Ball[j].Set(GlobalVar.context, GlobalVar.UndoLine[i][1], GlobalVar.UndoLine[i][2], GlobalVar.UndoLine[i][3], 0);
                                            Log.d("TEST", "Game.java: UndoLine Not else GlobalVar.Field[");
                                            // Field gets the new index j, not the one stored in
                                            // UndoLine, because that index now belongs to another
                                            // ball.
                                            GlobalVar.Field[GlobalVar.UndoLine[i][1]][GlobalVar.UndoLine[i][2]] = j;
                                            Log.d("TEST", "Game.java: UndoLine Not else GlobalVar.TypeField");
                                            GlobalVar.TypeField[GlobalVar.UndoLine[i][1]][GlobalVar.UndoLine[i][2]] = GlobalVar.UndoLine[i][3];
                                            break;
                                        }
                                    }
                                } else {
                                    Log.d("TEST", "Game.java: UndoLine Not else if(GlobalVar.NumBall>=84)");
                                    // A new GameBall object fills the slot at NumBall, so NumBall
                                    // is advanced right after to keep the next index unused.
                                    GameManager.Ball[GlobalVar.NumBall] = new GameBall(GlobalVar.context, GlobalVar.UndoLine[i][1], GlobalVar.UndoLine[i][2], GlobalVar.UndoLine[i][3], 0);
                                    Log.d("TEST", "Game.java: UndoLine Not else GlobalVar.Field");
                                    GlobalVar.Field[GlobalVar.UndoLine[i][1]][GlobalVar.UndoLine[i][2]] = GlobalVar.NumBall;
                                    Log.d("TEST", "Game.java: UndoLine Not else GlobalVar.TypeField");
                                    GlobalVar.TypeField[GlobalVar.UndoLine[i][1]][GlobalVar.UndoLine[i][2]] = GlobalVar.UndoLine[i][3];
                                    GlobalVar.NumBall++;
                                }
                            }
                        }
                    }
                    Log.d("TEST", "GameManager.Fon.ChangeScoreField();");
                    // Redraws the score area after Score was restored.
                    GameManager.Fon.ChangeScoreField();
                    // Unless the lines were cleared by arriving future balls (CheckLineFutureBall
                    // == 2), the current future balls are kept; NotUndoFutureBall=1 skips the
                    // block below.
                    if (GlobalVar.CheckLineFutureBall != 2) {
                        GlobalVar.NotUndoFutureBall = 1;
                    }
                }
                Log.d("TEST", "Game.java: Undo");
                // FutureBall_old[0][3] of -1 means no earlier preview was stored. The current
                // future balls are freed with Animation 5. Each old one comes back with Animation
                // 3: it is re-Set if it is animating at 4 or above or stands on another cell,
                // otherwise only its animation changes.
                if (GlobalVar.FutureBall_old[0][3]!=-1 && GlobalVar.NotUndoFutureBall==0) {
                    GameManager.Ball[GlobalVar.FutureBall[0][0]].free=1;
                    GameManager.Ball[GlobalVar.FutureBall[1][0]].free=1;
                    GameManager.Ball[GlobalVar.FutureBall[2][0]].free=1;
                    GameManager.Ball[GlobalVar.FutureBall[0][0]].Animation=5;
                    GameManager.Ball[GlobalVar.FutureBall[1][0]].Animation=5;
                    GameManager.Ball[GlobalVar.FutureBall[2][0]].Animation=5;
                    // A null slot for an old index is skipped so it is not dereferenced; the other
                    // two rows follow the same steps.
                    if (GameManager.Ball[GlobalVar.FutureBall_old[0][0]]!=null) {
                        // For example, an old ball recorded at (3,4) whose object still stands at
                        // (3,4) with Animation 2 only gets Animation 3; if its object stands at
                        // (3,5), it is Set back onto (3,4).
                        if (GameManager.Ball[GlobalVar.FutureBall_old[0][0]].Animation >= 4)
                            GameManager.Ball[GlobalVar.FutureBall_old[0][0]].Set(GlobalVar.context, GlobalVar.FutureBall_old[0][1], GlobalVar.FutureBall_old[0][2], GlobalVar.FutureBall_old[0][3], 3);
                        else if ((GlobalVar.FutureBall_old[0][1] == GameManager.Ball[GlobalVar.FutureBall_old[0][0]].Posi) && (GlobalVar.FutureBall_old[0][2] == GameManager.Ball[GlobalVar.FutureBall_old[0][0]].Posj))
                            GameManager.Ball[GlobalVar.FutureBall_old[0][0]].Animation = 3;
                        else
                            GameManager.Ball[GlobalVar.FutureBall_old[0][0]].Set(GlobalVar.context, GlobalVar.FutureBall_old[0][1], GlobalVar.FutureBall_old[0][2], GlobalVar.FutureBall_old[0][3], 3);
                    }
                    if (GameManager.Ball[GlobalVar.FutureBall_old[1][0]]!=null) {
                        if (GameManager.Ball[GlobalVar.FutureBall_old[1][0]].Animation >= 4)
                            GameManager.Ball[GlobalVar.FutureBall_old[1][0]].Set(GlobalVar.context, GlobalVar.FutureBall_old[1][1], GlobalVar.FutureBall_old[1][2], GlobalVar.FutureBall_old[1][3], 3);
                        else if ((GlobalVar.FutureBall_old[1][1] == GameManager.Ball[GlobalVar.FutureBall_old[1][0]].Posi) && (GlobalVar.FutureBall_old[1][2] == GameManager.Ball[GlobalVar.FutureBall_old[1][0]].Posj))
                            GameManager.Ball[GlobalVar.FutureBall_old[1][0]].Animation = 3;
                        else
                            GameManager.Ball[GlobalVar.FutureBall_old[1][0]].Set(GlobalVar.context, GlobalVar.FutureBall_old[1][1], GlobalVar.FutureBall_old[1][2], GlobalVar.FutureBall_old[1][3], 3);
                    }
                    if (GameManager.Ball[GlobalVar.FutureBall_old[2][0]]!=null) {
                        if (GameManager.Ball[GlobalVar.FutureBall_old[2][0]].Animation >= 4)
                            GameManager.Ball[GlobalVar.FutureBall_old[2][0]].Set(GlobalVar.context, GlobalVar.FutureBall_old[2][1], GlobalVar.FutureBall_old[2][2], GlobalVar.FutureBall_old[2][3], 3);
                        else if ((GlobalVar.FutureBall_old[2][1] == GameManager.Ball[GlobalVar.FutureBall_old[2][0]].Posi) && (GlobalVar.FutureBall_old[2][2] == GameManager.Ball[GlobalVar.FutureBall_old[2][0]].Posj))
                            GameManager.Ball[GlobalVar.FutureBall_old[2][0]].Animation = 3;
                        else
                            GameManager.Ball[GlobalVar.FutureBall_old[2][0]].Set(GlobalVar.context, GlobalVar.FutureBall_old[2][1], GlobalVar.FutureBall_old[2][2], GlobalVar.FutureBall_old[2][3], 3);
                    }
                }
                Log.d("TEST", "Game.java: GlobalVar.Undo();");
                // The stored-state rollback in GlobalVar runs only after the line balls and
                // preview balls above are placed.
                GlobalVar.Undo();
                Log.d("TEST", "Game.java: GlobalVar.UndoLine[0][0] = -1;");
                // Marks the line list empty so a later undo does not add the restored balls again.
                GlobalVar.UndoLine[0][0] = -1;
                // Undo is a single step: the flag and the button stay off until Undo is 1 again;
                // the button's state is rebuilt from Undo on the next back press.
                GlobalVar.Undo=0;
                butt2.setEnabled(false);
                // The repairs run after GlobalVar.Undo() and read the state it leaves. The preview
                // is redrawn from FutureBall only after they have fixed its entries.
                CheckFailUndoMove();
                CheckFailUndo();
                Log.d("TEST", "Game.java: GameManager.Fon.ChangeType(0,GlobalVar.FutureBall[0][3]);");
                // Refreshes the three preview slots from the FutureBall types as repaired by
                // CheckFailUndo.
                GameManager.Fon.ChangeType(0,GlobalVar.FutureBall[0][3]);
                GameManager.Fon.ChangeType(1,GlobalVar.FutureBall[1][3]);
                GameManager.Fon.ChangeType(2,GlobalVar.FutureBall[2][3]);
                Log.d("TEST", "Game.java: Game.this.dlg.cancel();");
                Game.this.dlg.cancel();
                GlobalVar.Frozen=0;
            }
        }
    };

    /**
     * Exit saves the game, then sets StartGame to 0 so the save in onStop is skipped when the
     * activity stops after finish().
     */
    View.OnClickListener mOnClickListener3 = new View.OnClickListener() {
        public void onClick(View v) {
            GlobalVar.save();
            Game.this.dlg.cancel();
            GlobalVar.StartGame=0;
            finish();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires requestWindowFeature before setContentView and throws if a feature is
        // requested after content was added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        Log.d("TEST", "Game.java: onCreate");
        setContentView(R.layout.game);
        activ = this;
        // A width greater than the height is taken as landscape; a square screen counts as
        // portrait. In landscape with HorAd 0, the ad container shrinks to 0 by 0 and its old
        // layout params go to GlobalVar.lp, so a later turn to portrait can restore them.
        if(displaymetrics.widthPixels>displaymetrics.heightPixels && Balls.HorAd==0&&( findViewById(R.id.MyMarketLayout)!=null)) {
            FrameLayout adsLayout = findViewById(R.id.MyMarketLayout);
            GlobalVar.lp = (LinearLayout.LayoutParams) adsLayout.getLayoutParams();
            LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(0, 0);
            adsLayout.setLayoutParams(layoutParams2);
        }
        // Volume keys change the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The game view is added in code, so R.layout.game must contain GameLayout.
        gameView = new GameView(this);
        LinearLayout ll=findViewById(R.id.GameLayout);
        ll.addView(gameView);
        // The undo code builds and Sets balls with GlobalVar.context, so it must point at this
        // activity before any undo runs.
        GlobalVar.context=this;
        mImagesHandler = HandlerMess;
    }

    /**
     * finishOnOk 1 closes the activity on OK, and 0 only dismisses the dialog. Only icon 0 sets a
     * message, an icon and a button; any other value shows just the title.
     */
    public void AttentionDialog(final String attentionMessage, int icon, final int finishOnOk) {
        Log.d("TEST", "MainAct AttentionDialog");
        AlertDialog.Builder adb=new AlertDialog.Builder(this);
        adb.setTitle(getResources().getString(R.string.attention));

        if (icon == 0)
        {
            adb.setTitle(getResources().getString(R.string.attention));
            adb.setMessage(attentionMessage);
            adb.setIcon(R.drawable.attention);
            adb.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    if (finishOnOk == 1) finish();
                }
            });
        }
        adb.show();
    }

    /**
     * Later and cancel only dismiss the dialog, and the game goes on.
     */
    public void UpdateDialog() {
        Log.d("TEST", "MainAct UpdateDialog");
        AlertDialog.Builder adb=new AlertDialog.Builder(this);
        adb.setTitle(getResources().getString(R.string.update_now));
        adb.setMessage(Balls.UpdateMessage);
        adb.setPositiveButton(getResources().getString(R.string.update), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Settings are saved before the link is opened, in case the opened page replaces
                // this screen.
                GlobalVar.SaveSettings2();
                Uri uri = Uri.parse(Balls.LinkApp);
                Intent i = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(i);
                } catch (ActivityNotFoundException e) {
                    Log.e("TEST", "Activity not found");
                    Log.e("TEST", e.getMessage());
                    AttentionDialog(getResources().getString(R.string.FailGooglePlay), 0, 0);
                }
            }
        });
        adb.setNegativeButton(getResources().getString(R.string.later), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        adb.setOnCancelListener(new DialogInterface.OnCancelListener(){
            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });
        adb.show();
    }

    /**
     * T 0 shows CrackMessage with the update title and an OK that opens LinkApp; any other T shows
     * Reserv3 with the attention title and an OK that closes the activity.
     */
    public void CrackDialog(final int T) {
        Log.d("TEST", "MainAct CrackDialog");
        AlertDialog.Builder adb = new AlertDialog.Builder(this);
        if (T==0) {
            adb.setTitle(getResources().getString(R.string.update_now));
        } else {
            adb.setTitle(getResources().getString(R.string.attention));
        }
        if (T==0) {
            adb.setMessage(Balls.CrackMessage);
        } else {
            adb.setMessage(Balls.Reserv3);
        }
        // Not cancelable, so the back key cannot dismiss it; the cancel listener still ends the
        // activity if the dialog is cancelled in code.
        adb.setCancelable(false);
        adb.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (T==0) {
                    GlobalVar.SaveSettings2();
                    Uri uri = Uri.parse(Balls.LinkApp);
                    Intent i = new Intent(Intent.ACTION_VIEW, uri);
                    try {
                        startActivity(i);
                    } catch (ActivityNotFoundException e) {
                        Log.e("TEST", "Activity not found");
                        Log.e("TEST", e.getMessage());
                        // Here finishOnOk is 1, so when the link cannot be opened the activity
                        // ends once the notice is confirmed.
                        AttentionDialog(getResources().getString(R.string.FailGooglePlay), 0, 1);
                    }
                } else {
                    finish();
                }
            }
        });
        adb.setOnCancelListener(new DialogInterface.OnCancelListener(){
            @Override
            public void onCancel(DialogInterface dialog) {
                finish();
            }
        });
        adb.show();
    }

    /**
     * H is 1 in landscape and 0 in portrait, as passed by onResume and onConfigurationChanged. The
     * first call creates the AdSupport for adContainer and loads ads for H; later calls only
     * refresh, and H is not used.
     */
    public void setAd(int H) {
        if (ad==null) {
            ad = new AdSupport(this, R.id.adContainer, GlobalVar.consent);
            ad.getAds(H);
        } else ad.refreshAds();
    }

    @Override
    public void onResume() {
        super.onResume();
        // onPause releases the players and sets them to null, so each resume creates them anew; a
        // released MediaPlayer cannot be played again.
        if (GameManager.mpm== null){
            GameManager.mpm=MediaPlayer.create(this, R.raw.move);
        }
        if (GameManager.mpnm== null){
            GameManager.mpnm=MediaPlayer.create(this, R.raw.cantmove);
        }
        if (GameManager.mpd== null){
            GameManager.mpd=MediaPlayer.create(this, R.raw.destroy);
        }
        // resume only applies to an ad kept across a pause; after onStop ad is null, and setAd
        // below builds a new one.
        if (ad != null) ad.resume();
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        if(displaymetrics.widthPixels>displaymetrics.heightPixels){
            setAd(1);
        } else setAd(0);
    }

    @Override
    public void onPause() {
        // The players are released on every pause, so none are held while the screen is covered.
        if (ad != null) ad.pause();
        if (GameManager.mpm!=null) GameManager.mpm.release();
        if (GameManager.mpnm!=null) GameManager.mpnm.release();
        if (GameManager.mpd!=null) GameManager.mpd.release();
        GameManager.mpm= null;
        GameManager.mpnm= null;
        GameManager.mpd= null;
        super.onPause();
    }

    @Override
    protected void onStop() {
        // Saves unless the game is over or no game is running; the exit button sets StartGame to
        // 0, so an exit does not save twice.
        if (GlobalVar.GameOver_==0 && GlobalVar.StartGame!=0) GlobalVar.save();
        if (ad != null) ad.destroy();
        ad = null;
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // ad is normally null here already, because onStop destroyed it.
        if (ad != null) ad.destroy();
        super.onDestroy();
    }

    /**
     * Android calls this in place of recreating the activity only for changes the manifest
     * declares as handled; onCreate then does not run again, so the ad layout is adjusted here.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // HorAd 1 moves the ad container within MyLinearLayout; HorAd 0 collapses it in landscape
        // and restores it in portrait.
        if(Balls.HorAd==1) {
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                FrameLayout adLayout = findViewById(R.id.MyMarketLayout);
                LinearLayout adLinear = findViewById(R.id.MyLinearLayout);
                // A view that still has a parent cannot be added again, so the container is
                // removed first. It goes back in at index 0 in landscape or index 1 in portrait.
                // The old ad is destroyed and set to null so setAd builds ads for the new
                // orientation.
                adLinear.removeView(adLayout);
                adLinear.addView(adLayout, 0);
                if (findViewById(R.id.MyMarketLayout) != null) {
                    if (ad != null) ad.destroy();
                    ad = null;
                    setAd(1);
                }
            } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                FrameLayout adLayout = findViewById(R.id.MyMarketLayout);
                LinearLayout adLinear = findViewById(R.id.MyLinearLayout);
                adLinear.removeView(adLayout);
                adLinear.addView(adLayout, 1);
                if (findViewById(R.id.MyMarketLayout) != null) {
                    if (ad != null) ad.destroy();
                    ad = null;
                    setAd(0);
                }
            }
        } else {
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                if(findViewById(R.id.MyMarketLayout)!=null) {
                    FrameLayout adsLayout = findViewById(R.id.MyMarketLayout);
                    GlobalVar.lp = (LinearLayout.LayoutParams) adsLayout.getLayoutParams();
                    LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(0, 0);
                    adsLayout.setLayoutParams(layoutParams2);
                }
            } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                // lp is null if the container was never collapsed, so the layout is left alone in
                // that case.
                if((findViewById(R.id.MyMarketLayout)!=null)&&(GlobalVar.lp!=null)) {
                    FrameLayout adsLayout = findViewById(R.id.MyMarketLayout);
                    adsLayout.setLayoutParams(GlobalVar.lp);
                    // getAds(0) loads portrait ads into the existing AdSupport instead of building
                    // a new one.
                    if (ad != null) ad.getAds(0);
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                    // The menu is built anew on each back press, so the undo button reflects Undo
                    // at that moment.
                    Button butt1 = new Button(this);
                    butt2 = new Button(this);
                    Button butt3 = new Button(this);
                    butt1.setText(R.string.menu_undo_continue);
                    butt2.setText(R.string.menu_undo);
                    butt3.setText(R.string.menu_undo_exit);
                    if (GlobalVar.Undo==0) butt2.setEnabled(false);
                    // Each button is 70% of the window's decor width; for example, 1080 px gives
                    // 756 px.
                    butt1.setWidth((int)(getWindow().getDecorView().getWidth()*0.7));
                    butt2.setWidth((int)(getWindow().getDecorView().getWidth()*0.7));
                    butt3.setWidth((int)(getWindow().getDecorView().getWidth()*0.7));
                    butt1.setOnClickListener(mOnClickListener1);
                    butt2.setOnClickListener(mOnClickListener2);
                    butt3.setOnClickListener(mOnClickListener3);
                    LinearLayout ll = new LinearLayout(this);
                    ll.setOrientation(LinearLayout.VERTICAL);
                    ll.addView(butt1);
                    ll.addView(butt2);
                    ll.addView(butt3);
                    dlg = new Dialog(this);
                    dlg.setTitle(R.string.main_menu);
                    // Not cancelable, so the menu closes only through one of its three buttons.
                    dlg.setCancelable(false);
                    dlg.setContentView(ll);
                    dlg.show();
                    return false;
        }
        // Keys other than back fall through to the default handling.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Diagnostic only: logs each shared array in GlobalVar that is null and leaves state
     * unchanged.
     */
    public void CheckFail(){
        Log.d("TEST", "Game.java: CheckFail()");
        if (GlobalVar.Field==null) Log.d("TEST", "Game.java: GlobalVar.Field==null");
        if (GlobalVar.TypeField==null) Log.d("TEST", "Game.java: GlobalVar.TypeField==null");
        if (GlobalVar.FutureBall==null) Log.d("TEST", "Game.java: GlobalVar.FutureBall==null");
        if (GlobalVar.UndoLine==null) Log.d("TEST", "Game.java: GlobalVar.UndoLine==null");
        if (GlobalVar.FutureBall_old==null) Log.d("TEST", "Game.java: GlobalVar.FutureBall_old==null");
        if (GlobalVar.OldPosition==null) Log.d("TEST", "Game.java: GlobalVar.OldPosition==null");
        if (GlobalVar.DeadBall==null) Log.d("TEST", "Game.java: GlobalVar.DeadBall==null");
    }

    /**
     * OldPosition holds a ball index at [0], the cell to search at [1],[2] and the cell to put the
     * ball back on at [3],[4].
     */
    public void CheckFailUndoMove(){
        Log.d("TEST", "Game.java: CheckFailUndoMove()");
        boolean F=true;
        // The recorded index is used when that slot holds a ball that is not free; otherwise the
        // ball is searched for by cell.
        if ((GameManager.Ball[GlobalVar.OldPosition[0]]!=null) && GameManager.Ball[GlobalVar.OldPosition[0]].free==0) {
            GameManager.Ball[GlobalVar.OldPosition[0]].Posi = GlobalVar.OldPosition[3];
            GameManager.Ball[GlobalVar.OldPosition[0]].Posj = GlobalVar.OldPosition[4];
            GameManager.Ball[GlobalVar.OldPosition[0]].Animation = 0;
        } else F=false;
        if (!F) {
            // The first ball standing on cell [1],[2] is moved to [3],[4], and its index is
            // written to OldPosition[0] so the record matches again; if none is found, nothing
            // moves. Only Posi, Posj and Animation change here, not Field or TypeField.
            for (int i = 0; i < GlobalVar.NumBall; i++) {
                if (GameManager.Ball[i]!=null) {
                    if ((GlobalVar.OldPosition[1] == GameManager.Ball[i].Posi) && (GlobalVar.OldPosition[2] == GameManager.Ball[i].Posj)) {
                        GameManager.Ball[i].Posi = GlobalVar.OldPosition[3];
                        GameManager.Ball[i].Posj = GlobalVar.OldPosition[4];
                        GameManager.Ball[i].Animation = 0;
                        GlobalVar.OldPosition[0] = i;
                        Log.d("TEST", "Game.java: CheckFailUndoMove() find Ball!!!");
                        return;
                    }
                } else Log.d("TEST", "Game.java: CheckFailUndoMove() Ball[i]==null");
            }
        }
    }

    /**
     * Repairs the three FutureBall rows in three passes: rows with a negative index get index 87
     * on an empty cell, rows whose slot is null take a ball in use on their cell, and rows still
     * null take the next ball in use standing on a cell whose Field entry is -1.
     */
    public void CheckFailUndo(){
        Log.d("TEST", "Game.java: CheckFailUndo()");
        // number of free cells already handed out to broken future balls
        int hx=0;
        for (int i=0; i<3; i++) {
            if (GlobalVar.FutureBall[i][0]<0){
                int hy=0;
                int hi=0;
                int h=0;
                // take the first free cell not yet used by a previous future ball
                for (int j=0; j<9; j++) {
                    for (int k=0; k<9; k++) {
                        // With free cells at (0,2), (0,5) and (1,1), the first broken row gets
                        // (0,2) and hx becomes 1; for the second row, (0,2) raises h to 1 and then
                        // (0,5) matches. Setting j to 9 ends the outer loop too. If no cell
                        // matches, hy and hi stay 0.
                        if (GlobalVar.Field[j][k]==-1&&h==hx){
                            hx++;
                            hy=j;
                            hi=k;
                            j=9;
                            break;
                        }
                        if (GlobalVar.Field[j][k]==-1&&h!=hx) h++;
                    }
                }
                Log.d("TEST", "Game.java: CheckFailUndo() FutureBall[0][0] = -1;");
                GlobalVar.FutureBall[i][0] = 87;
                GlobalVar.FutureBall[i][1] = hy;
                GlobalVar.FutureBall[i][2] = hi;
                GlobalVar.FutureBall[i][3] = 0;
            }
        }
        // Only a ball that is not free and stands on exactly the recorded cell is taken, the one
        // with the lowest index.
        if (GameManager.Ball[GlobalVar.FutureBall[0][0]]==null) {
            Log.d("TEST", "Game.java: CheckFailUndo() FutureBall[0][0]]==null");
            for (int i=0; i<GlobalVar.NumBall; i++) {
                if (GameManager.Ball[i]!=null) {
                    if (GlobalVar.FutureBall[0][1] == GameManager.Ball[i].Posi && GlobalVar.FutureBall[0][2] == GameManager.Ball[i].Posj && GameManager.Ball[i].free==0) {
                        GlobalVar.FutureBall[0][0] = i;
                        break;
                    }
                } else Log.d("TEST", "Game.java: CheckFailUndo() Ball[i]==null");
            }
        }
        if (GameManager.Ball[GlobalVar.FutureBall[1][0]]==null) {
            Log.d("TEST", "Game.java: CheckFailUndo() FutureBall[1][0]]==null");
            for (int i=0; i<GlobalVar.NumBall; i++) {
                if (GameManager.Ball[i]!=null) {
                    if (GlobalVar.FutureBall[1][1] == GameManager.Ball[i].Posi && GlobalVar.FutureBall[1][2] == GameManager.Ball[i].Posj && GameManager.Ball[i].free==0) {
                        GlobalVar.FutureBall[1][0] = i;
                        break;
                    }
                } else Log.d("TEST", "Game.java: CheckFailUndo() Ball[i]==null");
            }
        }
        if (GameManager.Ball[GlobalVar.FutureBall[2][0]]==null) {
            Log.d("TEST", "Game.java: CheckFailUndo() FutureBall[2][0]]==null");
            for (int i=0; i<GlobalVar.NumBall; i++) {
                if (GameManager.Ball[i]!=null) {
                    if (GlobalVar.FutureBall[2][1] == GameManager.Ball[i].Posi && GlobalVar.FutureBall[2][2] == GameManager.Ball[i].Posj && GameManager.Ball[i].free==0) {
                        GlobalVar.FutureBall[2][0] = i;
                        break;
                    }
                } else Log.d("TEST", "Game.java: CheckFailUndo() Ball[i]==null");
            }
        }

        // number of balls already taken as future balls in this pass
        int used = 0;
        // h counts candidates passed over, so each row takes a different ball. With candidates at
        // indices 5 and 8 and two null rows, the first row gets 5 and used becomes 1; the second
        // skips 5 and gets 8.
        for (int j=0; j<3; j++) {
            if (GameManager.Ball[GlobalVar.FutureBall[j][0]]==null) {
                Log.d("TEST", "Game.java: CheckFailUndo() Prevuos Not Help");
                int h = 0;
                for (int i = 0; i < GlobalVar.NumBall; i++) {
                    if (GameManager.Ball[i]!=null) {
                        // A candidate is a ball in use standing on a cell whose Field entry is -1;
                        // its position and type are copied into the row.
                        if (GameManager.Ball[i].Posi >= 0 && GameManager.Ball[i].Posi <= 9 && GameManager.Ball[i].Posj >= 0 && GameManager.Ball[i].Posj <= 9 && GameManager.Ball[i].free == 0) {
                            if(GlobalVar.Field != null) {
                                if (GlobalVar.Field[GameManager.Ball[i].Posi][GameManager.Ball[i].Posj] == -1 && h == used) {
                                    used++;
                                    GlobalVar.FutureBall[j][0] = i;
                                    GlobalVar.FutureBall[j][1] = GameManager.Ball[i].Posi;
                                    GlobalVar.FutureBall[j][2] = GameManager.Ball[i].Posj;
                                    GlobalVar.FutureBall[j][3] = GameManager.Ball[i].type;
                                    break;
                                }
                                if (GlobalVar.Field[GameManager.Ball[i].Posi][GameManager.Ball[i].Posj] == -1 && h != used) h++;
                            } else Log.d("TEST", "Game.java: Fail GlobalVar.Field==null");
                        } else Log.d("TEST", "Game.java: Fail GameManager.Ball[i].Posi>=0 && GameManager.Ball[i].Posi<=9");
                    }
                }
            }
        }
    }
}
