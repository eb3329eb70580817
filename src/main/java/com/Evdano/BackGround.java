/*
 * Lays out and paints the frame around a square play field: the background, a panel with three
 * upcoming balls, the current and next scores, an elapsed-time clock and, in landscape, two
 * columns whose heights follow the scores. The constructor loads drawables and paints, then calls
 * UpdateFonSize. UpdateFonSize recomputes every rectangle and text size only when the window size
 * changes, and it publishes the field bounds to GlobalVar. update() copies those rectangles into
 * drawable bounds, so it must run after a layout and before draw(). Each draw() call also runs
 * ChangeTimeField, ChangeScoreField and ChangeScoreNextField, which read and write shared
 * GlobalVar state.
 */
package com.Evdano;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.Log;

public class BackGround
{

    private Resources res;
    /**
     * Static, so every BackGround instance shares the same three preview balls, and each
     * constructor replaces them; the layout code and ChangeType index 0 to 2.
     */
    public static GameBall[] Ball;

    /**
     * Background, next-ball panel, two column markers, two bases and two columns; each is painted
     * at the bounds that update() sets.
     */
    private Drawable FonImage,Next,Player,Fund1,Fund2,Next_player,Fund_long1,Fund_long2;
    /**
     * mWidthSize2 and mHeightSize2 give the next-ball panel image's aspect ratio; mWidth and
     * mHeight start as the size passed in and become the square field side.
     */
    protected int mWidthSize,mHeightSize,mWidthSize2,mHeightSize2,mWidth,mHeight;

    private Paint mPaint,mPaint2;
    /**
     * BackField is the square field, TopPanel1 the next-ball panel, TopPanel2 and TopPanel3 the
     * current and next score boxes, and TopPanel4 the clock box; draw reads the mField copies made
     * in update().
     */
    private Rect mField,mField2,mField3,BackField,TopPanel1,TopPanel2,TopPanel3,
            TopPanel4,Fund_1,Fund_2,Fund_long_1,Fund_long_2,Player_,Next_player_,Fill;

    private Paint mScorePaint1;
    private Paint mScorePaint2,mScorePaint3;

    /**
     * In portrait, dX is the height of the band above the field, and BackField starts at y = dX;
     * the landscape layout computes dX but places nothing with it.
     */
    private int dX=0;
    /**
     * Last laid-out size: UpdateFonSize skips relayout when it matches, and the SetStolb methods
     * scale column heights by winH.
     */
    private int winH = 0;
    private int winW = 0;
    /**
     * Set to 1 when the portrait top band is too short for a third of the width; draw then hides
     * the clock, and the score fit factor drops from 1.4 to 1.1.
     */
    private int time_off=0;
//Для Orientation: 1-Landscape 0-Portrait
    private int Orientation;
    /**
     * Elapsed hours, minutes and seconds since GlobalVar.Time, recomputed in every draw.
     */
    private int Current_hour,Current_min,Current_sec;

