/*
 * Loads banner images through Fresco: createImageView supplies a SimpleDraweeView for each slot,
 * and displayImage parses the path as a Uri and hands only its path part to ImgloadUtils, sized
 * 600 by 400.
 */
package com.velvatia.errands.util;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.youth.banner.loader.ImageLoader;

/**
 * 广告图片加载，Fresco
 */

public class BannerImgLoadUtils extends ImageLoader
{
    @Override
    public void displayImage(Context context, Object path, ImageView imageView) {
        Uri uri = Uri.parse((String) path);
        SimpleDraweeView draweeView = (SimpleDraweeView) imageView;

        ImgloadUtils.frescoLoad(draweeView, uri.getPath());
        ImgloadUtils.reSetSimpleDraweeView(uri.getPath(),draweeView,600,400);

    }

    @Override
    public ImageView createImageView(Context context) {
        return new SimpleDraweeView(context);
    }
}
