/*
 * Bean for a partner entry, keeping avatar, start time, mobile, nickname, VIP type code and VIP
 * type name in private fields. Each field has a matching getter and setter and no other logic, so
 * callers read and write each value independently.
 */
package com.velvatia.errands.bean;

public class PartnerItemBean {

    /**
     * avatar : 拜托答辩
     * beginTime : 1495417100237
     * mobile :
     * nickname : love
     * vipType : 1
     * vipTypeName :
     */

    private String avatar;
    private long beginTime;
    private String mobile;
    private String nickname;
    /**
     * vipType is an int code and vipTypeName its text; the setters never keep the two in step, so
     * a caller changing one must set the other.
     */
    private int vipType;
    private String vipTypeName;

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public long getBeginTime() {
        return beginTime;
    }

    public void setBeginTime(long beginTime) {
        this.beginTime = beginTime;
    }

    public int getVipType() {
        return vipType;
    }

    public void setVipType(int vipType) {
        this.vipType = vipType;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getVipTypeName() {
        return vipTypeName;
    }

    public void setVipTypeName(String vipTypeName) {
        this.vipTypeName = vipTypeName;
    }
}
