/*
 * Sends form-style POST requests and wraps the outcome in an HttpResult. getHttpResult posts
 * URL-encoded name/value pairs with version, token and apptype headers taken from Encrypt, while
 * getHttpResult2 posts a multipart body that mixes text fields and files. Both set isConnectRight
 * true and keep the body in dataReturn only for HTTP 200. Any other status, or a caught exception,
 * sets isConnectRight false and puts a fixed message in erro, and the kind of exception picks the
 * message. Each call builds its own DefaultHttpClient and blocks until a response or a timeout,
 * then empties the caller's item list.
 */
package com.velvatia.errands.util;

import com.velvatia.errands.bean.HttpItem;
import com.velvatia.errands.bean.HttpItem2;
import com.velvatia.errands.bean.HttpResult;
import com.weiyin.encrypt.encrypted.Encrypt;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class HttpUtil {

    public static HttpResult getHttpResult(String url, ArrayList<HttpItem> items, boolean isPrintResult) {
        LogUtil.e("httpUrl", url);
        HttpResult httpResult = new HttpResult();
        List<NameValuePair> nameValuePairs = null;
        HttpPost httpPost = new HttpPost(url);
        //添加Http头部信息
        String time = String.valueOf(System.currentTimeMillis() - Long.valueOf(Encrypt.getInstance().time));
        // The token is computed from the time value just above, so each request carries a token
        // for its own moment.
        String token = Encrypt.getInstance().getToken(time);
        httpPost.addHeader("version", Encrypt.getInstance().getVersion());//version
        httpPost.addHeader("token", token);
        httpPost.addHeader("apptype", "4");
        nameValuePairs = new ArrayList<NameValuePair>();
        // Each pair keeps the order of the item list, and every name and value is logged.
        for (int i = 0; i < items.size(); i++) {
            nameValuePairs.add(new BasicNameValuePair(items.get(i).paramsName, items.get(i).paramsContent));
            LogUtil.e("--->", "param " + items.get(i).paramsName + " = " + items.get(i).paramsContent);
        }
        try {
            // Names and values are percent-encoded as UTF-8 form data, so a value such as "a b" is
            // sent as "a+b".
            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
            DefaultHttpClient defaultHttpClient = new DefaultHttpClient();
            // The client waits 2000 ms to connect and 2000 ms between incoming data. A slow server
            // raises a timeout exception, which is an IOException and gets the network-error
            // message.
            defaultHttpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 2000);
            defaultHttpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 2000);
            HttpResponse httpResponse = defaultHttpClient.execute(httpPost);
            //检测状态码
            LogUtil.e("-------->", "code = " + httpResponse.getStatusLine());
            // Only 200 counts as success, so a 201 or a 204 goes to the error branch.
            if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                httpResult.isConnectRight = true;
                httpResult.dataReturn = EntityUtils.toString(httpResponse.getEntity());
                if (isPrintResult) {
                    LogUtil.e("dataReturn------->", httpResult.dataReturn);
                }
            } else {
                LogUtil.e("-------->", "erro = " + httpResponse.getStatusLine().getStatusCode());
                httpResult.isConnectRight = false;
                httpResult.erro = "服务器未响应";
            }
            defaultHttpClient.getConnectionManager().shutdown();
        } catch (ClientProtocolException e) {
            httpResult.isConnectRight = false;
            httpResult.erro = "连不上服务器";
            e.printStackTrace();
        } catch (IOException e) {
            httpResult.isConnectRight = false;
            httpResult.erro = "网络连接错误";
            e.printStackTrace();
        } catch (Exception e) {
            httpResult.isConnectRight = false;
            httpResult.erro = "网络连接错误";
            e.printStackTrace();
        }
        // The caller's list comes back empty, so it has to be refilled before it is used for
        // another request.
        items.clear();
        return httpResult;
    }

    public static HttpResult getHttpResult2(String url, ArrayList<HttpItem2> items, boolean isPrintResult) {
        LogUtil.e("httpUrl", url);
        for (int i = 0; i < items.size(); i++) {
            LogUtil.e("params", "params content = " + items.get(i).paramsContent);
        }
        HttpResult httpResult = new HttpResult();
        new DefaultHttpClient().getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
        HttpPost httpPost = new HttpPost(url);
        MultipartEntity reqEntity = new MultipartEntity();
        try {
            // Items whose type is neither "STRING" nor "FILE" are left out of the body. The match
            // is case-sensitive.
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).type.equals("STRING")) {
                    reqEntity.addPart(items.get(i).paramsName, new StringBody(items.get(i).paramsContent, Charset.forName("UTF-8")));
                }
                if (items.get(i).type.equals("FILE")) {
                    // For a FILE item, paramsContent holds a local path, and the file's bytes are
                    // read when the request is written out.
                    reqEntity.addPart(items.get(i).paramsName, new FileBody(new File(items.get(i).paramsContent)));
                }
            }
        } catch (UnsupportedEncodingException e) {

        }
        try {
            httpPost.setEntity(reqEntity);
            DefaultHttpClient defaultHttpClient = new DefaultHttpClient();
            // Only a 3000 ms connect timeout is set here. Waiting for the response uses the
            // client's default.
            defaultHttpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 3000);
            HttpResponse httpResponse = defaultHttpClient.execute(httpPost);
            if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                httpResult.isConnectRight = true;
                httpResult.dataReturn = EntityUtils.toString(httpResponse.getEntity());
                if (isPrintResult) {
                    LogUtil.e("dataReturn------->", httpResult.dataReturn);
                    // The body is parsed as JSON only when isPrintResult is true, for the log alone: a
                    // non-JSON body or a missing key leaves the HTTP 200 a success.
                    try {
                        JSONObject json = new JSONObject(httpResult.dataReturn);
                        if (json.getInt("status") == 1) {
                            LogUtil.e("data----->", json.getString("data"));
                        } else {
                            LogUtil.e("出错信息----->", json.getString("message"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                httpResult.isConnectRight = false;
                httpResult.erro = "服务器未响应";
            }
            defaultHttpClient.getConnectionManager().shutdown();
        } catch (ClientProtocolException e) {
            httpResult.isConnectRight = false;
            httpResult.erro = "连不上服务器";
            e.printStackTrace();
        } catch (IOException e) {
            httpResult.isConnectRight = false;
            httpResult.erro = "网络连接错误";
            e.printStackTrace();
        } catch (Exception e) {
            httpResult.isConnectRight = false;
            httpResult.erro = "网络连接错误";
            e.printStackTrace();
        }
        // As in getHttpResult, the caller's list is emptied on every path that reaches here.
        items.clear();
        return httpResult;
    }

}
