/*
 * Application subclass that publishes itself through a static instance, sets up the Fresco image
 * pipeline and the Logger adapter, and creates the one RequstPost that pages reach as
 * getInstance().post. It also keeps an ordered list of open activities. addActivity and
 * removeActivity maintain that list, getActivity reads the newest live entry, and the two
 * finalshActivity variants finish entries and drop them. The static option arrays and showpicker
 * supply single-choice dialogs, and getContactPhone turns a picked contact row into a phone
 * number.
 */
package com.velvatia.errands;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.ImageTranscoderType;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.Logger;
import com.velvatia.errands.rxurl.RequstPost;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 应用入口：初始化第三方库，保存打开的页面，提供全局的网络请求对象
 */
public class AndroidAppliation extends Application {
    /**
     * Set in onCreate, so getInstance returns null if it is called before the application has been
     * created.
     */
    private static AndroidAppliation instance;
    // 物品重量选项（HelpSendActivity 取 "公" 之前的数字）
    public static String[] weightOptions = {"1公斤", "2公斤", "3公斤", "4公斤", "5公斤",
            "6公斤", "7公斤", "8公斤", "9公斤", "10公斤"};
    // 小费选项（HelpSendActivity 取 "元" 之前的数字）
    public static String[] priceOptions = {"5元", "10元", "15元", "20元", "30元", "50元"};
    // 网络请求，请求体是Map、泛型是返回类型，所以用原始类型
    public RequstPost post;
    /**
     * Ordered from oldest to newest by add time. Every access goes through a method synchronized
     * on this application object.
     */
    private final List<Activity> activities = new ArrayList<>();

    public static AndroidAppliation getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        Fresco.initialize(this, ImagePipelineConfig.newBuilder(this)
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                .setImageTranscoderType(ImageTranscoderType.JAVA_TRANSCODER).build());
        Logger.addLogAdapter(new AndroidLogAdapter());
        // 在主线程创建，回调的Handler才绑定主线程
        post = new RequstPost();
    }

    public synchronized void addActivity(Activity activity) {
        activities.add(activity);
    }

    public synchronized void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /**
     * 最新打开且未关闭的页面；都在关闭中时给最后一个，没有页面时为null
     */
    public synchronized Activity getActivity() {
        // Scans back from the newest entry. For example, with [A, B] where B is finishing, B is
        // skipped and A is returned.
        for (int i = activities.size() - 1; i >= 0; i--) {
            if (!activities.get(i).isFinishing()) {
                return activities.get(i);
            }
        }
        // Reached when every entry is finishing or when the list is empty.
        return activities.isEmpty() ? null : activities.get(activities.size() - 1);
    }

    /**
     * 关闭所有页面
     */
    public synchronized void finalshActivity() {
        // Loops over a copy, so the list may change during the finish() calls without a
        // ConcurrentModificationException. The list is then emptied regardless.
        for (Activity activity : new ArrayList<>(activities)) {
            activity.finish();
        }
        activities.clear();
    }

    /**
     * 关闭除了className以外的所有页面
     */
    public synchronized void finalshActivity(String className) {
        for (Activity activity : new ArrayList<>(activities)) {
            // Compares against the fully qualified name from getName(), so passing a simple name
            // matches nothing and closes every page. Every instance of the kept class survives.
            if (!activity.getClass().getName().equals(className)) {
                activity.finish();
                activities.remove(activity);
            }
        }
    }

    /**
     * 通讯录选中的联系人（cursor已在该行）的第一个电话号码，没有时为空串
     */
    public String getContactPhone(Cursor cursor) {
        String phone = "";
        // The empty result also covers a contact with no phone, a null phone query and a query
        // that returns no rows.
        if (cursor == null || cursor.getCount() == 0) {
            return phone;
        }
        // Reads from the row the caller's cursor is already on; this method never moves that
        // cursor.
        int hasPhone = cursor.getInt(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
        if (hasPhone > 0) {
            String id = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
            Cursor phones = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{id}, null);
            if (phones != null) {
                if (phones.moveToFirst()) {
                    // Only the first number row is used when the contact has several.
                    phone = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                }
                phones.close();
            }
        }
        return phone;
    }

    /**
     * 单选列表，选中的文字写入textView
     */
    public static void showpicker(Activity activity, final TextView textView, final String[] options) {
        // indexOf gives -1 when the current text is not one of the options, and the dialog then
        // opens with nothing checked.
        int checked = Arrays.asList(options).indexOf(textView.getText().toString());
        new AlertDialog.Builder(activity)
                .setSingleChoiceItems(options, checked, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        textView.setText(options[which]);
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }
}
