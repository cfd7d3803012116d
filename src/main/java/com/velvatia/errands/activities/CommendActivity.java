/*
 * Lets a customer rate the delivery person for an order. When the screen is created it binds the
 * views, posts the delivery id to fetch the courier's nickname, service count, service score and
 * avatar, and wires one shared click listener. Star taps and the eight tag taps change two fields,
 * starLevel and evaluateType, and repaint the controls so that only the current choice is
 * highlighted. The commit button reads those fields, the typed remark and the ids from the
 * launching intent, and posts them. A 200 state shows a success toast and starts MainActivity.
 */
package com.velvatia.errands.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.velvatia.errands.AndroidAppliation;
import com.velvatia.errands.R;
import com.velvatia.errands.baseactivities.BaseActivity;
import com.velvatia.errands.manager.ToastManager;
import com.velvatia.errands.model.CommendBean;
import com.velvatia.errands.model.DeliverInfoBean;
import com.velvatia.errands.rxnet.base.BaseBean;
import com.velvatia.errands.rxnet.utils.MapUtils;
import com.velvatia.errands.rxurl.CallBack;
import com.velvatia.errands.util.ImgloadUtils;

import java.util.HashMap;

/**
 * All click handlers and the submit path share the instance fields, so the values sent are
 * whatever the last star tap and the last tag tap left behind.
 */
public class CommendActivity extends BaseActivity {
    private View v_goback;
    private TextView tvTitle;
    /**
     * Fresco drawee view that receives the courier avatar once the info request succeeds.
     */
    private SimpleDraweeView iv_photo;
    /**
     * The five star images. A tap on star n marks stars 1 to n selected and the rest unselected.
     */
    private ImageView star1,star2,star3,star4,star5;
    /**
     * Eight single-choice tag views. The tapped one gets the highlighted background and text
     * colour, and the other seven are reset.
     */
    private TextView commend1,commend2,commend3,commend4,commend5,commend6,commend7,commend8;
    private EditText etContent;
    private TextView tvCommit;
    private ImageView ivPhone;
    /**
     * Set only by a successful delivery-info response. They keep their layout text if the request
     * fails or returns a state other than 200.
     */
    private TextView tvUserName,tvUserScore,Service_points;

