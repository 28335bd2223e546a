/*
 * Shows a picture at full size. The picture arrives as encoded bytes in the "byteArray" extra of
 * the starting intent and is decoded once in onCreate.
 */
package com.dravitro.ilank.a4sporttr;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

public class ImageActivity extends AppCompatActivity {
    ImageView imageView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image);
        imageView = (ImageView) findViewById(R.id.imageView);
        byte[] byteArray = getIntent().getByteArrayExtra("byteArray");
        // The extra must be present. Bytes that BitmapFactory cannot decode give a null bitmap,
        // which leaves the view empty.
        Bitmap bit = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
        imageView.setImageBitmap(bit);
    }
}
