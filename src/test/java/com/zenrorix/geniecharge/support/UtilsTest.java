/*
 * Checks that Utils keeps string, int and boolean values in one named preferences file, with an
 * empty string, 0 and true as the defaults for absent keys. Two instances over the same context
 * show that values written through one are read by the other. Reading the file directly confirms
 * the keys are stored under the names given.
 */
package com.zenrorix.geniecharge.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Test
    public void valuesKeptInTheOneFileWithStatedDefaults() {
        Context context = RuntimeEnvironment.getApplication();
        Utils writer = new Utils(context);
        Utils reader = new Utils(context);
        assertEquals("", reader.LoadPref("name"));
        assertEquals(0, reader.LoadPrefInt("clicks"));
        assertTrue(reader.LoadPrefBool("sound"));

        writer.SavePref("name", "Asha");
        writer.SavePrefInt("clicks", 17);
        // Booleans are written through setBoolean, unlike the Save methods, yet land in the same
        // file.
        writer.setBoolean("sound", false);
        assertEquals("Asha", reader.LoadPref("name"));
        assertEquals(17, reader.LoadPrefInt("clicks"));
        assertFalse(reader.LoadPrefBool("sound"));
        // Opening the file by name bypasses Utils, showing the values were committed there and not
        // only held in an instance.
        SharedPreferences file = context.getSharedPreferences("Closetheads_Sharedpref", Context.MODE_PRIVATE);
        assertEquals("Asha", file.getString("name", null));
        assertEquals(17, file.getInt("clicks", 0));
        assertFalse(file.getBoolean("sound", true));
    }
}
