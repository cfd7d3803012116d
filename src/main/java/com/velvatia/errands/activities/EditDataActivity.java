/*
 * Edits the user's profile, prefilling the nickname and avatar URL from intent extras. Pressing
 * the keyboard's go action with a non-empty nickname posts it to the server and closes the screen
 * on success. Tapping the photo row opens the image picker; the chosen image is uploaded on a
 * background thread through UploadImgUtils, and the returned URL is loaded into the avatar view
 * and posted as the new head image. Both requests send the user id read from preferences, or -1
 * when none is stored.
 */
package com.velvatia.errands.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.velvatia.errands.AndroidAppliation;
import com.velvatia.errands.R;
import com.velvatia.errands.baseactivities.BaseActivity;
import com.velvatia.errands.manager.ToastManager;
import com.velvatia.errands.model.BeseMoel;
import com.velvatia.errands.model.UserInfoGreenDaoBean;
import com.velvatia.errands.rxurl.CallBack;
import com.velvatia.errands.util.ImgloadUtils;
import com.velvatia.errands.util.PicassoImageLoader;
import com.velvatia.errands.util.PreferencesUtils;
import com.velvatia.errands.util.UploadImgUtils;
import com.velvatia.errands.util.common;
import com.zxy.tiny.Tiny;
import com.zxy.tiny.callback.FileWithBitmapCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class EditDataActivity extends BaseActivity {
    /**
     * Request code used to start the picker and checked in onActivityResult, so results from other
     * requests are ignored.
     */
    public static final int REQUEST_PHOTO = 0x12346546;
    private View v_goback;
    private TextView tv_title;
    private RelativeLayout re_photo;
    private RelativeLayout re_nick;
    private SimpleDraweeView iv_photo;
    private EditText tv_nick;
    private String nikename;
    private String heardurl;
    /**
     * Holds the picked image's path for the upload thread; each new pick replaces it.
     */
    private File photoFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.edit_data);
        // Either extra may be missing; getAllViews and setParams skip prefilling when the value is
        // null or empty.
        nikename = getIntent().getStringExtra("nikename");
        heardurl = getIntent().getStringExtra("heardurl");
        init();
    }

    private void init() {
        getAllViews();
        setParams();
        setListener();
    }

    private void getAllViews() {
        v_goback = findViewById(R.id.v_goback);
        tv_title = (TextView) findViewById(R.id.tv_title);
        re_photo = (RelativeLayout) findViewById(R.id.re_photo);
        re_nick = (RelativeLayout) findViewById(R.id.re_nick);
        iv_photo = (SimpleDraweeView) findViewById(R.id.iv_photo);
        tv_nick = (EditText) findViewById(R.id.tv_nick);
        if (!TextUtils.isEmpty(nikename)) {
            tv_nick.setText(nikename);
            // Puts the cursor after the existing nickname, for example at position 4 for a
            // four-character name.
            tv_nick.setSelection(nikename.length());
        }
        tv_nick.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the go action is handled and consumed; returning false for any other action
                // lets the editor's default handling run.
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    // The check uses the untrimmed text, so a nickname made only of spaces passes
                    // and is sent as it is.
                    if (!TextUtils.isEmpty(tv_nick.getText().toString())) {
                        updatausername();
                    } else {
                        ToastManager.getInstance().showToast("昵称不能为空");
                    }
                    return true;
                }
                return false;
            }
        });
    }

    private void updatausername() {
        Map<String, Object> map = new HashMap<>();
        // Falls back to -1 when no userid is stored, and the request is still sent with that
        // value.
        map.put("userId", PreferencesUtils.get(this, "userid", -1));
        map.put("userNickName", tv_nick.getText().toString());
        AndroidAppliation.getInstance().post.go("https://203.0.113.10/api/user/updateUserNickname", map, new CallBack<UserInfoGreenDaoBean>() {
            @Override
            public void Success(UserInfoGreenDaoBean response) {
                // The screen closes only on state 200; any other state leaves it open with no
                // message.
                if (response.getState() == 200) {
                    ToastManager.getInstance().showToast("修改成功");
                    finish();

                }
            }
        }, true);
    }

    private void setParams() {
        tv_title.setText("编辑资料");
        if (!TextUtils.isEmpty(heardurl)) {
            ImgloadUtils.frescoLoad(iv_photo, heardurl);
        }
    }

    private void setListener() {
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.v_goback:
                        common.finishActivity(EditDataActivity.this);
                        break;
                    case R.id.re_photo:
                        pickPhoto(REQUEST_PHOTO);
                        break;
                }
            }
        };
        v_goback.setOnClickListener(listener);
        re_photo.setOnClickListener(listener);
        re_nick.setOnClickListener(listener);
    }

    /**
     * 跳转界面
     */
    private void pickPhoto(int requestCode) {
        // ImagePicker is a shared instance, so these settings are applied again on every call
        // before the picker starts.
        ImagePicker imagePicker = ImagePicker.getInstance();
        imagePicker.setImageLoader(new PicassoImageLoader());   //设置图片加载器
        imagePicker.setMultiMode(false);
        imagePicker.setShowCamera(true);  //显示相机
        imagePicker.setCrop(false);        //不裁剪
        imagePicker.setOutPutX(1000);//保存文件的宽度。单位像素
        imagePicker.setOutPutY(1000);//保存文件的高度。单位像素
        // With single mode on and cropping off, the result holds one image at its original path.
        Intent intent = new Intent(EditDataActivity.this, ImageGridActivity.class);
        startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Continues only for this screen's request code, the picker's items result code and
        // non-null data.
        if (resultCode == ImagePicker.RESULT_CODE_ITEMS && data != null && requestCode == REQUEST_PHOTO) {
            // Multi-select is off, so only the first item is read.
            ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS);
            Tiny.FileCompressOptions options = new Tiny.FileCompressOptions();

            Tiny.getInstance()
                    .source(images.get(0).path)
                    .asFile()
                    .withOptions(options)
                    .compress(new FileWithBitmapCallback() {
                        @Override
                        public void callback(boolean isSuccess, Bitmap bitmap, String outfile, Throwable t) {

                        }
                    });

            // photoFile is set from the picked item's own path before the upload thread starts, so
            // that thread reads it.
            photoFile = new File(images.get(0).path);
            // The upload runs on a new thread; its listener loads the returned url into the avatar
            // view and then sends it through uploaduserheadimg.
            new Thread(new Runnable() {
                @Override
                public void run() {

                    UploadImgUtils.updataToPhP(getActivity(), photoFile, new UploadImgUtils.OnPhotoResultListener() {
                        @Override
                        public void onPhoto(final String url) {
                            ImgloadUtils.frescoLoad(iv_photo, url);
                            uploaduserheadimg(url);
                        }
                    });
                }
            }).start();
        }
    }

    /**
     * Saves the uploaded avatar url for the stored user id; a success toast appears only on state
     * 200, and the screen stays open either way.
     */
    private void uploaduserheadimg(String url) {
        Map<String, Object> map = new HashMap<>();
        map.put("userId", PreferencesUtils.get(getActivity(), "userid", -1));
        map.put("userAvartarUrl", url);
        AndroidAppliation.getInstance().post.go("https://203.0.113.10/api/user/uploadUserHeadImg", map, new CallBack<BeseMoel>() {
            @Override
            public void Success(BeseMoel response) {
                if (response.getState() == 200) {
                    ToastManager.getInstance().showToast("修改成功");
                }
            }
        }, true);

    }
}