    public BackGround(Context context, int fWidth, int fHeight) {
        Log.d("TEST", "BackGround: BackGround()");
        if(context==null) Log.d("TEST", "BackGround: BackGround() context = null");
        res = context.getResources();

        //Инициализируем отображаемые шарики
        Ball = new GameBall[3];

        Log.d("TEST", "BackGround: BackGround() Ball[0] = new GameBall");
        // Each preview ball takes its type from column 3 of GlobalVar.FutureBall; UpdateFonSize
        // later sets its position and size.
        Ball[0] = new GameBall(context,0,0,GlobalVar.FutureBall[0][3],0);
        Ball[1] = new GameBall(context,0,0,GlobalVar.FutureBall[1][3],0);
        Ball[2] = new GameBall(context,0,0,GlobalVar.FutureBall[2][3],0);

                FonImage =res.getDrawable(R.drawable.fon);
                Next    =res.getDrawable(R.drawable.next);
                Player =res.getDrawable(R.drawable.curr_score);
                Next_player=res.getDrawable(R.drawable.next_score);
                Fund1 =res.getDrawable(R.drawable.fund);
                // Fund1 and Fund2 load the same resource as separate objects, so the left and
                // right bases keep separate bounds.
                Fund2 =res.getDrawable(R.drawable.fund);
                Fund_long1 =res.getDrawable(R.drawable.fund_long);
                Fund_long2 =res.getDrawable(R.drawable.fund_long);

        //Размеры фона
        mWidthSize = FonImage.getIntrinsicWidth();
        // The background's intrinsic size is kept here, and the next-ball panel's intrinsic size
        // below feeds the ratio fd used to scale panels without distortion.
        mHeightSize = FonImage.getIntrinsicHeight();

        //Верхняя панелька
        mWidthSize2 = Next.getIntrinsicWidth();
        mHeightSize2 = Next.getIntrinsicHeight();

        //Размеры поля
        mWidth  = fWidth;
        mHeight = fHeight;

        mPaint = new Paint();
        mPaint.setColor(Color.BLUE);
        mPaint.setStrokeWidth(1);
        mPaint.setStyle(Paint.Style.STROKE);

        mPaint2 = new Paint();
        mPaint2.setColor(Color.BLACK);
        mPaint2.setStrokeWidth(1);
        mPaint2.setStyle(Paint.Style.FILL);

        mField = new Rect();
        mField2 = new Rect();
        mField3 = new Rect();
        BackField  = new Rect();

        TopPanel1  = new Rect();
        TopPanel2  = new Rect();
        TopPanel3  = new Rect();
        TopPanel4 =  new Rect();

        Fund_1=new Rect();
        Fund_2=new Rect();
        Fund_long_1=new Rect();
        Fund_long_2=new Rect();
        Player_=new Rect();
        Next_player_=new Rect();

        Fill=new Rect();


        mScorePaint1 = new Paint();
        mScorePaint1.setTextSize(40);
        mScorePaint1.setStrokeWidth(1);
        mScorePaint1.setStyle(Paint.Style.FILL);
        mScorePaint1.setTextAlign(Paint.Align.RIGHT);
        // Both score paints load cristal.ttf from assets; the clock paint mScorePaint3 keeps the
        // default typeface and is centered rather than right-aligned.
        mScorePaint1.setTypeface(Typeface.createFromAsset(context.getAssets(),"cristal.ttf"));

        mScorePaint2 = new Paint();
        mScorePaint2.setTextSize(40);
        mScorePaint2.setStrokeWidth(1);
        mScorePaint2.setStyle(Paint.Style.FILL);
        mScorePaint2.setTextAlign(Paint.Align.RIGHT);
        mScorePaint2.setTypeface(Typeface.createFromAsset(context.getAssets(),"cristal.ttf"));

        mScorePaint3 = new Paint();
        mScorePaint3.setTextSize(40);
        mScorePaint3.setStrokeWidth(1);
        mScorePaint3.setStyle(Paint.Style.FILL);
        mScorePaint3.setTextAlign(Paint.Align.CENTER);


        // Starts as portrait until the layout decides; UpdateFonSize fills every rectangle here
        // unless both sizes are 0, which match the cached zeros and skip layout.
        Orientation = 0;
        time_off = 0;


        Log.d("TEST", "BackGround: UpdateFonSize(H,W);");
        // Arguments go height first, then width.
        UpdateFonSize(mHeight,mWidth);
    }

