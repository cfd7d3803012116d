/*
 * Wraps the runtime-permission flow. getPermission checks whether a permission is already granted,
 * and startRequestPermission asks for it. onRequestPermissionsResult is called from the Activity's
 * callback of the same name and reports the outcome to a PermissionGrantResutListener.
 * getIsCanShowRequesPermissionRationable tells whether the system would show a rationale. Below
 * Android 6.0 the check returns true, the rationale check returns false, and no result is
 * reported.
 */
package com.velvatia.errands.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

public class PermissionUtil {


    public static Boolean getPermission(Context context, String[] permissions) {
        Boolean isPermission;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {//6.0以上
            // Only permissions[0] is checked: later entries are ignored, and an empty array throws
            // ArrayIndexOutOfBoundsException.
            if (ContextCompat.checkSelfPermission(context, permissions[0])!= PackageManager.PERMISSION_GRANTED) {//没有权限
                isPermission = false;
            } else {
                //有权限
                isPermission = true;
            }
        } else {
            isPermission = true;
        }
        return isPermission;
    }


    public static void startRequestPermission(Activity context, String[] permissions, int myRequestCode) {
        // The answer arrives later in the Activity's onRequestPermissionsResult with
        // myRequestCode, which must then be handed to this class's method of the same name.
        ActivityCompat.requestPermissions(context, permissions, myRequestCode);
    }

    /**
     *
     * @param mContext
     * @param myRequestCode 定义好的请求码
     * @param requestCode 请求返回码
     * @param permissions 请求权限
     * @param grantResults 请求结果
     */
    public static void onRequestPermissionsResult(Activity mContext, int myRequestCode, int requestCode,
                                                  String[] permissions, int[] grantResults
            , PermissionGrantResutListener mGrantResutListener) {

        // Results carrying any other request code are ignored, so several requests can share one
        // Activity callback.
        if (myRequestCode == requestCode) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {//6.0以上
                Log.e("--------->","myreQuestCode = "+requestCode+"grantResults.length = "+grantResults.length);
                // Only the first result decides success. An empty grantResults, which the platform
                // gives when the request is interrupted, counts as refused.
                if (grantResults.length == 0 || grantResults[0]!= PackageManager.PERMISSION_GRANTED) {//没有权限
                    if(mGrantResutListener!=null){
                        mGrantResutListener.grantFailed(grantResults,requestCode);
                    }
                } else {
                    //有权限
                    if(mGrantResutListener!=null){
                        mGrantResutListener.grantSuccess(grantResults,requestCode);
                    }
                }
            }
        }
    }

    public static boolean getIsCanShowRequesPermissionRationable(Activity mContext, String[] permissions){
        boolean isCanShowRequesPermissionRationale = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {//6.0以上
            // Only the first permission is asked about. The system returns false if it was never
            // requested or if the user chose not to be asked again.
            isCanShowRequesPermissionRationale = mContext.shouldShowRequestPermissionRationale(permissions[0]);
        }
        return isCanShowRequesPermissionRationale;
    }


    /**
     * The listener receives the raw grant results and the request code, so it can inspect results
     * beyond the first.
     */
    public interface PermissionGrantResutListener{
        void grantSuccess(int[] grantResutls,int requestCode);

        void grantFailed(int[] grantResutls,int requestCode);
    }

}
