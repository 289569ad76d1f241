package com.jalrimex.jalrimex.common.model;

import static org.junit.Assert.assertEquals;

import com.jalrimex.jalrimex.common.model.dao.FoulCode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {

    @Test
    public void newDatabaseHoldsTheDefaultFoulCodes() {
        assertEquals(16, FoulCode.getDao().countOf());
    }
}
