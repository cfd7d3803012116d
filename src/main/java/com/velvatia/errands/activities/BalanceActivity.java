/*
 * Shows the balance details screen by hiding the window title and inflating the balance layout; no
 * data is loaded here.
 */
package com.velvatia.errands.activities;

import android.os.Bundle;
import android.view.Window;

import com.velvatia.errands.R;
import com.velvatia.errands.baseactivities.BaseActivity;

//零钱详情

public class BalanceActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.balance);
    }
}
