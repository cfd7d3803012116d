package com.velvatia.errands.bean;

/**
 * Wraps one package-private image string behind a getter and setter.
 */
public class UpdataImgBean {
    String img;

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }
}
