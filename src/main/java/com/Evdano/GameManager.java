package com.Evdano;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceHolder;

import java.util.Random;
import java.util.TimerTask;

/**
 * This is a timer task that updates and draws the game on every tick. It also holds the line
 * check, ball placement and path search, and shares its state through static fields and GlobalVar.
 */
public class GameManager extends TimerTask {
	private Canvas canvas;
	private SurfaceHolder mSurfaceHolder;
	private boolean mRunning;
	private static Random random;
	public static BackGround Fon;

	private Paint mPaint;
	private Paint mPaint2;
	private Context context;
	public static GameBall[] Ball;

	public static int[] NewPos;

	public static int[]	RightId;					// массив для сохранения номеров шаров по горизонтали
	public static int[]	LeftId;						// массив для сохранения номеров шаров по горизонтали
	public static int[]	TopId;						// массив для сохранения номеров шаров по вертикали
	public static int[]	BottomId;					// массив для сохранения номеров шаров по вертикали
	public static int[]	Top_LeftId;					// массив для сохранения номеров шаров по диагонали
	public static int[]	Bottom_LeftId;				// массив для сохранения номеров шаров по диагонали
	public static int[]	Top_RightId;				// массив для сохранения номеров шаров по диагонали
	public static int[]	Bottom_RightId;				// массив для сохранения номеров шаров по диагонали
	
	/**
	 * This is a one-element array so that helper methods can change the open-list length.
	 */
	public static int[] NextStr;						// для алгоритма подсчета граффа, похоже на массив, но используется как указатель (ссылка)
	public static int[][] FieldCost;					// для алгоритма подсчета граффа
	public static int[][] CloseList;					// для алгоритма подсчета граффа
	public static int[][] OpenList;						// для алгоритма подсчета граффа
	
	private int startMove;
	private long startTime_;
	
	private int UpdateField;
	
	public static int ThreadRun;
	
	public static MediaPlayer mpm; //MediaPlayer движения
	public static MediaPlayer mpnm; //MediaPlayer заблокированного движения
	public static MediaPlayer mpd; //MediaPlayer пропадания шаров

	public static int PreviousSelection;

	public GameManager(SurfaceHolder surfaceHolder, Context ctx) {
		Log.d("TEST", "GameManager.java: GameManager()");

		GlobalVar.CalcNextScore(GlobalVar.Score);

		mSurfaceHolder = surfaceHolder;
		mRunning = false;
		random = new Random();

		mPaint = new Paint();
		mPaint.setColor(Color.WHITE);
		mPaint.setTextSize(20);
		mPaint.setStrokeWidth(2);
		mPaint.setStyle(Paint.Style.STROKE);

		mPaint2 = new Paint();
		mPaint2.setColor(Color.GREEN);
		mPaint2.setStrokeWidth(3);
		mPaint2.setStyle(Paint.Style.STROKE);

		context = ctx;
		NewPos = new int[2];
        RightId 	  = new int[9];
        LeftId   	  = new int[9];
        TopId         = new int[9];
        BottomId      = new int[9];
        Top_LeftId 	  = new int[9];
        Bottom_LeftId = new int[9];
        Top_RightId   = new int[9];
        Bottom_RightId= new int[9];
        FieldCost		= new int[9][9];
        CloseList		= new int[9][9];
        // OpenList is capped at 100 rows, and CalcPath runs at most 100 expansions.
        OpenList		= new int[100][3];
        NextStr			= new int[1];
		// The saved state is loaded once, before the restore branch reads FutureBall.
		if(GlobalVar.FutureBall==null)
		{
			GlobalVar.load();
		}

		// A restored game needs at most 81 field balls plus 3 future balls, which is 84 slots.
		// CreateNewBall stops allocating at 84.
		Ball = new GameBall[90];
		// The background starts at 240x320 and is resized in initPositions.
		Fon = new BackGround(context, 240, 320);

			
		// StartGame 1 builds a new field, and 2 rebuilds it from TypeField and FutureBall. Once
		// built, the game is marked 2.
		if (GlobalVar.StartGame==1) //Если игра только создаётся
		{
			Log.d("TEST", "GameManager.java: if(GlobalVar.StartGame == 1)");
			GlobalVar.NumBall = 0;
			// Five field balls (type 0), then three future balls (type 1, animation 3) in
			// FutureBall rows 0..2.
			for(int i=0;i<5;i++)	//инициализируем первые 5 шаров на поле
				CreateNewBall(0,0,0);
			for(int i=0;i<3;i++)	//инициализируем "будущие" шары
				CreateNewBall(3,1,i);
			GlobalVar.StartGame = 2;
		}
		else	//Если игра была и её нужно восстановить
			if(GlobalVar.StartGame == 2)
			{ 	
				Log.d("TEST", "GameManager.java: else if(GlobalVar.StartGame == 2)");
				GlobalVar.NumBall = 0;
				// Ball indices are reassigned in row-major order. Any stored index into Ball from
				// before the restore no longer matches.
				for(int i=0; i<9;i++)
				{
					for(int j=0;j<9;j++)
					{
						if(GlobalVar.TypeField[i][j]!=-1)
						{
							Ball[GlobalVar.NumBall] = new GameBall(context,i,j,GlobalVar.TypeField[i][j],0);
							GlobalVar.Field[i][j] = GlobalVar.NumBall;
							GlobalVar.NumBall++;
						}
						else
						{
							GlobalVar.Field[i][j] = -1;
						}
					}
				}
				 // Future balls get the indices right after the field balls, and FutureBall[i][0]
				 // is rewritten to match.
				 for(int i=0;i<3;i++){
						Ball[GlobalVar.NumBall]=  new GameBall(context,GlobalVar.FutureBall[i][1],GlobalVar.FutureBall[i][2],GlobalVar.FutureBall[i][3],3);
						GlobalVar.FutureBall[i][0] = GlobalVar.NumBall;
						GlobalVar.NumBall++;
				 	}
			}

			PreviousSelection = -1;
			startMove=0;
			startTime_=0;
			UpdateField = 1;

			Log.d("TEST", "GameManager.java: GameManager() end");
			
		 	// The players are static and created once, so later GameManager instances reuse them.
		 	if(mpm==null) 
		 		mpm = MediaPlayer.create(context, R.raw.move);	//Создаём MediaPlayer движения
		 	if(mpnm==null) 	
		 		mpnm = MediaPlayer.create(context, R.raw.cantmove);	//Создаём MediaPlayer заблокированного движения
		 	if(mpd==null) 	
		 		mpd = MediaPlayer.create(context, R.raw.destroy);	//Создаём MediaPlayer пропадания шаров
	}

