/*
 * Stand-in for the Banner library's ImageLoader: makes the view of a banner page (a plain ImageView unless
 * overridden) and loads a picture into it.
 */
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

public abstract class ImageLoader {
    public abstract void displayImage(Context context, Object path, ImageView imageView);

    public ImageView createImageView(Context context) {
        return new ImageView(context);
    }
}
