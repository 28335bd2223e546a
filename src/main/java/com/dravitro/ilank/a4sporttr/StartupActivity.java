/*
 * Loads the competition data at app start and hands it to the main screen. With a network present
 * it starts an 11-second watchdog, registers the install on its first run, and fetches one
 * combined result on a worker thread. Handler message 1 takes the first main line and its comp,
 * then reposts the rolls and sections as messages 2 and 3. Each of these sets its flag in syncArr,
 * and once both are set the watchdog is cancelled and MainActivity gets all three parts as JSON
 * plus the language. A null result or a watchdog timeout shows the retry button; a bad result
 * opens EventActivity.
 */
package com.dravitro.ilank.a4sporttr;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.io.FileUtils;

public class StartupActivity extends AppCompatActivity {
    CompSection[] lineInSection;
    LineInComproll[] lineInComproll;
    LineInMain[] lineInMain;
    LineInMain compLine;
    TextView Labelinternet;
    Button refreshBtn;
    CountDownTimer countDownTimer;

    int comp;
    /**
     * syncArr[0] marks rolls received and syncArr[1] sections received; MainActivity starts only
     * when both are 1.
     */
    int[] syncArr;

    AppLanguage appLanguageOBJ;
    /**
     * Default until appLanguageOBJ.getLanguage() replaces it in onCreate; the value is passed on
     * to MainActivity.
     */
    String AppLanguage = "H";

    // messege source:AHTTPGET
    Handler handler;
    /**
     * True only until the first onResume.
     */
    boolean start=true;

