/*
 * Shows one competition's home screen and routes the user to its result, event, favourite and
 * leader screens, and to a search across all events. onCreate reads the competition, its sections
 * and its leader rows as Gson JSON from the Intent, fills the labels and sizes the layout, then
 * starts the event picture download. Background threads never touch views. They post a Message to
 * the main-thread handler, and arg1 says what it carries: 1 is a picture or null, 2 is search
 * results, 5 is a failed picture fetch. The done flag, bigSearch and btnsEnable are shared state
 * that the handler, the timers and the click listeners all read.
 */
package com.dravitro.ilank.a4sporttr;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.apache.commons.io.FileUtils;

/**
 * Every view field is bound in onCreate before any listener, timer or handler can run.
 */
public class MainActivity extends AppCompatActivity {
    Button EventsBtn;
    Button ResultBtn;
    Button FavoratesBtn;
    Button LanguaBtn;
    Button leadearsBtn;
    /**
     * Ends the picture retries; set by a shown picture, by the end of the picture watchdog, or by
     * onDestroy.
     */
    boolean done = false;
    /**
     * 1 while the search panel is closed, 0 while it is open.
     */
    int bigSearch=1;
    String AppLanguage;
    /**
     * 1 lets the Results, Events and Race Leaders buttons navigate; 0 while the search panel is
     * open. The Favorites button does not check it.
     */
    int btnsEnable=1;
    /**
     * Last search text, passed on to BigSearchActivity as "ToSearch".
     */
    String Tsearch="";
    Handler handler;
    CompSection[] lineInSection;
    LineInComproll  [] lineInComproll;
    Bitmap bit = null;
    CountDownTimer searchTimer, imageTimer;
    MediaPlayer btnsound;
    Button LiveIogo,doneBtn,cancelBtn;
    EditText EditSearch;
    LineInMain compLine;
    /**
     * Competition id taken from compLine; it names the picture to fetch and the local file deleted
     * when scaling fails.
     */
    int comp = 0;
    TextView Date,EventLabel,hozez,labelToSearch;
    RelativeLayout searchLAY;
    Object Lock2=new Object();
    Object lock = new Object();
    ImageView EventImage,activityindicator;
    AppLanguage appLanguageOBJ;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        btnsound = MediaPlayer.create(this, R.raw.btn5);
        ResultBtn = (Button) findViewById(R.id.ResultBtn);
        EventsBtn = (Button) findViewById(R.id.EventsBtn);
        LanguaBtn = (Button) findViewById(R.id.LanguaBtn);

        cancelBtn= (Button) findViewById(R.id.cancelBtn);
        doneBtn= (Button) findViewById(R.id.doneBtn);
        FavoratesBtn = (Button) findViewById(R.id.FavoratesBtn);
        leadearsBtn = (Button) findViewById(R.id.leadearsBtn);
        searchLAY= (RelativeLayout) findViewById(R.id.searchLAY);
        LiveIogo = (Button)findViewById(R.id.LiveIogo);
        EditSearch= (EditText) findViewById(R.id.EditSearch) ;

        Date= (TextView) findViewById(R.id.Date);
        EventLabel = (TextView) findViewById(R.id.EventLabel);
        hozez = (TextView) findViewById(R.id.hozez);

        EventImage = (ImageView) findViewById(R.id.EventImage);
        labelToSearch= (TextView) findViewById(R.id.labelToSearch);
        activityindicator= (ImageView)findViewById(R.id.activityindicator);
        // Spinner runs during the first picture load, but touches stay enabled, unlike
        // startAnimate.
        startAnimateWithoutBlock();
        btnsEnable=1;

        // The extra keys used here differ from the ones this screen sends on: ResultActivity
        // receives the sections as "MyObjectAsString4" and the leader rows as "MyObjectAsString3".
        String sectionsJson= getIntent().getStringExtra("MyObjectAsString3");
        Gson gson = new Gson();
        lineInSection = gson.fromJson(sectionsJson,CompSection[].class);

        String comprollsJson = getIntent().getStringExtra("MyObjectAsString2");
        gson = new Gson();

