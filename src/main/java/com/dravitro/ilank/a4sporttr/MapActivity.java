/*
 * Shows the competitors of the chosen participant's section, or of the favourites saved on the
 * device, and opens a map comparing the participant with a tapped competitor who has the same
 * Rolls value. onCreate decodes the participant and competition from Gson intent extras, then
 * SELECT or SELECTfav fetches rows on a background thread while a spinning indicator blocks
 * touches and a 15 second CountDownTimer waits to close the screen. The rows come back through
 * handler on the main thread, which cancels the timer, removes the participant, marks favourites
 * from SqliteDB and fills parallel arrays for ListVieaAdapter6. lineInEnrollment is shared by the
 * handler and the click listener, so a list position indexes it directly.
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
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class MapActivity extends AppCompatActivity {
    ImageView activityindicator;
    CountDownTimer countDownTimer= null;
    /**
     * Stays false until the first fetched list has been shown, so the spinner listener ignores
     * selections fired while the screen is first set up.
     */
    boolean canSelect = false;
    SqliteDB sqliteDB;
    String AppLanguage;
    Spinner spinnerfav;
    TextView LabelOfcategory;
    LineInMain compline;
    /**
     * Rows currently shown, in list order, with the participant already removed; the item click
     * listener reads it by list position.
     */
    LineInEnrollment[] lineInEnrollment;
    Culculator culculator;
    /**
     * Parallel arrays built by the handler, one entry per row of lineInEnrollment, and handed to
     * the list adapter.
     */
    String[] data,
            images, efresh, results;

    /**
     * favorBibs holds the bib numbers saved locally for this competition and is refilled by
     * getFavoriates before each use.
     */
    int[] favoriates, bibs, comps, favorBibs;
    int comp;


    Handler handler;
    ListView listview;
    LineInEnrollment Participant;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);

        listview = (ListView) findViewById(R.id.listview);
        activityindicator = (ImageView) findViewById(R.id.activityindicator);
        LabelOfcategory = (TextView) findViewById(R.id.LabelOfcategory);
        spinnerfav = (Spinner) findViewById(R.id.spinnerfav);

        String MyObjectAsString = getIntent().getStringExtra("MyObjectAsString");
        String complineJson = getIntent().getStringExtra("compline");
        Gson gson = new Gson();
        Participant = gson.fromJson(MyObjectAsString, LineInEnrollment.class);
        compline = gson.fromJson(complineJson, LineInMain.class);
        // comp is copied out so the request URLs and the map intent can use it without going
        // through compline.
        comp=compline.comp;
        AppLanguage = getIntent().getStringExtra("AppLanguage");

        culculator = new Culculator();
        sqliteDB = new SqliteDB(this);

        // Bound to the main looper so the list and views are updated on the UI thread, even though
        // SELECT and SELECTfav post from worker threads.
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.arg1 == 1 && Looper.myLooper() == Looper.getMainLooper()) {
                    // The reply arrived, so the watchdog must not close the screen any more.
                    if (countDownTimer != null)
                        countDownTimer.cancel();

                    int len=0;
                    try {

                        // If the worker thread delivered something that is not an array, or the
                        // loop below fails, the catch shows the toast and finishes, and len stays
                        // 0 so an empty list is built.
                        lineInEnrollment = (LineInEnrollment[])msg.obj;

                        // drop the participant himself from the list
                        boolean participantFound = false;
                        for (int i = 0; i < lineInEnrollment.length; i++) {
                            if (lineInEnrollment[i].number==Participant.number)
                                participantFound = true;
                        }
                        if (participantFound) {
                            // The new array is one shorter, which matches one matching row; the
                            // loop below copies every other row in its order.
                            LineInEnrollment[] lineInEnrollment2 = new LineInEnrollment[lineInEnrollment.length - 1];
                            int cnt = 0;
                            for (int i = 0; i < lineInEnrollment.length; i++) {
                                if (lineInEnrollment[i].number!= Participant.number) {
                                    lineInEnrollment2[cnt] = lineInEnrollment[i];
                                    cnt++;
                                }
                            }
                            lineInEnrollment = lineInEnrollment2;
                        }
                        len = lineInEnrollment.length;
                    } catch (Exception e) {
                        BackAndToast("please check your internet connection");
                    }

                    // Refreshes favorBibs first, because isFavoriate below reads it.
                    getFavoriates();
                    data = new String[len];
                    images = new String[len];
                    results = new String[len];
                    efresh = new String[len];
                    favoriates = new int[len];
                    bibs = new int[len];
                    comps = new int[len];
                    if(len > 0) {

                        // The first row is the reference, so it is shown with a zero gap.
                        efresh[0] = "+0:00:00";
                        for (int i = 0; i < len; i++) {
                            data[i] = lineInEnrollment[i].Pname + " " + lineInEnrollment[i].Fname;
                            images[i] = "" + lineInEnrollment[i].SectionPlace;
                            results[i] = lineInEnrollment[i].score;
                            // Stored as 1 or 0 rather than a boolean, since the adapter takes an
                            // int array.
                            favoriates[i] = isFavoriate(lineInEnrollment[i].number);
                            bibs[i] = lineInEnrollment[i].number;
                            comps[i] = lineInEnrollment[i].comp;

                        }

                        // gap of every competitor behind the first one
                        for (int i = 1; i < len; i++) {
                            // results[0] and results[i] get ".00" appended before being passed to
                            // culculator.sandwich, and the first character of its return value is
                            // then replaced by "+".
                            efresh[i] = culculator.sandwich(results[0] + ".00",
                                    results[i] + ".00");
                            efresh[i] = "+" + efresh[i].substring(1);
                        }

                    }
                    else{

                        // Zero-length arrays for the case where no rows remain, for example a list
                        // holding only the participant.
                        data= new String[0];
                        images=new String[0];
                        results=new String[0];
                        efresh=new String[0];
                    }

                        ListVieaAdapter6 adapt = new ListVieaAdapter6(MapActivity.this, images, data, results, efresh,
                                Participant.SectionPlace, favoriates, bibs, comps, sqliteDB);

                    listview.setAdapter(adapt);
                    // The first load is done, so spinner selections may now start new fetches.
                    canSelect = true;
                    stopAnimate();
                }
            }
        };

        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final int bib1 = Participant.number;
                final int bib2 = lineInEnrollment[position].number;

                int Rolls = lineInEnrollment[position].Rolls;

                // Only a competitor with the same Rolls value as the participant is opened on the
                // map; others get a toast in the app's language.
                if (Rolls == Participant.Rolls) {
                    Intent intent = new Intent(MapActivity.this, WebMapActivity.class);
                    // Every extra is sent as a String, so the receiving activity gets text, not
                    // ints.
                    intent.putExtra("bib1","" + bib1);
                    intent.putExtra("bib2","" + bib2);
                    intent.putExtra("Rolls","" + Rolls);
                    intent.putExtra("comp", ""+comp);
                    startActivity(intent);
                }


                else {
                    if (AppLanguage.equals("H"))
                        Toast.makeText(MapActivity.this, "מתחרה זה הינו ממקצה אחר!", Toast.LENGTH_LONG).show();
                    else
                        Toast.makeText(MapActivity.this, "this competitor is from another heat! ", Toast.LENGTH_LONG).show();

                }
            }
        });

        spinnerfav.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (canSelect) {
                    // Position 0 reloads the participant's section; position 1 reloads the saved
                    // favourites.
                    if (position == 0) {
                              SELECT(Participant.section, Participant.SectionPlace);
                    } else {
                        getFavoriates();
                        SELECTfav(favorBibs);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        insertToSpiner();
       // Starts the first load; canSelect is still false here, so the spinner's own first
       // selection does not start a second one.
       SELECT(Participant.section, Participant.SectionPlace);
    }


    /**
     * Fills the two-entry spinner with labels in the app's language; their order must match the
     * positions handled in onItemSelected.
     */
    public void insertToSpiner() {
        String[] list = new String[2];

        if (AppLanguage.equals("H")) {
            list[0] = "בחר מתחרה מהקטגוריה";
            list[1] = "בחר מתחרה מהמועדפים";

        } else {
            list[0] = "Select from categorie";
            list[1] = "Select from favorites";
        }

        ArrayAdapter<String> Adapter = new ArrayAdapter<String>(this, R.layout.spinner_item2, list);
        Adapter.setDropDownViewResource(R.layout.drop_down2);
        spinnerfav.setAdapter(Adapter);
        spinnerfav.setSelection(0);
    }

    /**
     * Builds the request from comp, section and SectionPlace and fetches it off the main thread;
     * the result reaches handler with arg1 set to 1, which is the value the handler checks.
     */
    public void SELECT(int section, int SectionPlace) {
        startAnimate();
        final String url = "http://www.competition-results.example/getCompetitors.php?comp=" + comp
                + "&section=" + section + "&sectionPlace=" + SectionPlace;

        Runnable r1 = new Runnable() {
            @Override
            public void run() {
                LineInEnrollment[] enrollments = new JsonClass().getJsonEnrollment(url);
                Message msg = Message.obtain();
                msg.obj = enrollments;
                msg.arg1 = 1;
                handler.sendMessage(msg);
            }
        };

        Thread thread = new Thread(r1);
        // The watchdog is started before the thread so a request that never returns still ends the
        // screen after 15 seconds.
        wathcDog();
        thread.start();
    }

    public void startAnimate() {
        RotateAnimation rotateAnimation = new RotateAnimation(
                0, 360,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f
        );
        // One full turn every 1200 ms around the view's centre, repeated until stopAnimate clears
        // it.
        rotateAnimation.setDuration(1200);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setRepeatMode(RotateAnimation.RESTART);
        rotateAnimation.setRepeatCount(RotateAnimation.INFINITE);
        View view = findViewById(R.id.activityindicator);
        view.startAnimation(rotateAnimation);
        activityindicator.setVisibility(View.VISIBLE);

        // Blocks touches on the whole window while a request runs; stopAnimate clears the flag
        // again.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    public void stopAnimate() {
        activityindicator.setAnimation(null);
        activityindicator.setVisibility(View.GONE);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    ////////////////////////////////////////////////////////////////////////////////////////////
    //////////////////////////////// WATCH DOG BACK AND TOAST ////////////////////////////////
    //////////////////////////////////////////////////////////////////////////////////////////

    public void BackAndToast(String msg) {
        // Uses the application context so the toast is still shown after finish closes this
        // activity.
        Toast.makeText(MyApplication.getAppContext(), msg, Toast.LENGTH_LONG).show();
        stopAnimate();
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops a pending watchdog so it does not toast or call finish after the activity is gone.
        if (countDownTimer != null)
            countDownTimer.cancel();
    }

    public void wathcDog() {
        // Only onFinish does anything: if nothing cancels it within 15000 ms the screen is closed;
        // the 8600 ms tick interval drives an empty onTick.
        countDownTimer = new CountDownTimer(15000, 8600) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                BackAndToast("please check your internet connection");
            }
        }.start();
    }


    ////////////////////////////////////////////////////////////////////////////////////////////
    ///////////////////////////////// FAVORITE ////////////////////////////////////////////////
    //////////////////////////////////////////////////////////////////////////////////////////

    public int isFavoriate(int number) {
        // Linear scan of favorBibs, which must already be loaded by getFavoriates.
        for (int i = 0; i < favorBibs.length; i++) {
            if (favorBibs[i] == number)
                return 1;
        }
        return 0;
    }

    public void SELECTfav(int[] favor_ids) {
        startAnimate();
        // Builds a JSON-like list of bibs, e.g. {12, 40} gives "[12,40]" and an empty array gives
        // "[" plus "]", that is "[]".
        String data = "[";

        for (int i = 0; i < favor_ids.length; i++) {
            if (i < favor_ids.length - 1)
                data += favor_ids[i] + ",";
            else
                data += favor_ids[i] + "]";
        }
        if (favor_ids.length == 0)
            data += "]";

        // Sends both comp and compline.union so favourites can be matched in either competition.
        final String url = "http://www.competition-results.example/getFavorites2.php?comp=" + comp + "&comp2=" + compline.union +
                "&data=" + data + "&usr=USER_PLACEHOLDER&sisma=PASSWORD_PLACEHOLDER";

        Runnable r1 = new Runnable() {
            @Override
            public void run() {
                LineInEnrollment[] enrollments = new JsonClass().getJsonEnrollment(url);
                Message msg = Message.obtain();
                msg.obj = enrollments;
                msg.arg1 = 1;
                handler.sendMessage(msg);
            }
        };

        Thread thread = new Thread(r1);
        wathcDog();
        thread.start();
    }

    public void getFavoriates() {
        // Reads the locally saved favourites for this comp and union from the "number" column.
        Cursor data = sqliteDB.getData(comp, compline.union);
        List<String> listOfStrings = new LinkedList<String>();
        if (data.moveToFirst()) {
            do {
                String num = data.getString(data.getColumnIndex("number"));
                listOfStrings.add(num);
            }
            while (data.moveToNext());
        }
        // Closed as soon as the strings are copied, before they are parsed.
        data.close();

        int ints[] = new int[listOfStrings.size()];

        int i = 0;
        for (Iterator<String> it = listOfStrings.iterator(); it.hasNext(); i++) {
            // Each saved number must be a plain integer string, otherwise Integer.parseInt throws
            // here.
            ints[i] = Integer.parseInt(it.next());
        }
        favorBibs = ints;
    }

    }
