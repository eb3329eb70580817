package com.Evdano;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Message;
import android.util.Log;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public class GlobalVar 
{
    public static final String APP_PREFERENCES = "Settings_"; // Название файла настроек
    public static final String APP_Dclick = "APPDclick";
    public static final String APP_PROVIDER = "PROVIDER";
    public static final String APP_PlayerName = "APPPlayerName";
    public static final String APP_CountGoMarket = "APPCountGoMarket";
    public static final String APP_CountGooglePlay = "APPCountGooglePlay";
    public static final String APP_CountColor = "APPCountColor";
    public static final String APP_CountInLine = "APPCountInLine";
    public static final String APP_Providers = "APPProviders";
    public static boolean consent = true;
    public static final String CONSENT = "consent";
    public static final String HORIZONTALAD = "HORIZONTALAD";
    public static SharedPreferences.Editor mEditor;
    public static SharedPreferences mSettings;


    public static int GameOver_ = 0;
    public static int MoveBall = 0;// для игнорирования перетаскивания
    public static int StartGame = 0;
    public static int CountGoToGooglePlay = 0;

    public static int Undo = 0;


    public static int BallsCount = 1;
    public static long Score = 0;
    public static int typeView;
    public static char ScoreOver = 0;
    public static char TimeOverOne = 0;
    public static int AdOnPause = 0;
    public static long ScoreNext = 0;
    public static long Time = 0;
    public static char ScoreOverNext = 0;
    public static int Sound;
    public static boolean ShowEnd = false;//если true - показан диалог конца игры
    public static long[] SCORE = null;
    public static String[] LEADERS = null;
    public static int InternetConnection = -1;         //если -1 значит проверка еще не прошла
    public static int DoubleClick = 0;  //Дабл клик 1-0	
    public static int GoToMarket = 0;

    public static String PlayerName = "";   
     
   
   
    public static int CountColor = 7;// количество цветов в игре - 7
    public static int CountInLine = 5; //количество мячиков собранных в линию
    
    public static int [][]Field;  // игровое поле и цвета (-1- свободное поле)
    public static int [][]TypeField; //типы цветов на поле (-1 свободное поле)
    public static int[][] BallPath;  //массив не нулей которые образуют возможный естественный путь
    public static int[][] UndoLine;  //отменённый ранее ход
    public static long UndoScore = 0;
    public static int[][] FutureBall; //позиция новых шаров на поле
    /* 0-количество шаров в ряд, 1 - позиция Х, 2 - позиция Y, 3 - тип шара*/
    public static int[][] FutureBall_old;  //позиция новых шаров на поле до хода
    
    
    public static int [] DeadBall;  //удаленные шарики  в определенной последовательности для получения в анимации
    
    public static int NumBall;  //Номер шара (не тип) который выбрали
    public static int CheckLineFutureBall=0;  //Двигали шар поставили собираем. else FutureBall - множим для проверки.
    public static int NotUndoFutureBall = 0;  //можно ли отменить 
    public static int Frozen = 0;
    public static int[] OldPosition = null;  //позиция хода: 1,2 - откуда, 3,4 - куда
    public static int Selection = 0;  //выбран шар или нет
    public static int DCposX = 0,DCposY = 0,DCdraw = 0; //для анимации долгого клика
    
    
    static public AlertDialog.Builder alert ;
    static public Context context ;
    
	public static int screenWidth = 0;
    public static int screenHeight = 0;  
	static LinearLayout.LayoutParams lp; 
    public static int left = 0;
	public static int right = 0;
	public static int top = 0;
	public static int bottom = 0;
	

public static void Undo()
{
// Moves the ball at cell (OldPosition[1], OldPosition[2]) into (OldPosition[3], OldPosition[4])
// and frees the first cell. OldPosition[0] is never read here.
int y = TypeField[OldPosition[1]][OldPosition[2]];
TypeField[OldPosition[3]][OldPosition[4]] = y;
TypeField[OldPosition[1]][OldPosition[2]] = -1;

int x = Field[OldPosition[1]][OldPosition[2]];
Field[OldPosition[3]][OldPosition[4]] = x;
Field[OldPosition[1]][OldPosition[2]] = -1;

	// Only when the previous preview held a ball and NotUndoFutureBall is 0: clears the three
	// cells where those balls landed and restores the preview rows from FutureBall_old.
	if ((FutureBall_old[0][3] != -1)&&(NotUndoFutureBall ==0))
	{
		Field[FutureBall_old[0][1]][FutureBall_old[0][2]]=-1;
		Field[FutureBall_old[1][1]][FutureBall_old[1][2]]=-1;
		Field[FutureBall_old[2][1]][FutureBall_old[2][2]]=-1;
		
		TypeField[FutureBall_old[0][1]][FutureBall_old[0][2]]=-1;
		TypeField[FutureBall_old[1][1]][FutureBall_old[1][2]]=-1;
		TypeField[FutureBall_old[2][1]][FutureBall_old[2][2]]=-1;
		
		
		FutureBall[0][0]=FutureBall_old[0][0];
		FutureBall[0][1]=FutureBall_old[0][1];
		FutureBall[0][2]=FutureBall_old[0][2];
		FutureBall[0][3]=FutureBall_old[0][3];
		
		FutureBall[1][0]=FutureBall_old[1][0];
		FutureBall[1][1]=FutureBall_old[1][1];
		FutureBall[1][2]=FutureBall_old[1][2];
		FutureBall[1][3]=FutureBall_old[1][3];
		
		FutureBall[2][0]=FutureBall_old[2][0];
		FutureBall[2][1]=FutureBall_old[2][1];
		FutureBall[2][2]=FutureBall_old[2][2];
		FutureBall[2][3]=FutureBall_old[2][3];
	}
		
}
/**
 * File layout that load() expects: score line, three lines of four preview values, then nine lines
 * of nine TypeField values. Field itself is not written.
 */
public static boolean save() // Сохранение игры
{ 
try 
{
//создаём объект для работы с файлом
File source = new File("data/data/com.Evdano/save.dat");
//создаём объект записи в файл
FileWriter source_wr = new FileWriter(source);
//создаём оператор записи в файл
BufferedWriter writer = new BufferedWriter(source_wr);
// Score is cast to int, so values beyond the int range do not keep their value.
writer.write(String.valueOf((int)GlobalVar.Score)+"\n"); 

//следующие шары
for(int i=0;i<3;i++)
{
writer.write(String.valueOf(FutureBall[i][0])+" "+String.valueOf(FutureBall[i][1])+" "+String.valueOf(FutureBall[i][2])+" "+String.valueOf(FutureBall[i][3])+"\n");
}
  
//записываем поле
for (int i =0;i<9;i++)
{ for(int j=0;j<9;j++)
{
// Each value is followed by a space. split(" ") drops the trailing empty string, so load() sees
// exactly nine tokens per row.
writer.write(String.valueOf(GlobalVar.TypeField [i][j])+" "); 
}
writer.write("\n"); 
}  

writer.flush();    
//закрываем файл
writer.close(); 
}
catch (IOException ex)
{
Log.i("IOException", ex.getMessage());
return false;
}
return true;
}

/**
 * Returns false if the file is missing or cut short, a row has too few values, or a value is not
 * a number. Arrays filled before the failure keep the new values.
 */
public static boolean load() //Загрузка сохранения
	{ 
	try
	{
	//создаём объект для работы с файлом
	File source = new File("data/data/com.Evdano/save.dat");
	if(source.exists() == false)  // проверка на наличие файла
	{
	return(false);
	}
	
	//создаём 2-d масив для игрового поля
	if (GlobalVar.Field==null)
	{
	GlobalVar. Field= new int[9][9];
	}	
	//создаём 2-d масив с кодовыми символами типа -1,1,2...7
	if (GlobalVar.TypeField==null)
	{
	GlobalVar.TypeField=new int[9][9];
	}	
	//создаём 2-d масив для вывода (на след ход упадут шары)
	if (GlobalVar.FutureBall==null)
	{
		GlobalVar.FutureBall=new int [3][4];
	}	
	//создаём объект чтения файла
	FileReader source_rd = new FileReader(source);
	//создаем оператор чтения файла
	BufferedReader reader = new BufferedReader(source_rd);
	//читаем очки
	String line = reader.readLine();
	
	if (line==null)
	return(false);
	
	String[] data = line.split(" ");
	try
	{
	GlobalVar.Score=Integer.parseInt(data[0]);
	}
	catch(NumberFormatException e)
	{
	e.printStackTrace();
	return (false);
	}
	
	
	//следующие шары
	for(int i=0;i<3;i++)
	{
	line=reader.readLine();
	if (line==null) return(false);
	 data = line.split(" ");
	if (data.length < 4) return (false);
	
	try
	{
	GlobalVar.FutureBall[i][0]=Integer.parseInt(data[0]); 
	GlobalVar.FutureBall[i][1]=Integer.parseInt(data[1]); 
	GlobalVar.FutureBall[i][2]=Integer.parseInt(data[2]); 
	GlobalVar.FutureBall[i][3]=Integer.parseInt(data[3]); 
	}
	catch(NumberFormatException e)
	{
	e.printStackTrace();
	return (false);
	}
	
	}
	
	//читаем поле 
	for (int i =0;i<9;i++)
	{
	line=reader.readLine();
	if (line==null) return(false);
	 data = line.split(" ");
	if (data.length < 9) return(false);
	
	try                              	// если что-то получилось не так
	{
	GlobalVar.TypeField[i][0]=Integer.parseInt(data[0]); 
	GlobalVar.TypeField[i][1]=Integer.parseInt(data[1]); 
	GlobalVar.TypeField[i][2]=Integer.parseInt(data[2]); 
	GlobalVar.TypeField[i][3]=Integer.parseInt(data[3]); 
	GlobalVar.TypeField[i][4]=Integer.parseInt(data[4]); 
	GlobalVar.TypeField[i][5]=Integer.parseInt(data[5]);
	GlobalVar.TypeField[i][6]=Integer.parseInt(data[6]);
	GlobalVar.TypeField[i][7]=Integer.parseInt(data[7]);
	GlobalVar.TypeField[i][8]=Integer.parseInt(data[8]);
	}
	catch(NumberFormatException e)  // отлавливаем ее
	{
	e.printStackTrace();
	return (false);
	}
	
	}
	//закрываем файл
	reader.close();
	} 
	catch (IOException ex) //проверка на IOExeption
	{
	Log.i("IOException", ex.getMessage());
	return (false);
	}
	
	 // Everything below runs only while UndoLine is still null, so the undo buffers and the
	 // StartGame, GameOver_, ShowEnd and Undo resets happen only on the first successful load.
	 if (GlobalVar.UndoLine==null) 
	 { 
	if (GlobalVar.FutureBall==null)
	{
	GlobalVar.FutureBall=new int[3][4];
	GlobalVar.FutureBall[0][3]=-1;
	GlobalVar.FutureBall[0][2]=-1;
	GlobalVar.FutureBall[0][1]=-1;
	GlobalVar.FutureBall[0][0]=-1;
	
	GlobalVar.FutureBall[1][3]=-1;
	GlobalVar.FutureBall[1][2]=-1;
	GlobalVar.FutureBall[1][1]=-1;
	GlobalVar.FutureBall[1][0]=-1;
	
	GlobalVar.FutureBall[2][3]=-1;
	GlobalVar.FutureBall[2][2]=-1;
	GlobalVar.FutureBall[2][1]=-1;
	GlobalVar.FutureBall[2][0]=-1;	
	}

	if (GlobalVar.UndoLine==null)
	{
	// 27 rows of four, all -1.
	GlobalVar.UndoLine=new int [27][4];
	for(int i=0;i<27;i++)
	{
	GlobalVar.UndoLine[i][3]=-1;
	GlobalVar.UndoLine[i][2]=-1;
	GlobalVar.UndoLine[i][1]=-1;
	GlobalVar.UndoLine[i][0]=-1;
	}	
	GlobalVar.UndoScore=0;
	}
	
	
	if (GlobalVar.FutureBall_old==null)
	{
	GlobalVar.FutureBall_old=new int[3][4];
	GlobalVar.FutureBall_old[0][3]=-1;
	GlobalVar.FutureBall_old[1][3]=-1;
	GlobalVar.FutureBall_old[2][3]=-1;
	}
	
	
	if (GlobalVar.OldPosition==null)
	{
	GlobalVar.OldPosition=new int [5];	
	}
	
	if (GlobalVar.DeadBall==null)
	{
	// Nine slots, all -1.
	GlobalVar.DeadBall=new int [9];	
	
	for(int i=0;i<9;i++)
	{
	GlobalVar.DeadBall[i]=-1;	
	}
	
	
	}
	
	GlobalVar.StartGame = 2;	
	GlobalVar.GameOver_=0;
	ShowEnd = false;
	GlobalVar.Undo=0;
	
	} 
	return(true);
	}
public static void DeleteSaveFile()
{
	File source = new File("data/data/com.Evdano/save.dat");
	if(source.exists() == true)
	{
	source.delete();	
	}	
}


public static void GameOver()
{
// ShowEnd keeps a second dialog from opening while one is shown. Both OK and cancel clear it,
// delete the save file, set StartGame to 0 and send message 2 to Game. Only OK records the score
// and name. context must be set beforehand.
if (ShowEnd == false)
	{
		ShowEnd = true;
		alert = new AlertDialog.Builder(context);	
		final EditText input = new EditText(context);
		input.setText(PlayerName);
		alert.setView(input);
		alert.setTitle(R.string.titlescore);
		
		alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() 
	    {
		  public void onClick(DialogInterface dialog, int whichButton) 
		  { 
			String ReadField = input.getText().toString();
			ReadField=ReadField.trim();
			GlobalVar.SaveScore(ReadField,GlobalVar.Score);
			GlobalVar.PlayerName = ReadField;
			GlobalVar.SaveSettings2();
			GlobalVar.ShowEnd = false;
			GlobalVar.DeleteSaveFile();
			GlobalVar.StartGame = 0;
			Message message_s = Message.obtain(); 
	        message_s.what=2;
	        Game.mImagesHandler.sendMessage(message_s); 
		  }
	    });
		
		alert.setOnCancelListener(new DialogInterface.OnCancelListener() 
	    {
			public void onCancel(DialogInterface dialog) 
			{
			GlobalVar.ShowEnd = false;	
			GlobalVar.DeleteSaveFile();
			GlobalVar.StartGame = 0;
			Message message_s = Message.obtain(); 
	        message_s.what=2;
	        Game.mImagesHandler.sendMessage(message_s); 
			}
	    });
	    
		
	    alert.show();			
	}
	
}

