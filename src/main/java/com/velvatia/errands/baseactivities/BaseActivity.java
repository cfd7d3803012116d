/*
 * Base for plain activities: each instance registers with the application object on create and
 * becomes the static Instance. On destroy it unregisters and requests a garbage collection run. It
 * also offers a loading dialog kept in one static field shared by every subclass.
 */
package com.velvatia.errands.baseactivities;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.velvatia.errands.AndroidAppliation;
import com.velvatia.errands.dialog.LoadingDialog;

public class BaseActivity extends Activity {
	private boolean isPause;
	private boolean isDestroy;
	public static BaseActivity Instance;
	/**
	 * 加载对话框
	 */
	private static LoadingDialog loadDialog;
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Instance always holds the most recently created subclass instance.
		Instance=this;
		AndroidAppliation.getInstance().addActivity(this);  
	}
	
	@Override
	public void onPause() {
		super.onPause();
		isPause=true;
	}
	@Override
	public void onResume() {
		super.onResume();
		isPause=false;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		isDestroy=true;
		AndroidAppliation.getInstance().removeActivity(this);  
		Runtime.getRuntime().gc();
	}
	
	private boolean isOnPause(){
		return isPause;
	}
	private boolean isOnDestroy(){
		return isDestroy;
	}
	public void showloding(){
		try {
			// The dialog field is static and shared: a second call dismisses the earlier dialog
			// once the new one shows.
			LoadingDialog shown = loadDialog;
			loadDialog = new LoadingDialog(this);
			loadDialog.show();
			loadDialog.setCancelable(true);
			if (shown != null) {
				shown.dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	/**
	 * Static, so it dismisses whichever dialog any activity showed last, and does nothing if none
	 * was ever shown.
	 */
	public static void cancleloding(){
		if(loadDialog!=null){
			loadDialog.dismiss();
		}
	}
	
	public Activity getActivity(){
		return this;
	}

}
