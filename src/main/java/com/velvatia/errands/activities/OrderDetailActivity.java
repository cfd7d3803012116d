/*
 * Shows one errand order's details. onCreate reads the order id from the launching intent, binds
 * the views, sets the title, posts the id to the order-details endpoint and registers one shared
 * click listener. The response callback fills the text views and maps the pay type and status
 * codes to labels. It also lights the progress dots and lines up to the current status and, when a
 * delivery id is present, starts a second request that fills the courier's name, service count,
 * score and avatar. The saved response and orderStatus are shared with the click listener, which
 * uses them to decide whether the courier map screen may open.
 */
package com.velvatia.errands.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.velvatia.errands.AndroidAppliation;
import com.velvatia.errands.R;
import com.velvatia.errands.baseactivities.BaseActivity;
import com.velvatia.errands.manager.ToastManager;
import com.velvatia.errands.model.DeliverInfoBean;
import com.velvatia.errands.model.OrderDetailmodel;
import com.velvatia.errands.rxnet.utils.MapUtils;
import com.velvatia.errands.rxurl.CallBack;
import com.velvatia.errands.util.ImgloadUtils;

import java.util.HashMap;
import java.util.Map;

public class OrderDetailActivity extends BaseActivity {

    /**
     * Id from the launching intent, or -1 when the extra is absent; it is sent as orderId in the
     * detail request.
     */
    private int orderid;
    private View v_goback;
    private LinearLayout ll_progress,ll_detail;
    private TextView tv_title, tv_progress, tv_detail;
    private View v_progress,v_detail;
    /**
     * Currently selected tab: 0 for details, 1 for progress. It starts at 0, so selectType treats
     * the detail tab as already shown and a first click on it returns early.
     */
    private int type = 0;
    /**
     * Text views filled from the detail and courier responses; look_upfeiren is the clickable view
     * that opens the courier map.
     */
    private TextView total, shouhuma,username,Service_point,servicenumber ,orderid_one,isok,zhonghe, dizhi,username_phoneonoe,songchudizi_two,username_phonenumber_two,wupingname,remarks,order_type,look_upfeiren;
    private TextView playtype;
    /**
     * Last detail response, null until the first callback, and stored whatever its state; the
     * click listener reads its state and delivery id.
     */
    OrderDetailmodel data;
    private View detail_1,detail_2;
    /**
     * Order status copied from a 200 response; it stays 0 until then, so before the response
     * arrives the map button only shows the toast.
     */
    public int orderStatus;
    private SimpleDraweeView fresco_photo;
   //订单状态进度的点和线
    private View xian_one,pint_one,pint_two,xian_two,pint_three,xian_three,print_four;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because Android rejects window feature requests once
        // content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.order_details);
        orderid = getIntent().getIntExtra("orderid",-1);
        init();
    }
    /**
     * Views must be bound first, because setParams, the request callbacks and setListener all
     * touch the fields that getAllVeiws fills.
     */
    private void init() {
        getAllVeiws();
        setParams();
        getdataservice();
        setListener();
    }
    // 获取详情的数据
    public  void  getdataservice(){
        // Only the order id is sent; the callback performs the whole view update for the detail
        // screen.
        Map<String,Object> params = new HashMap<>();
        params.put("orderId",orderid);
        AndroidAppliation.getInstance().post.go("https://203.0.113.10/api/userOrder/getOrderDetails",params, new CallBack<OrderDetailmodel>() {
            @Override
            public void Success(OrderDetailmodel data) {
                OrderDetailActivity.this.data = data;
                // Fields are filled only for a 200 state; any other state keeps the layout's
                // values, though data still holds the response.
                if(data.getState() == 200){
                   // 订单流水号
                    if(!TextUtils.isEmpty(data.getData().getOrderSn())){
                        orderid_one.setText(data.getData().getOrderSn());
                    }
                    // 总价 距离 重量
                    zhonghe.setText("总价:"+data.getData().getTotalCount()+"元,"+"距离:"+data.getData().getMileages()+"公里,"+"重量:"+data.getData().getWeight()+"公斤");
                    // 取货地址
                    if(TextUtils.isEmpty(data.getData().getStartAddress())){
                        // An empty pickup address means the courier buys nearby, so a fixed text
                        // replaces the address.
                        dizhi.setText("默认就近够买");
                    }else {
                        dizhi.setText(data.getData().getStartAddress());
                    }
                    //取货人名字和电话 没有电话时不显示
                    if(TextUtils.isEmpty(data.getData().getStartPhone()) || data.getData().getStartPhone().equals("0")){
                        // A phone of "0" counts as no phone, so the whole line is cleared and the
                        // name is hidden too, instead of showing the name followed by "  0".
                        username_phoneonoe.setText("");
                    }else {
                        username_phoneonoe.setText(data.getData().getStartName()+"  "+data.getData().getStartPhone());
                    }
                    // 送达地点
                    songchudizi_two.setText(data.getData().getEndAddress());
                    //收货人电话
                    username_phonenumber_two.setText(data.getData().getEndName()+"  "+data.getData().getEndPhone());
                    // 物品名称
                    wupingname.setText("物品名称："+data.getData().getGoodsRemark());
                    //备注
                    remarks.setText("备注信息："+data.getData().getRemark());
                    //订单总价
                    order_type.setText("订单总价："+data.getData().getTotalCount());
                    //订单来源
                    if(data.getData().getSourceType() == 1){
                        // Source 1 is Android and 2 is Apple; any other value leaves the layout's
                        // text in place.
                        total.setText("订单来源：安卓");
                    }else if(data.getData().getSourceType() == 2){
                        total.setText("订单来源：苹果");
                    }
                    // 跑腿员名字 头像 评分数 接单数
                    if(!TextUtils.isEmpty(data.getData().getDeliveryId())){
                        // 网络获取参数 数据赋值
                        getDeliveryInfo(Integer.parseInt(data.getData().getDeliveryId()));
                    }
                    // 收货码提示
                    shouhuma.setText("为了您的物品安全,请在超人到达之后出示您的收货码");
                    //支付方式
                    if( data.getData().getPayType() ==1){
                        // Each known pay type code gets its own label (balance, online, cash on
                        // delivery, back office, WeChat, Alipay, UnionPay); an unlisted code
                        // leaves the layout's text unchanged.
                        playtype.setText("支付方式：余额支付");
                    }else if(data.getData().getPayType() ==2){
                        playtype.setText("支付方式：在线支付");
                    }else if(data.getData().getPayType() ==3){
                        playtype.setText("支付方式：货到付款");
                    }else if(data.getData().getPayType() ==11){
                        playtype.setText("支付方式：后台付款");
                    }else if(data.getData().getPayType() ==21){
                        playtype.setText("支付方式：微信支付");
                    }else if(data.getData().getPayType() ==22){
                        playtype.setText("支付方式：支付宝支付");
                    }else if(data.getData().getPayType() ==23){
                        playtype.setText("支付方式：银联支付");
                    }
                    //订单状态
                    orderStatus = data.getData().getStatus();
                    // The progress bar is cumulative: each later status lights everything an
                    // earlier one did, plus more. Status 1 lights nothing; 2 lights the first dot
                    // and line; 3 adds the second pair; 4 adds the third dot; and 5 or 6 light all
                    // four dots and three lines and turn the label green.
                    if(data.getData().getStatus() == 1){
                        isok.setTextColor(Color.RED);
                        isok.setText("待支付");
                    }else if(data.getData().getStatus() == 2){
                        isok.setTextColor(Color.RED);
                        isok.setText("待抢单");
                        pint_one.setBackgroundResource(R.drawable.shape_15);
                        xian_one.setBackgroundResource(R.drawable.shape_15);
                    }else if(data.getData().getStatus() == 3){
                        isok.setTextColor(Color.RED);
                        isok.setText("待取货");
                        pint_one.setBackgroundResource(R.drawable.shape_15);
                        xian_one.setBackgroundResource(R.drawable.shape_15);
                        pint_two.setBackgroundResource(R.drawable.shape_15);
                        xian_two.setBackgroundResource(R.drawable.shape_15);
                    }else if(data.getData().getStatus() == 4){
                        isok.setText("待收货");
                        isok.setTextColor(Color.RED);
                        pint_one.setBackgroundResource(R.drawable.shape_15);
                        xian_one.setBackgroundResource(R.drawable.shape_15);
                        pint_two.setBackgroundResource(R.drawable.shape_15);
                        xian_two.setBackgroundResource(R.drawable.shape_15);
                        pint_three.setBackgroundResource(R.drawable.shape_15);
                    }
                    else if(data.getData().getStatus() == 5 ||data.getData().getStatus() == 6 ){
                        isok.setText("已完成");
                        isok.setTextColor(Color.GREEN);
                        pint_one.setBackgroundResource(R.drawable.shape_15);
                        xian_one.setBackgroundResource(R.drawable.shape_15);
                        pint_two.setBackgroundResource(R.drawable.shape_15);
                        xian_two.setBackgroundResource(R.drawable.shape_15);
                        pint_three.setBackgroundResource(R.drawable.shape_15);
                        xian_three.setBackgroundResource(R.drawable.shape_15);
                        print_four.setBackgroundResource(R.drawable.shape_15);
                    }
                }
            }
        },true);
    }

