/*
 * Shows a confirmation screen for an errand order passed in through the Intent, and lets the user
 * pay for it with Alipay or WeChat Pay. onCreate binds the views, fills them from the serialized
 * order map, then wires the clicks. Every later step reads that map in orderParams, and creating
 * an order writes its returned order number back into it. A click on submit either creates the
 * order on the server first or goes straight to payment, depending on whether an order number
 * already exists. Alipay runs on a worker thread and reports back through mHandler, which closes
 * the screen on success; WeChat Pay hands a signed request to the WeChat app.
 */
package com.velvatia.errands.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.orhanobut.logger.Logger;
import com.velvatia.errands.AndroidAppliation;
import com.velvatia.errands.R;
import com.velvatia.errands.baseactivities.BaseActivity;
import com.velvatia.errands.bean.PayResult;
import com.velvatia.errands.manager.ToastManager;
import com.velvatia.errands.model.Alipaymodel;
import com.velvatia.errands.model.CreateOrderModel;
import com.velvatia.errands.model.WeixinRootmodel;
import com.velvatia.errands.rxurl.CallBack;
import com.velvatia.errands.rxurl.RxUrl;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

public  class OrderToPayActivity extends BaseActivity {
    private TextView beginname;
    private TextView username_phonenumber;
    private TextView end_name;
    private TextView end_username_phonenumber;
    private TextView money_gratuity_new;
    /**
     * Set to true once the Alipay row is tapped; it starts false, so submit follows the WeChat
     * branch until the user picks Alipay.
     */
    private boolean aliPaySelected;
    /**
     * Order fields from the Intent extra "map", posted as-is as the create-order body; null when
     * the extra is absent, and gains "orderSn" after a successful create.
     */
    private HashMap<String,Object> orderParams;
    private ImageView iv_weixin,iv_ali;
    private LinearLayout ll_weixin;
    private LinearLayout ll_ali;
    private Object datainfor;
    private TextView submit;
    private IWXAPI api;
    private TextView gongligongjing;
    /**
     * Compared against the literal "noorderid" to tell a new order from an existing one.
     */
    private String noorderid;
    /**
     * Points at the live instance so other code can reach this screen; cleared again in onDestroy.
     */
    public static Activity cotenxt;
    private TextView tv_title;
    private View v_goback;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.order_pay);
        OrderToPayActivity.cotenxt = getActivity();
        // initview must run before getdatainfor, which writes into the views it looks up;
        // listeners are attached last.
        initview();
        getdatainfor();
        initserLister();
    }

    private void initserLister() {

        // One shared listener dispatches on view id for submit and both payment rows.
        MyOnclickLiser myOnclickLiser = new MyOnclickLiser();
        submit.setOnClickListener(myOnclickLiser);
        ll_ali.setOnClickListener(myOnclickLiser);
        ll_weixin.setOnClickListener(myOnclickLiser);

    }

    private void initview() {
        beginname=  findViewById(R.id.beginname);
        username_phonenumber = findViewById(R.id.username_phonenumber);
        end_name = findViewById(R.id.end_name);
        iv_ali = findViewById (R.id.iv_ali);
        iv_weixin = findViewById (R.id.iv_weixin);
        ll_ali =  findViewById (R.id.ll_ali);
        end_username_phonenumber = findViewById(R.id.end_username_phonenumber);
        ll_weixin = findViewById(R.id.ll_weixin);
        submit = findViewById(R.id.submit);
        money_gratuity_new = findViewById(R.id.money_gratuity_new);
        gongligongjing = findViewById(R.id.gongligongjing);
        tv_title = findViewById(R.id.tv_title);
        v_goback  = findViewById(R.id.v_goback);
        tv_title.setText("确认下单");
        v_goback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Fills the summary from the extras. An empty startAddress shows a nearby-purchase label
     * instead, and the sender line appears only when startName is non-empty and startPhone is not
     * "0". The fee gets a yuan sign, e.g. dispatchPrice 12.5 shows "￥12.5".
     */
    public void getdatainfor(){
        Intent intent = getIntent();
        String gongli = intent.getStringExtra("gongli");
        int typenumber = intent.getIntExtra("typenumber", -1);
        noorderid = intent.getStringExtra("noorderid");
        // Unchecked cast of the extra; when it is missing the block below is skipped, but the
        // distance text is still set.
        orderParams = (HashMap<String, Object>) intent.getSerializableExtra("map");

        if (orderParams != null) {
            if (TextUtils.isEmpty(orderParams.get("startAddress").toString())){
                beginname.setText("就近购买");
            }else {
                beginname.setText( orderParams.get("startAddress") + "");
            }
            if (!TextUtils.isEmpty(orderParams.get("startName").toString()) && !orderParams.get("startPhone").equals("0")){
                username_phonenumber.setText(orderParams.get("startName") + "   " + orderParams.get("startPhone"));
            }
            end_name.setText("" + orderParams.get("endAddress"));
            end_username_phonenumber.setText(orderParams.get("endName") + "   " + orderParams.get("endPhone"));
            money_gratuity_new.setText("￥" + orderParams.get("dispatchPrice"));
        }
        gongligongjing.setText(gongli);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the field only if it still refers to this instance, so destroying an older screen
        // does not wipe a newer screen's reference.
        if (cotenxt == this) {
            cotenxt = null;
        }
    }


    private class MyOnclickLiser implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.ll_ali:
                    // The Alipay row only records the choice and moves the check mark; payment
                    // waits for submit.
                    aliPaySelected = true;
                    iv_ali.setVisibility(View.VISIBLE);
                    iv_weixin.setVisibility(View.INVISIBLE);
                    break;
                case R.id.ll_weixin:
                    aliPaySelected = false;
                    iv_ali.setVisibility(View.INVISIBLE);
                    iv_weixin.setVisibility(View.VISIBLE);
                    // The WeChat row pays at once when the map already carries an order number and
                    // price, as an existing order does; for a new order it only records the
                    // choice.
                    if (orderParams != null && orderParams.get("orderSn") != null && orderParams.get("dispatchPrice") != null && !TextUtils.isEmpty(orderParams.get("orderSn").toString()) &&
                            !TextUtils.isEmpty(orderParams.get("dispatchPrice").toString())) {
                        weixinpaly(orderParams.get("orderSn").toString(),orderParams.get("dispatchPrice").toString());
                    }
                    break;
                case R.id.submit:
                    // a new order that has not been placed yet on this screen
                    boolean unplaced = "noorderid".equals(noorderid) && orderParams.get("orderSn") == null;
                    // Example: opened with noorderid "noorderid" and no orderSn, unplaced is true,
                    // so Alipay creates the order first. After getserviceData(1) stores orderSn, a
                    // second tap finds unplaced false and pays that same order through getalipay.
                    if (aliPaySelected) {
                        if (unplaced){
                            getserviceData(1);
                        } else {
                            if (orderParams != null) {
                                if (orderParams.get("orderSn") != null && orderParams.get("dispatchPrice") != null && !TextUtils.isEmpty(orderParams.get("orderSn").toString()) &&
                                        !TextUtils.isEmpty(orderParams.get("dispatchPrice").toString())) {
                                    getalipay(orderParams.get("orderSn").toString(),orderParams.get("dispatchPrice").toString());
                                }else {
                                    ToastManager.getInstance().showToast("订单id和金额获取失败");
                                }
                            }
                        }

                    }else if (unplaced) {
                        // an existing order is paid with WeChat from its row; it is not placed again
                        getserviceData(2);
                    }

                    break;
            }

        }
    }

    /**
     * Asks the server to prepare a WeChat payment for the given order number and amount. On state
     * 200 it copies the returned appid, partner id, prepay id, nonce, timestamp, package and
     * signature into a PayReq; otherwise it shows the server message.
     */
    private void weixinpaly(String outTradeNo,String totlefee) {
        Map<String, String> map = new HashMap<String,String>();
        map.put("outTradeNo",outTradeNo);
        map.put("totalFee",totlefee);
        AndroidAppliation.getInstance().post.go(RxUrl.WEIXIN, map, new CallBack<WeixinRootmodel>() {
            @Override
            public void Success(WeixinRootmodel rootmodel) {

                if (rootmodel.getState() ==200) {
                    // The API is created and registered with the appid the server returns rather
                    // than a fixed one.
                    api = WXAPIFactory.createWXAPI(getActivity(), rootmodel.getData().getMap().getAppid());
                    api.registerApp(rootmodel.getData().getMap().getAppid());
                    PayReq req = new PayReq();//创建
                    Logger.e("adasdas：" + rootmodel.getData().getMap().getAppid());
                    Logger.e("adasdas：" + rootmodel.getData().getMap().getPartnerid());
                    Logger.e("adasdas：" + rootmodel.getData().getMap().getPrepayid());
                    Logger.e("adasdas：" + rootmodel.getData().getMap().getNonceStr());
                    Logger.e("adasdas：" + rootmodel.getData().getMap().getTimestamp());
                    Logger.e("adasdas：" + rootmodel.getData().getMap().getPackage());
                    Logger.e("adasdas：" + rootmodel.getData().getMap().getSign());
                    req.appId = rootmodel.getData().getMap().getAppid();//就是appid
                    req.nonceStr = rootmodel.getData().getMap().getNonceStr();//生成的随机字符串
                    req.packageValue =rootmodel.getData().getMap().getPackage();//扩展字段
                    req.partnerId = rootmodel.getData().getMap().getPartnerid();//就是商户号
                    req.prepayId = rootmodel.getData().getMap().getPrepayid();//预付单号
                    req.timeStamp = rootmodel.getData().getMap().getTimestamp();//时间戳
                    req.sign = rootmodel.getData().getMap().getSign();//签名
                    req.extData = "app data"; // optional
                    // checkArgs validates the filled request locally, and only a valid one is
                    // sent; nothing in this class receives the WeChat result.
                    if (req.checkArgs()) {
                        Toast.makeText(getActivity(), "正常调起支付", Toast.LENGTH_SHORT).show();
                        api.sendReq(req);//把我们app的唯一标识和商户号等关联起来向微信发送请求
                    }else {
                        Toast.makeText(getActivity(), "配置错误", Toast.LENGTH_SHORT).show();
                    }
                }else {
                    ToastManager.getInstance().showToast(rootmodel.getMessage());
                }
            }
        });

    }

    /**
     * Message id that marks Alipay results for mHandler.
     */
    private final int SDK_PAY_FLAG = 1;

    /**
     * payV2 blocks until the Alipay flow ends, so it runs on a new thread, and the result map is
     * posted to mHandler instead of touching the UI there.
     */
    private void alipay( final String orderInfo) {
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(getActivity());
                Map<String, String> result = alipay.payV2(orderInfo, true);

                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };

        // 必须异步调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Created with the no-argument constructor while the activity is built on the main thread, so
     * handleMessage runs on that thread and may show toasts and finish the screen.
     */
    private Handler mHandler = new Handler() {

        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG:
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    /**
                     * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                        ToastManager.getInstance().showToast("支付成功");
                        // For a new order, the HelpSendActivity screen that led here is also
                        // closed if it is still alive. Any status other than "9000" leaves this
                        // screen open for another try.
                        if ("noorderid".equals(noorderid)){
                            if (HelpSendActivity.instance != null){
                                HelpSendActivity.instance.finish();
                            }
                        }
                        OrderToPayActivity.this.finish();
                    } else {
                        // 该笔订单真实的支付结果，需要依赖服务端的异步通知。
                        ToastManager.getInstance().showToast("支付失败");
                    }
                    break;
                default:
                    break;
            }
        };
    };

    /**
     * Posts the whole orderParams map to create the order. Type 1 (Alipay) continues straight into
     * payment; any other type calls finalshActivity with the MainActivity class name. A non-200
     * state only shows the server message, leaving orderSn unset, so the next submit creates the
     * order again.
     */
    public void getserviceData(  int type){
        AndroidAppliation.getInstance().post.go(RxUrl.CREATEORDER, orderParams, new CallBack<CreateOrderModel>() {
            @Override
            public void Success(CreateOrderModel model) {
                if (model.getState() ==200)
                {
                    ToastManager.getInstance().showToast("下单成功");
                    if (type == 1) {
                        // Alipay chosen: pay the new order here; a second submit pays it, not another one
                        orderParams.put("orderSn", model.getData().getOrderSn());
                        // The amount sent is the server's totalCount, not the displayed
                        // dispatchPrice.
                        getalipay(model.getData().getOrderSn(), model.getData().getTotalCount());
                    } else {
                        AndroidAppliation.getInstance().finalshActivity("com.velvatia.errands.activities.MainActivity");
                    }
                }else {
                    ToastManager.getInstance().showToast(model.getMessage());
                }
            }
        });
    }

    /**
     * Fetches the Alipay order string from the server using out_trade_no and total_amount, then
     * hands the returned data to alipay; on a non-200 state nothing is launched.
     */
    public void getalipay( String outTradeNo,String totlefee){
        Map<String, String> map  =   new HashMap<String,String>();
        map.put("out_trade_no",outTradeNo);
        map.put("total_amount",totlefee);
        AndroidAppliation.getInstance().post.go(RxUrl.BEFOREPAYALIPAY,  map, new CallBack<Alipaymodel>() {
            @Override
            public void Success(Alipaymodel model) {
                if (model.getState() ==200)
                {
                    alipay(model.getData());
                }else {
                    ToastManager.getInstance().showToast(model.getMessage());
                }
            }
        });
    }

}
