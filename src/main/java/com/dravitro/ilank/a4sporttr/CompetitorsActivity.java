/*
 * Shows the competitors of one section of a competition, fetched over the network, with each one's
 * gap behind the first row and a favourite flag. onCreate decodes the participant and its
 * competition line from JSON extras. SELECT then shows a spinner, starts a 15-second watchdog and
 * fetches the list on a background thread. The main-thread handler cancels the watchdog, fills
 * parallel arrays indexed by list position and passes them to the adapter. Favourite bibs come
 * from the local SQLite store through getFavoriates, which must run before isFavoriate, and
 * tapping a row opens the personal screen for that entry.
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

public class CompetitorsActivity extends AppCompatActivity
{
    SqliteDB sqliteDB;
    /**
     * Parallel arrays indexed by list position, all of the same length n: name, place text, score,
     * gap, bib, favourite flag (1 or 0) and competition.
     */
    String[] data;
    String[] images;
    String[] results;
    String[] efresh;
    int[] bibs;
    int[] comps;
    int[] favoriates;
    /**
     * Bib numbers stored as favourites for comp; null until getFavoriates first runs.
     */
    int[] favorBibs;
    ListView listview;
    ImageView activityindicator;
    Handler handler;
    Culculator culculator;
    CountDownTimer countDownTimer = null;
    /**
     * Last fetched rows; item clicks index into this by position, so it must stay in step with the
     * adapter's arrays.
     */
    LineInEnrollment[] lineInEnrollment;
    LineInEnrollment Participant;
    /**
     * Competition id used for the request and the favourites query; it may be that of the linked
     * other line rather than the one passed in.
     */
    int comp;
    LineInMain compline;
    TextView LabelOfcategory;
    /**
     * True only until the first onResume, which follows onCreate, so that call does not refresh
     * favourites before the list has loaded.
     */
    boolean started = true;
    LineInMain BaseCompLine = null;
    String AppLanguage;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_competitors);
        listview = (ListView) findViewById(R.id.listview);
        activityindicator = (ImageView) findViewById(R.id.activityindicator);
        LabelOfcategory = (TextView) findViewById(R.id.LabelOfcategory);
        String JsonEnrollment = getIntent().getStringExtra("MyObjectAsString");
        String JsonCompLine = getIntent().getStringExtra("compline");
        Gson gson = new Gson();
        Participant = gson.fromJson(JsonEnrollment,LineInEnrollment.class);
        compline = gson.fromJson(JsonCompLine,LineInMain.class);
        comp =  compline.comp;
        // The copy is taken before the switch below, so BaseCompLine keeps the line the caller
        // sent.
        BaseCompLine = new LineInMain(compline);
        // When the participant belongs to the linked competition, the screen works on that line
        // instead, so comp and the favourites query use its id and union.
        if(Participant.comp != compline.comp)
        {
            compline = compline.other;
            comp =  compline.comp;
        }
        AppLanguage = getIntent().getStringExtra("AppLanguage");
        culculator = new Culculator();
        LabelOfcategory.setText(Participant.sectionName);
        sqliteDB = new SqliteDB(this);

        handler = new Handler(Looper.getMainLooper())
        {
            @Override
            public void handleMessage(Message message)
            {
                // arg1 of 1 marks the reply posted by SELECT's worker thread.
                if(message.arg1 == 1 && Looper.myLooper() == Looper.getMainLooper())
                {
                    // Cancelling first keeps the watchdog from closing the screen once any reply,
                    // even a failed one, has arrived.
                    if(countDownTimer != null)
                    {
                        countDownTimer.cancel();
                    }
                    int n = 0;
                    // A null or non-array reply fails here; the screen is closed with a toast, and
                    // n stays 0 so the code below still builds empty arrays.
                    try
                    {
                        lineInEnrollment = (LineInEnrollment[]) message.obj;
                        n = lineInEnrollment.length;
                    }
                    catch (Exception e)
                    {
                        BackAndToast("please check your internet connection");
                    }
                    data = new String[n];
                    images = new String[n];
                    results = new String[n];
                    efresh = new String[n];
                    bibs = new int[n];
                    favoriates = new int[n];
                    comps = new int[n];
                    if (n > 0)
                    {
                        // Favourites are read before the loop because isFavoriate scans favorBibs.
                        getFavoriates();
                        // The first row is the reference for the gaps, so its own gap is zero.
                        efresh[0] = "+0:00:00";
                        for (int i = 0; i < n; i++)
                        {
                            data[i] = lineInEnrollment[i].Pname + " " + lineInEnrollment[i].Fname;
                            images[i] = "" + lineInEnrollment[i].SectionPlace;
                            results[i] = lineInEnrollment[i].score;
                            bibs[i] = lineInEnrollment[i].number;
                            favoriates[i] = isFavoriate(lineInEnrollment[i].number);
                            comps[i] = lineInEnrollment[i].comp;
                        }
                        // gap of each competitor behind the leader
                        for (int i = 1; i < n; i++)
                        {
                            // Scores come as HH:MM:SS; appending .00 gives the HH:MM:SS.FF layout
                            // sandwich parses. Example: 01:02:03 and 01:05:10 give 00:03:07, shown
                            // as +0:03:07 after the trim below. An unparseable score yields an
                            // empty string, left as is.
                            efresh[i] = culculator.sandwich(results[0] + ".00", results[i] + ".00");
                            if (!efresh[i].isEmpty())
                            {
                                // Drops the leading hour digit so the text matches the +0:00:00
                                // form of the first row.
                                efresh[i] = "+" + efresh[i].substring(1);
                            }
                        }
                    }
                    else
                    {
                        data = new String[0];
                        images = new String[0];
                        results = new String[0];
                        efresh = new String[0];
                        favoriates = new int[0];
                        comps = new int[0];
                    }
                    ListVieaAdapter5 listVieaAdapter = new ListVieaAdapter5(CompetitorsActivity.this, images, data, results, efresh, Participant.SectionPlace, favoriates, bibs, comp, sqliteDB,comps);
                    listview.setAdapter(listVieaAdapter);
                    stopAnimate();
                }
            }
        };
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // The row's entry is taken from the last fetched array at the same position the
                // adapter uses.
                LineInEnrollment Participant = lineInEnrollment[position];
                Intent intent = new Intent(CompetitorsActivity.this, PersonalActivity.class);
                // Sends a fresh copy of the line as received, not the possibly switched compline,
                // with its comp as a string.
                LineInMain tempCompLine = new LineInMain(BaseCompLine);
                Gson gsonEnrollment = new Gson();
                String JsonEnrollment = gsonEnrollment.toJson(Participant);
                String JsonCompLine = gsonEnrollment.toJson(tempCompLine);
                intent.putExtra("MyObjectAsString", JsonEnrollment);
                intent.putExtra("comp", "" + tempCompLine.comp);
                intent.putExtra("compline", JsonCompLine);
                intent.putExtra("AppLanguage", AppLanguage);
                startActivity(intent);
            }
        });

        // The request is sent last, after the handler and click listener exist.
        SELECT(Participant.section,Participant.SectionPlace);

    }
    @Override
    public void onResume()
    {
        super.onResume();
        // The first resume follows onCreate while the list is still loading; later resumes, such
        // as returning from the personal screen, re-read favourites so changes made there show.
        if(started == true)
        {
            started = false;
        }
        else
        {
            updateFavorites();
        }
    }
    /**
     * Relies on bibs and the other arrays filled by the handler, and does nothing before them; the
     * adapter is rebuilt so the new flags show.
     */
    public void updateFavorites()
    {
        if (bibs == null) return; // the list has not come yet; its handler reads the favourites
        getFavoriates();
        // Flags are rewritten in place in the same favoriates array, one per bib.
        for(int i = 0 ; i < bibs.length ; i++)
        {
            if(isFavoriate(bibs[i]) == 1)
            {
                favoriates[i] = 1;
            }
            else
            {
                favoriates[i] = 0;
            }
        }
        ListVieaAdapter5 listVieaAdapter = new ListVieaAdapter5(CompetitorsActivity.this, images, data, results, efresh, Participant.SectionPlace, favoriates, bibs, comp, sqliteDB,comps);
        listview.setAdapter(listVieaAdapter);
    }
    public int isFavoriate(int check)
    {
        // Linear scan; favorBibs must have been filled by getFavoriates first or this throws.
        // Returns 1 or 0 to suit the int flag arrays.
        for(int i = 0 ; i < favorBibs.length ; i++ )
        {
            if(favorBibs[i] == check)
            {
                return 1 ;
            }
        }
        return 0;
    }
    public void getFavoriates()
    {
        // Queries the local store with the current comp and the line's union.
        Cursor cursor = sqliteDB.getData(comp,compline.union);
        LinkedList<String> favorites = new LinkedList<>();
		if(cursor.moveToFirst())
		{
			do
			{
				// The number column is read as text and parsed below, so a non-numeric value
				// throws NumberFormatException.
				String bib = cursor.getString(cursor.getColumnIndex("number"));
				favorites.add(bib);
			}
			while(cursor.moveToNext());
		}
		cursor.close();
		// Converted to ints so isFavoriate can compare with the int bibs; this local shadows the
		// bibs field, which is left untouched.
		int[] bibs = new int[favorites.size()];
		int i = 0;
		Iterator<String> iterator = favorites.iterator();
		while(iterator.hasNext())
		{
			bibs[i] = Integer.parseInt(iterator.next());
			i++;
		}
		// Replaced whole, so an empty result clears every favourite.
		favorBibs = bibs;
    }
    public void SELECT(final int section,final int sectionPlace)
    {
        startAnimate();
        final String url="http://www.sport-results.example/getCompetitors.php?" + "comp="+ comp + "&section="+section + "&sectionPlace=" + sectionPlace ;
        Runnable runnable = new Runnable()
        {
            public void run()
            {
                Message message=Message.obtain();
                // The network call runs off the main thread; only the handler touches views.
                message.obj=new JsonClass().getJsonEnrollment(url);
                message.arg1=1;
                handler.sendMessage(message);
            }
        };
        Thread thread = new Thread(runnable);
        // The watchdog starts before the thread, so a reply cannot arrive before there is a timer
        // for the handler to cancel.
        wathcDog();
        thread.start();
    }
    public void startAnimate()
    {
        // One full turn every 1.2 s about the view's centre, repeated until stopAnimate clears it.
        RotateAnimation anim = new RotateAnimation(0.0f, 360.0f , Animation.RELATIVE_TO_SELF, 0.5f , Animation.RELATIVE_TO_SELF, 0.5f);
        anim.setDuration(1200);
        anim.setInterpolator(new LinearInterpolator());
        anim.setRepeatMode(Animation.RESTART);
        anim.setRepeatCount(Animation.INFINITE);
        findViewById(R.id.activityindicator).startAnimation(anim);
        activityindicator.setVisibility(View.VISIBLE);
        // The window ignores touches while loading, so no row can be tapped before the arrays
        // exist.
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }
    public void stopAnimate()
    {
        activityindicator.setAnimation(null);
        activityindicator.setVisibility(View.GONE);
        // Without this the window would stay untouchable after loading.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }
    public void BackAndToast(String toast)
    {
        // Uses the application context because the activity finishes right after.
        Toast.makeText(MyApplication.getAppContext(), toast, Toast.LENGTH_LONG).show();
        stopAnimate();
        finish();
    }
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Stops a pending watchdog from toasting and calling finish after the activity is gone.
        if (countDownTimer != null) countDownTimer.cancel();
    }
    public void wathcDog()
    {
        final String toast ="please check your internet connection";
        // onFinish fires after 15 s unless the handler cancels it; the tick interval has no effect
        // since onTick is empty.
        countDownTimer = new CountDownTimer(15000, 8600)
        {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish()
            {
                BackAndToast(toast);

            }

        }.start();

    }

}
