/*
 * First step of password recovery: it checks that the typed number is non-empty, starts with 1 and
 * is 11 characters long, then opens GetBackPasswordActivity2 with the number in the phone extra.
 * The back view closes the screen with finish.
 */
package com.velvatia.errands.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velvatia.errands.R;
import com.velvatia.errands.baseactivities.BaseActivity;
import com.velvatia.errands.manager.ToastManager;
import com.velvatia.errands.util.common;

public class GetBackPasswordActivity extends BaseActivity {
    private TextView tv_next;
    private EditText et_phone;
    private RelativeLayout re_header;
    private RelativeLayout re_back;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //去掉Activity的标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.getback_password);
        init();
    }
    private void init() {
        getAllViews();
        setParams();
        setListener();
        initReceiver();
    }

    private void getAllViews() {
        et_phone = (EditText) findViewById(R.id.et_phone);
        tv_next = (TextView) findViewById(R.id.tv_next);
        re_header = (RelativeLayout) findViewById(R.id.re_header);

    }
    private void setParams() {

    }

    private void setListener() {
        View.OnClickListener listener=new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()){
                    case R.id.v_goback:
                        finish();
                        break;
                    case R.id.tv_next:
                        deNext();
                        break;
                   
                }

            }
        };

        tv_next.setOnClickListener(listener);
        // The back view is looked up here because getAllViews keeps no field for it; its click
        // reaches the v_goback case above.
        findViewById(R.id.v_goback).setOnClickListener(listener);
    }
    private void deNext() {
        String phone_num = et_phone.getText().toString().trim();
        // An empty number gets its own message and returns before the format check.
        if (phone_num.equals("")){
            ToastManager.getInstance().showToast("请输入手机号码");
            return;
        }
        // For example, 10000000000 passes (11 characters, starting with 1), while 1234 fails the
        // length test.
        if (!phone_num.startsWith("1")||phone_num.length()!=11){
            ToastManager.getInstance().showToast("请输入正确手机号码");
            return;

        }else {
            Intent intent = new Intent();
            // The trimmed number travels to the next screen in the phone extra.
            intent.putExtra("phone", phone_num);
            common.gotoActivity(GetBackPasswordActivity.this,GetBackPasswordActivity2.class,intent );
        }

    }
    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    private void initReceiver() {

    }

}
