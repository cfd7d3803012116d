/*
 * Settings page whose entries open the edit-profile, change-phone and change-password pages, or
 * log out. All views share one click listener that dispatches on the view id. logout clears stored
 * preferences, opens the login page and closes every page in the application's list.
 */
package com.velvatia.errands.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.velvatia.errands.AndroidAppliation;
import com.velvatia.errands.R;
import com.velvatia.errands.baseactivities.BaseActivity;
import com.velvatia.errands.manager.ToastManager;
import com.velvatia.errands.util.PreferencesUtils;

/**
 * 设置：编辑资料、更换手机号、修改密码、退出登录
 */

public class SystemSetActivity extends BaseActivity {
    /**
     * Kept as plain Views because only click listeners are attached to them.
     */
    private View v_goback, tv_edit_data, tv_change_phone, tv_change_password, tv_logout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.system_set);
        getAllViews();
        setListener();
    }

    private void getAllViews() {
        v_goback = findViewById(R.id.v_goback);
        tv_edit_data = findViewById(R.id.tv_edit_data);
        tv_change_phone = findViewById(R.id.tv_change_phone);
        tv_change_password = findViewById(R.id.tv_change_password);
        tv_logout = findViewById(R.id.tv_logout);
    }

    private void setListener() {
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.v_goback:
                        finish();
                        break;
                    case R.id.tv_edit_data://编辑资料
                        startActivity(new Intent(getActivity(), EditDataActivity.class));
                        break;
                    case R.id.tv_change_phone://更换手机号
                        startActivity(new Intent(getActivity(), ChangePhoneActivity.class));
                        break;
                    case R.id.tv_change_password://修改密码
                        startActivity(new Intent(getActivity(), ChangePasswordActivity.class));
                        break;
                    case R.id.tv_logout://退出登录
                        logout();
                        break;
                    default:
                        break;
                }
            }
        };
        v_goback.setOnClickListener(listener);
        tv_edit_data.setOnClickListener(listener);
        tv_change_phone.setOnClickListener(listener);
        tv_change_password.setOnClickListener(listener);
        tv_logout.setOnClickListener(listener);
    }

    /**
     * 清空本地的 token、userid、phone，关闭所有页面回到登录
     */
    private void logout() {
        // clearAll runs first, so nothing from the old session is still stored when the login page
        // starts.
        PreferencesUtils.clearAll(getActivity());
        ToastManager.getInstance().showToast("已退出登录");
        Intent intent = new Intent(getActivity(), LoginActivity.class);
        // startActivity only queues the launch, so the new login page does not yet exist when
        // finalshActivity runs and is not finished by it. Every page already in the application's
        // list is finished.
        startActivity(intent);
        AndroidAppliation.getInstance().finalshActivity();
    }
}
