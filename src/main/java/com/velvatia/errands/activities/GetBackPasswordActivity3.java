/*
 * Last step of password recovery: it takes the phone number and verification code passed from
 * GetBackPasswordActivity2, asks for the new password twice, and submits all three to the server.
 * Input is checked in order (both fields filled, both equal, network available), and the request
 * is sent only when every check passes. On a state of 200 it calls finalshActivity on the
 * application object and opens LoginActivity; otherwise the server's message is shown.
 */
package com.velvatia.errands.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velvatia.errands.AndroidAppliation;
import com.velvatia.errands.R;
import com.velvatia.errands.baseactivities.BaseActivity;
import com.velvatia.errands.manager.ToastManager;
import com.velvatia.errands.model.BeseMoel;
import com.velvatia.errands.rxnet.utils.MapUtils;
import com.velvatia.errands.rxurl.CallBack;
import com.velvatia.errands.util.NetUtil;

import java.util.HashMap;

public class GetBackPasswordActivity3 extends BaseActivity {
    private TextView tv_sure;
    private ImageView re_close;
    private RelativeLayout re_header;
    private EditText et_pwd;
    private EditText et_pwd_2;
    /**
     * Both come from the launching intent's extras and are sent unchanged with the new password;
     * this screen does not check the code.
     */
    private String code;
    private String phone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.set_password);
        phone = getIntent().getStringExtra("phone");
        code = getIntent().getStringExtra("code");
        init();
    }

    private void init() {
        getViews();
        setListener();
    }

    private void getViews() {
        re_close = (ImageView) findViewById(R.id.re_close);
        re_close.setVisibility(View.VISIBLE);
        re_header = (RelativeLayout) findViewById(R.id.re_header);
        et_pwd = (EditText) findViewById(R.id.et_pwd);
        et_pwd_2 = (EditText) findViewById(R.id.et_pwd_2);
        tv_sure = (TextView) findViewById(R.id.tv_sure);
    }

    private void setListener() {
        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.tv_sure:
                        doForget();
                        break;
                    case R.id.re_close:
                        finish();
                        break;
                    default:
                        break;
                }
            }
        };
        re_close.setOnClickListener(click);
        tv_sure.setOnClickListener(click);
    }

    private void doForget() {
        String pwd = et_pwd.getText().toString().trim();
        String pwd2 = et_pwd_2.getText().toString().trim();
        // Values are trimmed first, so a field holding only spaces counts as empty, and leading or
        // trailing spaces never become part of the password.
        if (pwd.equals("") || pwd2.equals("")) {
            ToastManager.getInstance().showToast("密码不能为空");
        } else {
            if (!pwd.equals(pwd2)) {
                ToastManager.getInstance().showToast("两次输入的密码不一致");
            } else {
                if (!NetUtil.isNetwork(GetBackPasswordActivity3.this)) {
                    ToastManager.getInstance().showToast("请检查您的网络");
                    return;
                }
                // Request body: "mobile", "newPwd", "code" and type 2; only the first field's
                // value is sent, which the equality check above has made identical to the second.
                HashMap<String, Object> map = new MapUtils().put("mobile", phone).put("newPwd", pwd).put("code",
                        code).put("type", 2).builder();
                AndroidAppliation.getInstance().post.go("https://203.0.113.10/api/user/updatePwd", map,
                        new CallBack<BeseMoel>() {
                            @Override
                            public void Success(BeseMoel moel) {
                                // Any state other than 200 leaves the user on this screen with
                                // both fields as typed, so they can correct them and retry.
                                if (moel.getState() == 200) {
                                    AndroidAppliation.getInstance().finalshActivity();
                                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                                    startActivity(intent);

                                } else {
                                    ToastManager.getInstance().showToast(moel.getMessage());
                                }
                            }
                        }, true);
            }
        }
    }

}