    /**
     * The first resume only clears start; any later resume, such as coming back from the next
     * screen, finishes the activity and ends the process.
     */
    public void onResume() {//closes the app when the user comes back to this screen
        super.onResume();
        if (!start) {
            finish();
            System.exit(0);
        }
        start=false;
    }


    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_startup);
        Labelinternet=(TextView)findViewById(R.id.Labelinternet);
        refreshBtn=(Button)findViewById(R.id.refreshBtn);
        syncArr= new int[2];syncArr[0]=0;syncArr[1]=0;
        // deleteQuietly removes the cache directory with its contents and swallows any error.
        cleancashe();
        appLanguageOBJ = new AppLanguage();
        Labelinternet.setVisibility(View.GONE);

        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Message 1 carries the server result: null shows the retry option, and anything
                // else is split into its parts.
                if (msg.arg1 == 1) {
                    try {
                        if(msg.obj==null) {
                            Labelinternet.setVisibility(View.VISIBLE);
                            refreshBtn.setVisibility(View.VISIBLE);
                        }else {
                            Combine combine= (Combine) msg.obj;
                            lineInMain = combine.lineInMain;
                            // A null or empty array, or an object of another type, throws here and
                            // lands in the catch, which cancels the watchdog and opens
                            // EventActivity.
                            compLine = lineInMain[0];
                            comp = compLine.comp;
                            // The rolls and sections already inside the combined result are posted
                            // as messages 2 and 3, the same path the separate fetchers use.
                            Message msg2 = Message.obtain();
                            msg2.obj = combine.lineInComprolls; // comp rolls
                            msg2.arg1 = 2;
                            handler.sendMessage(msg2);
                            //-----------------
                            Message msg3 = Message.obtain();
                            msg3.obj =  combine.compSections; // comp sections
                            msg3.arg1 = 3;
                            handler.sendMessage(msg3);
                        }
                    } catch (Exception e) {
                    if(countDownTimer!=null)
                            countDownTimer.cancel();
                    Intent intent = new Intent(StartupActivity.this, EventActivity.class);
                    startActivity(intent);
                    }
                }

                if (msg.arg1 == 2) {
                    lineInComproll =(LineInComproll[])msg.obj;
                    syncArr[0]=1;
                    // Whichever of messages 2 and 3 arrives second sees both flags set and
                    // launches MainActivity. From message 1 they are posted in the order 2 then 3,
                    // so message 3 does the launch.
                    if (syncArr[0]==1 && syncArr[1]==1){
                     if(countDownTimer!=null)
                        countDownTimer.cancel();
                     Intent intent = new Intent(StartupActivity.this, MainActivity.class);
                     Gson gson= new Gson();
                     String myObjectAsString = gson.toJson(compLine);
                     String myObjectAsString2 = gson.toJson(lineInComproll);
                     String myObjectAsString3 = gson.toJson(lineInSection);
                     intent.putExtra("MyObjectAsString",myObjectAsString);
                     intent.putExtra("MyObjectAsString2",myObjectAsString2);
                     intent.putExtra("MyObjectAsString3",myObjectAsString3);
                     intent.putExtra("AppLanguage",AppLanguage);
                     startActivity(intent);
                    }
                }

                if (msg.arg1 == 3) {
                    lineInSection =(CompSection[])msg.obj;
                    syncArr[1]=1;
                    // Same launch as for message 2, so either arrival order works.
                    if (syncArr[0]==1 && syncArr[1]==1){
                        if(countDownTimer!=null)
                            countDownTimer.cancel();
                        Intent intent = new Intent(StartupActivity.this, MainActivity.class);
                        Gson gson= new Gson();
                        String myObjectAsString = gson.toJson(compLine);
                        String myObjectAsString2 = gson.toJson(lineInComproll);
                        String myObjectAsString3 = gson.toJson(lineInSection);
                        intent.putExtra("MyObjectAsString",myObjectAsString);
                        intent.putExtra("MyObjectAsString2",myObjectAsString2);
                        intent.putExtra("MyObjectAsString3",myObjectAsString3);
                        intent.putExtra("AppLanguage",AppLanguage);
                        startActivity(intent);
                    }
                }
            }
        };

        AppLanguage= appLanguageOBJ.getLanguage();

        //-------------------------------------

        if (!isNetworkConnected()) { //is NetworkConnected defined below and return true if connected to internet
            Labelinternet.setVisibility(View.VISIBLE);
            refreshBtn.setVisibility(View.VISIBLE);
        }else{
            try{
                // getCompSmart cancels this watchdog and starts a new one, so the 11 seconds count
                // from the fetch itself.
                wathcDog();//watchdog on the server call - shows the retry option when it runs out
                // isFirstlogin creates reg.txt on the first run, so register runs only once unless
                // writing that file fails.
                if (isFirstlogin()==1)
                    register();
            }catch(IOException ioe){
            }
            getCompSmart();
        }

        // Retry repeats the startup steps only when a network is present; otherwise it shows a
        // toast and leaves the button visible.
        refreshBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isNetworkConnected()) { //isNetworkConnected defined below and return true if connected to internet
                    Labelinternet.setVisibility(View.GONE);
                    refreshBtn.setVisibility(View.GONE);
                    try{
                        wathcDog();  //watchdog on the server call - shows the retry option when it runs out
                        if (isFirstlogin()==1)
                          register();
                    }catch(IOException ioe){
                    }
                    getCompSmart();
                }else
                    Toast.makeText(getApplicationContext(), "no internet conection", Toast.LENGTH_LONG).show();
            }
        });
    }

   //--------------------------------------------------------------

    public void SELECTroll(){  //select all rolls
        String urll="";
        // With union above 0, the rolls of the paired comp are requested too.
        if (compLine.union>0)//there is union
         urll="http://www.competition-server.example/Rolls.php?q="+comp+"compspace&comp2="+compLine.other.comp;
        else//solo
         urll="http://www.competition-server.example/Rolls.php?q="+comp+"compspace";
        urll=urll+"&usr=USERNAME&sisma=PASSWORD";//login for authorization
        final String finalUrl = urll;
        Runnable r = new Runnable() {
            @Override
            public void run() {
                // Runs off the UI thread; the result, which may be null, goes to the handler as
                // message 2.
                LineInComproll[] rolls  = new JsonClass().getJsonComproll(finalUrl);
                Message msg = Message.obtain();
                msg.obj=rolls;
                msg.arg1 = 2;
                handler.sendMessage(msg);
            }}; Thread thread = new Thread(r); thread.start();
    } //-----------------------------------------------------------------//

    public void SELECTsection(){  //select all sections
        // Sections are requested for comp, with the union value as comp2; the result is posted as
        // message 3.
        final String finalUrl = "https://www.competition-server.example/Sections.php?comp="+comp+"&comp2="+compLine.union;
        Runnable r = new Runnable() {
            @Override
            public void run() {
                CompSection[] sections  = new JsonClass().getJsonSections(finalUrl);
                Message msg = Message.obtain();
                msg.obj=sections;
                msg.arg1 = 3;
                handler.sendMessage(msg);
            }}; Thread thread = new Thread(r); thread.start();
    } //-----------------------------------------------------------------//

    public void register(){
        String reg="";
        try {
            // The date is sent as day, month and two-digit year; the catch falls back to a fixed
            // date.
            SimpleDateFormat sdfDate = new SimpleDateFormat("ddMMyy");
            Date now = new Date();
            String strDate = sdfDate.format(now);
            reg="http://www.competition-server.example/Register.php?q="+strDate+"spacespace2228spacespaceandroid" ;
            reg=reg+"&usr=USERNAME&sisma=PASSWORD";
        }catch (Exception e){
            reg="http://www.competition-server.example/Register.php?q=010101spacespace2228spacespaceandroid" ;
            reg=reg+"&usr=USERNAME&sisma=PASSWORD";
        }
        final String url = reg;
        Runnable r = new Runnable() {
            @Override
            public void run() {
                try {
                    // Opening and closing the stream sends the request; the reply is not read and
                    // any error is dropped.
                    URLConnection conn = new URL(url).openConnection();
                    InputStream in = conn.getInputStream();
                    in.close();

                } catch(Exception e){
                    String errorText = e.toString();
                }

            }
        }; Thread thread = new Thread(r); thread.start();
    } ////-----------------------------------------------------------------//

    public int isFirstlogin() throws IOException{
        int registeredBefore;
        try {
            // A readable reg.txt in private storage marks an earlier launch. If it cannot be
            // opened, it is created holding "1" and this launch counts as the first.
            openFileInput("reg.txt").close();
            registeredBefore=1;
        } catch (Exception fe) {
            try {
                FileOutputStream fileOutputStream = openFileOutput("reg.txt",MODE_PRIVATE);
                fileOutputStream.write("1".getBytes());
                fileOutputStream.close();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            registeredBefore=0;
        }

        if (registeredBefore==1)
            return 0; // not first time
        else  //if flag=0  that means first time..
          if (registeredBefore==0 )
              return 1;//first time
        else
              return 2;//error
    }

    /**
     * Fetches the main list alone and posts it as message 1.
     */
    public void getComp(){
        final String url = "http://www.competition-server.example/Main.php"+"?usr=USERNAME&sisma=PASSWORD"; // append login
        Runnable r = new Runnable() {
            @Override
            public void run() {
                LineInMain[] events  = new JsonClass().getJsonMainStart(url);
                Message msg = Message.obtain();
                msg.obj=events;
                msg.arg1 = 1;
                handler.sendMessage(msg);

            }
        }; Thread thread = new Thread(r); if(countDownTimer!=null){countDownTimer.cancel();}wathcDog();thread.start();
    }

    public void getCompSmart(){
        // The organizer from MyApplication is added to the query along with the login parameters.
        final String url = "http://www.competition-server.example/MainSmart.php"+"?usr=USERNAME&sisma=PASSWORD"+"&organizer="+MyApplication.organizer ;
        Runnable r = new Runnable() {
            @Override
            public void run() {
                // The fetch result, which may be null, is posted as message 1.
                Combine combine  = new JsonClass().getJsonMainStartSmart(url);
                Message msg = Message.obtain();
                msg.obj=combine;
                msg.arg1 = 1;
                handler.sendMessage(msg);
            }
        }; Thread thread = new Thread(r); if(countDownTimer!=null){countDownTimer.cancel();}wathcDog();thread.start();
    }


    public void cleancashe(){

        FileUtils.deleteQuietly(MyApplication.getAppContext().getCacheDir());

    }


    private boolean isNetworkConnected() {
        ConnectivityManager cm =(ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        // A non-null active network means some network is up, not that the server answers; the
        // watchdog covers that case.
        return cm.getActiveNetworkInfo() != null;
    }





    public void wathcDog(){  // 11 sec watchdog - shows the retry option if the server hasn't answered
        // Runs 11000 ms; the 8600 ms tick does nothing. onFinish shows the retry option unless the
        // timer is cancelled first, which happens when a new fetch starts or when the app leaves
        // for MainActivity or EventActivity.
        countDownTimer = new CountDownTimer(11000, 8600) {
            public void onTick(long millisUntilFinished) {
                //nothing to work on Tick
            }
            public void onFinish() {
                Labelinternet.setVisibility(View.VISIBLE);
                refreshBtn.setVisibility(View.VISIBLE);
            }
        }.start();
    }

}  // end startup.-//