/**
 * Returns the first table entry, in table order, that is not below score, and stores it in
 * ScoreNext. If score exceeds all ten entries, returns score and leaves ScoreNext unchanged. For
 * example, table 500, 300, 100 with score 200 returns 500.
 */
public static long CalcNextScore(long score)
{
	Log.d("TEST", "GlobalVar.java: CalcNextScore");
	

if (SCORE==null)
{
	//чтение SCORE и при отсутствии создание
	ReadScore();
}
	   
for(int i=0;i<10;i++)
{
	if (score>SCORE[i]) continue;
	else 
    {  //следующий рекорд
	Log.d("TEST", "GlobalVar.java: return SCORE[i];");	
	return ScoreNext = SCORE[i]; 	
    }

}
return (score);
};

/**
 * Rereads the table, then inserts at the first slot whose score is not above the new one, shifting
 * lower rows down and dropping the tenth. An equal score goes above the existing one. For example,
 * with 500, 300, 100, a new 300 takes slot 1 and the old 300 moves to slot 2. Below all ten,
 * nothing is written.
 */
public static void SaveScore(String name, long score)
	{
//чтение SCORE и при отсутствии создание
ReadScore();

for(int i=0;i<10;i++)
{
if (score<SCORE[i]) continue;
else 
  {  //выходим победителем
	for(int j=9;j>i;j--)
	{
	SCORE[j]=SCORE[j-1];
	LEADERS[j]=LEADERS[j-1];
	}
    SCORE[i]=score;
    // The leaders file splits on spaces, so a name with spaces would break into several tokens.
    name = name.replace(" ","_");      //убираем пробелы
    LEADERS[i]=name;
    WriteScore();
    break;
  }

}
	
	}

