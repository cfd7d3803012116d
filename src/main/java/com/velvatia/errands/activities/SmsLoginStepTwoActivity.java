/*
 * Second step of SMS login for the phone number passed in the "phone" extra. A code is requested
 * as soon as the page opens, guarded by the isGetting lock and a 60-second countdown, and the
 * button can request another once the countdown ends. loginDo posts the phone and code. On state
 * 200 it stores the phone, token and user id, opens MainActivity, and closes both the saved
 * LoginActivity and this page.
 */
package com.velvatia.errands.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.velvatia.errands.AndroidAppliation;
import com.velvatia.errands.R;
import com.velvatia.errands.baseactivities.BaseActivity;
import com.velvatia.errands.manager.ToastManager;
import com.velvatia.errands.model.BeseMoel;
import com.velvatia.errands.model.Login_model;
import com.velvatia.errands.rxnet.utils.MapUtils;
import com.velvatia.errands.rxurl.CallBack;
import com.velvatia.errands.rxurl.RxUrl;
import com.velvatia.errands.util.CountTimerUtils;
import com.velvatia.errands.util.NetUtil;
import com.velvatia.errands.util.PreferencesUtils;
import com.velvatia.errands.util.common;

import java.util.HashMap;

/**
 * 短信登录第二步：进入即发送验证码，60秒后可重新获取
 */

public class SmsLoginStepTwoActivity extends BaseActivity {
    private View v_goback;
    private TextView tv_phone, tv_getcode, tv_login;
    private EditText et_code;
    private String phone;
    private CountTimerUtils timer = new CountTimerUtils();
    private boolean isGetting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.sms_login_two);
        // Read before getCode runs, because both the displayed text and the request use it.
        phone = getIntent().getStringExtra("phone");
        getAllViews();
        setListener();
        tv_phone.setText("验证码将发送至 " + phone);
        // Called after setListener so the countdown listener is already registered when the timer
        // starts.
        getCode();
    }

    private void getAllViews() {
        v_goback = findViewById(R.id.v_goback);
        tv_phone = (TextView) findViewById(R.id.tv_phone);
        tv_getcode = (TextView) findViewById(R.id.tv_getcode);
        tv_login = (TextView) findViewById(R.id.tv_login);
        et_code = (EditText) findViewById(R.id.et_code);
    }

    private void setListener() {
        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.v_goback:
                        finish();
                        break;
                    case R.id.tv_getcode:
                        getCode();
                        break;
                    case R.id.tv_login:
                        loginDo();
                        break;
                    default:
                        break;
                }
            }
        };
        v_goback.setOnClickListener(click);
        tv_getcode.setOnClickListener(click);
        tv_login.setOnClickListener(click);
        timer.setOnCountTimeListener(new CountTimerUtils.OnCountTimeListener() {
            @Override
            public void onTime(int day, int hour, int minute, int second) {
                // A negative second ends the countdown and frees the button. Otherwise, for
                // example, minute 0 and second 42 show "42 s".
                if (second < 0) {
                    isGetting = false;
                    tv_getcode.setText("重新获取");
                } else {
                    tv_getcode.setText((minute * 60 + second) + " s");
                }
            }
        });
    }

    private void getCode() {
        if (isGetting) {
            ToastManager.getInstance().showToast("验证码已发送,请不要重复操作");
            return;
        }
        if (!NetUtil.isNetwork(this)) {
            ToastManager.getInstance().showToast("请检查您的网络");
            return;
        }
        // The lock is set before the request is sent, so a failed or rejected request still waits
        // out the countdown.
        isGetting = true;
        timer.startTimer(60 * 1000, 1000);
        HashMap<String, Object> map = new MapUtils().put("mobile", phone).put("type", 4).builder();
        AndroidAppliation.getInstance().post.go(RxUrl.GET_CODE, map, new CallBack<BeseMoel>() {
            @Override
            public void Success(BeseMoel base) {
                if (base.getState() == 200) {
                    ToastManager.getInstance().showToast("验证码已发送，请注意查收");
                } else {
                    ToastManager.getInstance().showToast(base.getMessage());
                }
            }
        });
    }

    /**
     * 验证码登录，保存手机号、token、userid，和密码登录一样
     */
    private void loginDo() {
        String code = et_code.getText().toString().trim();
        // The code is trimmed, so an entry of only spaces is rejected here too.
        if (code.equals("")) {
            ToastManager.getInstance().showToast("请输入验证码");
            return;
        }
        if (!NetUtil.isNetwork(this)) {
            ToastManager.getInstance().showToast("请检查您的网络");
            return;
        }
        HashMap<String, Object> map = new MapUtils().put("mobile", phone).put("code", code).builder();
        AndroidAppliation.getInstance().post.go(RxUrl.FAST_LOGIN, map, new CallBack<Login_model>() {
            @Override
            public void Success(Login_model login_model) {
                if (login_model.getState() == 200) {
                    ToastManager.getInstance().showToast("登录成功");
                    // The phone is saved on every successful login, even when the reply carries no
                    // data.
                    PreferencesUtils.put(getActivity(), "phone", phone);//保存手机号
                    if (login_model.getData() != null) {
                        // An empty token is not written, so whatever is already stored under
                        // "token" stays as it was.
                        if (!TextUtils.isEmpty(login_model.getData().getUserToken())) {
                            PreferencesUtils.put(getActivity(), "token", login_model.getData().getUserToken());
                        }
                        // A user id of -1 is skipped in the same way.
                        if (!(login_model.getData().getUserId() == -1)) {
                            PreferencesUtils.put(getActivity(), "userid", login_model.getData().getUserId());
                        }
                    }
                    common.gotoActivity(SmsLoginStepTwoActivity.this, MainActivity.class);//跳转到主页
                    // LoginActivity.context is a static reference. When it is set, that login page
                    // is finished as well; when it is null, only this page closes.
                    if (LoginActivity.context != null) {
                        LoginActivity.context.finish();
                    }
                    finish();
                } else {
                    ToastManager.getInstance().showToast(login_model.getMessage());
                }
            }
        }, true);
    }

    @Override
    protected void onDestroy() {
        // Cancels the countdown so it stops updating this page's views after destruction.
        timer.cancel();
        super.onDestroy();
    }
}
