/*
 * Screen on the help_get layout where the user picks one of five item categories from tappable
 * tiles, or leaves through the back view. Each tile maps to a fixed number from 0 to 4, and
 * selectType moves the highlight by restoring the previous tile's background before setting the
 * new one's.
 */
package com.velvatia.errands.activities;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import com.velvatia.errands.R;
import com.velvatia.errands.baseactivities.BaseActivity;

public class HelpGetActivity extends BaseActivity {
    private View v_goback;
    private LinearLayout ll_other;
    private LinearLayout ll_file;
    private LinearLayout ll_food;
    private LinearLayout ll_cake;
    private LinearLayout ll_key;
    //0：其他;1:文件;2:饭卡;3:蛋糕;4:钥匙;
    private int type = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.help_get);
        init();
    }

    private void init() {
        getAllViews();
        setListener();
    }

    private void getAllViews() {
        v_goback = findViewById(R.id.v_goback);
        ll_other = (LinearLayout) findViewById(R.id.ll_other);
        ll_file = (LinearLayout) findViewById(R.id.ll_file);
        ll_food = (LinearLayout) findViewById(R.id.ll_food);
        ll_cake = (LinearLayout) findViewById(R.id.ll_cake);
        ll_key = (LinearLayout) findViewById(R.id.ll_key);
    }

    private void setListener() {
        // A single listener serves all six views and dispatches on the clicked view's id.
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.v_goback:
                        HelpGetActivity.this.finish();
                        break;
                    case R.id.ll_other:
                        selectType(0);
                        break;
                    case R.id.ll_file:
                        selectType(1);
                        break;
                    case R.id.ll_food:
                        selectType(2);
                        break;
                    case R.id.ll_cake:
                        selectType(3);
                        break;
                    case R.id.ll_key:
                        selectType(4);
                        break;
                }
            }
        };
        v_goback.setOnClickListener(clickListener);
        ll_other.setOnClickListener(clickListener);
        ll_file.setOnClickListener(clickListener);
        ll_food.setOnClickListener(clickListener);
        ll_cake.setOnClickListener(clickListener);
        ll_key.setOnClickListener(clickListener);

    }

    /**
     * Re-selecting the current tile returns at once. Otherwise the old tile gets shape_21 and the
     * new one shape_20. Example: with type 2, tapping ll_key calls selectType(4), which sets
     * ll_food to shape_21 and ll_key to shape_20, then stores 4.
     */
    private void selectType(int selectType) {
        if (this.type == selectType) {
            return;
        }
        // Values outside 0 to 4 match no case; the listener only passes 0 to 4.
        switch (this.type) {
            case 0:
                ll_other.setBackgroundResource(R.drawable.shape_21);
                break;
            case 1:
                ll_file.setBackgroundResource(R.drawable.shape_21);
                break;
            case 2:
                ll_food.setBackgroundResource(R.drawable.shape_21);
                break;
            case 3:
                ll_cake.setBackgroundResource(R.drawable.shape_21);
                break;
            case 4:
                ll_key.setBackgroundResource(R.drawable.shape_21);
                break;
        }
        switch (selectType) {
            case 0:
                ll_other.setBackgroundResource(R.drawable.shape_20);
                break;
            case 1:
                ll_file.setBackgroundResource(R.drawable.shape_20);
                break;
            case 2:
                ll_food.setBackgroundResource(R.drawable.shape_20);
                break;
            case 3:
                ll_cake.setBackgroundResource(R.drawable.shape_20);
                break;
            case 4:
                ll_key.setBackgroundResource(R.drawable.shape_20);
                break;
        }
        // Assigned last, since the first switch needs the old value to find the tile to reset.
        this.type = selectType;
    }
}
