package com.jalrimex.jalrimex;

import com.jalrimex.jalrimex.common.model.DatabaseHelper;

import java.lang.reflect.Field;

import org.robolectric.RuntimeEnvironment;

/** Test helpers: the database helper is a singleton that would outlive each test's application. */
public class TestSupport {

    /** Points the shared helper at this test's application, whose database starts empty. */
    public static void freshDatabase() throws Exception {
        closeDatabase();
        DatabaseHelper.configure(RuntimeEnvironment.getApplication());
    }

    public static void closeDatabase() throws Exception {
        Field instance = DatabaseHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        DatabaseHelper helper = (DatabaseHelper) instance.get(null);
        if (helper != null) {
            helper.close();
        }
        instance.set(null, null);
    }
}
