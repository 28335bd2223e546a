/*
 * Lists people found across all events, twenty rows to a page, and opens a person's competition
 * screen when a row is tapped. The first page arrives as JSON in the launching Intent. It goes
 * through the same Handler as server replies, so all pages share one parsing path. Later pages are
 * fetched on a background thread whenever the page spinner's selection changes. The last element
 * of each reply holds only the total row count, which sets the number of pages. A CountDownTimer
 * closes the screen if a page reply is late, and a touch-blocking spinner animation runs while
 * work is pending.
 */
package com.dravitro.ilank.a4sporttr;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import org.apache.commons.io.FileUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class BigSearchActivity extends AppCompatActivity {
    /**
     * The row the user tapped. It is kept until the competition reply arrives, so it can be sent
     * on to PersonalActivity.
     */
    LineInEnrollment Participant;
    int comp=0;
    MediaPlayer btnsound;
    Handler handler;
    ListView listView;
    /**
     * Total matching rows reported by the server, read from the comp field of the reply's last
     * element.
     */
    int CountRow = 0;
    Button NextBtn,PrevBtn;
    /**
     * Current page, counted from 1. Spinner entry k holds the text k+1.
     */
    int NumPage = 1;
    int NumOfPages = 0;
    int TotalState = 0;
    String AppLanguage;
    int sexState=0;
    String[] data;
    String[] images;
    String[] results;
    String[] scores;
    Spinner spinnerPages;
    int RollsState=0;
    int selectedRoll=0;
    String selectedSex="";
    String ToSearch = "";
    ImageView activityindicator;
    TextView raceName;

    /**
     * When this is 2, a rebuilt spinner keeps the current page selected. Any other value selects
     * the first entry.
     */
    int doONcountVersion=0;

    /**
     * Rows of the page on screen with the count element already removed, so list positions index
     * it directly.
     */
    LineInEnrollment[] lineInEnrollment;
    boolean roolStart = true;
    boolean sexStart = true;
    /**
     * Set to false right after the spinner is refilled. The selection event caused by the refill
     * is then absorbed instead of loading the same page again.
     */
    boolean canSelect=false;
    Object Lock = new Object();
    /**
     * Held by the reply branches of the handler while they replace the row and text arrays.
     */
    Object Lock2 = new Object();
    /**
     * Index 1 is set when a page request times out.
     */
    int[] loaded = new int[2];

    CountDownTimer countDownTimer1=null;
    /**
     * Watchdog for the running page request. It is cancelled when the reply arrives, when the
     * screen closes, or on error.
     */
    CountDownTimer countDownTimer2=null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_big_search);
        listView = (ListView) findViewById(R.id.listview);
        Intent i = getIntent();
        // JSON array of LineInEnrollment for the first page, in the same shape as a server reply,
        // with the count element included.
        String Selected = i.getStringExtra("MyObjectAsString");
        AppLanguage = i.getStringExtra("AppLanguage");
        Gson gson = new Gson();
        lineInEnrollment = gson.fromJson(Selected, LineInEnrollment[].class);
        ToSearch = i.getStringExtra("ToSearch");
        NextBtn = (Button) findViewById(R.id.NextBtn);
        PrevBtn = (Button) findViewById(R.id.PrevBtn);
        spinnerPages= (Spinner) findViewById(R.id.spinnerPages);
        btnsound = MediaPlayer.create(this, R.raw.btn5);
        activityindicator = (ImageView)findViewById(R.id.activityindicator);
        raceName = (TextView)findViewById(R.id.raceName);

        // The first page is shown first, so there is no previous page to go to.
        PrevBtn.setVisibility(View.GONE);
        // Clears the whole application cache directory each time this screen opens.
        cleancashe();

        // Any value other than E gets the Hebrew heading.
        if (AppLanguage.equals("E"))
            raceName.setText("Search in all Events");
        else
            raceName.setText("חיפוש בכל האירועים");
        handler  = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                // Reply to a page request from SELECT. It runs on the thread that created the
                // handler, which is the main thread here, so it may touch views.
                if (msg.arg1 == 1)
                {
                    synchronized (Lock2) {
                        try {
                            // Without this cancel, the watchdog would still close the screen 15
                            // seconds after the request was sent.
                            countDownTimer2.cancel();
                            lineInEnrollment = (LineInEnrollment[]) msg.obj;
                            // the last entry only carries the total row count
                            LineInEnrollment[] lineInEnrollment2 = new LineInEnrollment[lineInEnrollment.length-1];
                            for (int i=0;i<lineInEnrollment.length-1;i++)
                            {
                                lineInEnrollment2[i] = lineInEnrollment[i];
                            }
                            CountRow = lineInEnrollment[lineInEnrollment.length-1].comp;
                            // Rounds CountRow/20 up. For example, 45 rows give (45+19)/20 = 3
                            // pages, 40 rows give 2, and 0 rows give 0 spinner entries.
                            NumOfPages = (CountRow + 19) / 20;
                            lineInEnrollment = lineInEnrollment2;
                            // Cleared before the spinner is refilled, so the selection event that
                            // the refill fires does not start another load.
                            canSelect = false;

                            if (doONcountVersion ==2)
                            {
                                // Keeps the spinner on the page just loaded. NumPage counts from
                                // 1, while spinner positions count from 0.
                                InsertoSpiner(NumOfPages, 1, NumPage - 1);
                            }
                            else
                            {
                                InsertoSpiner(NumOfPages, 1, 0);
                            }

                            data = new String[lineInEnrollment.length];
                            images = new String[lineInEnrollment.length];
                            results = new String[lineInEnrollment.length];
                            scores = new String[lineInEnrollment.length];

                            // Builds four parallel arrays with one element per row: the name made
                            // from Pname and Fname, CompDate, compName and score.
                            for (int i = 0; i < lineInEnrollment.length; i++) {
                                data[i] = lineInEnrollment[i].Pname + " " + lineInEnrollment[i].Fname;
                                results[i] = lineInEnrollment[i].CompDate;
                                images[i] = lineInEnrollment[i].compName + "";
                                scores[i] = lineInEnrollment[i].score + "";
                            }

                            ListVieaAdapter7 adapter2 = new ListVieaAdapter7(BigSearchActivity.this, images, data, results, scores);
                            listView.setAdapter(adapter2);
                            SetButtonVisibility();
                            stopAnimate();

                        } catch (Exception ex) {
                            BackAndToast("please check your internet connection");
                        }
                    }

                }
                else if (msg.arg1 == 2)
                {
                    synchronized (Lock2) {
                        try {
                            lineInEnrollment = (LineInEnrollment[]) msg.obj;
                            LineInEnrollment[] lineInEnrollment2 = new LineInEnrollment[lineInEnrollment.length-1];
                            for (int i=0;i<lineInEnrollment.length-1;i++)
                            {
                                lineInEnrollment2[i] = lineInEnrollment[i];
                            }
                            CountRow = lineInEnrollment[lineInEnrollment.length-1].comp;
                            NumOfPages = (CountRow + 19) / 20;
                            lineInEnrollment = lineInEnrollment2;
                            canSelect = false;

                            if (doONcountVersion ==2)
                            {
                                InsertoSpiner(NumOfPages, 1, NumPage - 1);
                            }
                            else
                            {
                                InsertoSpiner(NumOfPages, 1, 0);
                            }

                            data = new String[lineInEnrollment.length];
                            images = new String[lineInEnrollment.length];
                            results = new String[lineInEnrollment.length];
                            scores = new String[lineInEnrollment.length];

                            for (int i = 0; i < lineInEnrollment.length; i++) {
                                data[i] = lineInEnrollment[i].Pname + " " + lineInEnrollment[i].Fname;
                                results[i] = lineInEnrollment[i].CompDate;
                                images[i] = lineInEnrollment[i].compName + "";
                                scores[i] = lineInEnrollment[i].score + "";
                            }

                            ListVieaAdapter7 adapter2 = new ListVieaAdapter7(BigSearchActivity.this, images, data, results, scores);
                            listView.setAdapter(adapter2);
                            SetButtonVisibility();
                            stopAnimate();

                        } catch (Exception ex) {
                            BackAndToast("please check your internet connection");
                        }
                    }

                }
                else if (msg.arg1 == 4)
                {
                    stopAnimate();
                    try {
                        // Only the first competition line of the reply is used. An empty or null
                        // reply falls through to the catch.
                        LineInMain lineInMain = ((LineInMain[])msg.obj)[0];
                        // Hands the tapped row, its competition number and that competition line
                        // to PersonalActivity as strings.
                        Intent i = new Intent(BigSearchActivity.this, PersonalActivity.class);
                        Gson gson = new Gson();
                        String Selected = gson.toJson(Participant);
                        String selectedComp = gson.toJson(lineInMain);

                        i.putExtra("MyObjectAsString", Selected);
                        i.putExtra("comp",lineInMain.comp+"");
                        i.putExtra("compline", selectedComp);
                        i.putExtra("AppLanguage", AppLanguage);
                        startActivity(i);
                    } catch (Exception ex) {
                        BackAndToast("please check your internet connection");
                    }
                }
            }

        };

        // Set before the local page is posted, so its rebuilt spinner selects NumPage - 1, which
        // is entry 0 for page 1.
        doONcountVersion =2;
        // Queues the Intent rows on the handler instead of parsing them here. They are processed
        // after onCreate returns, just like any server reply.
        SELECTImagine();
        // Type 3 matches no branch of InsertoSpiner, so this call leaves the spinner as it is.
        InsertoSpiner(0, 3, 0);
        findViewById(R.id.spinnerPages).setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false lets the spinner handle the touch as usual.
                return false;
            }
        });


        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes the trimmed array, which matches the adapter rows one to one.
                Participant = lineInEnrollment[position];
                // Blocks touches until the competition reply arrives or the screen closes.
                startAnimate();
                getComp(Participant.comp);
            }
        });

        spinnerPages.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                        // Reads the page number from the entry text, which InsertoSpiner fills
                        // with 1 to N.
                        NumPage = Integer.parseInt(spinnerPages.getSelectedItem().toString());
                        SetButtonVisibility();
                        // Set before loading, so the reply keeps this page selected in the rebuilt
                        // spinner.
                        doONcountVersion = 2;
                        // the first selection after filling the spinner does not reload
                        if (canSelect)
                            SELECT(NumPage, ToSearch);
                        else
                            canSelect = true;

                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {
                        Toast.makeText(BigSearchActivity.this, "nothinh ", Toast.LENGTH_SHORT).show();
                    }
                });



        NextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PrevBtn.setVisibility(View.VISIBLE);
                // Only refills the spinner with the next page selected. Loading that page is left
                // to the spinner's selection listener, which sets doONcountVersion back to 2.
                doONcountVersion =0;
                NumPage ++;
                InsertoSpiner(NumOfPages, 1, NumPage -1);
                SetButtonVisibility();
            }
        });

        PrevBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NextBtn.setVisibility(View.VISIBLE);
                NumPage --;
                // Moving the spinner is what loads the earlier page, through the selection
                // listener.
                spinnerPages.setSelection(NumPage -1);
                SetButtonVisibility();
            }
        });

    }

    /**
     * Only type 1 does anything. It replaces the adapter with entries 1 to TickCount and selects
     * position Selected, counted from 0. For example, a TickCount of 3 gives the entries 1, 2 and
     * 3.
     */
    public void InsertoSpiner(int TickCount, final int type,int Selected)
    {
        if (type ==1 )
        {
            final String[] Tick = new String[TickCount];
            for (int k=0;k<TickCount;k++)   {
                Tick[k] = (k+1)+"";
            }

            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,R.layout.spinner_item1,Tick);
            adapter.setDropDownViewResource(R.layout.drop_down1);
            spinnerPages.setAdapter(adapter);
            spinnerPages.setSelection(Selected);
        }

    }

    /**
     * Posts the Intent rows as an arg1 2 message, so they go through the same parsing as a page
     * reply.
     */
    public void SELECTImagine( )
    {
        Message msg = Message.obtain();
        msg.obj = lineInEnrollment;
        msg.arg1 = 2;
        handler.sendMessage(msg);
    }

    /**
     * Loads one page for up to three search words. It starts the animation and the watchdog, then
     * fetches on a new thread and posts the result as an arg1 1 message.
     */
    public void SELECT(int PageNum, String searchText)
    {
        // Stops the previous watchdog, so it cannot close the screen while the new request runs.
        if (countDownTimer2 != null)
            countDownTimer2.cancel();
        startAnimate();
        // Splits on single spaces. For example, a b c d fills Field1 to Field3 with a, b and c.
        // Text made only of spaces gives no words and an empty base URL.
        String[] searchWords = searchText.split(" ");
        final String url;
        if (searchWords.length == 1)
            url = "http://www.results-server.example/BigSearch.php?page="+PageNum+"&Field1="+encodeParam(searchWords[0]);
        else if (searchWords.length==2)
            url = "http://www.results-server.example/BigSearch.php?page="+PageNum+"&Field1="+encodeParam(searchWords[0])+"&Field2="+encodeParam(searchWords[1]);
        else if (searchWords.length>=3) // the first three words
            url = "http://www.results-server.example/BigSearch.php?page="+PageNum+"&Field1="+encodeParam(searchWords[0])+"&Field2="+encodeParam(searchWords[1])+"&Field3="+encodeParam(searchWords[2]);
        else
            url="";
        // Every page request also carries the usr, sisma and organizer fields.
        final String url2 = url+"&usr=YOUR_USERNAME&sisma=YOUR_PASSWORD&organizer="+MyApplication.organizer;
        Runnable r = new Runnable() {
            @Override
            public void run() {
                Message msg = Message.obtain();
                msg.obj = new JsonClass().getJsonEnrollmentBigSearch(url2);
                msg.arg1 = 1;
                handler.sendMessage(msg);
            }
        };
        Thread t = new Thread(r);
        wathcDogSelect(url2);
        t.start();
    }



    /**
     * URL-encodes one search word as UTF-8, so a space becomes + and non-ASCII letters become
     * percent escapes. On an encoding error the word is used unchanged.
     */
    private static String encodeParam(String value)
    {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    /**
     * Gives the request 15 seconds. The 11-second ticks do nothing; when time runs out, the screen
     * closes with a message.
     */
    public void wathcDogSelect(final String url)
    {
        countDownTimer2 = new CountDownTimer(15000,11000) {
            @Override
            public void onTick(long l) {

            }

            @Override
            public void onFinish() {
                loaded[1] =1;
                BackAndToast("please check your internet connection");
            }
        }.start();
    }


    /**
     * Common exit for errors and timeouts. The toast uses the application context, so it stays on
     * screen after this activity finishes. It then stops both timers and the animation.
     */
    public void BackAndToast(String message)
    {
        Toast.makeText(MyApplication.getAppContext(), message, Toast.LENGTH_LONG).show();
        if (countDownTimer1 != null)
            countDownTimer1.cancel();
        if (countDownTimer2 != null)
            countDownTimer2.cancel();
        stopAnimate();
        finish();
    }

    /**
     * Hides Previous on page 1 and Next on the last page. For example, with 3 pages, page 2 shows
     * both buttons.
     */
    public void SetButtonVisibility()
    {
        if (NumPage == 1)
            PrevBtn.setVisibility(View.GONE);
        else
            PrevBtn.setVisibility(View.VISIBLE);

        if (NumPage == NumOfPages)
            NextBtn.setVisibility(View.GONE);
        else
            NextBtn.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        if (countDownTimer2 != null)
            countDownTimer2.cancel();
        // Frees the sound player created in onCreate.
        if (btnsound != null)
            btnsound.release();
    }

    public void cleancashe()
    {
        Context context = MyApplication.getAppContext();
        // deleteQuietly swallows errors, so a failed delete goes unnoticed and the screen opens
        // anyway.
        FileUtils.deleteQuietly(context.getCacheDir());
    }

    public void startAnimate()
    {
        // One clockwise turn around the view's centre every 1200 ms, repeated without end.
        RotateAnimation anim = new RotateAnimation(0.0f, 360.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        anim.setDuration(1200);
        anim.setInterpolator(new LinearInterpolator());
        anim.setRepeatMode(Animation.RESTART);
        anim.setRepeatCount(Animation.INFINITE);
        findViewById(R.id.activityindicator).startAnimation(anim);
        activityindicator.setVisibility(View.VISIBLE);
        // Makes the whole window ignore touches until stopAnimate clears the flag. Every path
        // after startAnimate must reach stopAnimate or finish, or the screen stays frozen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    public void stopAnimate()
    {
        activityindicator.setAnimation(null);
        activityindicator.setVisibility(View.GONE);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    /**
     * Fetches the competition line for comp on a new thread and posts it as an arg1 4 message.
     * Unlike SELECT, it starts no watchdog.
     */
    public void getComp(final int comp)
    {
        final String url;
        url = "http://www.results-server.example/MainCustom.php?comp="+comp;

        // Carries the usr and sisma fields but no organizer field.
        final String url2 = url+"&usr=YOUR_USERNAME&sisma=YOUR_PASSWORD";
        Runnable r = new Runnable() {
            @Override
            public void run() {
                Message msg = Message.obtain();
                msg.obj = new JsonClass().getJsonMain(url2);
                msg.arg1 = 4;
                handler.sendMessage(msg);
            }
        };
        Thread t = new Thread(r);
        t.start();
    }
}
