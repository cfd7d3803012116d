/*
 * Collects an errand order for one of three modes chosen by the "type" intent extra (3 send, 1
 * buy, 2 pick up), hides the fields the mode does not use, and fills coordinates, addresses and
 * phone numbers from the contact, address-book and address-search screens. Those screens return
 * through onActivityResult, which stores start and end coordinates in fields shared with a
 * repeating price quote. onResume starts that quote; it posts the coordinates, weight and tip to
 * the server and writes the price and distance into tv_detail and gongli. Tapping pay validates
 * the form, parses those labels back into a map and hands it to OrderToPayActivity.
 */
package com.velvatia.errands.activities;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velvatia.errands.AndroidAppliation;
import com.velvatia.errands.R;
import com.velvatia.errands.baseactivities.BaseActivity;
import com.velvatia.errands.manager.ToastManager;
import com.velvatia.errands.model.Uploadmodel;
import com.velvatia.errands.rxurl.CallBack;
import com.velvatia.errands.util.PreferencesUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class HelpSendActivity extends BaseActivity {
    /**
     * Static handle to the live screen, set in onCreate and cleared in onDestroy only when it
     * still points at this object, so other classes can reach or finish it.
     */
    public static Activity instance;
    // 两个输入框
    private TextView city_editext, city_editext_two;
    //收货地址的地址
    private double endLat = 0.0, endLng = 0.0;
    //发货地址的地址
    private double startLat = 0.0, startLng = 0.0;
    //收货人电话和姓名
    private EditText tv_phone, souusername;
    //打开地址簿和通讯录的图标
    private ImageView fahuodizi, newphone, songchudizi, phone;
    //返回
    private View v_goback;
    // 物品选择
    private LinearLayout ll_key;
    // 物品选择
    private LinearLayout ll_other;
    // 物品选择
    private LinearLayout ll_cake;
    // 物品选择
    private LinearLayout ll_file;
    // 物品选择
    private LinearLayout ll_food;
    //收货地址的楼层和门牌
    private EditText detial_addressone;
    //发货地址的楼层和门牌
    private EditText detial_address;
    //发货人的姓名
    private EditText fausername;
    //发货人的电话
    private EditText tv_phone_send;
    // 里程
    private TextView gongli;

    /*
     * 标記（用于判断单选框）
     */
    private boolean notAgreed;
    /**
     * Agreement checkbox image; its icon is swapped together with notAgreed in
     * onConstellationPicker.
     */
    private ImageView imageview_select;
    // 物品说明
    private EditText et_info;
    // 备注
    private EditText tv_remarks;
    //支付
    private TextView tv_pay;
    //用户协议
    private TextView yonghuxieyi;
    // 标题
    private TextView title_name;
    //物品重量
    private TextView tv_weight;
    //配送费用
    private TextView tv_detail;
    //物品小费
    private TextView money_gratuity;
    /**
     * Goods category chosen with selectType (0 other, 1 file, 2 food, 3 cake, 4 key); it stays 0,
     * the "other" category, until a tile is tapped.
     */
    private int type = 0;
    /**
     * Order mode from the launching intent, -1 when absent; it decides which views are hidden,
     * which coordinates are required and how the start fields are filled.
     */
    private int typenumber;
    /**
     * Hidden in modes 1 and 2.
     */
    private LinearLayout linearlayouttwo;
    /**
     * Hidden only in mode 2.
     */
    private LinearLayout linearlayoutone;
//代取件
private LinearLayout newlinearlayoutthree;
    /**
     * Pickup or purchase address label, filled by request code 7; in modes other than 3 its text
     * becomes startAddress.
     */
    private TextView quhuodizi;
    private TextView quhuodizi_mai;
    /**
     * Hidden in mode 1 only.
     */
    private LinearLayout qujianshijian;


    @Override
    public void onResume() {
            // isgo prevents a second copy of the repeating quote from being posted when the screen
            // resumes again; the pay button clears it so the loop restarts on return from payment.
            if (!isgo) {
                handler.postDelayed(priceRunnable, 3000);
                isgo = true;
            }
        super.onResume();
    }

    /**
     * True while priceRunnable is scheduled.
     */
    private boolean isgo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 设置为无标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.help_send);
        instance = getActivity();
        // typenumber must be read before init, because getAllViews branches on it.
        typenumber = getIntent().getIntExtra("type", -1);
        init();
    }


    private void init() {
        getAllViews();
        setListener();
    }

    private void getAllViews() {
        v_goback = findViewById(R.id.v_goback);
        quhuodizi_mai = (TextView) findViewById(R.id.quhuodizi_mai);
        ll_other = (LinearLayout) findViewById(R.id.ll_other);
        ll_file = (LinearLayout) findViewById(R.id.ll_file);
        ll_food = (LinearLayout) findViewById(R.id.ll_food);
        ll_cake = (LinearLayout) findViewById(R.id.ll_cake);
        ll_key = (LinearLayout) findViewById(R.id.ll_key);
        phone = (ImageView) findViewById(R.id.phone);
        detial_address = (EditText) findViewById(R.id.detial_address);
        detial_addressone = (EditText) findViewById(R.id.detial_addressone);
        tv_remarks = (EditText) findViewById(R.id.tv_remarks);
        newphone = (ImageView) findViewById(R.id.newphone);
        tv_weight = (TextView) findViewById(R.id.tv_weight);
        tv_phone = (EditText) findViewById(R.id.tv_phone);
        fahuodizi = (ImageView) findViewById(R.id.fahuodizi);
        tv_phone_send = (EditText) findViewById(R.id.tv_phone_send);
        imageview_select = (ImageView) findViewById(R.id.imageview_select);
        songchudizi = (ImageView) findViewById(R.id.songchudizi);
        tv_detail = (TextView) findViewById(R.id.tv_detail);
        city_editext_two = (TextView) findViewById(R.id.city_editext_two);
        //起点地址
        city_editext = (TextView) findViewById(R.id.city_editext);
        gongli = (TextView) findViewById(R.id.gongli);
        tv_pay = (TextView) findViewById(R.id.tv_pay);
        money_gratuity = (TextView) findViewById(R.id.money_gratuity);
        fausername = (EditText) findViewById(R.id.fausername);
        souusername = (EditText) findViewById(R.id.souusername);
        et_info = (EditText) findViewById(R.id.et_info);
        title_name = (TextView) findViewById(R.id.title_name);
        linearlayouttwo = (LinearLayout) findViewById(R.id.linearlayouttwo);
        linearlayoutone = (LinearLayout) findViewById(R.id.linearlayoutone);
        qujianshijian = (LinearLayout) findViewById(R.id.qujianshijian);
        quhuodizi = (TextView) findViewById(R.id.quhuodizi);
        yonghuxieyi = (TextView) findViewById(R.id.yonghuxieyi);
        newlinearlayoutthree= (LinearLayout) findViewById(R.id.newlinearlayoutthree);
// Any other value, including the -1 default, leaves every section visible with the layout's
// default title.
if (typenumber == 3) {
    //帮我送
    title_name.setText("帮我送");
    newlinearlayoutthree.setVisibility(View.GONE);
} else if (typenumber == 1) {
    //帮我买
    title_name.setText("帮我买");
    quhuodizi_mai.setText("购买地址:");
    linearlayouttwo.setVisibility(View.GONE);
    qujianshijian.setVisibility(View.GONE);
    quhuodizi.setHint("默认就近购买");
    // Colour channels are 1, 209 and 159 out of 255.
    quhuodizi.setHintTextColor(Color.rgb(1, 209, 159));

} else if (typenumber == 2) {
    //帮我取
    title_name.setText("帮我取");

        // Mode 2 hides both the sender block and linearlayouttwo, keeping only the pickup address
        // and receiver fields.
        linearlayoutone.setVisibility(View.GONE);
    linearlayouttwo.setVisibility(View.GONE);

}

    }


    private void setListener() {
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // All three intents are rebuilt on every click; only the one matching the clicked
                // view is launched.
                Intent phoneintent = new Intent(Intent.ACTION_PICK,
                        ContactsContract.Contacts.CONTENT_URI);
                Intent address_intent = new Intent(getActivity(),
                        AddressActivity.class);
                Intent search_intent = new Intent(getActivity(),
                        Searchaddress.class);
                // The "type" extras identify the caller to the search and address-book screens.
                search_intent.putExtra("type", "HelpSendActivity");
                address_intent.putExtra("type", "type");
                // Request codes tie each launch to its branch in onActivityResult: 1 and 2
                // contacts, 3 and 4 address book, 6, 7 and 8 address search.
                switch (view.getId()) {
                    case R.id.city_editext:
                        //开启地址搜索
                        startActivityForResult(search_intent, 6);

                        break;
                    case R.id.city_editext_two:
                        //开启地址搜索
                        startActivityForResult(search_intent, 8);
                        break;
                    case R.id.fahuodizi:

                        // Address book for the sender side, sets startLat/startLng and
                        // city_editext.
                        startActivityForResult(address_intent, 3);
                        break;
                    case R.id.songchudizi:

                        // Address book for the receiver side, sets endLat/endLng and
                        // city_editext_two.
                        startActivityForResult(address_intent, 4);
                        break;
                    case R.id.phone:

                        // Contact picked here fills the sender phone tv_phone_send.
                        startActivityForResult(phoneintent, 1);
                        break;
                    case R.id.v_goback:
                        finish();
                        break;
                    case R.id.newphone:

                        // Contact picked here fills the receiver phone tv_phone.
                        startActivityForResult(phoneintent, 2);
                        break;
                    case R.id.ll_food:
                        // Each call passes the tapped tile first and the other four after it, so
                        // exactly one tile is highlighted.
                        selectType(2, ll_food, ll_other, ll_file, ll_cake, ll_key);
                        break;
                    case R.id.ll_key:
                        selectType(4, ll_key, ll_other, ll_file, ll_food, ll_cake);
                        break;
                    case R.id.ll_cake:
                        selectType(3, ll_cake, ll_other, ll_file, ll_food, ll_key);
                        break;
                    case R.id.ll_file:
                        selectType(1, ll_file, ll_other, ll_food, ll_cake, ll_key);
                        break;
                    case R.id.ll_other:
                        selectType(0, ll_other, ll_file, ll_food, ll_cake, ll_key);
                        break;
                    case R.id.newlinearlayoutthree:
                        //开启地址搜索
                        startActivityForResult(search_intent, 7);
                        break;
                    case R.id.yonghuxieyi:
                        Intent intent = new Intent(getActivity(),
                                WebAgreement.class);
                        intent.putExtra("url",
                                "http://203.0.113.20/license/U.html");
                        intent.putExtra("title",
                                "用户协议");
                        startActivity(intent);

                        break;
                    case R.id.tv_pay:
                        // Checks run in order and stop at the first failure with a toast, so only
                        // one message shows per tap.
                        if (TextUtils
                                .isEmpty(tv_weight.getText().toString())) {
                            ToastManager.getInstance().showToast("请选择你物品的重量");
                            return;
                        }
                        // Mode 1 needs only the delivery point; the purchase location may stay
                        // unset and is then sent as 0.
                        if (typenumber == 1) {
                            if (endLat == 0.0 || endLng == 0.0) {
                                ToastManager.getInstance().showToast("地址不能为空");
                                return;
                            }
                        } else {
                            // The start point (startLat/startLng) can come from the sender address book
                            // (code 3), the start search (6) or the pickup search (7). The end
                            // point comes from code 4 or 8.
                            if (startLat == 0.0 || startLng == 0.0 || endLat == 0.0 || endLng == 0.0) {
                                ToastManager.getInstance().showToast("地址不能为空");
                                return;
                            }
                        }
                        // Sender name, sender phone and goods details are required only in mode 3,
                        // where the sender block is visible.
                        if (typenumber == 3) {
                            //帮我送
                            if (TextUtils
                                    .isEmpty(fausername.getText()
                                            .toString())) {
                                ToastManager.getInstance()
                                        .showToast("请输入发货人姓名");
                                return;
                            }
                            if (TextUtils
                                    .isEmpty(tv_phone_send
                                            .getText()
                                            .toString())) {
                                ToastManager.getInstance()
                                        .showToast("请输入发货人电话");
                                return;
                            }

                            if (TextUtils.isEmpty(et_info.getText()
                                    .toString())) {
                                ToastManager.getInstance()
                                        .showToast("请输入物品详情");
                                return;
                            }
                        }
                        // Receiver name and phone are required in every mode.
                        if (TextUtils.isEmpty(souusername.getText()
                                .toString())) {
                            ToastManager.getInstance().showToast("请输入收货人姓名");
                            return;
                        }
                        if (TextUtils
                                .isEmpty(tv_phone.getText().toString())) {
                            ToastManager.getInstance().showToast("请输入收货人电话");
                            return;
                        }

                        // notAgreed is true while the box shows the unticked icon, so payment is
                        // refused while it is true. The default false counts as agreed.
                        if (notAgreed) {
                            ToastManager.getInstance().showToast("请勾选同意协议");
                            return;
                        }

                        // Keys built here are the order fields read by OrderToPayActivity.
                        Map<String, Object> map = new HashMap<>();
                        //物品详情
                        map.put("goodsRemark", et_info.getText().toString());
                        //物品类型
                        map.put("goodsType", type);
                        // Takes everything after the first ￥ in the quoted price, e.g. "￥12.5"
                        // gives "12.5"; without a ￥ indexOf returns -1 and the whole text is kept.
                        String dispatchPrice = tv_detail.getText().toString()
                                .substring(tv_detail.getText().toString().indexOf("￥") + 1, tv_detail.getText().toString().length());
                        // An empty string, such as a label still reading only "￥", is sent as the
                        // number 0 instead.
                        if (TextUtils
                                .isEmpty(dispatchPrice)) {
                            //配送费用
                            map.put("dispatchPrice", 0);
                        } else {
                            //配送费用
                            map.put("dispatchPrice", dispatchPrice);
                        }


                        //收货人地址
                        map.put("endAddress",
                                city_editext_two.getText()
                                        .toString()
                                        + detial_addressone.getText()
                                        .toString());
                        //收货人地址经纬度
                        map.put("endLat", endLat);
                        // The end address concatenates the searched street label with the typed
                        // floor and door text, with no separator.
                        map.put("endLng", endLng);
                        //收货人
                        map.put("endName",
                                souusername.getText()
                                        .toString());
                        //收货人电话
                        map.put("endPhone", Long.valueOf(tv_phone.getText()
                                .toString().replaceAll("[^0-9]", "")));
                        //类型
                        map.put("orderType", typenumber);
                        //备注
                        map.put("remark",
                                tv_remarks.getText()
                                        .toString());

                        //订单来源
                        map.put("sourceType", 1);
                        //送货人经纬度
                        if (startLat == 0.0 || startLng == 0.0) {
                            // Unset start coordinates are sent as integer 0, not 0.0.
                            map.put("startLat", 0);
                            map.put("startLng",0);

                        } else {
                            map.put("startLat", startLat);
                            map.put("startLng", startLng);
                        }
                        // Phone numbers keep only their digits before Long.valueOf, e.g. "138 0000
                        // 0000" becomes 13800000000; in mode 3 the sender fields come from the
                        // form, otherwise fixed placeholders are used.
                        if (typenumber == 3) {
                            //物品发货人
                            map.put("startName", fausername
                                    .getText().toString());

                            //物品起点地址
                            map.put("startAddress", city_editext
                                    .getText().toString() + detial_address
                                    .getText().toString());
                            //物品发货人电话
                            map.put("startPhone", Long.valueOf(tv_phone_send
                                    .getText().toString()
                                    .replaceAll("[^0-9]", "")));
                        } else {
                            //物品起点地址
                            map.put("startAddress", quhuodizi
                                    .getText().toString());
                            //物品发货人电话
                            map.put("startPhone", "0");
                            // Modes 1 and 2 have no sender, so name and phone are placeholders and
                            // startAddress is the pickup label.
                            map.put("startName", "");
                        }
                        //物品小费
                        if (!TextUtils.isEmpty(money_gratuity
                                .getText().toString())) {
                            // The tip label holds the picker text; the part before 元 is parsed,
                            // e.g. "5元" gives 5.
                            map.put("tipPrice", Integer.parseInt(money_gratuity
                                    .getText().toString().substring(0, money_gratuity
                                            .getText().toString().indexOf("元"))));
                        } else {
                            map.put("tipPrice", 0);
                        }

                        // -1 is the fallback when no user id is stored.
                        map.put("userId", PreferencesUtils.get(
                                getActivity(), "userid", -1));
                        // Weight keeps the digits before the first 公, e.g. "3公斤" gives 3.
                        map.put("weight", Integer.parseInt(tv_weight.getText()
                                .subSequence(0, tv_weight.getText().toString().indexOf("公")).toString()));

                        Intent intent1 = new Intent(
                                getActivity(), OrderToPayActivity.class);
                        // HashMap is Serializable, so the map travels as one extra.
                        intent1.putExtra("map", (Serializable) map);
                        intent1.putExtra("gongli", gongli.getText().toString());
                        intent1.putExtra("typenumber", typenumber);
                        intent1.putExtra("noorderid", "noorderid");
                        // Stopping the quote loop and clearing isgo before leaving means onResume
                        // reposts it when the user comes back.
                        isgo = false;
                        handler.removeCallbacks(priceRunnable);
                        startActivity(intent1);
                        break;
                    default:
                        break;

                }
            }
        };
        // The same listener serves all these views and branches on the view id.
        v_goback.setOnClickListener(listener);
        ll_other.setOnClickListener(listener);
        ll_file.setOnClickListener(listener);
        ll_food.setOnClickListener(listener);
        ll_cake.setOnClickListener(listener);
        ll_key.setOnClickListener(listener);
        phone.setOnClickListener(listener);
        newphone.setOnClickListener(listener);
        fahuodizi.setOnClickListener(listener);
        songchudizi.setOnClickListener(listener);
        tv_pay.setOnClickListener(listener);
        newlinearlayoutthree.setOnClickListener(listener);
        yonghuxieyi.setOnClickListener(listener);
        city_editext.setOnClickListener(listener);
        city_editext_two.setOnClickListener(listener);
    }


    /**
     * Handles the weight and tip pickers and the agreement checkbox by view id; the picker writes
     * its choice into the given TextView, which the next price quote reads.
     */
    public void onConstellationPicker(View view) {
        switch (view.getId()) {
            //拿取不同价钱的重量布局
            case R.id.weiget:
                AndroidAppliation.showpicker(getActivity(), tv_weight, AndroidAppliation.weightOptions);
                break;
            //小费
            case R.id.gratuity:
                AndroidAppliation.showpicker(getActivity(), money_gratuity, AndroidAppliation.priceOptions);
                break;
            //是否同意协议
            case R.id.imageview_select:

                // Each tap flips notAgreed and swaps the icon to match, so the icon and the flag
                // never disagree.
                if (!notAgreed) {
                    imageview_select.setBackgroundResource(R.mipmap.icon_address_unslect);
                    notAgreed = true;
                } else {
                    imageview_select.setBackgroundResource(R.mipmap.icon_help_agree);
                    notAgreed = false;
                }
                break;
        }

    }


    /**
     * 物品类型选择
     */
    private void selectType(int index, LinearLayout l, LinearLayout a, LinearLayout b, LinearLayout c, LinearLayout d) {
        // Records the category and gives the selected tile the shape_20 background and the other
        // four shape_21.
        type = index;
        l.setBackgroundResource(R.drawable.shape_20);
        a.setBackgroundResource(R.drawable.shape_21);
        b.setBackgroundResource(R.drawable.shape_21);
        c.setBackgroundResource(R.drawable.shape_21);
        d.setBackgroundResource(R.drawable.shape_21);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 通过电话本获得电话号码
        super.onActivityResult(requestCode, resultCode, data);
        Bundle bundle;
        // Results are routed by the request codes set in setListener.
        switch (requestCode) {
            case 1:
            case 2:
                if (resultCode == RESULT_OK) {
                    String phoneNum = null;
                    // A cancelled pick or one returning no contact URI leaves the phone fields
                    // unchanged.
                    if (data == null || data.getData() == null) {
                        return;
                    }
                    // 选中联系人的uri
                    Uri uri = data.getData();
                    // The first row of the contact query is handed to getContactPhone; spaces are
                    // removed from the number it returns.
                    Cursor cursor = managedQuery(uri, null, null, null, null);
                    cursor.moveToFirst();
                    phoneNum = AndroidAppliation.getInstance().getContactPhone(cursor);
                    // Code 1 fills the sender phone, code 2 the receiver phone.
                    if (requestCode == 1) {
                        tv_phone_send.setText(phoneNum.trim().replace(" ", ""));
                    } else {
                        tv_phone.setText(phoneNum.trim().replace(" ", ""));
                    }
                }
                break;
            case 3:
            case 4:
            // Code 5 shares the null check but matches neither branch below, so it changes
            // nothing.
            case 5:
                // Address-book results are read without checking resultCode, only that extras
                // exist.
                if (data == null || data.getExtras() == null) {
                    return;
                }
                bundle = data.getExtras();
                String address = bundle.getString("address");
                String street = bundle.getString("street");
                if (requestCode == 3) {
                    city_editext.setText(street);
                    detial_address.setText(address);
                    // A missing lat or lng reads as -1, which is not 0.0, so the checks treat it
                    // as set.
                    startLat = bundle.getDouble("lat", -1);
                    startLng = bundle.getDouble("lng", -1);
                } else if (requestCode == 4) {
                    city_editext_two.setText(street);
                    detial_addressone.setText(address);
                    endLat = bundle.getDouble("lat", -1);
                    endLng = bundle.getDouble("lng", -1);
                }
                break;
            case 6:
            case 7:
            case 8:
                // Search results carry city, district and area, shown joined without separators,
                // e.g. city "A", district "B", area "C" gives "ABC".
                if (data == null || data.getExtras() == null) {
                    return;
                }
                bundle = data.getExtras();
                String area = bundle.getString("area");

                String city = bundle.getString("city");
                String district = bundle.getString("district");
                if (requestCode == 6) {
                    startLat = bundle.getDouble("lat", -1);
                    startLng = bundle.getDouble("lng", -1);
                    // Code 6 sets the start point shown in city_editext.
                    city_editext.setText(city + district + area);
                } else if (requestCode == 8) {
                    endLat = bundle.getDouble("lat", -1);
                    endLng = bundle.getDouble("lng", -1);
                    city_editext_two.setText(city + district + area);
                } else {
                    // Code 7, the pickup search, also overwrites the start coordinates, so the
                    // last of codes 3, 6 or 7 wins.
                    quhuodizi.setText(city + district + area);
                    startLat = bundle.getDouble("lat", -1);
                    startLng = bundle.getDouble("lng", -1);
                }
                break;

            default:
                break;

        }

    }

    /**
     * The runnable quotes the price and reposts itself every second until it is removed in onDestroy or before payment.
     */
    Runnable priceRunnable = new Runnable() {
        @Override
        public void run() {
            getDispatchPrice();
            // Reposts itself 1 s after each quote regardless of the response, so quotes refresh
            // while the user edits weight, tip or addresses.
            handler.postDelayed(priceRunnable, 1000);
        }
    };