    /**
     * Recomputes all rectangles and text sizes for an h by w window when the size differs from
     * winH and winW; the GlobalVar field bounds are written on every call either way.
     */
    protected void UpdateFonSize(int h, int w)
	{
		//Определяем ориентацию поля
		if(winH != h || winW != w)
		{
			//Цвет текста
			{
                mScorePaint1.setColor(0xFF80D4FF);
                mScorePaint2.setColor(0xFF80D4FF);
                mScorePaint3.setColor(0xFF80D4FF);
			}

            // Portrait example, w=1080 and h=1920: h-w=840 exceeds (int)(1080*0.19375)=209, so
            // dX=209. Landscape example, w=1920 and h=1080: h-w is negative, so dX=1080/9+6=126.
            dX=h-w;
            if(dX<=0){
                dX = h/9+6;
            }
            else {
                if(dX>=(int)(((float)w)*0.19375)) {

                    dX=(int)(((float)w)*0.19375);

                }
            }

            // Fill covers the whole window; draw paints it black first, hiding everything outside
            // the field.
            Fill.bottom=h;
            Fill.top=0;
            Fill.left=0;
            Fill.right=w;

        if(w>h)
		{
		//Ландшафтное размещение
            Log.d("TEST", "BackGround: UpdateFonSize(H,W); if(W > H )");

            // The field is an h-sided square centered horizontally; for 1920x1080, BackField spans
            // x 420 to 1500 and leaves a 420-pixel margin on each side.
            mHeight = h;
            mWidth = h;

			BackField.left = w/2-h/2;
			BackField.right = w/2+h/2;
            BackField.top = 0;
            BackField.bottom = h;

            // fd is the panel image's width-to-height ratio, so a 420-wide panel gets height
            // 420/fd.
            float fd=((float)mWidthSize2/(float)mHeightSize2);
            TopPanel1.left = 0;
            TopPanel1.right = BackField.left;
            TopPanel1.top = 0;
            TopPanel1.bottom = (int)(BackField.left/fd);

            // Balls sit at the left edge, one third and two thirds of the panel width, each sized
            // to the panel height.
            Ball[0].PosX =  TopPanel1.left;
            Ball[0].PosY =  TopPanel1.top;

            Ball[1].PosX =  TopPanel1.left+ (TopPanel1.right-TopPanel1.left)/3;
            Ball[1].PosY =  TopPanel1.top;

            Ball[2].PosX =  TopPanel1.left+ (int)((float)(TopPanel1.right-TopPanel1.left)/1.5);
            Ball[2].PosY =  TopPanel1.top;

            Ball[0].update_(TopPanel1.bottom-TopPanel1.top,TopPanel1.bottom-TopPanel1.top);
            Ball[1].update_(TopPanel1.bottom-TopPanel1.top,TopPanel1.bottom-TopPanel1.top);
            Ball[2].update_(TopPanel1.bottom-TopPanel1.top,TopPanel1.bottom-TopPanel1.top);

            // The clock box is inset by a sixth of the margin on each side, and its height equals
            // the clock text size f1.
            TopPanel4.left =  (BackField.left)/6+0;
            TopPanel4.right =   BackField.left-(BackField.left)/6;
            // 4.96768 equals 8 × 0.62096, the per-digit score divisor applied to eight characters,
            // as in HH:MM:SS.
            float f1=1.0f*(TopPanel4.right-TopPanel4.left-2)/4.96768f*1.0f;
            TopPanel4.top= TopPanel1.bottom;
            TopPanel4.bottom= TopPanel1.bottom+(int)(f1);

            mScorePaint3.setTextSize(f1);

            // The score box fills the right margin with a one-pixel gap, and its height uses the
            // same ratio fd.
            TopPanel2.left = BackField.right+1;
            TopPanel2.right = w-1;
            TopPanel2.top = 2;
            TopPanel2.bottom = (int)(TopPanel2.top+((TopPanel2.right-TopPanel2.left)/fd));

            float sc1;
            // The text is sized for at least four digits: f2 = (width-2)/(digits*0.62096); a right
            // margin of 1501..1919 with 4 digits gives 416/2.48384 ≈ 167.5.
            if(GlobalVar.ScoreOver>=5) sc1=(float)GlobalVar.ScoreOver;
            else sc1=4.0f;
            float f2 = 1.0f*(TopPanel2.right-TopPanel2.left-2)/(sc1*0.62096f)*1.0f;
            mScorePaint1.setTextSize(f2);

            // The next-score box sits below, inset by a third of the margin (140 px here); when
            // GlobalVar.TimeOverOne is 1, the inset shrinks to a fifth (84 px) and the text is
            // sized for 8 characters.
            TopPanel3.left = BackField.right+(BackField.left)/3;
            TopPanel3.right = w-(BackField.left)/3;
            TopPanel3.top = TopPanel2.bottom;
            TopPanel3.bottom = (int)(TopPanel3.top+((TopPanel3.right-TopPanel3.left)/fd));
            float st3=5;
            if(GlobalVar.TimeOverOne==1)
            {
                TopPanel3.left = BackField.right+(BackField.left)/5;
                TopPanel3.right = w-(BackField.left)/5;
                st3=8.0f;
            }
            float f3 = 1.0f*(TopPanel3.right-TopPanel3.left-2)/(st3*0.62096f)*1.0f;
            mScorePaint2.setTextSize(f3);

            // Tells update() and draw() to lay out and paint the columns.
            Orientation = 1;

            //ШТанга фонд
            Fund_1.left=TopPanel1.left + (int)((double)(TopPanel1.right-TopPanel1.left)*0.2);
            Fund_1.right=TopPanel1.right + (int)(-(double)(TopPanel1.right-TopPanel1.left)*0.2);

            // Bases use the middle 60% of their margin panel, stand on the bottom edge, and take
            // their height from the image's aspect.
            Fund_1.bottom = h;
            Fund_1.top=Fund_1.bottom-(int)(((float)(Fund_1.right-Fund_1.left))*
                    Fund1.getIntrinsicHeight() / Fund1.getIntrinsicWidth());

            // SetStolb1 reads winH, which is assigned only at the end of this method, so a fresh
            // layout uses the previous height (0 at start) until update() rebuilds the columns.
            SetStolb1(Fund_1.top,w);

            Fund_2.left=TopPanel2.left + (int)((double)(TopPanel2.right-TopPanel2.left)*0.2);
            Fund_2.right=TopPanel2.right + (int)(-(double)(TopPanel2.right-TopPanel2.left)*0.2);
            Fund_2.bottom = h;
            Fund_2.top=Fund_2.bottom-(int)(((float)(Fund_2.right-Fund_2.left))*
                    Fund2.getIntrinsicHeight() / Fund2.getIntrinsicWidth());

            SetStolb2(Fund_2.top,w);
        }

		else if(w <= h)
		{
		//Портретное размещение
            Log.d("TEST", "BackGround: UpdateFonSize(H,W); else if(W <= H )");

            // The field is a w-sided square starting dX below the top; 1080x1920 gives y 209 to
            // 1289.
            mHeight = w;
            mWidth = w;

            BackField.left = 0;
            BackField.right = w;
            BackField.top = dX;
            BackField.bottom = dX+w;

            //Треть ширины экрана и ширина панели (ограничена высотой верхней полосы)
            int temp=w/3;
            int side=temp;
            // side caps the panel width at three times the band height: with w=1080 and dX=209,
            // temp=360 is under 627, so side stays 360 and time_off stays 0.
            if(temp>(dX)*3){
                side=(dX)*3;
                time_off = 1;
            }
            // The panel occupies the middle third, but its height comes from side, so a capped
            // side gives a panel shorter than its width implies.
            float fd=((float)mWidthSize2/(float)mHeightSize2);
            TopPanel1.left = temp+1;
            TopPanel1.right = w*2/3;
            TopPanel1.top = 0;
            TopPanel1.bottom = (int)(side/fd);

            Ball[0].PosX =  TopPanel1.left;
            Ball[0].PosY =  TopPanel1.top;

            Ball[1].PosX =  TopPanel1.left+(TopPanel1.right-TopPanel1.left)/3;
            Ball[1].PosY =  TopPanel1.top;

            Ball[2].PosX =  TopPanel1.left+(int)((float)(TopPanel1.right-TopPanel1.left)/1.5);
            Ball[2].PosY =  TopPanel1.top;

            Ball[0].update_(TopPanel1.bottom-TopPanel1.top,TopPanel1.bottom-TopPanel1.top);
            Ball[1].update_(TopPanel1.bottom-TopPanel1.top,TopPanel1.bottom-TopPanel1.top);
            Ball[2].update_(TopPanel1.bottom-TopPanel1.top,TopPanel1.bottom-TopPanel1.top);

            // The clock box spans side to 2*side and runs from the panel bottom down to the band
            // bottom dX.
            TopPanel4.left =  side;
            TopPanel4.right = side*2;
            TopPanel4.top= TopPanel1.bottom;
            TopPanel4.bottom= dX;
            float f1=(float)(TopPanel4.right-TopPanel4.left-2)/4.96768f*1.3f;
            mScorePaint3.setTextSize(f1);


            TopPanel2.left = w*2/3+3;
            TopPanel2.right = w-3;

            float sc1;
            if(GlobalVar.ScoreOver>=5) sc1=(float)GlobalVar.ScoreOver;
            else sc1=4.0f;
            // Example: the right third spans 723..1077, and with four digits 352/2.48384*1.4 ≈
            // 198.4.
            float f2 = (float)(TopPanel2.right-TopPanel2.left-2)/(sc1*0.62096f)*(1.4f-time_off*0.3f);
            mScorePaint1.setTextSize(f2);

            TopPanel2.top = 1;
            // The bottom is the band height minus half the space the text leaves, so dX=209 and
            // f2=198.4 give 209-1-(int)((209-152.6)/2)=180.
            TopPanel2.bottom = (int)(dX-1-(int)(((double)dX-(double)f2/1.3)/2));

            // The next score takes the left third, mirroring the current score on the right, with
            // the same fit rule based on ScoreOverNext.
            TopPanel3.left = 3;
            TopPanel3.right = temp-3;

            float sc2;
            if(GlobalVar.ScoreOverNext>=5) sc2=(float)GlobalVar.ScoreOverNext;
            else sc2=4.0f;
            float f3 = (float)(TopPanel3.right-TopPanel3.left-2)/(sc2*0.62096f)*(1.4f-time_off*0.3f);
            mScorePaint2.setTextSize(f3);

            TopPanel3.top = 1;
            TopPanel3.bottom = (int)(dX-1-(int)(((double)dX-(double)f3/1.3)/2));

            Orientation = 0;
		}
		// The size is cached only after layout, so a repeated call with the same size only
		// republishes the bounds.
		winH = h;
		winW = w;
		}

        // Field bounds are published to GlobalVar even when the layout was skipped.
        GlobalVar.left = BackField.left;
        GlobalVar.right = BackField.right;
        GlobalVar.top = BackField.top;
        GlobalVar.bottom = BackField.bottom;
        Log.d("TEST", "BackGround: UpdateFonSize(H,W); }");
    }

