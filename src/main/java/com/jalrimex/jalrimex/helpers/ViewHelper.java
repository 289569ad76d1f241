/*
 * Static view utilities that convert dp to pixels and pixels back to dp using the display density,
 * and that dismiss a progress dialog by posting the dismissal to the main looper.
 */
package com.jalrimex.jalrimex.helpers;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;

public class ViewHelper
{
	public static int convertDpToPx(Context context, int dp)
	{
		// 10 dp at density 2.75 gives 27.5, which Math.round turns into 28 px.
		return Math.round(dp * context.getResources().getDisplayMetrics().density);
	}

	/**
	 * The screen height in dp.
	 */
	public static int getScreenHeight(Context context)
	{
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return Math.round(metrics.heightPixels / metrics.density);
	}

	/**
	 * Safe from any thread: the dialog is dismissed on the main thread.
	 */
	public static void dismissProgressDialog(final ProgressDialog progressDialog)
	{
		if (progressDialog == null)
		{
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			@Override
			public void run()
			{
				if (progressDialog.isShowing())
				{
					progressDialog.dismiss();
				}
			}
		});
	}
}
