/*
 * Keeps one coloured ball on a board split into a 9 by 9 grid of cells, where cell size comes from
 * the shared GlobalVar board bounds. The constructor or Set picks the colour drawable for a type
 * from 0 to 6, stores the cell indices and resets the animation state. Each update() recomputes
 * the pixel position from the cell and sets the drawable's bounds for the current Animation state.
 * Timed states use startTime and startAnim and move on by themselves: hiding goes to 0 and
 * explosion goes to 5. draw() paints using the bounds from the last update, so update has to run
 * first.
 */
package com.Evdano;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;

public class GameBall 
{
	//Cell indices on the board
	public int Posi;
	public int Posj;
	//Position in pixels
	public int PosX;
	/**
	 * Both are cell index times board width / 9, so cells are square. GlobalVar.left and top are
	 * added only when the bounds are built.
	 */
	public int PosY;
	//0-none, 1-spring, 2-hiding, 3-hidden, 4-explosion, 5-removed from the board
	public int Animation;		
	
	/**
	 * Holds the colour image, and during an explosion it is swapped for frames cut by getCadr.
	 */
	private Drawable ball;
	public int type;
	//Drawing bounds of the ball
	private Rect mField;
	private Paint mPaint;
	public int free;
	
	/**
	 * In hiding, S holds accumulated progress units. In explosion, S holds elapsed milliseconds.
	 */
	private double S;			//animation progress
	/**
	 * Y is the spring's vertical offset. dY is an extra offset kept once the sine turns positive.
	 */
	private double Y;
	private double dY;
	/**
	 * This is board width / 900, so a 900 px board gives 1.0, and the insets in update scale with
	 * the board.
	 */
	private float dSize;		//scale factor
	private long startTime;		//animation start time
	/**
	 * Static states reset startAnim to 0, so the next timed state restarts its clock on its first
	 * update.
	 */
	private char startAnim;		//set once the current animation has started
	
