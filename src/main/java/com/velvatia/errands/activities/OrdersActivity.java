/*
 * Shows the signed-in user's errand orders in a paged list split into tabs, fetching pages from a
 * different endpoint per tab and letting each row be cancelled, paid, rated or opened in detail.
 * init finds the views, wires the listeners and row adapter, then selectItem opens the tab given
 * by the "number" intent extra. Every load goes through getservice, which appends one page to the
 * shared data list behind the adapter. Paths that start over (tab click, pull-down, successful
 * cancel) first clear data and reset pageindex, while pull-up only advances pageindex; the tab
 * index in position decides which endpoint a reload hits.
 */
package com.velvatia.errands.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lqr.adapter.LQRAdapterForAbsListView;
import com.lqr.adapter.LQRViewHolderForAbsListView;
import com.velvatia.errands.AndroidAppliation;
import com.velvatia.errands.R;
import com.velvatia.errands.baseactivities.BaseActivity;
import com.velvatia.errands.manager.ToastManager;
import com.velvatia.errands.model.BeseMoel;
import com.velvatia.errands.model.DeliverSpositionModel;
import com.velvatia.errands.rxurl.CallBack;
import com.velvatia.errands.util.PreferencesUtils;
import com.velvatia.errands.views.PullToRefreshView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class  OrdersActivity extends BaseActivity {


    private LinearLayout ll_all;
    private LinearLayout ll_unpay;
    private LinearLayout ll_unreceive;
    private LinearLayout ll_running;
    private LinearLayout ll_unget;
    private LinearLayout ll_wait_commend;
    private View v_goback;
    private TextView tv_title;
    private TextView tv_all;
    private TextView tv_unpay;
    private TextView tv_unreceive;
    private TextView tv_running;
    private TextView tv_unget;
    private TextView tv_wait_commend;
    private View v_all;
    private View v_unpay;
    private View v_unreceive;
    private View v_running;
    private View v_unget;
    private View v_wait_commend;
    /**
     * Parallel lists filled in getAllViews in tab order, so one index (0 for all orders through 5
     * for awaiting comment) picks both a tab's label and its underline.
     */
    private ArrayList<TextView> titles;
    private ArrayList<View> lines;
    /**
     * Index of the highlighted tab; refresh and cancel read it so a reload stays on the same list.
     * It starts at 0, the first tab.
     */
    private int position=0;
    private ListView recycler;
    private LQRAdapterForAbsListView<DeliverSpositionModel.Data> adapter;
    private View headerLoading;
    private AnimationDrawable headerAnimationDrawable;
    private View footerLoading;
    private AnimationDrawable footerAnimationDrawable;
    private PullToRefreshView refreshview;
    private Handler handler;
    /**
     * Zero-based page number sent as currentPage; reset to 0 whenever data is cleared, raised by
     * one on each pull-up.
     */
    private int pageindex=0;
    /**
     * Rows the adapter draws; getservice only ever appends to it, so every fresh load must clear
     * it first or old rows stay on top.
     */
    public ArrayList<DeliverSpositionModel.Data> data= new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Has to run before setContentView, because Android rejects window features requested once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.orders);
        init();
    }

    private void init() {
        // Views are looked up first because setListener and the adapter use those fields;
        // selectItem runs last so the first fetch finds the adapter already attached.
        getAllViews();
        setParams();
        setListener();
        adapter = new LQRAdapterForAbsListView<DeliverSpositionModel.Data>(getActivity(),data, R.layout.orders_unpay) {

            @Override
            public void convert(LQRViewHolderForAbsListView helper,  final DeliverSpositionModel.Data res, int position) {
                // With no start address the row shows the nearby-purchase text and the
                // purchase-address caption, though the orderType branch below can overwrite that
                // caption.
                if (TextUtils.isEmpty(res.getStartAddress())){
                    helper.setText(R.id.startbeginname,"就近购买");
                    helper.setText(R.id.biaoti,"[购买地址]");
                }else {
                    helper.setText(R.id.startbeginname,res.getStartAddress());
                }

                helper.setText(R.id.endbeginname,res.getEndAddress());
                helper.setText(R.id.moneyzng,res.getTotalCount());
                // Status 2 keeps the cancel button but hides pay as INVISIBLE, so it keeps its
                // space; statuses 3 to 9 drop both buttons and the divider; any other code, such
                // as 1 or -1, shows both buttons.
                if (res.getStatus()==2){
                    helper.getView(R.id.clecnt).setVisibility(View.VISIBLE);
                    helper.getView(R.id.goplay).setVisibility(View.INVISIBLE);
                    helper.getView(R.id.Line).setVisibility(View.VISIBLE);
                }else if (res.getStatus()==3||res.getStatus()==4||res.getStatus()==9||res.getStatus()==5||res.getStatus()==6||res.getStatus()==7||res.getStatus()==8){
                    helper.getView(R.id.clecnt).setVisibility(View.GONE);
                    helper.getView(R.id.goplay).setVisibility(View.GONE);
                    helper.getView(R.id.Line).setVisibility(View.GONE);

                }else {
                    helper.getView(R.id.clecnt).setVisibility(View.VISIBLE);
                    helper.getView(R.id.goplay).setVisibility(View.VISIBLE);
                    helper.getView(R.id.Line).setVisibility(View.VISIBLE);
                }


                // Runs after the address branch, so for type 2 or 3 the caption becomes the
                // pickup-address text even when the start address was empty; other type codes
                // leave the type label unset.
                if (res.getOrderType()==1){
                    helper.setText(R.id.typedongzhuo,"帮我买");
                    helper.setText(R.id.biaoti,"[购买地址]");
                }else if (res.getOrderType()==2){
                    helper.setText(R.id.typedongzhuo,"帮我取");
                    helper.setText(R.id.biaoti,"[取货地址]");
                }else if (res.getOrderType()==3){
                    helper.setText(R.id.typedongzhuo,"帮我送");
                    helper.setText(R.id.biaoti,"[取货地址]");
                }

                // Statuses 5 and 6 get a highlight colour. Both branches set the same status text.
                if (res.getStatus()==5||res.getStatus()==6){
                    helper.setText(R.id.ordertype,getStatusType(res.getStatus()));
                    helper.setTextColor(R.id.ordertype,getResources().getColor(R.color.color00AD92));
                }else {
                    helper.setText(R.id.ordertype,getStatusType(res.getStatus()));
                }
                // 订单完成：点状态去评价骑手，点其余地方仍看详情
                helper.getView(R.id.ordertype).setOnClickListener(res.getStatus()!=5?null:new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), CommendActivity.class);
                        // The delivery id is sent twice, as an int parsed here and as the raw
                        // string below; parseInt throws if it is empty or not numeric.
                        intent.putExtra("deliverid", Integer.parseInt(res.getDeliveryId()));
                        intent.putExtra("orderId", String.valueOf(res.getOrderId()));
                        intent.putExtra("userId", String.valueOf(PreferencesUtils.get(getActivity(), "userid", -1)));
                        intent.putExtra("deliveryId", res.getDeliveryId());
                        startActivity(intent);
                    }
                });
                // Needed because rows are reused: passing a null listener does not turn clickable
                // off, so without this a row reused from a status-5 order would stay clickable.
                helper.getView(R.id.ordertype).setClickable(res.getStatus()==5);


                helper.getView(R.id.clecnt).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new AlertDialog.Builder(getActivity())
                                .setTitle("提示")
                                .setMessage("是否取消订单？")
                                .setPositiveButton("是", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Runs only after the user confirms the dialog; choosing
                                        // No just closes it.
                                        cancelOrder(res.getOrderId());
                                    }
                                })
                                .setNegativeButton("否", null)
                                .show();
                    }
                });

                helper.getView(R.id.goplay).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Map<String, Object> map = new HashMap<String, Object>();
                        // Paying needs a numeric city code from MainActivity; when it is empty the
                        // click stops with a toast, and a non-numeric value would make parseInt
                        // throw.
                        if (TextUtils.isEmpty(MainActivity.citycode)){
                            ToastManager.getInstance().showToast("当前城市没有开通");
                            return;
                        }else {
                            map.put("areaCode", Integer.parseInt(MainActivity.citycode));
                        }
                        map.put("deliveryId",res.getDeliveryId() );

                        map.put("orderSn",res.getOrderSn());
                        map.put("goodsRemark",res.getGoodsRemark());
                        map.put("goodsType",res.getGoodsType());
                        // A price that is empty or exactly "0" is sent as the integer 0; any other
                        // value goes through as the original string.
                        if (!TextUtils.isEmpty(res.getTotalCount())&&!res.getTotalCount().equals("0")){
                            map.put("dispatchPrice", res.getTotalCount());
                        }else {

                            map.put("dispatchPrice",0);
                        }
                        map.put("endAddress",res.getEndAddress());
                        map.put("endLat",res.getEndLat());
                        map.put("endLng",res.getEndLng());
                        map.put("endName",res.getEndName());
                        map.put("endPhone",res.getEndPhone());
                        map.put("orderType",res.getOrderType());
                        map.put("remark",res.getRemark());
                        map.put("sourceType",1);
                        // If either start coordinate is 0 both are sent as 0, so lat 30.5 with lng
                        // 0 becomes 0, 0.
                        if (res.getStartLat()==0||res.getStartLng()==0){
                            map.put("startLat",0);
                            map.put("startLng",0);
                        }else {
                            map.put("startLat",res.getStartLat());
                            map.put("startLng",res.getStartLng());
                        }
                        map.put("startName",res.getStartName());
                        map.put("startAddress",res.getStartAddress());
                        map.put("startPhone",res.getStartPhone());
                        // The tip is parsed as a double and truncated toward zero, so "3.8" is
                        // sent as 3; empty or "0" sends 0.
                        if (TextUtils.isEmpty(res.getTipPrice())||res.getTipPrice().equals("0")){
                            map.put("tipPrice",0);
                        }else {
                            map.put("tipPrice",(int) Double.parseDouble(res.getTipPrice()));
                        }
                        map.put("userId",PreferencesUtils.get(getActivity(),"userid",-1));
                        map.put("weight",res.getWeight());
                        Intent intent = new Intent(getActivity(), OrderToPayActivity.class);
                        intent.putExtra("map", (Serializable) map);
                        // Display text joining mileage and weight with their units, e.g. 5 and 2
                        // give "5公里  2公斤".
                        intent.putExtra("gongli", res.getMileages() + "公里" + "  " + res.getWeight() + "公斤");
                        intent.putExtra("typenumber", res.getOrderType());
                        intent.putExtra("noorderid", "yesorderid");
                        startActivity(intent);
                    }
                });
                helper.getConvertView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only statuses 1 to 6 open the detail screen; any other code shows a
                        // toast instead.
                        if (res.getStatus()==1||res.getStatus()==2||res.getStatus()==3||res.getStatus()==4||res.getStatus()==5||res.getStatus()==6){
                            Intent intent = new Intent(getActivity(), OrderDetailActivity.class);
                            intent.putExtra("orderid",res.getOrderId());
                            startActivity(intent);
                        }else {
                            ToastManager.getInstance().showToast("只有骑手接单以后才有详细信息！！");
                        }

                    }
                });



            }
        };
        recycler.setAdapter(adapter);

        // Initial tab index from the launching intent, 0 when absent; it must be 0 to 5 or the tab
        // lists in selectItem throw.
        int number = getIntent().getIntExtra("number", 0);
        selectItem(number);

    }


    //取消订单的方法
    private void cancelOrder(int orderId) {
        // Sends only the order id. On state 200 the list is rebuilt from page 0 of the current
        // tab; any other state leaves the list as it is.
        Map<String,Object> map =new HashMap<String, Object>();
        map.put("orderId",orderId);
        AndroidAppliation.getInstance().post.go("https://203.0.113.10/api/userOrder/cancelOrder", map, new CallBack<BeseMoel>() {
            @Override
            public void Success(BeseMoel beseMoel) {
                if (beseMoel.getState()==200){
                    data.clear();
                    pageindex=0;
                    getservice(position);
                }
            }
        },true);

    }

    private void getAllViews() {
        v_goback = findViewById(R.id.v_goback);
        tv_title = (TextView) findViewById(R.id.tv_title);
        ll_all = (LinearLayout) findViewById(R.id.ll_all);
        ll_unpay = (LinearLayout) findViewById(R.id.ll_unpay);
        ll_unreceive = (LinearLayout) findViewById(R.id.ll_unreceive);
        ll_running = (LinearLayout) findViewById(R.id.ll_running);
        ll_unget = (LinearLayout) findViewById(R.id.ll_unget);
        ll_wait_commend = (LinearLayout) findViewById(R.id.ll_wait_commend);
        tv_all = (TextView) findViewById(R.id.tv_all);
        tv_unpay = (TextView) findViewById(R.id.tv_unpay);
        tv_unreceive = (TextView) findViewById(R.id.tv_unreceive);
        tv_running = (TextView) findViewById(R.id.tv_running);
        tv_unget = (TextView) findViewById(R.id.tv_unget);
        tv_wait_commend = (TextView) findViewById(R.id.tv_wait_commend);
        v_all = findViewById(R.id.v_all);
        v_unpay = findViewById(R.id.v_unpay);
        v_unreceive = findViewById(R.id.v_unreceive);
        v_running = findViewById(R.id.v_running);
        v_unget = findViewById(R.id.v_unget);
        v_wait_commend = findViewById(R.id.v_wait_commend);
        recycler = (ListView) findViewById(R.id.recycler);
        refreshview = (PullToRefreshView) findViewById(R.id.refreshview);


        // Insertion order sets the tab indices used by selectItem and getservice, so reordering
        // here changes which endpoint each tab loads.
        titles = new ArrayList<>();
        lines = new ArrayList<>();
        titles.add(tv_all);
        titles.add(tv_unpay);
        titles.add(tv_unreceive);
        titles.add(tv_running);
        titles.add(tv_unget);
        titles.add(tv_wait_commend);
        lines.add(v_all);
        lines.add(v_unpay);
        lines.add(v_unreceive);
        lines.add(v_running);
        lines.add(v_unget);
        lines.add(v_wait_commend);
    }

    private void setParams() {
        tv_title.setText("订单管理");
    }

    private void setListener() {
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tab clears the rows and page before selecting, because getservice appends.
                // ll_wait_commend is registered but has no case, so its click does nothing here.
                switch (v.getId()) {
                    case R.id.ll_all:
                        data.clear();
                        pageindex=0;
                        selectItem(0);
                        break;
                    case R.id.ll_unpay:
                        data.clear();
                        pageindex=0;
                        selectItem(1);
                        break;
                    case R.id.ll_unreceive:
                        data.clear();
                        pageindex=0;
                        selectItem(2);
                        break;
                    case R.id.ll_running:
                        data.clear();
                        pageindex=0;
                        selectItem(3);
                        break;
                    case R.id.ll_unget:
                        data.clear();
                        pageindex=0;
                        selectItem(4);
                        break;
                    case R.id.v_goback:
                        finish();
                        break;
                }
            }
        };
        ll_all.setOnClickListener(listener);
        ll_unpay.setOnClickListener(listener);
        ll_unreceive.setOnClickListener(listener);
        ll_running.setOnClickListener(listener);
        ll_unget.setOnClickListener(listener);
        ll_wait_commend.setOnClickListener(listener);
        v_goback.setOnClickListener(listener);


        refreshview.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
            @Override
            public void onFooterRefresh(PullToRefreshView view) {
                // Advances the page and fetches more for the current tab; the immediate notify
                // only redraws current rows, and new rows come from the callback.
                pageindex++;
                getservice(position);
                if (adapter!=null){
                    adapter.notifyDataSetChanged();
                }
            }
        });

        refreshview.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(PullToRefreshView view) {
                // Starts over from page 0 of the current tab, dropping rows already loaded.
                data.clear();
                pageindex=0;
                getservice(position);
                if (adapter!=null){
                    adapter.notifyDataSetChanged();
                }
            }
        });


    }

    private void selectItem(int position) {
        // The fetch runs before the same-tab check, so choosing the already selected tab still
        // loads data; for index 0 at start-up only the fetch runs and tab styling stays as the
        // layout set it.
        getservice(position);
        if (this.position == position) {
            return;
        }

        // Greys out the old tab and hides its underline, then highlights the new one, so exactly
        // one underline shows after a switch.
        titles.get(this.position).setTextColor(getResources().getColor(R.color.color7C7C7C));
        lines.get(this.position).setVisibility(View.GONE);
        titles.get(position).setTextColor(getResources().getColor(R.color.color01D19F));
        lines.get(position).setVisibility(View.VISIBLE);
        this.position = position;
    }


    public void getservice(int par) {
        Map<String, Object> map = new HashMap<String, Object>();
        // Page number and a page size of 20 go with the stored user id, which defaults to -1 when
        // none is saved.
        map.put("currentPage", pageindex);
        map.put("pageSize", 20);
        map.put("userId", PreferencesUtils.get(this, "userid", -1));
        String url="";
        // Indices 0 to 4 each map to one list endpoint; any other value, including 5, leaves url
        // empty.
        if (par==0){
            url="https://203.0.113.10/api/userOrder/getOrderInfo";
        }else if (par==1){
            url="https://203.0.113.10/api/userOrder/getReadyPayOrderInfo";
        }else if (par==2){
            url="https://203.0.113.10/api/userOrder/getReadyRobOrderInfo";
        }else if (par==3){
            url="https://203.0.113.10/api/userOrder/getOnGoingOrderInfo";
        }else if (par==4){
            url="https://203.0.113.10/api/userOrder/getReadyCollectGoodsOrder";
        }
        AndroidAppliation.getInstance().post.go(url, map, new CallBack<DeliverSpositionModel>() {
            @Override
            public void Success(DeliverSpositionModel deliverSpositionModel) {
                // Rows are appended only when state is 200 and the page is non-empty; an empty
                // page leaves the list unchanged, which ends paging.
                if (deliverSpositionModel.getState()==200){
                    if (deliverSpositionModel.getData()!=null&&deliverSpositionModel.getData().size()>0){
                        data.addAll(deliverSpositionModel.getData());
                    }
                }
                // Runs on every success whatever the state, so both pull indicators stop spinning
                // even when nothing was added.
                if (adapter!=null) {
                    adapter.notifyDataSetChanged();
                }
                if (refreshview!=null){
                    refreshview.onFooterRefreshComplete();
                }
                if (refreshview!=null){
                    refreshview.onHeaderRefreshComplete();
                }
            }
        },true);
    }

    /**
     * Maps a status code to its display label; codes not listed, such as 0, give an empty string.
     */
    private String getStatusType(int status) {
        String string="";
        switch (status){
            case -1:
                string= "订单已锁定";
                break;
            case 1:
                string="待支付";
                break;
            case 2:
                string="待抢单";
                break;
            case 3:
                string="待取货";
                break;
            case 4:
                string="待收货";
                break;
            case 5:
                string="订单完成";
                break;
            case 6:
                string="评价完成";
                break;
            case 7:
                string="等待退款";
                break;
            case 8:
                string="退款完成";
                break;
            case 9:
                string="订单取消";
                break;
            case 10:
                string="已删除订单";
                break;
        }
        return string;
    }

}
