/*
 * Builds a request URL by appending a query string to the given address. A fixed set of client
 * parameters goes in first: channel, app version code, platform tag, device id, model and OS
 * release. The caller's extra entries are added next, and the loopj client joins everything onto
 * the URL.
 */
package com.torvizo.wkremote.client.Util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.telephony.TelephonyManager;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.AsyncHttpClient;
import com.torvizo.util.ChannelUtil;

import java.util.Map;

public final class RequestUtil {

    public static String buildSignedParams(Context context, String urlStr,
                                           Map<String, String> extraParams) {
        RequestParams params = new RequestParams();

        // common parameters
        params.put("c", ChannelUtil.getChannel(context));
        // Stays -1 when the package lookup throws, so the request is still built with a marker
        // value in place of a real version.
        int version = -1;
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = pInfo.versionCode;
        } catch (Exception e) {
        }
        params.put("v", version);
        params.put("dev", "android");

        // Kept as "unknown" when there is no telephony service or the id query throws.
        String deviceId = "unknown";
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            try {
                deviceId = tm.getDeviceId();
            } catch (Exception e) {
            }
        }
        params.put("deviceid", deviceId);
        params.put("phonetype", android.os.Build.MODEL);
        params.put("osver", android.os.Build.VERSION.RELEASE);

        // extra parameters, added only where no common parameter has the same key
        for (String key : extraParams.keySet()) {
            // Common keys take precedence, so an extra entry named "v" or "c" is silently dropped.
            if (!params.has(key)) {
                params.put(key, extraParams.get(key));
            }
        }

        return AsyncHttpClient.getUrlWithQueryString(true, urlStr, params);
    }
}