	/**
	 * Each of the three future balls either lands on its reserved cell or, if that cell is now
	 * taken or was never set, on a new free cell. Each landing is checked for a line. Game over
	 * returns early and skips creating the next three.
	 */
	public void NextStep(){
		Log.d("TEST", "GameManager.java: NextStep()");
		 for(int i=0;i<3;i++)
		 {
			// -100 in either coordinate means this future ball has no reserved cell.
			if(GlobalVar.FutureBall[i][1]==-100 || GlobalVar.FutureBall[i][2]==-100) // если у будущего шара нет позиции
			{
				NewPos[0] = -100;
				NewPos[1] = -100;
				CreateNewPos(NewPos);	//Запускаем выбор позиции для теекущего будущего шара
	     	   if(NewPos[0]==-100 && NewPos[1]==-100)	//Если позиция не выбрана, то заканчиваем игру
	     	   {
	     		   GameOver();
	     		   return;
	     	   }
	     	   else	//если позиция выбрана, то перерисовываем 
	     	   {
	     		  GlobalVar.Field[NewPos[0]][NewPos[1]] = GlobalVar.FutureBall[i][0];
	     		 GlobalVar.TypeField[NewPos[0]][NewPos[1]] = Ball[GlobalVar.FutureBall[i][0]].type;
	     		  GlobalVar.FutureBall[i][1] = NewPos[0];
	     		  GlobalVar.FutureBall[i][2] = NewPos[1];
		    		Ball[GlobalVar.FutureBall[i][0]].Posi = NewPos[0];
		    		Ball[GlobalVar.FutureBall[i][0]].Posj = NewPos[1];
		    		Ball[GlobalVar.FutureBall[i][0]].Animation = 2;
						  GlobalVar.CheckLineFutureBall = 1;
		    		CheckLine(GlobalVar.FutureBall[i][0]);
	     	   }
			}
			else
			   if(GlobalVar.Field[GlobalVar.FutureBall[i][1]][GlobalVar.FutureBall[i][2]]==-1) //Если на месте,куда собирался шар, не появился другой шар
			   {
				   GlobalVar.Field[GlobalVar.FutureBall[i][1]][GlobalVar.FutureBall[i][2]] = GlobalVar.FutureBall[i][0];
				   GlobalVar.TypeField[GlobalVar.FutureBall[i][1]][GlobalVar.FutureBall[i][2]] = Ball[GlobalVar.FutureBall[i][0]].type;
				   Ball[GlobalVar.FutureBall[i][0]].Animation = 2;
				   GlobalVar.CheckLineFutureBall = 1;
				   CheckLine(GlobalVar.FutureBall[i][0]);
			   }
			   else //если появилось, то выбираем другое место раположения
			   {
				   NewPos[0] = -100;
				   NewPos[1] = -100;
				   CreateNewPos(NewPos);
			       if(NewPos[0]==-100 && NewPos[1]==-100)
			       {
			    	   GameOver();
			    	   return;
			       }
			       else
			       {
			    	   
					   GlobalVar.Field[NewPos[0]][NewPos[1]] = GlobalVar.FutureBall[i][0];
					   GlobalVar.TypeField[NewPos[0]][NewPos[1]] = Ball[GlobalVar.FutureBall[i][0]].type;
					   GlobalVar.FutureBall[i][1] = NewPos[0];
					   GlobalVar.FutureBall[i][2] = NewPos[1];
					   Ball[GlobalVar.FutureBall[i][0]].Posi = NewPos[0];
					   Ball[GlobalVar.FutureBall[i][0]].Posj = NewPos[1];
					   Ball[GlobalVar.FutureBall[i][0]].Animation = 2;
					   GlobalVar.CheckLineFutureBall = 1;
					   CheckLine(GlobalVar.FutureBall[i][0]);
			       }
			   }
		 	}
		 	for(int i=0;i<3;i++)
		 		CreateNewBall(3,1,i); //формируем новых будущих шаров
	}


