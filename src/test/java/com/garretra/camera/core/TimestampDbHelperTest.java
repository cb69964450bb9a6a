/*
 * Checks the date-format store and the formatter together. Custom patterns saved through
 * TimestampDbHelper get ids counting up from 1000 and are read back in insertion order. Once the
 * list is placed in DateUtility.customFormats, those ids format a date the same way the built-in
 * ids do, and -1 formats to nothing.
 */
package com.garretra.camera.core;

import static org.junit.Assert.assertEquals;

import com.garretra.camera.settings.LabeledIndex;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class TimestampDbHelperTest {
    /**
     * Builds a row with only the id and pattern set, which is all insertDateFormat is given here.
     */
    private static LabeledIndex row(int id, String pattern) {
        LabeledIndex f = new LabeledIndex();
        f.setId(id);
        f.setPattern(pattern);
        return f;
    }

    @Test
    public void customFormatsGetIdsFrom1000AndFormatDatesBesideBuiltInsAndNone() {
        TimestampDbHelper db = new TimestampDbHelper(RuntimeEnvironment.getApplication());
        // getLastId yields the id the next insert should use, 1000 on an empty store, so each
        // insert passes the current value.
        assertEquals(1000, db.getLastId());
        db.insertDateFormat(row(db.getLastId(), "yyyy.MM"));
        db.insertDateFormat(row(db.getLastId(), "'day' d"));
        ArrayList<LabeledIndex> formats = db.getDateFormats();
        assertEquals(2, formats.size());
        assertEquals(1001, formats.get(1).getId());
        assertEquals("'day' d", formats.get(1).getPattern());

        // formatDate finds custom ids in this static list, so it must be filled before formatting
        // with 1000 or 1001.
        DateUtility.customFormats = formats;
        Date date = DateUtility.parseDate("2021:03:04 05:06:07");
        assertEquals("2021.03", DateUtility.formatDate(date, 1000));
        assertEquals("day 4", DateUtility.formatDate(date, 1001));
        assertEquals("03/04/2021 05:06:07", DateUtility.formatDate(date, 0));
        assertEquals("2021/03/04 05:06", DateUtility.formatDate(date, 13));
        // Id -1 formats to an empty string, the no-date choice.
        assertEquals("", DateUtility.formatDate(date, -1));

        db.deleteDateFormat(1000);
        formats = db.getDateFormats();
        assertEquals(1, formats.size());
        assertEquals(1001, formats.get(0).getId());
        // Deleting 1000 leaves the next id at 1002, so a deleted id is not handed out again.
        assertEquals(1002, db.getLastId());
    }
}
