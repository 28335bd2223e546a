/*
 * Shows the favorite participants of one event. onCreate rebuilds the event (a LineInMain sent as
 * JSON in the "compline" extra), loads the bib numbers saved locally through SqliteDB and, if
 * there are any, SELECT fetches their enrollments on a worker thread. The worker posts the reply
 * to a main-looper Handler tagged arg1 == 1. That handler cancels the watchdog, fills parallel
 * arrays of names, places, scores, bibs, flags and event numbers, and binds them to a
 * ListVieaAdapter. A spinner blocks touch while the fetch runs, and if no reply comes within 15
 * seconds the activity toasts and finishes. Later resumes recompute the favorite flags from the
 * database and rebind the list.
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class FavoriteActivity extends AppCompatActivity {

    /**
     * Bib numbers of the shown rows, index-aligned with data, images, results, favoriates and
     * comps; it stays null until a reply is handled, which updateFavorites checks.
     */
    int[] bibs ;
    /**
     * Event number taken from compline; used both for the database lookup and in the fetch URL.
     */
    int comp ;
    ImageView activityindicator;
    String AppLanguage;
    LineInMain compline ;
    Handler handler ;
    String[] data;
    String[] results;
    String[] images;
    int[] favoriates ;
    int[] comps ;
    ListView listview ;
    /**
     * True until the first onResume, so the resume that directly follows onCreate does not redo
     * the load onCreate already started.
     */
    boolean started = true ;
    LineInEnrollment[] lineInEnrollment ;
    TextView LabelOfcategory ;
    /**
     * Bib numbers saved as favorites for this event; getFavoriates must fill it before isFavoriate
     * reads it.
     */
    int[] favorBibs;
    TextView nofav ;
    SqliteDB sqliteDB ;

    /**
     * Watchdog armed by wathcDog when a fetch starts; it is cancelled when the reply is handled or
     * the activity is destroyed.
     */
    CountDownTimer countDownTimer = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorite);

        listview =(ListView)findViewById(R.id.listview) ;
        nofav = (TextView)findViewById(R.id.nofav) ;
        activityindicator = (ImageView)findViewById(R.id.activityindicator);
        LabelOfcategory =(TextView)findViewById(R.id.LabelOfcategory) ;

        // Gson rebuilds the event from JSON, and its comp and union drive every later query.
        String compAsString = getIntent().getStringExtra("compline");
        Gson gson = new Gson();
        compline = gson.fromJson(compAsString, LineInMain.class);

        comp = compline.comp;
        AppLanguage = getIntent().getStringExtra("AppLanguage");

                // Bound to the main looper, so the list and views are changed only on the UI
                // thread; the worker thread in SELECT posts here.
                handler = new Handler(Looper.getMainLooper()){
                    @Override
                    public void handleMessage(Message inputMessage) {

                    // Only messages tagged 1, the enrollment reply, are handled, and only when
                    // running on the main looper.
                    if(inputMessage.arg1==1 && Looper.myLooper() == Looper.getMainLooper()){

                            // Cancel first, so the watchdog cannot finish the activity after a
                            // reply has arrived.
                            if ( countDownTimer!=null ) {
                                countDownTimer.cancel();
                            }

                            int rows = 0 ;
                            // A null reply makes .length throw; the catch toasts and finishes the
                            // activity, and rows stays 0, so the arrays below are built empty.
                            try{
                                lineInEnrollment = ( LineInEnrollment[])inputMessage.obj ;
                                 rows = lineInEnrollment.length ;
                            } catch (Exception e ){
                                BackAndToast("please check your internet connection");
                            }


                            data = new String[rows];
                            images = new String[rows] ;
                            results = new String[rows] ;
                            bibs = new int[rows] ;
                            favoriates = new int[rows] ;
                            comps = new int[rows] ;
                            if ( rows > 0) {
                                for ( int i = 0 ; i < rows ; i++){
                                    // Shown name is surname then first name, e.g. Pname "X" and
                                    // Fname "Y" give "X Y".
                                    data[i] = lineInEnrollment[i].Pname + " " +lineInEnrollment[i].Fname ;
                                    // The section place goes to the adapter as text in the images
                                    // array, e.g. 3 becomes "3".
                                    images[i] = "" +lineInEnrollment[i].SectionPlace ;
                                    results[i] = lineInEnrollment[i].score ;
                                    bibs[i] = lineInEnrollment[i].number;
                                    // Every fetched row was requested by a favorite bib, so each
                                    // one starts flagged as favorite.
                                    favoriates[i] = 1 ;
                                    comps[i] = lineInEnrollment[i].comp ;
                                }
                            } else   { // no rows for query

                                data = new String[0];
                                images = new String[0] ;
                                results = new String[0] ;
                                favoriates = new int[0] ;
                                comps = new int[0];
                            }

                            // All arrays passed here have length rows, which the adapter relies on
                            // to line them up by index.
                            ListVieaAdapter lvadapter = new ListVieaAdapter(FavoriteActivity.this,images, data,results,favoriates,bibs,comp,sqliteDB,comps);
                            listview.setAdapter(lvadapter);

                            // Hides the spinner and restores the touch input that startAnimate
                            // blocked.
                            stopAnimate();
                    }

                        }
                };

        listview .setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                // The clicked row's enrollment and the event go to PersonalActivity as JSON
                // strings, and the event number also goes as plain text.
                LineInMain tmpCompline = new LineInMain(compline);
                Intent intent = new Intent(FavoriteActivity.this,PersonalActivity.class);

                Gson gson = new Gson();
                // position indexes lineInEnrollment directly, which works because the adapter rows
                // were built from that same array in the same order.
                String objectAsString = gson.toJson(lineInEnrollment[position]);
                String objectAsString2 = gson.toJson(tmpCompline);

                intent.putExtra("MyObjectAsString",objectAsString);
                intent.putExtra("comp",""+tmpCompline.comp);
                intent.putExtra("compline",objectAsString2);
                intent.putExtra("AppLanguage",AppLanguage);

                FavoriteActivity.this.startActivity(intent);
            }});

        // AppLanguage "H" selects the fixed Hebrew heading; any other value sets an English
        // heading and English empty-list text.
        if (AppLanguage.equals("H")) {
            LabelOfcategory.setText("המועדפים שלי");
        } else {
            LabelOfcategory.setText("My Favorites");
            nofav.setText("no Favorites found for this Event\nmark the stars in the results page");
        }

        // The database must exist before getFavoriates, which queries it.
        sqliteDB = new SqliteDB(this) ;

        getFavoriates();

        // With no saved favorites no fetch starts, and the empty-list text is shown instead.
        if (favorBibs!=null) {
            if ( favorBibs.length > 0) {
                SELECT(favorBibs);
            } else  nofav .setVisibility(View.VISIBLE);
        } else  nofav .setVisibility(View.VISIBLE);

    } // end of on create

    /**
     * Later resumes, e.g. returning from PersonalActivity, refresh the flags without refetching.
     */
    public void onResume() {
        super.onResume();
        if (started ) { started = false ; }
        else  updateFavorites();
    }


    /**
     * Rows are not refetched, so a bib removed from favorites stays listed with flag 0; e.g. bibs
     * {5,9} and favorBibs {9} give favoriates {0,1}.
     */
    public void updateFavorites()     {
        getFavoriates();

        // bibs is still null when no reply has been handled, as when there were no favorites at
        // creation.
        if ( bibs != null) {
            for (int i = 0; i < bibs.length; i++) {
                if ( isFavoriate(bibs[i]) == 1) {
                    favoriates[i] = 1;
                } else favoriates[i] = 0 ;
            }

            ListVieaAdapter lvadapter = new ListVieaAdapter(this,images, data,results,favoriates,bibs,comp,sqliteDB,comps);
            listview.setAdapter(lvadapter);
        }
    }

    /**
     * Linear search returning 1 or 0, e.g. favorBibs {4,12} gives 1 for 12 and 0 for 7.
     */
    public int isFavoriate(int currentVal ) {
        for (int j = 0; j < favorBibs.length; j++){
            if ( favorBibs[j] == currentVal)  return 1 ;
        }
        return 0 ;
    }

    /**
     * Starts the spinner, builds the request from the bib list, arms the watchdog and runs the
     * download on a new thread.
     */
    public void SELECT( int[] datain ){

        startAnimate();

        // build the bib list as "[a,b,c]"
        String query ="[";
        // For {4,12,30} this builds "[4,12,30]"; the only caller passes at least one bib, so the
        // closing bracket is always written.
        for (int h = 0 ; h < datain.length ; h++){
            if ( h<datain.length-1)   query +=datain[h]+","  ;
            else  query +=datain[h]+"]"  ;
        }

        // The URL carries the event number, compline.union and the bracketed bib list as query
        // parameters.
        final String url = "http://www.timing-host.example/getFavorites.php?comp="+comp+"&comp2="+compline.union+"&data="+query+"&usr=demo_user&sisma=YOUR_API_SECRET";

        Runnable myRunnable = new Runnable() {
            @Override
            public void run() {
                // fetch the enrollments in the background and hand them to the handler with arg1 == 1
                JsonClass jsonClass = new JsonClass() ;
                // getJsonEnrollment blocks, which is why it runs here off the main thread; its
                // result, even null, travels as obj.
                Message inputMessage = Message.obtain();
                inputMessage.obj = jsonClass.getJsonEnrollment(url);
                inputMessage.arg1 = 1;

                handler.sendMessage(inputMessage);
            }
        };

        Thread myThread = new Thread(myRunnable);
        // The watchdog starts before the thread, so a hang while connecting is also covered.
        wathcDog();
        myThread.start();

    }

    public void getFavoriates(){
        // Reads the saved rows for this event and union; each row's number column is parsed as an
        // int, so a non-numeric value throws NumberFormatException.
        Cursor crs = sqliteDB.getData(comp,compline.union);
        List<String> list = new LinkedList();
            if (crs.moveToFirst()) {
                do {
                    list.add(crs.getString(crs.getColumnIndex("number")));
                } while (crs.moveToNext());
            }
        // Closed before parsing, since only the collected strings are needed.
        crs.close();

        int[] intData = new int[list.size()];
        int k = 0;
// Iterating using Iterator
        for (Iterator it = list.iterator(); it.hasNext(); ) {
            intData[k] = Integer.parseInt(( String)it.next());
            k++;
        }
        // Replaced in full on each call; no saved rows give an empty array, not null.
        favorBibs = intData ;
    }

    public void startAnimate () {
        // A full turn about the view's centre every 1.2 s, linear and repeating until stopAnimate.
        RotateAnimation rotate = new RotateAnimation( 0,360, RotateAnimation.RELATIVE_TO_SELF , 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(1200);
        rotate.setInterpolator(new LinearInterpolator());
        rotate.setRepeatMode(Animation.RESTART);
        rotate.setRepeatCount(Animation.INFINITE);

        findViewById(R.id.activityindicator).startAnimation(rotate);
        activityindicator.setVisibility(View.VISIBLE);
        // Blocks all touches on the window while loading, so rows cannot be clicked mid-update.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    public void stopAnimate () {
        activityindicator.setAnimation(null);
        activityindicator.setVisibility(View.GONE);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);          //enable touch
    }

    /**
     * Used for both a bad reply and a watchdog timeout; the toast uses the application context, so
     * it is not tied to this activity, which finishes right after.
     */
    public void BackAndToast(String msg){
        Toast.makeText(MyApplication.getAppContext() , msg, Toast.LENGTH_LONG).show();
        stopAnimate();
        this.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the watchdog so it cannot call finish after the activity is destroyed.
        if ( countDownTimer!=null ) countDownTimer.cancel();
    }

    public void wathcDog() {
        // Only onFinish acts, giving up after 15 000 ms; the 8600 ms tick does nothing.
        countDownTimer = new CountDownTimer(15*1000, 8600) {

            public void onTick(long millisUntilFinished) {
            }
            public void onFinish() {
                BackAndToast("please check your internet connection");
            }
        }.start();
    }
}
