/*
 * Replays one participant's run on screen. The participant arrives as JSON in the intent, and the
 * name label and arrow blink three times at 600 ms steps. Then the dmot view travels six animated
 * legs around the screen while a clock counts up to the participant's recorded score. Every step
 * is a message to the main-thread handler: worker threads post the blink steps, each finished leg
 * posts the next leg, and the clock's last tick posts the finish. The leg sizes and the clock's
 * step and end must be set, in message 2, before the first leg and the clock start.
 */
package com.dravitro.ilank.a4sporttr;

import android.content.res.Resources;
import android.graphics.Point;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;

public class SimulationActivity extends AppCompatActivity {

    /**
     * Each clock tick adds factor*19 to the clock's counter; setTimes replaces this default from
     * the score.
     */
    int factor=1000;
    /**
     * The clock stops once its counter reaches this value; setTimes sets it to the score total
     * minus 100.
     */
    int dur=1000;  //   factor delta to msec - 0.0 dur= endpoint
    int speed=0;//current speeed in msec
    int dur1=2000; //bigleg duration
    int dur2=1250; //small leg duration
    int HeightLegBig,HeightLegsmall,SideLeg;//placements after each move - used for refferences
    /**
     * Lets the clock show the score and send the finish message only once, even if a further tick
     * runs.
     */
    boolean finishPending=true;
    ImageView arrowImg;


    TextView LabelName;
    Culculator culculator=new Culculator();
    Stoper stoper=new Stoper();

    TextView clock;
    TextView dmot;

    CountDownTimer Timerdmot;

