/*
 * Shows a paged list of participants and their results for one competition, fetched from a web
 * service 20 rows at a time and filtered by heat, sex, category or a name/number search. onCreate
 * reads the competition, heats and categories from Intent extras as Gson JSON, wires the widgets,
 * then requests page 1. Each request passes one shared Handler and a tag to JsonClass, and the
 * Handler's arg1 picks the branch: 0 for search rows, 1 for a page, 3 for the heat list, 4 for
 * opening a participant. Every request starts a 15-second CountDownTimer and a spinning,
 * touch-blocking indicator; a taken reply cancels the timer and stops the indicator, while a
 * timeout closes the screen. The four filter spinners share state fields and boolean flags that
 * swallow the selection callbacks the code itself causes.
 */
package com.dravitro.ilank.a4sporttr;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import java.util.LinkedList;
import java.util.List;

import org.apache.commons.io.FileUtils;

public class ResultActivity extends AppCompatActivity {

    Button NextBtn;
    Button PrevBtn;
    Button SearchBtn;
    Button toglleBtn,xcBtn,berorim,statistic;
    /**
     * True while the toggleLAY overlay is shown; the list, Next, Prev and Search are then inert
     * through btnsEnable.
     */
    boolean toogleVisible = false;
    RelativeLayout toggleLAY,noResLay;
    TextView raceName;

    Spinner spinnerPages;
    Spinner spinnerRolls;
    Spinner spinnerSections;
    Spinner spinnerSex;

    ListView listView;
    String compName="";
    EditText EditSearch;
    /**
     * data, results, images, favoriates, bibs and comps are parallel arrays with one slot per row
     * of lineInEnrollment, rebuilt together and handed to the list adapter; updateFavorites relies
     * on them having that same length.
     */
    String [] data;
    String [] results;
    String [] images;
    int [] favoriates;
    int []bibs;
    int []comps;
    /**
     * Rows currently listed; a list click indexes into it by position, so it must stay in step
     * with the adapter's arrays.
     */
    LineInEnrollment [] lineInEnrollment;
    LineInComproll[] lineInComproll;
    /**
     * Categories offered in the sections spinner after copySections has filtered them; entry i
     * backs spinner item i+1, because item 0 is the "all" entry.
     */
    CompSection[] lineInCompSection;
    /**
     * Unfiltered categories as received, the source copySections filters from each time.
     */
    CompSection[] lineInCompSectionToShow;
    int comp = 0;
    /**
     * Row count read from the last element of a page reply; NumOfPages is derived from it.
     */
    int CountRow = 0;
    /**
     * Second count from the same trailing element; zero shows the no-results layout.
     */
    int CountRowBig = 0;

    MediaPlayer btnsound;
    /**
     * 1-based page shown; SELECT turns it into a row offset of (NumPage-1)*20.
     */
    int NumPage = 1;
    int NumOfPages = 0;
    /**
     * Query kind for SELECT set by getState: 0 no filter, 1 heat, 2 sex, 3 heat and sex. The
     * category query type 77 is passed to SELECT directly and not stored here.
     */
    int TotalState = 0;
    /**
     * sexState and RollsState are 1 when a specific value is chosen and 0 for "all"; getState
     * combines them.
     */
    int sexState = 0;
    int RollsState = 0;
    /**
     * Heat code from lineInComproll, 0 meaning all heats.
     */
    int selectedRoll =0 ;
    /**
     * Category code from lineInCompSection, 0 meaning all categories.
     */
    int selectedSection =0 ;
    /**
     * "F", "M", or empty for both.
     */
    String selectedSex ="" ;
    /**
     * Favorite bib numbers loaded by getFavoriates and scanned by isFavoriate.
     */
    int[] favorBibs;
    SqliteDB sqliteDB;
    Handler handler;
    String AppLanguage;
    TextView noRes;
    LineInMain compLine;
    LineInEnrollment Participant;

    /**
     * Decides where the page spinner lands after a page reply: 2 keeps the current page, any other
     * value goes to the first item.
     */
    int doONcountVersion = 0;
    /**
     * Each *Start flag swallows the first selection callback of its spinner, which Android
     * delivers once the adapter is first set, so no query is sent from that startup callback.
     */
    boolean roolStart = true;
    boolean sexStart = true;
    boolean sectionstart = true;
    /**
     * Cleared while the page spinner is rebuilt after a reply, so the selection callback that
     * follows only re-arms it instead of fetching the same page again.
     */
    boolean canSelect = false;
    /**
     * Each *Work flag is cleared just before the code moves that spinner itself; its next callback
     * then only sets the flag back instead of running a query.
     */
    boolean sexWork = true;
    boolean RollsWork = true;
    boolean SectionWork = true;

    /**
     * 1 lets list clicks and Next, Prev and Search act; 0 while the overlay is open.
     */
    int btnsEnable =1;
    ImageView activityindicator;
    /**
     * The locks guard the loaded flags: index 0 for search replies, index 1 for page replies. A
     * flag is 0 while a request is out and becomes 1 when a reply is taken or its watchdog fires,
     * so only the first of the two is acted on.
     */
    Object Lock = new Object();
    Object Lock2 = new Object();
    int[] loaded = new int[2];
    /**
     * Watchdogs for the search and page requests; each is cancelled before a new one replaces it
     * and when the screen closes.
     */
    CountDownTimer countDownTimer1 = null;
    CountDownTimer countDownTimer2 = null;
    /**
     * True until the first onResume, so favorites are reloaded only on later returns to this
     * screen.
     */
    boolean started = true;

