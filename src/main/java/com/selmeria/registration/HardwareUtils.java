/*
 * Static helpers that read hardware identifiers from Android system services, the Bluetooth
 * adapter and a sysfs file, for the device report built in IdealLicense.
 */
package com.selmeria.registration;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

public class HardwareUtils {
	public static String getImeiNo(Context context) {
		// TELEPHONY_SERVICE
		TelephonyManager mngr = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		Log.e(TAG, "IMEI NO:: " + mngr.getDeviceId());
		// Returns "" rather than null when the telephony service reports no id.
		return mngr.getDeviceId() == null ? "" : mngr.getDeviceId();
	}

	public static String getSDCARDiD() {
		String sd_cid = null;
		try {
			File file = new File("/sys/block/mmcblk1");
			if (file.exists() && file.isDirectory()) {
			}
			String memBlk = "mmcblk0";
			// Runs cat in a child process and keeps only its first output line; the result stays
			// null if the read fails or the process prints nothing.
			Process cmd = Runtime.getRuntime().exec(
					"cat /sys/block/" + memBlk + "/device/cid");
			BufferedReader br = new BufferedReader(new InputStreamReader(
					cmd.getInputStream()));
			sd_cid = br.readLine();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return sd_cid;
	}

	private static final String TAG = "HardwareUtils";

	public static String getBluetoothMacAddress() {
		BluetoothAdapter mBluetoothAdapter = BluetoothAdapter
				.getDefaultAdapter();
		String bluetoothMacAddress = "";
		// Without an adapter the result is "", not null.
		if (mBluetoothAdapter == null) {
			Log.d("TAG", "device does not support bluetooth");

		} else {
			bluetoothMacAddress = mBluetoothAdapter.getAddress();
		}

		return bluetoothMacAddress;
	}

	public static String getWifimacAddress(Context context) {
		WifiManager wifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wInfo = wifiManager.getConnectionInfo();
		// Passed back unchanged, so a null from WifiInfo reaches the caller.
		String macAddress = wInfo.getMacAddress();
		return macAddress;

	}

}
