package com.github.droidfu.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.widget.ImageView;

import com.github.droidfu.cachefu.ImageCache;
import com.github.droidfu.widgets.WebImageView;
import com.dordero.android.idrivesync.util.HttpUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

/**
 * class LocalImageLoader
 * 
 * Loads images on a thread pool, caches them and passes them to a handler.
 * 
 */

public class LocalImageLoader implements Runnable
{
    public static final String BITMAP_EXTRA = "droidfu:extra_bitmap";
    public static final String IMAGE_URL_EXTRA = "droidfu:extra_image_url";

    public static final int HANDLER_MESSAGE_ID = 0;
    private static final String LOG_TAG = "Droid-Fu/ImageLoader";

    private static final int DEFAULT_NUM_RETRIES = 1;
    private static final int DEFAULT_RETRY_HANDLER_SLEEP_TIME = 1000;
    private static final int NO_POSITION = -1;
    private static final int DEFAULT_POOL_SIZE = 5;
    private static final int DEFAULT_TTL_MINUTES = 60 * 24;

    private static ImageCache imageCache;
    private String imageUrl;
    private Handler handler;

    private static int numRetries = DEFAULT_NUM_RETRIES;
    private static ThreadPoolExecutor executor;

    /**
     * Set the number of worker threads created by the loader.
     * 
     * @param numThreads The number of worker threads.
     */
    public static void setThreadPoolSize(int numThreads)
    {
        // initialize() must run first; until then the executor is null and this throws a
        // NullPointerException.
        if (numThreads < LocalImageLoader.executor.getCorePoolSize()) {
            LocalImageLoader.executor.setCorePoolSize(numThreads);
            LocalImageLoader.executor.setMaximumPoolSize(numThreads);
        } else {
            LocalImageLoader.executor.setMaximumPoolSize(numThreads);
            LocalImageLoader.executor.setCorePoolSize(numThreads);
        }
    }

    /**
     * Set the maximum number of attempts to fetch an image from the web.
     * 
     * @param numAttempts Maximum number of attempts.
     */
    public static void setMaxDownloadAttempts(int numAttempts)
    {
        // Counts total attempts, including the first. So 1 means no retry, and 0 or less means
        // downloadImage() never tries and returns null.
        LocalImageLoader.numRetries = numAttempts;
    }

    /**
     * Initialize the image loader by creating the thread pool & image cache
     * 
     * @param context for disk cache
     */

    public static synchronized void initialize(Context context)
    {
        if (executor == null) {
            executor = (ThreadPoolExecutor) Executors.newFixedThreadPool(DEFAULT_POOL_SIZE);
        }

        if (imageCache == null) {
            imageCache = new ImageCache(25, DEFAULT_TTL_MINUTES, 5);
            imageCache.enableDiskCache(context, 1);
        }
    }

    /**
     * Use start() instead
     */

    private LocalImageLoader(String imageUrl, ImageView targetView)
    {
        this.imageUrl = imageUrl;
        this.handler = new ImageLoaderHandler(targetView);
    }

    private LocalImageLoader(String imageUrl, ImageLoaderHandler handler)
    {
        this.imageUrl = imageUrl;
        this.handler = handler;
    }

    public LocalImageLoader(String imageUrl, ImageView targetView, int position)
    {
        this.imageUrl = imageUrl;
        this.handler = new ImageLoaderHandler(targetView, position);
    }

    /**
     * Start the image loading for the given url and store result in the view.
     * 
     * @param imageUrl The url of the image.
     * @param targetView The ImageView to use.
     */
    public static void start(String imageUrl, ImageView targetView)
    {
        LocalImageLoader.start(imageUrl, targetView, NO_POSITION);
    }

    /**
     * Start the image loading for the given url and store result for the given position in the
     * target view.
     * 
     * @param imageUrl The url of the image.
     * @param targetView The View to use.
     * @param position The position that the View has in an Adapter.
     */
    public static void start(String imageUrl, ImageView targetView, int position)
    {
        LocalImageLoader loader = null;

        // NO_POSITION (-1) picks the handler without a position. Any other value, including other
        // negatives, is passed on as a position.
        if (position == NO_POSITION) {
            loader = new LocalImageLoader(imageUrl, targetView);
        }
        else {
            loader = new LocalImageLoader(imageUrl, targetView, position);
        }

        // add task to the thread queue
        executor.execute(loader);
    }

    /**
     * Start the image loading for the given url and store result in the given handler.
     * 
     * @param imageUrl The url of the image.
     * @param handler The handler instance to use.
     */
    public static void start(String imageUrl, ImageLoaderHandler handler)
    {
        LocalImageLoader loader = new LocalImageLoader(imageUrl, handler);

        // add task to the thread queue
        executor.execute(loader);
    }