	/* Функция проверки полученной линии */
	public int CheckLine(int index){ //index-номер шара
		Log.d("TEST", "GameManager.java: CheckLine()");
        int res = 0;	//результат: 1 - линия найдена и удалена
        int type;		//тип шара(цвет)
        int i;
        int posi,posj;	//координаты новой позиции
        int right,left,top,bottom;	//количество соединяемых шаров одного типа по горизонтали и вертикали
        int tl,br,bl,tr;			//количество соединяемых шаров одного типа по диагоналям
        int delta;

        type = Ball[index].type;	//тип проверяемого шара
         posi = Ball[index].Posi;	//координаты шара
         posj = Ball[index].Posj;
         
    	 
         //Обнуляем массивы
         if(RightId!=null){
             for(i=0;i<9;i++){
            	 RightId[i] = 0;
        	     LeftId[i] = 0;
        	     TopId[i] = 0;
        	     BottomId[i] = 0;
        	     Top_LeftId[i] = 0;
        	     Bottom_LeftId[i] = 0;
        	     Top_RightId[i] = 0;
        	     Bottom_RightId[i] = 0;
             }
         }
		
         
	     // -1 marks an unused slot. Later loops test every slot against -1, so this reset must
	     // happen before each scan.
	     for(i=0;i<9;i++){
	     RightId[i] = -1;
	     LeftId[i] = -1;
	     TopId[i] = -1;
	     BottomId[i] = -1;
	     Top_LeftId[i] = -1;
	     Bottom_LeftId[i] = -1;
	     Top_RightId[i] = -1;
	     Bottom_RightId[i] = -1;
	     }
	     
	    /*боковые, вертикальные и диагональные проверки*/
	    /*по горизонтали*/
        right = 0; left = 0; top = 0; bottom = 0; tl = 0; br = 0; bl = 0; tr = 0; 
			// A run stops at the first edge, empty cell or ball of another type. Slot i-1 holds
			// the ball at distance i, and unused slots stay -1.
			for(i=1;i<9;i++){
				if(posi+i>=0 && posi+i<=8)
					if(GlobalVar.Field[posi+i][posj]!=-1)
						if(Ball[GlobalVar.Field[posi+i][posj]].type==type){
							right = right+1;
							RightId[i-1] = GlobalVar.Field[posi+i][posj];
						}else
							break;
					else
						break;
				else
					break;
			}

			for(i=1;i<9;i++){
				if(posi-i>=0 && posi-i<=8){
						if(GlobalVar.Field[posi-i][posj]!=-1){
							if(Ball[GlobalVar.Field[posi-i][posj]].type==type){
								left = left+1;
								LeftId[i-1] = GlobalVar.Field[posi-i][posj];
							}else
								break;
						} else
							break;
				}else
					break;
			}
			/*по вертикали*/
			for(i=1;i<9;i++){
				if(posj-i>=0 && posj-i<=8)
					if(GlobalVar.Field[posi][posj-i]!=-1)
						if(Ball[GlobalVar.Field[posi][posj-i]].type==type){
							top = top+1;
							TopId[i-1] = GlobalVar.Field[posi][posj-i];
						}else
							break;
					else
						break;
				else
					break;
			}

			for(i=1;i<9;i++){
				if(posj+i>=0 && posj+i<=8)
					if(GlobalVar.Field[posi][posj+i]!=-1)
						if(Ball[GlobalVar.Field[posi][posj+i]].type==type){
							bottom = bottom+1;
							BottomId[i-1] = GlobalVar.Field[posi][posj+i];
						} else
							break;
					else
						break;
				else
					break;
			}

			/*по диагонали*/
			for(i=1;i<9;i++){
				if(posi+i>=0 && posi+i<=8)
					if(posj+i>=0 && posj+i<=8)
						if(GlobalVar.Field[posi+i][posj+i]!=-1)
							if(Ball[GlobalVar.Field[posi+i][posj+i]].type==type){
								br = br+1;
								Bottom_RightId[i-1] = GlobalVar.Field[posi+i][posj+i];
							}else 
								break;
						else
							break;
					else
						break;
				else
					break;
			}

			for(i=1;i<9;i++){
					if(posi-i>=0 && posi-i<=8)
						if(posj+i>=0 && posj+i<=8){
							if(GlobalVar.Field[posi-i][posj+i]!=-1){
								if(Ball[GlobalVar.Field[posi-i][posj+i]].type==type){
									bl = bl+1;
									Bottom_LeftId[i-1] = GlobalVar.Field[posi-i][posj+i];
								}else
									break;
							} else
								break;
						} else
							break;
					else
						break;
			}

			for(i=1;i<9;i++){
				if(posi+i>=0 && posi+i<=8)
					if(posj-i>=0 && posj-i<=8){
						if(GlobalVar.Field[posi+i][posj-i]!=-1){
							if(Ball[GlobalVar.Field[posi+i][posj-i]].type==type){
								tr = tr+1;
								Top_RightId[i-1] = GlobalVar.Field[posi+i][posj-i];
							}else
								break;
						} else
							break;
					} else
						break;
				else
					break;
			}

			for(i=1;i<9;i++){
				if(posi-i>=0 && posi-i<=8)
					if(posj-i>=0 && posj-i<=8){
						if(GlobalVar.Field[posi-i][posj-i]!=-1){
							if(Ball[GlobalVar.Field[posi-i][posj-i]].type==type){
								tl = tl+1;
								Top_LeftId[i-1] = GlobalVar.Field[posi-i][posj-i];
							}else
								break;
						}else
							break;
					}else
						break;
				else
					break;
			}


			// Each total counts the checked ball once. For example, 2 to the right and 1 to the
			// left give a horizontal line of 4.
			right = right+left+1; //по горизонтали
			top = top+bottom+1;	//по верикали
			tl = tl+br+1;		//по диагонали из верхнего угла в нижний
			bl = bl+tr+1;		//по диагонали из нижнего угла в верхний

			// This raises the global CountInLine itself to at least 3, so lines shorter than 3 are
			// never removed.
			if(GlobalVar.CountInLine<3)
				GlobalVar.CountInLine = 3; 
			
	/*-Сумма,превышает заданое число (в игре по умолчанию - 3)-*/
	    if(right>=top && right>=tl && right>=bl && right>=GlobalVar.CountInLine){ //если самое большое значение  по горизонтали
	    	GlobalVar.Field[posi][posj] = -1; //очистка ячейки
	    	GlobalVar.TypeField[posi][posj] = -1;
	    	 Ball[index].free = 1;	  		 //запуск исчезания шара
	    	 Ball[index].Animation = 4;
	    	 
	    	 // DeadBall is filled from 0 upward, with the checked ball first. A line holds at most
	    	 // 9 balls, so slots 0..8 are enough.
	    	 GlobalVar.DeadBall[0] = index; //указываем,что нашли шар
	    	 delta = 1;
	    	 res = 1;

	    	 		for(i=0;i<9;i++){	//заносим шары,которые ним пересекаются в массив для удаления
	    	 			if(RightId[i]!=-1){
	    	 				Ball[RightId[i]].free = 1;
	    	 				Ball[RightId[i]].Animation = 4;
	    	 				GlobalVar.DeadBall[delta] = RightId[i];
	    	 				delta = delta+1;
	    	 			    	 		GlobalVar.Field[Ball[RightId[i]].Posi][Ball[RightId[i]].Posj] = -1;
				    	 			GlobalVar.TypeField[Ball[RightId[i]].Posi][Ball[RightId[i]].Posj] = -1;
	    	 			}
	    	 			
	    	 			if(LeftId[i]!=-1){
	    	 				Ball[LeftId[i]].free = 1;
	    	 				Ball[LeftId[i]].Animation = 4;
	    	 				GlobalVar.DeadBall[delta] = LeftId[i];
	    	 				delta = delta+1;
	    	 			    	    	 	 GlobalVar.Field[Ball[LeftId[i]].Posi][Ball[LeftId[i]].Posj] = -1;
				    	 		     	 	GlobalVar.TypeField[Ball[LeftId[i]].Posi][Ball[LeftId[i]].Posj] = -1;
	    	 			}

	    	 		}

	    	 		Score(right);
	    }
	    else
	    if(top>=right && top>=tl && top>=bl && top>=GlobalVar.CountInLine){ //по вертикали

	    	GlobalVar.Field[posi][posj] = -1; //очистка ячейки
	    	GlobalVar.TypeField[posi][posj] = -1;
	    	Ball[index].free = 1;	  //запуск исчезания шара
	        Ball[index].Animation = 4;

	    	GlobalVar.DeadBall[0] = index;	//указываем,что нашли шар
	    	delta = 1;
	    	res = 1;

	    	for(i=0;i<9;i++){	//заносим шары,которые ним пересекаются в массив для удаления
	    		if(TopId[i]!=-1){
	    			Ball[TopId[i]].free = 1;
	    			Ball[TopId[i]].Animation = 4;
	    			GlobalVar.DeadBall[delta] = TopId[i];
	    			delta = delta+1;
	    			GlobalVar.Field[Ball[TopId[i]].Posi][Ball[TopId[i]].Posj] = -1;
	    			GlobalVar.TypeField[Ball[TopId[i]].Posi][Ball[TopId[i]].Posj] = -1;
	    		}

	    		if(BottomId[i]!=-1){
	    			Ball[BottomId[i]].free = 1;
	    			Ball[BottomId[i]].Animation = 4;
	    			GlobalVar.DeadBall[delta] = BottomId[i];
	    			delta = delta+1;
	    			GlobalVar.Field[Ball[BottomId[i]].Posi][Ball[BottomId[i]].Posj] = -1;
	    			GlobalVar.TypeField[Ball[BottomId[i]].Posi][Ball[BottomId[i]].Posj] = -1;
	    		}
	    	}
	    	Score(top);
	    }
	    else
	   	if(tl>=top && tl>=right && tl>=bl && tl>=GlobalVar.CountInLine) {//по диогали из лв угла в нижний пр угол
	 	        	 GlobalVar.Field[posi][posj] = -1; //очистка ячейки
	 	        	 GlobalVar.TypeField[posi][posj] = -1;
	 	        	Ball[index].free = 1;	  //запуск исчезания шара
	 	            Ball[index].Animation = 4;
	 	            
	    	 		GlobalVar.DeadBall[0] = index;	//указываем,что нашли шар
	    	 		delta = 1;
	    	 		res = 1;

	    	 		for(i=0;i<9;i++){	//заносим шары,которые ним пересекаются в массив для удаления
	    	 			if(Top_LeftId[i]!=-1){
	    	 				Ball[Top_LeftId[i]].free = 1;
	    	 				Ball[Top_LeftId[i]].Animation = 4;
	    	 				GlobalVar.DeadBall[delta] = Top_LeftId[i];
	    	 				delta = delta+1;
	    	 			    	 		     GlobalVar.Field[Ball[Top_LeftId[i]].Posi][Ball[Top_LeftId[i]].Posj] = -1;
					    	 		     GlobalVar.TypeField[Ball[Top_LeftId[i]].Posi][Ball[Top_LeftId[i]].Posj] = -1;
	    	 			}
	    	 			
	    	 			if(Bottom_RightId[i]!=-1){
	    	 				Ball[Bottom_RightId[i]].free = 1;
	    	 				Ball[Bottom_RightId[i]].Animation = 4;
	    	 				GlobalVar.DeadBall[delta] = Bottom_RightId[i];
	    	 				delta = delta+1;
	    	 			 		     	 		     GlobalVar.Field[Ball[Bottom_RightId[i]].Posi][Ball[Bottom_RightId[i]].Posj] = -1;
				    	 		     	 		    GlobalVar.TypeField[Ball[Bottom_RightId[i]].Posi][Ball[Bottom_RightId[i]].Posj] = -1;
	    	 			}
	    	 		}
	    	 		Score(tl);
	    	 		
	    }
		else
	  	if(bl>=top && bl>=right && bl>=tl && bl>=GlobalVar.CountInLine){ //по диагонали из нижнего угла в верхний

	    	GlobalVar.Field[posi][posj] = -1; //очистка ячейки
	    	GlobalVar.TypeField[posi][posj] = -1;
	    	Ball[index].free = 1;	  //запуск исчезания шара
	        Ball[index].Animation = 4;
	        
	    		GlobalVar.DeadBall[0] = index;	//указываем,что нашли шар
	    		delta = 1;
		 	    res = 1;
		    	 		    	 		
	    	for(i=0;i<9;i++){	//заносим шары,которые ним пересекаются в массив для удаления
	    	 	if(Top_RightId[i]!=-1){
	    	 		Ball[Top_RightId[i]].free = 1;
	    	 		Ball[Top_RightId[i]].Animation = 4;
	    	 		GlobalVar.DeadBall[delta] = Top_RightId[i];
	    	 		delta = delta+1;
	    	 			    	 		     	 		     GlobalVar.Field[Ball[Top_RightId[i]].Posi][Ball[Top_RightId[i]].Posj] = -1;
			    	 		     	 		     GlobalVar.TypeField[Ball[Top_RightId[i]].Posi][Ball[Top_RightId[i]].Posj] = -1;
	    	 	}
	    	 			
	    	 	if(Bottom_LeftId[i]!=-1){
	    	 		Ball[Bottom_LeftId[i]].free = 1;
	    	 		Ball[Bottom_LeftId[i]].Animation = 4;
	    	 		GlobalVar.DeadBall[delta] = Bottom_LeftId[i];
	    	 		delta = delta+1;
	    	 			    	 		     	 		     GlobalVar.Field[Ball[Bottom_LeftId[i]].Posi][Ball[Bottom_LeftId[i]].Posj] = -1;
				    	 		     	 		     GlobalVar.TypeField[Ball[Bottom_LeftId[i]].Posi][Ball[Bottom_LeftId[i]].Posj] = -1;
	    	 	}
	    	}
	    	Score(bl);

		}
		

		// The balls removed here are added to UndoLine. Rows fill contiguously from 0, so the
		// first -1 in column 0 ends the used part. An index already recorded is not added again.
		if(GlobalVar.DeadBall[0]!=-1){	// Если нашли шары
			int uu;
			// CheckLineFutureBall moves from 1 to 2 only when a ball placed by NextStep completes
			// a line.
			if(GlobalVar.CheckLineFutureBall==1){
				GlobalVar.CheckLineFutureBall = 2;
			}
			for(uu=0;uu<9;uu++){
				 if(GlobalVar.DeadBall[uu]==-1)
					 break;
				 int flag=1;
				 
				 for(int z=0;z<9*3;z++){	//ищем в списке номер шара на удаление (массив заполняется от нуля вниз)
					 				
					 	if(GlobalVar.UndoLine[z][0]==-1){	//если нашли -1, например в [5][0] то
					 		break;							// прерываем цикл (если ищем в [5][0], то до 5 не будет значения -1)				 
							}else							// иначе
								if(GlobalVar.UndoLine[z][0]==GlobalVar.DeadBall[uu])
								{
									flag = 0;
									break;
								}
					}
						if(flag==1){							//если не нашли такое значение, то добавляем элемент
				 			for(int z=0;z<9*3;z++){				// добываем новое место для хранения данных о текущем шаре[4]
								if(GlobalVar.UndoLine[z][0]==-1){	 	//ищем из массива первое -1 не котрое посчитан массив
									GlobalVar.UndoLine[z][0] = GlobalVar.DeadBall[uu]; 	//записываем в первый элемент с -1 шар из линИИ
				    	 			// Posi/Posj are still valid here, because removal clears only
				    	 			// Field and TypeField and not the ball's own coordinates.
				    	 			GlobalVar.UndoLine[z][1] = Ball[GlobalVar.DeadBall[uu]].Posi; //координаты x
				    	 			GlobalVar.UndoLine[z][2] = Ball[GlobalVar.DeadBall[uu]].Posj; //координаты y
				    	 			GlobalVar.UndoLine[z][3] = Ball[GlobalVar.DeadBall[uu]].type; //тип
									break;
								}
							}
				 		}
			}
			
		}

	 	return res;
	}

