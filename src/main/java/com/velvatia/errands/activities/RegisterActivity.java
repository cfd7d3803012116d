/*
 * Registers an account from a phone number, an SMS code and a password. getCode checks the number
 * and the network, locks itself with isGetting, starts a 60-second countdown and requests a code.
 * The countdown listener rewrites the button text and releases the lock at the end. register
 * checks all three fields and the network, posts them, and finishes the page on state 200.
 */
package com.velvatia.errands.activities;

import android.os.Bundle;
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
import com.velvatia.errands.rxurl.RxUrl;
import com.velvatia.errands.util.CountTimerUtils;
import com.velvatia.errands.util.NetUtil;

import java.util.HashMap;

/**
 * 注册：手机号、验证码、密码
 */

public class RegisterActivity extends BaseActivity {
    private View v_goback;
    private EditText et_phone, et_code, et_pwd;
    private TextView tv_getcode, tv_register;
    /**
     * Shared by getCode and the countdown listener registered in setListener, and cancelled in
     * onDestroy.
     */
    private CountTimerUtils timer = new CountTimerUtils();
    /**
     * True from the moment a code is requested until the countdown reports its end, which blocks
     * repeat requests in the meantime.
     */
    private boolean isGetting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.register);
        getAllViews();
        setListener();
    }

    private void getAllViews() {
        v_goback = findViewById(R.id.v_goback);
        et_phone = (EditText) findViewById(R.id.et_phone);
        et_code = (EditText) findViewById(R.id.et_code);
        et_pwd = (EditText) findViewById(R.id.et_pwd);
        tv_getcode = (TextView) findViewById(R.id.tv_getcode);
        tv_register = (TextView) findViewById(R.id.tv_register);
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
                    case R.id.tv_register:
                        register();
                        break;
                    default:
                        break;
                }
            }
        };
        v_goback.setOnClickListener(click);
        tv_getcode.setOnClickListener(click);
        tv_register.setOnClickListener(click);
        timer.setOnCountTimeListener(new CountTimerUtils.OnCountTimeListener() {
            @Override
            public void onTime(int day, int hour, int minute, int second) {
                // A negative second is treated as the end signal. Otherwise minutes are folded
                // into seconds: for example, minute 1 and second 5 show "65 s".
                if (second < 0) {
                    isGetting = false;
                    tv_getcode.setText("重新获取");
                } else {
                    tv_getcode.setText((minute * 60 + second) + " s");
                }
            }
        });
    }

    private boolean checkPhone(String phone) {
        // Checks only for a leading "1" and a length of 11 characters. A failing number also gets
        // the toast here, so callers just return.
        if (phone.startsWith("1") && phone.length() == 11) {
            return true;
        }
        ToastManager.getInstance().showToast("请输入正确的手机号码");
        return false;
    }

    private void getCode() {
        if (isGetting) {
            ToastManager.getInstance().showToast("验证码已发送,请不要重复操作");
            return;
        }
        String phone = et_phone.getText().toString().trim();
        if (!checkPhone(phone)) {
            return;
        }
        if (!NetUtil.isNetwork(this)) {
            ToastManager.getInstance().showToast("请检查您的网络");
            return;
        }
        // The lock and countdown start before the reply arrives, so even a rejected request keeps
        // the button counting down until the timer ends.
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

    private void register() {
        String phone = et_phone.getText().toString().trim();
        String code = et_code.getText().toString().trim();
        String pwd = et_pwd.getText().toString().trim();
        if (!checkPhone(phone)) {
            return;
        }
        // The inputs are trimmed above, so fields holding only whitespace count as empty.
        if (code.equals("")) {
            ToastManager.getInstance().showToast("请输入验证码");
            return;
        }
        if (pwd.equals("")) {
            ToastManager.getInstance().showToast("请输入密码");
            return;
        }
        if (!NetUtil.isNetwork(this)) {
            ToastManager.getInstance().showToast("请检查您的网络");
            return;
        }
        // The values are sent as typed, after trimming; the password is not transformed here.
        HashMap<String, Object> map = new MapUtils().put("mobile", phone).put("code", code)
                .put("password", pwd).builder();
        AndroidAppliation.getInstance().post.go(RxUrl.REGISTER, map, new CallBack<BeseMoel>() {
            @Override
            public void Success(BeseMoel moel) {
                if (moel.getState() == 200) {
                    ToastManager.getInstance().showToast("注册成功，请登录");
                    finish();
                } else {
                    ToastManager.getInstance().showToast(moel.getMessage());
                }
            }
        }, true);
    }

    @Override
    protected void onDestroy() {
        // Stops the countdown so its listener no longer updates the views of a destroyed page.
        timer.cancel();
        super.onDestroy();
    }
}
