/*
 * Shows remote images as circular bitmaps in ImageViews, using a memory cache, a file cache and a
 * five-thread download pool. DisplayImage records the latest URL for each view, then shows a
 * cached bitmap at once or a placeholder while a PhotosLoader task fetches the image from the file
 * cache or the network. The loader keeps the circular result in memory and passes it to a
 * BitmapDisplayer on the UI thread. The shared view-to-URL map lets both steps drop work once a
 * view has been given another URL.
 */
package com.milario.prilelix.imagesupports;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.milario.dryjanuary.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageLoaderUtils {

    MemoryCache memoryCache = new MemoryCache();
    FileCache fileCache;
    /**
     * Maps each view to the last URL requested for it; weak keys let discarded views drop out, and
     * the synchronized wrapper covers access from pool threads and the UI thread.
     */
    private Map<ImageView, String> imageViews = Collections
            .synchronizedMap(new WeakHashMap<ImageView, String>());
    ExecutorService executor;

    public ImageLoaderUtils(Activity activity) {
        fileCache = new FileCache(activity);
        // At most five downloads run at once; further requests wait in the pool's queue.
        executor = Executors.newFixedThreadPool(5);
    }

    public void DisplayImage(String url, ImageView imageView,Context ctx) {
        // Recorded before any lookup so that a task still running for this view's previous URL
        // sees the change and skips it.
        imageViews.put(imageView, url);
        Bitmap bitmap = memoryCache.get(url);
        if (bitmap != null) {
            BitmapDrawable ob = new BitmapDrawable(Resources.getSystem(),getCircularBitmap(bitmap));
            imageView.setImageBitmap(getCircularBitmap(bitmap));
        } else {
            queuePhoto(url, imageView);
            imageView.setImageDrawable(ContextCompat.getDrawable(ctx,R.drawable.default_profile_pic));
        }
    }

    private void queuePhoto(String url, ImageView imageView) {
        PhotoToLoad pt = new PhotoToLoad(url, imageView);
        executor.submit(new PhotosLoader(pt));
    }

    private Bitmap getBitmap(String url) {
        File file = fileCache.getFile(url);

        // First try to find the bitmap in the cache
        Bitmap bitmap = decodeFile(file);
        // A missing cache file makes decodeFile return null, which leads to the download below.
        if (bitmap != null)
            return bitmap;

        // If Does not find the bitmap in the cache, then download it
        try {

            bitmap = null;
            URL imageUrl = new URL(url);
            HttpURLConnection connection = (HttpURLConnection) imageUrl
                    .openConnection();
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(30000);
            connection.setInstanceFollowRedirects(true);
            try {
                InputStream inputStream = connection.getInputStream();
                try {
                    OutputStream outputStream = new FileOutputStream(file);
                    try {
                        StreamUtils.CopyStream(inputStream, outputStream);
                    } finally {
                        outputStream.close();
                    }
                } finally {
                    inputStream.close();
                }
            } finally {
                connection.disconnect();
            }

            // Decoding from the saved file rather than the stream means a later call finds the
            // image in the file cache.
            bitmap = decodeFile(file);
            return bitmap;
        } catch (Exception exce) {
            exce.printStackTrace();
            // A download cut off partway leaves no truncated copy in the cache.
            file.delete();
            return null;
        }
    }

    private Bitmap decodeFile(File file) {
        try {
            Log.i("imgg",file.toString());
            BitmapFactory.Options optionsForRatio = new BitmapFactory.Options();
            optionsForRatio.inJustDecodeBounds = true;
            FileInputStream boundsStream = new FileInputStream(file);
            try {
                BitmapFactory.decodeStream(boundsStream, null, optionsForRatio);
            } finally {
                boundsStream.close();
            }

            int w = optionsForRatio.outWidth;
            int h = optionsForRatio.outHeight;

            int include = 1;

            // Halves both sides until either would fall below 5120 pixels; for example 12000x11000
            // becomes 6000x5500 with inSampleSize 2, since 3000 is under the limit. Smaller images
            // decode at full size.
            while (w/2 >= 5*1024 && h/2 >= 5*1024) {
                w = w/2;
                h = h/2;
                include*= 2;
            }

            BitmapFactory.Options optionsToActuallyRead = new BitmapFactory.Options();
            optionsToActuallyRead.inSampleSize = include;

            FileInputStream readStream = new FileInputStream(file);
            try {
                Bitmap b = BitmapFactory.decodeStream(readStream, null, optionsToActuallyRead);
                return b;
            } finally {
                readStream.close();
            }
        } catch (IOException e) {

        }
        // Reached when the file is missing or unreadable; getBitmap treats this null as a cache
        // miss.
        return null;
    }

    public static Bitmap getCircularBitmap(Bitmap bitmap)
    {
        Bitmap output;

        // The output is a square whose side is the shorter edge; a 200x150 bitmap gives 150x150
        // and r = 75.
        if (bitmap.getWidth() > bitmap.getHeight()) {
            output = Bitmap.createBitmap(bitmap.getHeight(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        } else {
            output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getWidth(), Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(output);

        final int color = 0xff424242;
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());

        float r ;

        if (bitmap.getWidth() > bitmap.getHeight()) {
            r = bitmap.getHeight() / 2;
        } else {
            r = bitmap.getWidth() / 2;
        }

        paint.setAntiAlias(true);
        // Clears the canvas to fully transparent so that pixels outside the circle stay
        // see-through.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        canvas.drawCircle(r, r, r, paint);
        // SRC_IN keeps the source bitmap only where the circle was drawn, so the circle acts as a
        // mask.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // Source and destination rectangles are the full input size, so on a 200x150 input the
        // right 50 columns fall outside the 150x150 output and are cut off.
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }


    boolean isViewReused(PhotoToLoad pl) {

        String tag = imageViews.get(pl.imageView);
        // A missing entry or a different URL both count as reused, so the stale result is dropped.
        if (tag == null || !tag.equals(pl.url))
            return true;
        return false;
    }

    class PhotosLoader implements Runnable {

        PhotoToLoad pl;

        PhotosLoader(PhotoToLoad photoToLoad) {

            this.pl = photoToLoad;
        }

        @Override
        public void run() {


            if (isViewReused(pl))
                return;

            Bitmap bmp = getBitmap(pl.url);
            if (bmp == null)
                return;

            Log.i("Load put cache ", pl.url + "");
            // The memory cache holds the circular version, not the raw download.
            memoryCache.put(pl.url,getCircularBitmap(bmp));
            Log.i("Load put cache ",memoryCache.get(pl.url)+"");

            // Checked again because the view may have been given a new URL during the download.
            if (isViewReused(pl))
                return;

            BitmapDisplayer bmpDisplayer = new BitmapDisplayer(getCircularBitmap(bmp), pl);

            // Assumes the view's context is an Activity; any other context makes this cast throw.
            Activity a = (Activity) pl.imageView.getContext();
            a.runOnUiThread(bmpDisplayer);

        }
    }

    class BitmapDisplayer implements Runnable {
        Bitmap bitmap;
        PhotoToLoad pl;

        public BitmapDisplayer(Bitmap b, PhotoToLoad p) {
            bitmap = b;
            pl = p;
        }

        public void run() {

            Log.i("Load Dr Image ", "From Url");

            // Runs on the UI thread, so this last check catches a URL change made between posting
            // and running.
            if (isViewReused(pl))
                return;

            if (bitmap != null) {

                BitmapDrawable ob = new BitmapDrawable(Resources.getSystem(),getCircularBitmap(bitmap));
                pl.imageView.setImageBitmap(getCircularBitmap(bitmap));
            }

        }
    }

    public void clearCache() {
        memoryCache.clear();
        fileCache.clear();
    }

    private class PhotoToLoad {

        public String url;
        public ImageView imageView;

        public PhotoToLoad(String u, ImageView i) {
            url = u;
            imageView = i;
        }
    }
}