	private void Score(int size){ //начисление очков
		Log.d("TEST", "GameManager.java: Score()");
		   float v;	//сила звука
		   
		   // Lengths outside 3..9 add no points.
		   switch(size){ //начисление очков в зависимости от длины
		   		case 3:GlobalVar.Score=GlobalVar.Score+1;break;
		   		case 4:GlobalVar.Score=GlobalVar.Score+3;break;
		   		case 5:GlobalVar.Score=GlobalVar.Score+5;break;
		   		case 6:GlobalVar.Score=GlobalVar.Score+12;break;
		   		case 7:GlobalVar.Score=GlobalVar.Score+21;break;
		   		case 8:GlobalVar.Score=GlobalVar.Score+32;break;
		   		case 9:GlobalVar.Score=GlobalVar.Score+45;break;
		   }
		   
		   GlobalVar.CalcNextScore(GlobalVar.Score);
		   // Sound is on a 0..100 scale, so 50 gives volume 0.5.
		   v = (float)GlobalVar.Sound/(float)100;
		 	if(mpd!=null){	//Устанавливаем силу звука и воспроизводим mpd файл
		        mpd.setVolume(v,v);
		        mpd.start();
		 	}
		 	else
		 	{
		 		Log.d("TEST", "MoveBall() mpd=null");
		 	}
	}



		/**
		 * The result is written into p. p holds -100,-100 when no free cell exists outside the
		 * three reserved future-ball cells. Three random tries come first, then a full scan.
		 */
		public void CreateNewPos(int p[]){
		   Log.d("TEST", "GameManager.java: CreateNewPos()");
			p[0] = -100;
			p[1] = -100;
			int i;
			for(i=0;i<3;i++){

				p[0] = generateRandom(9);
				p[1] = generateRandom(9);
				if(GlobalVar.Field[p[0]][p[1]]==-1 								//если ячейка не занята
						&& (p[0]!=GlobalVar.FutureBall[0][1] || p[1]!=GlobalVar.FutureBall[0][2])	// если не тот шар,которы появится впереди 1
							&& (p[0]!=GlobalVar.FutureBall[1][1] || p[1]!=GlobalVar.FutureBall[1][2])// если не тот шар,которы появится впереди 2
								&& (p[0]!=GlobalVar.FutureBall[2][1] || p[1]!=GlobalVar.FutureBall[2][2]))// если не тот шар,которы появится впереди 3
					break;
			}

			if(i==3){//если не нашли то ищем до упоры
				p[0] = -100;
				p[1] = -100;
				// The break leaves only the inner loop, so the scan ends with the first free cell
				// of the last row that has one.
				for(int i1=0;i1<9;i1++){
					for(int j1=0;j1<9;j1++){
						if(GlobalVar.Field[i1][j1]==-1 && (i1!=GlobalVar.FutureBall[0][1] || j1!=GlobalVar.FutureBall[0][2])
									  && (i1!=GlobalVar.FutureBall[1][1] || j1!=GlobalVar.FutureBall[1][2])
									  && (i1!=GlobalVar.FutureBall[2][1] || j1!=GlobalVar.FutureBall[2][2])){
								p[0] = i1;
								p[1] = j1;
								break;
							}
					 }
				 }

			}
		  }



