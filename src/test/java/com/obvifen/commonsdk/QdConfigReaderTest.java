/*
 * Checks QdConfigReader against the asset qdconfig_rules.ini under Robolectric: only the main
 * section is read, repeated keys collect into a list in order, a malformed header or orphan pair
 * adds nothing, and a missing asset makes the constructor throw.
 */
package com.obvifen.commonsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class QdConfigReaderTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Test
    public void readsSectionsSkipsCommentsAppendsRepeatsDropsOrphans() {
        QdConfigReader reader = new QdConfigReader(ctx, "qdconfig_rules.ini");
        assertEquals(Collections.singleton("main"), reader.get().keySet());
        assertEquals(Arrays.asList("alipay", "card"), reader.get("main", "pay"));
        // A value containing '=' comes back whole, so only the first '=' on a line separates key
        // from value.
        assertEquals(Arrays.asList("http://a=b"), reader.get("main", "url"));
        // "[my sec]" is no header, so its pair stays in main
        assertEquals(Arrays.asList("1"), reader.get("main", "x"));
        // An unknown key and an unknown section both give null rather than an empty list.
        assertNull(reader.get("main", "orphan"));
        assertNull(reader.get("my sec"));
    }

    @Test(expected = RuntimeException.class)
    public void aMissingAssetFails() {
        // Construction alone reads the asset, so a missing file fails here with no later call.
        new QdConfigReader(ctx, "no_such.ini");
    }
}
