/*
 * Robolectric tests of the local database helper, each starting from a fresh database. A new
 * database must hold the 16 default foul codes. The upgrade test turns a current database file
 * into a version 7 one by dropping three later tables and resetting its version, then reconfigures
 * the helper so the upgrade recreates those tables empty and keeps the foul codes.
 */
package com.jalrimex.jalrimex.common.model;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.jalrimex.jalrimex.TestSupport;
import com.jalrimex.jalrimex.common.model.dao.AssessedReferee;
import com.jalrimex.jalrimex.common.model.dao.FoulCode;
import com.jalrimex.jalrimex.common.model.dao.SportType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.freshDatabase();
    }

    @Test
    public void newDatabaseHoldsTheDefaultFoulCodes() {
        assertEquals(16, FoulCode.getDao().countOf());
    }

    @Test
    public void upgradesADatabaseFromVersion7() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Forces the database file to be created on disk before it is closed and edited directly.
        FoulCode.getDao().countOf();
        TestSupport.closeDatabase();

        // Version 7 had none of the tables that steps 9, 12 and 14 create.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(context.getDatabasePath("jalrimex.db").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        db.execSQL("DROP TABLE assessed_referees");
        db.execSQL("DROP TABLE questionnaire_assessed_referees");
        db.execSQL("DROP TABLE sport_types");
        // Reopening with the helper then treats the file as version 7 and runs every upgrade step
        // after it.
        db.setVersion(7);
        db.close();

        DatabaseHelper.configure(context);
        assertEquals(16, FoulCode.getDao().countOf());
        assertEquals(0, AssessedReferee.getDao().countOf());
        assertEquals(0, SportType.getDao().countOf());
    }
}
