package com.velvatia.errands.bean;

/**
 * Holds title, price and time privately, with no accessors or constructor in this class.
 */
public class RemainrItemBean {
     /*"content":{
        "title":"邀请好友购买金卡，现金奖励",
                "price":"+20.00元",
                "time":"2017-05-23 17:25"
    }*/
   private String title,price;
   private long time;

}