private static void WriteScore()   // запись очков 
{
	//запись SCORE 
try 
{
//создаём объект для работы с файлом
File source = new File("data/data/com.Evdano/leaders.txt");
//создаём объект записи в файл
FileWriter source_wr = new FileWriter(source);
//создаём оператор записи в файл
BufferedWriter writer = new BufferedWriter(source_wr);
for(int i=0;i<10;i++)
{
writer.write(LEADERS[i]+" "+String.valueOf(SCORE[i])+"\n"); 
}

writer.flush();    
  //закрываем файл
  writer.close(); 
} 
catch (IOException ex)
{
Log.i("IOException", ex.getMessage());
}
		
}

/**
 * A missing file is created with ten "NoName 100" rows. A short file leaves the remaining slots as
 * they were.
 */
public static void ReadScore() //чтение очков
{
	Log.d("TEST", "GlobalVar.java: ReadScore()"); 
try
{
//создаём масив для ников
if (LEADERS==null)
LEADERS=  new String[10];

//создаём масив для SCORE
if (SCORE==null)
SCORE=new long[10];

//создаём объект для работы с файлом
File source = new File("data/data/com.Evdano/leaders.txt");
Log.d("TEST", "GlobalVar.java: if(source.exists())");	
if(source.exists() == true)
{
	Log.d("TEST", "GlobalVar.java: exists");	
//читаем файл
//создаём объект чтения файла
FileReader source_rd = new FileReader(source);
//создаем оператор чтения файла
BufferedReader reader = new BufferedReader(source_rd);

Log.d("TEST", "GlobalVar.java: exists while");
for(int i=0;i<10;i++)
{  
String line = reader.readLine();
if (line==null)
	break;

String [] data = line.split(" ");
if(data.length > 0)
{LEADERS[i]=data[0];}
if(data.length > 1)
{SCORE[i]=Integer.parseInt(data[1]);}

}
//закрываем файл
reader.close();
}
else
{
Log.d("TEST", "GlobalVar.java: not exists");	
//создаём объект записи в файл
FileWriter source_wr = new FileWriter(source);
//создаём оператор записи в файл
BufferedWriter writer = new BufferedWriter(source_wr);
Log.d("TEST", "GlobalVar.java: exists for");
for(int i=0;i<10;i++)
{
writer.write("NoName 100"+"\n");

LEADERS[i]="NoName";
SCORE[i]=100; 
}

writer.flush();    
//закрываем файл
writer.close(); 


}

}
catch (IOException ex)
{
Log.d("IOException", ex.getMessage());
}

}

