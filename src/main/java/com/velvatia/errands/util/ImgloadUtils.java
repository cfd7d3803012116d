/*
 * Helpers that load an image URL or path into a view: Glide for plain ImageViews and Fresco for
 * SimpleDraweeViews. The Glide helpers differ in sizing and in whether exceptions reach the
 * caller. The Fresco helpers differ in how the URI is formed and whether the image is decoded at a
 * smaller size.
 */
package com.velvatia.errands.util;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

public class ImgloadUtils {
    //用glide加载图片
    public static void glideLoad(Context context, String url, ImageView v) {
        // Any exception thrown while starting the load, such as Glide rejecting a destroyed
        // Activity, is swallowed, and nothing is loaded.
        try {
            Glide.with(context)
                    .load(url)
                    .into(v);
        } catch (Exception e) {

        }
    }

    public static void glideLoadWidthSize(Context context, String url, ImageView view, int width, int height) {
        // fitCenter scales the image to fit within width by height and keeps its aspect ratio.
        // override asks Glide to decode at that size.
        RequestOptions options = new RequestOptions()
                .fitCenter()
                .override(width, height);           //控制图片大小
        try {
            Glide.with(context)
                    .load(url)
                    .apply(options)
                    .into(view);
        } catch (Exception e) {
        }
    }

    public static void glildeLoadLocal(Context thiscontex, String url, ImageView v) {
        // There is no try here, so an exception from Glide reaches the caller.
        Glide.with(thiscontex)
                .load(url)
                .into(v);
    }

    //fresco load
    public static void frescoLoad(SimpleDraweeView sv, String url) {
        sv.setImageURI(url);
    }

    //fresco load local
    public static void frescoLoadLocal(SimpleDraweeView sv, String url) {//本地图片一定要加file://
        sv.setImageURI("file://"+url);
    }

    /**
     * 根据新的宽高来渲染图片
     *
     * @param fileUrl
     * @param view
     * @param newWidth
     * @param newHeight
     */
    public static void reSetSimpleDraweeView(String fileUrl, SimpleDraweeView view, int newWidth, int newHeight) {
        // A null or empty url returns early and leaves the view's current image in place.
        if (TextUtils.isEmpty(fileUrl)) {
            return;
        }
        Uri uri = Uri.parse(fileUrl);
        // ResizeOptions makes Fresco decode a downsampled bitmap close to newWidth by newHeight,
        // which uses less memory than the full image.
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(uri)
                .setResizeOptions(new ResizeOptions(newWidth, newHeight))
                .build();
        PipelineDraweeControllerBuilder controller = Fresco.newDraweeControllerBuilder()
                .setImageRequest(request)
                .setOldController(view.getController());
        // The base listener does nothing with the load callbacks.
        controller.setControllerListener(new BaseControllerListener<ImageInfo>());
        DraweeController draweeController = controller.build();
        view.setController(draweeController);
    }


}
