/*
 * Queues vibrations on a single main-thread Handler owned by a lazily created singleton, so every
 * pending vibration can be cancelled at once. Each posted Runnable looks up the vibrator service
 * only when it fires, vibrates for the short or long fixed time, then notifies the optional
 * listener. cancelAllAndScheduleVibration clears the queue before posting, so only the new
 * vibration stays pending.
 */
package com.jalrimex.jalrimex.helpers;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;

/**
 * Schedules vibrations on the main thread, such as the buzz when a half's time is up.
 */
public class VibrationHelper
{
	private static final long SHORT_VIBRATION_MS = 500;
	private static final long LONG_VIBRATION_MS = 1500;

	private static VibrationHelper instance = null;

	private final Handler handler = new Handler(Looper.getMainLooper());

	public interface VibrationTriggeredListener
	{
		void vibrationTriggered();
	}

	public static synchronized VibrationHelper getInstance()
	{
		if (instance == null)
		{
			instance = new VibrationHelper();
		}
		return instance;
	}

	public void cancelAllScheduledVibrations()
	{
		// A null token removes every pending Runnable and message posted through this Handler;
		// other Handlers on the main looper are not touched.
		handler.removeCallbacksAndMessages(null);
	}

	public void cancelAllAndScheduleVibration(long delayMs, boolean longVibration, Context context, VibrationTriggeredListener listener)
	{
		cancelAllScheduledVibrations();
		scheduleNewVibration(delayMs, longVibration, context, listener);
	}

	/**
	 * After delayMs the device vibrates, then the listener, which may be null, is called.
	 */
	public void scheduleNewVibration(long delayMs, final boolean longVibration, Context context, final VibrationTriggeredListener listener)
	{
		// The delayed Runnable captures only the application context, so the caller's Activity is
		// not held while the vibration waits.
		final Context appContext = context.getApplicationContext();
		handler.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				Vibrator vibrator = (Vibrator) appContext.getSystemService(Context.VIBRATOR_SERVICE);
				if (vibrator != null)
				{
					vibrator.vibrate(longVibration ? LONG_VIBRATION_MS : SHORT_VIBRATION_MS);
				}
				if (listener != null)
				{
					listener.vibrationTriggered();
				}
			}
		}, delayMs);
	}
}
