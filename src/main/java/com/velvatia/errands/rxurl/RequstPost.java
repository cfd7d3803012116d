/*
 * Posts an object as JSON with OkHttp on a worker thread and parses the reply into the callback's
 * type argument. The public overloads start a thread that runs the blocking overload with a
 * 60-second timeout. That overload adds token and user id headers from preferences, and a parsed
 * result reaches Success through the handler. Failures close the loading indicator and reach
 * onError on the worker thread.
 */
package com.velvatia.errands.rxurl;

import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.orhanobut.logger.Logger;
import com.velvatia.errands.AndroidAppliation;
import com.velvatia.errands.baseactivities.BaseActivity;
import com.velvatia.errands.util.PreferencesUtils;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 网络Post
 */

public class RequstPost<T>
{
    private Gson gson = new Gson();
    /**
     * Bound to the Looper of the thread that constructs this object, so build it on the main
     * thread if Success must touch views.
     */
    private Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            if (msg.what == 42798)
            {
                // the answer comes with the callback of its own request, as requests may overlap
                Object[] answer = (Object[]) msg.obj;
                CallBack<T> callBack = (CallBack<T>) answer[0];
                if (callBack != null)
                {
                    try
                    {
                        T t = (T) answer[1];
                        callBack.Success(t);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();

                    }
                }
            }
        }
    };

    /**
     * Only this overload lets the caller skip the loading indicator; when shown, it is shown on
     * the calling thread before the worker starts.
     */
    public void go(final String url, final T json, final CallBack<T> call, boolean showLoading)
    {
        if (showLoading)
        {
            BaseActivity.Instance.showloding();
        }


        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                go(url, json, call,60*1000);

            }
        }).start();
    }

    public void go(final String url, final T json, final CallBack<T> call)
    {
        BaseActivity.Instance.showloding();
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                go(url, json, call,60*1000);
            }
        }).start();

    }

    /**
     * Blocks until the reply arrives, so call it off the main thread. callBack must be a subclass
     * that fixes T, such as new CallBack<Foo>(){}, or the ParameterizedType cast throws
     * ClassCastException, which the catch below does not handle.
     */
    public void go(String url, T json, CallBack<T> callBack, long timeout)
    {
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        // A new client is built per call, and the one timeout applies to connect, read and write
        // alike.
        OkHttpClient client = new OkHttpClient.Builder().readTimeout(timeout, TimeUnit.MILLISECONDS)
                .writeTimeout(timeout, TimeUnit.MILLISECONDS)
                .connectTimeout(timeout, TimeUnit.MILLISECONDS).build();
        RequestBody requestBody = RequestBody.create(JSON, gson.toJson(json));

        // Without a stored login the headers carry token "-1" and userId "-1".
        String token = (String) PreferencesUtils.get(AndroidAppliation.getInstance().getActivity(), Util.TOKEN, "-1");
        int userid = (int) PreferencesUtils.get(AndroidAppliation.getInstance().getActivity(), Util.USERID, -1);

        Request request = new Request.Builder()
                .url(url)
                .addHeader("token", token)
                .addHeader("userId",String.valueOf(userid))
                .addHeader("appType","1")
                .post(requestBody).build();

        Logger.e("地址："+url+"\n参数"+gson.toJson(json)+"\ntoken:***"+"\nuserId:"+String.valueOf(userid)+"\nappType："+"1");

        try
        {
            Response response = client.newCall(request).execute();
            if (!response.isSuccessful())
            {
                Logger.e("请求失败"+response);
                BaseActivity.cancleloding();
                response.close();
                // Thrown only to fall into the catch below, which calls onError; the loading
                // indicator is already closed here and is closed again there.
                throw new IOException("Unexpected code " + response);
            }
            String responseBody = response.body().string();
            Logger.json(responseBody);
            // 从回调的泛型父类中取出实际的类型参数，解析时就能拿到实际的类型了
            Type type = ((ParameterizedType) callBack.getClass().getGenericSuperclass()).getActualTypeArguments()[0];
            // 解析数据
            T t = gson.fromJson(responseBody, type);

            // Gson returns null for an empty body, in which case neither Success nor onError is
            // called.
            if (t != null)
            {
                Message msg = new Message();
                msg.what = 42798;
                msg.obj = new Object[]{callBack, t};
                handler.sendMessage(msg);
            }
            BaseActivity.cancleloding();
        }
        catch (IOException | JsonParseException e)
        {
            BaseActivity.cancleloding();
            callBack.onError(e);
            Logger.e("网络异常"+e.getMessage());
            e.printStackTrace();
        }
    }


}
