/*
 * Lets the user fill in a delivery address, either blank or prefilled for editing, and posts it to
 * the server. onCreate reads the extras passed in by AddressActivity. init then finds the views,
 * fills them according to the "type" extra and wires one shared click listener. Picking a street
 * opens Searchaddress for a result, and onActivityResult writes that result back into the
 * coordinates and the street label. Tapping finish checks four fields and sends either an add or
 * an update request. The static AddressActivity.iscontrol flag tells the list screen whether to
 * reload when it resumes: true on back, false after a successful save.
 */
package com.velvatia.errands.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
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
import com.velvatia.errands.model.BeseMoel;
import com.velvatia.errands.rxurl.CallBack;
import com.velvatia.errands.util.PreferencesUtils;
import com.velvatia.errands.util.common;

import java.util.HashMap;
import java.util.Map;

/**
 * 添加所有的地址
 */


public class AddAddressActivity extends BaseActivity {
    private View v_goback;
    private TextView tv_title;
    private TextView tv_address;
    private TextView tv_finish;
    /**
     * Coordinates sent with the request. They start as the "lat"/"lng" extras (-1 when absent) and
     * are overwritten by whatever Searchaddress returns.
     */
    private double latitude = 0.0;
    private double longitude = 0.0;
    private LinearLayout ll_address;
    private LinearLayout ll_set_default;
    private ImageView iv_switch;
    /**
     * Current state of the default-address switch, toggled by setSwitch and posted as 1 or 0.
     */
    private boolean isDefault;
    private EditText et_username;
    private EditText et_phone;
    private EditText et_address_detail;
    private String address;
    private int province;
    private String street;
    private String lat;
    private String lng;
    private String mobile;
    private String realName;
    private String area = "";
    private String city = "";
    private String district;
    private String type = "";
    private int describeContents;
    /**
     * Numeric region codes taken from the launching intent. They are posted as they are, -1 when
     * the extra was missing, and the search result does not change them.
     */
    private int newarea;
    private int newcity;
    private int newisDefault;
    /**
     * Server id of the address being edited, sent as "addressId" only in edit mode.
     */
    private int id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be called before setContentView; Android rejects window features requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.add_address);
        Intent intent = getIntent();
        address = intent.getStringExtra("address");
        newarea = intent.getIntExtra("area", -1);
        newcity = intent.getIntExtra("city", -1);
        // isDefault arrives as an int, with 1 meaning default; setParams turns it into the boolean
        // switch state.
        newisDefault = intent.getIntExtra("isDefault", -1);
        latitude = intent.getDoubleExtra("lat", -1);
        longitude = intent.getDoubleExtra("lng", -1);
        mobile = intent.getStringExtra("mobile");
        province = intent.getIntExtra("province", -1);
        realName = intent.getStringExtra("realName");
        street = intent.getStringExtra("street");
        type = intent.getStringExtra("type");
        id = intent.getIntExtra("id", -1);
        // init must run after setContentView so that findViewById can find the layout's views.
        init();
    }

    private void init() {
        getAllViews();
        // setParams uses the views found just above, so this order cannot change.
        setParams();
        setListener();
    }

    /**
     * 获取所有的view
     */
    private void getAllViews() {
        v_goback = findViewById(R.id.v_goback);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_address = (TextView) findViewById(R.id.tv_address);
        tv_finish = (TextView) findViewById(R.id.tv_finish);
        et_username = (EditText) findViewById(R.id.et_username);
        et_phone = (EditText) findViewById(R.id.et_phone);
        et_address_detail = (EditText) findViewById(R.id.et_address_detail);
        ll_address = (LinearLayout) findViewById(R.id.ll_address);
        ll_set_default = (LinearLayout) findViewById(R.id.ll_set_default);
        iv_switch = (ImageView) findViewById(R.id.iv_switch);

    }

    /**
     * 设置参数
     */
    private void setParams() {
        // Only the exact value "edit" prefills the form. Any other type, such as "noedit" from the
        // list screen, leaves the fields blank and shows the add title.
        if (type.equals("edit")) {
            tv_title.setText("编辑地址");
            if (newisDefault == 1) {
                isDefault = true;
                iv_switch.setImageResource(R.mipmap.icon_switch_on);
            } else {
                isDefault = false;
                iv_switch.setImageResource(R.mipmap.icon_switch_off);
            }

            // Empty or null extras are skipped so the layout's own hints stay visible.
            if (!TextUtils.isEmpty(address)) {
                et_address_detail.setText(address);
            }

            if (!TextUtils.isEmpty(street)) {
                // The street field doubles as the label for the picked location, and its text is
                // later sent as "street".
                tv_address.setText(street);
            }

            if (!TextUtils.isEmpty(mobile)) {
                et_phone.setText(mobile);
            }
            if (!TextUtils.isEmpty(realName)) {
                et_username.setText(realName);
            }
        } else {//添加地址
            tv_title.setText("添加地址");
        }
    }

    /**
     * 设置点击监听
     */
    private void setListener() {
        View.OnClickListener li = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.v_goback:
                        // Setting iscontrol before finishing stops AddressActivity.onResume from
                        // clearing and refetching the list when nothing was saved.
                        AddressActivity.iscontrol = true;
                        common.finishActivity(AddAddressActivity.this);
                        break;
                    case R.id.ll_address://地址的选择
                        Intent intent = new Intent(getActivity(), Searchaddress.class);
                        intent.putExtra("type", "AddAddressActivity");
                        // Request code 1 is the only one onActivityResult handles.
                        startActivityForResult(intent, 1);
                        break;
                    case R.id.tv_finish://完成
                        adduseraddres();
                        break;
                    case R.id.ll_set_default:
                        setSwitch();
                        break;
                }
            }
        };
        v_goback.setOnClickListener(li);
        ll_address.setOnClickListener(li);
        ll_set_default.setOnClickListener(li);
        tv_finish.setOnClickListener(li);
    }

    private void setSwitch() {
        // Flips the flag and the icon together so the picture always matches the value that will
        // be posted.
        if (isDefault == true) {
            isDefault = false;
            iv_switch.setImageResource(R.mipmap.icon_switch_off);
        } else {
            isDefault = true;
            iv_switch.setImageResource(R.mipmap.icon_switch_on);
        }
    }

    /**
     * 添加地址
     */
    private void adduseraddres() {
        // Checks run in screen order and stop at the first empty field, so each tap shows only one
        // toast.
        if (TextUtils.isEmpty(tv_address.getText().toString())) {
            ToastManager.getInstance().showToast("请选择地址");
            return;
        }
        if (TextUtils.isEmpty(et_username.getText().toString())) {
            ToastManager.getInstance().showToast("请输入收货人");
            return;
        }
        if (TextUtils.isEmpty(et_phone.getText().toString())) {
            ToastManager.getInstance().showToast("请输入联系电弧");
            return;
        }
        if (TextUtils.isEmpty(et_address_detail.getText().toString())) {
            ToastManager.getInstance().showToast("请输入详细地址");
            return;
        }

        // The map keys are the server's form field names, and the values mix ints, doubles and
        // strings.
        Map<String, Object> map = new HashMap<>();
        map.put("area", newarea);
        map.put("city", newcity);
        if (isDefault == false) {
            map.put("isDefault", 0);
        } else {
            map.put("isDefault", 1);
        }
        map.put("lat", latitude);
        map.put("lng", longitude);
        // Falls back to -1 when no user id is stored in preferences.
        map.put("userId", PreferencesUtils.get(AddAddressActivity.this, "userid", -1));
        map.put("province", province);
        map.put("address", et_address_detail.getText().toString());
        map.put("mobile", et_phone.getText().toString());
        map.put("realName", et_username.getText().toString());
        map.put("street", tv_address.getText().toString());
        String url;
        // Both endpoints get the same payload; the update request differs only by the extra
        // addressId.
        if (type.equals("edit")) {
            url = "https://203.0.113.10/api/user/updateUserAddress";
            map.put("addressId", id);
        } else {
            url = "https://203.0.113.10/api/user/addUserAddress";
        }
        // The trailing true is passed through to the shared post helper. The callback acts only on
        // state 200; any other state leaves this screen open.
        AndroidAppliation.getInstance().post.go(url, map, new CallBack<BeseMoel>() {
            @Override
            public void Success(BeseMoel moel) {
                if (moel.getState() == 200) {
                    // Clearing the flag makes AddressActivity reload its list on resume, so the
                    // saved address appears.
                    AddressActivity.iscontrol = false;
                    finish();
                }
            }
        }, true);
    }


    /**
     * 接受包返回数据
     *
     * @param requestCode
     * @param resultCode
     * @param intent
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        switch (requestCode) {
            case 1:
                // When the picker returns no data, the current selection and coordinates are kept.
                if (intent == null || intent.getExtras() == null) {
                    return;
                }
                Bundle mBundle = intent.getExtras();
                area = mBundle.getString("area");
                city = mBundle.getString("city");
                // These replace the coordinates that came with the launching intent, so the posted
                // lat/lng follow the latest pick.
                latitude = mBundle.getDouble("JD");
                longitude = mBundle.getDouble("WD");
                describeContents = mBundle.getInt("describeContents");
                district = mBundle.getString("district");
                // Only the picked "area" string is shown, and adduseraddres later sends this label
                // text as "street".
                tv_address.setText(area);
                break;
        }

    }

    /**
     * 点击手机返回键关闭页面
     *
     * @param keyCode 码
     * @param event   事件
     * @return boole
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Repeat events are ignored, so holding the key finishes the screen only once. It also
        // sets iscontrol, just like the on-screen back button.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            AddressActivity.iscontrol = true;
            common.finishActivity(AddAddressActivity.this);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