        lineInComproll = gson.fromJson(comprollsJson,LineInComproll[].class);

        String compLineJson = getIntent().getStringExtra("MyObjectAsString");
        gson = new Gson();
        // The caller must supply "MyObjectAsString", because the next line reads comp from it at
        // once.
        compLine=gson.fromJson(compLineJson,LineInMain.class);
        comp = compLine.comp;
        // Must be non-null, since setLanguageUI and the language button call equals on it.
        AppLanguage=getIntent().getStringExtra("AppLanguage");
        appLanguageOBJ= new AppLanguage();
        setLanguageUI();
         Date.setText(compLine.date);
         EventLabel.setText(compLine.description);
        // Runs before layout, so it reads the screen size rather than view sizes.
        sizing();
        cleancashe();

        // receives the results of the background threads on the main thread
        handler = new Handler(Looper.getMainLooper()) {
            public void handleMessage(Message msg) {
                if (msg.arg1 == 1) {
                    if (Looper.myLooper() == Looper.getMainLooper()) {
                        // A null obj means the download returned nothing: no IOException-free
                        // stream, or data that did not decode as an image.
                        bit = (Bitmap) msg.obj;
                        if (bit == null && !done) {

                            // Clears the cache and fetches again at once. These retries repeat on
                            // each null result until done turns true.
                            cleancashe();
                            getimages();

                        } else if (bit != null) { // none after the watchdog's end: no more tries
                            try {
                                // createScaledBitmap throws if the view still has zero width or
                                // height before its first layout. The catch then retries the
                                // fetch.
                                bit = Bitmap.createScaledBitmap(bit, EventImage.getWidth(), EventImage.getHeight(), true);
                                EventImage.setImageBitmap(bit);
                                EventImage.setBackgroundColor(Color.BLUE);
                                done = true;
                                // imageTimer always exists here, because wathcDog runs in onCreate
                                // before the main thread can handle any message.
                                imageTimer.cancel();
                                stopAnimate();

                            } catch (Exception e) {

                                // Removes a stale comp.png in the app's files directory before the
                                // retry.
                                String path= getFileStreamPath(comp+".png").toString();
                                File imgFile = new  File(path);
                                imgFile.delete();
                                cleancashe();
                                getimages();
                            }

                        }

                    }
                }
                else if (msg.arg1 == 2) {
                    try{
                        // Cancels the search watchdog so its timeout toast does not follow results
                        // that already arrived.
                        searchTimer.cancel();
                        stopAnimate();
                        LineInEnrollment [] lineInEnroList = (LineInEnrollment []) msg.obj;
                        // More than one entry is needed to open the results screen; an array with
                        // one entry is treated like an empty one and shows the toast.
                        if ((lineInEnroList.length) > 1) {

                            Intent myIntent = new Intent(MainActivity.this, BigSearchActivity.class);
                            String json2 = new Gson().toJson(lineInEnroList);
                            myIntent.putExtra("MyObjectAsString", json2);
                            myIntent.putExtra("ToSearch", Tsearch);
                            myIntent.putExtra("AppLanguage", AppLanguage);

                            startActivity(myIntent);
                        }
                        else {

                            Toast.makeText(MyApplication.getAppContext(), "no records found", Toast.LENGTH_LONG).show();

                        }
                    }
                    catch (Exception e){
                        // A null or malformed result lands here, and the screen closes after the
                        // toast.
                        BackAndToast("please check your internet connection");
                    }

                }
                else if(msg.arg1==5){
                    if (Looper.myLooper() == Looper.getMainLooper())
                    {

                        // Reached when the fetch thread threw something other than an IOException;
                        // retries only while done is false.
                        synchronized (lock)
                        {
                            if (!done) {

                                getimages();
                            }
                        }
                    }
                }

            }
        };

