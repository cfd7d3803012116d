/*
 * Uploads one image file as a multipart field named file, through a Retrofit client built on every
 * call from RxUrl.URL. The request runs on the IO scheduler, and both callbacks post to the main
 * thread before touching the listener or showing a toast. State 200 with data passes the URL to
 * the listener; any other answer shows the server message, and an error shows a fixed failure
 * toast.
 */
package com.velvatia.errands.util;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.orhanobut.logger.Logger;
import com.velvatia.errands.manager.ToastManager;
import com.velvatia.errands.model.PictureBean;
import com.velvatia.errands.rxnet.base.BaseBean;
import com.velvatia.errands.rxurl.RxRequest;
import com.velvatia.errands.rxurl.RxUrl;

import java.io.File;

import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 上传图片到服务器（Common/UploadPicture），在主线程回调图片地址
 */
public class UploadImgUtils {

    public interface OnPhotoResultListener {
        void onPhoto(String url);
    }

    /**
     * Bound to the main looper, so posted runnables run on the UI thread whatever thread the
     * result arrives on.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void updataToPhP(final Activity activity, File file, final OnPhotoResultListener listener) {
        RxRequest request = new Retrofit.Builder()
                .baseUrl(RxUrl.URL)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(RxRequest.class);
        RequestBody body = RequestBody.create(MediaType.parse("image/*"), file);
        MultipartBody.Part part = MultipartBody.Part.createFormData("file", file.getName(), body);
        request.updataToPHP(part)
                .subscribeOn(Schedulers.io())
                .subscribe(new Consumer<BaseBean<PictureBean>>() {
                    @Override
                    public void accept(final BaseBean<PictureBean> bean) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // A finishing activity skips both the listener and the toast, so a
                                // result that arrives after the page closes is dropped.
                                if (activity.isFinishing()) {
                                    return;
                                }
                                // Both checks are needed: state 200 with null data would otherwise
                                // call getUrl on null.
                                if (bean.getState() == 200 && bean.getData() != null) {
                                    listener.onPhoto(bean.getData().getUrl());
                                } else {
                                    ToastManager.getInstance().showToast(bean.getMessage());
                                }
                            }
                        });
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        Logger.e("上传图片失败" + throwable.getMessage());
                        // The error toast is posted without the isFinishing check, so it shows
                        // even after the page has closed.
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                ToastManager.getInstance().showToast("图片上传失败");
                            }
                        });
                    }
                });
    }
}