    LineInEnrollment Participant;
    final int MSG_START_TIMER = 0;
    final int MSG_STOP_TIMER = 1;
    final int MSG_UPDATE_TIMER = 2;
    Handler handler;
    boolean start = true;


    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simulation);
        dmot = (TextView) findViewById(R.id.dmot);
        LabelName = (TextView) findViewById(R.id.LabelName);
        arrowImg=(ImageView)findViewById(R.id.arrowImg);
        clock=(TextView)findViewById(R.id.clock);
        // The caller must put the participant's JSON under this key; the label, the clock's end
        // and the final score all read Participant later.
        String MyObjectAsString = getIntent().getStringExtra("MyObjectAsString");
        Gson gson = new Gson();
        Participant= gson.fromJson(MyObjectAsString, LineInEnrollment.class);
        LabelName.setText(Participant.Fname+" "+Participant.Pname);

        // This second handler serves only the clock, so the clock's ticks are queued apart from
        // the messages handled below.
        final Handler h= new Handler();
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {

                // arg2 is the number of the leg that just ended, so s is the next leg; leg 6 posts
                // nothing and ends the run. Over the six legs the horizontal offsets cancel, and
                // the vertical ones add up to convertToPx(10) downward, so the view ends just
                // below where it started.
                if (msg.arg1 == 1) {//dmot
                    int s=msg.arg2+1;
                   if (s==2) {//1
                       moveDmot(2, -SideLeg, -(HeightLegsmall-convertToPx(20)),dur2);
                   }
                    if (s==3) {//2
                        moveDmot(3, -(SideLeg-convertToPx(6)), HeightLegsmall-convertToPx(20),dur2);  //  - dur2//
                    }
                    if (s==4) {//3
                        moveDmot(4, 0, HeightLegBig + convertToPx(30),dur1);  //- dur1//
                    }
                    if (s==5) {//4
                        moveDmot(5, SideLeg-convertToPx(6), HeightLegsmall + convertToPx(10),dur2);
                    }
                    if (s==6) {//5
                        moveDmot(6, SideLeg, -(HeightLegsmall + convertToPx(30)),dur2);  //  - dur2//
                    }
                }

                // Order matters: the leg sizes must exist before the first leg, and factor and dur
                // must be set before the clock starts, or the clock runs with its defaults of
                // 1000.
                if (msg.arg1 == 2) { //Begin Main Animation
                    setAnimParameters();//set HeightLegBig,HeightLegsmall,SideLeg;
                    setTimes();//calc speed and track
                    startStoper(h);//
                    moveDmot(1, 0, -HeightLegBig, dur1);//start first move
                }

                // Messages 3 to 8 blink the name: odd ones show it, even ones hide it, and each
                // queues the next one 600 ms later; message 8 starts the run with message 2.
                if (msg.arg1 == 3) {//Show Name
                    arrowImg.setVisibility(View.VISIBLE);
                    LabelName.setVisibility(View.VISIBLE);
                    startup(4);
                }

                if (msg.arg1 == 4) {//Delete Name
                    arrowImg.setVisibility(View.GONE);
                    LabelName.setVisibility(View.GONE);
                    startup(5);
                }

                if (msg.arg1 == 5) {//Show Name
                    startup(6);
                    arrowImg.setVisibility(View.VISIBLE);
                    LabelName.setVisibility(View.VISIBLE);

                }

                if (msg.arg1 == 6) {//Delete Name
                    startup(7);
                    arrowImg.setVisibility(View.GONE);
                    LabelName.setVisibility(View.GONE);
                }

                if (msg.arg1 == 7) {//Show Name
                    startup(8);
                    arrowImg.setVisibility(View.VISIBLE);
                    LabelName.setVisibility(View.VISIBLE);
                }

                if (msg.arg1 == 8) {//Delete Name+restart
                    arrowImg.setVisibility(View.GONE);
                    LabelName.setVisibility(View.GONE);
                    startup(2);
                }

               // Sent once by the clock after its counter reaches dur, just as the score text
               // replaces the clock.
               if (msg.arg1 == 100) {//FINISHED
                   LabelName.setVisibility(View.VISIBLE);
               }
            }
        };
        setStartPoint();
        startup(3);//call for show name before start delay
    }   // end onCreate.//

    //-------------------------------------------------------------------------------------------
        public void startup(final int s){
            // Blink steps wait 600 ms on a new worker thread before posting; any s of 2 or less
            // posts message 2 at once.
            if (s>2) {
                Runnable r = new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // sleep is static, so this pauses the worker thread, not the UI
                            // thread.
                            Thread.currentThread().sleep(600);
                            Message msg = Message.obtain();
                            msg.arg1 =s;
                            handler.sendMessage(msg);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                };

                Thread thread = new Thread(r);
                thread.start();

            }else{
                Message msg = Message.obtain();
                msg.arg1 =2;
                handler.sendMessage(msg);
            }
        } //---//

    //--------------------------------------------------------------------------
    public  void startStoper(final Handler h){
        // The runnable keeps its own counter, so each call of startStoper runs a new clock from
        // zero.
        h.postDelayed(new Runnable() {
            int count=0;
            public void run() {
                // Example: a score total of 600000 gives factor 60, a step of 1140 and dur 599900.
                // 526 steps reach 599640, still below dur; the 527th reaches 600780 and ends the
                // clock.
                count+=(factor)*19;
                Long  m = (long) count;
                if (m.intValue()<dur) {
                    clock.setText(culculator.split(m));//
                    // The runnable is reposted only while below dur, so the loop ends once the
                    // counter passes it.
                    h.postDelayed(this, 1);
                }else
                    if (finishPending){
                        finishPending=false;
                        clock.setText(Participant.score);
                        Message msg = Message.obtain();
                        msg.arg1 =100;
                        handler.sendMessage(msg);
                    }

            }
        }, 1);
    }

    public void setTimes(){
        // The score's dots become colons and ":00" is appended before stoper.sandwitch turns the
        // text into the total m.
        Long  m = Long.valueOf(stoper.sandwitch("00:00:00:00", Participant.score.replace(".",":")+":00"));
        factor=Math.max(1, m.intValue()/10000); // a step of at least 1, or a short result never ends
        // A total of 100 or less makes dur zero or negative, so the first tick already shows the
        // score.
        dur=m.intValue()-100;
    }// end setTimes.-//

    public void setAnimParameters(){
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int x = size.x;
        int y = size.y-convertToPx(50); //screen soft keys grab resolution :: this is not exact
        // Example: with x 1080 and y 1800, the big leg is 1083, the small leg 199 and the side leg
        // 427 pixels, since integer division rounds each one down.
        HeightLegBig=(y*68)/113;
        HeightLegsmall=(y*50)/452;
        SideLeg=(x*21)/53;
    }// end setAnimParameters.//

    public void moveDmot(final int next,final int x,final int y,int duration){//move man call
        // The offsets are relative to the view's current place, so each leg moves by (x, y) from
        // wherever the last leg ended.
        TranslateAnimation animate = new TranslateAnimation( 0, x, 0, y);
        animate.setDuration(duration);
        animate.setRepeatCount(0);

        animate.setAnimationListener(
                new Animation.AnimationListener()
                {
                    @Override
                    public void onAnimationRepeat(Animation animation)
                    {

                    }

                    @Override
                    public void onAnimationStart(Animation animation)
                    {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation)
                    {
                        //************************************** CHANGE POSITION HERE
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) dmot.getLayoutParams();
                        // The animation only moves the drawn image. The margins are shifted by the
                        // same offset so the view stays at the leg's end and the next leg starts
                        // there.
                        params.topMargin=params.topMargin+y; //10 left, 10 up etc.
                        params.leftMargin=params.leftMargin+x; //10 left, 10 up etc.
                        dmot.setLayoutParams(params);
                        //**************************************
                        if (next<6)//resume leg sequential
                        {
                            // Hands control back to the handler, which picks the next leg from
                            // arg2.
                            Message msg = Message.obtain();
                            msg.arg1 =1;
                            msg.arg2=next;
                            handler.sendMessage(msg);
                        }

                    }
                });

        dmot.startAnimation(animate);
    }// end moveDmot.//

   //-----------------------------------------------------------------------------
    public void startSimulate(){

        Runnable r = new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.currentThread().sleep(0);

                    ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) dmot.getLayoutParams();
                    marginParams.setMargins(marginParams.leftMargin, marginParams.topMargin-80, marginParams.rightMargin, 0);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        };

        Thread thread = new Thread(r);
        thread.start();

    }
    // Convert relative pixels to absolute pixels
    // Based upon the screen density of the device
    public int convertToPx(int relativeSize) {
        Resources r = getResources();
        // Adding 0.5 before the cast rounds to the nearest pixel: 20 at density 2.625 is 52.5,
        // giving 53.
        return (int) (relativeSize * r.getDisplayMetrics().density + 0.5f);
    }
    public void setStartPoint(){
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int x = size.x;
        int y = size.y-convertToPx(50);//soft keys grab resolution :: this is not exact
        // The start point lies at 235/265 of the width and 345/450 of the usable height, then
        // moves 15 dp left and 40 dp up; for 1080 by 1800 that is 957 and 1380 before the shift.
        int pointX=(x*235)/265;
        int pointY=(y*345)/450;
        pointX=pointX-convertToPx(15);
        pointY=pointY-convertToPx(40);
        // The params object is changed in place from onCreate, before the view is first laid out,
        // so the first layout uses these margins.
        ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) dmot.getLayoutParams();
        marginParams.setMargins(pointX, pointY, 0, 0);
    }

}
