/*
 * Endpoint addresses for the server: each constant is the base URL plus a relative path. As
 * interface fields they are compile-time constants, so RxRequest can use them in @POST
 * annotations.
 */
package com.velvatia.errands.rxurl;

/**
 * 网络请求地址
 */

public interface RxUrl
{
    /**
     * Every endpoint is built by plain concatenation, so this base must keep its trailing slash;
     * changing it moves all endpoints at once.
     */
    String URL = "https://203.0.113.1/api/";

    /******************server**********************/

    String UPLOAD_PICTURE = URL + "Common/UploadPicture";

    /**
     * Posted by RxRequest.getSystemTime with a JSON content-type header and no body.
     */
    String SYSTEM_TIME = URL + "Common/getSysTime.jhtml";

    String BEFOREPAYALIPAY = URL + "pay/aliPayReady";
    String CANCELORDER = URL + "userOrder/cancelOrder";
    /**
     * Resolves to the same path as UPDATEUSERNICKNAME.
     */
    String CHANGE_NICKNAME = URL + "user/updateUserNickname";
    String CHANGE_PASSWORD = URL + "user/updatePwd";
    String CHANGE_PHONE = URL + "user/updateUserPhone";
    String CREATEORDER = URL + "userOrder/createOrder";
    String FAST_LOGIN = URL + "user/userQuickLogin";
    String GETDISPATCHPRICE = URL + "userOrder/getDispatchPrice";
    String GETONGOINGORDERINFO = URL + "userOrder/getOnGoingOrderInfo";
    String GETORDERDETAILS = URL + "userOrder/getOrderDetails";
    String GETORDERINFO = URL + "userOrder/getOrderInfo";
    String GETREADYCOLLECTGOODSORDER = URL + "userOrder/getReadyCollectGoodsOrder";
    String GETREADYPAYORDERINFO = URL + "userOrder/getReadyPayOrderInfo";
    String GETREADYROBORDERINFO = URL + "userOrder/getReadyRobOrderInfo";
    String GETSUPERDELIVERYINFO = URL + "userOrder/getDeliveryInfo";
    String GET_CITY = URL + "Common/getOpenArea";
    String GET_CODE = URL + "Common/sendAndSaveCheckCode";
    String GET_GETDELIVERSPOSITION = URL + "user/getDeliversPosition";
    String GET_USER_INFO = URL + "user/getUserInfo";
    String Get_AddUserAdress = URL + "user/addUserAddress";
    String Get_SerachUserAddressList = URL + "user/searchUserAddressList";
    String Get_SetUpDefaultAddress = URL + "user/setUpDefaultAddress";
    String Get_deleteUserAdress = URL + "user/deleteUserAddress";
    String LOGIN = URL + "user/userLogin";
    String REGISTER = URL + "user/userRegister";
    String UPDATEUSERADDRESS = URL + "user/updateUserAddress";
    /**
     * Same path as CHANGE_NICKNAME; either constant reaches one endpoint.
     */
    String UPDATEUSERNICKNAME = URL + "user/updateUserNickname";
    String UPLOADUSERHEADIMG = URL + "user/uploadUserHeadImg";
    String USEREVALUATEDELIVERY = URL + "userOrder/userEvaluateDelivery";
    String WEIXIN = URL + "pay/beforePayWx";
}