    /**
     * Left column: Fund_long_1 spans the middle 60% of TopPanel1 and rises from y_ds, normally the
     * base top, by winH*0.8-20 minus the column image's scaled height. The Next_player_ marker has
     * its top at the column top and takes its height from the marker image's aspect.
     */
    public void SetStolb1(int y_ds,int w){
        //ШТанга игрок
        Fund_long_1.left=TopPanel1.left + (int)((double)(TopPanel1.right-TopPanel1.left)*0.2);
        Fund_long_1.right=TopPanel1.right + (int)(-(double)(TopPanel1.right-TopPanel1.left)*0.2);

        Fund_long_1.bottom = y_ds;
        Fund_long_1.top=Fund_long_1.bottom-(int)(winH*0.8-20)+(int)(((float)(Fund_long_1.right-Fund_long_1.left))*
                Fund_long1.getIntrinsicHeight() / Fund_long1.getIntrinsicWidth());

        Next_player_.left=TopPanel1.left + (int)((double)(TopPanel1.right-TopPanel1.left)*0.2);
        Next_player_.right=TopPanel1.right + (int)(-(double)(TopPanel1.right-TopPanel1.left)*0.2);

        Next_player_.top=Fund_long_1.top;
        Next_player_.bottom=Next_player_.top+(int)(((float)(Next_player_.right- Next_player_.left))*
                Next_player.getIntrinsicHeight() / Next_player.getIntrinsicWidth());
    }
    /**
     * Right column: its height above y_ds is 29% of winH plus mn plus 20, less the column image's
     * scaled height, and the Player_ marker rides on its top. Example: winH=1080 with Score 50 of
     * 100 gives mn=(int)275.4=275, so the top is y_ds-313-275-20 plus the image height.
     */
    public void SetStolb2(int y_ds,int w){
        //ШТанга фонд 2
        Fund_long_2.left=TopPanel2.left + (int)((double)(TopPanel2.right-TopPanel2.left)*0.2);
        Fund_long_2.right=TopPanel2.right + (int)(-(double)(TopPanel2.right-TopPanel2.left)*0.2);

        Fund_long_2.bottom = y_ds;
        // With ScoreNext 0, the float division gives Infinity, which the cap limits to 51% of
        // winH, or NaN for 0/0, which casts to mn=0.
        float Fac=(float)GlobalVar.Score/(float)GlobalVar.ScoreNext;
        int mn=(int)(Fac*winH*0.51);
        if(mn>(int)(winH*0.51))mn=(int)(winH*0.51);
        Fund_long_2.top=Fund_long_2.bottom-(int)(winH*0.29)-mn-20+(int)(((float)(Fund_long_2.right-Fund_long_2.left))*
                Fund_long2.getIntrinsicHeight() / Fund_long2.getIntrinsicWidth());

        Player_.left=TopPanel2.left + (int)((double)(TopPanel2.right-TopPanel2.left)*0.2);
        Player_.right=TopPanel2.right + (int)(-(double)(TopPanel2.right-TopPanel2.left)*0.2);

        Player_.top=Fund_long_2.top;
        Player_.bottom=Player_.top+(int)(((float)(Player_.right- Player_.left))*
                Player.getIntrinsicHeight() / Player.getIntrinsicWidth());
    }
    /**
     * Used once Score passes ScoreNext: the right column takes the full winH*0.8-20 height like
     * SetStolb1, and Next_player_ moves onto it, while Player_ keeps its old bounds and draw skips
     * it.
     */
    public void SetStolb3(int y_ds,int w){
        //ШТанга фонд 2
        Fund_long_2.left=TopPanel2.left + (int)((double)(TopPanel2.right-TopPanel2.left)*0.2);
        Fund_long_2.right=TopPanel2.right + (int)(-(double)(TopPanel2.right-TopPanel2.left)*0.2);

        Fund_long_2.bottom = y_ds;
        Fund_long_2.top=Fund_long_2.bottom-(int)(winH*0.8-20)+(int)(((float)(Fund_long_2.right-Fund_long_2.left))*
                Fund_long2.getIntrinsicHeight() / Fund_long2.getIntrinsicWidth());

        Next_player_.left=TopPanel2.left + (int)((double)(TopPanel2.right-TopPanel2.left)*0.2);
        Next_player_.right=TopPanel2.right + (int)(-(double)(TopPanel2.right-TopPanel2.left)*0.2);

        Next_player_.top=Fund_long_2.top;
        Next_player_.bottom=Next_player_.top+(int)(((float)(Next_player_.right- Next_player_.left))*
                Next_player.getIntrinsicHeight() / Next_player.getIntrinsicWidth());
    }

