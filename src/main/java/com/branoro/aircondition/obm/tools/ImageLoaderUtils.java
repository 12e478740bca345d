package com.branoro.aircondition.obm.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.ImageView;

import com.branoro.ac.oversea.tools.BaseRequestUtils;
import com.branoro.aircondition.obm.R;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

/**
 * Profile pictures through Universal Image Loader: initialised once by App, then disPlay(url, view,
 * 0) shows a picture from the web ("http..."), a file path or a content uri.
 */
public class ImageLoaderUtils {

    public static void initImageLoader(Context context) {
        if (ImageLoader.getInstance().isInited()) {
            return;
        }
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context.getApplicationContext())
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .memoryCache(new LruMemoryCache(4 * 1024 * 1024))
                .diskCacheSize(20 * 1024 * 1024)
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .build();
        ImageLoader.getInstance().init(config);
    }

    /**
     * Shows the picture at url in view. corner is the rounding radius in px (0 = none). With no
     * picture (empty, or the "0" the preferences give when nothing is stored) the default avatar
     * is shown.
     */
    public static void disPlay(String url, ImageView view, int corner) {
        if (view == null) {
            return;
        }
        if (TextUtils.isEmpty(url) || "0".equals(url)) {
            view.setImageResource(R.drawable.default_head_photo);
            return;
        }
        if (!ImageLoader.getInstance().isInited()) {
            initImageLoader(view.getContext());
        }
        String uri = url;
        if (url.startsWith("/")) {
            uri = "file://" + url;
        } else if (url.startsWith("http://") || url.startsWith("https://")) {
            // Pictures on the web follow the branoro.server redirection like every other request.
            uri = BaseRequestUtils.resolveUrl(url);
        }
        DisplayImageOptions.Builder options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_head_photo)
                .showImageForEmptyUri(R.drawable.default_head_photo)
                .showImageOnFail(R.drawable.default_head_photo)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565);
        if (corner > 0) {
            options.displayer(new com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer(corner));
        }
        ImageLoader.getInstance().displayImage(uri, view, options.build());
    }
}
