package com.dravitro.ilank.a4sporttr;

// the finish video at the "url" extra, played in the same web screen as the map
public class WebVideoActivity extends WebMapActivity {
    @Override
    public String pageUrl() {
        return getIntent().getStringExtra("url");
    }
}
