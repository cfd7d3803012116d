package com.velvatia.errands.rxurl;

import com.velvatia.errands.model.PictureBean;
import com.velvatia.errands.rxnet.base.BaseBean;

import io.reactivex.Observable;

import okhttp3.MultipartBody;

import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

/**
 * 网络请求方法类
 */

public interface RxRequest
{

    /**
     * 获取系统时间
     * @return
     */
    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST(RxUrl.SYSTEM_TIME)
    Observable<BaseBean<String>> getSystemTime();

    /**
     * 上传图片
     * @return
     */
    @Multipart
    @POST(RxUrl.UPLOAD_PICTURE)
    Observable<BaseBean<PictureBean>> updataToPHP(@Part()MultipartBody.Part pictureFile);





}
