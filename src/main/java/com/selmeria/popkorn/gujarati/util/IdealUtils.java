/*
 * Builds a JSON record of device identifiers and app version, and resets media routing to the
 * default route.
 */
package com.selmeria.popkorn.gujarati.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.MediaRouter;
import android.os.Build;

import com.selmeria.registration.HardwareUtils;

import org.json.JSONObject;

public class IdealUtils {


    /**
     * IMEI and OS level are stored as strings; a failed package lookup leaves AppVersion empty
     * rather than failing the whole object.
     */
    public static final JSONObject getDeviceObject(Context context) {

        JSONObject jsonObject;
        // Any other exception, including from the hardware lookups, discards the partial object
        // and returns null.
        try {
            jsonObject = new JSONObject();
            jsonObject.put("IMEINO", "" + HardwareUtils.getImeiNo(context));
            jsonObject.put("Device_SDCSerial", HardwareUtils.getSDCARDiD());
            jsonObject.put("Device_Serial", Build.SERIAL);
            jsonObject.put("Device_BTMAC", HardwareUtils.getBluetoothMacAddress());
            jsonObject.put("Device_WIFIMAC", HardwareUtils.getWifimacAddress(context));
            jsonObject.put("Device_BuildModel", Build.MODEL);
            jsonObject.put("Device_Name", Build.MANUFACTURER);
            jsonObject.put("Device_OS", "" + Build.VERSION.SDK_INT);
            String version = "";
            try {
                PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                version = pInfo.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            jsonObject.put("AppVersion", version);

        } catch (Exception e) {
            e.printStackTrace();
            jsonObject = null;
        }
        return jsonObject;
    }

    /**
     * Selects the default route for live video, which moves playback off any external display or
     * cast route. On API 16 and 17 the router is fetched but nothing changes, and errors are only
     * printed.
     */
    public static void disconnectCasting(Context mContext) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                MediaRouter mMediaRouter = (MediaRouter) mContext.getSystemService(Context.MEDIA_ROUTER_SERVICE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    mMediaRouter.selectRoute(MediaRouter.ROUTE_TYPE_LIVE_VIDEO, mMediaRouter.getDefaultRoute());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
