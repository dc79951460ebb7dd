// Stand-in for the MoPub SDK's NativeImageHelper (the SDK itself is not rebuilt): reads ad images
// (http or file URLs) off the main thread and keeps them in memory for the renderer.
package com.mopub.nativeads;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NativeImageHelper {

    public interface ImageListener {
        void onImagesCached();

        void onImagesFailedToCache(NativeErrorCode errorCode);
    }

    private static final Map<String, Bitmap> sImageCache = new HashMap<String, Bitmap>();

    /**
     * Reads every URL; the listener hears on the main thread that all were cached, or that one
     * could not be read.
     */
    public static void preCacheImages(Context context, List<String> imageUrls, ImageListener imageListener) {
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean cached = true;
                for (String url : imageUrls) {
                    Bitmap bitmap = null;
                    try {
                        InputStream in = new URL(url).openStream();
                        try {
                            bitmap = BitmapFactory.decodeStream(in);
                        } finally {
                            in.close();
                        }
                    } catch (Exception e) {
                        // an unreadable URL counts as a failed download
                    }
                    if (bitmap == null) {
                        cached = false;
                        break;
                    }
                    synchronized (sImageCache) {
                        sImageCache.put(url, bitmap);
                    }
                }
                final boolean success = cached;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (success) {
                            imageListener.onImagesCached();
                        } else {
                            imageListener.onImagesFailedToCache(NativeErrorCode.IMAGE_DOWNLOAD_FAILURE);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Shows the cached image of the URL; an image not cached leaves the view as it is.
     */
    public static void loadImageView(String url, ImageView imageView) {
        if (imageView == null) {
            return;
        }
        final Bitmap bitmap;
        synchronized (sImageCache) {
            bitmap = sImageCache.get(url);
        }
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        }
    }
}
