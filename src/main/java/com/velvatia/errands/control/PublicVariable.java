package com.velvatia.errands.control;

import android.app.Activity;

import com.velvatia.errands.util.FileCache;
import com.velvatia.errands.util.MemoryCache;

import java.util.concurrent.ExecutorService;

/**
 * Global static state shared across the app: a path, flags, caches, an executor and, in AppLayout,
 * the factors that map a 720 by 1030 design onto the real screen. None of it is synchronized, and
 * fileCache and executorService start null.
 */
public class PublicVariable {
	public static String localurl;

	public static String filePath="/weiyin/card_gobook/";
	public static boolean isMainActivity = false;
	public static boolean isUpdateDwonLoad=false;
	//sd保存路径
	public static FileCache fileCache;
	//全部图片缓存
	public static MemoryCache memoryCache=new MemoryCache();
	public static int WEIXIN_PAY_FROM;
	public static ExecutorService executorService;

	public static class AppLayout {
		public static float SCREEN_W = 720;
		public static float SCREEN_H = 1030;

		public static int SCREEN_THIS_W = 0;
		public static int SCREEN_THIS_H = 0;

		public static float SCALE_ZOOM_X = 0.0f;
		public static float SCALE_ZOOM_Y = 0.0f;

		public static float SCALE_FLOAT_X = 0.0f;
		public static float SCALE_FLOAT_Y = 0.0f;
		public static float NUM_REVISE_X;
		public static float NUM_REVISE_Y;
		public static float sence_scale;
		public static float sence_width=2048.0f;
		/**
		 * Must run before ScaleView is used, since until then every zoom factor is 0. Both zoom
		 * factors use the width ratio: a 1080x1920 screen gives 1.5, NUM_REVISE_X 0 and
		 * NUM_REVISE_Y 1920 minus 1.5 times 1030, that is 375 spare pixels.
		 */
		public static void setLayoutNum(Activity act) {
			SCREEN_THIS_W = act.getWindowManager().getDefaultDisplay()
					.getWidth();
			SCREEN_THIS_H = act.getWindowManager().getDefaultDisplay()
					.getHeight();

			SCALE_ZOOM_X = SCREEN_THIS_W / SCREEN_W;
			SCALE_ZOOM_Y = SCREEN_THIS_W / SCREEN_W;
			SCALE_FLOAT_X = SCALE_ZOOM_X;
			SCALE_FLOAT_Y = SCALE_ZOOM_Y;
			sence_scale =SCREEN_THIS_W / sence_width;
			NUM_REVISE_X = SCREEN_THIS_W - SCALE_FLOAT_X * SCREEN_W;
			NUM_REVISE_Y = SCREEN_THIS_H - SCALE_FLOAT_Y * SCREEN_H;
		}
	}
}