    public static void clearCache()
    {
        imageCache.clear();
    }

    public static ImageCache getImageCache()
    {
        return imageCache;
    }

    @Override
    public void run()
    {
        // The cache is checked first, so a hit does no network work. The handler hears only of a
        // non-null bitmap; a failed load sends nothing.
        Bitmap bitmap = imageCache.getBitmap(imageUrl);

        if (bitmap == null) {
            bitmap = downloadImage();
        }

        if (bitmap != null) {
            notifyImageLoaded(imageUrl, bitmap);
        }
    }

    private Bitmap downloadImage()
    {
        Bitmap bitmap = null;
        int timesTried = 1;

        // timesTried starts at 1, so numRetries = 1 gives exactly one attempt. Every failure
        // sleeps 1000 ms, including the last: 3 failing attempts add 3 s of sleep.
        while (timesTried <= numRetries) {
            try {

                byte[] imageData = retrieveImageData();
                // The raw bytes go into the cache before decoding. decodeByteArray returns null
                // for undecodable data rather than throwing, so that case ends the loop without a
                // retry.
                imageCache.put(imageUrl, imageData);

                // decode image data to Bitmap
                bitmap = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
                break;
            }
            catch (Throwable e) {
                if (WebImageView.DEBUG_MODE) {
                    Log.w(LOG_TAG, "download for " + imageUrl + " failed (attempt " + timesTried
                            + ")");
                }

                e.printStackTrace();

                SystemClock.sleep(DEFAULT_RETRY_HANDLER_SLEEP_TIME);
                timesTried++;
            }
        }

        return bitmap;
    }

    private byte[] retrieveImageData() throws IOException
    {
        URL url = new URL(imageUrl);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();

        // determine the announced image size
        int fileSize = conn.getContentLength();

        if (WebImageView.DEBUG_MODE) {
            Log.d(LOG_TAG, "fetching image " + imageUrl + " (" + fileSize + ")");
        }

        // download the file
        BufferedInputStream istream = null;
        try {
            istream = new BufferedInputStream(conn.getInputStream());
            byte[] imageData = readStream(istream, fileSize);
            return imageData;
        }
        finally {
            // clean up
            try {
                if (istream != null) {
                    istream.close();
                }
            }
            finally {
                conn.disconnect();
            }
        }
    }

    /**
     * A negative limit reads to end of stream. Otherwise it stops after limit bytes even if more
     * remain, and returns fewer if the stream ends early. With limit 10000 it reads 8192, then
     * 1808.
     */
    private static byte[] readStream(InputStream in, long limit) throws IOException
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        long total = 0;
        int bytesRead;

        while (limit < 0 || total < limit) {
            int toRead = buffer.length;
            // Shrink the final read so the total never passes the limit.
            if (limit >= 0 && limit - total < toRead) {
                toRead = (int) (limit - total);
            }
            bytesRead = in.read(buffer, 0, toRead);
            if (bytesRead == -1) {
                break;
            }
            out.write(buffer, 0, bytesRead);
            total += bytesRead;
        }

        return out.toByteArray();
    }
    
    private byte[] retrieveImageData1() throws IOException
    {
    	HttpClient httpclient = HttpUtils.getNewHttpsClient();
		HttpGet httpGet = new HttpGet(imageUrl);
		httpGet.addHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
		
		
			HttpResponse response = httpclient.execute(httpGet);

			HttpEntity entity = response.getEntity();
			InputStream in = entity.getContent();
        // determine the announced image size
        long fileSize = entity.getContentLength();

        if (WebImageView.DEBUG_MODE) {
            Log.d(LOG_TAG, "fetching image " + imageUrl + " (" + fileSize + ")");
        }

        // download the file
        BufferedInputStream istream = new BufferedInputStream(in);
        byte[] imageData = readStream(istream, fileSize);

        // clean up
        istream.close();

        return imageData;
    }

    /**
     * Notify the registered handler for this thread that the image has been loaded.
     * 
     * @param url The image url.
     * @param bitmap The resulting bitmap image.
     */
    public void notifyImageLoaded(String url, Bitmap bitmap)
    {
        // The receiver finds the result under IMAGE_URL_EXTRA and BITMAP_EXTRA with what = 0. It
        // is handled on the handler's thread, not on this pool thread.
        Message message = new Message();
        message.what = HANDLER_MESSAGE_ID;

        Bundle data = new Bundle();
        data.putString(IMAGE_URL_EXTRA, url);
        data.putParcelable(BITMAP_EXTRA, bitmap);
        message.setData(data);

        handler.sendMessage(message);
    }
}
