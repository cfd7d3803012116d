/*
 * Runs the login screen, which offers two modes: a password login and an SMS login, switched by
 * `loginWay`. On create it reads the stored "token" preference. Any value other than the "-1"
 * default counts as a past login, so the screen jumps straight to `MainActivity` and finishes. A
 * password login checks the phone number, the password and the network, then posts to
 * `RxUrl.LOGIN`; a reply with state 200 stores the phone, token and user id in preferences before
 * opening `MainActivity`. An SMS login only checks the phone number and hands it to
 * `SmsLoginStepTwoActivity` as the "phone" extra.
 */
package com.velvatia.errands.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velvatia.errands.AndroidAppliation;
import com.velvatia.errands.R;
import com.velvatia.errands.baseactivities.BaseActivity;
import com.velvatia.errands.control.PublicVariable;
import com.velvatia.errands.manager.ToastManager;
import com.velvatia.errands.model.Login_model;
import com.velvatia.errands.rxurl.CallBack;
import com.velvatia.errands.rxurl.RxUrl;
import com.velvatia.errands.util.NetUtil;
import com.velvatia.errands.util.PreferencesUtils;
import com.velvatia.errands.util.common;

import java.util.HashMap;
import java.util.Map;

/**
 * 登录界面
 */

public class LoginActivity extends BaseActivity {
    /**
     * Set to the newest instance in `onCreate` and cleared in `onDestroy` only while it still
     * points at that same instance, so destroying an older instance leaves a newer one's reference
     * in place.
     */
    public  static Activity context;

