/*
 * Shows the invite screen from the invite layout without a title bar, with no further behaviour.
 */
package com.velvatia.errands.activities;

import android.os.Bundle;
import android.view.Window;

import com.velvatia.errands.R;
import com.velvatia.errands.baseactivities.BaseActivity;

public class InviteActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 设置为无标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.invite);
    }
}