/**
 * Reads the second token of successive lines into Sound, typeView and BallsCount. An unparsable
 * line is skipped without advancing, so the next line fills the same setting. A missing file gets
 * defaults, but BallsCount keeps its current value. Always ends by reading the preferences.
 */
public static void ReadSettings()      // чтение настроек
{
try
{
//создаём объект для работы с файлом
File source = new File("data/data/com.Evdano/settings.dat");
if(source.exists() == true)
{
//читаем файл
//создаём объект чтения файла
FileReader source_rd = new FileReader(source);
//создаем оператор чтения файла
BufferedReader reader = new BufferedReader(source_rd);

//читаем параметры; при ошибке разбора номер параметра не увеличивается
String line;
int i=0;
while ( (line = reader.readLine()) != null)
{
String [] data = line.split(" ");	
if(i==0)
{
try
{
Sound =Integer.parseInt(data[1]);
}
catch(NumberFormatException e)
{
	e.printStackTrace();
	continue;
}
}
else if(i==1)
{
try
{
typeView =Integer.parseInt(data[1]);
}
catch(NumberFormatException e)
{
	e.printStackTrace();
	continue;
}
}
else if(i==2)
{
try
{
BallsCount =Integer.parseInt(data[1]);
}
catch(NumberFormatException e)
{
	e.printStackTrace();
	continue;
}
}
i++; 
}


  //закрываем файл
  reader.close();
}
else
{
	//создаём объект записи в файл
		FileWriter source_wr = new FileWriter(source);
		//создаём оператор записи в файл
		BufferedWriter writer = new BufferedWriter(source_wr);
		
		writer.write("Sound 10"+"\n"); 
		writer.write("typeView 3"+"\n"); 
		writer.write("BallsCount 1"+"\n"); 
		Sound = 10;
		typeView = 3;
		
		writer.flush();    
		  //закрываем файл
		  writer.close(); 	
}

}
catch (IOException ex)
{
Log.i("IOException", ex.getMessage());
}
	
	ReadSettings2();
	
}