    /**
     * Forwards a new type to preview ball i; i must be 0 to 2, or the array access throws.
     */
    public void ChangeType(int i,int tp)
	{
        if(Ball[i]==null)Log.d("TEST", "BackGround: ChangeType Ball[index]=null");
        Log.d("TEST", "BackGround: ChangeType"+String.valueOf(i)+" "+String.valueOf(tp));
		Ball[i].ChangeType(tp);
	}

    /**
     * Pushes the computed rectangles into drawable bounds and text boxes, so a relayout appears
     * only after the next update(). In landscape it rebuilds the columns from the current scores
     * on every call.
     */
    public void update()
    {

        Next.setBounds(TopPanel1);

        mField.set(TopPanel2);
        mField2.set(TopPanel3);
        mField3.set(TopPanel4);

        FonImage.setBounds(BackField);

        // Preview balls are resized only in view types 2 and 3, the same types in which draw
        // paints them.
        if(GlobalVar.typeView == 2 || GlobalVar.typeView == 3 )
        {

            Ball[0].update_(TopPanel1.bottom-TopPanel1.top,TopPanel1.bottom-TopPanel1.top);
            Ball[1].update_(TopPanel1.bottom-TopPanel1.top,TopPanel1.bottom-TopPanel1.top);
            Ball[2].update_(TopPanel1.bottom-TopPanel1.top,TopPanel1.bottom-TopPanel1.top);
        }

        if(Orientation == 1)
        {
            Fund1.setBounds(Fund_1);
            Fund2.setBounds(Fund_2);


            if(GlobalVar.Score<=GlobalVar.ScoreNext) {
                SetStolb1(Fund_1.top, 0);
                //Вторая позиция
                SetStolb2(Fund_2.top, 0);
            }
            else{
                //Только вторая позиция
                SetStolb3(Fund_2.top, 0);
            }
            Fund_long1.setBounds(Fund_long_1);
            Fund_long2.setBounds(Fund_long_2);
            Next_player.setBounds(Next_player_);
            Player.setBounds(Player_);
        }
    }

