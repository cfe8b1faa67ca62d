package com.prilatec.prilatec.util;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * Loads remote images through Universal Image Loader, which the activities configure on start.
 */
public class ImageUtil {

    /**
     * Shows the image at url in imageView. listener may be null.
     */
    public static void displayImage(ImageView imageView, String url, ImageLoadingListener listener) {
        ImageLoader.getInstance().displayImage(url, imageView, listener);
    }
}