/**
 * Created on the thread that builds the activity, so priceRunnable runs there and can touch views.
 */
private Handler handler=new Handler();
    /**
     * Skips the request until a weight and the coordinates needed by the current mode are set,
     * mirroring the pay-button checks.
     */
    private void getDispatchPrice() {
        if (TextUtils
                .isEmpty(tv_weight.getText().toString())) {
            return;
        }
        if (typenumber == 1) {
            if (endLat == 0.0 || endLng == 0.0) {
                return;
            }
        } else {
            if (startLat == 0.0 || startLng == 0.0 || endLat == 0.0 || endLng == 0.0) {
                return;
            }
        }
        Map<String, Object> pricemap = new HashMap<>();
        // MainActivity.citycode is parsed as an integer area code.
        pricemap.put("areaCode", Integer.parseInt(MainActivity.citycode));
        // Start coordinates are sent whenever the end point is set, so in mode 1 an unset start
        // goes out as 0.0.
        if (endLat == 0.0 || endLng == 0.0) {
            pricemap.put("startLat", 0);
            pricemap.put("startLng", 0);

        } else {
            pricemap.put("startLat", startLat);
            pricemap.put("startLng", startLng);
        }
        pricemap.put("endLat", endLat);
        pricemap.put("endLng", endLng);
        // Tip and weight are parsed exactly as in the pay handler.
        if (!TextUtils.isEmpty(money_gratuity
                .getText().toString())) {
            pricemap.put("tipPrice", Integer.parseInt(money_gratuity
                    .getText().toString().substring(0, money_gratuity
                            .getText().toString().indexOf("元"))));
        } else {
            pricemap.put("tipPrice", 0);
        }
        pricemap.put("weight", Integer.parseInt(tv_weight.getText()
                .subSequence(0, tv_weight.getText().toString().indexOf("公")).toString()));
        // The reply callback updates the price and distance labels that the pay button later
        // parses.
        AndroidAppliation.getInstance().post.go("https://203.0.113.10/api/userOrder/getDispatchPrice", pricemap, new CallBack<Uploadmodel>() {

            @Override
            public void Success(Uploadmodel uploadmodel) {
                // Only state 200 with data updates the labels; any other state shows the server
                // message as a toast.
                if (uploadmodel.getState() == 200) {
                    if (uploadmodel.getData() != null){
                        // The ￥ prefix written here is what the pay handler strips off again.
                        tv_detail.setText("￥"+uploadmodel.getData().getSumBigDecimal());
                        gongli.setText(uploadmodel.getData().getMap().getMileages()
                                + "公里，" + tv_weight.getText());

                    }
                } else {
                    ToastManager.getInstance().showToast(uploadmodel.getMessage());
                }

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the callback ends the repeating quote so it no longer runs after the screen is
        // gone.
        handler.removeCallbacks(priceRunnable);
        // A newer instance may already have replaced the static reference, so only this object's
        // own reference is cleared.
        if (instance == this) {
            instance = null;
        }
    }

}