    /**
     * Paints back to front: black fill, field background, next-ball panel, optional balls and
     * landscape columns, then the text.
     */
    public void draw(Canvas canvas)
    {
        canvas.drawRect(Fill,mPaint2);
        FonImage.draw(canvas);
        Next.draw(canvas);
        if(GlobalVar.typeView == 2 || GlobalVar.typeView == 3 )
        {
            Ball[0].draw(canvas);
            Ball[1].draw(canvas);
            Ball[2].draw(canvas);
        }
        if(Orientation == 1)
        {
            // Once Score exceeds ScoreNext, only the right base, its column and the Next_player
            // marker are drawn, matching the SetStolb3 layout.
            if(GlobalVar.Score>GlobalVar.ScoreNext){
                //Второй показ
                Fund2.draw(canvas);
                //колонны
                Fund_long2.draw(canvas);
                Next_player.draw(canvas);
            }
            else{
                //Первый из показанных
                Fund1.draw(canvas);
                Fund2.draw(canvas);
                //колонны
                Fund_long1.draw(canvas);

                Fund_long2.draw(canvas);
                Next_player.draw(canvas);
                Player.draw(canvas);

            }
        }

        // Example: 3,725,000 ms elapsed gives hour 1, minute 62-60=2 and second 3725-120-3600=5,
        // shown as 01:02:05.
        long currTime = System.currentTimeMillis();
        currTime = currTime - GlobalVar.Time;
        Current_hour = (int)(currTime /3600000);
        Current_min = (int)(currTime /60000)-Current_hour*60;
        Current_sec = (int)(currTime /1000)-(Current_min*60)-Current_hour*3600;

        // Size updates run before the strings are built, so new text sizes apply in this frame.
        ChangeTimeField(currTime);
        ChangeScoreField();
        ChangeScoreNextField();
        String Current_time = "";
        // The clock string stays empty when time_off is 1; hours above 99 simply print more
        // digits.
        if(time_off!=1) {
            if (Current_hour > 9) Current_time += String.valueOf(Current_hour) + ":";
            else Current_time += "0"+String.valueOf(Current_hour) + ":";


            if (Current_min > 9) Current_time += String.valueOf(Current_min) + ":";
            else Current_time += "0" + String.valueOf(Current_min) + ":";


            if (Current_sec > 9) Current_time += String.valueOf(Current_sec);
            else Current_time += "0" +String.valueOf(Current_sec);
        }
        String sCurrentScore="";
        // Pads with zeros to four characters using the digit count from ChangeScoreField: Score 42
        // with ScoreOver 2 becomes 0042; from five digits up, no padding is added.
        if(GlobalVar.ScoreOver<=4){
            int cc=GlobalVar.ScoreOver;
            while(cc<4){
                sCurrentScore+="0";
                cc++;
            }
        }

        sCurrentScore+=String.valueOf((int)GlobalVar.Score);
        String sNextScore="";
        if(GlobalVar.ScoreOverNext<=4){
            int ec=GlobalVar.ScoreOverNext;
            while(ec<4){
                sNextScore+="0";
                ec++;
            }
        }

        sNextScore+=String.valueOf((int)GlobalVar.ScoreNext);


        // Scores are right-aligned at their box's right edge with the baseline one pixel above its
        // bottom; the clock is centered in mField3.
        canvas.drawText(sCurrentScore,mField.right - 1,mField.bottom - 1, mScorePaint1);
        canvas.drawText(sNextScore,mField2.right - 1,mField2.bottom - 1, mScorePaint2);


        if (time_off != 1)
            canvas.drawText(Current_time, (float) (mField3.right + mField3.left)/2, mField3.bottom - 1, mScorePaint3);


    }

