package com.selmeria.popkorn.gujarati.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.selmeria.popkorn.gujarati.R;

public class DialogUtils {

	/**
	 * A message with an OK button that closes it. Call it on the main thread.
	 */
	public static void showAlertDialog(Context context, String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.app_name);
		builder.setMessage(message);
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.show();
	}
}