	//создание нового шара
	public void CreateNewBall(int Anim,int type,int index){
		  Log.d("TEST", "GameManager.java: CreateNewBall()");
		  int typeball =0;

		  NewPos[0] = -100;
		  NewPos[1] = -100;
		   CreateNewPos(NewPos); //ищем новую свободную позицию
	   // The type is drawn before the game-over check, so a random number is consumed even when no
	   // cell is free.
	   typeball = generateRandom(GlobalVar.CountColor); // генерируем тип новго шара

		 if(NewPos[0]==-100 && NewPos[1]==-100) // если свободное поле не найденоы
		 	{
			 GameOver();
			 return;
		 	}
		 	else // если всё окай
		 	{
		 		// Below 84, a new GameBall slot is allocated. From 84 on, a freed slot is reused
		 		// instead. A finished ball (free and not in animation 4) is preferred, and any
		 		// freed ball is the fallback.
		 		if(GlobalVar.NumBall>=84) //если количество шаров достигло ограничения
		 		{
		 			  Log.d("TEST", "GameManager.java: GlobalVar.NumBall>=84");
	 			 int res=0; //[0 - шар не создан]
	 					for(int i=0;i<GlobalVar.NumBall;i++){	//ищем уничтоженый шар
				    		 if(Ball[i].free==1)	//если нашли
				    		    if(Ball[i].Animation!=4){
				    		    	 Log.d("TEST", "GameManager.java: Ball[i].Set(context,NewPos[0],NewPos[1],typeball,Anim);");
				    		    	 Ball[i].Set(context,NewPos[0],NewPos[1],typeball,Anim);	//переиницализируем его для нового шара
				    		    	 	 // type 0 puts the ball on the field now. Any other type
				    		    	 	 // only reserves the cell for future ball number index and
				    		    	 	 // does not touch Field.
				    		    	 	 if(type==0){	//формируем новый шар на поле
				    		    	 		 GlobalVar.Field[NewPos[0]][NewPos[1]] = i; 
				    		    	 		GlobalVar.TypeField[NewPos[0]][NewPos[1]] = Ball[i].type;
				    		    	 	 }
				    		    	 	 else
				    		    	 	 {
				    		    	 		 // The previous future-ball entry is copied to
				    		    	 		 // FutureBall_old before it is overwritten.
				    		    	 		 GlobalVar.FutureBall_old[index][0] = GlobalVar.FutureBall[index][0]; //заполняем массив старых (текущих) будушщих шаров
				    			    	 	 GlobalVar.FutureBall_old[index][1] = GlobalVar.FutureBall[index][1];
				    			    	 	 GlobalVar.FutureBall_old[index][2] = GlobalVar.FutureBall[index][2];
				    			    	 	 GlobalVar.FutureBall_old[index][3] = GlobalVar.FutureBall[index][3];
				    			     	 	 GlobalVar.FutureBall[index][0] = i; 
				    			    	 	 GlobalVar.FutureBall[index][1] = NewPos[0];
				    			    	 	 GlobalVar.FutureBall[index][2] = NewPos[1];
				    			    	 	 GlobalVar.FutureBall[index][3] = typeball; //тип будущего шара
				    			    	 	 Fon.ChangeType(index,typeball);
				    		    	 	 }
				    		     res=1; //шар создан
				    		     break;
				    		     }
				    	 	}
	 					  Log.d("TEST", "GameManager.java: if(res==0)\t");
					    	if(res==0){ //если не нашли, то берём любой свободный шар
					    			for(int k=0;k<GlobalVar.NumBall;k++){	//ищем уничтоженый шар
					    			if(Ball[k].free==1){
					    				Log.d("TEST", "GameManager.java: Ball[i].Set(context,NewPos[0],NewPos[1],typeball,Anim);");
					    				Ball[k].Set(context,NewPos[0],NewPos[1],typeball,Anim);
					    				if(type==0){
					    					GlobalVar.Field[NewPos[0]][NewPos[1]] = k; 
					    					GlobalVar.TypeField[NewPos[0]][NewPos[1]] = Ball[k].type;
					    				}
					    				else
					    				 {
					    					GlobalVar.FutureBall_old[index][0] = GlobalVar.FutureBall[index][0]; //заполняем массив старых (текущих)
					    					GlobalVar.FutureBall_old[index][1] = GlobalVar.FutureBall[index][1]; //будушщих шаров
					    					GlobalVar.FutureBall_old[index][2] = GlobalVar.FutureBall[index][2];
					    					GlobalVar.FutureBall_old[index][3] = GlobalVar.FutureBall[index][3];
					    					GlobalVar.FutureBall[index][0] = k; 			//присваиваемым значениям нового шара
					    					GlobalVar.FutureBall[index][1] = NewPos[0];
					    					GlobalVar.FutureBall[index][2] = NewPos[1];
					    					GlobalVar.FutureBall[index][3] = typeball; //тип будущего шара
					    					Fon.ChangeType(index,typeball);
					    				 }
	    				
					    		     res=1; //шар создан
					    		     break;
					    		}

					    	}
					    	 Log.d("TEST", "GameManager.java: if(res==0)\tGameOver();");
						    if(res==0){ //если не создали, то кирдык
					    	GameOver();
					    	return;
					    	}
				    	}

		 		}
		 		else
		 		{ //если количество шаров не привысило норму, то создаём новый шар
		 			Log.d("TEST", "GameManager.java: GlobalVar.NumBall<84");
			    	 Ball[GlobalVar.NumBall] = new GameBall(context, NewPos[0], NewPos[1], typeball,Anim);
			    	 if(type==0)
			    	 {
			    		 GlobalVar.Field[NewPos[0]][NewPos[1]] = GlobalVar.NumBall; 
			    		 GlobalVar.TypeField[NewPos[0]][NewPos[1]] = Ball[GlobalVar.NumBall].type;
			    	 }
			    	 else
			    	 {//создаём вероятное(-ые) место шара
			    		 Log.d("TEST", "GameManager.java: type!=0");
			    		 GlobalVar.FutureBall_old[index][0] = GlobalVar.FutureBall[index][0]; //заполняем массив старых (текущих) будушщих шаров
				    	 GlobalVar.FutureBall_old[index][1] = GlobalVar.FutureBall[index][1];
				    	 GlobalVar.FutureBall_old[index][2] = GlobalVar.FutureBall[index][2];
				    	 GlobalVar.FutureBall_old[index][3] = GlobalVar.FutureBall[index][3];

			     	 	 GlobalVar.FutureBall[index][0] = GlobalVar.NumBall; //присваиваемым значениям нового шара
				    	 GlobalVar.FutureBall[index][1] = NewPos[0];
				    	 GlobalVar.FutureBall[index][2] = NewPos[1];
				    	 GlobalVar.FutureBall[index][3] = typeball; //тип будущего шара
				    	   Log.d("TEST", "GameManager.java: Fon.ChangeType(index,typeball);");
				    	 Fon.ChangeType(index,typeball);
			    	 }

			    	GlobalVar.NumBall=GlobalVar.NumBall+1;
		 		}

		 	}


	}

	/**
	 * This only posts message 1 to Game.mImagesHandler and does not stop the timer.
	 */
	public void GameOver(){	//если проиграли
		Log.d("TEST", "GameManager.java: GameOver()");
		  //Вызываем обработчик сообщений
		   Message m = Message.obtain(); 
		   m.what = 1; 
		   Game.mImagesHandler.sendMessage(m);
	}


