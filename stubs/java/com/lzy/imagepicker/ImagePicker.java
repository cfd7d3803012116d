/*
 * Stand-in for the ImagePicker library's ImagePicker: the shared picker settings and the result contract of
 * ImageGridActivity (result code RESULT_CODE_ITEMS, the ArrayList<ImageItem> under EXTRA_RESULT_ITEMS).
 * The grid stand-in shows thumbnails with the image loader and returns one picture per tap; the multi-mode,
 * camera, crop and output-size settings are recorded only.
 */
package com.lzy.imagepicker;

import com.lzy.imagepicker.loader.ImageLoader;

public class ImagePicker {
    public static final int RESULT_CODE_ITEMS = 1004;
    public static final String EXTRA_RESULT_ITEMS = "extra_result_items";
    private static ImagePicker instance;
    private ImageLoader imageLoader;
    private boolean multiMode = true, showCamera = true, crop = true;
    private int outPutX = 800, outPutY = 800;

    private ImagePicker() {
    }

    public static synchronized ImagePicker getInstance() {
        if (instance == null) instance = new ImagePicker();
        return instance;
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }

    public void setImageLoader(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }

    public void setMultiMode(boolean multiMode) {
        this.multiMode = multiMode;
    }

    public void setShowCamera(boolean showCamera) {
        this.showCamera = showCamera;
    }

    public void setCrop(boolean crop) {
        this.crop = crop;
    }

    public void setOutPutX(int outPutX) {
        this.outPutX = outPutX;
    }

    public void setOutPutY(int outPutY) {
        this.outPutY = outPutY;
    }
}
