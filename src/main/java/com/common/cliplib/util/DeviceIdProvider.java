/*
 * Produces a device identifier string and keeps it in a static cache, so later getDeviceId calls
 * return the stored value instead of generating again. Generation hashes ANDROID_ID into a
 * name-based UUID, falls back to the MAC address plus serial number from NetTools, and ends with a
 * random UUID when neither source works. The singleton keeps whichever Context was passed to the
 * first getInstance call.
 */
package com.common.cliplib.util;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import com.torvovex.helper.utils.NetTools;

import java.util.UUID;

/**
 * 获取 deviceId
 */
public class DeviceIdProvider {

    /**
     * Built once with the first caller's context; later getInstance calls ignore their argument.
     */
    private static DeviceIdProvider instance;
    /**
     * Static and never reset, so every instance and caller shares it once it is set.
     */
    private static String cachedId;
    private Context context;

    private DeviceIdProvider(Context context) {
        this.context = context;
    }

    public static DeviceIdProvider getInstance(Context context) {
        if (instance == null) {
            instance = new DeviceIdProvider(context);
        }
        return instance;
    }

    public String getDeviceId() {
        // 如果缓存已经存在，直接返回，否则主动生成
        if (!TextUtils.isEmpty(cachedId)) {
            return cachedId;
        } else {
            cachedId = generateDeviceId();
            return cachedId;
        }
    }

    /**
     * 生成deviceId
     */
    private String generateDeviceId() {
        String deviceId = null;

        synchronized (DeviceIdProvider.class) {
            boolean isGenerated = false;
            if (!isGenerated) {
                // Concatenating with "" turns a null lookup result into the text "null", so the
                // value can still be hashed.
                String androidId = "" + Settings.Secure.getString(context.getContentResolver(),
                        Settings.Secure.ANDROID_ID);

                try {
                    // Only this one fixed value takes the fallback branch; every other value,
                    // including "null", is hashed directly.
                    if (!"9774d56d682e549c".equals(androidId)) {
                        // nameUUIDFromBytes builds the UUID from an MD5 hash of the bytes, so the
                        // same input always yields the same id.
                        deviceId = UUID.nameUUIDFromBytes(
                                androidId.getBytes("utf8")).toString();
                    } else {
                        // ANDROID_ID 不可用时，改用网络相关信息生成
                        String mac = NetTools.getMacAddress(context);
                        String serialNo = NetTools.getSerialNumber(context);
                        // Both values are required; if either is null, deviceId stays null and a
                        // random UUID is used below.
                        if (mac != null && serialNo != null) {
                            deviceId = mac + serialNo;
                        }
                        if (deviceId != null) {
                            deviceId = UUID.nameUUIDFromBytes(
                                    deviceId.getBytes("utf8")).toString();
                        } else {
                            deviceId = UUID.randomUUID().toString();
                        }
                    }
                } catch (Exception e) {
                    // Any exception from the lookups or the encoding also ends in a random UUID.
                    deviceId = UUID.randomUUID().toString();
                }
            }
            return deviceId;
        }
    }
}
