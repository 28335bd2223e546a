/*
 * Shows live results of one competition as two lists, men and women, for the roll picked in a
 * spinner. The competition line and its rolls arrive as JSON intent extras, and a main-looper
 * Handler is the hub: message 1 loads the first roll and fills the spinner, and SELECT fetches
 * results on a worker thread and posts message 2, which splits them into parallel per-sex arrays
 * and builds the list adapters. A 15-second CountDownTimer watchdog races each fetch through the
 * shared loaded flag, and if it wins, the activity shows a toast and closes. Tapping a runner
 * posts message 4, which opens PersonalActivity, and favourite marks come from the local SQLite
 * database and are reread on each return to the activity.
 */
package com.dravitro.ilank.a4sporttr;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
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

import java.util.LinkedList;
import java.util.List;

import org.apache.commons.io.FileUtils;

public class LiveStreamActivity extends AppCompatActivity {


    TextView LabelMen;
    TextView LabelWoMen;
    /**
     * Parallel per-runner arrays for the men's list: index i of data1, images1, results1, efresh1,
     * bibs1, favoriates1 and comps1 all describe the same runner, and the arrays ending in 2 do
     * the same for the women's list.
     */
    String[] data1;
    String[] images1;
    String[] results1;
    String[] efresh1;
    int[] bibs1;
    int[] favoriates1;
    String[] data2;
    String[] images2;
    String[] results2;
    String[] efresh2;
    int[] bibs2;
    int[] favoriates2;
    int[] comps1;
    int[] comps2;
    /**
     * Last results received through message 2; men's list positions map straight to its indices,
     * while women's positions are offset by the number of "M" entries.
     */
    LineInEnrollment[] lineInEnrollment;
    ImageView activityindicator;
    TextView raceName;
    ListView listMen;
    ListView listWoMen;
    Spinner spinnerRolls;
    Button refresh;
    Button refreshLogo;
    String comp;
    Culculator culculator = new Culculator();
    LineInComproll[] lineInComproll;
    /**
     * True until the spinner's first onItemSelected, which comes from filling it in InsertoSpiner
     * and is skipped because message 1 has already called SELECT for that roll.
     */
    boolean roolStart = true;
    /**
     * Runner last tapped in either list; message 4 sends it to PersonalActivity.
     */
    LineInEnrollment Participant;
    LineInMain compLine;
    SqliteDB sqliteDB;
    /**
     * Bib numbers marked favourite for this competition, reloaded by getFavoriates and searched by
     * isFavoriate.
     */
    int[] favorBibs;
    String AppLanguage;