	//обработка нажатия мыши
	public void Selection(float x,float y){

		Log.d("TEST", "GameManager.java: Selection()");
		// Taps are ignored while a ball is moving.
		if(GlobalVar.MoveBall==-1)	//если пока нечего не делаем
		if(x>GlobalVar.left && x<GlobalVar.right && y>GlobalVar.top && y<GlobalVar.bottom){
		// Taps strictly inside the board map to cells 0..8. For example, with left 0 and right
		// 360, x=100 gives 100/40 = 2.
		int posx = (int) (((double)x-GlobalVar.left)/((double)(GlobalVar.right-GlobalVar.left)/(double)9)); //вычисляем позицию мыши в ячейках 9х9
		int posy = (int) (((double)y-GlobalVar.top)/((double)(GlobalVar.bottom-GlobalVar.top)/(double)9));

		Log.d("TEST", "GameManager.java: if(GlobalVar.DoubleClick==1)"); //для обеспечения двойного нажатия
		// In double-click mode, the first tap only marks a cell. A tap on another cell moves the
		// mark, and a second tap on the same cell acts.
		if(GlobalVar.DoubleClick==1){
			   if(GlobalVar.DCdraw==0){
				      GlobalVar.DCdraw = 1;
		    	      GlobalVar.DCposX = posx;
		    	      GlobalVar.DCposY = posy;
		    	      return;
		       }else{
		    	   if(GlobalVar.DCposX!=posx || GlobalVar.DCposY!=posy)
			       {
		    		      GlobalVar.DCposX = posx;
		    		      GlobalVar.DCposY = posy;
		    		      return;
		    	   }
			       else{
			    	   GlobalVar.DCdraw = 0;
			       }
		       }
		}

		    	    Log.d("TEST", "GameManager.java: GlobalVar.Field[posx][posy]!=-1; px"+String.valueOf(posx)+" py"+String.valueOf(posy));
			    	if(GlobalVar.Field[posx][posy]!=-1) //если поле для выбранной позиции не пустое(что-то выбрали)
			    	{
			    		Log.d("TEST", "GameManager.java: if(Ball[GlobalVar.Field[posx][posy]].Animation!=3)");
							// A ball in animation 3 cannot be selected, and the previous selection
							// keeps animation 3 if it has it.
							if(Ball[GlobalVar.Field[posx][posy]].Animation!=3) //если выбранный шар не распускает лепестки
							{
								if(PreviousSelection!=-1){
									Log.d("TEST", "GameManager.java: if(Ball[PreviousSelection].Animation!=3)");
									if(Ball[PreviousSelection].Animation!=3) 
										Ball[PreviousSelection].Animation = 0;
								}
								 Log.d("TEST", "GameManager.java: PreviousSelection = GlobalVar.Field[posx][posy];");
								PreviousSelection = GlobalVar.Field[posx][posy]; 
								 Log.d("TEST", "GameManager.java: Ball[GlobalVar.Field[posx][posy]].Animation = 1;");
								Ball[GlobalVar.Field[posx][posy]].Animation = 1;
								GlobalVar.Selection = GlobalVar.Field[posx][posy];
							}
						
			    	}
			    	else{
	    	    			if(GlobalVar.Field[posx][posy]==-1) //если выбрана пустая позиция
	    	    			{
	    	    				if(GlobalVar.Selection!=-1) //и если выбрановлиже один шар
	   	 					   {
	    	   		    				// то запускаем рассчёт граффа для нахождения кратчайшего пути 	    							
			    	    		   Log.d("TEST", "GameManager.java: CalcPath(Ball[");
				    				CalcPath(Ball[GlobalVar.Selection].Posi,Ball[GlobalVar.Selection].Posj,posx,posy);
	    	    				}
	    	    			}
	    	    	}
		}
	}

		/**
		 * This is a best-first search over the four neighbours of each cell. FieldCost holds the
		 * step count from the start, and 10000 means not reached. OpenList is kept sorted by
		 * estimate, and NextStr[0] is its length.
		 */
		public void CalcPath(int bi, int bj, int ci, int cj){
			Log.d("TEST", "GameManager.java: CalcPath()");
			 int[] okposi = new int[1];
			 int[] okposj = new int[1];

			 NextStr[0] = 0;

			  for(int i = 0; i < 9; i++)
	            for(int j = 0; j < 9; j++){
	                FieldCost[i][j] = 10000;
	                CloseList[i][j] = 0;
	            }

			  for(int i = 0; i < 100; i++){
	                    OpenList[i][0] = -1;
	                    OpenList[i][1] = -1;
	                    OpenList[i][2] = -1;
	            }

			 FieldCost[bi][bj] = 0;
			 CloseList[bi][bj] = 1;
			 okposi[0]=bi;	//Смена значения переменной okposi[0] при его передачи. Это вообще pointer.
			 okposj[0]=bj;
			 int res=0; //результат работы

				for(int i=0;i<100;i++){
						res = NextPoint(okposi[0],okposj[0],ci,cj,NextStr,OpenList,FieldCost,CloseList);
						if(res==1) break;
						okposi[0] = OpenList[0][0];
					    okposj[0] = OpenList[0][1];

					    // A -1 at the front means the open list is empty, so no path exists.
					    if(okposi[0]<0 || okposj[0]<0) break;
					    // The front entry is moved into the closed list and becomes the next cell
					    // to expand.
					    CloseList[okposi[0]][okposj[0]] = 1;

						ShiftListIn(OpenList,0,NextStr);
				}
				int kol=0;
				if(res==1){	//если получили положительный расчёт
						kol = 0;
						if(GlobalVar.BallPath==null){	//если массив содержащий путь ещё не создан
							GlobalVar.BallPath = new int[102][2];
						}
						
						GlobalVar.BallPath[0][0]=ci;
						GlobalVar.BallPath[0][1]=cj;
						kol = 1;
						
						// The path is traced back from the target by stepping to the neighbour
						// with the lowest FieldCost. The start has cost 0, so the walk ends there.
						for(int i=0;i<100;i++){
							okposi[0]=ci;
							okposj[0]=cj;
							
							kol = GetNextPoint(okposi,okposj,GlobalVar.BallPath,kol,FieldCost);
		
							ci = okposi[0];
							cj = okposj[0];
							if(ci==bi && cj==bj) break;
							
							}
						
				}else{
					float v = (float)GlobalVar.Sound/(float)100;
					if(mpnm!=null){
				        mpnm.setVolume(v,v);
						mpnm.start();
					}else 
						Log.d("TEST", "MoveBall() mpnm=null");

			    		
				}
				
				// kol is 0 when no path was found, so MoveBall becomes -1 and no move starts.
				// Otherwise MoveBall is the BallPath index of the starting cell, because the path
				// is stored from the target back to the start.
				GlobalVar.MoveBall = (kol-1);
}



		/**
		 * Returns 1 as soon as a neighbour is the target. Occupied and off-grid neighbours are
		 * skipped.
		 */
		static int NextPoint(int bi, int bj, int ci, int cj, int NextStr[], 
				int OpenList[][], int FieldCost[][], int CloseList[][]){
			Log.d("TEST", "GameManager.java: NextPoint()");
	    int x=0, y=0, hcost=0;
	    
	    int cost = 0;

	    for(int i=0;i<4;i++){
	        switch(i){
                case 0:x=bi+1; y=bj; cost=10; break; //вправо
                case 1:x=bi-1; y=bj; cost=10; break; //влево
                case 2:x=bi; y=bj+1; cost=10; break; //вниз
                case 3:x=bi; y=bj-1; cost=10; break; //вверх
            }
	    if((x<0 || x>8) || (y<0 || y>8)) continue;
	    if(GlobalVar.Field[x][y]!=-1) continue;


	    if(x==ci && y==cj){
	    	
                if(FieldCost[x][y]>(FieldCost[bi][bj]+1) || FieldCost[x][y]==-1){
            	    FieldCost[x][y] = FieldCost[bi][bj]+1;
                }
	     return 1;

	    }

	    // Slot NextStr[0] is always -1, so an insertion succeeds at the end of the list at the
	    // latest.
	    for(int j=0;j<=NextStr[0];j++){

	                if(CloseList[x][y]==0){
	                    // The estimate is 10 plus 10 per cell of Manhattan distance to the target,
	                    // because hcost stays 0. For example, a cell 2 columns and 3 rows away
	                    // scores 60. Insertion is before the first larger entry, so equal
	                    // estimates keep their arrival order.
	                    if(OpenList[j][2]>(10+10*Math.abs(ci - x)+10*Math.abs(cj - y)) || OpenList[j][2]==-1){
	                        ShiftListOut(OpenList,j,NextStr);
	                        OpenList[j][0] = x;
	                        OpenList[j][1] = y;
	                        OpenList[j][2] = hcost+cost+10*Math.abs(ci-x)+10*Math.abs(cj-y);
	                        NextStr[0] = NextStr[0]+1;
	                        if(FieldCost[x][y]>(FieldCost[bi][bj]+1) || FieldCost[x][y]==-1)
                                FieldCost[x][y] = FieldCost[bi][bj]+1;
	                        // A cell enters the open list once, so the list stays within its 100 rows.
	                        CloseList[x][y] = 1;
	                        break;
	                    }

	                }
	       		}

	    }
	    return 0;
	}

