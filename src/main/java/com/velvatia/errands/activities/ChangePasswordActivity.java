/*
 * Shows the change-password screen by hiding the window title and inflating its layout; no input
 * handling or requests happen here.
 */
package com.velvatia.errands.activities;

import android.os.Bundle;
import android.view.Window;

import com.velvatia.errands.R;
import com.velvatia.errands.baseactivities.BaseActivity;

public class ChangePasswordActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.change_password);
    }
}