    /**
     * loaded[0] is 0 while a fetch is pending and becomes 1 once either the results (message 2) or
     * the watchdog's onFinish claims it; whichever comes second sees 1 and does nothing.
     */
    int[] loaded = new int[1];
    Object Lock = new Object();
    CountDownTimer countDownTimer = null;
    Handler handler;
    boolean started = true;
    /**
     * Roll currently shown; both refresh buttons reload it.
     */
    int selectedRoll=1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_stream);
        raceName=(TextView)findViewById(R.id.raceName);
        LabelMen=(TextView)findViewById(R.id.LabelMen);
        LabelWoMen=(TextView)findViewById(R.id.LabelWoMen);
        listMen=(ListView)findViewById(R.id.listMen);
        listWoMen=(ListView)findViewById(R.id.listWoMen);
        spinnerRolls=(Spinner)findViewById(R.id.spinnerRolls);
        refresh=(Button)findViewById(R.id.refresh);
        refreshLogo=(Button)findViewById(R.id.refreshLogo);
        activityindicator=(ImageView)findViewById(R.id.activityindicator);

        Gson gson=new Gson();
        // MyObjectAsString3 carries the rolls as a JSON array and MyObjectAsString carries the
        // competition line; comp keeps the competition number as text and is parsed back with
        // Integer.parseInt for the adapters and the database.
        String MyObjectAsString3=getIntent().getStringExtra("MyObjectAsString3");
        lineInComproll= gson.fromJson(MyObjectAsString3,LineInComproll[].class);
        String MyObjectAsString0=getIntent().getStringExtra("MyObjectAsString");
        compLine= gson.fromJson(MyObjectAsString0,LineInMain.class);
        comp=compLine.comp+"";
        raceName.setText(compLine.description);
        AppLanguage  =getIntent().getStringExtra("AppLanguage");
        sqliteDB=new SqliteDB(this);

        // All UI updates go through this main-looper handler, keyed by message.arg1: 1 means rolls
        // are ready, 2 means results are ready, 4 opens a runner's page, and 5 is ignored.
        handler = new Handler(Looper.getMainLooper()){
            @Override
            public void handleMessage(Message message)
            {

                

                if(message.arg1==1)
                {
                    if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
                    lineInComproll = (LineInComproll[]) message.obj;
                    // Starts on the first roll in the list and puts position 0 in the spinner,
                    // which matches that roll.
                    selectedRoll = lineInComproll[0].Rolls;
                    SELECT(selectedRoll);
                    InsertoSpiner(1, 2, 0);}

                }
                else
                if(message.arg1==2)
                {
                    synchronized (Lock) {

                        // Only the first of the results or the watchdog timeout is acted on; see
                        // loaded.
                        if (loaded[0] == 0) {
                            try {
                                loaded[0] = 1;
                                // Stops the 15-second watchdog so it cannot close the activity
                                // after results have arrived; SELECT always creates it before
                                // starting the fetch, so it is not null here.
                                countDownTimer.cancel();


                                if (Thread.currentThread() == Looper.getMainLooper().getThread()) {

                                    lineInEnrollment = (LineInEnrollment[]) message.obj;
                                    if (lineInEnrollment.length > 0) {

                                        // Every entry whose sex is not exactly "M" counts as a
                                        // woman. The split below treats the first men entries as
                                        // men and the rest as women, so it relies on the "M"
                                        // entries coming first; for example, entries M,M,M,F,F
                                        // give men=3, and entry 3 lands in data2[0].
                                        int men = 0;
                                        int woman = 0;
                                        for (int i = 0; i < lineInEnrollment.length; i++) {
                                            if (lineInEnrollment[i].sex.equals("M")) men++;
                                            else woman++;
                                        }
                                        data1 = new String[men];
                                        images1 = new String[men];
                                        results1 = new String[men];
                                        efresh1 = new String[men];
                                        bibs1 = new int[men];
                                        favoriates1 = new int[men];
                                        comps1 = new int[men];
                                        data2 = new String[woman];
                                        images2 = new String[woman];
                                        results2 = new String[woman];
                                        efresh2 = new String[woman];
                                        favoriates2 = new int[woman];
                                        bibs2 = new int[woman];
                                        comps2 = new int[woman];

                                        // Each label takes the phone field of its group's first
                                        // entry, lineInEnrollment[0] for men and
                                        // lineInEnrollment[men] for women, with Hebrew wording
                                        // when AppLanguage is "H".
                                        if(men>0)
                                        {
                                            if(AppLanguage.equals("H"))
                                                LabelMen.setText( lineInEnrollment[0].phone+" גברים ");
                                            else LabelMen.setText(" Men "+lineInEnrollment[0].phone);
                                        }
                                        if(woman>0)
                                        {
                                            if(AppLanguage.equals("H"))
                                                LabelWoMen.setText( lineInEnrollment[men].phone+" נשים ");
                                            else LabelWoMen.setText(" Women "+lineInEnrollment[men].phone);
                                        }
                                        // favorBibs must be loaded before isFavoriate is used in
                                        // the loop below.
                                        getFavoriates();

                                        for (int i = 0; i < lineInEnrollment.length; i++) {

                                            if (i < men) {

                                                data1[i] = lineInEnrollment[i].Pname + " " + lineInEnrollment[i].Fname;
                                                results1[i] = lineInEnrollment[i].score;
                                                // The image column holds RollPlaceSex turned into
                                                // text.
                                                images1[i] = lineInEnrollment[i].RollPlaceSex + "";
                                                bibs1[i] = lineInEnrollment[i].number;
                                                favoriates1[i] = isFavoriate(lineInEnrollment[i].number);
                                                comps1[i] = lineInEnrollment[i].comp;

                                            } else {

                                                data2[i - men] = lineInEnrollment[i].Pname + " " + lineInEnrollment[i].Fname;
                                                results2[i - men] = lineInEnrollment[i].score;
                                                images2[i - men] = lineInEnrollment[i].RollPlaceSex + "";
                                                bibs2[i - men] = lineInEnrollment[i].number;
                                                favoriates2[i - men] = isFavoriate(lineInEnrollment[i].number);
                                                comps2[i - men] = lineInEnrollment[i].comp;

                                            }
                                        }
                                        // The first row of each list gets a zero gap. Each later
                                        // row gets culculator.sandwich of the first row's result
                                        // and its own, both with ".00" appended, and the first
                                        // character of that answer is replaced by "+".
                                        if (results1.length > 0)
                                            efresh1[0] = "+0:00:00";
                                        if (results2.length > 0)
                                            efresh2[0] = "+0:00:00";
                                        for (int i = 1; i < results1.length; i++) {
                                            efresh1[i] = culculator.sandwich(results1[0] + ".00", results1[i] + ".00");
                                            efresh1[i] = "+" + efresh1[i].substring(1);
                                        }
                                        for (int i = 1; i < results2.length; i++) {
                                            efresh2[i] = culculator.sandwich(results2[0] + ".00", results2[i] + ".00");
                                            efresh2[i] = "+" + efresh2[i].substring(1);
                                        }
                                        // Adapters are rebuilt from scratch, so later changes to
                                        // the arrays show only after a new setAdapter call, as in
                                        // updateFavorites.
                                        ListVieaAdapter4 menAdapter = new ListVieaAdapter4(LiveStreamActivity.this, images1, data1, results1, efresh1, bibs1, Integer.parseInt(comp),favoriates1,sqliteDB,comps1);
                                        ListVieaAdapter4 womenAdapter = new ListVieaAdapter4(LiveStreamActivity.this, images2, data2, results2, efresh2, bibs2, Integer.parseInt(comp),favoriates2,sqliteDB,comps2);
                                        listMen.setAdapter(menAdapter);
                                        listWoMen.setAdapter(womenAdapter);

                                    } else {
                                        // With no entries, both lists get empty arrays, which also
                                        // leaves updateFavorites non-null arrays to work on later.
                                        data1 = new String[0];
                                        images1 = new String[0];
                                        results1 = new String[0];
                                        efresh1 = new String[0];
                                        bibs1 = new int[0];
                                        favoriates1 = new int[0];
                                        comps1 = new int[0];

                                        data2 = new String[0];
                                        images2 = new String[0];
                                        results2 = new String[0];
                                        efresh2 = new String[0];
                                        bibs2 = new int[0];
                                        favoriates2 = new int[0];
                                        comps2 = new int[0];


                                        ListVieaAdapter4 menAdapter = new ListVieaAdapter4(LiveStreamActivity.this, images1, data1, results1, efresh1, bibs1, Integer.parseInt(comp),favoriates1,sqliteDB,comps1);
                                        ListVieaAdapter4 womenAdapter = new ListVieaAdapter4(LiveStreamActivity.this, images2, data2, results2, efresh2, bibs2, Integer.parseInt(comp),favoriates2,sqliteDB,comps2);
                                        listMen.setAdapter(menAdapter);
                                        listWoMen.setAdapter(womenAdapter);


                                    }

                                }
                                // Removes the busy indicator and the touch block set by
                                // startAnimate.
                                stopAnimate();
                            } catch (Exception e) {
                                BackAndToast("please check your internet connection");
                            }
                        }
                    }
                }

                else if(message.arg1==4)
                {
                    // Builds a new LineInMain from the posted compLine and sends it on as JSON
                    // with the tapped Participant; Participant must already be set, which the list
                    // click listeners do before calling getComp2.
                    LineInMain line = new LineInMain((LineInMain) message.obj);
                    Intent intent = new Intent(LiveStreamActivity.this,PersonalActivity.class);

                    // A non-empty Field41 replaces img in the data sent to PersonalActivity.
                    if (!Participant.Field41.equals("")) Participant.img = Participant.Field41;
                    Gson gson = new Gson();
                    String MyObjectAsString = gson.toJson(Participant);
                    String MyObjectAsString0 = gson.toJson(line);
                    intent.putExtra("MyObjectAsString", MyObjectAsString);
                    intent.putExtra("comp", line.comp + "");
                    intent.putExtra("compline", MyObjectAsString0);
                    intent.putExtra("AppLanguage", AppLanguage);
                    startActivity(intent);
                }
             else  if(message.arg1==5)
                {
                    // nothing to do
                }

            }
        };


        // The handler runs message 1 only after onCreate returns, and by then the spinner and list
        // listeners below are in place.
        SELECTroll();
        spinnerRolls.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                //after simulating the first item selection
                if (roolStart)
                {
                 roolStart = false;
                }
                else
                {
                    //after a first time I want to simulate Click listener when I click any item inside the object spinner
                    spinnerRolls.getSelectedItem().toString();
                    // Spinner positions match lineInComproll indices because InsertoSpiner fills
                    // the spinner in that order.
                    int rollInt=lineInComproll[position].Rolls;
                    selectedRoll=rollInt;
                    SELECT(rollInt);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

                Toast.makeText(LiveStreamActivity.this, "nothinhg ", Toast.LENGTH_SHORT).show();
            }
        });



        listMen.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Participant = lineInEnrollment[position];
                getComp2("" + comp);

            }
        });

        listWoMen.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Women's positions are offset by the number of "M" entries, the same count
                // message 2 used to split the lists.
                int men = 0;
                for (int i = 0; i < lineInEnrollment.length; i++) {
                    if (lineInEnrollment[i].sex.equals("M")) men++;
                }
                Participant = lineInEnrollment[men + position];
                getComp2("" + comp);

            }
        });

        // Both buttons refetch the roll last chosen.
        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SELECT(selectedRoll);
            }
        });

        refreshLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SELECT(selectedRoll);
            }
        });

    }

    @Override
    public void onResume()
    {  // After a pause OR at startup
        super.onResume();
        // The first call comes right after onCreate, when message 2 loads favourites anyway; later
        // calls, such as on returning from PersonalActivity, reread them.
        if(started)started = false;
        else
        {

            updateFavorites();
        }
    }

    /**
     * Rereads favourite bibs from the database and rebuilds both adapters from the current arrays,
     * without a new request; before the first results have come there is nothing to rebuild.
     */
    public void updateFavorites()
    {
        if (bibs1 == null) return;
        getFavoriates();

        // Each flag is rewritten as 1 or 0 by bib, so marks removed from the database are cleared
        // too.
        for(int i=0;i<bibs1.length;i++)
        {
            if(isFavoriate(bibs1[i])==1)favoriates1[i]=1;
            else favoriates1[i]=0;
        }
        for(int i=0;i<bibs2.length;i++)
        {
            if(isFavoriate(bibs2[i])==1)favoriates2[i]=1;
            else favoriates2[i]=0;
        }

        ListVieaAdapter4 menAdapter = new ListVieaAdapter4(LiveStreamActivity.this, images1, data1, results1, efresh1, bibs1, Integer.parseInt(comp),favoriates1,sqliteDB,comps1);
        ListVieaAdapter4 womenAdapter = new ListVieaAdapter4(LiveStreamActivity.this, images2, data2, results2, efresh2, bibs2, Integer.parseInt(comp),favoriates2,sqliteDB,comps2);
        listMen.setAdapter(menAdapter);
        listWoMen.setAdapter(womenAdapter);



    }
    /**
     * Linear search of favorBibs that returns 1 if bib is present and 0 if not; getFavoriates must
     * have filled favorBibs first.
     */
    public int isFavoriate(int bib)
    {

        for(int i=0; i<favorBibs.length; i++)
        {
            if(favorBibs[i]==bib)return 1;
        }
        return 0;
    }

    /**
     * Reads the "number" column of every row that SqliteDB.getData returns for this competition
     * and its union value, and parses each into an int. An empty cursor gives an empty array, and
     * a non-numeric value throws NumberFormatException.
     */
    public void getFavoriates()
    {

        Cursor cur=sqliteDB.getData(Integer.parseInt(comp),compLine.union);
        List<String> bibStrings = new LinkedList<String>();
        if (cur.moveToFirst())
        {
            do {
                bibStrings.add(cur.getString(cur.getColumnIndex("number")));
            } while (cur.moveToNext());
        }
        cur.close();
        int[]bibs=new int[bibStrings.size()];
        int i=0;
        for(String bibString:bibStrings)
        {
            bibs[i]=Integer.parseInt(bibString);
            i++;
        }
        favorBibs=bibs;
    }


    /**
     * Starts a fresh fetch of one roll's results: shows the busy indicator, reopens loaded for the
     * new request, builds the URL and hands the download to a new thread, whose result comes back
     * to the main thread as message 2.
     */
    public void SELECT(int Roll)
    {
        startAnimate();
        loaded[0]=0;
        String url ="";
        // For a united competition, any roll other than 1 is fetched under compLine.other.comp;
        // otherwise the competition's own number is used. For example, comp 12 and roll 3 with
        // union 0 give q=12spacespace3.
        if(compLine.union >0 && Roll != 1)
        {
            url = "https://www.race-results.example/getWiners.php?q="+compLine.other.comp+"spacespace"+Roll  ;
        }
        else
        url = "https://www.race-results.example/getWiners.php?q="+comp+"spacespace"+Roll  ;
         url+="&usr=YOUR_REST_USER&sisma=YOUR_REST_KEY";
        final String finalUrl = url;
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                JsonClass jsonClass=new JsonClass();
                LineInEnrollment[] jsonArray =jsonClass.getJsonEnrollment(finalUrl);
                Message msg = Message.obtain();
                msg.obj = jsonArray;
                msg.arg1=2;
                handler.sendMessage(msg);
            }
        };
        Thread thread=new Thread(runnable);
        // The watchdog is armed before the thread starts, so it already exists when message 2
        // cancels it.
        wathcDogSelect(url);
        thread.start();
    }

    /**
     * Replaces any earlier watchdog with one that fires once after 15 seconds; the 11-second tick
     * does nothing. On finish it claims loaded so a late result is ignored, then shows a toast and
     * closes the activity.
     */
    public void wathcDogSelect(String url)
    {
        // only the latest request keeps a running watchdog
        if (countDownTimer != null) countDownTimer.cancel();
        countDownTimer=   new CountDownTimer(15000,11000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {

                loaded[0]=1;
                BackAndToast("please check your internet connection");

            }
        }.start();

    }// wathcDogSelect

    /**
     * The toast uses the application context so it stays on screen after this activity finishes;
     * stopAnimate lifts the touch block before the activity closes.
     */
    public void BackAndToast(String msg)
    {
        Toast.makeText(MyApplication.getAppContext(), msg, Toast.LENGTH_LONG).show();
        stopAnimate();
        LiveStreamActivity.this.finish();

    }// BackAndToast

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Stops a pending watchdog so its onFinish cannot run on a destroyed activity.
        if (countDownTimer != null) countDownTimer.cancel();
    }



    /**
     * Clears the cache directory, then posts the intent's roll list as message 1 so the first roll
     * loads on the main thread.
     */
    public void SELECTroll()
    {
        cleancashe();
        Message msg = Message.obtain();
        msg.obj = lineInComproll;
        msg.arg1=1;
        handler.sendMessage(msg);
    }


    /**
     * Fills the spinner with each roll's Description in lineInComproll order and selects position
     * activ; this first selection raises the onItemSelected call that roolStart skips.
     */
    public void InsertoSpiner(int gender,int state,int activ)
    {

        String[] hebRoll= new String[lineInComproll.length];

        for(int i=0;i<hebRoll.length;i++)hebRoll[i]="";
        for(int i=0;i<hebRoll.length;i++)
        {
            hebRoll[i]= lineInComproll[i].Description;
        }

        ArrayAdapter<String> dataAdapterRoll = new ArrayAdapter<String>(this,
                R.layout.spinner_item1, hebRoll  );
        dataAdapterRoll.setDropDownViewResource(R.layout.drop_down1);

        spinnerRolls.setAdapter(dataAdapterRoll);
        spinnerRolls.setSelection(activ);

    }// InsertoSpiner


    public void cleancashe()
    {
        // deleteQuietly removes the whole cache directory and swallows any failure.
        FileUtils.deleteQuietly(MyApplication.getAppContext().getCacheDir());
    }

    /**
     * Clears the cache, then asks the handler, through message 4, to open the tapped runner's page
     * with compLine.
     */
    public void getComp2(String c)
    {
        cleancashe();
        Message msg = Message.obtain();
        msg.obj = compLine;
        msg.arg1=4;
        handler.sendMessage(msg);
    }

    public void  startAnimate()
    {
        // One turn about the view's centre every 1200 ms, repeated without end until stopAnimate.
        RotateAnimation rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(1200);

        rotate.setInterpolator(new LinearInterpolator());
        rotate.setRepeatMode(Animation.RESTART);

        rotate.setRepeatCount(Animation.INFINITE);
        findViewById(R.id.activityindicator).startAnimation(rotate);
        activityindicator.setVisibility(View.VISIBLE);
        // FLAG_NOT_TOUCHABLE makes the window ignore all touches, so no taps reach the lists,
        // spinner or buttons until stopAnimate clears it.
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }
    public void stopAnimate()
    {

        // Removes the rotation and hides the indicator, then lets touches through again.
        activityindicator.setAnimation(null);
        activityindicator.setVisibility(View.GONE);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

}
