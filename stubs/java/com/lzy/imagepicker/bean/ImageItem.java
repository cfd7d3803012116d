/*
 * Stand-in for the ImagePicker library's ImageItem: a picked picture, by its file path.
 */
package com.lzy.imagepicker.bean;

import java.io.Serializable;

public class ImageItem implements Serializable {
    public String path;
}
