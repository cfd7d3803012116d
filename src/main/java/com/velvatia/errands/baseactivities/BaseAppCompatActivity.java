/*
 * Gives AppCompat screens the same lifecycle bookkeeping as the plain base, without its static
 * Instance or loading dialog; the gc request follows unregistering in onDestroy.
 */
package com.velvatia.errands.baseactivities;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.velvatia.errands.AndroidAppliation;

/**
 * Registers with the application on create and unregisters on destroy, like BaseActivity.
 */
public class BaseAppCompatActivity extends AppCompatActivity {

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AndroidAppliation.getInstance().addActivity(this);  

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AndroidAppliation.getInstance().removeActivity(this);
		Runtime.getRuntime().gc();
	}
}