        // First fetch, then the watchdog that retries on its ticks and gives up when it ends.
        getimages();
        wathcDog();
        ResultBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (btnsEnable == 1) {

                    Intent intent = new Intent(MainActivity.this, ResultActivity.class);
                    // A copy of compLine is sent, so the next screen does not get this screen's
                    // instance.
                    LineInMain compLin0 = new LineInMain(compLine);
                    intent.putExtra("key", compLin0.comp + "");
                    intent.putExtra("racename", compLin0.description);
                    Gson gson=new Gson();
                    intent.putExtra("MyObjectAsString4",gson.toJson(lineInSection));
                    intent.putExtra("MyObjectAsString",gson.toJson(compLin0));
                    intent.putExtra("MyObjectAsString3",gson.toJson(lineInComproll));
                    intent.putExtra("AppLanguage",AppLanguage);
                    startActivity(intent);
                }
            }
        });

        FavoratesBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, FavoriteActivity.class);
                LineInMain lineInMain=new LineInMain(compLine);
                Gson gson =new Gson();
                String json = gson.toJson(lineInMain);
                intent.putExtra("AppLanguage",AppLanguage);
                intent.putExtra("compline", json);
                startActivity(intent);
            }
        });

        EventsBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (btnsEnable == 1) {
                    Intent intent = new Intent(MainActivity.this, EventActivity.class);
                    LineInMain compLin0 = new LineInMain(compLine);
                    intent.putExtra("key", compLin0.comp + "");
                    intent.putExtra("AppLanguage",AppLanguage);
                    startActivity(intent);
                }
            }
        });


        leadearsBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // An empty leader list shows a toast even while the search panel is open.
                if (lineInComproll.length < 1)
                    Toast.makeText(MyApplication.getAppContext(), "there is no leaders yet", Toast.LENGTH_LONG).show();
                else {
                    if (btnsEnable == 1)
                    {  Intent intent = new Intent(MainActivity.this, LiveStreamActivity.class);
                        LineInMain lineInMain=new LineInMain(compLine);
                        String json2;
                        Gson gson = new Gson();
                        json2= gson.toJson(lineInMain);
                        intent.putExtra("MyObjectAsString3",gson.toJson(lineInComproll));
                        intent.putExtra("MyObjectAsString",json2);
                        intent.putExtra("AppLanguage",AppLanguage);
                        startActivity(intent);
                    }
                }
            }
        });


       LanguaBtn.setOnClickListener(new View.OnClickListener() {
           public void onClick(View v) {
                // Toggles between "E" and "H". Any value other than "E" becomes "E", so an unknown
                // code falls back to English.
                if (AppLanguage.equals("E"))
                {
                    AppLanguage="H";
                }
                else
                {
                    AppLanguage="E";
                }
                appLanguageOBJ.setLanguage(AppLanguage);
                setLanguageUI();


           }
       });


        LiveIogo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The panel is made visible first on every click; the closing branch below hides
                // it again.
                searchLAY.setVisibility(View.VISIBLE);
                EventLabel.setText("");
                if (bigSearch==1)
                {   btnsEnable=0;
                    LiveIogo.setBackgroundResource(R.mipmap.unlivecam);
                    bigSearch=0;
                }
                else
                {

                    // Closing: restores the competition date and description that opening
                    // replaced.
                    Date.setText(compLine.date);
                    EventLabel.setText(compLine.description);

                    searchLAY.setVisibility(View.GONE);

                    LiveIogo.setBackgroundResource(R.mipmap.livecam);
                   btnsEnable=1;
                    bigSearch=1;
                }
                // Fills the panel texts in the current language only when the panel has just been
                // opened.
                if (bigSearch ==0)
                {
                    if(AppLanguage.equals("H"))
                    {
                        Date.setText("חיפוש בכל האירועים");
                        labelToSearch.setText("הכנס שם/מספר לחיפוש בכל האירועים ");
                        EditSearch.setHint("שם/מספר");

                    }
                    else
                    {
                        Date.setText("Search in all Events");
                        EditSearch.setHint("name/number");
                        labelToSearch.setText("search for name/number");
                    }
                }




            }
        });

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
              // Same close steps as the second LiveIogo branch and as onBackPressed.
              btnsEnable=1;
                Date.setText(compLine.date);
                EventLabel.setText(compLine.description);

                searchLAY.setVisibility(View.GONE);
                LiveIogo.setBackgroundResource(R.mipmap.livecam);
                bigSearch=1;
            }
        });

        doneBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try{
                    InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    // getCurrentFocus can be null when nothing has focus; the empty catch lets the
                    // search go on without hiding the keyboard.
                    inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                }
                catch (Exception e){}

                 startAnimate();
                 // Always asks for page 1.
                 SELECT(1,EditSearch.getText().toString());

            }
        });

        EditSearch.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // The keyboard's search action goes through the same path as the done button.
                    doneBtn.performClick();
                    handled = true;
                }
                return handled;
            }
        });

        EditSearch.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                showKeyboard();
            }
        });

        EditSearch.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus == false){
                    hideKeyboard(v);
                } else {
                    showKeyboard();
                }
            }
        });



    }

    /**
     * Sets the button texts for "H" (Hebrew) or any other code (English). The language icon shows
     * the language the next tap switches to: the en icon while in Hebrew.
     */
    public void setLanguageUI()
    {


        if(AppLanguage.equals("H"))
        {
            ResultBtn.setText("תוצאות");
            EventsBtn.setText("רשימת אירועים");
            leadearsBtn.setText("מובילי המרוץ");
            FavoratesBtn.setText("מועדפים");
            LanguaBtn.setBackgroundResource(R.mipmap.en);
            if (searchLAY.getVisibility()==View.VISIBLE) {
                Date.setText("חיפוש בכל האירועים");
            }

        }
        else
        {
            ResultBtn.setText("Results");
            EventsBtn.setText("Events List");
            leadearsBtn.setText("Race Leaders");
            FavoratesBtn.setText("Favorites");
            LanguaBtn.setBackgroundResource(R.mipmap.he);
            if (searchLAY.getVisibility()==View.VISIBLE)
            {
                Date.setText("Search in all Events");
            }
        }


        // Repeats the search panel texts so an open panel switches language together with the
        // buttons.
        if (bigSearch ==0)
        {
            if(AppLanguage.equals("H"))
            {
                Date.setText("חיפוש בכל האירועים");
                labelToSearch.setText("הכנס שם/מספר לחיפוש בכל האירועים ");
                EditSearch.setHint("שם/מספר");

            }
            else
            {
                Date.setText("Search in all Events");
                EditSearch.setHint("name/number");
                labelToSearch.setText("search for name/number");
            }
        }

    }


    /**
     * Sizes the layout from the full display in pixels. Example at density 3 on a 1080x2160
     * screen: the usable width is 1080-30=1050.
     */
    public void sizing()
   {

       Display display = getWindowManager().getDefaultDisplay();
       Point size = new Point();
       display.getSize(size);
       int width = size.x;
       int height = size.y;
       width=width-convertToPx(10);

       if (compLine.showLeaders==1)
       {
           leadearsBtn.setVisibility(View.VISIBLE);
           // With leaders shown, each button gets half the width minus 2dp: 1050/2-6=519 px.
           // Events gets a left margin of 519+12+15=546 and a right margin of 15, and Leaders the
           // mirror image. Each row sums to 1080, with a 12 px (4dp) gap that the 4dp hozez
           // divider fills.
           width=width/2-convertToPx(2);
           leadearsBtn.getLayoutParams().width = width;
           EventsBtn.getLayoutParams().width = width;
           ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) EventsBtn.getLayoutParams();
           mlp.setMargins(width+convertToPx(4)+convertToPx(5) ,mlp.topMargin,convertToPx(5),mlp.bottomMargin);
           mlp = (ViewGroup.MarginLayoutParams) leadearsBtn.getLayoutParams();
           mlp.setMargins(convertToPx(5),mlp.topMargin,width+convertToPx(4)+convertToPx(5),mlp.bottomMargin);
       }

       hozez.getLayoutParams().width=convertToPx(4);
       int  mWidth = size.x;
       // Height left for the picture after 180dp of other content: 2160-540=1620 in the example.
       int mHeight =height- convertToPx(180);
       int diffButton= convertToPx(120);
       int diffTop= convertToPx(60);

       // Only on a tall enough screen does the picture become a square of screen width, centred in
       // the free height. In the example, (1620-1080)/2=270, so the top margin is 270+180=450 and
       // the bottom margin is 270+360=630, which with the 1080 picture totals 2160. On other
       // screens the layout's own size stays.
       if (mWidth<mHeight)
       {
           EventImage.getLayoutParams().width=mWidth;
           EventImage.getLayoutParams().height=mWidth;
           int Mmargin= (mHeight-mWidth)/2;
           ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) EventImage.getLayoutParams();
           mlp.setMargins(convertToPx(0),Mmargin+diffTop,convertToPx(0),Mmargin+diffButton);
           EventImage.requestLayout();
       }


   }
    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating. Example: 10dp at density 2.625
     * gives 26.25+0.5, truncated to 26.
     */
    public int convertToPx(int dp)
    {
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }


  /**
   * Builds the search query from the words of search and runs it on a new thread. The result comes
   * back to the handler with arg1 2.
   */
  public void SELECT(final int page,String search){
      startAnimate();
      Tsearch=search;
      String url = "";
      // Splits on single spaces. An empty string gives one empty word, and double spaces give
      // empty words in between. Words after the third are dropped.
      final String [] returnSearchStringArr = search.split(" ");
      switch (returnSearchStringArr.length){

          case 1 :
              url = "http://www.race-search.example/BigSearch.php?page="+page+"&Field1="+returnSearchStringArr[0];
              break;

          case 2 :
              url = "http://www.race-search.example/BigSearch.php?page="+page+"&Field1="+returnSearchStringArr[0]+"&Field2="+returnSearchStringArr[1];
              break;

          default : // the first three words
              url = "http://www.race-search.example/BigSearch.php?page="+page+"&Field1="+returnSearchStringArr[0]+"&Field2="+returnSearchStringArr[1]+"&Field3="+returnSearchStringArr[2];
              break;
      }
      // Every query also carries fixed account parameters and the organizer code.
      url =url + "&usr=USERNAME&sisma=PASSWORD&organizer="+MyApplication.organizer;
      final String finalUrl = url;

      Runnable r = new Runnable()
      {
          @Override
          public void run()
          {

              Message msg = Message.obtain();

              msg.obj = new JsonClass().getJsonEnrollmentBigSearch(finalUrl);
              msg.arg1 = 2;
              handler.sendMessage(msg);
          }

      };

    Thread mythread = new Thread(r);

    // The timer starts before the thread, so searchTimer is set before the handler can cancel it.
    wathcDogSelect();
    mythread.start();


  }


    /**
     * Fetches the event picture for comp on a new thread and posts it with arg1 1. Any exception
     * other than an IOException posts arg1 5 with no obj instead.
     */
    public void getimages() {


        Runnable runnable = new Runnable() {
            @Override
            public void run() {

                Message msg = Message.obtain();
                try {

                    msg.obj=getBitmapFromURL("http://www.event-images.example/tr/"+comp+"/Event.png");
                    msg.arg1 = 1;
                    handler.sendMessage(msg);
                } catch (Exception e) {

                    // The exception text is passed as the log tag and "error" as the message.
                    Log.d(e.toString(),"error");
                    msg.arg1 = 5;
                    handler.sendMessage(msg);
                }

            }
        };
        Thread mythread = new Thread(runnable);
        mythread.setPriority(Thread.MAX_PRIORITY);
       mythread.start();
    }




    /**
     * Search watchdog: after 15 s without results it stops the spinner and re-enables touch with a
     * toast. Its ticks do nothing, and the handler cancels it when results arrive.
     */
    public void wathcDogSelect() {


        searchTimer = new CountDownTimer(15000, 5600) {
            public void onTick(long millisUntilFinished) {

            }

            public void onFinish() {
                stopAnimate();
                Toast.makeText(MainActivity.this,"check your internet conection", Toast.LENGTH_LONG).show();

            }
        }.start();


    }



    /**
     * Picture watchdog: each tick within its 15 s retries the fetch while done is false. At the
     * end it sets done so that no further null result triggers another try, and stops the spinner
     * even if no picture came.
     */
    public void wathcDog() {


        imageTimer = new CountDownTimer(15000, 8600) {
            public void onTick(long millisUntilFinished) {

                if (!done) {

                    cleancashe();
                   getimages();
                }
            }

            public void onFinish() {

                done = true;
                stopAnimate();

            }
        }.start();



    }
    /**
     * Deletes the whole app cache directory. Failures are ignored, because deleteQuietly never
     * throws.
     */
    public void cleancashe(){
        FileUtils.deleteQuietly(MyApplication.getAppContext().getCacheDir());

    }
    /**
     * Returns null when the connection or read throws an IOException, and when the data does not
     * decode as an image. Both cases lead the handler to retry.
     */
    public static Bitmap getBitmapFromURL(String src) {
        try {
            URL url = new URL(src);
            InputStream stream = (InputStream) url.getContent();
            Bitmap myBitmap = BitmapFactory.decodeStream(stream);
            stream.close();
            return myBitmap;
        } catch (IOException e) {

            return null;
        }
    }

    /**
     * Shows the rotating spinner and makes the whole window ignore touches until stopAnimate
     * clears the flag.
     */
    public void startAnimate() {

        RotateAnimation rotate = new RotateAnimation(0.0f, 360.0f, Animation.RELATIVE_TO_SELF,0.5f, Animation.RELATIVE_TO_SELF,0.5f);
        rotate.setDuration(1200);
        rotate.setInterpolator(new LinearInterpolator());
        rotate.setRepeatMode(Animation.RESTART);
        rotate.setRepeatCount(Animation.INFINITE);
        // One full turn every 1200 ms, repeating without end and pivoting on the view's centre.
        findViewById(R.id.activityindicator).startAnimation(rotate);
        activityindicator.setVisibility(View.VISIBLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }
    public void startAnimateWithoutBlock() {

        RotateAnimation rotate = new RotateAnimation(0.0f, 360.0f, Animation.RELATIVE_TO_SELF,0.5f, Animation.RELATIVE_TO_SELF,0.5f);
        rotate.setDuration(1200);
        rotate.setInterpolator(new LinearInterpolator());
        rotate.setRepeatMode(Animation.RESTART);
        rotate.setRepeatCount(Animation.INFINITE);
        findViewById(R.id.activityindicator).startAnimation(rotate);
        activityindicator.setVisibility(View.VISIBLE);
    }

    /**
     * Clearing a flag that was not set has no effect, so this can follow either start method.
     */
    public void stopAnimate(){

        activityindicator.setAnimation(null);
        activityindicator.setVisibility(View.GONE);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }
    /**
     * Uses the application context so the toast still shows after finish closes this screen.
     */
    public void BackAndToast(String Toastmessage){
        Toast.makeText(MyApplication.getAppContext(), Toastmessage, Toast.LENGTH_LONG).show();
        stopAnimate();
        finish();
    }
    @Override
    public void onDestroy() {

        super.onDestroy();
        done = true; // the picture's tries end with the screen
        // Stops both watchdogs so their callbacks do not run on a destroyed screen; searchTimer is
        // null if no search was made.
        imageTimer.cancel();
        if (searchTimer != null) searchTimer.cancel();
        if (btnsound != null) btnsound.release();

       if (bit != null) {
           // Detaches the bitmap from the view before recycling it, so the view never draws a
           // recycled bitmap.
           EventImage.setImageBitmap(null);
           bit.recycle();
           bit = null;
        }

        Runtime.getRuntime().gc();

        finish();

    }
    @Override
    public void onBackPressed()
    {
        // Back first closes an open search panel, using the same steps as the cancel button; only
        // a second press leaves the screen.
        if (searchLAY.getVisibility()==View.VISIBLE) {

            btnsEnable=1;

            Date.setText(compLine.date);
        EventLabel.setText(compLine.description);

            searchLAY.setVisibility(View.GONE);
        LiveIogo.setBackgroundResource(R.mipmap.livecam);
            bigSearch=1;

        }
            else
        super.onBackPressed();

    }
    /**
     * Hides the keyboard when the search field loses focus.
     */
    public void hideKeyboard(View view) {
        InputMethodManager inputMethodManager =(InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Asks the window to show the keyboard, used on a tap and on focus gain.
     */
    public void showKeyboard() {

        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }
    }
