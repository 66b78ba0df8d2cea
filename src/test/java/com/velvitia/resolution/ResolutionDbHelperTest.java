/*
 * Checks on a fresh database that loadLatest returns null with no rows, and after two inserts
 * returns the later row with its stored title percent-decoded, so "second%20plan" comes back as
 * "second plan".
 */
package com.velvitia.resolution;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResolutionDbHelperTest {

    @Test
    public void loadLatestGivesNullWhenEmptyThenTheRowWithTheHighestId() {
        ResolutionDbHelper helper = new ResolutionDbHelper(RuntimeEnvironment.getApplication());
        SQLiteDatabase db = helper.getWritableDatabase();
        assertNull(helper.loadLatest());

        // The second insert gets the higher id, so it is the row loadLatest must pick.
        for (String title : new String[]{"first", "second%20plan"}) {
            ContentValues values = new ContentValues();
            values.put("title", title);
            db.insert("plan_data", null, values);
        }
        assertEquals("second plan", helper.loadLatest().title);
    }
}