/// 获取跑腿员接口
    private void getDeliveryInfo(int deliveryId) {
        // Runs only when the detail response carries a non-empty delivery id, which the caller
        // parses from its string form to an int.
        HashMap<String ,Object> params = new MapUtils().put("deliveryId",deliveryId).builder();
        AndroidAppliation.getInstance().post.go("https://203.0.113.10/api/userOrder/getDeliveryInfo",params, new CallBack<DeliverInfoBean>() {
            @Override
            public void Success(DeliverInfoBean bean) {
                // Needs a 200 state and non-null data; otherwise the courier name, counts and
                // avatar keep their layout values.
                if(bean.getState() == 200){
                    if(bean.getData()!=null){
                        // 跑腿员名称
                        username.setText(""+bean.getData().getDeliveryIdNickName());
                        // 服务次数
                        Service_point.setText("服务次数："+bean.getData().getServiceNumber());
                        // 服务分数
                        servicenumber.setText("服务分："+bean.getData().getServiceScore());
                        // 头像
                        ImgloadUtils.frescoLoad(fresco_photo,bean.getData().getDeliveryAvatarUrl());
                    }
                }
            }
        });
    }

    /**
     * Binds every field once, before any request or listener, so the callbacks and click handling
     * find their views.
     */
    private void getAllVeiws() {
        //订单来源
        total =findViewById(R.id.total);
        shouhuma = findViewById(R.id.shouhuma);
        username = findViewById(R.id.username);
        Service_point = findViewById(R.id.Service_point);
        servicenumber = findViewById(R.id.servicenumber);
        orderid_one = findViewById(R.id.orderid_one);
        isok = findViewById(R.id.isok);
        zhonghe = findViewById(R.id.zhonghe);
        dizhi = findViewById(R.id.dizhi);
        username_phoneonoe = findViewById(R.id.username_phoneonoe);
        songchudizi_two = findViewById(R.id.songchudizi_two);
        username_phonenumber_two = findViewById(R.id.username_phonenumber_two);
        wupingname = findViewById(R.id.wupingname);
        remarks = findViewById(R.id.remarks);
        order_type = findViewById(R.id.order_type);
        playtype = findViewById(R.id.playtype);

        v_goback = findViewById(R.id.v_goback);
        tv_title = (TextView) findViewById(R.id.tv_title);
        look_upfeiren=  findViewById(R.id.look_upfeiren);
        ll_progress = (LinearLayout) findViewById(R.id.ll_progress);
        ll_detail = (LinearLayout) findViewById(R.id.ll_detail);
        tv_progress = (TextView) findViewById(R.id.tv_progress);
        tv_detail = (TextView) findViewById(R.id.tv_detail);
        v_progress = findViewById(R.id.v_progress);
        v_detail = findViewById(R.id.v_detail);
        detail_1 = findViewById(R.id.detail_1);
        detail_2 = findViewById(R.id.detail_2);
        fresco_photo = findViewById(R.id.fresco_photo);
        //订单状态进度的点和线
        xian_one =  findViewById(R.id.xian_one);
        pint_one = findViewById(R.id.pint_one);
        pint_two = findViewById(R.id.pint_two);
        xian_two  =  findViewById(R.id.xian_two);
        pint_three = findViewById(R.id.pint_three);
        xian_three   =  findViewById(R.id.xian_three);
        print_four   =  findViewById(R.id.print_four);
    }
    private void setParams() {
        tv_title.setText("订单详情");
    }
    private void setListener() {
        // One listener serves all four clickable views and branches on the clicked view's id.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.v_goback:
                        finish();
                        break;
                    case R.id.ll_progress:
                        selectType(1);
                        break;
                    case R.id.ll_detail:
                        selectType(0);
                        break;
                    case R.id.look_upfeiren:
                         // The courier's location is shown only while a courier holds the order:
                         // status 3 (awaiting pickup) or 4 (awaiting receipt). Every other status,
                         // including 0 before the response, shows a toast instead.
                         if(orderStatus== 3 ||orderStatus ==4){
                             if(data==null){
                                 return;
                             }
                             if(data.getState() == 200){
                                 // Passes the delivery id as the string from the response, not the
                                 // parsed int used for the courier request.
                                 Intent intent = new Intent(getActivity(), MapviewSuperfly.class);
                                 intent.putExtra("deliveryId",data.getData().getDeliveryId());
                                 startActivity(intent);
                             }
                        }else {
                            ToastManager.getInstance().showToast("订单完成和骑手未接单不能显示骑手位置");
                        }
                        break;
                    default:break;
                }
            }
        };

        // These listeners are live from creation, before the response arrives, which is why the
        // map branch checks the status and data first.
        v_goback.setOnClickListener(listener);
        ll_progress.setOnClickListener(listener);
        ll_detail.setOnClickListener(listener);
        look_upfeiren.setOnClickListener(listener);
    }

    /**
     * Switches tabs. The chosen label gets the highlight color at 14sp and the other the plain
     * color at 12sp, and the chosen underline and panel show while the other pair is hidden.
     * Selecting the current tab again returns early.
     */
    private void selectType(int type) {
        if(this.type == type){
            return;
        }
        switch (type) {
            case 0:
                tv_detail.setTextColor(getResources().getColor(R.color.color01D19F));
                tv_progress.setTextColor(getResources().getColor(R.color.color101010));
                tv_detail.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
                tv_progress.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
                v_detail.setVisibility(View.VISIBLE);
                v_progress.setVisibility(View.GONE);
                detail_1.setVisibility(View.VISIBLE);
                detail_2.setVisibility(View.GONE);
                break;
            case 1:
                tv_detail.setTextColor(getResources().getColor(R.color.color101010));
                tv_progress.setTextColor(getResources().getColor(R.color.color01D19F));
                tv_detail.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
                tv_progress.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
                v_detail.setVisibility(View.GONE);
                v_progress.setVisibility(View.VISIBLE);
                detail_1.setVisibility(View.GONE);
                detail_2.setVisibility(View.VISIBLE);
                break;
            default:break;
        }
        // Stored only after the views change, so the early return always matches what is on
        // screen; a value other than 0 or 1 would be stored without changing any view.
        this.type = type;
    }



}