    /**
     * Acts only while GlobalVar.TimeOverOne is 0: after more than 3,600,000 ms, it sets the flag
     * and resizes mScorePaint2 to TopPanel3's width minus 2 over 4.96768, times 1.3 in portrait.
     * UpdateFonSize's landscape branch reads the same flag to widen TopPanel3.
     */
    protected void ChangeTimeField(long ft)
    {
        if(GlobalVar.TimeOverOne == 0 && ft>3600000){
            GlobalVar.TimeOverOne = 1;
            float f3 = (float)(TopPanel3.right-TopPanel3.left-2)/4.96768f;
            if(Orientation==0) f3=f3*1.3f;
            mScorePaint2.setTextSize(f3);
        }
    }

    /**
     * Raises GlobalVar.ScoreOverNext as ScoreNext gains digits; the checks run in order, so one
     * call can climb several steps, and this method never lowers the count.
     */
    protected void ChangeScoreNextField()
    {
        float sc2;
        if(GlobalVar.ScoreNext>9 && GlobalVar.ScoreOverNext<=1) GlobalVar.ScoreOverNext = 2;
        if(GlobalVar.ScoreNext>99 && GlobalVar.ScoreOverNext<=2) GlobalVar.ScoreOverNext = 3;
        if(GlobalVar.ScoreNext>999 && GlobalVar.ScoreOverNext<=3) GlobalVar.ScoreOverNext = 4;

        // Text size is recomputed only on reaching 5, 6 or 7 digits. Below 5 the width from layout
        // stays, and past 7 digits nothing changes. Landscape keeps its layout's fit factor 1.0.
        if(GlobalVar.ScoreNext>9999 && GlobalVar.ScoreOverNext<=4){
            GlobalVar.ScoreOverNext = 5;
            sc2 = (float)GlobalVar.ScoreOverNext;
            float f3 = (float)(TopPanel3.right-TopPanel3.left-2)/(sc2*0.62096f);
            if(Orientation==0) f3=f3*1.3f;
            mScorePaint2.setTextSize(f3);
        }
        if(GlobalVar.ScoreNext>99999 && GlobalVar.ScoreOverNext<=5){
            GlobalVar.ScoreOverNext = 6;
            sc2 = (float)GlobalVar.ScoreOverNext;
            float f3 = (float)(TopPanel3.right-TopPanel3.left-2)/(sc2*0.62096f);
            if(Orientation==0) f3=f3*1.3f;
            mScorePaint2.setTextSize(f3);
        }
        if(GlobalVar.ScoreNext>999999 && GlobalVar.ScoreOverNext<=6){
            GlobalVar.ScoreOverNext = 7;
            sc2 = (float)GlobalVar.ScoreOverNext;
            float f3 = (float)(TopPanel3.right-TopPanel3.left-2)/(sc2*0.62096f);
            if(Orientation==0) f3=f3*1.3f;
            mScorePaint2.setTextSize(f3);
        }

    }

