/*
 * Checks that config values held in ConfigPrefs can be read, tested for, written, removed and
 * wiped through the app's content provider, and that PrefsStore and ConfigPrefs read and write the
 * same store. The provider is addressed by URIs of the form type/key. Reads come back as plain
 * strings through ContentResolver.getType, and writes go through update or insert.
 */
package com.torvovex.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;

import com.torvovex.helper.utils.ConfigPrefs;
import com.torvovex.helper.utils.PrefsStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsProviderTest {
    /**
     * The provider is reached only through this resolver, under the authority that uri() builds,
     * so the test relies on that provider being registered for the application.
     */
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    @Before
    public void setUp() {
        // Wiping before each test means every key starts absent, which the "missing" reads and the
        // contains checks depend on.
        ConfigPrefs.clear();
    }

    private static Uri uri(String path) {
        // The first path segment names the value type and the second the key; "int/count" reads
        // key count as an int, and "clean" carries no key at all.
        return Uri.parse("content://com.britevio.helper/" + path);
    }

    @Test
    public void resolverReadsWritesTestsAndClearsConfig() {
        ConfigPrefs.putValue("count", 7);
        ConfigPrefs.putValue("name", "券");
        // getType answers with the stored value as text rather than a MIME type, so an int 7 reads
        // back as "7".
        assertEquals("7", resolver.getType(uri("int/count")));
        assertEquals("券", resolver.getType(uri("string/name")));
        // An absent key reads back as the four-letter string "null", not as a null reference.
        assertEquals("null", resolver.getType(uri("boolean/missing")));
        assertEquals("true", resolver.getType(uri("contain/count")));
        assertEquals("false", resolver.getType(uri("contain/missing")));

        ContentValues values = new ContentValues();
        values.put("value", true);
        // Both update and insert store the ContentValues entry "value" under the key in the path,
        // typed by the first segment.
        resolver.update(uri("boolean/flag"), values, null, null);
        // Putting "value" again replaces true with 3L, so the insert carries only the long.
        values.put("value", 3L);
        resolver.insert(uri("long/when"), values);
        assertTrue(ConfigPrefs.getBoolean("flag", false));
        assertEquals(3L, ConfigPrefs.getLong("when", 0L));

        resolver.delete(uri("int/count"), null, null);
        assertFalse(ConfigPrefs.contains("count"));
        assertTrue(ConfigPrefs.contains("name"));
        // The return value is ignored; this call exists only to wipe every key, which the check on
        // "name" proves.
        resolver.getType(uri("clean"));
        assertFalse(ConfigPrefs.contains("name"));
    }

    @Test
    public void prefsStoreSeesWhatConfigPrefsHolds() {
        PrefsStore.putString("s", "a");
        PrefsStore.putInt("i", 2);
        PrefsStore.putLong("l", 4L);
        PrefsStore.putFloat("f", 1.5f);
        PrefsStore.putBoolean("b", false);
        assertEquals("a", ConfigPrefs.getString("s", null));
        assertEquals(2, ConfigPrefs.getInt("i", 0));
        assertEquals(4L, ConfigPrefs.getLong("l", 0L));
        assertEquals(1.5f, ConfigPrefs.getFloat("f", 0f), 0f);
        assertFalse(ConfigPrefs.getBoolean("b", true));

        ConfigPrefs.putValue("copy_open", true);
        assertTrue(PrefsStore.getBoolean("copy_open", false));
        assertEquals("a", PrefsStore.getString("s", null));
        assertEquals(2, PrefsStore.getInt("i", 0));
        assertEquals(4L, PrefsStore.getLong("l", 0L));
        assertEquals(1.5f, PrefsStore.getFloat("f", 0f), 0f);
        // Absent keys give back whatever default the caller passes, here 9 and "d".
        assertEquals(9, PrefsStore.getInt("missing", 9));
        assertEquals("d", PrefsStore.getString("missing", "d"));
        assertTrue(PrefsStore.contains("s"));
        assertFalse(PrefsStore.contains("missing"));

        PrefsStore.remove("s");
        assertFalse(ConfigPrefs.contains("s"));
        PrefsStore.clear();
        assertFalse(ConfigPrefs.contains("i"));
    }
}
