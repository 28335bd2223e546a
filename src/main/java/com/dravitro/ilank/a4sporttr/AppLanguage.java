/*
 * Keeps the app's language code in the private file appLanguage.txt, so it lasts across launches,
 * and falls back to H when no code can be read.
 */
package com.dravitro.ilank.a4sporttr;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileOutputStream;

public class AppLanguage {
    String AppLanguage = "";
    public AppLanguage()
    {

    }
    /**
     * Reads at most 1024 bytes of the file. If the file is missing, unreadable or empty (read
     * returns -1 and the String constructor throws), it writes H to the file and returns H. If
     * that write also fails, H is still returned.
     */
    public String getLanguage()
    {
        Context context = MyApplication.getAppContext();
        String text="H";
        try
        {
            byte[] buffer = new byte[1024];
            FileInputStream fis = context.openFileInput("appLanguage.txt");
            int n = fis.read(buffer);
            text = new String(buffer, 0, n);
            fis.close();
            return text;

        }
        catch (Exception e)
        {
            // missing or unreadable file: store and use the default language
            try {
                text = "H";
                FileOutputStream fos = context.openFileOutput("appLanguage.txt", Context.MODE_PRIVATE);
                fos.write(text.getBytes());
                fos.close();
                return text;
            }
            catch (Exception ex)
            {
                return text;
            }
        }

    }

    /**
     * Overwrites the file with text and ignores any error, so a failed save leaves the old code
     * for getLanguage to find.
     */
    public void setLanguage(String text)
    {
        Context context = MyApplication.getAppContext();
        try
        {
            FileOutputStream fos = context.openFileOutput("appLanguage.txt", Context.MODE_PRIVATE);
            fos.write(text.getBytes());
            fos.close();
        }
        catch (Exception ex)
        {

        }

    }

}