	protected int mWidthSize;
	protected int mHeightSize;
	private Resources res;
	private Context context;
	/**
	 * Re-initialises an existing ball in place. It reuses the Paint and Rect when they exist and
	 * clears all animation progress.
	 */
	public void Set(Context c, int i, int j, int ftype, int animation)
	{	Log.d("TEST", "GameBall.java: Set()");
		this.free= 0;
		context= c;
		res = context.getResources();
        
		// Types outside 0 to 6 draw the red image, but type still stores the given value.
		switch (ftype)
		{
		case 0:
			ball = res.getDrawable(R.drawable.redball);
			break;
		case 1:
			ball = res.getDrawable(R.drawable.greenball);
			break;
		case 2:
			ball = res.getDrawable(R.drawable.blueball);
			break;
		case 3:
			ball = res.getDrawable(R.drawable.yellowball);
			break;
		case 4:
			ball = res.getDrawable(R.drawable.brownball);
			break;
		case 5:
			ball = res.getDrawable(R.drawable.purpleball);
			break;
		case 6:
			ball = res.getDrawable(R.drawable.cyanball);
			break;
		default:
			ball = res.getDrawable(R.drawable.redball);
		}
		type=ftype;
		
		//Image size
		mWidthSize = ball.getIntrinsicWidth();
		mHeightSize = ball.getIntrinsicHeight();
		
		if(this.mPaint==null) this.mPaint=new Paint();
		mPaint.setColor(Color.BLUE);
		mPaint.setStrokeWidth(1);
		mPaint.setStyle(Paint.Style.STROKE);
		if(this.mField==null) this.mField= new Rect();
		mField.set(this.PosX+GlobalVar.left+2, this.PosY+GlobalVar.top +2, this.PosX+GlobalVar.left + (GlobalVar.right-GlobalVar.left)/9 -2, this.PosY+GlobalVar.top +(GlobalVar.bottom-GlobalVar.top)/9 -2);
		this.Animation=animation;
		
		this.dY=0.0;
		startAnim= 0;
		startTime= 0;
		S=0.0;
		dSize = (float)(GlobalVar.right-GlobalVar.left)/900;
		this.Posi=i;
		this.Posj=j;
		// For example, a 900 px board and i = 4 give PosX = 400.
		this.PosX= (int) ((float)(GlobalVar.right-GlobalVar.left)/9*i);
		this.PosY= (int) ((float)(GlobalVar.right-GlobalVar.left)/9*j);
	}//Set
	/**
	 * Reloads the image for the current type from a new Context. Bounds are not set here, so the
	 * next update() must run before drawing.
	 */
	public void SetContext(Context c)
	{	context= c;
		res = context.getResources();
        
		switch (this.type)
		{
		case 0:
			ball = res.getDrawable(R.drawable.redball);
			break;
		case 1:
			ball = res.getDrawable(R.drawable.greenball);
			break;
		case 2:
			ball = res.getDrawable(R.drawable.blueball);
			break;
		case 3:
			ball = res.getDrawable(R.drawable.yellowball);
			break;
		case 4:
			ball = res.getDrawable(R.drawable.brownball);
			break;
		case 5:
			ball = res.getDrawable(R.drawable.purpleball);
			break;
		case 6:
			ball = res.getDrawable(R.drawable.cyanball);
			break;
		default:
			ball = res.getDrawable(R.drawable.redball);
		}
		
		//Image size
		mWidthSize = ball.getIntrinsicWidth();
		mHeightSize = ball.getIntrinsicHeight();
	}
	/**
	 * Does the same work as Set, but always creates a new Paint and Rect.
	 */
	public GameBall(Context c, int i, int j, int ftype, int animation)
	{
		Log.d("TEST", "GameBall.java: GameBall()");
		this.free= 0;
		context= c;
		res = context.getResources();
        
		switch (ftype)
		{
		case 0:
			ball = res.getDrawable(R.drawable.redball);
			break;
		case 1:
			ball = res.getDrawable(R.drawable.greenball);
			break;
		case 2:
			ball = res.getDrawable(R.drawable.blueball);
			break;
		case 3:
			ball = res.getDrawable(R.drawable.yellowball);
			break;
		case 4:
			ball = res.getDrawable(R.drawable.brownball);
			break;
		case 5:
			ball = res.getDrawable(R.drawable.purpleball);
			break;
		case 6:
			ball = res.getDrawable(R.drawable.cyanball);
			break;
		default:
			ball = res.getDrawable(R.drawable.redball);
		}
		// This only logs. The next line still reads ball's size.
		if(ball==null) Log.d("TEST", "GameBall.java: GameBall() ball=null");
		type=ftype;
		
		//Image size
		mWidthSize = ball.getIntrinsicWidth();
		mHeightSize = ball.getIntrinsicHeight();
		
		mPaint= new Paint();
		mPaint.setColor(Color.BLUE);
		mPaint.setStrokeWidth(1);
		mPaint.setStyle(Paint.Style.STROKE);
		mField= new Rect();
		mField.set(this.PosX+GlobalVar.left+2, this.PosY+GlobalVar.top +2, this.PosX+GlobalVar.left + (GlobalVar.right-GlobalVar.left)/9 -2, this.PosY+GlobalVar.top +(GlobalVar.bottom-GlobalVar.top)/9 -2);
		this.Animation=animation;
		
		this.dY=0.0;
		startAnim= 0;
		startTime= 0;
		S=0.0;
		dSize = (float)(GlobalVar.right-GlobalVar.left)/900;
		this.Posi=i;
		this.Posj=j;
		this.PosX= (int) ((float)(GlobalVar.right-GlobalVar.left)/9*i);
		this.PosY= (int) ((float)(GlobalVar.right-GlobalVar.left)/9*j);
	}// GameBall
	
	/**
	 * Works only when the type differs, and uses the stored context. A type outside 0 to 6 keeps
	 * the old image while type changes. The new drawable has no bounds until the next update.
	 */
	public void ChangeType(int chtype)
	{
		
		if(chtype!=this.type)
		{
			res = context.getResources();
	        
			switch (chtype)
			{
			case 0:
				ball = res.getDrawable(R.drawable.redball);
				break;
			case 1:
				ball = res.getDrawable(R.drawable.greenball);
				break;
			case 2:
				ball = res.getDrawable(R.drawable.blueball);
				break;
			case 3:
				ball = res.getDrawable(R.drawable.yellowball);
				break;
			case 4:
				ball = res.getDrawable(R.drawable.brownball);
				break;
			case 5:
				ball = res.getDrawable(R.drawable.purpleball);
				break;
			case 6:
				ball = res.getDrawable(R.drawable.cyanball);
				break;
			default:
				
			}
			
			this.type=chtype;
				
			}
	}//ChangeType
	