    //声明控件标记用的变量
    private int loginWay = 1;
    /**
     * Exactly one of these two panels is visible at a time: the password panel while `loginWay` is
     * 1, the SMS panel while it is 2.
     */
    private LinearLayout ll_pwd_login,ll_phone_login;
    /**
     * `et_pwd_phone` and `et_pwd` feed the password login; `et_sms_phone` feeds `doNext` and is
     * the field that `iv_delete` clears.
     */
    private EditText et_pwd_phone,et_sms_phone,et_pwd;
    private TextView tv_sms,tv_password,tv_login,
            tv_register,tv_forget_assword, tv_next;
    private RelativeLayout re_header;
    private ImageView iv_delete;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before `setContentView`, because Android rejects window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.login);
        context=this;
        // 进行屏幕分辨率适配
        PublicVariable.AppLayout.setLayoutNum(this);

        //已经登录过就直接去主界面
        if(!PreferencesUtils.get(AndroidAppliation.getInstance().getActivity(), "token", "-1").equals("-1")){
            // `finish()` does not end `onCreate`, so `init()` below still binds the views even on
            // this path.
            common.gotoActivity(this, MainActivity.class);//跳转到主页
            finish();
        }
        init();
    }


    /**
     * 初始化
     */
    private void init() {
        // The views must be found first, because `setListener` attaches to the fields this fills.
        getAllViews();
        setListener();
    }

    private void getAllViews() {
        tv_sms = (TextView) findViewById(R.id.tv_sms);
        tv_password = (TextView) findViewById(R.id.tv_password);
        tv_login = (TextView) findViewById(R.id.tv_login);
        tv_register = (TextView) findViewById(R.id.tv_register);
        tv_forget_assword = (TextView) findViewById(R.id.tv_forget_assword);
        tv_next = (TextView) findViewById(R.id.tv_next);

        ll_pwd_login = (LinearLayout) findViewById(R.id.ll_pwd_login);
        ll_phone_login = (LinearLayout) findViewById(R.id.ll_phone_login);
        et_pwd_phone = (EditText) findViewById(R.id.et_pwd_phone);
        et_sms_phone = (EditText) findViewById(R.id.et_sms_phone);
        et_pwd = (EditText) findViewById(R.id.et_pwd);

        re_header = (RelativeLayout) findViewById(R.id.re_header);
        iv_delete = (ImageView) findViewById(R.id.iv_delete);
    }

    private void setListener() {
        View.OnClickListener mMyOnClickListener =new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // One shared listener serves every clickable view, and the view id picks the
                // action.
                switch (view.getId()) {
                    case R.id.tv_sms://短信登录
                        selectSmsLogin();
                        break;
                    case R.id.tv_password://密码登录
                        selectPwdLogin();
                        break;
                    case R.id.tv_login://登录
                        //手机号登录，需要调接口,先判断手机号是否合法
                        String phone = et_pwd_phone.getText().toString().trim();
                        String pwd = et_pwd.getText().toString().trim();
                        // The values were trimmed above, so input made only of spaces counts as
                        // empty here.
                        if (phone.equals("")) {
                            ToastManager.getInstance().showToast("请输入手机号");
                            return;
                        }
                        if (pwd.equals("")) {
                            ToastManager.getInstance().showToast("请输入密码");
                            return;
                        }
                        // The same rule is used in `doNext`: the number must start with "1" and be
                        // exactly 11 characters. For example, 11 characters starting with "1"
                        // pass, while 10 characters, or any number starting with "2", get the
                        // error toast.
                        if (phone.startsWith("1") && phone.length() == 11) {
                            // Without a network the request is never sent; only a toast is shown.
                            if(NetUtil.isNetwork(LoginActivity.this)){
                                loginDo(phone,pwd);
                            }else {
                                ToastManager.getInstance().showToast("请检查您的网络");
                            }
                        }else {
                            ToastManager.getInstance().showToast("请输入正确的手机号");
                        }
                        break;
                    case R.id.tv_register://注册
                        //跳转到注册界面
                        Intent intent = new Intent();
                        intent.setClass(LoginActivity.this,RegisterActivity.class);
                        startActivity(intent);
                        break;
                    case R.id.tv_forget_assword://忘记密码
                        //跳转到找回密码的界面
                        Intent intent1 = new Intent();
                        intent1.setClass(LoginActivity.this,GetBackPasswordActivity.class);
                        startActivity(intent1);
                        break;
                    case R.id.tv_next://下一步
                        doNext();
                        break;
                    case R.id.iv_delete://清空手机号输入框
                        // Clears only the SMS phone field; the password panel's fields are left as
                        // they are.
                        et_sms_phone.setText("");
                        break;
                    default:
                        break;
                }
            }
        };
        tv_sms.setOnClickListener(mMyOnClickListener);
        tv_password.setOnClickListener(mMyOnClickListener);
        tv_login.setOnClickListener(mMyOnClickListener);
        tv_register.setOnClickListener(mMyOnClickListener);
        tv_forget_assword.setOnClickListener(mMyOnClickListener);
        tv_next.setOnClickListener(mMyOnClickListener);
        iv_delete.setOnClickListener(mMyOnClickListener);

    }

    /**
     * 选择短信登录
     */
    private void selectSmsLogin() {
        // Repeat taps on the active tab do nothing. Switching shows the SMS panel and marks the
        // selected tab at 14sp in `color01D19F`, while the other tab drops to 12sp in
        // `color666666`.
        if(loginWay != 2){
            loginWay = 2;
            ll_pwd_login.setVisibility(View.GONE);
            ll_phone_login.setVisibility(View.VISIBLE);
            tv_password.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
            tv_sms.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
            tv_password.setTextColor(getResources().getColor(R.color.color666666));
            tv_sms.setTextColor(getResources().getColor(R.color.color01D19F));
        }

    }

    /**
     * 密码登录界面
     */
    private void selectPwdLogin() {
        // Mirror of `selectSmsLogin`, restoring the password panel and swapping the tab sizes and
        // colours back.
        if(loginWay != 1){
            loginWay = 1;
            ll_pwd_login.setVisibility(View.VISIBLE);
            ll_phone_login.setVisibility(View.GONE);
            tv_password.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
            tv_sms.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
            tv_password.setTextColor(getResources().getColor(R.color.color01D19F));
            tv_sms.setTextColor(getResources().getColor(R.color.color666666));
        }
    }

    /**
     * 下一步操作,手机短信登录操作
     */
    private void doNext() {
        String phone = et_sms_phone.getText().toString().trim();
        if (phone.equals("")) {
            ToastManager.getInstance().showToast("请输入手机号码");
            return;
        }
        // On success the phone number travels as the "phone" extra, and this screen stays open
        // under the next step.
        if (phone.startsWith("1") && phone.length() == 11) {
            //可以跳转到第二步
            Intent mIntent = new Intent();
            mIntent.putExtra("phone",phone);
            common.gotoActivity(LoginActivity.this, SmsLoginStepTwoActivity.class, mIntent);
        }else {
            ToastManager.getInstance().showToast("请输入正确的手机号码");
        }

    }
    /**
     * 密码登录
     */
    public void loginDo(final String phone, String password){
        // The server expects the fields "mobile" and "password".
        Map<String,String> map = new HashMap<>();
        map.put("mobile",phone);
        map.put("password",password);
        AndroidAppliation.getInstance().post.go(RxUrl.LOGIN, map, new CallBack<Login_model>() {
            @Override
            public void Success(Login_model login_model) {
                // Only state 200 counts as success; any other state shows the server's message,
                // and nothing is stored.
                if(login_model.getState() == 200){
                    ToastManager.getInstance().showToast("登录成功");
                    PreferencesUtils.put(LoginActivity.this.getActivity(),"phone",phone);//保存手机号
                    //保存token
                    if(login_model.getData() != null){
                        // A blank token is not written, so the previous value stays, or the "-1"
                        // default that `onCreate` checks.
                        if(!TextUtils.isEmpty(login_model.getData().getUserToken())){
                            PreferencesUtils.put(LoginActivity.this.getActivity(),"token",login_model.getData().getUserToken());
                        }
                        // A user id of -1 is treated as absent and is not stored.
                        if(!(login_model.getData().getUserId() == -1)){
                            PreferencesUtils.put(LoginActivity.this.getActivity(),"userid",login_model.getData().getUserId());
                        }
                    }
                    common.gotoActivity(LoginActivity.this, MainActivity.class);//跳转到主页
                    // Finishing here keeps the back key from returning to the login screen.
                    LoginActivity.this.finish();
                }else {
                    ToastManager.getInstance().showToast(login_model.getMessage());
                }
            }
        }, true);
    }

    /**
     * 回退键的提示退出
     */
    private long time;
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Exit needs two back presses within 1200 ms, and key auto-repeats (repeat count above 0)
        // are ignored. For example, with `time` still 0, a first press only toasts and records the
        // time; a second press 800 ms later finishes the app, while one 1500 ms later toasts again
        // and restarts the window.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            long currentTime = System.currentTimeMillis();
            if ((currentTime - time) > 1200) {
                time = currentTime;
                ToastManager.getInstance().showToast("再按一次退出应用");
            } else {
                common.finishActivity(LoginActivity.this);
            }
            // Returning true consumes the back key, so the default back handling never runs.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // Hands this instance to the application object's `removeActivity` before the static
        // reference is cleared.
        AndroidAppliation.getInstance().removeActivity(this);
        if (context == this) {
            context = null;
        }
    }

}
