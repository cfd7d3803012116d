/*
 * Shows the user's account screen. onCreate drops the title bar and inflates the layout, then init
 * looks up the views, applies parameters and wires one shared click listener to them. onResume
 * refills the two text fields from the "phone" preference each time the screen comes back to the
 * front. Taps on the rows start other screens, pass extras such as an order tab index or an
 * address mode, or open the phone dialer.
 */
package com.velvatia.errands.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velvatia.errands.R;
import com.velvatia.errands.baseactivities.BaseActivity;
import com.velvatia.errands.manager.ToastManager;
import com.velvatia.errands.util.PreferencesUtils;

public class UserCentralActivity extends BaseActivity {

    private TextView nikename, number;
    private LinearLayout ll_balance, ll_all, ll_unpay, ll_unreceive, ll_running, ll_invite, ll_my_red_pakage,
            ll_address, ll_contact;
    private TextView tv_recharge;
    private ImageView iv_photo;
    private String hrardimage;
    private View v_goback;
    private ImageView iv_sys_message;
    private ImageView iv_sys_set;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, because Android throws once content
        // has been added to the window.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.user_central);
        init();
    }

    private void init() {
        // The order matters: setListener reads every view field, so the fields must be filled
        // first or it throws a NullPointerException.
        getAllView();
        setParams();
        setListener();
    }

    @Override
    public void onResume() {
        // The preference is read again on every resume, so a phone value changed on another screen
        // shows here on return.
        getuserinfo();
        super.onResume();
    }

    private void getuserinfo() {
        number.setText("账号" + PreferencesUtils.get(getActivity(), "phone", ""));
        nikename.setText("" + PreferencesUtils.get(getActivity(), "phone", ""));

        // With a single line and middle ellipsis, a long value keeps its start and its end visible
        // and drops characters from the middle.
        nikename.setSingleLine();
        nikename.setEllipsize(TextUtils.TruncateAt.MIDDLE);
    }

    private void getAllView() {
        v_goback = findViewById(R.id.v_goback);
        iv_sys_message = (ImageView) findViewById(R.id.iv_sys_message);
        iv_sys_set = (ImageView) findViewById(R.id.iv_sys_set);

        ll_balance = (LinearLayout) findViewById(R.id.ll_balance);

        ll_all = (LinearLayout) findViewById(R.id.ll_all);

        ll_unpay = (LinearLayout) findViewById(R.id.ll_unpay);

        ll_unreceive = (LinearLayout) findViewById(R.id.ll_unreceive);

        ll_running = (LinearLayout) findViewById(R.id.ll_running);

        ll_invite = (LinearLayout) findViewById(R.id.ll_invite);

        ll_my_red_pakage = (LinearLayout) findViewById(R.id.ll_my_red_pakage);

        ll_address = (LinearLayout) findViewById(R.id.ll_address);

        ll_contact = (LinearLayout) findViewById(R.id.ll_contact);

        tv_recharge = (TextView) findViewById(R.id.tv_recharge);
        iv_photo = (ImageView) findViewById(R.id.iv_photo);
        nikename = (TextView) findViewById(R.id.nikename);

        number = (TextView) findViewById(R.id.number);

    }

    private void setListener() {

        View.OnClickListener listener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The taps are routed by view id, and an id with no case reaches default and does
                // nothing.
                switch (v.getId()) {
                case R.id.iv_sys_set:// 设置
                    Intent i = new Intent();
                    i.setClass(UserCentralActivity.this, SystemSetActivity.class);
                    startActivity(i);
                    break;
                case R.id.iv_sys_message:// 消息
                    break;
                case R.id.iv_photo:

                    break;
                case R.id.ll_balance:
                    Intent balanceIntent = new Intent();
                    balanceIntent.setClass(UserCentralActivity.this, BalanceActivity.class);
                    startActivity(balanceIntent);
                    break;

                // The four order rows pass the indices 0 to 3 (all, unpay, unreceive, running) to
                // the same helper, so the order screen tells them apart only by this number.
                case R.id.ll_all:
                    gotoOrdersActivity(0);
                    break;

                case R.id.ll_unpay:
                    gotoOrdersActivity(1);
                    break;

                case R.id.ll_unreceive:
                    gotoOrdersActivity(2);
                    break;

                case R.id.ll_running:
                    gotoOrdersActivity(3);
                    break;

                case R.id.ll_invite:
                    ToastManager.getInstance().showToast("待开发");
                    break;

                case R.id.ll_my_red_pakage:
                    ToastManager.getInstance().showToast("待开发");
                    break;

                case R.id.ll_address:
                    Intent mIntent = new Intent();
                    mIntent.setClass(UserCentralActivity.this, AddressActivity.class);
                    // AddressActivity gets the string extra "type" set to "notype", and this key
                    // and value must stay in step with whatever reads them.
                    mIntent.putExtra("type", "notype");
                    startActivity(mIntent);
                    break;

                case R.id.ll_contact:

                    // ACTION_DIAL only opens the dialer with the number filled in and places no
                    // call, so no call permission is needed.
                    Intent phoneIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + "10000000000"));
                    startActivity(phoneIntent);

                    break;

                case R.id.tv_recharge:
                    Intent rechargeIntent = new Intent();
                    rechargeIntent.setClass(UserCentralActivity.this, RechargeActivity.class);
                    startActivity(rechargeIntent);
                    break;

                // finish closes this screen and returns to the one below it in the back stack.
                case R.id.v_goback:// go back
                    finish();
                    break;
                default:
                    break;
                }
            }
        };

        // Each view that has a case in the switch is registered here, 14 in all. A new case also
        // needs a line here, or its view never reaches the listener.
        v_goback.setOnClickListener(listener);
        iv_sys_message.setOnClickListener(listener);
        iv_sys_set.setOnClickListener(listener);
        iv_photo.setOnClickListener(listener);
        ll_all.setOnClickListener(listener);
        ll_unpay.setOnClickListener(listener);
        ll_unreceive.setOnClickListener(listener);
        ll_running.setOnClickListener(listener);
        ll_invite.setOnClickListener(listener);
        ll_balance.setOnClickListener(listener);
        ll_my_red_pakage.setOnClickListener(listener);
        ll_address.setOnClickListener(listener);
        ll_contact.setOnClickListener(listener);
        tv_recharge.setOnClickListener(listener);
    }

    /**
     * The parameter shadows the number TextView field, so inside this method number is the order
     * tab index, sent as the int extra "number".
     */
    private void gotoOrdersActivity(int number) {
        Intent mIntent = new Intent();
        mIntent.setClass(this, OrdersActivity.class);
        mIntent.putExtra("number", number);
        startActivity(mIntent);
    }

    private void setParams() {
    }

}
