package com.renladex.bike.util;

import android.net.Uri;
import android.text.TextUtils;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;

/**
 * Loads images from addresses into Fresco views. An empty address clears the view (its
 * placeholder shows).
 */
public class ImageLoader {

    public static void displayImage(SimpleDraweeView view, String url) {
        displayImage(view, url, false, null);
    }

    /**
     * @param autoPlayAnimations plays animated images (GIF) as soon as they are loaded
     */
    public static void displayImage(SimpleDraweeView view, String url, boolean autoPlayAnimations) {
        displayImage(view, url, autoPlayAnimations, null);
    }

    /**
     * The listener hears when the final image is set (or loading failed).
     */
    public static void displayImage(SimpleDraweeView view, String url,
                                    ControllerListener<ImageInfo> listener) {
        displayImage(view, url, false, listener);
    }

    private static void displayImage(SimpleDraweeView view, String url, boolean autoPlayAnimations,
                                     ControllerListener<ImageInfo> listener) {
        if (view == null) {
            return;
        }
        Uri uri = TextUtils.isEmpty(url) ? null : Uri.parse(url);
        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setUri(uri)
                .setAutoPlayAnimations(autoPlayAnimations)
                .setControllerListener(listener)
                .setOldController(view.getController())
                .build();
        view.setController(controller);
    }
}
