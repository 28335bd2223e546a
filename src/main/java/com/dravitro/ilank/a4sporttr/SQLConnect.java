/*
 * An AsyncTask whose background step only returns an empty string.
 */
package com.dravitro.ilank.a4sporttr;

import android.os.AsyncTask;

class SQLConnect extends AsyncTask<String, Void, String> {

    @Override
    protected String doInBackground(String... params) {

        return "";

    }
}