    // Star rating sent to the server: two points per selected star
    private int starLevel = 10;
    /**
     * Tag choice sent as evaluateType, from 1 to 8, matching commend1 to commend8. It starts at 1,
     * so a submit without any tag tap still sends 1.
     */
    private int evaluateType =1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate must run before setContentView and the view lookups that follow.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.commend);
        // Runs after the content view is set, because every lookup in init needs the inflated
        // layout.
        init();
    }

    /**
     * The order matters. Views are bound first, then the courier details are requested, then
     * listeners are attached.
     */
    private void init() {
        // Must come first because both the info callback and the listener write to these fields.
        // Calling them before binding would use null fields.
        getAllViews();
        // The key is "deliverid", read as an int. When the extra is missing, the request goes out
        // with -1.
        int deliverId = getIntent().getIntExtra("deliverid",-1);
        // Runs asynchronously, so the screen responds to taps before the courier details arrive.
        getDeliveryInfo(deliverId);
        setListener();
    }

    /**
     * Only binds views and sets the title. No data is loaded here.
     */
    private void getAllViews() {
        v_goback = findViewById(R.id.v_goback);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        // The title text means "Evaluate".
        tvTitle.setText("评价");
        iv_photo = (SimpleDraweeView) findViewById(R.id.iv_photo);
        star1 = (ImageView) findViewById(R.id.iv_star_1);
        star2 = (ImageView) findViewById(R.id.iv_star_2);
        star3 = (ImageView) findViewById(R.id.iv_star_3);
        star4 = (ImageView) findViewById(R.id.iv_star_4);
        star5 = (ImageView) findViewById(R.id.iv_star_5);
        commend1 = (TextView) findViewById(R.id.commend_1);
        commend2 = (TextView) findViewById(R.id.commend_2);
        commend3 = (TextView) findViewById(R.id.commend_3);
        commend4 = (TextView) findViewById(R.id.commend_4);
        commend5 = (TextView) findViewById(R.id.commend_5);
        commend6 = (TextView) findViewById(R.id.commend_6);
        commend7 = (TextView) findViewById(R.id.commend_7);
        commend8 = (TextView) findViewById(R.id.commend_8);
        etContent = (EditText) findViewById(R.id.et_content);
        tvCommit = (TextView) findViewById(R.id.tv_commit);
        tvUserName = (TextView) findViewById(R.id.tv_user_name);
        tvUserScore = (TextView) findViewById(R.id.tv_user_score);
        Service_points = (TextView) findViewById(R.id.Service_points);
    }
    private void getDeliveryInfo(int deliverId) {
        // MapUtils builds the parameter map by chaining put calls and ending with builder().
        MapUtils  mapUtils = new MapUtils();
        HashMap<String ,Object> params = mapUtils.put("deliveryId",deliverId).builder();
        // Posts through the application-wide post client. The response is parsed into
        // DeliverInfoBean and passed to Success.
        AndroidAppliation.getInstance().post.go("https://203.0.113.10/api/userOrder/getDeliveryInfo", params, new CallBack<DeliverInfoBean>() {
            @Override
            public void Success(DeliverInfoBean bean) {
                // Only state 200 fills the header. Any other state is ignored without a message to
                // the user.
                if (bean.getState()==200){
                    tvUserName.setText(bean.getData().getDeliveryIdNickName());
                    // The labels mean "Service count:" and "Service score:" and are followed by
                    // the numbers from the response. For example, a count of 12 displays as
                    // "服务次数：12".
                    tvUserScore.setText("服务次数："+bean.getData().getServiceNumber());
                    Service_points.setText("服务分："+bean.getData().getServiceScore());
                    // Loads the avatar URL into the drawee view through the project's Fresco
                    // helper.
                    ImgloadUtils.frescoLoad(iv_photo, bean.getData().getDeliveryAvatarUrl());
                }
            }
        });
    }

    /**
     * Attaches a single listener to every clickable view, so every click goes through one dispatch
     * point.
     */
    private void setListener() {
        // One listener serves all fifteen clickable views and dispatches on the view id. A new
        // clickable view needs both a case here and a setOnClickListener call below.
        View.OnClickListener onClickListener = new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                // Ids with no matching case fall through the switch and do nothing.
                switch (view.getId()){
                    case R.id.v_goback:
                        // Closes the screen without submitting anything.
                        finish();
                        break;
                    case R.id.tv_commit:
                    // Submits the current starLevel and evaluateType. Nothing checks that the
                    // remark box has text.
                    commitCommend();
                        break;
                    // Each star case repaints all five stars, not only the tapped one. Tapping a
                    // lower star after a higher one therefore clears the higher stars. starLevel
                    // is twice the star count, so star 3 gives 6.
                    case R.id.iv_star_1:
                        star1.setImageResource(R.mipmap.icon_star_selected);
                        star2.setImageResource(R.mipmap.icon_star_unslect);
                        star3.setImageResource(R.mipmap.icon_star_unslect);
                        star4.setImageResource(R.mipmap.icon_star_unslect);
                        star5.setImageResource(R.mipmap.icon_star_unslect);
                        // One star sends 2. The scale runs 2, 4, 6, 8, 10.
                        starLevel = 2;
                        break;
                    case R.id.iv_star_2:
                        star1.setImageResource(R.mipmap.icon_star_selected);
                        star2.setImageResource(R.mipmap.icon_star_selected);
                        star3.setImageResource(R.mipmap.icon_star_unslect);
                        star4.setImageResource(R.mipmap.icon_star_unslect);
                        star5.setImageResource(R.mipmap.icon_star_unslect);
                        starLevel = 4;
                        break;
                    case R.id.iv_star_3:
                        star1.setImageResource(R.mipmap.icon_star_selected);
                        star2.setImageResource(R.mipmap.icon_star_selected);
                        star3.setImageResource(R.mipmap.icon_star_selected);
                        star4.setImageResource(R.mipmap.icon_star_unslect);
                        star5.setImageResource(R.mipmap.icon_star_unslect);
                        starLevel = 6;
                        break;
                    case R.id.iv_star_4:
                        star1.setImageResource(R.mipmap.icon_star_selected);
                        star2.setImageResource(R.mipmap.icon_star_selected);
                        star3.setImageResource(R.mipmap.icon_star_selected);
                        star4.setImageResource(R.mipmap.icon_star_selected);
                        star5.setImageResource(R.mipmap.icon_star_unslect);
                        starLevel = 8;
                        break;
                    case R.id.iv_star_5:
                        star1.setImageResource(R.mipmap.icon_star_selected);
                        star2.setImageResource(R.mipmap.icon_star_selected);
                        star3.setImageResource(R.mipmap.icon_star_selected);
                        star4.setImageResource(R.mipmap.icon_star_selected);
                        star5.setImageResource(R.mipmap.icon_star_selected);
                        // Matches the field's starting value of 10, so five stars and no star tap
                        // send the same level.
                        starLevel = 10;
                        break;
                    // Every tag case follows one pattern. The tapped tag gets shape_6 with
                    // color01D19F, every other tag gets shape_12 with colorFFFFFF, and
                    // evaluateType takes the tag's number.
                    case R.id.commend_1:
                        commend1.setBackgroundResource(R.drawable.shape_6);
                        commend1.setTextColor(getResources().getColor(R.color.color01D19F));
                        commend2.setBackgroundResource(R.drawable.shape_12);
                        commend2.setTextColor(getResources().getColor(R.color.colorFFFFFF));
                        commend3.setBackgroundResource(R.drawable.shape_12);
                        commend3.setTextColor(getResources().getColor(R.color.colorFFFFFF));
                        commend4.setBackgroundResource(R.drawable.shape_12);
                        commend4.setTextColor(getResources().getColor(R.color.colorFFFFFF));
                        commend5.setBackgroundResource(R.drawable.shape_12);
                        commend5.setTextColor(getResources().getColor(R.color.colorFFFFFF));
                        commend6.setBackgroundResource(R.drawable.shape_12);
                        commend6.setTextColor(getResources().getColor(R.color.colorFFFFFF));
                        commend7.setBackgroundResource(R.drawable.shape_12);
                        commend7.setTextColor(getResources().getColor(R.color.colorFFFFFF));
                        commend8.setBackgroundResource(R.drawable.shape_12);
                        commend8.setTextColor(getResources().getColor(R.color.colorFFFFFF));
                        // Choosing commend1 sets 1, the same as the default.
                        evaluateType =1;
                        break;

                    case R.id.commend_2:
                        commend1.setBackgroundResource(R.drawable.shape_12);
                        commend1.setTextColor(getResources().getColor(R.color.colorFFFFFF));
                        commend2.setBackgroundResource(R.drawable.shape_6);
                        commend2.setTextColor(getResources().getColor(R.color.color01D19F));
                        commend3.setBackgroundResource(R.drawable.shape_12);
                        commend3.setTextColor(getResources().getColor(R.color.colorFFFFFF));
                        commend4.setBackgroundResource(R.drawable.shape_12);
                        commend4.setTextColor(getResources().getColor(R.color.colorFFFFFF));
                        commend5.setBackgroundResource(R.drawable.shape_12);
                        commend5.setTextColor(getResources().getColor(R.color.colorFFFFFF));
                        commend6.setBackgroundResource(R.drawable.shape_12);
                        commend6.setTextColor(getResources().getColor(R.color.colorFFFFFF));
                        commend7.setBackgroundResource(R.drawable.shape_12);
                        commend7.setTextColor(getResources().getColor(R.color.colorFFFFFF));
                        commend8.setBackgroundResource(R.drawable.shape_12);
                        commend8.setTextColor(getResources().getColor(R.color.colorFFFFFF));
                        // Tapping the same tag again only redraws it and keeps the value.
                        evaluateType =2;

                        break;
                    case R.id.commend_3:
                        commend1.setBackgroundResource(R.drawable.shape_12);
                        commend1.setTextColor(getResources().getColor(R.color.colorFFFFFF));
                        commend2.setBackgroundResource(R.drawable.shape_12);
                        commend2.setTextColor(getResources().getColor(R.color.colorFFFFFF));
                        commend3.setBackgroundResource(R.drawable.shape_6);
                        commend3.setTextColor(getResources().getColor(R.color.color01D19F));
                        commend4.setBackgroundResource(R.drawable.shape_12);
                        commend4.setTextColor(getResources().getColor(R.color.colorFFFFFF));
                        commend5.setBackgroundResource(R.drawable.shape_12);
                        commend5.setTextColor(getResources().getColor(R.color.colorFFFFFF));
                        commend6.setBackgroundResource(R.drawable.shape_12);
                        commend6.setTextColor(getResources().getColor(R.color.colorFFFFFF));
                        commend7.setBackgroundResource(R.drawable.shape_12);
                        commend7.setTextColor(getResources().getColor(R.color.colorFFFFFF));
                        commend8.setBackgroundResource(R.drawable.shape_12);
                        commend8.setTextColor(getResources().getColor(R.color.colorFFFFFF));
                        evaluateType =3;
                        break;
                    case R.id.commend_4:
                        commend1.setBackgroundResource(R.drawable.shape_12);
                        commend1.setTextColor(getResources().getColor(R.color.colorFFFFFF));
                        commend2.setBackgroundResource(R.drawable.shape_12);
                        commend2.setTextColor(getResources().getColor(R.color.colorFFFFFF));
                        commend3.setBackgroundResource(R.drawable.shape_12);
                        commend3.setTextColor(getResources().getColor(R.color.colorFFFFFF));
                        commend4.setBackgroundResource(R.drawable.shape_6);
                        commend4.setTextColor(getResources().getColor(R.color.color01D19F));
                        commend5.setBackgroundResource(R.drawable.shape_12);
                        commend5.setTextColor(getResources().getColor(R.color.colorFFFFFF));
                        commend6.setBackgroundResource(R.drawable.shape_12);
                        commend6.setTextColor(getResources().getColor(R.color.colorFFFFFF));
                        commend7.setBackgroundResource(R.drawable.shape_12);
                        commend7.setTextColor(getResources().getColor(R.color.colorFFFFFF));
                        commend8.setBackgroundResource(R.drawable.shape_12);
                        commend8.setTextColor(getResources().getColor(R.color.colorFFFFFF));
                        evaluateType =4;

                        break;
                    case R.id.commend_5:
                        commend1.setBackgroundResource(R.drawable.shape_12);
                        commend1.setTextColor(getResources().getColor(R.color.colorFFFFFF));
                        commend2.setBackgroundResource(R.drawable.shape_12);
                        commend2.setTextColor(getResources().getColor(R.color.colorFFFFFF));
                        commend3.setBackgroundResource(R.drawable.shape_12);
                        commend3.setTextColor(getResources().getColor(R.color.colorFFFFFF));
                        commend4.setBackgroundResource(R.drawable.shape_12);
                        commend4.setTextColor(getResources().getColor(R.color.colorFFFFFF));
                        commend5.setBackgroundResource(R.drawable.shape_6);
                        commend5.setTextColor(getResources().getColor(R.color.color01D19F));
                        commend6.setBackgroundResource(R.drawable.shape_12);
                        commend6.setTextColor(getResources().getColor(R.color.colorFFFFFF));
                        commend7.setBackgroundResource(R.drawable.shape_12);
                        commend7.setTextColor(getResources().getColor(R.color.colorFFFFFF));
                        commend8.setBackgroundResource(R.drawable.shape_12);
                        commend8.setTextColor(getResources().getColor(R.color.colorFFFFFF));
                        evaluateType =5;

                        break;
                    case R.id.commend_6:
                        commend1.setBackgroundResource(R.drawable.shape_12);
                        commend1.setTextColor(getResources().getColor(R.color.colorFFFFFF));
                        commend2.setBackgroundResource(R.drawable.shape_12);
                        commend2.setTextColor(getResources().getColor(R.color.colorFFFFFF));
                        commend3.setBackgroundResource(R.drawable.shape_12);
                        commend3.setTextColor(getResources().getColor(R.color.colorFFFFFF));
                        commend4.setBackgroundResource(R.drawable.shape_12);
                        commend4.setTextColor(getResources().getColor(R.color.colorFFFFFF));
                        commend5.setBackgroundResource(R.drawable.shape_12);
                        commend5.setTextColor(getResources().getColor(R.color.colorFFFFFF));
                        commend6.setBackgroundResource(R.drawable.shape_6);
                        commend6.setTextColor(getResources().getColor(R.color.color01D19F));
                        commend7.setBackgroundResource(R.drawable.shape_12);
                        commend7.setTextColor(getResources().getColor(R.color.colorFFFFFF));
                        commend8.setBackgroundResource(R.drawable.shape_12);
                        commend8.setTextColor(getResources().getColor(R.color.colorFFFFFF));
                        evaluateType =6;

                        break;
                    case R.id.commend_7:
                        commend1.setBackgroundResource(R.drawable.shape_12);
                        commend1.setTextColor(getResources().getColor(R.color.colorFFFFFF));
                        commend2.setBackgroundResource(R.drawable.shape_12);
                        commend2.setTextColor(getResources().getColor(R.color.colorFFFFFF));
                        commend3.setBackgroundResource(R.drawable.shape_12);
                        commend3.setTextColor(getResources().getColor(R.color.colorFFFFFF));
                        commend4.setBackgroundResource(R.drawable.shape_12);
                        commend4.setTextColor(getResources().getColor(R.color.colorFFFFFF));
                        commend5.setBackgroundResource(R.drawable.shape_12);
                        commend5.setTextColor(getResources().getColor(R.color.colorFFFFFF));
                        commend6.setBackgroundResource(R.drawable.shape_12);
                        commend6.setTextColor(getResources().getColor(R.color.colorFFFFFF));
                        commend7.setBackgroundResource(R.drawable.shape_6);
                        commend7.setTextColor(getResources().getColor(R.color.color01D19F));
                        commend8.setBackgroundResource(R.drawable.shape_12);
                        commend8.setTextColor(getResources().getColor(R.color.colorFFFFFF));
                        evaluateType =7;
                        break;
                    // The last tag. A ninth tag would need a new field, a new case, and a reset
                    // line added to every existing case.
                    case R.id.commend_8:
                        commend1.setBackgroundResource(R.drawable.shape_12);
                        commend1.setTextColor(getResources().getColor(R.color.colorFFFFFF));
                        commend2.setBackgroundResource(R.drawable.shape_12);
                        commend2.setTextColor(getResources().getColor(R.color.colorFFFFFF));
                        commend3.setBackgroundResource(R.drawable.shape_12);
                        commend3.setTextColor(getResources().getColor(R.color.colorFFFFFF));
                        commend4.setBackgroundResource(R.drawable.shape_12);
                        commend4.setTextColor(getResources().getColor(R.color.colorFFFFFF));
                        commend5.setBackgroundResource(R.drawable.shape_12);
                        commend5.setTextColor(getResources().getColor(R.color.colorFFFFFF));
                        commend6.setBackgroundResource(R.drawable.shape_12);
                        commend6.setTextColor(getResources().getColor(R.color.colorFFFFFF));
                        commend7.setBackgroundResource(R.drawable.shape_12);
                        commend7.setTextColor(getResources().getColor(R.color.colorFFFFFF));
                        commend8.setBackgroundResource(R.drawable.shape_6);
                        commend8.setTextColor(getResources().getColor(R.color.color01D19F));
                        evaluateType =8;

                        break;
                }
            }
        };
        // Registers the shared listener. A view left out of this list never reaches the switch.
        v_goback.setOnClickListener(onClickListener);
        star1.setOnClickListener(onClickListener);
        star2.setOnClickListener(onClickListener);
        star3.setOnClickListener(onClickListener);
        star4.setOnClickListener(onClickListener);
        star5.setOnClickListener(onClickListener);
        commend1.setOnClickListener(onClickListener);
        commend2.setOnClickListener(onClickListener);
        commend3.setOnClickListener(onClickListener);
        commend4.setOnClickListener(onClickListener);
        commend5.setOnClickListener(onClickListener);
        commend6.setOnClickListener(onClickListener);
        commend7.setOnClickListener(onClickListener);
        commend8.setOnClickListener(onClickListener);
        // The commit button shares the listener, so each tap sends a new request.
        tvCommit.setOnClickListener(onClickListener);
    }

    /**
     * Builds the evaluation from the screen state and the launching intent, then posts it.
     */
    private void commitCommend() {
        // An empty box sends an empty remark string.
        String content = etContent.getText().toString();
        // These three ids are string extras. getStringExtra returns null for a missing extra, and
        // that null is passed to put unchanged.
        String orderId =getIntent().getStringExtra("orderId");
        String userId =getIntent().getStringExtra("userId");
        String deliveryId=getIntent().getStringExtra("deliveryId");

        MapUtils mapUtils = new MapUtils();
        // Sends evaluateType (1 to 8), starLevel (2 to 10 in steps of two), the remark text, and
        // the order, courier and user ids.
        HashMap<String ,Object> params = mapUtils.put("evaluateType",evaluateType).put("orderId",orderId).
                put("remark",content).put("starLevel",starLevel).put("deliveryId",deliveryId).put("userId",userId).builder();
        // The response is typed as BaseBean wrapping CommendBean. Only its state and message are
        // read here.
        AndroidAppliation.getInstance().post.go("https://203.0.113.10/api/userOrder/userEvaluateDelivery", params, new CallBack<BaseBean<CommendBean>>() {
            @Override
            public void Success(BaseBean<CommendBean> bean) {
                // On state 200, a toast meaning "Evaluation submitted successfully" is shown and
                // MainActivity is started.
                if (bean.getState()==200){
                    ToastManager.getInstance().showToast("评价提交成功");
                    startActivity(new Intent(CommendActivity.this,MainActivity.class));

                }else{
                    // Any other state shows the server's message text as the toast.
                    ToastManager.getInstance().showToast(bean.getMessage());
                }
            }
        });
    }
}