	/**
	 * Sets the bounds directly from a given size instead of the board grid.
	 */
	public void update_(int world_Width, int world_Height)
	{
		 // katet is computed from dSize before dSize is replaced by world_Width / 100.
		 int katet= (int)(dSize*15.0);
		 this.dSize = (float)(world_Width)/100;
		 this.startAnim=0;
		 this.mField.set(this.PosX+katet, this.PosY+katet, this.PosX+world_Width-katet, this.PosY+world_Height-katet);
		 ball.setBounds(this.mField);
	}//Update_
	/**
	 * Cuts frame n from the explosion strip for a colour type. Any type outside 0 to 6 keeps the
	 * balls_b strip.
	 */
	public Drawable getCadr(int n, int type)
	{
		Drawable dt;
        // On NotFoundException, it fetches the Resources again from the context and retries once.
        try
        {	dt= res.getDrawable(R.drawable.balls_b);
        } catch (Resources.NotFoundException e) 
        {
        	res = context.getResources();
        	dt= res.getDrawable(R.drawable.balls_b);
        }
        switch(type)
        {
        case 0:
        dt= res.getDrawable(R.drawable.balls_r);
        break;
        case 1:
        dt= res.getDrawable(R.drawable.balls_g);
        break;
        case 2:
        dt= res.getDrawable(R.drawable.balls_bl);
        break;
        case 3:
        dt= res.getDrawable(R.drawable.balls_y);
        break;
        case 4:
        dt= res.getDrawable(R.drawable.balls_b);
        break;
        case 5:
        dt= res.getDrawable(R.drawable.balls_p);
        break;
        case 6:
        dt= res.getDrawable(R.drawable.balls_c);
        break;	
        }
        
        
        //Frames are square and laid out in a row
        Bitmap img = ((BitmapDrawable)dt).getBitmap();
        
        // Frame side equals the strip height. For example, with height 64 and n = 3, the frame
        // spans x 192 to 256.
        int width = img.getHeight();
       
        Rect r = new Rect();
        r.left = 0 + n*width;
        r.right = width + n*width;
        r.top = 0;
        r.bottom = width;
       
        // n must keep the region inside the strip, because createBitmap rejects an area past the
        // bitmap's width.
        Bitmap dst = Bitmap.createBitmap(img, r.left, r.top, width, width);
        

        return new BitmapDrawable(
               dst);
    }
	/**
	 * Called each frame. It rebuilds the position and bounds from Posi, Posj and Animation, and
	 * may switch Animation.
	 */
	public void update()
	{
		PosX = (int) ((float)((GlobalVar.right-GlobalVar.left))/9*Posi);
		PosY = (int) ((float)((GlobalVar.right-GlobalVar.left))/9*Posj);
		
		dSize = (float)(GlobalVar.right-GlobalVar.left)/900;
		double kgor=0.77;
		double kdown=0.23;
		// With dSize 1, top = 25, katet = 15 and downOffset = 5. In state 0, a 100 px cell then
		// gives a 70 by 70 px ball.
		int top = (int)(25.0*dSize);
		int katet= (int)(15.0*dSize);
		int downOffset = (int)(dSize*5);
		
		switch (Animation)
		{
		case 0:		//No animation
			this.startAnim=0;
			this.mField.set(this.PosX + GlobalVar.left + katet, this.PosY+GlobalVar.top + katet, this.PosX+GlobalVar.left + (GlobalVar.right-GlobalVar.left)/9 - katet, this.PosY+GlobalVar.top + (GlobalVar.bottom-GlobalVar.top)/9 - katet);
			break;
		case 1:		//Spring
		// The first update in this state starts the clock. Later calls only read the elapsed time.
		if(startAnim==0)
		{
			this.startAnim=1;
			this.startTime = System.currentTimeMillis();
			this.dY=0;
			dSize = (float)(GlobalVar.right-GlobalVar.left)/900;
		}
		double t= System.currentTimeMillis()-startTime;
		// The sine reaches its peak near t = 400 ms, lifting the ball by 22 * dSize. After about
		// 800 ms the value turns positive.
		this.Y=-Math.sin(t*1.5700000000000003/400.0)*22.0*dSize;
		// A positive Y is moved into dY at two thirds, which shifts only the top edge, and Y
		// itself is clamped to 0.
		if (this.Y>0)
		{
			dY=Y/1.5;
			Y=0;
		}
		// Y moves both the top and bottom edges, and dY moves only the top edge, so the ball
		// squashes after the bounce.
		this.mField.set(this.PosX+GlobalVar.left + katet, this.PosY+GlobalVar.top +top+ (int)Y+ (int)dY, this.PosX+GlobalVar.left + (GlobalVar.right-GlobalVar.left)/9 - katet, this.PosY+GlobalVar.top + (GlobalVar.bottom-GlobalVar.top)/9 - downOffset + (int)Y);
			
			
			break;
		case 2:		//Hiding
		if(startAnim==0)
		{
			this.startAnim=1;
			this.startTime = System.currentTimeMillis();
			this.S=0;
		}
		// S grows by the whole elapsed time on each call, so it speeds up. For example, calls at
		// 100 ms and 200 ms add 11 and then 22.
		this.S=this.S+((double)(System.currentTimeMillis()-startTime))/500.0*55.0;
		// The horizontal inset is dSize * (35 - S). The vertical inset of 70 - S splits 0.77 above
		// and 0.23 below. With dSize 1 and S = 0, the insets are 35 on each side, 53 on top and 16
		// on the bottom.
		this.mField.set(this.PosX+GlobalVar.left+(int)(dSize*(35-S)), this.PosY+GlobalVar.top +(int)(dSize*(70-S)*kgor), this.PosX+GlobalVar.left + (GlobalVar.right-GlobalVar.left)/9 - (int)(dSize*(35-S)), this.PosY+GlobalVar.top +(GlobalVar.bottom-GlobalVar.top)/9 - (int)(dSize*(70-S)*kdown));
		// Once S reaches 12, the ball returns to state 0 with the full cell bounds.
		if(S>=12)
		{
			this.Animation=0;
			this.startAnim=0;
			this.S=0;
		}
			break;
		// Holds the same small rectangle as hiding at S = 0.
		case 3:		//Even hided 
			this.startAnim=0;
			this.mField.set(this.PosX+GlobalVar.left+(int)(dSize*35.0), this.PosY+GlobalVar.top +(int)(dSize*70*kgor), this.PosX+GlobalVar.left + (GlobalVar.right-GlobalVar.left)/9 - (int)(dSize*35.0), this.PosY+GlobalVar.top +(GlobalVar.bottom-GlobalVar.top)/9 - (int)(dSize*70*kdown));
		break;
		case 4:		//Explosion
		if(startAnim==0)
		{
			this.startAnim=1;
			this.startTime = System.currentTimeMillis();
			this.S=0;
		}
		// The frame is ceil(S / 100) - 1, for example S = 250 gives frame 2. Frame 8 is held after
		// 900 ms. At exactly 0 ms the image is left unchanged.
		this.S=System.currentTimeMillis()-startTime;		//elapsed ms, one frame per 100 ms
		if(S>0&&S<=100) this.ball = this.getCadr(0, this.type);
		else if(S>100&&S<=100*2) this.ball = this.getCadr(1, this.type);
		else if(S>100*2&&S<=100*3) this.ball = this.getCadr(2, this.type);
		else if(S>100*3&&S<=100*4) this.ball = this.getCadr(3, this.type);
		else if(S>100*4&&S<=100*5) this.ball = this.getCadr(4, this.type);
		else if(S>100*5&&S<=100*6) this.ball = this.getCadr(5, this.type);
		else if(S>100*6&&S<=100*7) this.ball = this.getCadr(6, this.type);
		else if(S>100*7&&S<=100*8) this.ball = this.getCadr(7, this.type);
		else if(S>100*8&&S<=100*9) this.ball = this.getCadr(8, this.type);
		else if(S>100*9) this.ball = this.getCadr(8, this.type);
		this.mField.set(this.PosX+GlobalVar.left + katet, this.PosY+GlobalVar.top + katet, this.PosX + GlobalVar.left+(GlobalVar.right-GlobalVar.left)/9 -katet, this.PosY +GlobalVar.top +(GlobalVar.bottom-GlobalVar.top)/9 -katet);
		// After 900 ms, Animation moves to 5, so later updates park the ball off the board.
		if(S>=900)
		{
			this.Animation=5;
			this.startAnim=0;
			this.S=0;
		}
		break;
		case 5:		//Complete hided 
			this.startAnim=0;
			// This is a zero-size rectangle outside the visible area, so draw() shows nothing.
			this.mField.set(-100, -100, -100, -100);
		break;
		default:
			this.startAnim=0;
			this.mField.set(this.PosX+GlobalVar.left + katet, this.PosY+GlobalVar.top + katet, this.PosX+GlobalVar.left + (GlobalVar.right-GlobalVar.left)/9 - katet, this.PosY+GlobalVar.top + (GlobalVar.bottom-GlobalVar.top)/9 - katet);
		}//switch
		// This runs for every state, so the bounds set for the current frame take effect on the
		// next draw().
		ball.setBounds(this.mField);
	}
	
	public void draw(Canvas Scr)
	{
		
		ball.draw(Scr);
		
	}

}