public static void SaveSettings2()
{
	// Does nothing until mSettings is set. mEditor is assumed to be set along with it.
	if(mSettings!=null)
	{
	mEditor.putInt(APP_Dclick, DoubleClick);     
	mEditor.putString(APP_PlayerName, PlayerName);   
	mEditor.putInt(APP_CountGoMarket, GoToMarket);   
	// CountColor outside 4..7 and CountInLine outside 3..9 are reset to 7 and 5 before storing,
	// and the static fields change too.
	if ((GlobalVar.CountColor<=3)||(GlobalVar.CountColor>7)) GlobalVar.CountColor = 7;
	mEditor.putInt(APP_CountColor, CountColor);   
	if ((GlobalVar.CountInLine<3)||(GlobalVar.CountInLine>9)) GlobalVar.CountInLine = 5;
	mEditor.putInt(APP_CountInLine, CountInLine); 
	mEditor.putInt(APP_CountGooglePlay, CountGoToGooglePlay); 
	mEditor.putInt(APP_PROVIDER, Balls.Adprovider); 
	mEditor.putInt(HORIZONTALAD, Balls.HorAd); 

	mEditor.commit(); 
	}
}



/**
 * Each key is read if present, otherwise its default is written. For the ad provider and
 * horizontal ad keys, the default is the current value in Balls.
 */
