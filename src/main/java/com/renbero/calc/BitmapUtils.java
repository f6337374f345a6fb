package com.renbero.calc;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * This class was made to facilitate processing with Bitmaps
 */
class BitmapUtils {
    // ---------------- Members ----------------
    private static final String TAG = "BitmapUtils";
    private Bitmap watermark;

    /**
     * Must run before insertWatermark, which reads the watermark's size and throws
     * NullPointerException while it is still null.
     */
    void configWatermark(Context mContext, int id)  {
        watermark = BitmapFactory.decodeResource(mContext.getResources(),id);
    }

    /**
     * Converts a View (Specifically a WebView) to a Bitmap to be used by other functions
     * @param v The View instance (WebView) to so that obtain a bitmap from it
     * @return Bitmap
     */
    Bitmap convertView(View v){
        // Any View other than a WebView throws ClassCastException here.
        WebView vScreen = (WebView) v;
        vScreen.setDrawingCacheEnabled(true);
        vScreen.buildDrawingCache();
        // Sized from the measured size, so the view must have been measured with a non-zero width
        // and height or createBitmap throws.
        Bitmap bitmap = Bitmap.createBitmap(vScreen.getMeasuredWidth(),
                vScreen.getMeasuredHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas bigcanvas = new Canvas(bitmap);
        Paint paint = new Paint();
        int iHeight = bitmap.getHeight();
        bigcanvas.drawBitmap(bitmap, 0, iHeight, paint);
        vScreen.draw(bigcanvas);

        return bitmap;
    }

    /**
     * Inserts logo in the given bitmap
     */
    Bitmap insertWatermark(Bitmap mBitmap)  {
        int bmpWidth = mBitmap.getWidth();
        int bmpHeight = mBitmap.getHeight();
        Bitmap destination = Bitmap.createBitmap(bmpWidth, bmpHeight,  mBitmap.getConfig());

        Canvas canvas = new Canvas(destination);

        canvas.drawBitmap(mBitmap, 0,  0, null);

        int newWidth = bmpWidth/2;
        // Keeps the logo's aspect ratio at half the image width. Example: 800 px image, 200x50
        // logo gives 400x100.
        int newHeight = (watermark.getHeight()*newWidth)/watermark.getWidth();

        Bitmap scaledLogo = Bitmap.createScaledBitmap(watermark, newWidth, newHeight, true);

        // Places the logo in the bottom-right corner, 5 px in from both edges.
        int marginLeft = bmpWidth - newWidth - 5;
        int marginTop = bmpHeight - newHeight - 5;

        canvas.drawBitmap(scaledLogo, marginLeft,  marginTop, null);

        return destination;
    }

    /**
     * Saves a Bitmap image to the external storage and returns its path, or null when it cannot
     * be written
     */
    String saveImage(Bitmap mBitmap) {
        long timestamp = System.currentTimeMillis();
        File tempFile;
        String mPath = Environment.getExternalStorageDirectory() + "/screenshot_" +
                String.valueOf(timestamp) + ".png";
        FileOutputStream fos;
        try {
            tempFile = new File(mPath);
            fos = new FileOutputStream(tempFile);
            // Save the screenshot to the file
            mBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
            fos.close();
            // Once the write succeeds the bitmap is recycled, so the caller must not draw it
            // again.
            mBitmap.recycle();
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return mPath;
    }

    /**
     * Join two images as they were only one
     */
    Bitmap joinImage(Bitmap bmp1, Bitmap bmp2){
        // The extra 10 px leaves a 5 px white band above and below. Example: heights 100 and 50
        // give 160, with bmp2 at y=105. The narrower image is left-aligned on white.
        Bitmap bmp3 = Bitmap.createBitmap(Math.max(bmp1.getWidth(), bmp2.getWidth()),
                bmp1.getHeight() + bmp2.getHeight() + 10, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp3);
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(bmp1, 0f, 5f, null);
        canvas.drawBitmap(bmp2, 0f, bmp1.getHeight() + 5f, null);
        return bmp3;
    }
}
