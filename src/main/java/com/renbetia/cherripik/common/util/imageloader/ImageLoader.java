package com.renbetia.cherripik.common.util.imageloader;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import com.renbetia.cherripik.common.listener.BooleanResponseListener;
import com.renbetia.cherripik.common.util.DataUtils;
import com.renbetia.cherripik.common.util.MyLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images by URL into ImageViews off the main thread. A downloaded image is kept as a file in
 * the app's private image folder (named by the URL's last part, the name DataUtils.loadImageFromStorage
 * reads) and, scaled to imageWidth x imageHeight, in a memory cache that all loaders share.
 */
public class ImageLoader {
    private static final String TAG = ImageLoader.class.getSimpleName();

    /** Shared by every loader; an eighth of the heap, counted in KB. */
    private static final LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>(
            (int) (Runtime.getRuntime().maxMemory() / 1024 / 8)) {
        @Override
        protected int sizeOf(String key, Bitmap bitmap) {
            return bitmap.getByteCount() / 1024;
        }
    };

    private Context context;
    /** The URL each view waits for; a reused row only gets its latest image. */
    private Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
    private ExecutorService executorService = Executors.newFixedThreadPool(3);
    private Handler handler = new Handler(Looper.getMainLooper());

    private int imageWidth;
    private int imageHeight;

    private BooleanResponseListener responseResultListener;

    public ImageLoader(Context context) {
        this.context = context;
    }

    /**
     * Shows the image at url in imageView, with the placeholder until it is there. The listener,
     * if set, hears on the main thread whether the image could be shown.
     */
    public void displayImage(String url, int placeholderId, ImageView imageView) {
        imageViews.put(imageView, url);
        Bitmap bitmap = memoryCache.get(url);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
            if (responseResultListener != null) responseResultListener.gotResponse(true);
            return;
        }
        imageView.setImageResource(placeholderId);
        executorService.submit(new ImageLoad(url, imageView));
    }

    /** Empties the memory cache; the files stay until HomeActivity expires the image folder. */
    public void clearCache() {
        memoryCache.evictAll();
    }

    private class ImageLoad implements Runnable {
        private String url;
        private ImageView imageView;

        ImageLoad(String url, ImageView imageView) {
            this.url = url;
            this.imageView = imageView;
        }

        @Override
        public void run() {
            final Bitmap bitmap = getBitmap(url);
            if (bitmap != null) memoryCache.put(url, bitmap);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (bitmap != null && url.equals(imageViews.get(imageView))) {
                        imageView.setImageBitmap(bitmap);
                    }
                    if (responseResultListener != null) responseResultListener.gotResponse(bitmap != null);
                }
            });
        }
    }

    /** From the image folder, or downloaded into it first; null when neither works. */
    private Bitmap getBitmap(String url) {
        Bitmap bitmap = DataUtils.loadImageFromStorage(context, url, "jpg", imageWidth, imageHeight);
        if (bitmap != null) return bitmap;

        String fileName = url.substring(url.lastIndexOf('/') + 1);
        if (fileName.indexOf('.') == -1) fileName += ".jpg";
        File file = new File(new ContextWrapper(context).getDir("imageDir", Context.MODE_PRIVATE), fileName);
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(20000);
            connection.setReadTimeout(20000);
            connection.setInstanceFollowRedirects(true);
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            } finally {
                out.close();
                in.close();
                connection.disconnect();
            }
            MyLog.d(TAG, "downloaded " + url + " to " + file.getName());
            return DataUtils.loadImageFromStorage(context, url, "jpg", imageWidth, imageHeight);
        } catch (Exception e) {
            MyLog.e(TAG, "could not load " + url, e);
            file.delete();
            return null;
        }
    }

    public int getImageWidth() {
        return imageWidth;
    }

    public void setImageWidth(int imageWidth) {
        this.imageWidth = imageWidth;
    }

    public int getImageHeight() {
        return imageHeight;
    }

    public void setImageHeight(int imageHeight) {
        this.imageHeight = imageHeight;
    }

    public void setResponseResultListener(BooleanResponseListener responseResultListener) {
        this.responseResultListener = responseResultListener;
    }
}
