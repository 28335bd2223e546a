/*
 * Shows a results-support web page for one event inside a WebView and spins an indicator while it
 * loads. onCreate reads the language and event code from the launching Intent. It then starts the
 * spinner, which also blocks touches, and loads a page whose query carries both values. When the
 * page finishes loading, stopAnimate hides the spinner and lets touches through again.
 */
package com.dravitro.ilank.a4sporttr;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

public class berorimActivity extends AppCompatActivity {
    public String comp = "";
    public String AppLanguage="H";
    ImageView activityindicator;
    TextView raceName;
    public WebView webview;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_berorim);
        raceName = (TextView) findViewById(R.id.raceName);
        activityindicator = (ImageView) findViewById(R.id.activityindicator);
        // Callers must supply an "AppLanguage" extra; otherwise the field becomes null and the
        // equals check below throws.
        AppLanguage = getIntent().getStringExtra("AppLanguage");
        comp = getIntent().getStringExtra("comp");
        startAnimate();
        // Only "E" changes the title; any other code keeps the layout's text.
        if(AppLanguage.equals("E"))raceName.setText("Support for results");
        webview = (WebView) findViewById(R.id.webview);
            webview.setWebChromeClient(new WebChromeClient());
            // onPageFinished is the one place here that calls stopAnimate, so touches stay blocked
            // until a load finishes.
            webview.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    stopAnimate();
                }

            });


            webview.getSettings().setJavaScriptEnabled(true);
            webview.getSettings().setDomStorageEnabled(true);
            webview.getSettings().setDatabaseEnabled(true);
            // Lowers the minimum font sizes to 1 so the WebView does not enlarge the page's small
            // text.
            webview.getSettings().setMinimumFontSize(1);
            webview.getSettings().setMinimumLogicalFontSize(1);
            // Stops the page from reading local files or content providers.
            webview.getSettings().setAllowFileAccess(false);
            webview.getSettings().setAllowContentAccess(false);
            String urlRoot = "http://www.race-results.example/results/berorim/?event=";
            // comp is appended without URL encoding; comp "42" with language "E" ends the address
            // with event=42&lan=E.
            String urlNow = urlRoot + comp+ "&lan="+AppLanguage;
            webview.loadUrl(urlNow);

        }

    /**
     * Turns the indicator a full turn about its centre every 1200 ms at a constant speed,
     * repeating without end.
     */
    public void startAnimate() {
        RotateAnimation rotate = new RotateAnimation(0.0f, 360.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(1200);
        rotate.setInterpolator(new LinearInterpolator());
        rotate.setRepeatMode(Animation.RESTART);
        rotate.setRepeatCount(Animation.INFINITE);
        View animationImg = findViewById(R.id.activityindicator);

        animationImg.startAnimation(rotate);
        activityindicator.setVisibility(View.VISIBLE);
        // FLAG_NOT_TOUCHABLE keeps touches off the window until stopAnimate clears it.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    /**
     * setAnimation(null) drops the spin, GONE removes the indicator from the layout, and clearing
     * the flag restores touch input.
     */
    public void stopAnimate() {
        activityindicator.setAnimation(null);
        activityindicator.setVisibility(View.GONE);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }


}
