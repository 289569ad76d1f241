package com.jalrimex.jalrimex;

import android.app.Application;

import com.jalrimex.jalrimex.common.model.DatabaseHelper;

/**
 * Sets up the shared database helper before any screen or service reads a DAO.
 */
public class RLApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		DatabaseHelper.configure(this);
	}
}
