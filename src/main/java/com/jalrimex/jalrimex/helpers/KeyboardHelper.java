/*
 * Detects the soft keyboard by comparing the root view's height with the visible window frame on
 * every global layout pass. The first pass calls initializeFragments exactly once. Later passes
 * report shown or hidden only when the measured keyboard height differs from the last one. The
 * listener keeps that height between passes, so repeated layouts with the same height produce no
 * callbacks.
 */
package com.jalrimex.jalrimex.helpers;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

public class KeyboardHelper
{
	public interface OnKeyboardChangedListener
	{
		void initializeFragments();
		void onKeyboardShown(int rootViewHeight, int keyboardHeight);
		void onKeyboardHidden(int rootViewHeight, int keyboardHeight);
	}

	public static void addKeyboardChangedListener(final Context context, final View rootView, OnKeyboardChangedListener listener)
	{
		ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new KeyboardLayoutListener(context, rootView, listener);
		rootView.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
	}

	private static class KeyboardLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener
	{
		private final Context context;
		private final View rootView;
		/**
		 * Starts at 0, so a first pass that measures no keyboard reports nothing.
		 */
		private int previousKeyboardHeight;
		private boolean viewLaidOut;
		private final OnKeyboardChangedListener listener;


		public KeyboardLayoutListener(Context context, View rootView, OnKeyboardChangedListener listener)
		{
			this.context = context;
			this.rootView = rootView;
			this.viewLaidOut = false;
			this.previousKeyboardHeight = 0;
			this.listener = listener;
		}

		@Override
		public void onGlobalLayout()
		{
			if (!this.viewLaidOut)
			{
				// Runs before the first measurement, so fragments are set up before any keyboard
				// callback.
				listener.initializeFragments();

				this.viewLaidOut = true;
			}

			Rect r = new Rect();
			rootView.getWindowVisibleDisplayFrame(r);

			int screenHeight = rootView.getRootView().getHeight();
			// With a 1920 px root view and a visible frame from 72 to 1200, the keyboard height is
			// 1920 - 1128 = 792.
			int keyboardHeight = screenHeight - (r.bottom - r.top);

			if (keyboardHeight == previousKeyboardHeight)
			{
				return;
			}

			// Heights up to ViewHelper.convertDpToPx(context, 100) count as hidden, so a small gap
			// such as the 72 px frame top alone is not reported as a keyboard.
			if (keyboardHeight > ViewHelper.convertDpToPx(context, 100))
			{
				// keyboard is opened
				listener.onKeyboardShown(screenHeight, keyboardHeight);
			}
			else
			{
				// keyboard is closed
				listener.onKeyboardHidden(screenHeight, keyboardHeight);
			}

			// Recorded only after a change is dispatched, which suppresses duplicate callbacks for
			// the same height.
			previousKeyboardHeight = keyboardHeight;
		}
	}
}