    /**
     * Same digit tracking for GlobalVar.ScoreOver, except that a Score of 9 or less resets it to
     * 1. Example: Score 123456 with ScoreOver 4 passes both the 5 and 6 steps in one call and ends
     * sized for 6 digits; for width 354 that is 352/3.72576 ≈ 94.5, or ≈ 122.8 in portrait.
     */
    protected void ChangeScoreField()
    {
        float sc1;
        if(GlobalVar.Score<=9) GlobalVar.ScoreOver = 1;
        if(GlobalVar.Score>9 && GlobalVar.ScoreOver<=1) GlobalVar.ScoreOver = 2;
        if(GlobalVar.Score>99 && GlobalVar.ScoreOver<=2) GlobalVar.ScoreOver = 3;
        if(GlobalVar.Score>999 && GlobalVar.ScoreOver<=3) GlobalVar.ScoreOver = 4;

        if(GlobalVar.Score>9999 && GlobalVar.ScoreOver<=4){
            GlobalVar.ScoreOver = 5;
            sc1 = (float)GlobalVar.ScoreOver;
            float f2 = (float)(TopPanel2.right-TopPanel2.left-2)/(sc1*0.62096f);
            if(Orientation==0) f2=f2*1.3f;
            mScorePaint1.setTextSize(f2);
        }
        if(GlobalVar.Score>99999 && GlobalVar.ScoreOver<=5){
            GlobalVar.ScoreOver = 6;
            sc1 = (float)GlobalVar.ScoreOver;
            float f2 = (float)(TopPanel2.right-TopPanel2.left-2)/(sc1*0.62096f);
            if(Orientation==0) f2=f2*1.3f;
            mScorePaint1.setTextSize(f2);
        }
        if(GlobalVar.Score>999999 && GlobalVar.ScoreOver<=6){
            GlobalVar.ScoreOver = 7;
            sc1 = (float)GlobalVar.ScoreOver;
            float f2 = (float)(TopPanel2.right-TopPanel2.left-2)/(sc1*0.62096f);
            if(Orientation==0) f2=f2*1.3f;
            mScorePaint1.setTextSize(f2);
        }

    }



}
