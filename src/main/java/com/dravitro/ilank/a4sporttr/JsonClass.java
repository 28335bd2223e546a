/*
 * Fetches JSON from the web service and turns it into the app's record arrays through ParseJason.
 * Most methods block: they open an HttpURLConnection, read the body as UTF-8 lines into one
 * string, parse it and disconnect. They swallow exceptions in the connect and read steps, so a
 * failed request reaches the parser as an empty string. The three main-list methods also pass
 * their result through setUnion, which links union partners and drops the partner events, and they
 * return null for an empty body. The two static methods use a shared Volley queue instead and send
 * the parsed result, or an empty message on error, to a Handler with a caller-chosen arg1.
 */
package com.dravitro.ilank.a4sporttr;

import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class JsonClass {

    /**
     * One queue per process, built from the application context when the class loads, so
     * MyApplication.getAppContext() must already return a context the first time JsonClass is
     * used.
     */
    private static RequestQueue queue = Volley.newRequestQueue(MyApplication.getAppContext());

      /*
       * LineInMain[] getJsonMain(String url)
         get the json url and return LineInMain[] Object line structure .
       */

    public LineInMain[] getJsonMain(String url){
                        // input stays "" if connecting or reading fails, and that makes the method
                        // return null at the end.
                        String input = "" ;

                        HttpURLConnection urlConnection = null;
                        InputStream inputStream = null;
                        // A failure here leaves inputStream null; the read below then throws and
                        // is caught, so nothing is read.
                        try {
                            URL url2 = new URL(url );
                            urlConnection = (HttpURLConnection) url2.openConnection();
                            inputStream = urlConnection.getInputStream();
                        } catch (Exception e) {
                        }

                        try {
                            BufferedReader bufferedReader;
                            // Each line is re-appended with "\n", so a non-empty body always ends
                            // in a newline; 8 is the reader's buffer size in chars.
                            bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "utf-8"), 8);
                            StringBuilder sb = new StringBuilder();
                            String line;
                            while ((line = bufferedReader.readLine()) != null) {
                                sb.append(line + "\n");
                            }

                            inputStream.close();
                            input = sb.toString();
                        } catch (Exception e) {
                        }

                            // Parsing and setUnion run even on an empty body; only the final check
                            // turns that case into null.
                            LineInMain[] dataOutput =  new ParseJason().JasonToLineInMain(input);

                            dataOutput = setUnion(dataOutput);
                        try {
                            // urlConnection is null if the URL could not be opened; the catch
                            // absorbs that.
                            urlConnection.disconnect();
                        } catch (Exception e) {
                        }
                      if (input.equals("") ) return null ;
                      return dataOutput;
    }

    /**
     * Same fetch as getJsonMain, but it parses into a Combine and merges union partners only in
     * its lineInMain array; an empty body gives null.
     */
    public Combine getJsonMainStartSmart(String url) {
        String out = "" ;

        HttpURLConnection urlConnection = null;
        InputStream inputStream = null;
        try {
            URL url2 = new URL(url);
            urlConnection = (HttpURLConnection) url2.openConnection();
            inputStream = urlConnection.getInputStream();
        } catch (Exception e) {
        }

        try {
            BufferedReader bufferedReader;
            bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "utf-8"), 8);
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                sb.append(line + "\n");
            }

            inputStream.close();
            out = sb.toString();
        } catch (Exception e) {
        }

        Combine comb = new ParseJason().JasonToLineInMainSmart(out);

        comb.lineInMain =setUnion(comb.lineInMain);

        try {
            urlConnection.disconnect();
        } catch (Exception e) {

        }
        if (out.equals("")) return null;
        return comb;
    }

    /**
     * Same flow as getJsonMain: fetch, parse to LineInMain[], merge union partners, and return
     * null on an empty body.
     */
    public LineInMain[] getJsonMainStart(String url){
        String input = "" ;

        HttpURLConnection urlConnection = null;
        InputStream inputStream = null;
        try {
            URL url2 = new URL(url );
            urlConnection = (HttpURLConnection) url2.openConnection();
            inputStream = urlConnection.getInputStream();
        } catch (Exception e) {
        }

        try {
            BufferedReader bufferedReader;
            bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "utf-8"), 8);
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                sb.append(line + "\n");
            }

            inputStream.close();
            input = sb.toString();
        } catch (Exception e) {
        }

        LineInMain[] dataOutput =  new ParseJason().JasonToLineInMain(input);

        dataOutput =setUnion(dataOutput);

        try {
            urlConnection.disconnect();
        } catch (Exception e) {
        }
       if (input.equals("") ) return null ;
        return dataOutput ;
    }

    /**
     * Sets other on each event with union > 0 to the event whose comp equals that union, then
     * drops those partner events and keeps the rest in input order. Example: comps 10 (union 11),
     * 11 (union 0) and 12 (union 0) give other of 10 = event 11, partnerComps {11,-1,-1} and
     * output [10, 12].
     */
    public LineInMain[] setUnion( LineInMain[] listComp ) {

        List<LineInMain> tmpComp ;
        tmpComp = new LinkedList();
        // one slot for each line (a line has one partner), each free slot -1, which no event number is
        final int MAXMERGE = listComp.length ;
        int[] partnerComps = new int[MAXMERGE];
        for (int i = 0; i < MAXMERGE; i++) {
            partnerComps[i] = -1;
        }

        int index = 0 ;
        // fill LineInMain .other
        for ( LineInMain lineInMain : listComp) {
            final int union = lineInMain.union ;
            // A union of 0 or below means no partner; an event whose union equals its own comp
            // links to itself and is dropped.
            if ( union > 0) {
                for (LineInMain lineInMain2 : listComp) {
                    // With duplicate comps the last match becomes other, but every match is
                    // recorded as a partner.
                    if ( lineInMain2.comp == union ) {
                        lineInMain.other = lineInMain2 ;
                        partnerComps[index]= lineInMain2.comp;
                        index ++ ;
                    }
                }
            }
        }

        // fill the new list
        for ( LineInMain lineInMain : listComp) {
            int flag = 0 ;
            // Scans every slot, including the unused ones.
            for ( int i = 0 ; i < MAXMERGE ; i++){
                if ( lineInMain.comp == partnerComps[i]) {
                    flag = 1 ;
                }
            }
            if ( flag == 0 )tmpComp.add(lineInMain) ;
        }

        // write data.
        LineInMain[] dataOutput = new LineInMain[tmpComp.size()] ;
        int i = 0 ;
        for (Iterator it = tmpComp.iterator() ; it.hasNext(); ) {
            dataOutput[i] = (LineInMain) it.next();
            i++;
        }

        return dataOutput;

    }

       /*
       * void getJsonEnrollmenthelp (final String url , final Handler h , final int geter )
         makes the volley query with the webservice, parses the response text
         to LineInEnrollment[] and sends it to handler h with arg1 == geter ;
         a failed query sends it a null obj .
       */

    public static void  getJsonEnrollmenthelp (final String url , final Handler h , final int geter )   {
        // Request a string response from the provided URL.
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url
                , new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Volley delivers this on the main thread, so parsing runs there; the result goes
                // to h tagged with geter.
                LineInEnrollment[]   dataOutput =  new ParseJason().JasonToLineInEnrollment(response);

                Message inputMessage ;
                inputMessage = Message.obtain();
                inputMessage.obj = dataOutput;
                inputMessage.arg1 = geter;
                h.sendMessage(inputMessage);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Message inputMessage = Message.obtain();
                inputMessage.arg1 = geter;
                h.sendMessage(inputMessage);
            }
        });

        // Returns at once; the request runs on Volley's threads and one of the two callbacks fires
        // later.
        queue.add(stringRequest);
    }


          /*
       * LineInEnrollment[] getJsonEnrollment(String url)
         get the json url return LineInEnrollment[] structure object .
       */
    public LineInEnrollment[] getJsonEnrollment(String url){
                  // Same blocking fetch with no empty-body check: a failed read still reaches the
                  // parser, and whatever it returns for "" is the result.
                  String input = "" ;

                  HttpURLConnection urlConnection = null;
                  InputStream inputStream = null;
                  try {
                      URL url2 = new URL(url );
                      urlConnection = (HttpURLConnection) url2.openConnection();
                      inputStream = urlConnection.getInputStream();

                  } catch (Exception e) {
                  }

                  try {
                      BufferedReader bufferedReader;
                      bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "utf-8"), 8);
                      StringBuilder sb = new StringBuilder();
                      String line;
                      while ((line = bufferedReader.readLine()) != null) {
                          sb.append(line + "\n");
                      }

                      inputStream.close();
                      input = sb.toString();
                  } catch (Exception e) {
                  }

                  LineInEnrollment[]   dataOutput =  new ParseJason().JasonToLineInEnrollment(input);
                  try {
                      urlConnection.disconnect();
                  } catch (Exception e) {
                  }
                  return dataOutput;
    }

     /*
    * LineInEnrollment[] getJsonEnrollmentBigSearch(String url)
      get the json url return LineInEnrollment[] structure object .
    */

    public LineInEnrollment[] getJsonEnrollmentBigSearch(String url){
        String input = "" ;

        HttpURLConnection urlConnection = null;
        InputStream inputStream = null;
        try {
            URL url2 = new URL(url );
            urlConnection = (HttpURLConnection) url2.openConnection();
            // Asks caches not to serve a stored copy, so repeated searches get fresh data.
            urlConnection.addRequestProperty( "Cache-Control","no-cache");
            inputStream = urlConnection.getInputStream();

        } catch (Exception e) {

        }

        try {
            BufferedReader bufferedReader;
            bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "utf-8"), 8);
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                sb.append(line + "\n");
            }

            inputStream.close();
            input = sb.toString();
        } catch (Exception e) {

        }

        // The BigSearch parser and the no-cache header are the only differences from
        // getJsonEnrollment.
        LineInEnrollment[]   dataOutput =  new ParseJason().JasonToLineInEnrollmentBigSearch(input);
        try {
            urlConnection.disconnect();
        } catch (Exception e) {

        }
        return dataOutput;
    }

      /*
       * LineInChipAllTimes[] getJsonChipAllTimes(String url)
         get the json url return LineInChipAllTimes[]  structure object.
       */

    public LineInChipAllTimes[] getJsonChipAllTimes(String url){
        // Same no-cache fetch; the parsed LineInChipAllTimes array is returned as is, with no
        // empty-body check.
        String input = "" ;

        HttpURLConnection urlConnection = null;
        InputStream inputStream = null;
        try {
            URL url2 = new URL(url );
            urlConnection = (HttpURLConnection) url2.openConnection();
            urlConnection.addRequestProperty( "Cache-Control","no-cache");
            inputStream = urlConnection.getInputStream();

        } catch (Exception e) {

        }

        try {
            BufferedReader bufferedReader;
            bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "utf-8"), 8);
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                sb.append(line + "\n");
            }

            inputStream.close();
            input = sb.toString();
        } catch (Exception e) {

        }

        LineInChipAllTimes[]   dataOutput =  new ParseJason().JasonToLineInChipAllTimes(input);
        try {
            urlConnection.disconnect();
        } catch (Exception e) {

        }
        return dataOutput;
    }


       /*
      *void SendPostMessage(String q)
        input is string from the user. send message to the admin .
      */

    public void SendPostMessage( String message ) {

        // Each colon, dot, double quote and space becomes the literal word "space" before URI
        // encoding, e.g. "hi there." becomes "hispacetherespace".
        String textEmail = message ;
        textEmail = textEmail.replace(":", "space");
        textEmail = textEmail.replace(".", "space");
        textEmail = textEmail.replace("\"", "space");
        textEmail = textEmail.replace(" ", "space");
        textEmail = Uri.encode(textEmail);

        // The same suffix is appended to every message.
        String sendemail =  "http://www.timing-host.example/MsgFromClient.php?" + "q=" + textEmail + "spacespaceandroid";

        // Opening the input stream sends the GET; the body is closed unread and any failure is
        // dropped, so the caller gets no sign of success. It blocks, so it must run off the main
        // thread on Android.
        try {
            URL url2 = new URL(sendemail );
            URLConnection urlConnection = url2.openConnection();

            urlConnection.addRequestProperty( "Cache-Control","no-cache");
            urlConnection.getInputStream().close();
        } catch (Exception e) {

        }
    }

          /*
       * LineInComproll[] getJsonComproll(String url)
         get the json url return LineInComproll[]  structure .
       */

    public LineInComproll[] getJsonComproll(String url){
        // Same no-cache fetch and parse, producing LineInComproll rows, with no empty-body check.
        String input = "" ;

        HttpURLConnection urlConnection = null;
        InputStream inputStream = null;
        try {
            URL url2 = new URL(url );
            urlConnection = (HttpURLConnection) url2.openConnection();
            urlConnection.addRequestProperty( "Cache-Control","no-cache");
            inputStream = urlConnection.getInputStream();

        } catch (Exception e) {

        }

        try {
            BufferedReader bufferedReader;
            bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "utf-8"), 8);
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                sb.append(line + "\n");
            }

            inputStream.close();
            input = sb.toString();
        } catch (Exception e) {

        }

        LineInComproll[]   dataOutput =  new ParseJason().JasonToLineInComproll(input);
        try {
            urlConnection.disconnect();
        } catch (Exception e) {

        }
        return dataOutput;
    }

       /*
       * void getJsonSectionsAndRolls (final String url , final Handler h , final int geter )
         makes the volley query with the webservice, parses the response text
         to a Combine and sends it to handler h with arg1 == geter ;
         a failed query sends it a null obj .
       */

    public static void getJsonSectionsAndRolls (final String url , final Handler h , final int geter ) {
        // Request a string response from the provided URL.

        StringRequest stringRequest = new StringRequest(Request.Method.GET, url
                , new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Parsed on the delivery thread; the resulting Combine goes to h as obj.
                Combine comb =ParseJason.JasonToSectionsAndRolls(response);

                Message inputMessage ;
                inputMessage = Message.obtain();
                inputMessage.obj = comb;
                inputMessage.arg1 = geter;
                h.sendMessage(inputMessage);

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Message inputMessage = Message.obtain();
                inputMessage.arg1 = geter;
                h.sendMessage(inputMessage);
            }
        });

        queue.add(stringRequest);
    }

          /*
       * CompSection[] getJsonSections(String url)
         get the json url return CompSection[]  structure.
       */

    public CompSection[] getJsonSections(String url){
        // Same no-cache fetch; the body goes to JasonToLineInSection, and the CompSection array is
        // returned with no empty-body check.
        String input = "" ;

        HttpURLConnection urlConnection = null;
        InputStream inputStream = null;
        try {
            URL url2 = new URL(url );
            urlConnection = (HttpURLConnection) url2.openConnection();
            urlConnection.addRequestProperty( "Cache-Control","no-cache");
            inputStream = urlConnection.getInputStream();
        } catch (Exception e) {

        }

        try {
            BufferedReader bufferedReader;
            bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "utf-8"), 8);
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                sb.append(line + "\n");
            }

            inputStream.close();
            input = sb.toString();
        } catch (Exception e) {

        }

        CompSection[]   dataOutput =  new ParseJason().JasonToLineInSection(input);
        try {
            urlConnection.disconnect();
        } catch (Exception e) {

        }
        return dataOutput;
    }
}
