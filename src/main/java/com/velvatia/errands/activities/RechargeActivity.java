/*
 * Shows the recharge layout with only its back control wired, and that control finishes the page.
 * Nothing else in the layout gets a listener here.
 */
package com.velvatia.errands.activities;

import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.velvatia.errands.R;
import com.velvatia.errands.baseactivities.BaseActivity;

//充值

public class RechargeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, or Android rejects the window feature request.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.recharge);
        findViewById(R.id.v_goback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
