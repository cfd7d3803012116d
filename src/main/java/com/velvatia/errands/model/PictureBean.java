/*
 * Not a BeseMoel: it is the data carried inside a BaseBean, which holds the state and message.
 */
package com.velvatia.errands.model;

/**
 * 上传图片（Common/UploadPicture）应答的 data：图片的地址
 */
public class PictureBean {
    private String url;

    public String getUrl() {
        return url;
    }
}
