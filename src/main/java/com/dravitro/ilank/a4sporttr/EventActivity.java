/*
 * Shows a paged list of events fetched from a remote PHP service, filters it by event type and
 * year, searches it by date or name, and opens MainActivity with the details of a tapped event.
 * Each request method builds a query URL, starts a CountDownTimer watchdog and runs a JsonClass
 * fetch on a background thread. The fetch result comes back to the main-looper handler, whose arg1
 * picks the branch: 1 for a page, 7 for a search, and 2, 6 or 8 for event details. The per-request
 * loaded[] flags, the doONcountVersion mode, NumPage/NumOfPages and syncArr are shared between the
 * request methods, the listeners and the handler. A timeout or failure goes through BackAndToast,
 * which closes the activity; startAnimate blocks touches until stopAnimate runs.
 */
package com.dravitro.ilank.a4sporttr;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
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
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import org.apache.commons.io.FileUtils;

public class EventActivity extends AppCompatActivity {

    /**
     * Main-thread receiver for every background result; all list and paging state is changed only
     * inside its handleMessage, so fetch threads never touch views directly.
     */
    Handler handler;
    /**
     * Rows currently shown in the list. After a page result the trailing count row is stripped, so
     * an index from the list click lines up with this array.
     */
    LineInMain[] lineInMain;
    /**
     * Sections part of the tapped event's details, stored by the arg1 8 branch until the rolls
     * part also arrives.
     */
    CompSection[] lineInSection;
    /**
     * Rolls part of the tapped event's details, stored by the arg1 6 branch until the sections
     * part also arrives.
     */
    LineInComproll[] lineInComproll;
    /**
     * Row the user tapped; it is copied and serialized into the intent that opens MainActivity.
     */
    LineInMain compLine;

