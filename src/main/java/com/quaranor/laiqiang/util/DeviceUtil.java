/*
 * Returns a random per-install id, creating it and storing it through AppCoreInfo on the first
 * call. It is synchronized so that two first callers cannot store different ids.
 */
package com.quaranor.laiqiang.util;

import android.content.Context;

import com.quaranor.laiqiang.biz.AppCoreInfo;

import java.util.UUID;

public class DeviceUtil {

    /**
     * 本次安装的设备唯一标识，首次调用时生成并保存
     */
    public static synchronized String getUUID(Context context) {
        String uuid = AppCoreInfo.getCoreDB(context).getStrValue("CORE_DEVICE_INFO", "uuid");
        if (uuid.isEmpty()) {
            uuid = UUID.randomUUID().toString();
            AppCoreInfo.getCoreDB(context).setStrValue("CORE_DEVICE_INFO", "uuid", uuid);
        }
        return uuid;
    }
}