	/**
	 * Moves the cell in bi/bj one step and appends it to p at kol. Returns kol plus 1.
	 */
	static int GetNextPoint(int bi[], int bj[],int p[][], int kol, int FieldCost[][]){

		Log.d("TEST", "GameManager.java: GetNextPoint()");
	    int min = 10000;
	    int x=0,y=0;
	    int d=0;

	    int i = bi[0];
	    int j = bj[0];
	    for(int n=0;n<4;n++){

	            switch(n){
	                case 0:x=i+1; y=j; break; //вправо
	                case 1:x=i-1; y=j; break; //влево
	                case 2:x=i; y=j+1; break; //вниз
	                case 3:x=i; y=j-1; break; //вверх
	            }

            if((x<0 || x>8) || (y<0 || y>8))continue;

            if(FieldCost[x][y]<min){
            	min = FieldCost[x][y];
                d = n;
            	}
	       }

	    switch(d){
	        case 0: bi[0] = bi[0] + 1; break; //вправо
	        case 1: bi[0] = bi[0] - 1; break; //влево
	        case 2: bj[0] = bj[0] + 1; break; //вниз
	        case 3: bj[0] = bj[0] - 1; break; //вверх
	    }


	    p[kol][0]  = bi[0];
	    p[kol][1]  = bj[0];

	    kol++;
	    return kol;
	}

	/**
	 * Shifts entries kol..count-1 one row down to free slot kol. It does not change the count.
	 */
	static void ShiftListOut(int list[][], int kol, int count[]){
		Log.d("TEST", "GameManager.java: ShiftListOut()");
		  for(int i=count[0];i>kol;i--){
	            list[i][0] = list[i-1][0];
	            list[i][1] = list[i-1][1];
	            list[i][2] = list[i-1][2];
	        }
	    }


		/**
		 * Removes entry kol by shifting the later ones up, then clears the old last slot and
		 * decrements the count. It expects at least one entry.
		 */
		static void ShiftListIn(int List[][], int kol, int count[]){
			Log.d("TEST", "GameManager.java: ShiftListIn()");
	    for(int i=kol;i<count[0];i++){
	        List[i][0] = List[i+1][0];
	        List[i][1] = List[i+1][1];
	        List[i][2] = List[i+1][2];
	    }
		List[count[0]][0] =  -1;
	    List[count[0]][1] = -1;
	    List[count[0]][2] = -1;
	    count[0] = count[0]-1;

	}


	/**
	 * nextInt(v) already returns 0..v-1. v must be positive, so CountColor must be at least 1.
	 */
	static int generateRandom(int v) {
		Log.d("TEST", "GameManager.java: generateRandom()");
   	    return Math.abs(random.nextInt(v));
	}

	/**
	 * mRunning gates drawing, and run only cancels itself while it is set.
	 */
	public void setRunning(boolean running) {
		mRunning = running;

		Log.d("TEST", "GameManager.java: setRunning");
	}

	@Override
	public void run() {
		// canvas stays null when the game is over or frozen, because nothing is drawn then. A
		// frozen tick while mRunning is set therefore also goes through the cancel branch in
		// finally.
		canvas = null;
		try {
						
			if (GlobalVar.GameOver_==0) 
			if(GlobalVar.Frozen==0)
			{ // Если не окончена игра
				updateObjects();

				canvas = mSurfaceHolder.lockCanvas();
				synchronized (mSurfaceHolder) {

					if (mRunning) {
						if (canvas != null)
							refreshCanvas(canvas);
					}
					if (UpdateField == 1) {
						UpdateField = 0;
					}

				}
			}


		} catch (Exception e) {
		} finally {
			if (canvas != null) {
				try {

					mSurfaceHolder.unlockCanvasAndPost(canvas);
				} catch (Exception ex) {
				}
			} else {
				if (GlobalVar.GameOver_==0)
					if (GlobalVar.StartGame != 0) {
						// mRunning is cleared right after, so the timer is cancelled and message
						// 13 is posted at most once.
						if (mRunning) {
							mRunning = false;
							cancel();
							Log.d("TEST", "GameManager.java: canvas = null");
							Message m = Message.obtain();
							m.what = 13;
							GameView.mImagesHandler.sendMessage(m);
						}
					}
				// Any tick without a canvas leaves mRunning false, including ticks after game
				// over.
				mRunning = false;

			}
		}
	}

	public void initPositions(int w, int h) {
				Log.d("TEST", "GameManager.java: initPositions()");
		GlobalVar.screenHeight = h;
		GlobalVar.screenWidth = w;

		Fon.UpdateFonSize(w, h);
	}

	private void MoveBall() {	//движение шара
		int i;
		Log.d("TEST", "GameManager.java: MoveBall()");
		  double l;

		  if(startMove==0){	//в первый раз записываем текущее время
			  startMove=1;
			  startTime_ = System.currentTimeMillis();
		  }

		  l = System.currentTimeMillis() - startTime_;
		  // The ball advances one path cell every 80 ms and walks BallPath from index MoveBall
		  // down to 0. For example, with MoveBall 5, after 250 ms z is 3 and the ball is drawn at
		  // BallPath[2].
		  int z = (int)(l/(double)80);	//находим, сколько точек пути уже пройдено (по 80 мс на точку)

		  
		 // The move is committed only when z passes MoveBall. Until then Field still holds the
		 // ball at its start cell, and only Posi/Posj follow the path.
		 if(GlobalVar.MoveBall-z<0){
			 startMove=0;
			 GlobalVar.Field[GlobalVar.BallPath[GlobalVar.MoveBall][0]][GlobalVar.BallPath[GlobalVar.MoveBall][1]] = -1;
			 GlobalVar.Field[GlobalVar.BallPath[0][0]][GlobalVar.BallPath[0][1]] = GlobalVar.Selection;
			 
			 GlobalVar.TypeField[GlobalVar.BallPath[GlobalVar.MoveBall][0]][GlobalVar.BallPath[GlobalVar.MoveBall][1]] = -1;
			 GlobalVar.TypeField[GlobalVar.BallPath[0][0]][GlobalVar.BallPath[0][1]] = Ball[GlobalVar.Selection].type;
			 
			 Ball[GlobalVar.Selection].Animation = 0;
			 Ball[GlobalVar.Selection].Posi = GlobalVar.BallPath[0][0];
			 Ball[GlobalVar.Selection].Posj = GlobalVar.BallPath[0][1];
			 Ball[GlobalVar.Selection].update();
			 			
				// UndoScore is taken before CheckLine can add points for this move.
				GlobalVar.UndoScore = GlobalVar.Score;			
				GlobalVar.CheckLineFutureBall = 0;
				
				  for(i=0;i<9*3;i++){
						GlobalVar.UndoLine[i][3] = -1;
						GlobalVar.UndoLine[i][2] = -1;
						GlobalVar.UndoLine[i][1] = -1;
						GlobalVar.UndoLine[i][0] = -1;
				  }
				  // Future balls are placed only when the moved ball did not complete a line. A
				  // removal skips the spawn for this turn.
				  int res = CheckLine(GlobalVar.Selection);
				  if(res!=1){
					  NextStep();
				  }
			 			 
			 // OldPosition keeps the ball index, then the target cell, then the start cell.
			 GlobalVar.OldPosition[0] = GlobalVar.Selection;
			 GlobalVar.OldPosition[1] = GlobalVar.BallPath[0][0];
			 GlobalVar.OldPosition[2] = GlobalVar.BallPath[0][1];
			 GlobalVar.OldPosition[3] = GlobalVar.BallPath[GlobalVar.MoveBall][0];
			 GlobalVar.OldPosition[4] = GlobalVar.BallPath[GlobalVar.MoveBall][1];
			 GlobalVar.Undo = 1;
			 GlobalVar.Selection = -1;
			 GlobalVar.MoveBall = -1;
			    		
			 	// The move sound is muted here rather than stopped, and the next move turns its
			 	// volume back up.
			 	if(mpm!=null){
			 		if(mpm.isPlaying())
			 			mpm.setVolume(0,0);
			 	}else
			 		Log.d("TEST", "MoveBall() mpm=null");

		 }else{
			 Ball[GlobalVar.Selection].Animation = 0;
	   	     Ball[GlobalVar.Selection].Posi = GlobalVar.BallPath[GlobalVar.MoveBall-z][0];
	   	     Ball[GlobalVar.Selection].Posj = GlobalVar.BallPath[GlobalVar.MoveBall-z][1];
	   	     Ball[GlobalVar.Selection].update();

	   	  float v = (float)GlobalVar.Sound/(float)100;
		 	if(mpm!=null){
		 		
		        mpm.setVolume(v,v);
		        if(!mpm.isPlaying())
		        	mpm.start();
		 	}
		 	else
		 	{
		 		Log.d("TEST", "MoveBall() mpm=null");
		 	}
		 }

	}