    ImageView activityindicator;
    CountDownTimer Timer = null;
    /**
     * Current page, 1-based. Next and Prev only request the neighbouring page; the handler changes
     * this value once the result has arrived.
     */
    int NumPage = 1;
    /**
     * Page count, derived as the ceiling of CountRow / 10 because each request asks for 10 rows.
     */
    int NumOfPages = 0;
    /**
     * Total row count reported by the server in the last element of a page result.
     */
    int CountRow = 0;
    /**
     * Tells the arg1 1 branch how to update NumPage and the page spinner: 0 after Next, 87 after
     * Prev, 2 for the first load or a page picked in the spinner, 5 after a type or year change.
     */
    int doONcountVersion = 0;
    Button NextBtn ;
    Button PrevBtn ;
    Button SearchBtn ;
    ListView listview;
    Spinner spinnerPages ;
    Spinner spinnerTimes ;
    Spinner spinnerTypes;
    MediaPlayer btnsound ;
    EditText EditSearch;
    String selectedType = "0";
    /**
     * "0" is the value sent when the "All Times" entry is chosen.
     */
    String selectedTime = "0";
    /**
     * Year choices for the time filter; spinner position p (p > 0) maps to times[p - 1] because
     * position 0 is the "all" entry.
     */
    String[] times = {"2007","2008","2009","2010","2011","2012","2013","2014","2015","2016","2017","2018","2019","2020"};
    /**
     * Type choices in spinner order after the "all" entry; position p (p > 0) maps to types[p -
     * 1].
     */
    Type[] types = {Type.run,Type.bike,Type.swim,Type.triathlon};
    ImageView[] images ;
    String[] data;
    String[] results;
    String AppLanguage;
    /**
     * When false, the next spinnerPages selection callback is treated as caused by InsertoSpiner
     * rebuilding the spinner. That callback is swallowed and the flag is re-armed, so rebuilding
     * does not trigger another load.
     */
    boolean canSelect = true;
    /**
     * Both flags swallow the first selection callback that fires when onCreate installs the type
     * and year adapters.
     */
    boolean TimesStart = true;
    boolean TypesStart = true;
    /**
     * One monitor per request kind, guarding the matching loaded[] slot inside the handler.
     */
    Object Lock1 = new Object();
    Object Lock2 = new Object();
    Object Lock3 = new Object();
    /**
     * Per-request state: slot 0 page list, 1 search, 2 event details. 0 means a response is
     * awaited; 1 means it was handled or the watchdog fired, and further responses are ignored.
     */
    int[] loaded = new int[3];
    /**
     * Watchdogs for the page, search and detail requests; each is cancelled when its response is
     * handled, or on any exit path.
     */
    CountDownTimer countDownTimer1 = null;
    CountDownTimer countDownTimer2 = null;
    CountDownTimer countDownTimer3 = null;
    /**
     * Join flags for the detail request: [0] rolls received, [1] sections received. MainActivity
     * opens only when both are 1, and a list tap resets both.
     */
    int[] syncArr ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event);
        // Allocated before the handler exists, because the detail branches write into it.
        syncArr = new int[2];
        listview = findViewById(R.id.listview);
        NextBtn=findViewById(R.id.NextBtn);
        PrevBtn=findViewById(R.id.PrevBtn);
        SearchBtn =findViewById(R.id.searchBtn);
        spinnerPages = findViewById(R.id.spinnerPages);
        spinnerTimes = findViewById(R.id.spinnerTimes);
        spinnerTypes = findViewById(R.id.spinnerTypes);
        btnsound =MediaPlayer.create(EventActivity.this, R.raw.btn5);
        EditSearch = findViewById(R.id.EditSearch);
        activityindicator =   findViewById(R.id.activityindicator);
        // The first page has nothing before it.
        PrevBtn.setVisibility(View.GONE);
        cleancashe();
        // A missing extra makes equals below throw; the catch reports the error and falls back to
        // "H".
        AppLanguage = getIntent().getStringExtra("AppLanguage");
        try {
            if(AppLanguage.equals("H")) {
                EditSearch.setHint("הכנס שם אירוע או תאריך 01/01/18");
            }
            else {
                EditSearch.setHint("Insert Event or Date 01/01/18");
            }
        }
        catch (Exception ex){
            sendErrorReport(ex.toString());
            AppLanguage = "H";
            EditSearch.setHint("הכנס שם אירוע או תאריך 01/01/18");
        }

        // Handler bound to the main looper so that fetch threads can post results with
        // sendMessage.
        handler   = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message message) {
                // Page result: every element but the last is an event row, and the last carries
                // the total row count in its description.
                if (message.arg1 == 1){
                    if (Looper.myLooper() == Looper.getMainLooper()) {
                        synchronized (Lock1) {
                            // A response arriving after the watchdog set loaded[0] to 1, or a
                            // second response, is dropped here.
                            if (loaded[0] == 0) {
                                try {
                                    loaded[0] = 1;
                                    countDownTimer1.cancel();
                                    lineInMain = (LineInMain[]) message.obj;
                                    // Copies all elements except the trailing count row.
                                    LineInMain[] lineInMain2 = new LineInMain[lineInMain.length - 1];
                                    for (int i = 0; i < lineInMain.length - 1; i++) {
                                        lineInMain2[i] = lineInMain[i];
                                    }
                                    // Example: 23 total rows gives 23 / 10 = 2 with remainder 3,
                                    // so NumOfPages becomes 3.
                                    CountRow = Integer.parseInt(lineInMain[lineInMain.length - 1].description);
                                    NumOfPages = CountRow / 10;
                                    if (CountRow % 10 != 0) {
                                        NumOfPages++;
                                    }
                                    // Next succeeded: the page advances only now, and the spinner
                                    // is rebuilt with the 0-based selection NumPage - 1. canSelect
                                    // is cleared so the selection this causes is not taken as a
                                    // user choice.
                                    if (doONcountVersion == 0) {
                                        NumPage++;
                                        canSelect = false;
                                        InsertoSpiner(NumOfPages, 1, NumPage - 1);
                                        SetButtonVisibility();
                                    } else if (doONcountVersion == 1) {
                                        SetButtonVisibility();
                                    } else if (doONcountVersion == 2) {
                                        canSelect = false;
                                        InsertoSpiner(NumOfPages, 1, NumPage - 1);
                                        if (NumPage == 1) {
                                            SetButtonVisibility();
                                        }
                                    } else if (doONcountVersion == 3) {
                                        SetButtonVisibility();
                                    } else if (doONcountVersion == 87) {
                                        NumPage--;
                                        canSelect = false;
                                        InsertoSpiner(NumOfPages, 1, NumPage - 1);
                                        SetButtonVisibility();
                                    } else {
                                        canSelect = false;
                                        InsertoSpiner(NumOfPages, 1, 0);
                                        if (NumPage == 1) {
                                            SetButtonVisibility();
                                        }
                                    }
                                    // From here on lineInMain holds only real rows, so list
                                    // positions match array indexes.
                                    lineInMain = lineInMain2;
                                    data = new String[lineInMain.length];
                                    results = new String[lineInMain.length];
                                    images = new ImageView[lineInMain.length];

                                    // Builds the parallel icon, date and description arrays that
                                    // the adapter consumes.
                                    for (int i = 0; i < lineInMain.length; i++) {
                                        images[i] = new ImageView(EventActivity.this);
                                        putImage(i);
                                        data[i] = lineInMain[i].date;
                                        results[i] = lineInMain[i].description;
                                    }
                                    if (lineInMain.length > 0) {
                                        ListVieaAdapter2new adapter2new = new ListVieaAdapter2new(EventActivity.this, images, data, results);
                                        listview.setAdapter(adapter2new);
                                    } else {
                                        String[] empty = {};
                                        ImageView[] images2 = {};
                                        ListVieaAdapter2new adapter2new = new ListVieaAdapter2new(EventActivity.this, images2, empty, empty);
                                        listview.setAdapter(adapter2new);
                                        Toast.makeText(getApplicationContext(), "no events found", Toast.LENGTH_LONG).show();
                                    }
                                    // Restores touches that startAnimate disabled.
                                    stopAnimate();

                                } catch (Exception ex) {
                                    BackAndToast("please check your internet connection");
                                }
                            }
                        }
                    }
                }
                else if (message.arg1 == 2){
                    try {
                        if (countDownTimer3 != null)
                        countDownTimer3.cancel();
                        Combine combine = (Combine)message.obj;
                        // MainActivity reads the three JSON strings by these keys, so the key
                        // names and their order of meaning must stay in sync with it.
                        Intent intent=new Intent(EventActivity.this,MainActivity.class);
                        LineInMain m = new LineInMain(compLine);
                        Gson gson= new Gson();
                        String serLineInMain=gson.toJson(m);
                        String serLineInComproll=gson.toJson(combine.lineInComprolls);
                        String serCompSection=gson.toJson(combine.compSections);
                        intent.putExtra("MyObjectAsString",serLineInMain);
                        intent.putExtra("MyObjectAsString2",serLineInComproll);
                        intent.putExtra("MyObjectAsString3",serCompSection);
                        intent.putExtra("AppLanguage",AppLanguage);
                        stopAnimate();
                        startActivity(intent);
                    }
                    catch (Exception ex){
                        if (countDownTimer3 != null)
                        countDownTimer3.cancel();
                        BackAndToast("please check your internet connection");
                    }
                }
                else if (message.arg1 == 5){
                    BackAndToast("please check your internet connection");
                }
                else  if (message.arg1 == 6) {
                    synchronized (Lock3) {
                        if (loaded[2] == 0) {
                            try {
                                loaded[2] = 1;
                                countDownTimer3.cancel();
                                lineInComproll = (LineInComproll[]) message.obj;
                                syncArr[0] = 1;
                                // Whichever of the 6 and 8 branches runs second sees both flags
                                // set and launches MainActivity.
                                if (syncArr[0] == 1 && syncArr[1] == 1) {
                                    Intent intent = new Intent(EventActivity.this, MainActivity.class);
                                    LineInMain m = new LineInMain(compLine);
                                    Gson gson = new Gson();
                                    String serLineInMain = gson.toJson(m);
                                    String serLineInComproll = gson.toJson(lineInComproll);
                                    String serCompSection = gson.toJson(lineInSection);
                                    intent.putExtra("MyObjectAsString", serLineInMain);
                                    intent.putExtra("MyObjectAsString2", serLineInComproll);
                                    intent.putExtra("MyObjectAsString3", serCompSection);
                                    intent.putExtra("AppLanguage", AppLanguage);
                                    stopAnimate();
                                    startActivity(intent);
                                }
                            } catch (Exception ex) {
                                BackAndToast("please check your internet connection");
                            }
                        }
                    }
                }
                else if (message.arg1 == 7){
                    if (Looper.myLooper() == Looper.getMainLooper()) {
                        synchronized (Lock2) {
                            if (loaded[1] == 0) {
                                try {
                                    loaded[1] = 1;
                                    countDownTimer2.cancel();
                                    lineInMain = (LineInMain[]) message.obj;
                                    data = new String[lineInMain.length];
                                    results = new String[lineInMain.length];
                                    images = new ImageView[lineInMain.length];
                                    for (int i = 0; i < lineInMain.length; i++) {
                                        images[i] = new ImageView(EventActivity.this);
                                        putImage(i);
                                        data[i] = lineInMain[i].date;
                                        results[i] = lineInMain[i].description;
                                    }
                                    if (lineInMain.length > 0) {
                                        ListVieaAdapter2new adapter2new = new ListVieaAdapter2new(EventActivity.this, images, data, results);
                                        listview.setAdapter(adapter2new);
                                        stopAnimate();
                                    } else {
                                        String[] empty = {};
                                        ImageView[] images2 = {};
                                        ListVieaAdapter2new adapter2new = new ListVieaAdapter2new(EventActivity.this, images2, empty, empty);
                                        listview.setAdapter(adapter2new);
                                        stopAnimate();
                                        Toast.makeText(getApplicationContext(), "no events found", Toast.LENGTH_LONG).show();
                                    }
                                } catch (Exception ex) {
                                    BackAndToast("please check your internet connection");
                                }
                            }
                        }
                    }
                }
                else if (message.arg1 == 8){

                    try {
                        loaded[2] = 1;
                        countDownTimer3.cancel();
                        lineInSection =(CompSection[])message.obj;
                        syncArr[1] = 1;
                        if(syncArr[0] == 1 && syncArr[1] == 1){
                            Intent intent=new Intent(EventActivity.this,MainActivity.class);
                            LineInMain m = new LineInMain(compLine);
                            Gson gson= new Gson();
                            String serLineInMain=gson.toJson(m);
                            String serLineInComproll=gson.toJson(lineInComproll);
                            String serCompSection = gson.toJson(lineInSection);
                            intent.putExtra("MyObjectAsString",serLineInMain);
                            intent.putExtra("MyObjectAsString2",serLineInComproll);
                            intent.putExtra("MyObjectAsString3",serCompSection);
                            intent.putExtra("AppLanguage",AppLanguage);
                            stopAnimate();
                            startActivity(intent);
                        }
                    }
                    catch (Exception ex){
                        BackAndToast("please check your internet connection");
                    }
                }
            }
        };
        // Fills the type and year spinners with position 0 selected; the selection callbacks this
        // triggers are absorbed by TypesStart and TimesStart.
        InsertoSpiner(NumOfPages,2,0);
        InsertoSpiner(NumOfPages,3,0);
        // Mode 2 with NumPage 1 makes the first result build the page spinner and set both
        // buttons.
        doONcountVersion = 2;
        SELECTmain(1);
        // Requests the next page in mode 0; NumPage itself advances in the handler, so
        // SetButtonVisibility here still sees the old page.
        NextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditSearch.setText("");
                if (Timer != null)
                    Timer.cancel();
                PrevBtn.setVisibility(View.VISIBLE);
                doONcountVersion = 0;
                SELECTmainNew(NumPage + 1,selectedType,selectedTime);
                SetButtonVisibility();
            }
        });
        // Requests the previous page in mode 87; NumPage moves back in the handler once the result
        // arrives.
        PrevBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditSearch.setText("");
                if (Timer != null)
                    Timer.cancel();
                NextBtn.setVisibility(View.VISIBLE);
                doONcountVersion = 87;
                SELECTmainNew(NumPage - 1,selectedType,selectedTime);
                SetButtonVisibility();
            }
        });
        // Hiding the keyboard may fail when nothing has focus; the failure is ignored. Text of the
        // form "01/01/18" goes to the date search as "010118", and any other text goes to the name
        // search with its first-letter flag.
        SearchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    View view = getCurrentFocus();
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                catch (Exception ex){}
                String searchText= EditSearch.getText().toString();
                if (chekValidity(searchText)) {
                    if (Timer != null)
                        Timer.cancel();
                    if (IsDate(searchText) == 1) {
                        lineInMain = new LineInMain[0];
                        SELECTwhere1main(fixDate(searchText));
                    }
                    else {
                        SELECTwhere2main(searchText,IsHebrew(searchText));
                    }
                } else
                    Toast.makeText(getApplicationContext(), "nothing to search", Toast.LENGTH_LONG).show();
            }
        });
        // Clears both join flags, picks the tapped row and starts the detail fetch; position i
        // indexes lineInMain because the adapter was built from the same array.
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                syncArr[0] = 0;
                syncArr[1] = 0;
                compLine = lineInMain[i];
                SELECTsectionsAndRolls();

            }
        });
        spinnerPages.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, android.view.View view, int i, long l) {
                // The labels are "1".."n", so the parsed selection is directly the 1-based page
                // number.
                if (canSelect) {
                    EditSearch.setText("");
                    if (Timer != null)
                        Timer.cancel();
                    NumPage = Integer.parseInt(spinnerPages.getSelectedItem().toString());
                    SetButtonVisibility();
                    doONcountVersion = 2;
                    SELECTmainNew(NumPage,selectedType,selectedTime);
                } else
                    canSelect = true;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                Toast.makeText(EventActivity.this, "nothinh ", Toast.LENGTH_SHORT).show();
            }

        });
        spinnerTypes.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 sends the English name of Type.nada; any other position sends the
                // English name of the chosen type. Results restart at page 1 with mode 5.
                if (TypesStart) {
                    TypesStart = false;
                }
                else {
                    EditSearch.setText("");
                    if (Timer != null)
                        Timer.cancel();
                    if (position == 0)
                        selectedType =Type.nada.get("E");
                    else
                        selectedType = types[position - 1].get("E");
                    NumPage = 1;
                    doONcountVersion = 5;
                    SELECTmainNew(NumPage,selectedType,selectedTime);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                Toast.makeText(EventActivity.this,"nothinh ",Toast.LENGTH_SHORT).show();
            }

        } );
        spinnerTimes.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 sends "0"; any other position sends the chosen year, and paging
                // restarts at page 1 with mode 5.
                if (TimesStart) {
                    TimesStart = false;
                }
                else {
                    EditSearch.setText("");
                    if (Timer != null)
                        Timer.cancel();
                    if (position == 0)
                        selectedTime ="0";
                    else
                        selectedTime = times[position - 1];
                    NumPage = 1;
                    doONcountVersion = 5;
                    SELECTmainNew(NumPage,selectedType,selectedTime);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                Toast.makeText(EventActivity.this,"nothinh ",Toast.LENGTH_SHORT).show();
            }

        } );
        // The keyboard's search action runs the same path as the search button.
        EditSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    SearchBtn.performClick();
                    return true;
                }
                return false;
            }
        });
        EditSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showKeyboard();
            }
        });
        EditSearch.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    hideKeyboard(v);
                } else {
                    showKeyboard();
                }
            }
        });
    }
    /**
     * Sends the text on a new thread through JsonClass.SendPostMessage without waiting for a
     * result.
     */
    public void sendErrorReport(final String errorText) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                JsonClass jsonClass = new JsonClass();
                jsonClass.SendPostMessage(errorText);
            }
        };

        new Thread(runnable).start();
    }
    /**
     * Picks the icon from the row's Type string, falling back to the run icon for unknown values.
     * images[index] must already exist, which the handler loops ensure by creating it just before
     * the call.
     */
    public void putImage(int index){
        String type = lineInMain[index].Type;
        if (type.equals("run"))
            images[index].setImageDrawable(getResources().getDrawable(R.mipmap.runtype));
        else if(type.equals("bike"))
            images[index].setImageDrawable(getResources().getDrawable(R.mipmap.biketype));
        else if(type.equals("swim"))
            images[index].setImageDrawable(getResources().getDrawable(R.mipmap.swimtype));
        else if(type.equals("tri"))
            images[index].setImageDrawable(getResources().getDrawable(R.mipmap.tritype));
        else
            images[index].setImageDrawable(getResources().getDrawable(R.mipmap.runtype));

    }
    /**
     * Empty text is rejected, which also keeps IsHebrew's charAt(0) from failing on the search
     * path.
     */
    public boolean chekValidity(String in) {
        if (in.equals(""))
            return false;
        if (in == null)
            return false;
        return true;
    }
    // Returns 0 when the text starts with a Hebrew letter, otherwise 1
    public int IsHebrew(String in){
        // Only the first character decides; "Tel Aviv" returns 1, and text starting with a digit
        // also returns 1.
        char c = in.charAt(0);
        if (c == 'א' || c == 'ב' || c == 'ג' || c == 'ד' || c =='ה' ||  c=='ו' || c =='ז' || c == 'ח' ||
                c == 'ט' || c == 'י' || c == 'כ' || c =='ל' || c =='מ' || c =='נ' || c =='ס' || c =='ע' || c=='פ' || c =='צ' || c =='ק' || c =='ר'
                || c == 'ש' || c == 'ת' || c == 'ן' || c == 'ם' || c == 'ץ' || c == 'ך' || c == 'ף')
            return 0;
        return 1;
    }
    /**
     * Drops the slashes: "01/01/18" becomes "010118". It needs three parts, which IsDate has
     * already checked.
     */
    public String fixDate(String date){
        String [] arr = date.split("/");
        return arr[0] + arr[1] +arr[2];
    }
    /**
     * The UI name "triathlon" is sent as "tri", the same code putImage recognises. The offset is
     * (page - 1) * 10 with a limit of 10, so page 3 asks for rows 20 to 29. Cancelling the old
     * watchdog and resetting loaded[0] lets only this request's result be accepted.
     */
    public void SELECTmainNew(final int page,String type,String time){
        if (type.equals("triathlon"))
            type = "tri";
        if (countDownTimer1 != null)
            countDownTimer1.cancel();
        startAnimate();
        loaded[0] = 0;
        String url = "http://www.eventfeed.example/serviceMainNew.php?q=0compspace0+spacespaceLIMITspacespace" + (page-1)*10 + "psicspace10";
        url+="&usr=USER_PLACEHOLDER&sisma=PASSWORD_PLACEHOLDER&Time="+time+"&Type="+type+"&organizer="+MyApplication.organizer;
        final String query = url;
        Runnable fullTask = new Runnable() {
            @Override
            public void run() {
                Message msg    = Message.obtain();
                JsonClass jsonClass = new JsonClass();
                msg.obj = jsonClass.getJsonMain(query);
                msg.arg1 = 1;
                handler.sendMessage(msg);
            }
        };
        Thread thread = new Thread(fullTask);
        wathcDogSelectMain(url);
        thread.start();
    }
    /**
     * Same as SELECTmainNew but without the Time and Type filters; onCreate uses it for the first
     * page.
     */
    public void SELECTmain(final int page){
        if (countDownTimer1 != null)
            countDownTimer1.cancel();
        startAnimate();
        loaded[0] = 0;
        String url = "http://www.eventfeed.example/serviceMain2.php?q=0compspace0+spacespaceLIMITspacespace" + (page-1)*10 + "psicspace10";

        url+="&usr=USER_PLACEHOLDER&sisma=PASSWORD_PLACEHOLDER&organizer="+MyApplication.organizer;
        final String query = url;
        Runnable fullTask = new Runnable() {
            @Override
            public void run() {
                Message msg   = Message.obtain();
                JsonClass jsonClass = new JsonClass();
                msg.obj = jsonClass.getJsonMain(query);
                msg.arg1 = 1;
                handler.sendMessage(msg);
            }
        };
        Thread thread = new Thread(fullTask);
        wathcDogSelectMain(url);
        thread.start();
    }
    /**
     * Date search; its result comes back as arg1 7 and is guarded by loaded[1] and
     * countDownTimer2.
     */
    public void SELECTwhere1main(String date){
        if (countDownTimer2 != null)
            countDownTimer2.cancel();
        startAnimate();
        loaded[1] = 0;
        String url = "http://www.eventfeed.example/SELECTwhere1main.php?q="+date;
        url+="&usr=USER_PLACEHOLDER&sisma=PASSWORD_PLACEHOLDER&organizer="+MyApplication.organizer;
         final String query = url;
        Runnable fullTask = new Runnable() {
            @Override
            public void run() {
                Message msg    = Message.obtain();
                JsonClass jsonClass = new JsonClass();
                msg.obj = jsonClass.getJsonMain(query);
                msg.arg1 = 7;
                handler.sendMessage(msg);
            }
        };
        Thread thread = new Thread(fullTask);
        wathcDogSelectWhereMain(url);
        thread.start();
    }
    /**
     * Name search: q starts with the IsHebrew flag, then "spacespace", then the name encoded by
     * fixName with the same flag.
     */
    public void SELECTwhere2main(String name,int is){
        if (countDownTimer2 != null)
            countDownTimer2.cancel();
        startAnimate();
        loaded[1] = 0;
        String url = "http://www.eventfeed.example/SELECTwhere2main.php?q="+ is +"spacespace"+fixName(name,is);
        url+="&usr=USER_PLACEHOLDER&sisma=PASSWORD_PLACEHOLDER&organizer="+MyApplication.organizer;
        final String query = url;
        Runnable fullTask = new Runnable() {
            @Override
            public void run() {
                Message msg    = Message.obtain();
                JsonClass jsonClass = new JsonClass();
                msg.obj = jsonClass.getJsonMain(query);
                msg.arg1 = 7;
                handler.sendMessage(msg);
            }
        };
        Thread thread = new Thread(fullTask);
        wathcDogSelectWhereMain(url);
        thread.start();
    }
    /**
     * JsonClass.getJsonSectionsAndRolls is given the handler, so the detail parts arrive through
     * the 2, 6 or 8 branches; countDownTimer3 guards the wait.
     */
    public void SELECTsectionsAndRolls(){
        startAnimate();
        String url = "http://www.eventfeed.example/sectionsAndRolls.php?comp="+ compLine.comp+
                "&comp2="+ compLine.union;
        wathcDogSelectRoll(url);
        JsonClass.getJsonSectionsAndRolls(url, handler, 2);

    }
    /**
     * Fires after 15 s; the 11 s tick interval does nothing, so only onFinish matters. It marks
     * the request as handled, so a late result is dropped, then closes the activity.
     */
    public void wathcDogSelectMain(final String url) {
        countDownTimer1 = new CountDownTimer(15000, 11000) {

            public void onTick(long millisUntilFinished) {


            }

            public void onFinish() {
                loaded[0] = 1;
                BackAndToast("please check your internet connection");
            }

        }.start();
    }

    /**
     * Same 15 s watchdog for the date and name searches.
     */
    public void wathcDogSelectWhereMain(final String url) {
        countDownTimer2 = new CountDownTimer(15000, 11000) {

            public void onTick(long millisUntilFinished) {


            }

            public void onFinish() {
                loaded[1] = 1;
                BackAndToast("please check your internet connection");
            }

        }.start();
    }

    /**
     * Same 15 s watchdog for the detail request.
     */
    public void wathcDogSelectRoll(final String url) {
        countDownTimer3 = new CountDownTimer(15000, 11000) {

            public void onTick(long millisUntilFinished) {


            }

            public void onFinish() {
                loaded[2] = 1;
                BackAndToast("please check your internet connection");
            }

        }.start();
    }

    /**
     * Flag 1 passes Latin letters and digits through convert2; flag 0 encodes Hebrew with convert.
     * Unsupported characters are dropped and a space becomes "blankblank", so "Tel Aviv" becomes
     * "TelblankblankAviv".
     */
    public String fixName(String In,int is){
        String result="";
        if (is == 1){
            for (int i = 0; i < In.length(); i++) {
                result += convert2(In.charAt(i));
            }
        }
        else {
            for (int i = 0; i < In.length(); i++) {
                result += convert(In.charAt(i));
            }
        }
        return result;
    }
    /**
     * num selects the spinner: 1 for pages labelled "1".."numOfOptions", 2 for types, 3 for years;
     * start is the 0-based selection. With numOfOptions 0 the page spinner ends up empty.
     */
    public void InsertoSpiner(int numOfOptions,int num,int start){
        if (num == 1) {
            String myarr[] = new String[numOfOptions];
            for (int i = 0; i < numOfOptions; i++)
                myarr[i] = (i + 1) + "";

            ArrayAdapter<String> adapter = new ArrayAdapter<>(EventActivity.this, R.layout.spinner_item1, myarr);
            adapter.setDropDownViewResource(R.layout.drop_down1);
            spinnerPages.setAdapter(adapter);
            spinnerPages.setSelection(start);
        }
        else if(num == 2){
            // The "all" entry comes first, in the app's language, followed by each type's name for
            // AppLanguage.
            String myarr[] = new String[types.length+1];
            if (AppLanguage.equals("H"))
                myarr[0] =  "כל הענפים";
            else
                myarr[0] = "All Event Types";
            for (int i = 0; i < types.length; i++)
                myarr[i+1] = types[i].get(AppLanguage);

            ArrayAdapter<String> adapter = new ArrayAdapter<>(EventActivity.this, R.layout.spinner_item1, myarr);
            adapter.setDropDownViewResource(R.layout.drop_down1);
            spinnerTypes.setAdapter(adapter);
            spinnerTypes.setSelection(start);
        }
        else if(num == 3){
            String myarr[] = new String[times.length+1];
            if (AppLanguage.equals("H"))
                myarr[0] = "כל הזמנים";
            else
                myarr[0] = "All Times";

            for (int i = 0; i < times.length; i++)
                myarr[i+1] = times[i];


            ArrayAdapter<String> adapter = new ArrayAdapter<>(EventActivity.this, R.layout.spinner_item1, myarr);
            adapter.setDropDownViewResource(R.layout.drop_down1);
            spinnerTimes.setAdapter(adapter);
            spinnerTimes.setSelection(start);
        }
    }
    /**
     * Accepts exactly 8 characters splitting into three integers on "/". "01/01/18" and "1/1/2018"
     * both return 1, while "01//0118" returns 0 because the empty middle part fails to parse.
     */
    public int IsDate(String text){
        if (text.length()!= 8)
            return 0;
        String [] arr = text.split("/");
        if (arr.length != 3 )
            return 0;
        try {
            Integer.parseInt(arr[0]);
            Integer.parseInt(arr[1]);
            Integer.parseInt(arr[2]);
            return 1;
        }
        catch (Exception ex){
            return 0;
        }
    }
    /**
     * Prev is hidden on page 1, and Next is hidden once NumPage reaches NumOfPages, which includes
     * an empty result where NumOfPages is 0.
     */
    public void SetButtonVisibility(){
        if ( NumPage   == 1)
            PrevBtn.setVisibility(View.GONE);
        else
            PrevBtn.setVisibility(View.VISIBLE);
        if ( NumPage   >= NumOfPages)
            NextBtn.setVisibility(View.GONE);
        else
            NextBtn.setVisibility(View.VISIBLE);
    }
    /**
     * Deletes the whole application cache directory, ignoring failures.
     */
    public void cleancashe(){
        FileUtils.deleteQuietly(MyApplication.getAppContext().getCacheDir());
    }
    /**
     * Cancelling the watchdogs keeps their onFinish from showing a toast and calling finish on a
     * destroyed activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(countDownTimer1 != null)
            countDownTimer1.cancel();
        if(countDownTimer2 != null)
            countDownTimer2.cancel();
        if(countDownTimer3 != null)
            countDownTimer3.cancel();
        if (btnsound != null) btnsound.release();
    }
    /**
     * Spins the indicator about its centre, one turn per 1.2 s, without end. Every handler branch
     * and BackAndToast call stopAnimate, which is needed to restore touch input.
     */
    public void startAnimate(){
        RotateAnimation anim = new RotateAnimation(0.0f, 360.0f , RotateAnimation.RELATIVE_TO_SELF, .5f, RotateAnimation.RELATIVE_TO_SELF, .5f);
        anim.setDuration(1200);
        anim.setInterpolator(new LinearInterpolator());
        anim.setRepeatMode(ValueAnimator.RESTART);
        anim.setRepeatCount(ValueAnimator.INFINITE);
        findViewById(R.id.activityindicator).startAnimation(anim);
        activityindicator.setVisibility(View.VISIBLE);
        // block touches while loading
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }
    public void stopAnimate(){
        // Clearing the animation and hiding the view stops the spinner; the flag is cleared so the
        // window takes touches again.
        activityindicator.setAnimation(null);
        activityindicator.setVisibility(View.GONE);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }
    /**
     * Cancels every watchdog first so that none can fire a second toast and finish. The toast uses
     * the application context because the activity is about to close.
     */
    public void BackAndToast(String msg){
        if(countDownTimer1 != null)
            countDownTimer1.cancel();
        if(countDownTimer2 != null)
            countDownTimer2.cancel();
        if(countDownTimer3 != null)
            countDownTimer3.cancel();
        Toast.makeText(MyApplication.getAppContext(),msg,Toast.LENGTH_LONG).show();
        stopAnimate();
        finish();
    }

    public void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
    public void showKeyboard() {
        // Asks for the keyboard through the window's soft-input mode instead of an explicit show
        // call.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }
    // Maps Hebrew letters to the server's Latin code letters
    public String convert(char char1) {
        if (char1 ==  'א')
            {return "a";  }
        if (char1 ==  'ב')
            {return "b"; }
        if (char1 ==  'ג')
            {return "c"; }
        if (char1 ==  'ד')
            {return "d"; }
        if (char1 ==  'ה')
            {return "e"; }
        if (char1 ==  'ו')
            {return "f"; }
        if (char1 ==  'ז')
            {return "g"; }
        if (char1 ==  'ח')
            {return "h"; }
        if (char1 ==  'ט')
            {return "i"; }
        if (char1 ==  'י')
            {return "j"; }
        if (char1 ==  'כ')
            {return "k"; }
        if (char1 ==  'ל')
            {return "l"; }
        if (char1 ==  'מ')
            {return "m"; }
        if (char1 ==  'נ')
            {return "n"; }
        if (char1 ==  'ס')
            {return "o"; }
        if (char1 ==  'ע')
            {return "p"; }
        if (char1 ==  'פ')
            {return "q"; }
        if (char1 ==  'צ')
            {return "r"; }
        if (char1 ==  'ק')
            {return "s"; }
        if (char1 ==  'ר')
            {return "t"; }
        if (char1 ==  'ש')
            {return "u"; }
        if (char1 ==  'ת')
            {return "v"; }
        if (char1 ==  'ן')
            {return "w"; }
        if (char1 ==  'ם')
            {return "x"; }
        if (char1 ==  'ץ')
            {return "y"; }
        if (char1 ==  'ך')
            {return "z"; }
        if (char1 ==  'ף')
            {return "A"; }
        // Digits pass through unchanged, a space becomes "blankblank", and anything not listed
        // becomes an empty string, so it is dropped from the query.
        if (char1 ==  '0')
            {return "0"; }
        if (char1 ==  '1')
            {return "1"; }
        if (char1 ==  '2')
            {return "2"; }
        if (char1 ==  '3')
            {return "3"; }
        if (char1 ==  '4')
            {return "4"; }
        if (char1 ==  '5')
            {return "5"; }
        if (char1 ==  '6')
            {return "6"; }
        if (char1 ==  '7')
            {return "7"; }
        if (char1 ==  '8')
            {return "8"; }
        if (char1 ==  '9')
            {return "9"; }
        if (char1 ==  ' ')
            {return "blankblank"; }

        return "";
    }
    /**
     * Identity for ASCII letters and digits; a space becomes "blankblank", and any other
     * character, such as punctuation or accented letters, returns an empty string and vanishes
     * from the query.
     */
    public String convert2(char char2) {
        if (char2 ==  'a')
        {return "a"; }
        if (char2 ==  'b')
        {return "b"; }
        if (char2 ==  'c')
        {return "c"; }
        if (char2 ==  'd')
        {return "d"; }
        if (char2 ==  'e')
        {return "e"; }
        if (char2 ==  'f')
        {return "f"; }
        if (char2 ==  'g')
        {return "g"; }
        if (char2 ==  'h')
        {return "h"; }
        if (char2 ==  'i')
        {return "i"; }
        if (char2 ==  'j')
        {return "j"; }
        if (char2 ==  'k')
        {return "k"; }
        if (char2 ==  'l')
        {return "l"; }
        if (char2 ==  'm')
        {return "m"; }
        if (char2 ==  'n')
        {return "n"; }
        if (char2 ==  'o')
        {return "o"; }
        if (char2 ==  'p')
        {return "p"; }
        if (char2 ==  'q')
        {return "q"; }
        if (char2 ==  'r')
        {return "r"; }
        if (char2 ==  's')
        {return "s"; }
        if (char2 ==  't')
        {return "t"; }
        if (char2 ==  'u')
        {return "u"; }
        if (char2 ==  'v')
        {return "v"; }
        if (char2 ==  'w')
        {return "w"; }
        if (char2 ==  'x')
        {return "x"; }
        if (char2 ==  'y')
        {return "y"; }
        if (char2 ==  'z')
        {return "z"; }

        if (char2 ==  'A')
        {return "A"; }
        if (char2 ==  'B')
        {return "B"; }
        if (char2 ==  'C')
        {return "C"; }
        if (char2 ==  'D')
        {return "D"; }
        if (char2 ==  'E')
        {return "E"; }
        if (char2 ==  'F')
        {return "F"; }
        if (char2 ==  'G')
        {return "G"; }
        if (char2 ==  'H')
        {return "H"; }
        if (char2 ==  'I')
        {return "I"; }
        if (char2 ==  'J')
        {return "J"; }
        if (char2 ==  'K')
        {return "K"; }
        if (char2 ==  'L')
        {return "L"; }
        if (char2 ==  'M')
        {return "M"; }
        if (char2 ==  'N')
        {return "N"; }
        if (char2 ==  'O')
        {return "O"; }
        if (char2 ==  'P')
        {return "P"; }
        if (char2 ==  'Q')
        {return "Q"; }
        if (char2 ==  'R')
        {return "R"; }
        if (char2 ==  'S')
        {return "S"; }
        if (char2 ==  'T')
        {return "T"; }
        if (char2 ==  'U')
        {return "U"; }
        if (char2 ==  'V')
        {return "V"; }
        if (char2 ==  'W')
        {return "W"; }
        if (char2 ==  'X')
        {return "X"; }
        if (char2 ==  'Y')
        {return "Y"; }
        if (char2 ==  'Z')
        {return "Z"; }

        if (char2 ==  '0')
        {return "0"; }
        if (char2 ==  '1')
        {return "1"; }
        if (char2 ==  '2')
        {return "2"; }
        if (char2 ==  '3')
        {return "3"; }
        if (char2 ==  '4')
        {return "4"; }
        if (char2 ==  '5')
        {return "5"; }
        if (char2 ==  '6')
        {return "6"; }
        if (char2 ==  '7')
        {return "7"; }
        if (char2 ==  '8')
        {return "8"; }
        if (char2 ==  '9')
        {return "9"; }
        if (char2 ==  ' ')
        {return "blankblank"; }
        return "";
    }

}
