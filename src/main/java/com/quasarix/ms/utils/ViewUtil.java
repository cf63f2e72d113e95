package com.quasarix.ms.utils;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;

/**
 * Screen sizes, dp conversion and view measuring.
 */
public class ViewUtil {

	public static int getScreenWidth(Activity activity) {
		return getMetrics(activity).widthPixels;
	}

	/**
	 * Converts dp to px with the display density, e.g. 18 dp at density 2 is 36 px.
	 */
	public static int getRealLength(Activity activity, int dp) {
		return (int) (dp * getMetrics(activity).density + 0.5f);
	}

	/**
	 * The status bar height in px, or 0 if the system does not define one.
	 */
	public static int getStatusHeight(Activity activity) {
		int resId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resId > 0) {
			return activity.getResources().getDimensionPixelSize(resId);
		}
		return 0;
	}

	/**
	 * The width the view wants when measured without limits.
	 */
	public static int getViewWidth(Context context, View view) {
		measure(view);
		return view.getMeasuredWidth();
	}

	/**
	 * The height the view wants when measured without limits.
	 */
	public static int getViewHeight(Context context, View view) {
		measure(view);
		return view.getMeasuredHeight();
	}

	public static int getWindowWidth(Activity activity) {
		return getMetrics(activity).widthPixels;
	}

	public static int getWindowHeight(Activity activity) {
		return getMetrics(activity).heightPixels;
	}

	private static DisplayMetrics getMetrics(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm;
	}

	private static void measure(View view) {
		int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		view.measure(spec, spec);
	}
}
