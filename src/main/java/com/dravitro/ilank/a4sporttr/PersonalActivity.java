/*
 * Shows one participant's race results page. The participant and the race arrive as JSON extras,
 * and the header and result labels are filled at once. The photo, the club symbol and the split
 * times are fetched on worker threads, which post back to one main-thread Handler with a message
 * code in arg1. The five slots of loaded track readiness; once all are set, the spinner is hidden,
 * a screenshot is kept for sharing and touches are enabled again. Two countdown watchdogs mark the
 * photo and splits slots done if the network stalls. A chain of sizing methods stacks the visible
 * sections through the shared Papa string, and favorites go through the SQLite helper.
 */
package com.dravitro.ilank.a4sporttr;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.StrictMode;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.io.FileUtils;

public class PersonalActivity extends AppCompatActivity {
    /**
     * Helper over the local favorites table; getFavoriates reads it and the star button adds and
     * deletes rows.
     */
    SqliteDB sqliteDB;
    /**
     * Bib numbers of the favorites for the current race, rebuilt by getFavoriates and searched by
     * isFavoriate.
     */
    int[] favorBibs;
    String AppLanguage;
    /**
     * Time-text helper; its sandwich and sandwich24 results are the texts shown for elapsed and
     * clock times.
     */
    Culculator culculator;
    TextView LabelOfSexPos, LabelOfCatPos, Labelswim, Labelrun, Labelbike, LabelT1, LabelT2, LabelSexPos, LabelCatPos, splitTime, splitAllTime, LabelClub, LabelPersonal, LabelOfPersonal, Labelresult2, LabelOfresult2, textView5, splitOmedR, splitOmedL, LineOmed, LineShocev, LineShocevMid, LineOmedDown, LabelNumber, LabelCat, LabelName, hozez, LabelPositionBack, LineShocevDown, LineShocevUp, LineShocevDownDown, LineOmedLeft, LineOmedRight, TopLine, splitsLabel, bottomLine, LabelOfBackVideo, labelVideoIshi,midLine, Labelresult, LabelOfresult;
    /**
     * WidthAll holds the screen width in pixels, set by Stri2 and afterTriSizing and read by
     * getRightMargin.
     */
    int f6=0,WidthAll=0;
    /**
     * Screenshot of the finished page, taken once all loaded slots are set and handed to share2 by
     * both share buttons.
     */
    Bitmap bitmapp;
    /**
     * Downloaded participant photo; it stays null until the photo message brings one, and the
     * enlarge button does nothing while it is null.
     */
    public Bitmap bit = null;
    /**
     * Monitor held around the photo and splits branches of the handler.
     */
    Object Lock = new Object();
    int f;
    int f1,f2,f3,f4,f5;
    /**
     * Set here in onCreate from convertToPx and set again in sizing.
     */
    int spacing;
    int version=0;
    String swimRes="",bikeRes="",runRes="";
    /**
     * Parallel arrays for the splits list: step names, elapsed times and clock times, one entry
     * per filtered split.
     */
    String[] data,results,images;
    ImageView ImagePersonal;
    MediaPlayer btnsound;
    ImageView imgswim,imgrun,imgbike,starImg,agudaImg;
    TextView LabelswimPos,LabelbikePos,LabelrunPos;
    ListView listview3;
    Button resizeBtn, share, shareLogo,Videobtn, mycompetitors, mapa, gavia, simulationBtn;
    Button mapBall;
    TextView racename;
    RelativeLayout PosLay,SplitLay,ResLay,ResLay2,VidLay,ImgLay,TriLay;
    ScrollView ScrollView;
    int comp=0;
    /**
     * Papa carries the section last placed by the sizing chain; triPlaces holds the
     * comma-separated swim, bike and run places from the splits response.
     */
    String Papa="",triPlaces="";
    /**
     * Photo watchdog created by wathcDogImg and cancelled by the photo message.
     */
    CountDownTimer countDownTimer = null;
    /**
     * Splits watchdog created by wathcDogSplits and cancelled by each splits message.
     */
    CountDownTimer countDownTimer2 = null;
    /**
     * Whether the star currently shows the participant as a favorite; the star click and
     * updateFavorites keep it matched with the database.
     */
    boolean isStar=false;
    /**
     * True only until the first onResume, whose favorite check onCreate has already done.
     */
    boolean started=true;
    ImageView activityindicator;
    /**
     * Places per triathlon leg read from triPlaces; sectionPosCount is the category total, used as
     * the denominator for those places.
     */
    int swimPos=0,bikePos=0,runPos=0,sectionPosCount=0;
    /**
     * Copy of the race line as received, kept even when compline is switched to its linked race;
     * the photo address and the competitors button use it.
     */
    LineInMain BaseCompLine=null;
    LineInEnrollment Participant;
    /**
     * Race line currently shown; onCreate replaces it with its linked race when the participant
     * belongs to that one.
     */
    LineInMain compline;
    /**
     * Bound to the main looper, so messages posted by worker threads update views on the UI
     * thread.
     */
    Handler handler;
    /**
     * Readiness slots: 0 is set at creation and by code 1, then 1 photo, 2 splits, 3 gender place,
     * 4 category place. checkzeros needs all five at 1.
     */
    int[] loaded;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal);
        // Overwritten later in this method when sizing runs.
        spacing=convertToPx(60);
        culculator=new Culculator();
        LabelOfresult2 = (TextView) findViewById(R.id.LabelOfresult2);
        Labelresult2 = (TextView) findViewById(R.id.Labelresult2);
        ResLay = (RelativeLayout) findViewById(R.id.ResLay);
        ResLay2 = (RelativeLayout) findViewById(R.id.ResLay2);
        PosLay = (RelativeLayout) findViewById(R.id.PosLay);
        SplitLay = (RelativeLayout) findViewById(R.id.SplitLay);
        VidLay = (RelativeLayout) findViewById(R.id.VidLay);
        ImgLay=(RelativeLayout) findViewById(R.id.ImgLay);
        TriLay=(RelativeLayout) findViewById(R.id.TriLay);
        imgswim=(ImageView) findViewById(R.id.imgswim);
        imgbike=(ImageView) findViewById(R.id.imgbike);
        imgrun=(ImageView) findViewById(R.id.imgrun);
        starImg=(ImageView) findViewById(R.id.starImg);
        agudaImg=(ImageView) findViewById(R.id.agudaImg);
        racename=(TextView) findViewById(R.id.raceName);
        splitOmedR=(TextView) findViewById(R.id.splitOmedR);
        splitOmedL=(TextView) findViewById(R.id.splitOmedL);
        LineOmed=(TextView) findViewById(R.id.LineOmed);
        LabelClub=(TextView) findViewById(R.id.LabelClub);
        textView5=(TextView) findViewById(R.id.textView5);
        LabelswimPos=(TextView) findViewById(R.id.LabelswimPos);
        LabelbikePos=(TextView) findViewById(R.id.LabelbikePos);
        LabelrunPos=(TextView) findViewById(R.id.LabelrunPos);
        hozez=(TextView) findViewById(R.id.hozez);
        LabelPositionBack=(TextView) findViewById(R.id.LabelPositionBack);
        LineShocev=(TextView) findViewById(R.id.LineShocev);
        btnsound= MediaPlayer.create(this,R.raw.btn5);
        LabelOfSexPos=(TextView) findViewById(R.id.LabelOfSexPos);
        LabelOfCatPos=(TextView) findViewById(R.id.LabelOfCatPos);
        Labelrun=(TextView) findViewById(R.id.Labelrun);
        Labelbike=(TextView) findViewById(R.id.Labelbike);
        LabelT1=(TextView) findViewById(R.id.LabelT1);
        LabelT2=(TextView) findViewById(R.id.LabelT2);
        LineOmedDown=(TextView) findViewById(R.id.LineOmedDown);
        LineShocevDownDown=(TextView) findViewById(R.id.LineShocevDownDown);
        Labelswim=(TextView) findViewById(R.id.Labelswim);
        LineShocevMid=(TextView) findViewById(R.id.LineShocevMid);
        splitTime=(TextView) findViewById(R.id.splitTime);
        splitAllTime=(TextView) findViewById(R.id.splitAllTime);
        ScrollView=(ScrollView) findViewById(R.id.ScrollView);
        resizeBtn=(Button) findViewById(R.id.resizeBtn);
        simulationBtn=(Button) findViewById(R.id.simulationBtn);
        Videobtn = (Button) findViewById(R.id.Videobtn);
        mycompetitors =(Button)findViewById(R.id.mycompetitors);
        mapa = (Button)findViewById(R.id.mapa);
        gavia =(Button) findViewById(R.id.gavia);
        mapBall =(Button) findViewById(R.id.mapBall);

        share=(Button) findViewById(R.id.share);
        shareLogo=(Button) findViewById(R.id.shareLogo);
        LabelName=(TextView) findViewById(R.id.LabelName);

        LabelCat=(TextView) findViewById(R.id.LabelCat);
        LabelNumber=(TextView) findViewById(R.id.LabelNumber);
        ImagePersonal = (ImageView) findViewById(R.id.ImagePersonal);
        LabelCatPos=(TextView) findViewById(R.id.LabelCatPos);
        TopLine=(TextView) findViewById(R.id.TopLine);
        LineOmedLeft=(TextView) findViewById(R.id.LineOmedLeft);
        LineOmedRight=(TextView) findViewById(R.id.LineOmedRight);
        LineShocevDown=(TextView) findViewById(R.id.LineShocevDown);
        LineShocevUp=(TextView) findViewById(R.id.LineShocevUp);
        LabelSexPos=(TextView) findViewById(R.id.LabelSexPos);
        splitsLabel=(TextView) findViewById(R.id.splitsLabel);
        bottomLine= (TextView) findViewById(R.id.bottomLine);
        LabelOfBackVideo=(TextView) findViewById(R.id.LabelOfBackVideo);
        labelVideoIshi = (TextView) findViewById(R.id.labelVideoIshi);
        midLine=(TextView) findViewById(R.id.midLine);
        LabelPersonal=(TextView) findViewById(R.id.LabelPersonal);
        LabelOfPersonal=(TextView) findViewById(R.id.LabelOfPersonal);
        Labelresult=(TextView) findViewById(R.id.Labelresult);
        LabelOfresult=(TextView) findViewById(R.id.LabelOfresult);
        listview3 = (ListView) findViewById(R.id.listview3);
        activityindicator = (ImageView) findViewById(R.id.activityindicator);
        // Starts the spinner and blocks touches; they stay blocked until every loaded slot is set.
        startAnimate();
        sqliteDB = new SqliteDB(this);

        // The caller passes the participant and the race as JSON strings; comp arrives as a string
        // extra and must parse as an int.
        String MyObjectAsString = this.getIntent().getStringExtra("MyObjectAsString");
        String complineAsString = this.getIntent().getStringExtra("compline");
        Gson gson = new Gson();
        Participant = gson.fromJson(MyObjectAsString, LineInEnrollment.class);
        this.compline = gson.fromJson(complineAsString, LineInMain.class);
        comp = Integer.parseInt(this.getIntent().getStringExtra("comp").toString());
        // The copy keeps the race line as received, before compline may be replaced by its linked
        // race below.
        BaseCompLine = new LineInMain(this.compline);
        // A participant whose comp differs from the received race is shown under compline.other,
        // and comp follows it so favorites and splits use that race.
        if(Participant.comp!=this.compline.comp){
            this.compline=this.compline.other;
            comp=this.compline.comp;
        }
        AppLanguage = this.getIntent().getStringExtra("AppLanguage");
        LabelName.setText(Participant.Fname + " " + Participant.Pname);
        LabelCat.setText(Participant.sectionName + "");
        LabelNumber.setText(Participant.number + "");
        LabelClub.setText(Participant.club);
        // sandwich from the base start to the finish gives the personal time; when it comes back
        // empty, the score is shown instead.
        String personalTime=culculator.sandwich(Participant.BstartTime, Participant.endTime);
        String personalText = (personalTime.equals("") ? Participant.score : personalTime);
        // For language H, titles and values go into the views as named. In the other branch with
        // showPersonal set, values go into the LabelOf views and titles into the Label views.
        if (AppLanguage.equals("H")) {
            mapa.setText("המפה שלי");
            mycompetitors.setText("המתחרים שלי");
            LabelOfPersonal.setText("זמן אישי:");
            LabelOfresult.setText("תוצאה:");
            LabelOfresult2.setText("תוצאה");
            share.setText("שתף את הדף");
            LabelPersonal.setText(personalText);
            Labelresult.setText(Participant.score);
            Labelresult2.setText(Participant.score);
        } else {
            mapa.setText("My map");
            mycompetitors.setText("competitors");
            share.setText("Share Page");
            // showPersonal picks which of the two result blocks is filled; sizingRes hides the
            // other one.
            if(this.compline.showPersonal==1) {
                LabelOfresult.setText(Participant.score);
                Labelresult.setText("Result");
                LabelOfPersonal.setText(personalText);
                LabelPersonal.setText("Personal");
            }else {
                LabelOfresult2.setText("Result");
                Labelresult2.setText(Participant.score);
            }
        }
        racename.setText(this.compline.description);

        // Slot 0 is set here. The photo slot is set below when no photo will load, and the other
        // slots by messages or watchdogs.
        loaded = new int[5];
        loaded[0] = 1;
        setLanguageUI();
        getFavoriates();
        // Favorite state is read before the star is shown, so its first image matches the
        // database.
        if (isFavoriate(Participant.number)==1) {
            starImg.setBackgroundResource(R.mipmap.star0per);
            isStar = true;
        } else {
            starImg.setBackgroundResource(R.mipmap.star1per);
            isStar = false;
        }
        starImg.setVisibility(View.VISIBLE);

        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Code 1 replaces compline with the first race line of the array and sets slot 0.
                if (msg.arg1 == 1) {
                    loaded[0] = 1;

                    LineInMain[] list = (LineInMain[]) msg.obj;
                    compline = list[0];
                    // Every branch finishes the same way: hide the spinner first so it is not
                    // captured, draw the screenshot, then clear the touch block in stopAnimate.
                    if (checkzeros() == 1) {
                        stopAnimateFake();
                        bitmapp = screenShot(getWindow().findViewById(android.R.id.content));
                        stopAnimate();
                    }
                } else if (msg.arg1 == 2) {
                    // Code 2 brings the photo or null. It is applied only while slot 1 is still 0,
                    // so a photo arriving after the six-second watchdog has fired is dropped.
                    synchronized (Lock) {
                        try {
                            countDownTimer.cancel();
                            if (loaded[1] == 0) {

                                bit = (Bitmap) msg.obj;
                                if (bit != null) {
                                    ImagePersonal.setImageBitmap(bit);
                                    ImagePersonal.setBackgroundColor(Color.WHITE);
                                    loaded[1] = 1;
                                } else if (bit == null) {
                                    cleancashe();
                                    loaded[1] = 1;
                                    countDownTimer.cancel();
                                }
                                if (checkzeros() == 1) {
                                    stopAnimateFake();
                                    bitmapp = screenShot(getWindow().findViewById(android.R.id.content));
                                    stopAnimate();
                                }
                            }
                        } catch (Exception e){
                            // Any exception in this branch shows a toast and closes the screen.
                            BackAndToast("please check your internet connection");
                        }

                    }
                }
                else if (msg.arg1 ==3){
                    synchronized (Lock) {
                        try {
                            // Code 3 carries the splits. The first reply to arrive sets slot 2, so
                            // later replies from retries are ignored.
                            countDownTimer2.cancel();
                            if (loaded[2] == 0) {
                                // the last line carries the counts, not a split
                                LineInChipAllTimes[] chiplines = (LineInChipAllTimes[])msg.obj;
                                // An empty array makes this size negative, which throws into the
                                // catch below and closes the screen.
                                LineInChipAllTimes[] chiplines1 = new LineInChipAllTimes[chiplines.length - 1];
                                for (int i = 0; i < chiplines.length - 1; i++) {
                                    chiplines1[i] = chiplines[i];
                                }
                                // The trailer line reuses fields: chipNumber holds the gender
                                // total, Time the category total and stepName the thinning spec
                                // for Dilute. A non-numeric total throws into the outer catch.
                                int genderTotal = Integer.parseInt(chiplines[chiplines.length - 1].chipNumber);
                                int categoryTotal = Integer.parseInt(chiplines[chiplines.length - 1].Time);
                                sectionPosCount=categoryTotal;
                                String diluteSpec = chiplines[chiplines.length - 1].stepName;
                                // Leg places come as swim,bike,run. A parse failure is swallowed
                                // and leaves any place not yet parsed at 0, and the place row is
                                // added only when at least one place is positive.
                                if(PersonalActivity.this.compline.Type.equals("tri")) {
                                    triPlaces=chiplines[chiplines.length - 1].triPlaces;
                                    String[] strings=triPlaces.split(",");
                                    try {
                                        swimPos=Integer.parseInt(strings[0]);
                                        bikePos=Integer.parseInt(strings[1]);
                                        runPos=Integer.parseInt(strings[2]);
                                        if(runPos>0||bikePos>0||swimPos>0){
                                            afterTriSizing();
                                        }
                                    }catch (Exception e){}
                                }
                                // The totals go out as codes 4 and 5 to this same handler, so
                                // their labels are filled after this message has finished.
                                Message msg1 = Message.obtain();
                                msg1.arg2 = genderTotal;
                                msg1.arg1 = 4;
                                handler.sendMessage(msg1);
                                Message msg2 = Message.obtain();
                                msg2.arg2 = categoryTotal;
                                msg2.arg1 = 5;
                                handler.sendMessage(msg2);

                                if(chiplines1.length>0) {
                                    chiplines1 = filterSplits(chiplines1,Participant.startTime,diluteSpec);
                                }


                                data = new String[chiplines1.length];
                                results = new String[chiplines1.length];
                                images = new String[chiplines1.length];
                                ViewGroup.LayoutParams par = listview3.getLayoutParams();
                                int space=1;
                                float fpx=1.0f;
                                float rowsPerInch=3.835f;
                                // fpx is one inch in pixels along x, and each row gets the ceiling
                                // of an inch divided by rowsPerInch. At xdpi 420: 420/3.835 =
                                // 109.5, ceiling 110, so five splits make a 550 px list that shows
                                // every row without scrolling itself.
                                fpx=TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_IN,space,getResources().getDisplayMetrics());
                                par.height = (int)Math.ceil(fpx/rowsPerInch)*chiplines1.length;

                                listview3.setLayoutParams(par);

                                for (int i =0; i < chiplines1.length; i++) {
                                    data[i] = "";
                                    results[i] = "";
                                    images[i] = "";
                                }
                                for (int i = 0; i < chiplines1.length; i++) {
                                    data[i] = chiplines1[i].stepName;
                                    // With SplitsPersonal set and a base start present, splits are
                                    // measured from the base start; otherwise they are measured
                                    // from the participant's own start.
                                    if(PersonalActivity.this.compline.SplitsPersonal==1&&!Participant.BstartTime.equals("")) {
                                        results[i] = culculator.sandwich(Participant.BstartTime, chiplines1[i].Time);
                                    }else {
                                        results[i] = culculator.sandwich(Participant.startTime, chiplines1[i].Time);
                                    }
                                    images[i] = chiplines1[i].Time;
                                }
                                if (results.length > 0) {
                                    images[0] = results[0];
                                }
                                // The clock column takes each split's time through sandwich24,
                                // measured from midnight.
                                for (int i = 0; i < chiplines1.length; i++) {
                                    images[i] = culculator.sandwich24("00:00:00.00", chiplines1[i].Time);
                                }
                                // For this one comp value only, reduce4 moves the clock times back
                                // four hours; a parse error leaves them as they are.
                                if (comp == 1226) {
                                    try {
                                        reduce4(images);
                                    }catch (Exception e){}
                                }
                                // The adapter takes elapsed times, step names and clock times in
                                // that order, as three arrays of equal length.
                                ListVieaAdapter3 listAdapter = new ListVieaAdapter3(PersonalActivity.this, results, data, images);
                                listview3.setAdapter(listAdapter);
                                // Scrolls the outer view to the top after the list has grown,
                                // before the page is captured.
                                ScrollView.smoothScrollTo(0, 0);
                                loaded[2] = 1;
                                 // isTriathlon decides whether the leg breakdown is shown, while
                                 // Type "tri" alone decides whether leg places are read.
                                 if(PersonalActivity.this.compline.isTriathlon==1){
                                     setTriTimes(chiplines1);
                                 }
                                scrollToTop();
                                if (checkzeros() == 1) {
                                    stopAnimateFake();
                                    bitmapp = screenShot(getWindow().findViewById(android.R.id.content));
                                    stopAnimate();
                                }
                            }
                        }catch (Exception e){
                            BackAndToast("please check your internet connection");
                        }
                    }
                }
                else if (msg.arg1 ==4){
                    // Code 4 shows the gender place over the gender total, for example 12/340.
                    int place = msg.arg2;
                    LabelSexPos.setText(Participant.RollPlaceSex + "/" + place);
                    loaded[3] = 1;
                    if (checkzeros() == 1) {
                        stopAnimateFake();
                        bitmapp = screenShot(getWindow().findViewById(android.R.id.content));
                        stopAnimate();
                    }
                }
                else if (msg.arg1 ==5){
                    // Code 5 shows the category place over the category total.
                    int place = msg.arg2;
                    LabelCatPos.setText(Participant.SectionPlace + "/" + place);
                    loaded[4] = 1;
                    if (checkzeros() == 1) {
                        stopAnimateFake();
                        bitmapp = screenShot(getWindow().findViewById(android.R.id.content));
                        stopAnimate();
                    }
                }

                else if (msg.arg1 ==6){
                    // Code 6 shows the club symbol when one was decoded; it has no loaded slot, so
                    // the page never waits for it.
                    try {
                        Bitmap symbol=(Bitmap) msg.obj;
                        if(symbol!=null) {
                            agudaImg.setImageBitmap((Bitmap) msg.obj);
                            agudaImg.setBackgroundColor(Color.WHITE);
                            agudaImg.setVisibility(View.VISIBLE);
                        }
                    }catch (Exception e){}
                }
            }
        };
        // Lays out the sections before any download starts.
        sizing();
        // Symbol 0 means none, and then no request is made.
        getSymbol(Participant.aguda);
        // Without showImages or a photo name, no download starts and slot 1 is marked done at
        // once.
        if (this.compline.showImages == 1 && !Participant.img.equals("")) {
            setImage("http://images.racetiming.example/cust/race/images/" + BaseCompLine.access + "/" + Participant.img);
        } else {
            loaded[1] = 1;
        }

        // Uses comp, which may already point at the linked race.
        getSplits(Participant.number, comp);

        ImagePersonal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the photo acts like the enlarge button.
                resizeBtn.performClick();
            }
        });
        resizeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bit == null) return; // no photo came: nothing to enlarge
                Intent intent = new Intent(PersonalActivity.this, ImageActivity.class);
                intent.putExtra("url", "http://images.racetiming.example/cust/race/images/" + BaseCompLine.access + "/" + Participant.img);
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                // bit was set by the arg1 == 2 message. PNG is lossless, so the quality value 50
                // is ignored.
                bit.compress(Bitmap.CompressFormat.PNG, 50, stream);
                byte[] byteArray = stream.toByteArray();
                intent.putExtra("byteArray", byteArray);
                startActivity(intent);
            }
        });

        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    share2(bitmapp);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
        shareLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {

                    share2(bitmapp);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
        Videobtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The video address is built from the shown race's access code and the bib number.
                Intent intent = new Intent(PersonalActivity.this, WebVideoActivity.class);
                intent.putExtra("url", "http://www.racetiming.example/video/videoapp/"+PersonalActivity.this.compline.access+"/" + Participant.number + ".mp4");

                startActivity(intent);
            }
        });
        simulationBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PersonalActivity.this, SimulationActivity.class);

                Gson gson = new Gson();
                String MyObjectAsString = gson.toJson(Participant);
                intent.putExtra("MyObjectAsString", MyObjectAsString);
                startActivity(intent);
            }
        });
        mapa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PersonalActivity.this, MapActivity.class);
                Gson gson = new Gson();
                // The map gets a copy of the race line currently shown, not the one first
                // received.
                LineInMain complineCopy = new LineInMain(compline);
                String MyObjectAsString = gson.toJson(Participant);

                intent.putExtra("MyObjectAsString", MyObjectAsString);
                intent.putExtra("AppLanguage", AppLanguage);
                intent.putExtra("compline", gson.toJson(complineCopy));
                startActivity(intent);
            }
        });
        mapBall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PersonalActivity.this, MapActivity.class);
                Gson gson = new Gson();
                LineInMain complineCopy = new LineInMain(compline);
                String MyObjectAsString = gson.toJson(Participant);

                intent.putExtra("MyObjectAsString", MyObjectAsString);
                intent.putExtra("AppLanguage", AppLanguage);
                intent.putExtra("compline", gson.toJson(complineCopy));
                startActivity(intent);
            }
        });

        mycompetitors.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PersonalActivity.this, CompetitorsActivity.class);
                Gson gson = new Gson();
                // This button sends the race line as first received, while gavia below sends the
                // one currently shown.
                LineInMain baseCompLine = new LineInMain(BaseCompLine);
                String MyObjectAsString = gson.toJson(Participant);
                intent.putExtra("MyObjectAsString", MyObjectAsString);
                intent.putExtra("AppLanguage", AppLanguage);
                intent.putExtra("compline", gson.toJson((baseCompLine)));
                startActivity(intent);
            }
        });
        gavia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PersonalActivity.this, CompetitorsActivity.class);
                Gson gson = new Gson();
                LineInMain complineCopy = new LineInMain(compline);
                String MyObjectAsString = gson.toJson(Participant);
                intent.putExtra("MyObjectAsString", MyObjectAsString);
                intent.putExtra("AppLanguage", AppLanguage);
                intent.putExtra("compline", gson.toJson(complineCopy));
                startActivity(intent);
            }
        });
        starImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removing deletes by bib and race. When adding, addData returns 10 once the limit
                // is reached; the star then stays empty and a toast explains.
                if (isStar){
                    isStar=false;
                    sqliteDB.delete(Participant.number,Participant.comp);
                    v.setBackgroundResource(R.mipmap.star1per);
                } else {
                    int s=sqliteDB.addData(""+ Participant.comp, ""+Participant.number);
                    if (s==10){
                        Toast.makeText(PersonalActivity.this,"10 favorites is the maximum",Toast.LENGTH_LONG).show();
                    }else {
                        isStar = true;
                        v.setBackgroundResource(R.mipmap.star0per);
                    }
                }
            }
        });
    }

    @Override
    public void onResume(){
        super.onResume();
        // The first resume is skipped because onCreate has just read the favorites. Later resumes
        // read them again, so changes made on other screens show.
        if (started){
            started=false;
        }else {
            updateFavorites();
        }
    }

    /**
     * Reloads the favorites and sets the star image and isStar to match.
     */
    public void updateFavorites(){
        getFavoriates();
        if (isFavoriate(Participant.number)==1) {
            starImg.setBackgroundResource(R.mipmap.star0per);
            isStar = true;
        } else {
            starImg.setBackgroundResource(R.mipmap.star1per);
            isStar = false;
        }
    }

    public void scrollToTop() {
        // Scrolls fully up, then asks for a new layout pass and a redraw.
        ScrollView.fullScroll(ScrollView.FOCUS_UP);
        ScrollView.requestLayout();
        ScrollView.invalidate();
}

    /**
     * Follows the TypedValue unit rules: px unchanged, dp by density, sp by scaledDensity, points,
     * inches and millimetres by xdpi; any other unit gives 0. For example, 2 in at xdpi 400 gives
     * 800.
     */
    public static float applyDimension(int unit, float value,
                                       DisplayMetrics metrics)
    {
        switch (unit) {
            case TypedValue.COMPLEX_UNIT_PX:
                return value;
            case TypedValue.COMPLEX_UNIT_DIP:
                return value * metrics.density;
            case TypedValue.COMPLEX_UNIT_SP:
                return value * metrics.scaledDensity;
            case TypedValue.COMPLEX_UNIT_PT:
                return value * metrics.xdpi * (1.0f/72);
            case TypedValue.COMPLEX_UNIT_IN:
                return value * metrics.xdpi;
            case TypedValue.COMPLEX_UNIT_MM:
                return value * metrics.xdpi * (1.0f/25.4f);
        }
        return 0;
    }
    @Override
    public void onDestroy(){
        super.onDestroy();
        // Cancelling the watchdogs keeps their onFinish from touching views or taking a screenshot
        // after the screen is gone.
        if (countDownTimer != null) countDownTimer.cancel();
        if (countDownTimer2 != null) countDownTimer2.cancel();
        if (btnsound != null) btnsound.release();
        if(bitmapp!=null) {
            bitmapp.recycle();
            bitmapp = null;
        }
        if(bit!=null) {
            // The photo is detached from its view before it is recycled, so the view never draws a
            // recycled bitmap.
            ImagePersonal.setImageBitmap(null);
            bit.recycle();
            bit = null;
        }
        Runtime.getRuntime().gc();
        finish();
    }

    /**
     * Sets the static headings for language H, or in English for any other value.
     */
    public void setLanguageUI(){
        if(AppLanguage.equals("H")) {
            textView5.setText("מספר");
            LabelOfCatPos.setText("מיקום בקטגוריה");
            LabelOfSexPos.setText("מיקום מגדרי");
            splitsLabel.setText("ספליט");
            splitTime.setText("זמן במרוץ");
            splitAllTime.setText("שעון ישראל");
        } else {
            textView5.setText("bib");
            LabelOfCatPos.setText("Category Place");
            LabelOfSexPos.setText("Gender Place");
            splitsLabel.setText("Split");
            splitTime.setText("Race Time");
            splitAllTime.setText("Israel Clk");
        }
    }
    // shifts each HH:MM:SS clock time back by four hours
    public void reduce4(String[] S){
        // Takes four from the hour, adds 24 when that goes negative, and pads to two digits; the
        // minute and second parts are kept as they are. "02:15:30" gives "22:15:30", and
        // "13:05:00.50" gives "09:05:00.50".
        for (int i = 0;i<S.length;i++){
            String[] s = S[i].split(":");
            int x = Integer.parseInt(s[0])-4;
            if (x<0)
                x = x+24;
            if(x<10)
                s[0]="0"+x;
            else
                s[0]=x+"";
            S[i]=s[0]+":"+s[1]+":"+s[2];
        }
    }
    /**
     * Splits the race into legs by step code: step 1 ends the swim, 2 starts the bike, 3 ends the
     * bike and 4 starts the run. The swim counts from the start, the run ends at the finish, and
     * T1 and T2 are the gaps between legs when both ends exist.
     */
    public void setTriTimes(LineInChipAllTimes[] chipLines){
        String ST = Participant.startTime;
        String endS = "";
        String t1 = "";
        int f1=1,f2=1;
        String runStart="", t2="", bikeEnd="", bikeStart="";
        for (int i = 0;i<chipLines.length;i++){
        // With EswimFirst set, the first step-1 read is kept. Otherwise each step-1 read
        // overwrites the one before, so the latest wins; f1 only lets the first one in while endS
        // is still empty.
        if(PersonalActivity.this.compline.EswimFirst==1){
        if (chipLines[i].Step==1&&endS.equals("")) {
        endS=chipLines[i].Time;
        }
        }else if (chipLines[i].Step==1&&(!endS.equals("")||f1==1)) {
        endS=chipLines[i].Time;
        f1=0;
        }

            // Bike start and run start always take the first read of their step.
            if (chipLines[i].Step==2&&bikeStart.equals("")) {
                bikeStart=chipLines[i].Time;
            }

            // EbikeFirst chooses the first or the last step-3 read in the same way.
            if (PersonalActivity.this.compline.EbikeFirst==1){
                if (chipLines[i].Step==3&&bikeEnd.equals("")) {
                    bikeEnd=chipLines[i].Time;
                }
            }else if (chipLines[i].Step==3&&(!bikeEnd.equals("")||f2==1)) {
                bikeEnd=chipLines[i].Time;
                f2=0;
            }

            if (chipLines[i].Step==4&&runStart.equals("")) {
                runStart =chipLines[i].Time;
            }
        }

        // Without a swim-end read, the swim runs to the bike start and no T1 is shown.
        if (endS.equals("")){
            swimRes=culculator.sandwich(ST,bikeStart);
        } else {
            swimRes = culculator.sandwich(ST, endS);
            t1=culculator.sandwich(endS, bikeStart);
        }
        bikeRes=culculator.sandwich(bikeStart,bikeEnd);
        // Without a run-start read, the run counts from the bike end and no T2 is shown.
        if (runStart.equals("")){
            runRes=culculator.sandwich(bikeEnd,Participant.endTime);
        }else {
            runRes = culculator.sandwich(runStart, Participant.endTime);
            t2=culculator.sandwich(bikeEnd, runStart);
        }

        Labelswim.setText(swimRes);
        Labelbike.setText(bikeRes);
        Labelrun.setText(runRes);
        try{
            // A leg's place is written only when its time text is longer than five characters, so
            // a leg with no time keeps its place label unchanged.
            if(swimRes.length()>5)
            LabelswimPos.setText(swimPos+"/"+sectionPosCount);
            if(bikeRes.length()>5)
                LabelbikePos.setText(bikePos+"/"+sectionPosCount);
            if(runRes.length()>5)
                LabelrunPos.setText(runPos+"/"+sectionPosCount);
        }catch (Exception e){}

        if (!t1.equals(""))
        LabelT1.setText("T1: "+t1);
        if (!t2.equals(""))
        LabelT2.setText("T2: "+t2);

        // With T1_T2 at 0, the transition labels and their lines are hidden even when a time was
        // computed.
        if(PersonalActivity.this.compline.T1_T2==0){
            LabelT1.setVisibility(View.GONE);
            LabelT2.setVisibility(View.GONE);
            LineShocevDownDown.setVisibility(View.GONE);
            LineOmedDown.setVisibility(View.GONE);
        }
    }
    /**
     * densityDpi divided by 160 is the dp scale: at 480 dpi, 10 dp gives 30 px.
     */
    public float convertDpToPixel(float dp, Context context){
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        return dp * (metrics.densityDpi / 160f);
    }
    /**
     * The inverse: 30 px at 480 dpi gives 10 dp.
     */
    public float convertPixelsToDp(float px, Context context){
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        return px / (metrics.densityDpi / 160f);
    }
    /**
     * Keeps the splits after the start and thins them by the Dilute spec in zibi. It then either
     * merges triathlon bike reads or trims reads near the finish and the start. Times are compared
     * as strings, which orders them correctly only while they share a zero-padded HH:MM:SS form.
     */
    public LineInChipAllTimes[] filterSplits(LineInChipAllTimes[] chipLines,String startTime,String zibi){
        List<LineInChipAllTimes> filterList = new ArrayList<LineInChipAllTimes>();
        for (int i = 0; i<chipLines.length;i++ ){
            LineInChipAllTimes line = chipLines[i];
            // Against the base start, a read exactly at that start is kept; against the
            // participant's start, a read must be strictly later.
            if(PersonalActivity.this.compline.SplitsPersonal==1&&!Participant.BstartTime.equals("")) {
                if (line.Time.compareTo(Participant.BstartTime)>=0) {
                    filterList.add(line);
                }
            }else {
            if (line.Time.compareTo(startTime) > 0) {
                filterList.add(line);
            }}
        }
        LineInChipAllTimes[] array = new LineInChipAllTimes[filterList.size()];
        int i=0;
        for (LineInChipAllTimes a : filterList){
            array[i]=a;
            i++;
        }
        // Dilute also drops the nulls left by thinning, so the later steps see a packed array.
        chipLines=Dilute(array,zibi);
        if(compline.isTriathlon==1)
            chipLines=filterBike(chipLines);
        // Triathlon races return here, skipping both the near-finish and the near-start trims.
        if(PersonalActivity.this.compline.isTriathlon==1) return chipLines;
        // The finish trim runs only for a finisher with a real finish time and a gender place.
        if(!Participant.endTime.equals("")&&!Participant.endTime.equals("00:00:00.00")&&Participant.RollPlaceSex!=0&&chipLines.length>0)
        chipLines =  filterSplits2(chipLines);
        // The start trim runs only when a real start time is present.
        if((!Participant.startTime.equals("")&&!Participant.startTime.equals("00:00:00.00")&&chipLines.length>0)){
            chipLines =  filterSplits3(chipLines);
        }
        return chipLines;
    }

    /**
     * Drops each split that falls within one minute before the finish, except the last split,
     * which is always kept. A split 30 s before the finish gives an elapsed text starting
     * 00:00:30, which sorts below 00:01:00.00, so it is dropped.
     */
    public LineInChipAllTimes[] filterSplits2(LineInChipAllTimes[] chipLines){
        String endTime = Participant.endTime;
        List<LineInChipAllTimes> filterList = new ArrayList<LineInChipAllTimes>();
        for(int i =0 ; i<chipLines.length-1; i++){
            if(culculator.sandwich(chipLines[i].Time,endTime).compareTo("00:01:00.00")>0){
                filterList.add(chipLines[i]);
            }
        }
        filterList.add(chipLines[chipLines.length-1]);
        LineInChipAllTimes[] array = new LineInChipAllTimes[filterList.size()];
        int i=0;
        for (LineInChipAllTimes a : filterList){
            array[i]=a;
            i++;
        }
        return array;
    }

    /**
     * Mirror of filterSplits2 at the start: the first split always stays, and each later one stays
     * only if it comes more than a minute after the start.
     */
    public LineInChipAllTimes[] filterSplits3(LineInChipAllTimes[] chipLines){
        String startTime = Participant.startTime;
        List<LineInChipAllTimes> filterList = new ArrayList<LineInChipAllTimes>();
        filterList.add(chipLines[0]);
        for(int i =1 ; i<chipLines.length; i++){
            if(culculator.sandwich(startTime,chipLines[i].Time).compareTo("00:01:00.00")>0){
                filterList.add(chipLines[i]);
            }
        }

        LineInChipAllTimes[] array = new LineInChipAllTimes[filterList.size()];
        int i=0;
        for (LineInChipAllTimes a : filterList){
            array[i]=a;
            i++;
        }
        return array;
    }

    /**
     * Looks for adjacent reads, one of step 2 and one of step 3, with no time between them. Only
     * when two such pairs are found, the first read of the first pair becomes step 2 and that of
     * the second pair step 3. Each takes its neighbour's name if its step changed; the neighbour
     * is removed and the array is packed.
     */
    public LineInChipAllTimes[] filterBike(LineInChipAllTimes[] chipLines) {
        int doubbleBike1=-1;
        int doubbleBike2=-1;
        try {


            for (int i = 0; i < chipLines.length; i++) {
                LineInChipAllTimes node = chipLines[i];
                LineInChipAllTimes node2 = chipLines[i + 1];
                if ((node.Step == 2 || node2.Step == 2) && (node.Step == 3 || node2.Step == 3)) {
                    String s = culculator.sandwich(node.Time, node2.Time);
                    // Only a zero difference counts; a third such pair overwrites the second
                    // index.
                    if (s.equals("00:00:00")) {
                        if (doubbleBike1 == -1) {
                            doubbleBike1 = i;
                        } else {
                            doubbleBike2 = i;
                        }
                    }
                }
            }}catch (Exception e){}
        if(doubbleBike1 > -1 && doubbleBike2 > -1){
            if(doubbleBike1 > -1){
                // For example, with reads at index 4 (step 3) and index 5 (step 2) at equal times,
                // index 4 becomes step 2 with index 5's name, and index 5 is removed.
                if(chipLines[doubbleBike1].Step!=2) {
                    chipLines[doubbleBike1].Step = 2;//setting the chip as bike
                    chipLines[doubbleBike1].stepName = chipLines[doubbleBike1 + 1].stepName;
                }
                chipLines[doubbleBike1+1] = null;
            }
            if(doubbleBike2 > -1){
                if(chipLines[doubbleBike2].Step!=3) {
                    chipLines[doubbleBike2].Step = 3;//setting the chip as run
                    chipLines[doubbleBike2].stepName = chipLines[doubbleBike2 + 1].stepName;
                }
                chipLines[doubbleBike2+1] = null;
            }
            int i=0;
            for (LineInChipAllTimes node : chipLines){
                if(node != null){
                    i++;
                }
            }
            LineInChipAllTimes[] retArr = new LineInChipAllTimes[i];
            int j=0;
            for (LineInChipAllTimes node : chipLines){
                if(node != null){
                    retArr[j] = node;
                    j++;
                }
            }
            return retArr;
        }else{
            return chipLines;
        }

    }

    /**
     * The spec lists pairs of step and mode inside brackets, for example "[2,1,3,0]". Mode 1 thins
     * step 2 keeping the earliest read of each cluster, and mode 0 thins step 3 keeping the
     * latest. "[]" returns the array unchanged; otherwise the nulls left by thinning are removed.
     */
    public LineInChipAllTimes[] Dilute(LineInChipAllTimes[] chipLines,String zibi){
        if (zibi.equals("[]"))
            return chipLines;
        String S = zibi.substring(1,zibi.length()-1);
        String[] temp =  S.split(",");
        // Numbers are read two at a time, so the list must hold an even count.
        for (int i = 0;i<temp.length;i+=2){
            int x = Integer.parseInt(temp[i]);
            int z = Integer.parseInt(temp[i+1]);
            if (z==1)
                chipLines=DiluteOne(chipLines,x);
            else
                chipLines=DiluteZiro(chipLines,x);
        }
        int i=0;
        for (LineInChipAllTimes a : chipLines){
            if (a!=null)
                i++;
        }
        LineInChipAllTimes[] ret = new LineInChipAllTimes[i];
        i=0;
        for (LineInChipAllTimes a : chipLines){
            if (a!=null){
                ret[i]=a;
                i++;
            }
        }
        return ret;
    }

    /**
     * Walks forward and drops each read of the step that falls within a minute of the last kept
     * read of that step. Reads at 10:00:00, 10:00:40 and 10:01:30 keep the first and the third: 40
     * s is within a minute, and 1:30 is measured from 10:00:00, not from the dropped read.
     */
    public LineInChipAllTimes[] DiluteOne(LineInChipAllTimes[] chipLines, int step){
        int size = chipLines.length;
        int prev=-1;
        //*********one from start********
        for (int i = 0;i<size;i++){
            if (chipLines[i]!=null&&chipLines[i].Step==step){
                if (prev==-1){
                    prev=i;
                } else{
                    LineInChipAllTimes me = chipLines[i];
                    LineInChipAllTimes last = chipLines[prev];
                    String ago = culculator.sandwich(last.Time,me.Time);
                    if (ago.compareTo("00:01:00")<=0)
                        chipLines[i]=null;
                    else
                        prev=i;
                }
            }
        }
        return chipLines;
    }


    /**
     * The same walk run backwards, measuring from the later kept read, so the latest read of each
     * cluster survives. With 10:00:00, 10:00:40 and 10:01:30 it keeps 10:01:30 and 10:00:00.
     */
    public LineInChipAllTimes[] DiluteZiro(LineInChipAllTimes[] chipLines, int step){
        int size = chipLines.length;
        int prev=-1;
        for (int i = size-1;i>-1;i--){
            if (chipLines[i]!=null&&chipLines[i].Step==step){
                if (prev==-1){
                    prev=i;
                } else{
                    LineInChipAllTimes me = chipLines[i];
                    LineInChipAllTimes last = chipLines[prev];
                    String ago = culculator.sandwich(me.Time,last.Time);
                    if (ago.compareTo("00:01:00")<=0)
                        chipLines[i]=null;
                    else
                        prev=i;
                }
            }
        }
        return chipLines;
    }

    /**
     * Clears the cache and builds the query from bib, race, sex, Rolls, section and race type,
     * joined by the literal separator. It starts the splits watchdog, then fetches on a worker
     * thread that posts code 3 after removeDups.
     */
    public void getSplits(int number, int comp) {
        cleancashe();
        final String url = "http://www.racetiming-services.example/join2.php?q=" + number + "spacespace" + comp + "spacespace" + Participant.sex + "spacespace" + Participant.Rolls + "spacespace" + Participant.section+"spacespace" + PersonalActivity.this.compline.Type;
        final Runnable runnable = new Runnable() {
            public void run() {
                Message msg;
                msg = Message.obtain();
                JsonClass jsonClass = new JsonClass();
                LineInChipAllTimes[] chip = jsonClass.getJsonChipAllTimes(url);
                chip =  removeDups(chip);
                msg.obj = chip;
                msg.arg1 = 3;
                handler.sendMessage(msg);
            }
        };
        Thread thread = new Thread(runnable);
        // The watchdog starts before the fetch, so a stalled request still ends in its onFinish.
        wathcDogSplits(url);
        thread.start();
    }

    /**
     * The same fetch without a new watchdog, so retries from onTick start no more timers; every
     * reply goes to the same code 3 branch.
     */
    public void getSplitsSecondTry(final String url){
        cleancashe();
        final Runnable runnable = new Runnable() {
            public void run() {
                Message msg;
                msg = Message.obtain();
                JsonClass jsonClass = new JsonClass();
                LineInChipAllTimes[] chip = jsonClass.getJsonChipAllTimes(url);
                chip =  removeDups(chip);
                msg.obj = chip;
                msg.arg1 = 3;
                handler.sendMessage(msg);
            }
        };
        Thread thread = new Thread(runnable);
        thread.start();
    }

    public void wathcDogSplits(final String url){
        // While splits have not arrived, each tick starts another request. After 15 s onFinish
        // marks them, and the places that come with them, loaded so the screen can unlock without
        // splits, with its share screenshot.
        countDownTimer2 = new CountDownTimer(15000, 8600) {

            public void onTick(long millisUntilFinished) {
                if (loaded[2]==0){
                    getSplitsSecondTry(url);
                }
            }

            public void onFinish() {
                if (loaded[2]==0){
                    loaded[2]=1;
                    loaded[3]=1;
                    loaded[4]=1;
                    if (checkzeros() == 1) {
                        stopAnimateFake();
                        bitmapp = screenShot(getWindow().findViewById(android.R.id.content));
                        stopAnimate();
                    }
                }
            }
        }.start();
    }

    /**
     * Keeps the first read of each group with the same step and the same elapsed time from the
     * start. Equality works both ways, so a later duplicate is nulled before its own turn, and
     * count ends equal to the reads that remain.
     */
    public LineInChipAllTimes[] removeDups(LineInChipAllTimes[] chip){
        int count=0;
        String time1,time2;
        for (int i = 0 ; i < chip.length; i++){
            if (chip[i]==null)
                continue;
            count++;
            for (int j = 0 ;j < chip.length; j++ ){
                if (i==j) {
                    continue;
                }
                if(chip[j]==null ){
                    continue;
                }
                if(chip[i].Step==chip[j].Step) {
                    time1 = chip[i].Time;
                    time1 = culculator.sandwich(Participant.startTime, time1);
                    time2 = chip[j].Time;
                    time2 = culculator.sandwich(Participant.startTime, time2);
                    if (time1.equals(time2)) {
                        chip[j] = null;
                    }
                }
            }
        }
        int i=0;
        LineInChipAllTimes[] result = new LineInChipAllTimes[count];
        for (int j = 0; j<chip.length;j++){
            if(chip[j]!=null){
                result[i]=chip[j];
                i++;
            }
        }
        return result;
    }

    /**
     * The worker posts code 6 with the decoded image or null; the handler shows it only when it is
     * not null, and a failure is swallowed.
     */
    public void getSymbol(int symbolIn) {
        if (symbolIn == 0)
            return;
        final String urlString = "http://www.racetiming.example/tr/symbol/"+symbolIn+".png";

        final Runnable runnable = new Runnable() {
            public void run() {
                Message msg;
                msg = Message.obtain();
                try {
                    msg.obj = getBitmapFromURL(urlString);
                    msg.arg1 = 6;
                    handler.sendMessage(msg);
                }
                catch (Exception e) { }
            }

        };
        Thread t = new Thread(runnable);
        // 10 is Thread.MAX_PRIORITY.
        t.setPriority(10);
        t.start();
        return;
    }
    /**
     * The six-second watchdog starts before the download. The worker posts code 2 with the bitmap,
     * or with null when the fetch failed or the data could not be decoded.
     */
    public void setImage(final String urlin){
        wathcDogImg();
        final Runnable runnable = new Runnable() {
            public void run() {
                Message msg;
                msg = Message.obtain();
                try {
                    msg.obj = getBitmapFromURL(urlin);
                    msg.arg1 = 2;
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    Log.d(e.toString(), "error");
                    loaded[1] = 1;
                    countDownTimer.cancel();
                    if (checkzeros() == 1) {
                        stopAnimate();
                    }
                }
            }
        };
        Thread t = new Thread(runnable);
        t.setPriority(10);
        t.start();
    }

    /**
     * The tick interval equals the duration, so onTick does nothing. After six seconds, onFinish
     * marks the photo slot done if the photo has not come, and finishes the page when that was the
     * last slot.
     */
    public void wathcDogImg(){
        countDownTimer = new CountDownTimer(6000, 6000) {

            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                if (loaded[1]==0){
                    loaded[1]=1;
                    if (checkzeros() == 1) {
                        stopAnimateFake();
                        bitmapp = screenShot(getWindow().findViewById(android.R.id.content));
                        stopAnimate();
                    }
                }
            }
        }.start();
    }

    /**
     * Returns 1 only when all five slots are 1; the branches that set a slot call it afterwards.
     */
    public int checkzeros(){
        if (loaded[0]==1 && loaded[1]==1 && loaded[2]==1 && loaded[3]==1 && loaded[4]==1){
            return 1;
        }else return 0;
    }

    /**
     * Returns null on an IOException, and also when BitmapFactory cannot decode the data.
     */
    public static Bitmap getBitmapFromURL(String urlin){
            try{
            URL url = new URL(urlin);
            InputStream is = (InputStream) url.getContent();
            Bitmap bitmap = BitmapFactory.decodeStream(is);
            is.close();
            return bitmap;
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Plain dp to px with rounding: 10 dp at density 2.75 gives (int)(27.5 + 0.5) = 28.
     */
    public int convertToPxOld(int dp) {
        return (int)(dp * getResources().getDisplayMetrics().density + 0.5f);
    }
    /**
     * Takes the factor from a table keyed by the height/width ratio and by density bands, not the
     * density itself, then rounds dp * factor + 0.5. A 1080 x 2160 screen has ratio 2.0, which
     * falls in the below-2.2 band; density 2.75 is below 3.05 there, so 60 dp gives (int)165.5 =
     * 165.
     */
    public int convertToPx(int dp) {
        int px;
        double ratio=getScreenRatio();
        double scale=getResources().getDisplayMetrics().density;
        if (ratio<1){
            double factor=scale;
            factor=dpDesicion(1);
            px =(int)(dp * factor + 0.5);
        }else if (ratio<1.2){
            if(scale<0.8){
                px = (int)(dp * 2.75f + 0.5f);
            } else   if(scale<1.05){
                px = (int)(dp * 2.75f + 0.5f);
            }  else   if(scale<1.55){
                px = (int)(dp * 2.75f + 0.5f);
            } else   if(scale<2.05){
                px = (int)(dp * 2.75f + 0.5f);
            }else   if(scale<2.255){
                px = (int)(dp * 2.75f + 0.5f);
            }else   if(scale<2.555){
                px = (int)(dp * 2.75f + 0.5f);
            }else   if(scale<2.755){
                px = (int)(dp * 2.75f + 0.5f);
            }else   if(scale<3.05){
                px = (int)(dp * 2.75f + 0.5f);
            }  else   if(scale<4.05){
                px = (int)(dp * 3.5f + 0.5f);
            }else {
                px = (int)(dp * 3.5f + 0.5f);
            }
        }else if (ratio<1.4){
            // Here densities from 1.055 up to 2.255 get 1.75 or 2.05, densities below and between
            // that and 3.005 get 2.75, and from 3.005 on 3.5.
            if (scale < 0.80) { //0.75
                px = (int)(dp * 2.75f + 0.5f);
            } else if (scale < 1.055) {     // 1.05
                px = (int)(dp * 2.75f + 0.5f);
            } else if (scale < 1.555) { // 1.55
                px = (int)(dp * 1.75f + 0.5f);
            } else if (scale < 1.755) { // 1.75
                px = (int)(dp * 1.75f + 0.5f);
            } else if (scale < 2.005) { //2
                px = (int)(dp * 2.05f + 0.5f);
            } else if (scale < 2.255) { //2.25
                px = (int)(dp * 2.05f + 0.5f);
            } else if (scale < 2.505) { //2.5
                px = (int)(dp * 2.75f + 0.5f);
            } else if (scale < 2.755) { //2.75
                px = (int)(dp * 2.75f + 0.5f);
            } else if (scale < 3.005) { //3
                px = (int)(dp * 2.75f + 0.5f);
            } else if (scale < 3.255) { //3.25
                px = (int)(dp * 3.5f + 0.5f);
            } else if (scale < 3.55) { //3.5
                px = (int)(dp * 3.5f + 0.5f);
            } else if (scale < 3.755) { //3.75
                px = (int)(dp * 3.5f + 0.5f);
            } else if (scale < 4.005) { //4
                px = (int)(dp * 3.5f + 0.5f);
            } else  {
                px = (int)(dp * 3.5f 	+ 0.5f);
            }
        }else if (ratio<1.6){
            // Factor 1.75 below density 1.05, 2.05 up to 2.05, 2.75 up to 3.05, and 3.5 above.
            if (scale < 0.80) { //0.75
                px = (int)(dp * 1.75f + 0.5f);
            } else if (scale < 1.05) {     // 1.05
                px = (int)(dp * 1.75f + 0.5f);
            } else if (scale < 1.55) { // 1.55
                px = (int)(dp * 2.05f + 0.5f);
            } else if (scale < 2.05) { //2
                px = (int)(dp * 2.05f + 0.5f);
            } else if (scale < 2.255) { //2.25
                px = (int)(dp * 2.75f + 0.5f);
            } else if (scale < 2.555) { //2.5
                px = (int)(dp * 2.75f + 0.5f);
            } else if (scale < 2.755) { //2.75
                px = (int)(dp * 2.75f + 0.5f);
            } else if (scale < 3.05) { //3
                px = (int)(dp * 2.75f + 0.5f);
            } else if (scale < 4.05) { //4
                px = (int)(dp * 3.5f + 0.5f);
            } else  { //5
                px = (int)(dp * 3.5f 	+ 0.5f);
            }
        }else if (ratio<1.8){
            // Factors 1.75, 1.55, 1.75 and 2.05 up to density 2.055, then 2.75 up to 3.755, then
            // 3.5.
            if (scale < 0.80) { //0.75
                px = (int)(dp * 1.75f + 0.5f);
            } else if (scale < 1.05) {     // 1.05
                px = (int)(dp * 1.75f + 0.5f);
            } else if (scale < 1.555) { // 1.55
                px = (int)(dp * 1.55f + 0.5f);
            } else if (scale < 1.755) { // 1.75
                px = (int)(dp * 1.75f + 0.5f);
            } else if (scale < 2.055) { //2
                px = (int)(dp * 2.05f + 0.5f);
            } else if (scale < 2.255) { //2.25
                px = (int)(dp * 2.75f + 0.5f);
            } else if (scale < 2.555) { //2.5
                px = (int)(dp * 2.75f + 0.5f);
            } else if (scale < 2.755) { //2.75
                px = (int)(dp * 2.75f + 0.5f);
            } else if (scale < 3.05) { //3
                px = (int)(dp * 2.75f + 0.5f);
            } else if (scale < 3.255) { //3.25
                px = (int)(dp * 2.75f + 0.5f);
            } else if (scale < 3.555) { //3.5
                px = (int)(dp * 2.75f + 0.5f);
            } else if (scale < 3.755) { //3.75
                px = (int)(dp * 2.75f + 0.5f);
            } else if (scale < 4.05) { //4
                px = (int)(dp * 3.5f + 0.5f);
            } else  { //5
                px = (int)(dp * 3.5f 	+ 0.5f);
            }
        }else if (ratio<2){
            // From ratio 1.8 up to 3, each band uses 2.75 up to a cut between density 3.05 and
            // 3.755, then 3.5.
            if (scale < 0.80) { //0.75
                px = (int)(dp * 2.75f + 0.5f);
            } else if (scale < 1.055) {     // 1.05
                px = (int)(dp * 2.75f + 0.5f);
            } else if (scale < 1.555) { // 1.55
                px = (int)(dp * 2.75f + 0.5f);
            } else if (scale < 2.055) { //2
                px = (int)(dp * 2.75f + 0.5f);
            } else if (scale < 2.255) { //2.25
                px = (int)(dp * 2.75f + 0.5f);
            } else if (scale < 2.555) { //2.5
                px = (int)(dp * 2.75f + 0.5f);
            } else if (scale < 2.755) { //2.75
                px = (int)(dp * 2.75f + 0.5f);
            } else if (scale < 3.055) { //3
                px = (int)(dp * 2.75f + 0.5f);
            } else if (scale < 3.255) { //3.25
                px = (int)(dp * 2.75f + 0.5f);
            } else if (scale < 3.555) { //3.5
                px = (int)(dp * 2.75f + 0.5f);
            } else if (scale < 3.755) { //3.75
                px = (int)(dp * 2.75f + 0.5f);
            } else if (scale < 4.055) { //4
                px = (int)(dp * 3.5f + 0.5f);
            } else  { //5
                px = (int)(dp * 3.5f 	+ 0.5f);
            }
        }else if (ratio<2.2){
            if (scale < 0.80) { //0.75
                px = (int)(dp * 2.75f + 0.5f);
            } else if (scale < 1.05) {     // 1.05
                px = (int)(dp * 2.75f + 0.5f);
            } else if (scale < 1.55) { // 1.55
                px = (int)(dp * 2.75f + 0.5f);
            } else if (scale < 2.05) { //2
                px = (int)(dp * 2.75f + 0.5f);
            } else if (scale < 2.255) { //2.25
                px = (int)(dp * 2.75f + 0.5f);
            } else if (scale < 2.555) { //2.5
                px = (int)(dp * 2.75f + 0.5f);
            } else if (scale < 2.755) { //2.75
                px = (int)(dp * 2.75f + 0.5f);
            } else if (scale < 3.05) { //3
                px = (int)(dp * 2.75f + 0.5f);
            } else if (scale < 3.255) { //3.25
                px = (int)(dp * 2.75f + 0.5f);
            } else if (scale < 3.555) { //3.5
                px = (int)(dp * 2.75f + 0.5f);
            } else if (scale < 3.755) { //3.75
                px = (int)(dp * 2.75f + 0.5f);
            } else if (scale < 4.05) { //4
                px = (int)(dp * 3.5f + 0.5f);
            } else  { //5
                px = (int)(dp * 3.5f 	+ 0.5f);
            }
        }else if (ratio<2.4){
            if (scale < 0.80) { //0.75
                px = (int)(dp * 2.75f + 0.5f);
            } else if (scale < 1.05) {     // 1.05
                px = (int)(dp * 2.75f + 0.5f);
            } else if (scale < 1.55) { // 1.55
                px = (int)(dp * 2.75f + 0.5f);
            } else if (scale < 2.05) { //2
                px = (int)(dp * 2.75f + 0.5f);
            } else if (scale < 2.255) { //2.25
                px = (int)(dp * 2.75f + 0.5f);
            } else if (scale < 2.555) { //2.5
                px = (int)(dp * 2.75f + 0.5f);
            } else if (scale < 2.755) { //2.75
                px = (int)(dp * 2.75f + 0.5f);
            } else if (scale < 3.05) { //3
                px = (int)(dp * 2.75f + 0.5f);
            } else if (scale < 4.05) { //4
                px = (int)(dp * 3.5f + 0.5f);
            } else  { //5
                px = (int)(dp * 3.5f 	+ 0.5f);
            }
        }else if (ratio<2.6){
            if (scale < 0.80) { //0.75
                px = (int)(dp * 2.75f + 0.5f);
            } else if (scale < 1.05) {     // 1.05
                px = (int)(dp * 2.75f + 0.5f);
            } else if (scale < 1.55) { // 1.55
                px = (int)(dp * 2.75f + 0.5f);
            } else if (scale < 2.05) { //2
                px = (int)(dp * 2.75f + 0.5f);
            } else if (scale < 3.05) { //3
                px = (int)(dp * 2.75f + 0.5f);
            } else if (scale < 4.05) { //4
                px = (int)(dp * 3.5f + 0.5f);
            } else  { //5
                px = (int)(dp * 3.5f + 0.5f);
            }
        }else if (ratio<2.8){
            if (scale < 0.80) { //0.75
                px = (int)(dp * 2.75f + 0.5f);
            } else if (scale < 1.05) {     // 1.05
                px = (int)(dp * 2.75f + 0.5f);
            } else if (scale < 1.55) { // 1.55
                px = (int)(dp * 2.75f + 0.5f);
            } else if (scale < 2.05) { //2
                px = (int)(dp * 2.75f + 0.5f);
            } else if (scale < 3.05) { //3
                px = (int)(dp * 2.75f + 0.5f);
            } else if (scale < 4.05) { //4
                px = (int)(dp * 3.5f + 0.5f);
            } else  { //5
                px = (int)(dp * 3.5f + 0.5f);
            }
        }else if (ratio<3){
            if (scale < 0.80) { //0.75
                px = (int)(dp * 2.75f + 0.5f);
            } else if (scale < 1.05) {     // 1.05
                px = (int)(dp * 2.75f + 0.5f);
            } else if (scale < 1.55) { // 1.55
                px = (int)(dp * 2.75f + 0.5f);
            } else if (scale < 2.05) { //2
                px = (int)(dp * 2.75f + 0.5f);
            } else if (scale < 3.05) { //3
                px = (int)(dp * 2.75f + 0.5f);
            } else if (scale < 4.05) { //4
                px = (int)(dp * 3.5f + 0.5f);
            } else  { //5
                px = (int)(dp * 3.5f + 0.5f);
            }
        }else {
            // Ratios of 3 and above use 3.5 at any density.
            px = (int)(dp * 3.5 	+ 0.5);
        }

        return px;
    }

    public double dpDesicion(double ratio){
        float scale=getResources().getDisplayMetrics().density;
        double dp=0;
        return  dp;
    }
    /**
     * Height over width: 1.0 for a square screen, 2.0 for a 1080 x 2160 portrait screen, and below
     * 1 in landscape.
     */
    public double getScreenRatio(){
        DisplayMetrics metrics = this.getResources().getDisplayMetrics();
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;
        return (double)height/(double)width;
    }

    // Papa names the section that the next visible section is placed below
    public void sizing() {
        // sizingImgVideo fixes the media heights first; the section methods then run in page
        // order, since each reads the Papa value left by the one before.
        spacing=  convertToPx(15);
        int[] a=sizingImgVideo();
        int imgHeight=a[0],vidHeight=a[1];
        sizingRes();
        sizingTri();
        sizingPos();
        sizingImg(imgHeight);
        sizingVid(vidHeight);
        sizingSplits();

        // The competitors and share buttons appear only for a placed participant with a score.
        if (Participant.SectionPlace > 0 && !Participant.score.equals("")) {
            mycompetitors.setVisibility(View.VISIBLE);
            gavia.setVisibility(View.VISIBLE);
            share.setVisibility(View.VISIBLE);
            shareLogo.setVisibility(View.VISIBLE);
        } else {
            mycompetitors.setVisibility(View.GONE);
            gavia.setVisibility(View.GONE);
            share.setVisibility(View.GONE);
            shareLogo.setVisibility(View.GONE);
        }
        // With Field42 non-empty, the map buttons show and the competitors and share buttons move
        // to the two sides of hozez, with share below mapa. Passing 0 for ALIGN_PARENT_LEFT
        // removes that rule.
        if (Participant.SectionPlace > 0 && !Participant.Field42.equals("")) {
            mapa.setVisibility(View.VISIBLE);
            mapBall.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams layoutParams = ((RelativeLayout.LayoutParams) mycompetitors.getLayoutParams());
            layoutParams.addRule(RelativeLayout.LEFT_OF, R.id.hozez);

            layoutParams = ((RelativeLayout.LayoutParams) share.getLayoutParams());
            layoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.hozez);
            layoutParams.addRule(RelativeLayout.BELOW, R.id.mapa);

            layoutParams = ((RelativeLayout.LayoutParams) shareLogo.getLayoutParams());
            layoutParams.addRule(RelativeLayout.BELOW, R.id.mapa);
            layoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.hozez);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT,0);

            mycompetitors.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            share.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        } else {
            // Without the map buttons, their views are gone and the padding of share and
            // competitors is cleared.
            mapa.setVisibility(View.GONE);
            mapBall.setVisibility(View.GONE);
            share.setPadding(0, 0, 0, 0);
            mycompetitors.setPadding(0, 0, 0, 0);

        }
    }


    /**
     * showPersonal 0 hides ResLay and records ResLay2 as the section above the next one; otherwise
     * the reverse happens, recorded as ResLay1.
     */
    public void sizingRes(){
        if(compline.showPersonal==0) {
            ResLay.setVisibility(View.GONE);
            Papa="ResLay2";
        }else{
            ResLay2.setVisibility(View.GONE);
            Papa="ResLay1";
        }
    }

    /**
     * Adds a row for leg places: TriLay and both column dividers grow by the leg label's height
     * plus 8 px, and the three place labels take the same column positions as the leg times.
     * Heights come from getHeight, the last measured size.
     */
    public void afterTriSizing(){
        Display display = getWindowManager().getDefaultDisplay();
        Point size2 = new Point();
        display.getSize(size2);
        WidthAll=size2.x;
        int wi=(WidthAll-convertToPx(32))/3;//10+11+11
        int height=Labelswim.getHeight();
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) TriLay.getLayoutParams();
        layoutParams.height = TriLay.getHeight()+height+8;
        TriLay.setLayoutParams(layoutParams);
        layoutParams = (RelativeLayout.LayoutParams) LineOmedLeft.getLayoutParams();
        layoutParams.height = LineOmedLeft.getHeight()+height+8;
        LineOmedLeft.setLayoutParams(layoutParams);
        layoutParams = (RelativeLayout.LayoutParams) LineOmedRight.getLayoutParams();
        layoutParams.height = LineOmedRight.getHeight()+height+8;
        LineOmedRight.setLayoutParams(layoutParams);

        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) LabelswimPos.getLayoutParams();
        lp.setMargins(convertToPx(5), lp.topMargin, getRightMargin(convertToPx(5), wi), lp.bottomMargin);
        lp = (ViewGroup.MarginLayoutParams) LabelbikePos.getLayoutParams();
        lp.setMargins((convertToPx(5)+wi+convertToPx(11)), lp.topMargin, getRightMargin(convertToPx(5)+wi+convertToPx(11), wi), lp.bottomMargin);
        lp = (ViewGroup.MarginLayoutParams) LabelrunPos.getLayoutParams();
        lp.setMargins(convertToPx(5)+wi*2+convertToPx(22), lp.topMargin, getRightMargin(convertToPx(5)+wi*2+convertToPx(22), wi), lp.bottomMargin);

        LabelswimPos.setVisibility(View.VISIBLE);
        LabelbikePos.setVisibility(View.VISIBLE);
        LabelrunPos.setVisibility(View.VISIBLE);
    }

    /**
     * For triathlons, TriLay goes below ResLay2 and Stri2 sets its columns; other races hide it
     * and leave Papa as sizingRes set it.
     */
    public void sizingTri(){
        if(compline.isTriathlon==1) {
            ((RelativeLayout.LayoutParams) TriLay.getLayoutParams()).addRule(RelativeLayout.BELOW, R.id.ResLay2);
            Stri2();
            Papa="TRI";
        } else {
            TriLay.setVisibility(View.GONE);
        }
    }

    /**
     * Places PosLay below the section Papa names; TRI or any other value puts it below TriLay.
     */
    public void sizingPos(){
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) PosLay.getLayoutParams();
        if(Papa.equals("ResLay1")) {
            layoutParams.addRule(RelativeLayout.BELOW, R.id.ResLay);
        } else if(Papa.equals("ResLay2")) {
            layoutParams.addRule(RelativeLayout.BELOW, R.id.ResLay2);
        } else {
            layoutParams.addRule(RelativeLayout.BELOW, R.id.TriLay);
        }
        Papa="PosLay";
    }

    /**
     * ImgLay shows only with showImages and a photo name, and it always follows PosLay.
     */
    public void sizingImg(int imgHeight){
        if(compline.showImages==0|| Participant.img.equals("")) {
            ImgLay.setVisibility(View.GONE);
        } else {
            ((RelativeLayout.LayoutParams) ImgLay.getLayoutParams()).addRule(RelativeLayout.BELOW, R.id.PosLay);
            Papa="ImgLay";
        }
    }

    /**
     * VidLay goes under ImgLay unless Papa still says PosLay, which happens when the image section
     * was hidden.
     */
    public void sizingVid(int vidHeight) {
        if(compline.showVideos==0||Participant.video.equals("")) {
            VidLay.setVisibility(View.GONE);
        } else {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) VidLay.getLayoutParams();
            if(Papa.equals("PosLay")) {
                layoutParams.addRule(RelativeLayout.BELOW, R.id.PosLay);
            } else {
                layoutParams.addRule(RelativeLayout.BELOW, R.id.ImgLay);
            }

            Papa="VidLay";
        }
    }

    /**
     * SplitLay follows the last visible one of PosLay, ImgLay and VidLay.
     */
    public void sizingSplits(){
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) SplitLay.getLayoutParams();
        if (Papa.equals("PosLay")) {
            layoutParams.addRule(RelativeLayout.BELOW, R.id.PosLay);
        } else if(Papa.equals("ImgLay")) {
            layoutParams.addRule(RelativeLayout.BELOW, R.id.ImgLay);
        } else {
            layoutParams.addRule(RelativeLayout.BELOW, R.id.VidLay);
        }
        Papa="SplitLay";
    }

    /**
     * Lays out three equal columns of width wi. They start at 5, 5+wi+11 and 5+2wi+22 units, and
     * the right margin from getRightMargin pins each width. At 1080 px and factor 2.75: wi = (1080-88)/3
     * = 330, and the bike column starts at 14+330+30 = 374.
     */
    public void Stri2(){
        Display display = getWindowManager().getDefaultDisplay();
        Point size2 = new Point();
        display.getSize(size2);
        WidthAll=size2.x;
        int wi=(WidthAll-convertToPx(32))/3;//10+11+11

        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) imgswim.getLayoutParams();
        lp.setMargins(convertToPx(5), lp.topMargin, getRightMargin(convertToPx(5), wi), 0);
        lp = (ViewGroup.MarginLayoutParams) imgbike.getLayoutParams();
        lp.setMargins((convertToPx(5)+wi+convertToPx(11)), lp.topMargin, getRightMargin(convertToPx(5)+wi+convertToPx(11), wi), 0);
        lp = (ViewGroup.MarginLayoutParams) imgrun.getLayoutParams();
        lp.setMargins(convertToPx(5)+wi*2+convertToPx(22), lp.topMargin, getRightMargin(convertToPx(5)+wi*2+convertToPx(22), wi), 0);

        lp = (ViewGroup.MarginLayoutParams) Labelswim.getLayoutParams();
        lp.setMargins(convertToPx(5), lp.topMargin, getRightMargin(convertToPx(5), wi), 0);
        lp = (ViewGroup.MarginLayoutParams) Labelbike.getLayoutParams();
        lp.setMargins((convertToPx(5)+wi+convertToPx(11)), lp.topMargin, getRightMargin(convertToPx(5)+wi+convertToPx(11), wi), 0);
        lp = (ViewGroup.MarginLayoutParams) Labelrun.getLayoutParams();
        lp.setMargins(convertToPx(5)+wi*2+convertToPx(22), lp.topMargin, getRightMargin(convertToPx(5)+wi*2+convertToPx(22), wi), 0);

        // The dividers are one unit wide and sit in the 11-unit gaps. The left one is at 10+wi,
        // inside the gap from 5+wi to 16+wi; the right one is at 21+2wi, inside the gap from
        // 16+2wi to 27+2wi.
        lp = (ViewGroup.MarginLayoutParams) LineOmedLeft.getLayoutParams();
        lp.setMargins(convertToPx(10)+wi, lp.topMargin,getRightMargin(convertToPx(10)+wi,convertToPx(1)), 0);
        lp = (ViewGroup.MarginLayoutParams) LineOmedRight.getLayoutParams();
        lp.setMargins(convertToPx(21)+wi*2, lp.topMargin,getRightMargin(convertToPx(21)+wi*2,convertToPx(1)), 0);
    }

    /**
     * Sizes the photo at 2:3 and the video button at 10:17 of the screen width minus 10 units,
     * each plus one unit, and returns both heights. At 1080 px and factor 2.75, the width is 1080
     * - 28 = 1052, the photo height 701 + 3 = 704 and the video height 618 + 3 = 621.
     */
    public int[] sizingImgVideo(){
        int SizingImg65spaces2=convertToPx(250);
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x-convertToPx(10);
        int height = size.y;
        int imgWidth=0,vidWieht=0;
        imgWidth=ImagePersonal.getLayoutParams().width=width;
        int setHeight = imgWidth * 2/ 3;
        int imgHeight = setHeight;
        ViewGroup.LayoutParams params = ImagePersonal.getLayoutParams();
        params.height = setHeight + convertToPx(1);
        vidWieht=Videobtn.getLayoutParams().width=width;
        setHeight = vidWieht * 10 / 17;
        params = Videobtn.getLayoutParams();
        params.height = setHeight + convertToPx(1);

        ImagePersonal.requestLayout();
        return new int[]{(imgHeight + convertToPx(1)),((setHeight + convertToPx(1)))};
    }


    /**
     * Right margin that leaves exactly wi between the two margins: at width 1080, left 374 and wi
     * 330 give 376.
     */
    public int getRightMargin(int margin, int wi){
        return WidthAll-margin-wi;
    }

    /**
     * Spins the indicator once per 1.2 s without end and sets FLAG_NOT_TOUCHABLE, so the window
     * ignores touches until stopAnimate clears the flag.
     */
    public void startAnimate(){
        RotateAnimation rotate = new RotateAnimation(
                0f, 360f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);

        rotate.setDuration(1200);
        rotate.setInterpolator(new LinearInterpolator());
        rotate.setRepeatMode(Animation.RESTART);
        rotate.setRepeatCount(Animation.INFINITE);
        View v = findViewById(R.id.activityindicator);
        v.startAnimation(rotate);
        activityindicator.setVisibility(View.VISIBLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }
    public void stopAnimate(){
        activityindicator.setAnimation(null);
        activityindicator.setVisibility(View.GONE);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }
    /**
     * Hides the spinner but keeps touches blocked; it runs just before the screenshot so the
     * spinner is not captured.
     */
    public void stopAnimateFake(){
        activityindicator.setAnimation(null);
        activityindicator.setVisibility(View.GONE);
    }
    /**
     * The toast uses the application context, so it still shows after this activity finishes.
     */
    public void BackAndToast(String s){
        Toast.makeText(MyApplication.getAppContext(),s,Toast.LENGTH_LONG).show();
        stopAnimate();
        finish();
    }

    /**
     * Before API 23 the check passes for any input; from API 23 on, every listed permission must
     * be granted.
     */
    private static boolean hasPermissions(Context context, String... permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }
    /**
     * On API 23 and later, asks for whichever storage permissions are missing, with request code
     * 112; the answer reaches the activity later.
     */
    private void requestPermission() {
        String[] permissions = new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
        };
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!hasPermissions(this, permissions)) {
                ActivityCompat.requestPermissions(this, permissions, 112);
            }
        }
    }


    /**
     * Copies the drawing cache, so the bitmap stays valid after the cache is disabled.
     */
    private Bitmap getScreenshot(View v) {
        v.setDrawingCacheEnabled(true);
        Bitmap b = Bitmap.createBitmap(v.getDrawingCache());
        v.setDrawingCacheEnabled(false);
        return b;
    }

    public Bitmap screenShot(View view) {
        // Any failure shows a toast, closes the screen and returns null.
        try {
            Display display = getWindowManager().getDefaultDisplay();
            Point size2 = new Point();
            display.getSize(size2);
            ViewGroup.MarginLayoutParams param = (ViewGroup.MarginLayoutParams) PosLay.getLayoutParams();
            int[] location = new int[2];
            PosLay.getLocationOnScreen(location);
            int posLayTop = location[1];

            // captures the page down to the end of the positions section
            Bitmap image = Bitmap.createBitmap(size2.x,param.height+posLayTop, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(image);
            view.draw(canvas);

            return image;
        }catch (Exception s){
            BackAndToast("sharing error");
            return null;
        }
    }

    /**
     * Writes the bitmap as a JPEG at quality 100 to one fixed file in the external storage root,
     * replacing the previous file each time.
     */
    private String store(Bitmap bm) throws IOException {
        String sdCard = Environment.getExternalStorageDirectory().toString();

        final String fname = sdCard + '/' + "screenshot" + ".jpg";
        File file = new File(fname);
        FileOutputStream out = new FileOutputStream(file);
        bm.compress(Bitmap.CompressFormat.JPEG, 100, out);
        out.flush();
        out.close();

        return fname;
    }


    private void share2(Bitmap bm) throws IOException {
        requestPermission();

        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        String fPath = store(bm);
        String sharedBody = Participant.Fname + " " + Participant.Pname + "\n" + compline.description;
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_TEXT, sharedBody);
        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + fPath));
        shareIntent.setType("image/jpeg");
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(shareIntent, "Share"));
    }

    /**
     * Reads the favorite bib numbers for comp and compline.union and parses them to ints; an empty
     * result gives an empty array.
     */
    public void getFavoriates(){
        Cursor data = sqliteDB.getData(comp, compline.union);
        List<String> listData = new LinkedList<>();
        if (data.moveToFirst()) {
            do {
                listData.add(data.getString(data.getColumnIndex("number")));
            } while (data.moveToNext());
        }   data.close();
        int a[]=new int[listData.size()];
        int f=0;
        for(String s : listData){
            a[f]=Integer.parseInt(s);
            f++;
        }
        favorBibs=a;
    }
    /**
     * Linear search that returns 1 when the bib is a favorite and 0 otherwise.
     */
    public int isFavoriate(int num){
        for (int i = 0;i<favorBibs.length;i++){
            if (favorBibs[i]==num)
                return 1;
        }
        return 0;
    }
    /**
     * Deletes the app cache directory with its contents, ignoring any failure.
     */
    public void cleancashe(){
        FileUtils.deleteQuietly(MyApplication.getAppContext().getCacheDir());
    }
}