    @SuppressLint("HandlerLeak")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result);
        listView = ((ListView) findViewById(R.id.listview));
        // The competition id arrives as a string extra and is parsed here; it goes into every
        // request URL.
        comp =Integer.parseInt(getIntent().getStringExtra("key"));
        compName = (getIntent().getStringExtra("racename"));
        // Lists and hints treat any value but "H" as English, while the two extra buttons are
        // relabelled only for "E".
        AppLanguage = (getIntent().getStringExtra("AppLanguage"));
        NextBtn = ((Button) findViewById(R.id.NextBtn));
        PrevBtn = ((Button) findViewById(R.id.PrevBtn));
        SearchBtn= ((Button) findViewById(R.id.searchBtn));
        toglleBtn= ((Button) findViewById(R.id.toglleBtn));
        xcBtn= ((Button) findViewById(R.id.xcBtn));
        berorim= ((Button) findViewById(R.id.berorim));
        statistic= ((Button) findViewById(R.id.statistic));
        noRes= ((TextView) findViewById(R.id.noRes));
        noResLay= ((RelativeLayout) findViewById(R.id.noResLay));
        toggleLAY= ((RelativeLayout) findViewById(R.id.toggleLAY));
        spinnerPages = ((Spinner) findViewById(R.id.spinnerPages));
        spinnerRolls = ((Spinner) findViewById(R.id.spinnerRolls));
        spinnerSections = ((Spinner) findViewById(R.id.spinnerSections));
        spinnerSex = ((Spinner) findViewById(R.id.spinnerSex));
        btnsound = MediaPlayer.create(this, R.raw.btn5);
        EditSearch = ((EditText) findViewById(R.id.EditSearch));
        activityindicator = (ImageView) findViewById(R.id.activityindicator);

        raceName=((TextView) findViewById(R.id.raceName));
        raceName.setText(compName);
        // The competition line, heats and categories arrive serialized in Intent extras, so no
        // request is made for them.
        String MyObjectAsString=getIntent().getStringExtra("MyObjectAsString");
        Gson gson2 = new Gson() ;
        compLine = gson2.fromJson(MyObjectAsString, LineInMain.class);
        String MyObjectAsString3=getIntent().getStringExtra("MyObjectAsString3");
        Gson gson3 = new Gson() ;
        lineInComproll = gson3.fromJson(MyObjectAsString3, LineInComproll[].class);
        String MyObjectAsString4=getIntent().getStringExtra("MyObjectAsString4");
        Gson gson4 = new Gson() ;
        lineInCompSection = gson4.fromJson(MyObjectAsString4, CompSection[].class);
        // Kept apart because copySections replaces lineInCompSection with a filtered array and
        // needs the full list each time.
        lineInCompSectionToShow = new CompSection[lineInCompSection.length];
        for(int i=0;i<lineInCompSection.length;i++)
        {
            lineInCompSectionToShow[i] = new CompSection(lineInCompSection[i]);
        }

        // The screen opens on page 1, where there is no previous page.
        PrevBtn.setVisibility(View.GONE);
        btnsEnable =1;
        setLanguageUI();

        // deleteQuietly reports a failure by returning false rather than throwing, so a cache that
        // cannot be removed does not stop the screen.
        cleancashe();
        sqliteDB = new SqliteDB(this);



        // Created before the SELECT and SELECTroll calls below, because both hand their work to
        // it.
        handler=new Handler(){
            @SuppressLint("SetTextI18n")
            @Override
            public void handleMessage(Message msg){
                // Search replies are plain participant rows with no trailing count element, so the
                // paging state is left as it was.
                if(msg.arg1 == 0) {
                    synchronized (Lock) {
                        // Skipped when the watchdog already fired or a reply for this request was
                        // already taken.
                        if(loaded[0] == 0) {
                            try {
                                noResLay.setVisibility(View.GONE);
                                loaded[0] = 1;
                                // Stops the watchdog so a good reply does not later close the
                                // screen.
                                countDownTimer1.cancel();
                                lineInEnrollment = (LineInEnrollment[])msg.obj;
                                data = new String [lineInEnrollment.length];
                                images = new String [lineInEnrollment.length];
                                results = new String [lineInEnrollment.length];
                                favoriates = new int [lineInEnrollment.length];
                                bibs = new int [lineInEnrollment.length];
                                comps = new int [lineInEnrollment.length];
                                // Favorites are reloaded before the loop so each row's flag
                                // matches the database now.
                                getFavoriates();
                                for(int i =0 ;i<lineInEnrollment.length;i++ ){
                                    // Display name is Pname, one space, then Fname.
                                    data[i] = lineInEnrollment[i].Pname+" "+lineInEnrollment[i].Fname;
                                    results[i] = lineInEnrollment[i].score;
                                    images[i] = ""+lineInEnrollment[i].RollPlaceSex;
                                    favoriates[i] = isFavoriate(lineInEnrollment[i].number);
                                    bibs[i] = lineInEnrollment[i].number;
                                    comps[i] = lineInEnrollment[i].comp;
                                }
                                ListVieaAdapter adapter = new ListVieaAdapter(ResultActivity.this,images, data, results,favoriates,bibs,comp,sqliteDB,comps);
                                listView.setAdapter(adapter);
                                SetButtonVisibility();
                                stopAnimate();
                            } catch (Exception e) {
                                BackAndToast("please check your internet connection");
                            }
                        }
                    }
                }
                // Page replies: participant rows followed by one element that carries the counts.
                if(msg.arg1 == 1)
                {
                    synchronized (Lock2) {
                        if(loaded[1] == 0) {
                            try {
                                loaded[1] = 1;
                                countDownTimer2.cancel();
                                lineInEnrollment = (LineInEnrollment[])msg.obj;
                                // Copies every element but the last; an empty reply makes the size
                                // -1, which throws and is handled by the catch.
                                LineInEnrollment[] lines = new LineInEnrollment[(lineInEnrollment.length - 1)];
                                for (int i = 0; i < (lineInEnrollment.length - 1); i++) {
                                    lines[i] = lineInEnrollment[i];
                                }
                                // the last entry carries the row counts, not a participant
                                CountRow = Integer.parseInt(lineInEnrollment[lineInEnrollment.length - 1].chip);
                                CountRowBig = Integer.parseInt(lineInEnrollment[lineInEnrollment.length - 1].birth);

                                if(CountRowBig ==0)
                                    noResLay.setVisibility(View.VISIBLE);
                                else
                                    noResLay.setVisibility(View.GONE);

                                // Pages of 20 rounded up: 45 rows give 2 full pages plus one, so
                                // 3; exactly 40 rows give 2.
                                NumOfPages = CountRow / 20;
                                if (CountRow % 20 != 0)
                                    NumOfPages++;
                                lineInEnrollment = lines;
                                // Rebuilding the page spinner causes a selection callback; with
                                // canSelect false that callback only re-arms it.
                                canSelect = false;
                                // After the first load or a page pick, the spinner stays on the
                                // current page; after a heat or sex change it goes to item 0,
                                // which is page 1 since those paths reset NumPage.
                                if (doONcountVersion == 2) {
                                    InsertoSpiner(NumOfPages, 1, NumPage - 1);
                                } else
                                    InsertoSpiner(NumOfPages, 1, 0);
                                data = new String[lineInEnrollment.length];
                                images = new String[lineInEnrollment.length];
                                results = new String[lineInEnrollment.length];
                                favoriates = new int[lineInEnrollment.length];
                                bibs = new int[lineInEnrollment.length];
                                comps = new int[lineInEnrollment.length];
                                getFavoriates();
                                for (int i = 0; i < lineInEnrollment.length; i++) {
                                    data[i] = lineInEnrollment[i].Pname + " " + lineInEnrollment[i].Fname;
                                    results[i] = lineInEnrollment[i].score;
                                    images[i] = "" + lineInEnrollment[i].RollPlaceSex;
                                    favoriates[i] = isFavoriate(lineInEnrollment[i].number);
                                    bibs[i] = lineInEnrollment[i].number;
                                    comps[i] = lineInEnrollment[i].comp;
                                }
                                ListVieaAdapter adapter = new ListVieaAdapter(ResultActivity.this, images, data, results, favoriates, bibs, comp, sqliteDB, comps);
                                listView.setAdapter(adapter);
                                SetButtonVisibility();
                                stopAnimate();
                            } catch (Exception e) {
                                BackAndToast("please check your internet connection");
                            }
                        }
                    }
                }
                // Heat list posted by SELECTroll; fills the heats spinner with an "all" item
                // first.
                if(msg.arg1 == 3)
                {
                    lineInComproll = (LineInComproll[])msg.obj;
                    InsertoSpiner(1,2,0);
                }
                // Opening a participant: the list click stores the row in Participant just before
                // sending this message.
                if(msg.arg1 == 4)
                {
                    LineInMain lineInMain = (LineInMain)msg.obj;
                    Intent sendInt = null;
                    sendInt = new Intent(ResultActivity.this,PersonalActivity.class);
                    LineInMain line = new LineInMain(lineInMain);
                    Gson gson = new Gson();
                    // The row and the competition line go to PersonalActivity as JSON strings, the
                    // same way this screen received its own data.
                    String MyObjectAsString = gson.toJson(Participant);
                    String MyObjectAsString2 = gson.toJson(line);
                    sendInt.putExtra("MyObjectAsString", MyObjectAsString);
                    sendInt.putExtra("comp", "" + line.comp);
                    sendInt.putExtra("compline", MyObjectAsString2);
                    sendInt.putExtra("AppLanguage", AppLanguage);
                    startActivity(sendInt);
                }
            }
        };


        // Opening the overlay disables the four spinners and hides search and paging; closing it
        // restores them, with Next and Prev shown by the current page.
        toglleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(toogleVisible == false){
                    btnsEnable =0;
                    spinnerSex.setEnabled(false);
                    spinnerRolls.setEnabled(false);
                    spinnerSections.setEnabled(false);
                    spinnerPages.setEnabled(false);
                    toogleVisible = true;
                    toggleLAY.setVisibility(View.VISIBLE);
                    SearchBtn.setVisibility(View.GONE);
                    NextBtn.setVisibility(View.GONE);
                    PrevBtn.setVisibility(View.GONE);
                }
                else
                {
                    btnsEnable =1;
                    spinnerSex.setEnabled(true);
                    spinnerRolls.setEnabled(true);
                    spinnerSections.setEnabled(true);
                    spinnerPages.setEnabled(true);
                    toogleVisible = false;
                    toggleLAY.setVisibility(View.GONE);
                    SearchBtn.setVisibility(View.VISIBLE);
                    SetButtonVisibility();
                }
            }});

        // Closes the overlay exactly as the toggle's closing branch does.
        xcBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                btnsEnable =1;
                spinnerSex.setEnabled(true);
                spinnerRolls.setEnabled(true);
                spinnerSections.setEnabled(true);
                spinnerPages.setEnabled(true);
                toogleVisible = false;
                toggleLAY.setVisibility(View.GONE);
                SearchBtn.setVisibility(View.VISIBLE);
                SetButtonVisibility();
            }
        });



        berorim.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the competition id as a string extra.
                Intent sendInt = new Intent(ResultActivity.this, berorimActivity.class);
                LineInMain line = new LineInMain(compLine);
                sendInt.putExtra("comp", ""+line.comp);
                sendInt.putExtra("AppLanguage", AppLanguage);
                startActivity(sendInt);
            }});


        statistic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent sendInt = new Intent(ResultActivity.this, statisticActivity.class);
                LineInMain line = new LineInMain(compLine);
                sendInt.putExtra("comp", ""+line.comp);
                // statisticActivity also gets the union value as comp2.
                sendInt.putExtra("comp2", ""+line.union);
                sendInt.putExtra("AppLanguage", AppLanguage);
                startActivity(sendInt);
            }});






        EditSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's search action runs the same path as tapping SearchBtn; other
                // actions return false so default handling goes on.
                if (actionId ==  EditorInfo.IME_ACTION_SEARCH){
                    SearchBtn.performClick();
                    return true;
                }
                return false;
            }
        });

        EditSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showKeyboard();

            }
        });

        EditSearch.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Losing focus hides the keyboard; gaining it asks for the keyboard to be shown.
                if (!hasFocus)  hideKeyboard(v);
                else showKeyboard();
            }
        });

        if(AppLanguage.equals("E"))
        {
            berorim.setText("Support for results");
            statistic.setText("Event Distribution");

        }
        // Initial load: page 1 with no filter, keeping the page spinner where the reply puts it.
        // Heats are filled through the handler, sex and categories directly; the size argument is
        // ignored by modes 3 and 4.
        doONcountVersion = 2;
        SELECT(1, "Enrollment", TotalState, selectedRoll, selectedSex);
        SELECTroll();
        InsertoSpiner(0, 3, 0);
        InsertoSpiner(0, 4, 0);

        findViewById(R.id.spinnerPages).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returns false so the touch still reaches the spinner's own handling.
                return false;
            }
        });


        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
                // Ignored while the overlay is open.
                if(btnsEnable ==1) {
                    Participant = lineInEnrollment[position];
                    // Message.obtain takes a message from the shared pool instead of allocating
                    // one.
                    Message msg = Message.obtain();
                    msg.obj = compLine;
                    msg.arg1 = 4;
                    handler.sendMessage(msg);
                }
            }
        });


        spinnerPages.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The item text is the page number itself, because mode 1 fills the spinner with
                // "1" to "n".
                NumPage = Integer.parseInt(spinnerPages.getSelectedItem().toString());
                SetButtonVisibility();
                doONcountVersion = 2;
                if(canSelect) {

                    // With a category chosen, the new page is fetched through the category query
                    // (type 77) rather than the heat and sex one.
                    if(selectedSection == 0)
                        SELECT(NumPage,"Enrollment",TotalState,selectedRoll,selectedSex);
                    else
                        SELECT(NumPage, "Enrollment", 77, selectedSection, selectedSex);
                }
                else
                    canSelect =true;
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                Toast.makeText(ResultActivity.this, "nothinh ", Toast.LENGTH_SHORT).show();
            }
        });



        spinnerSections.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if(sectionstart) {
                    sectionstart = false;
                    return;
                }
                if(SectionWork)
                {
                    spinnerSections.getSelectedItem().toString();
                    // Position 0 is "all"; other positions map to lineInCompSection[position-1],
                    // so picking item 2 takes the section code of lineInCompSection[1].
                    if(position == 0)
                        selectedSection = 0;
                    else
                    {
                        selectedSection = lineInCompSection[position-1].section;
                    }

                    // A category choice resets page, heat and sex, since a category query carries
                    // none of them.
                    NumPage = 1;
                    TotalState = 0;
                    sexState = 0;
                    RollsState = 0;
                    selectedRoll = 0 ;
                    selectedSex  = "" ;
                    // The flag is cleared only when the position really changes, because
                    // setSelection(0) on a spinner already at 0 gives no callback and would leave
                    // the flag cleared.
                    if(spinnerSex.getSelectedItemPosition() > 0){
                        sexWork = false;
                        spinnerSex.setSelection(0);
                    }

                    if(spinnerRolls.getSelectedItemPosition() > 0){
                        RollsWork = false;
                        spinnerRolls.setSelection(0);
                    }

                    if(selectedSection >0)
                        SELECT(NumPage, "Enrollment", 77, selectedSection, selectedSex);
                    else
                    SELECT(1,"Enrollment",TotalState,selectedRoll,selectedSex);
                    EditSearch.setText("");
                    // Rebuilds the category list for the reset filters, keeping the current pick
                    // selected.
                    copySections();
                }
                else
                {
                    SectionWork = true;
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {
                Toast.makeText(ResultActivity.this, "nothinh ", Toast.LENGTH_SHORT).show();
            }
        });






        spinnerRolls.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if(roolStart) {
                    roolStart = false;
                    return;
                }
                if(RollsWork)
                {
                    // Matched by label; the Hebrew label in the H branch is the one InsertoSpiner
                    // mode 2 writes as item 0, as "All Heats" is in the English branch.
                    String selected = spinnerRolls.getSelectedItem().toString();
                    if(AppLanguage.equals("H"))
                    {
                        if(selected.equals("כל המקצים"))
                        {
                            RollsState = 0;
                            selectedRoll = 0;
                        }
                        else
                        {
                            RollsState = 1;
                            // Heat rows start at position 1 because item 0 is the "all" label.
                            selectedRoll = lineInComproll[position-1].Rolls;
                        }
                    }
                    else
                    {
                        if(selected.equals("All Heats"))
                        {
                            RollsState = 0;
                            selectedRoll = 0;
                        }
                        else
                        {
                            RollsState = 1;
                            selectedRoll = lineInComproll[position-1].Rolls;
                        }
                    }
                    // Folds the heat and sex choices into TotalState before the query is built.
                    getState();
                    doONcountVersion = 3;
                    NumPage = 1;
                    SELECT(NumPage, "Enrollment", TotalState, selectedRoll, selectedSex);
                    // A heat or sex pick clears any category, since query types 0 to 3 carry no
                    // category.
                    selectedSection = 0;
                    if(spinnerSections.getSelectedItemPosition() > 0){
                        SectionWork = false;
                        spinnerSections.setSelection(0);
                    }
                    // Narrows the category list to those matching the new heat and sex.
                    copySections();
                    EditSearch.setText("");
                }
                else
                {
                    RollsWork = true;
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                Toast.makeText(ResultActivity.this, "nothinh ", Toast.LENGTH_SHORT).show();
            }
        });



        spinnerSex.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if(sexStart) {
                    sexStart = false;
                    return;
                }
                if(sexWork)
                {
                    // Labels map to "F" or "M"; the Hebrew ones match items 1 and 2 written by
                    // InsertoSpiner mode 3.
                    String selected = spinnerSex.getSelectedItem().toString();
                    if(AppLanguage.equals("H"))
                    {
                        if(selected.equals("שניהם"))
                        {
                            sexState = 0;
                            selectedSex ="";
                        }
                        else
                        {
                            sexState = 1;
                            if(selected.equals("נשים"))
                                selectedSex = "F";
                            if(selected.equals("גברים"))
                                selectedSex = "M";
                        }
                    }
                    else
                    {
                        if(selected.equals("Both"))
                        {
                            sexState = 0;
                            selectedSex ="";
                        }
                        else
                        {
                            sexState = 1;
                            if(selected.equals("Women"))
                                selectedSex = "F";
                            if(selected.equals("Men"))
                                selectedSex = "M";
                        }
                    }
                    getState();
                    doONcountVersion = 3;
                    NumPage = 1;
                    SELECT(NumPage, "Enrollment", TotalState, selectedRoll, selectedSex);
                    selectedSection = 0;
                    if(spinnerSections.getSelectedItemPosition() > 0){
                        SectionWork = false;
                        spinnerSections.setSelection(0);
                    }
                    copySections();
                    EditSearch.setText("");
                }
                else
                {
                    sexWork = true;
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                Toast.makeText(ResultActivity.this, "nothinh ", Toast.LENGTH_SHORT).show();
            }
        });





        NextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Next only moves the page spinner; the selection callback that follows, with
                // canSelect set by the last reply, sends the SELECT for the new page.
                if(btnsEnable ==1) {
                    PrevBtn.setVisibility(View.VISIBLE);
                    doONcountVersion = 0;
                    NumPage++;
                    InsertoSpiner(NumOfPages, 1, NumPage - 1);
                    SetButtonVisibility();
                }
            }
        });
        PrevBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Prev also just moves the spinner, whose callback fetches the page.
                if(btnsEnable == 1) {
                    NextBtn.setVisibility(View.VISIBLE);
                    NumPage--;
                    spinnerPages.setSelection(NumPage - 1);
                    SetButtonVisibility();
                }
            }
        });



        SearchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One word is tried as a bib number, then as a name; two words are searched as a
                // pair of names; more than two are refused with a toast.
                if(btnsEnable == 1) {
                    // getCurrentFocus can return null, so hiding the keyboard is wrapped to let
                    // the search go on.
                    try {
                        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputManager.hideSoftInputFromWindow(ResultActivity.this.getCurrentFocus().getWindowToken(), 0);
                    } catch (Exception e) {
                    }
                    String word = EditSearch.getText().toString();
                    boolean isValid = chekValidity(word);

                    if (isValid) {
                        // Splitting on one space means repeated spaces give empty parts: "a  b"
                        // has 3 parts and is refused, and " a" gives an empty first part that
                        // IsHebrew rejects with -1.
                        String[] parts = word.split(" ");
                        int len = parts.length;
                        if (len > 2) {
                            Toast.makeText(ResultActivity.this, "נא להזין עד שתי שדות", Toast.LENGTH_SHORT).show();
                        } else {
                            if (len == 1) {
                                try {
                                    // Parsing normalises the number, so "007" is searched as "7";
                                    // text that does not parse falls into the name search.
                                    int num = Integer.parseInt(parts[0]);
                                    String num2 = "" + num;
                                    SELECTWHERE(1, 1, "number", "number", num2, num2);
                                } catch (Exception e) {
                                    // IsHebrew's 0 or 1 becomes the lang argument, which decides
                                    // how fixName encodes the word.
                                    int value = IsHebrew(parts[0]);
                                    if (value == -1)
                                        Toast.makeText(ResultActivity.this, "לא ניתן לחפש ערך זה", Toast.LENGTH_SHORT).show();
                                    else
                                        SELECTWHERE(2, value, "Pname", "Fname", parts[0], parts[0]);
                                }
                            } else {
                                // Language is judged from the first word only, and that value
                                // encodes both words; the first is matched against Fname and the
                                // second against Pname.
                                int value = IsHebrew(parts[0]);
                                if (value == -1)
                                    Toast.makeText(ResultActivity.this, "לא ניתן לחפש ערך זה", Toast.LENGTH_SHORT).show();
                                else
                                    SELECTWHERE(0, value, "Fname", "Pname", parts[0], parts[1]);
                            }
                        }
                    } else {
                        Toast.makeText(ResultActivity.this, "nothing to search", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    @Override
    public void onResume(){
        super.onResume();
        toogleVisible = false;
        toggleLAY.setVisibility(View.GONE);
        SearchBtn.setVisibility(View.VISIBLE);
        SetButtonVisibility();
        btnsEnable =1;
        spinnerSex.setEnabled(true);
        spinnerRolls.setEnabled(true);
        spinnerSections.setEnabled(true);
        spinnerPages.setEnabled(true);
        if(started)
            started = false;
        else
        {
            updateFavorites();
        }
    }



    /**
     * Rebuilds the category spinner from the full list, keeping categories whose sex equals
     * selectedSex and whose Rolls equals selectedRoll, where an empty sex or roll 0 lets any
     * through. The chosen category code is read from the old array before it is replaced, then
     * looked up in the new one; if it is gone the spinner goes to item 0. SectionWork is cleared
     * because installing the new adapter leads to a selection callback that must not start a
     * query.
     */
    public void copySections()
    {
        int showPos = 0;
        if(spinnerSections.getSelectedItemPosition() > 0)
            showPos = lineInCompSection[spinnerSections.getSelectedItemPosition()-1].section;
        LinkedList<CompSection> lineInCompSectionLinked = new LinkedList<CompSection>();
        int i=0;
        for(CompSection lineLiked:lineInCompSectionToShow)
        {
            if(lineLiked.sex.equals(selectedSex) || selectedSex.equals(""))
                if(lineLiked.Rolls == selectedRoll || selectedRoll == 0)
                    lineInCompSectionLinked.addLast(lineLiked);
        }
        lineInCompSection = new CompSection[lineInCompSectionLinked.size()];
        i = 0;
        for(CompSection temp:lineInCompSectionLinked)
        {
            lineInCompSection[i] = temp;
            i++;
        }
        SectionWork = false;
        int pos = 0;
        for (int j=0;j<lineInCompSection.length;j++)
        {
            // pos is a spinner position, so a match at index 0 gives 1, item 0 being the "all"
            // entry.
            if(lineInCompSection[j].section == showPos)
                pos = j+1;
        }
        InsertoSpiner(0, 4, pos);
    }



    /**
     * Rebuilds the adapter from the rows already held, refreshing only the favorite flags; no
     * network request is made.
     */
    public void updateFavorites()
    {
        if (lineInEnrollment == null) return; // the first results have not come yet
        getFavoriates();
        for(int i =0 ;i<lineInEnrollment.length;i++ ){
            data[i] = lineInEnrollment[i].Pname+" "+lineInEnrollment[i].Fname;
            results[i] = lineInEnrollment[i].score;
            images[i] = ""+lineInEnrollment[i].RollPlaceSex;
            favoriates[i] = isFavoriate(lineInEnrollment[i].number);
            bibs[i] = lineInEnrollment[i].number;
            comps[i] = lineInEnrollment[i].comp;
        }
        ListVieaAdapter adapter_new = new ListVieaAdapter(ResultActivity.this,images, data, results,favoriates,bibs,comp,sqliteDB,comps);
        listView.setAdapter(adapter_new);
    }

    /**
     * Linear scan returning 1 or 0 as an int for the adapter; getFavoriates must have filled
     * favorBibs first.
     */
    public int isFavoriate(int bib)
    {
        for (int i=0;i<favorBibs.length;i++)
            if(favorBibs[i] == bib)
                return 1;
        return 0;
    }



    /**
     * False for empty text, true for any other text.
     */
    public boolean chekValidity(String str){
        if(str.equals(""))
            return false;
        if(str == null)
            return false;
        return true;
    }


    /**
     * Hebrew hint and empty-list text for "H", English for any other value.
     */
    public void setLanguageUI() {
        if(AppLanguage.equals("H"))
        {
            EditSearch.setHint("מספר/שם");
            noRes.setText("  טרם סיימו משתתפים \n חפש מספר/שם \n לצפייה ומעקב אישי" );
        }
        else
        {
            EditSearch.setHint("number/name");
            noRes.setText("Nobody has finished yet \n Search number/name \n for Tracking and info" );
        }
    }

    /**
     * Reads the stored favorite bibs for this competition and its union value from the local
     * database, closes the cursor, then parses each to int into a new favorBibs. With no rows
     * favorBibs becomes empty and isFavoriate returns 0 for every bib.
     */
    public void getFavoriates()
    {
        Cursor cursor = sqliteDB.getData(comp,compLine.union);
        List<String> tempLineBibs = new LinkedList<String>();
        if (cursor.moveToFirst()) {
            do {
                tempLineBibs.add(cursor.getString(cursor.getColumnIndex("number")));

            } while(cursor.moveToNext());
        }
        cursor.close();
        int [] bibs = new int[tempLineBibs.size()];
        int i=0;
        for (String bibString:tempLineBibs)
        {
            bibs[i] = Integer.parseInt(bibString);
            i++;
        }
        favorBibs = bibs;
    }




    /**
     * Equals RollsState + 2*sexState: heat only gives 1, sex only 2, both 3, neither 0, matching
     * the query types in SELECT.
     */
    public void getState(){
        if(RollsState ==0 && sexState ==0)
            TotalState = 0;
        if(RollsState ==1 && sexState ==0)
            TotalState = 1;
        if(RollsState ==0 && sexState ==1)
            TotalState = 2;
        if(RollsState ==1 && sexState ==1)
            TotalState = 3;
    }


    /**
     * Installs a new ArrayAdapter on one spinner and selects pos. Mode 1: pages labelled 1 to
     * size; 2: heats after an "all" item; 3: fixed sex labels; 4: categories after an "all" item.
     * size is read only by mode 1, and other modes do nothing.
     */
    public void InsertoSpiner(int size, int mode, int pos) {
        if (mode == 1) {
            String[] items = new String[size];
            for (int i = 0; i < size; i++) {
                items[i] = "" + (i + 1);
            }
            ArrayAdapter adapter = new ArrayAdapter<>(this, R.layout.spinner_item1, items);
            adapter.setDropDownViewResource(R.layout.drop_down1);
            spinnerPages.setAdapter(adapter);
            spinnerPages.setSelection(pos);
        }
        else if(mode == 2) {
            String[] items = new String[lineInComproll.length+1];
            for (int i=0;i<items.length;i++)
                items[i] ="";
            if (AppLanguage.equals("H"))
                items[0]="כל המקצים";
            else
                items[0]="All Heats";
            for (int i = 1; i < items.length; i++) {
                items[i] = lineInComproll[i - 1].Description;
            }
            ArrayAdapter adapter = new ArrayAdapter<>(this, R.layout.spinner_item1, items);
            adapter.setDropDownViewResource(R.layout.drop_down1);
            spinnerRolls.setAdapter(adapter);
            spinnerRolls.setSelection(pos);
        }
        else if(mode == 3){
            String[] items = new String[3];
            if (AppLanguage.equals("H"))
            {

                items[0]="שניהם";
                items[1]="נשים";
                items[2]="גברים";
            }
            else
            {

                items[0]="Both";
                items[1]="Women";
                items[2]="Men";
            }
            ArrayAdapter adapter = new ArrayAdapter<>(this, R.layout.spinner_item1, items);
            adapter.setDropDownViewResource(R.layout.drop_down1);
            spinnerSex.setAdapter(adapter);
            spinnerSex.setSelection(pos);
        }
        else if(mode == 4) {
            String[] items = new String[lineInCompSection.length + 1];
            for (int i = 0; i < items.length; i++)
                items[i] = "";
            if (AppLanguage.equals("H"))
                items[0] = "כל הקטגוריות";
            else
                items[0] = "All Categories";
            for (int i = 1; i < items.length; i++) {
                items[i] = lineInCompSection[i - 1].name;
            }
            ArrayAdapter adapter = new ArrayAdapter<>(this, R.layout.spinner_item1, items);
            adapter.setDropDownViewResource(R.layout.drop_down1);
            spinnerSections.setAdapter(adapter);
            spinnerSections.setSelection(pos);
        }
    }


    /**
     * Fetches one page of 20 rows. type picks the query: 0 none, 1 heat, 2 sex, 3 heat and sex, 77
     * category, where roll then carries the category code. The old page watchdog is cancelled and
     * loaded[1] reset so the next reply is taken; the request gets the handler with tag 1, the
     * value the page branch tests, and a new watchdog starts.
     */
    public void SELECT(final int page,final String table,final int type,final int roll,final String sex) {
        if(countDownTimer2 != null)
            countDownTimer2.cancel();
        loaded[1] = 0;
        startAnimate();
        // Row offset: page 3 gives (3-1)*20 = 40.
        int pageReal =   (page-1)*20;
        String URL = "";
        if(type == 77)
            URL = "http://www.race-data.example/select4Impl.php?q="+comp+"compspace"+roll+"spacespaceLIMITspacespace"+pageReal+"spacespace20";
        else {
            if (type == 0)
                URL = "http://www.race-data.example/serviceImp.php?q=" + comp + "compspaceSELECTspacespaceALLspacespaceFROMspacespace" + table + "spacespaceLIMITspacespace" + pageReal + "psicspace20";
            if (type == 1)
                URL = "http://www.race-data.example/select1Impl.php?q=" + comp + "compspace" + roll + "spacespaceLIMITspacespace" + pageReal + "spacespace20";
            if (type == 2)
                URL = "http://www.race-data.example/select2Imp.php?q=" + comp + "compspace" + sex + "spacespaceLIMITspacespace" + pageReal + "spacespace20";
            if (type == 3)
                URL = "http://www.race-data.example/select3Imp.php?q=" + comp + "compspace" + roll + "spacespace" + sex + "spacespaceLIMITspacespace" + pageReal + "spacespace20";
        }
        // A positive union value adds the second competition id as comp2; search requests do the
        // same.
        if(compLine.union > 0)
            URL = URL +"&comp2="+compLine.union;
        URL = URL+"&"+"usr=USER_PLACEHOLDER"+"&"+"sisma=SECRET_PLACEHOLDER";
        JsonClass.getJsonEnrollmenthelp(URL, handler, 1);
        wathcDogSelect(URL);
    }


    public void wathcDogSelect(final String URL)
    {
        // Runs 15 seconds with an empty tick every 11 seconds; on finish it marks loaded[1] so a
        // late reply is dropped, then closes the screen.
        countDownTimer2 = new CountDownTimer(15000, 11000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }
            @Override
            public void onFinish() {
                loaded[1] = 1;
                BackAndToast("please check your internet connection");
            }
        }.start();
    }

    /**
     * Toasts through the application context since this activity is finishing, cancels both
     * watchdogs so neither fires later, and stops the indicator, which also lets touches through
     * again.
     */
    public void BackAndToast(String toastStr)
    {
        Toast.makeText(MyApplication.getAppContext(), toastStr, Toast.LENGTH_LONG).show();
        if(countDownTimer1 != null)
            countDownTimer1.cancel();
        if(countDownTimer2 != null)
            countDownTimer2.cancel();
        stopAnimate();
        finish();
    }

    /**
     * Sends the heats list already received from the Intent through the handler as message 3; no
     * request is made.
     */
    public void SELECTroll() {
        Message msg = Message.obtain();
        msg.obj = lineInComproll;
        msg.arg1 = 3;
        handler.sendMessage(msg);
    }



    /**
     * Search request. type 1 matches a bib, with the same number as both values; type 0 matches
     * two names on colum1 and colum2, each encoded by fixName; type 2 matches one name and uses
     * only value1. lang is IsHebrew's result.
     */
    public void SELECTWHERE(final int type,final int lang,final String colum1,final String colum2,
                            final String value1,final String value2) {
        if(countDownTimer1 != null)
            countDownTimer1.cancel();
        // Reset so the coming reply is taken; here the watchdog starts before the request is
        // handed over, with tag 0 for the search branch.
        loaded[0] = 0;
        startAnimate();
        String URL = "";
        if (type ==1 )
            URL="http://www.race-data.example/selectwhere.php?q="+comp+"compspace1SELECTspacespaceALLspacespaceFROMspacespaceEnrollmentspacespaceWHEREspacespace"+colum1+"spacespace"+colum2+"spaceEQUALS"+value1+"spacespace"+value2;
        else
        if (type == 0)
            URL="http://www.race-data.example/selectwhere.php?q="+comp+"compspace"+lang+"SELECTspacespaceALLspacespaceFROMspacespaceEnrollmentspacespaceWHEREspacespace"+colum1+"spacespace"+colum2+"spaceEQUALSuppsicspace"+fixName(value1,lang)+"uppsicspacespacespaceuppsicspace"+fixName(value2,lang)+"uppsicspace";
        else
        if (type == 2)
            URL="http://www.race-data.example/selectwhere1.php?q="+comp+"compspace"+lang+fixName(value1,lang);
        if(compLine.union > 0)
            URL = URL +"&comp2="+compLine.union;
        URL = URL+"&"+"usr=USER_PLACEHOLDER"+"&"+"sisma=SECRET_PLACEHOLDER";
        wathcDogSelectWhere(URL);
        JsonClass.getJsonEnrollmenthelp(URL,handler,0);
    }

    public void wathcDogSelectWhere(final String URL)
    {
        // Same 15-second watchdog for searches, marking loaded[0] before closing the screen.
        countDownTimer1 = new CountDownTimer(15000, 11000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }
            @Override
            public void onFinish() {
                loaded[0] =1;
                BackAndToast("please check your internet connection");
            }
        }.start();
    }


    /**
     * Returns 0 when the first character is one of the 27 Hebrew letters listed, 1 for any other
     * first character (so "Cohen" gives 1), and -1 for an empty or null word after reporting it in
     * the background.
     */
    public int IsHebrew(String str) {
        char firstLetter ;
        try {
            firstLetter = str.charAt(0);
        }  catch (Exception e) {
            // The report names the exception and the word, or notes that the word was null.
            String ErroStr =  e.toString();
            if(str == null)
                ErroStr = ErroStr +" Word is null";
            else
                ErroStr = ErroStr +" Word is "+str;
            sendErrorReport(ErroStr);
            return -1;
        }

        if( firstLetter == 'א'
                || firstLetter == 'ב'
                || firstLetter == 'ג'
                || firstLetter == 'ד'
                || firstLetter == 'ה'
                || firstLetter == 'ו'
                || firstLetter == 'ז'
                || firstLetter == 'ח'
                || firstLetter == 'ט'
                || firstLetter == 'י'
                || firstLetter == 'כ'
                || firstLetter == 'ל'
                || firstLetter == 'מ'
                || firstLetter == 'נ'
                || firstLetter == 'ס'
                || firstLetter == 'ע'
                || firstLetter == 'פ'
                || firstLetter == 'צ'
                || firstLetter == 'ק'
                || firstLetter == 'ר'
                || firstLetter == 'ש'
                || firstLetter == 'ת'
                || firstLetter == 'ן'
                || firstLetter == 'ם'
                || firstLetter == 'ץ'
                || firstLetter == 'ך'
                || firstLetter == 'ף'
                )
        {
            return 0;
        }
        else {
            return 1;
        }
    }

    public void sendErrorReport(final String errorText)
    {
        // The post runs on a new thread so the UI thread is not held by it.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                JsonClass jsonClass = new JsonClass();
                jsonClass.SendPostMessage(errorText);
            }};
        new Thread(runnable).start();
    }

    public String fixName(String word,int lang)
    {
        // lang 1 percent-encodes the word with Uri.encode; otherwise each character goes through
        // convert, so listed letters become Latin codes and any other character, such as a space
        // or digit, is dropped: 'א' then 'ב' gives "ab".
        if(lang ==1)
            return Uri.encode(word);
        String returnWord = "";
        for(int i=0;i<word.length();i++)
        {
            returnWord = returnWord + convert(word.charAt(i));
        }
        return returnWord;
    }

    public void SetButtonVisibility(){

        // Prev shows from page 2 on; Next hides on the last page or beyond, so with 0 or 1 pages
        // it stays hidden. Page 2 of 3 shows both.
        if(NumPage == 1)
        {
            PrevBtn.setVisibility(View.GONE);
        }
        else
            PrevBtn.setVisibility(View.VISIBLE);
        if(NumPage >= NumOfPages)
        {
            NextBtn.setVisibility(View.GONE);
        }
        else
            NextBtn.setVisibility(View.VISIBLE);
    }

    public void cleancashe(){
        FileUtils.deleteQuietly(MyApplication.getAppContext().getCacheDir());
    }

    @Override
    protected void onDestroy() {
        // Cancels both watchdogs so neither can finish the destroyed activity, and releases the
        // button sound.
        super.onDestroy();
        if(countDownTimer1 != null)
            countDownTimer1.cancel();
        if(countDownTimer2 != null)
            countDownTimer2.cancel();
        if (btnsound != null) btnsound.release();
    }

    public void startAnimate(){
        // Spins the indicator about its centre once per 1200 ms without end, and makes the window
        // ignore touches until stopAnimate clears the flag, so no other page or filter can be
        // picked while a request is out.
        final RotateAnimation rotateAnim = new RotateAnimation(0.0f, 360.0f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnim.setDuration(1200);
        rotateAnim.setInterpolator(new LinearInterpolator());
        rotateAnim.setRepeatMode(Animation.RESTART);
        rotateAnim.setRepeatCount(Animation.INFINITE);
        findViewById(R.id.activityindicator).startAnimation(rotateAnim);
        activityindicator.setVisibility(View.VISIBLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    public void stopAnimate(){
        activityindicator.setAnimation(null);
        activityindicator.setVisibility(View.GONE);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    @Override
    public void onBackPressed(){
        // Back first closes the overlay, as xcBtn does; only with the overlay closed does it leave
        // the screen.
        if(toogleVisible == true){
            toogleVisible = false;
            btnsEnable =1;
            spinnerSex.setEnabled(true);
            spinnerRolls.setEnabled(true);
            spinnerSections.setEnabled(true);
            spinnerPages.setEnabled(true);
            toggleLAY.setVisibility(View.GONE);
            SearchBtn.setVisibility(View.VISIBLE);
            SetButtonVisibility();
        }
        else {
            super.onBackPressed();
        }
    }

    public void hideKeyboard (View v){
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    public void showKeyboard (){
        // Requests the keyboard through the window's soft input mode rather than
        // InputMethodManager.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    // maps Hebrew letters to the Latin codes the server expects
    public String convert(char let)
    {
        // The 22 base letters map to "a" through "v" and the five final forms to "w" through "z"
        // and "A"; any other character returns an empty string.
        if(let == 'א')
            return "a";
        if(let == 'ב')
            return "b";
        if(let == 'ג')
            return "c";
        if(let == 'ד')
            return "d";
        if(let == 'ה')
            return "e";
        if(let == 'ו')
            return "f";
        if(let == 'ז')
            return "g";
        if(let == 'ח')
            return "h";
        if(let =='ט')
            return "i";
        if(let =='י')
            return "j";
        if(let =='כ')
            return "k";
        if(let =='ל')
            return "l";
        if(let =='מ')
            return "m";
        if(let =='נ')
            return "n";
        if(let =='ס')
            return "o";
        if(let =='ע')
            return "p";
        if(let =='פ')
            return "q";
        if(let =='צ')
            return "r";
        if(let =='ק')
            return "s";
        if(let =='ר')
            return "t";
        if(let =='ש')
            return "u";
        if(let =='ת')
            return "v";
        if(let =='ן')
            return "w";
        if(let =='ם')
            return "x";
        if(let == 'ץ')
            return "y";
        if(let == 'ך')
            return "z";
        if(let == 'ף')
            return "A";
        return "";
    }




}