	private void refreshCanvas(Canvas canvas) {
		if (GlobalVar.GameOver_ != 0)
			return;
		// Отрисовка фона
		Fon.draw(canvas);

		// Draw order is background, future balls, the double-click frame, field balls, then
		// vanishing balls on top. Vanishing balls are no longer in Field, so they are drawn from
		// DeadBall.
		if (GlobalVar.typeView == 1 || GlobalVar.typeView == 3) {
			if (GlobalVar.FutureBall[0][0] >= 0)
				Ball[GlobalVar.FutureBall[0][0]].draw(canvas);
			if (GlobalVar.FutureBall[1][0] >= 0)
				Ball[GlobalVar.FutureBall[1][0]].draw(canvas);
			if (GlobalVar.FutureBall[2][0] >= 0)
				Ball[GlobalVar.FutureBall[2][0]].draw(canvas);
		}

		if (GlobalVar.DCdraw == 1 && GlobalVar.DoubleClick == 1) {
			// Both offsets use the horizontal cell size. For example, a width of 360 gives n = 40,
			// and cell (2,3) starts at left+80, top+120.
			int tx = (int) ((GlobalVar.right - GlobalVar.left) / 9F * GlobalVar.DCposX);
			int ty = (int) ((GlobalVar.right - GlobalVar.left) / 9F * GlobalVar.DCposY);
			int n = (int) ((GlobalVar.right - GlobalVar.left) / 9F);

			
			canvas.drawLine(GlobalVar.left + tx, GlobalVar.top + ty, GlobalVar.left + tx, GlobalVar.top+ty+n, mPaint2);
			canvas.drawLine(GlobalVar.left + tx+n, GlobalVar.top + ty, GlobalVar.left + tx+n, GlobalVar.top+ty+n, mPaint2);
			canvas.drawLine(GlobalVar.left + tx, GlobalVar.top + ty+n, GlobalVar.left + tx+n, GlobalVar.top+ty+n, mPaint2);
			canvas.drawLine(GlobalVar.left + tx+n, GlobalVar.top + ty, tx+GlobalVar.left, ty+GlobalVar.top, mPaint2);
		}

		for (int i = 0; i < 9; i++) {
			for (int j = 0; j < 9; j++) {
				if (canvas != null) {
					if (GlobalVar.Field[i][j] != -1) {
						Ball[GlobalVar.Field[i][j]].draw(canvas);
					}
				} else
					break;
			}
		}

		// рисуем исчезающие шары
		if (GlobalVar.DeadBall[0] != -1) {
			for (int i = 0; i < 9; i++)
				if (canvas != null) {
					if (GlobalVar.DeadBall[i] != -1)
						Ball[GlobalVar.DeadBall[i]].draw(canvas);
				} else
					break;
		}

	}

	// Обновление параметров объектов
	private void updateObjects() {
		// The move is advanced before the game-over check, so a final move that ends the game
		// still commits its cell.
		if (GlobalVar.MoveBall != -1)
			MoveBall();

		if (GlobalVar.GameOver_ != 0)
			return;
		if (Fon != null) {
			Fon.update();
		} else
			Log.d("TEST", "GameManager.java: Fon = null");

		if (GlobalVar.typeView == 1 || GlobalVar.typeView == 3) {
			if (GlobalVar.FutureBall[0][0] >= 0) {
				if (Ball[GlobalVar.FutureBall[0][0]] == null) {
					Log.d("TEST",
							"GameManager.java: Ball[GlobalVar.FutureBall[0][0]] = null");
				} else
					Ball[GlobalVar.FutureBall[0][0]].update();
			}

			if (GlobalVar.FutureBall[1][0] >= 0) {
				if (Ball[GlobalVar.FutureBall[1][0]] == null) {
					Log.d("TEST",
							"GameManager.java: Ball[GlobalVar.FutureBall[1][0]] = null");
				} else
					Ball[GlobalVar.FutureBall[1][0]].update();
			}

			if (GlobalVar.FutureBall[2][0] >= 0) {
				if (Ball[GlobalVar.FutureBall[2][0]] == null) {
					Log.d("TEST",
							"GameManager.java: Ball[GlobalVar.FutureBall[2][0]] = null");
				} else
					Ball[GlobalVar.FutureBall[2][0]].update();
			}
		}

		int f = 0; // нет исчезающих шаров

		// Обновляем исчезающие шары
		if (GlobalVar.DeadBall[0] != -1) {
			for (int i = 0; i < 9; i++)
				if (GlobalVar.DeadBall[i] != -1) {
					// Updating stops as soon as drawing is switched off.
					if (!mRunning) {
						break;
					}
					

					// Обновление позиции шара
					if (Ball[GlobalVar.DeadBall[i]] == null) {
						Log.d("TEST",
								"GameManager.java: Ball[GlobalVar.DeadBall[i]] = null");
					} else
						Ball[GlobalVar.DeadBall[i]].update();

					if (Ball[GlobalVar.DeadBall[i]] == null) {
						Log.d("TEST",
								"GameManager.java: Ball[GlobalVar.DeadBall[i]] = null");
					} else if (Ball[GlobalVar.DeadBall[i]].Animation == 4) // проверяем, исчезает ли ещё шар
						f = 1; // если да, то ставим признак исчезающего шара
				}
		}

		// DeadBall is cleared only when no listed ball is still in animation 4. This ends their
		// drawing, and lets CheckLine's DeadBall[0] test start fresh.
		if (f == 0) {
			if (GlobalVar.DeadBall[0] != -1) {
				for (int i = 0; i < 9; i++) {
					GlobalVar.DeadBall[i] = -1;
				}
			}
		}

		for (int i = 0; i < 9; i++)
			for (int j = 0; j < 9; j++) {
				if (mRunning)
					if (GlobalVar.Field[i][j] != -1) {
						// Обновление позиции шара
						if (Ball[GlobalVar.Field[i][j]] == null) {
							Log.d("TEST",
									"GameManager.java: Ball[GlobalVar.Field[i][j]] = null");
						} else
							Ball[GlobalVar.Field[i][j]].update();
					}
			}
	}
}
