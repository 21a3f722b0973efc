/*
 * Tests IdentityStore's encoded preference and file storage, how the project id and IMSI are
 * resolved and kept, and its contact, string-coding, MD5 and throttle helpers. External storage is
 * marked mounted before each test because the encoded files live under Android/data/code on it.
 */
package cn.obvifen.sdk.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Environment;
import android.telephony.TelephonyManager;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import cn.obvifen.sdk.api.ContactInfo;

@RunWith(RobolectricTestRunner.class)
public class IdentityStoreTest {
    private Context ctx;
    private String codeDir;

    @Before
    public void setUp() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ctx = RuntimeEnvironment.getApplication();
        codeDir = Environment.getExternalStorageDirectory() + "/Android/data/code/";
    }

    @Test
    public void prefsAndFilesRoundTripEncrypted() throws Exception {
        IdentityStore.savePref(ctx, "k", "value-1");
        assertEquals("value-1", IdentityStore.readPref(ctx, "k"));
        // The raw ndq preference must not contain the plain text, showing savePref stores it
        // encoded.
        assertFalse(ctx.getSharedPreferences("ndq", Context.MODE_PRIVATE).getString("k", "").contains("value"));

        String path = codeDir + "t/X.DAT";
        assertTrue(IdentityStore.writeEncryptedFile("abc-123", path));
        assertEquals("abc-123", IdentityStore.readEncryptedFile(path));
        // ISO-8859-1 maps each byte to one char, so plain text written as is would be found.
        assertFalse(new String(Files.readAllBytes(new File(path).toPath()), "ISO-8859-1").contains("abc"));
    }

    @Test
    public void projectIdComesFromTheAssetUntilOneIsStored() {
        // 1017 comes from the app's asset; once this package's NDID.DAT exists, its value wins and
        // is also saved to the projectID preference.
        assertEquals("1017", IdentityStore.resolveProjectId(ctx));
        IdentityStore.writeEncryptedFile("777", codeDir + ctx.getPackageName() + "/NDID.DAT");
        assertEquals("777", IdentityStore.resolveProjectId(ctx));
        assertEquals("777", IdentityStore.readPref(ctx, "projectID"));
    }

    @Test
    public void imsiIsKeptOnceRead() {
        TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setSubscriberId("460001111");
        assertEquals("460001111", IdentityStore.loadImsi(ctx));
        shadowOf(tm).setSubscriberId("460002222");
        // The first IMSI read is kept and returned from then on, even after the subscriber id
        // changes or the permission is withdrawn.
        assertEquals("460001111", IdentityStore.loadImsi(ctx));
        shadowOf(tm).setReadPhoneStatePermission(false);
        assertEquals("460001111", IdentityStore.loadImsi(ctx));
    }

    @Test
    public void contactsCodingDigestAndThrottle() {
        ContactInfo info = new ContactInfo();
        info.qq = "12345";
        info.hotline = "400-1";
        IdentityStore.saveContacts(ctx, info);
        assertEquals("12345||400-1", IdentityStore.loadContacts(ctx).toString());

        String coded = IdentityStore.obfuscateString("名字 abc");
        assertNotEquals("名字 abc", coded);
        assertEquals("名字 abc", IdentityStore.decodeDigits(coded));
        assertEquals("900150983cd24fb0d6963f7d28e17f72", IdentityStore.md5Hex("abc"));

        // Zeroing lastCallTime lets the first check pass; the immediate second call is throttled.
        IdentityStore.lastCallTime = 0;
        assertTrue(IdentityStore.shouldProceed());
        assertFalse(IdentityStore.shouldProceed());
    }
}
