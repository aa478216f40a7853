/*
 * Checks SignUtils.fillCommonParams. It adds deviceid from DeviceIdProvider, the given type, and a
 * sign: the lowercase hex MD5 of all string parameters sorted by key and joined as key=value pairs
 * with "&". sign() sets ANDROID_ID and clears the provider's cached id before every call, so each
 * call derives the id afresh.
 */
package com.torvovex.helper;

import static org.junit.Assert.*;

import android.content.Context;
import android.provider.Settings;

import com.common.cliplib.network.http.RedCodeParams;
import com.common.cliplib.util.DeviceIdProvider;
import com.common.cliplib.util.SignUtils;

import java.lang.reflect.Field;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xutils.common.util.KeyValue;

@RunWith(RobolectricTestRunner.class)
public class SignTest {
    private final Context app = RuntimeEnvironment.getApplication();

    private Map<String, String> sign(String androidId) throws Exception {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, androidId);
        // cachedId is static; unless it is set back to null, the second sign() call would reuse
        // the id derived from the first ANDROID_ID.
        Field cached = DeviceIdProvider.class.getDeclaredField("cachedId");
        cached.setAccessible(true);
        cached.set(null, null);
        RedCodeParams params = new RedCodeParams("http://open.coupon-api.example/api.php");
        params.setCodetype(2);
        params.setTimestamp(1000);
        params.setWeixinnumber("微信号");
        // The raw value "a b&c" in the expected plain text shows that values are joined without
        // escaping. Uppercase "Zed" sorts before every lowercase key because 'Z' is 90 and 'c' is
        // 99.
        params.addParameter("Zed", "a b&c");
        SignUtils.fillCommonParams(params, 3);
        Map<String, String> map = new HashMap<>();
        for (KeyValue kv : params.getStringParams()) {
            map.put(kv.key, kv.getValueStr());
        }
        return map;
    }

    @Test
    public void fillCommonParamsAddsDeviceIdTypeAndSign() throws Exception {
        Map<String, String> p = sign("a1b2");
        // The expected id is the name-based UUID of the UTF-8 bytes of ANDROID_ID.
        String id = UUID.nameUUIDFromBytes("a1b2".getBytes(StandardCharsets.UTF_8)).toString();
        assertEquals(id, p.get("deviceid"));
        assertEquals("3", p.get("type"));
        // The order is Zed, codetype, deviceid, timestamp, type, weixinnumber, and sign itself is
        // left out of the text that is hashed.
        String plain = "Zed=a b&c&codetype=2&deviceid=" + id + "&timestamp=1000&type=3&weixinnumber=微信号";
        byte[] md5 = MessageDigest.getInstance("MD5").digest(plain.getBytes(StandardCharsets.UTF_8));
        // %032x keeps leading zeros, so a digest that starts with a zero byte still gives 32
        // characters.
        assertEquals(String.format("%032x", new BigInteger(1, md5)), p.get("sign"));
        assertEquals(id, DeviceIdProvider.getInstance(app).getDeviceId());

        // For this ANDROID_ID the provider does not hash the value; it gives some other
        // 36-character UUID-form id.
        String fallback = sign("9774d56d682e549c").get("deviceid");
        assertNotEquals(UUID.nameUUIDFromBytes("9774d56d682e549c".getBytes(StandardCharsets.UTF_8)).toString(), fallback);
        assertEquals(36, fallback.length());
    }
}