public static void ReadSettings2()   // настройки
{
	if(mSettings!=null)
	{
	if (mSettings.contains(APP_Dclick))
	{
	// Получаем число из настроек
	DoubleClick = mSettings.getInt(APP_Dclick, 0);
	}
	else
	{ mEditor.putInt(APP_Dclick, 0);
	  mEditor.commit();		
	}
	
	if (mSettings.contains(APP_PlayerName))
	{
	// Получаем имя из настроек
	PlayerName = mSettings.getString(APP_PlayerName, "NoName");
	}
	else
	{ mEditor.putString(APP_PlayerName, "NoName");
	  mEditor.commit();		
	}
	
	if (mSettings.contains(APP_CountGoMarket))
	{
	// Получаем число из настроек
	GoToMarket = mSettings.getInt(APP_CountGoMarket, 0);
	}
	else
	{ mEditor.putInt(APP_CountGoMarket, 0);
	  mEditor.commit();		
	}
	
	if (mSettings.contains(APP_CountColor))
	{
	// Получаем число из настроек
	CountColor = mSettings.getInt(APP_CountColor, 7);
	}
	else
	{ mEditor.putInt(APP_CountColor, 7);
	  mEditor.commit();		
	}

	if (mSettings.contains(APP_CountInLine))
	{
	// Получаем число из настроек
	CountInLine = mSettings.getInt(APP_CountInLine, 5);
	}
	else
	{ mEditor.putInt(APP_CountInLine, 5);
	  mEditor.commit();		
	}
	if (mSettings.contains(APP_CountGooglePlay))
	{
	// Получаем число из настроек
	CountGoToGooglePlay = mSettings.getInt(APP_CountGooglePlay, 0);

	}
	else
	{ mEditor.putInt(APP_CountGooglePlay, 0);
	  mEditor.commit();		
	}	
	if (mSettings.contains(APP_PROVIDER))
	{
	// Получаем число из настроек
	Balls.Adprovider = mSettings.getInt(APP_PROVIDER, 0);

	}
	else
	{mEditor.putInt(APP_PROVIDER, Balls.Adprovider);
	 mEditor.commit();		
	}

	if (mSettings.contains(HORIZONTALAD))
	{
	// Получаем число из настроек
	Balls.HorAd = mSettings.getInt(HORIZONTALAD, 0);

	}
	else
	{mEditor.putInt(HORIZONTALAD, Balls.HorAd);
	 mEditor.commit();		
	}


	}
}

public static void TestFromFile ()
{
} 

}
