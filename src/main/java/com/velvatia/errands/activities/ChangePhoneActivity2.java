/*
 * Second step of a phone number change: the user types a new number, requests a code for it, and
 * submits both with the old number and code carried over from ChangePhoneActivity through the
 * intent. It reuses the first step's layout and countdown: a background thread posts the remaining
 * seconds to a main-thread Handler, and isGettingCode blocks repeat requests until the count
 * reaches zero. When the update succeeds the stored preferences are cleared, the login screen is
 * opened and finalshActivity is called on the application instance.
 */
package com.velvatia.errands.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.velvatia.errands.AndroidAppliation;
import com.velvatia.errands.R;
import com.velvatia.errands.baseactivities.BaseActivity;
import com.velvatia.errands.manager.ToastManager;
import com.velvatia.errands.model.BeseMoel;
import com.velvatia.errands.rxnet.utils.MapUtils;
import com.velvatia.errands.rxurl.CallBack;
import com.velvatia.errands.util.NetUtil;
import com.velvatia.errands.util.PreferencesUtils;
import com.velvatia.errands.util.common;

import java.util.HashMap;

public class ChangePhoneActivity2 extends BaseActivity {
    private View v_goback;
    private TextView tv_title;
    private EditText et_phone;
    private EditText et_code;
    private TextView tv_getcode;
    private TextView tv_next;
    /**
     * Old number and code from the first step's extras; they are null if the activity starts
     * without them and are sent unchanged with the update.
     */
    private String oldPhone;
    private String oldCode;
    private Handler handler;
    private boolean isGettingCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Reuses the first step's layout; here the phone field stays editable and empty.
        setContentView(R.layout.change_phone);
        oldPhone = getIntent().getStringExtra("phone");
        oldCode = getIntent().getStringExtra("code");
        init();
    }

    /**
     * Views are bound first because setParams and setListener use them; the handler is created on
     * the main thread before any click can start a countdown.
     */
    private void init() {
        getAllViews();
        setParams();
        setListener();
        initHandler();
    }

    private void getAllViews() {
        v_goback = findViewById(R.id.v_goback);
        tv_title = (TextView) findViewById(R.id.tv_title);
        et_phone = (EditText) findViewById(R.id.et_phone);
        et_code = (EditText) findViewById(R.id.et_code);
        tv_getcode = (TextView) findViewById(R.id.tv_getcode);
        tv_next = (TextView) findViewById(R.id.tv_next);
        // Unlike the first step the field is neither filled from preferences nor disabled, so the
        // user types the new number.
        et_phone.setHint("请输入新手机号");


    }

    private void setParams() {
        tv_title.setText("更换手机号");
    }

    private void setListener() {
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.v_goback:
                        common.finishActivity(ChangePhoneActivity2.this);
                        break;
                    case R.id.tv_getcode:
                        getCode();
                        break;
                    case R.id.tv_next:
                        doNext();
                        break;
                }
            }
        };
        v_goback.setOnClickListener(listener);
        tv_getcode.setOnClickListener(listener);
        tv_next.setOnClickListener(listener);
    }

    private void initHandler() {
        handler = new Handler() {
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    // arg1 holds the seconds left; at zero the label is restored and another code
                    // request is allowed.
                    if (msg.arg1 == 0) {
                        tv_getcode.setText("获取验证码");
                        isGettingCode = false;
                    } else {
                        tv_getcode.setText(msg.arg1 + " s");
                    }
                }
            }

        };

    }

    //获取验证码
    private void getCode() {
        String phone_num = et_phone.getText().toString().trim();
        if (phone_num.equals("")) {
            ToastManager.getInstance().showToast("请输入手机号码");
        }
        // The new number must start with 1 and be exactly 11 characters long, the same rule as the
        // first step.
        if (!phone_num.startsWith("1") || phone_num.length() != 11) {
            ToastManager.getInstance().showToast("请输入正确的手机号");
            return;
        } else {
            // While a countdown is running, further taps are ignored with no message.
            if (isGettingCode) {
                return;
            }
            if (!NetUtil.isNetwork(this)) {
                ToastManager.getInstance().showToast("请检查您的网络");
                return;
            }
            doGetCode(phone_num);
            startTime();

        }
    }

    // 开始倒计时。
    private void startTime() {
        isGettingCode = true;
        new Thread() {
            public void run() {
                // Sends 61 messages, from 60 down to 0, one second apart, and stops once the
                // activity is destroyed.
                for (int i = 60; i >= 0 && !isDestroyed(); i--) {
                    try {
                        Message msg = new Message();
                        msg.what = 1;
                        msg.arg1 = i;
                        handler.sendMessage(msg);
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

            }
        }.start();
    }

    //获取验证码网络请求
    private void doGetCode(String phone_num) {
        if (!NetUtil.isNetwork(this)) {
            ToastManager.getInstance().showToast("请检查您的网络");
            return;
        }
        // 动态传参
        HashMap map = new MapUtils()
                .put("mobile", phone_num)
                .put("type", 4)
                .builder();
        // MapUtils builds the map through chained puts; mobile and type match the first step's
        // request, so the code goes to the number typed on this screen.
        AndroidAppliation.getInstance().post.go("https://203.0.113.10/api/Common/sendAndSaveCheckCode", map, new CallBack<BeseMoel>() {
            @Override
            public void Success(BeseMoel response) {
                if (response.getState() == 200) {
                    ToastManager.getInstance().showToast("验证码已发送，请注意查收");
                } else {
                    ToastManager.getInstance().showToast(response.getMessage());
                }
            }
        }, true);
    }

    private void doNext() {
        final String phone_num = et_phone.getText().toString().trim();
        String code = et_code.getText().toString().trim();
        if (phone_num.equals("")) {
            ToastManager.getInstance().showToast("请输入手机号码");
        }
        if (code.equals("")) {
            ToastManager.getInstance().showToast("请输入验证码");
            return;
        }
        if (!phone_num.startsWith("1") || phone_num.length() != 11) {
            ToastManager.getInstance().showToast("请输入正确的手机号");
            return;
        } else {
            // The network is checked only after validation passes, so invalid input gets its own
            // message first.
            if (!NetUtil.isNetwork(this)) {
                ToastManager.getInstance().showToast("请检查您的网络");
                return;
            }
            // 动态传参
            HashMap map = new MapUtils()
                    .put("oldPhoneNumber",oldPhone)
                    .put("oldCheckCode", oldCode)
                    .put("newPhoneNumber", phone_num)
                    .put("newCheckCode", code)
                    .builder();
            // The update posts four values: the old number and code from the first step and the
            // new number and code typed here.
            AndroidAppliation.getInstance().post.go("https://203.0.113.10/api/user/updateUserPhone", map, new CallBack<BeseMoel>() {
                @Override
                public void Success(BeseMoel response) {
                    // Only state 200 leads to the login screen; the toast,
                    // PreferencesUtils.clearAll, the LoginActivity start and the finalshActivity
                    // call run in that order.
                    if (response != null && response.getState() == 200) {
                        ToastManager.getInstance().showToast("手机号修改成功");
                        PreferencesUtils.clearAll(getActivity());
                        Intent intent = new Intent(getActivity(), LoginActivity.class);
                        startActivity(intent);
                        AndroidAppliation.getInstance().finalshActivity();
                    }else {
                        // Any other state shows the server's message and leaves the user on this
                        // screen to try again.
                        ToastManager.getInstance().showToast(response.getMessage());
                    }

                }
            }, true);
        }
    }
}
