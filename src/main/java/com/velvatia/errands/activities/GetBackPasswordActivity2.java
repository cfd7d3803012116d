/*
 * Second step of password recovery: it takes the phone number passed in the "phone" extra and
 * requests an SMS verification code for it as soon as the screen opens. It then shows a 60-second
 * countdown, and a new request is refused until the countdown ends. A background thread posts one
 * message per second to a main-thread Handler, which updates the label and, at zero, hides it and
 * clears isGetting. The entered code is forwarded with the phone number to
 * GetBackPasswordActivity3.
 */
package com.velvatia.errands.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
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
import com.velvatia.errands.rxnet.base.BaseBean;
import com.velvatia.errands.rxnet.utils.MapUtils;
import com.velvatia.errands.rxurl.CallBack;
import com.velvatia.errands.util.NetUtil;

import java.util.HashMap;

public class GetBackPasswordActivity2 extends BaseActivity {
    private TextView tv_next;
    private ImageView re_close;
    private RelativeLayout re_header;
    private ImageView iv_logo;
    private ImageView iv_close;
    private EditText et_code;
    private TextView tv_time;
    private TextView tv_getcode;
    /**
     * True from the start of a code request until the countdown reaches zero; only the main thread
     * reads or writes it.
     */
    private boolean isGetting;
    /**
     * Built in onCreate with the no-argument constructor, so it runs on the main looper and may
     * touch views.
     */
    private Handler handler;
    private String phone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.back_password_step_2);
        phone = getIntent().getStringExtra("phone");
        init();
    }

    /**
     * Order matters: initHandler must run before startGetCode, because the countdown thread sends
     * to handler at once.
     */
    private void init() {
        getAllViews();
        setParams();
        setListener();
        initHandler();
        startGetCode();
    }

    private void getAllViews() {
        tv_next = (TextView) findViewById(R.id.tv_next);
        re_close = (ImageView) findViewById(R.id.re_close);
        re_close.setVisibility(View.VISIBLE);
        re_header = (RelativeLayout) findViewById(R.id.re_header);
        et_code = (EditText) findViewById(R.id.et_code);
        tv_time = (TextView) findViewById(R.id.tv_time);
        tv_getcode = (TextView) findViewById(R.id.tv_getcode);
    }

    private void initHandler() {
        handler = new Handler() {
            @Override
            public void handleMessage(android.os.Message msg) {
                super.handleMessage(msg);
                if (msg.what == 1) {
                    // At zero the label is reset to "60 s" for the next run, and clearing
                    // isGetting lets tv_getcode request a new code.
                    if (msg.arg1 == 0) {
                        tv_time.setVisibility(View.INVISIBLE);
                        tv_time.setText("60 s");
                        isGetting = false;
                    } else {
                        tv_time.setText(msg.arg1+" s");
                    }
                }

            }
        };
    }

    private void setParams() {
    }

    private void setListener() {
        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.tv_next:
                        doNext();
                        break;
                    case R.id.re_close:
                        finish();
                        break;
                    case R.id.tv_getcode:
                        startGetCode();
                        break;
                    case R.id.ll_input:
                        break;
                    default:
                        break;
                }
            }
        };
        tv_next.setOnClickListener(click);
        re_close.setOnClickListener(click);
        tv_getcode.setOnClickListener(click);
    }

    private void doNext() {
        String code = et_code.getText().toString().trim();
        // Only an empty entry is rejected; the code goes on as typed, minus surrounding spaces.
        if (code.equals("")) {
            ToastManager.getInstance().showToast("请输入验证码");
        } else {
            Intent intent = new Intent(GetBackPasswordActivity2.this, GetBackPasswordActivity3.class);
            intent.putExtra("phone", phone);
            intent.putExtra("code", code);
            startActivity(intent);
        }
    }

    private void startGetCode() {
        // A tap during a running countdown only shows a toast; no second request or thread starts.
        if (isGetting) {
            ToastManager.getInstance().showToast("验证码已发送,请不要重复操作");
            return;
        }
        isGetting = true;
        tv_time.setVisibility(View.VISIBLE);
        // The countdown below starts even when getCode returns early for lack of network.
        getCode();
        new Thread() {
            @Override
            public void run() {

                // Counts 60 down to 0 inclusive, 61 ticks about a second apart: the first shows
                // "60 s", and arg1 0 arrives after roughly 60 seconds. isDestroyed stops the ticks
                // once the activity is gone.
                for (int i = 60; i >= 0 && !isDestroyed(); i--) {
                    try {
                        android.os.Message myMessage = new android.os.Message();
                        myMessage.what = 1;
                        myMessage.arg1 = i;
                        handler.sendMessage(myMessage);
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();

                    }
                }

            }
        }.start();

    }


    private void getCode() {
        if (!NetUtil.isNetwork(this)) {
            ToastManager.getInstance().showToast("请检查您的网络");
            return;
        }
        // Request body: the phone number under "mobile" and type 4.
        HashMap<String, Object> map = new MapUtils().put("mobile", phone).put("type", 4).builder();
        AndroidAppliation.getInstance().post.go("https://203.0.113.10/api/Common/sendAndSaveCheckCode", map, new CallBack<BaseBean>() {
            @Override
            public void Success(BaseBean base) {
                // State 200 shows the "sent" toast; any other state shows the server's own
                // message.
                if (base.getState() == 200) {
                    ToastManager.getInstance().showToast("验证码已发送，请注意查收");
                } else {
                    ToastManager.getInstance().showToast(base.getMessage());
                }
            }

        });

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A first back-key press is consumed, so the screen is left through the close button or by
        // going on; repeat events from a held key reach the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
