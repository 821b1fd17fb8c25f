/*
 * Starts DownloadService with the temp path, main path, URL and name as extras, but only when
 * NetUtils reports a network; otherwise the call does nothing.
 */
package com.selmeria.popkorn.gujarati.download;

import android.content.Context;
import android.content.Intent;

import com.selmeria.popkorn.gujarati.util.NetUtils;

public class DownloadData {

	private static final String TAG = "DownloadData";

	public void downloadData(String localTempFile, String mainFilePath,
			String url, String name, Context context) {
		// Check for network here

		if (NetUtils.isNetworkAvailable(context)) {

			Intent downloadService = new Intent(context, DownloadService.class);

			downloadService.putExtra("LOCAL_PATH", localTempFile);
			downloadService.putExtra("local_main_path", mainFilePath);
			downloadService.putExtra("server_path", url);
			downloadService.putExtra("apk_name_path", name);
			context.startService(downloadService);
		}
	}

}
