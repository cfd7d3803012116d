/*
 * Gives the image picker a Picasso-based ImageLoader for local files. Both display methods decode
 * the path at width by height with centerInside and bypass Picasso's memory cache. The thumbnail
 * method also shows a default drawable while loading and on error.
 */
package com.velvatia.errands.util;

import android.app.Activity;
import android.net.Uri;
import android.widget.ImageView;

import com.lzy.imagepicker.loader.ImageLoader;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.velvatia.errands.R;

import java.io.File;

public class PicassoImageLoader implements ImageLoader {
    @Override
    public void displayImage(Activity activity, String path, ImageView imageView, int width, int height) {
        // path is a local file path, which is turned into a file Uri.
        Picasso.with(activity)
                .load(Uri.fromFile(new File(path)))
                .placeholder(R.drawable.ic_default_image)
                .error(R.drawable.ic_default_image)
                .resize(width, height)
                .centerInside()
                .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                .into(imageView);
    }

    @Override
    public void displayImagePreview(Activity activity, String path, ImageView imageView, int width, int height) {
        Picasso.with(activity)
                .load(Uri.fromFile(new File(path)))
                .resize(width, height)
                .centerInside()
                .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                .into(imageView);
    }

    @Override
    public void clearMemoryCache() {
    }
}
