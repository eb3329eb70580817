package com.Evdano;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.Timer;

// SurfaceView - view (сюда рисуем)
public class GameView extends SurfaceView implements SurfaceHolder.Callback
{
	public GameManager mThread = null;
    Timer t;
	private SurfaceHolder mSurfaceHolder;
	private float MouseX = 0;
	private float MouseY = 0;
	private int width_=480;
	private int height_=800;
	Context context_;
	public int norm_start;
	
	static public Handler mImagesHandler ;  
	Handler HandlerMess = new Handler()  //слушатель для сообщений
	{    	
	      @Override
	      public void handleMessage(Message msg)
	      {
		      // Message 13 starts a new game. It saves the current game first and clears Undo,
		      // then stops the running timer and builds a fresh timer and GameManager, sized from
		      // the last known surface size and ticking every 50 ms.
		      if (msg.what == 13)
		      {
		    	//Новая игра
		    	GlobalVar.save(); 
		    	GlobalVar.Undo=0;
		    	t.cancel();
		        t= new Timer();  
		        mThread = new GameManager(mSurfaceHolder, context_);		
		        mThread.setRunning(true);		        
			    mThread.initPositions(height_, width_);		    	
		        Log.d("TEST", "GameView.java: start()"); 
		        t.scheduleAtFixedRate(mThread, 0 , 50);  //Запускаем поток
		      }
		    super.handleMessage(msg);
	      }
	 };	
	 
	
	// Должен получить handle окна приложения
	public GameView(Context context)
	{
		super(context);
		context_=context;
		Log.d("TEST", "GameView.java: GameView()");
		mSurfaceHolder = getHolder();
		mSurfaceHolder.addCallback(this);
		// Static, so messages reach the handler of the most recently constructed GameView.
		mImagesHandler = HandlerMess ;  //добавляет слушатель
		mThread = new GameManager(mSurfaceHolder, context);
		norm_start=1;
		setFocusable(true); // принимать события
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{		
		if (GlobalVar.GameOver_==0)
		{
			if( event.getAction() == MotionEvent.ACTION_DOWN )
			{
				MouseX = event.getX();
				MouseY = event.getY();				
			}
			
			if( event.getAction() == MotionEvent.ACTION_UP)
			{
				float xd = Math.abs(MouseX - event.getX());
				float yd = Math.abs(MouseY - event.getY());
			    int swidth = GlobalVar.screenWidth,sheight = GlobalVar.screenHeight;
			    float radius=0;
			    if (sheight<swidth) radius = sheight/10.0f;
			    else  radius = swidth/10.0f;
			    if (radius < 24) radius =24;
			    // A tap counts as a selection only if the finger moved less than radius on both
			    // axes between down and up. Radius is a tenth of the shorter screen side, but at
			    // least 24. For example, 480x800 gives 48 and 200x320 gives 24.
			    if ((xd < radius) && (yd < radius))			    	
			    	mThread.Selection(event.getX(),event.getY()); 			
			}
		}
		// Always consumed, so the view keeps receiving ACTION_UP after ACTION_DOWN.
		return true;
	}

	// Это обязательно надо инициализировать
	@Override	 
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
	{
		Log.d("TEST", "GameView.java: surfaceChanged()");

		
		// Kept so message 13 can size a new game without waiting for another surfaceChanged.
		height_=height;
		width_=width;	
	    mThread.initPositions(height, width);	
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder)
	{
		Log.d("TEST", "GameView.java: surfaceCreated()");
        GlobalVar.MoveBall = -1;

        

		// norm_start is 1 after construction and 0 after surfaceDestroyed. A recreated surface
		// therefore gets a new GameManager bound to the new holder, not the stopped one.
		if (norm_start==1)
		{
			mThread.setRunning(true);
			Log.d("TEST", "GameView.java: start()");	
			t= new Timer(); 
		    t.scheduleAtFixedRate(mThread, 0 , 30);  //Запускаем поток
		}
		else { Log.d("TEST", "GameView.java: norm_start = 0");	
		
			mSurfaceHolder= holder; 
			// инициализируем наш класс для рисовки
			mSurfaceHolder.addCallback(this);
			mThread = new GameManager(mSurfaceHolder, context_);		
		    mThread.setRunning(true);
			Log.d("TEST", "GameView.java: start()");	
			
			t= new Timer();  
		    t.scheduleAtFixedRate(mThread, 0 , 30);  //Запускаем поток
				
	        norm_start=1;		
			
		}	
	}

	@Override
	// Завершение работы потока
	public void surfaceDestroyed(SurfaceHolder holder)
	{
		Log.d("TEST", "GameView.java: surfaceDestroyed()");
		
		mThread.setRunning(false);
		norm_start=0;
		 // A cancelled Timer cannot be scheduled again, which is why every start path creates a
		 // new one.
		 t.cancel(); 
	     t.purge();
		
	}
}
