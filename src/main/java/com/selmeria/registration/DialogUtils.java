/*
 * Keeps at most one progress dialog in the static field pd. Each show first dismisses the one
 * before, so a second show replaces the first instead of stacking on it. dismissPd closes
 * whichever dialog is current.
 */
package com.selmeria.registration;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * One shared progress dialog and simple message alerts. Every method may be called from any
 * thread: the work is posted to the main thread when called elsewhere.
 */
public class DialogUtils {

	private static final String DEFAULT_MESSAGE = "Please wait...";

	private static ProgressDialog pd;

	public static void showProgressDialog(Context context) {
		showProgressDialog(context, DEFAULT_MESSAGE);
	}

	public static void showProgressDialog(final Context context,
			final String message) {
		runOnMainThread(new Runnable() {
			@Override
			public void run() {
				dismissCurrent();
				pd = new ProgressDialog(context);
				pd.setMessage(message);
				// Back cannot close it; dismissPd or a later show removes it.
				pd.setCancelable(false);
				pd.show();
			}
		});
	}

	public static void dismissPd() {
		runOnMainThread(new Runnable() {
			@Override
			public void run() {
				dismissCurrent();
			}
		});
	}

	public static void showAlertDialog(final Context context,
			final String message) {
		runOnMainThread(new Runnable() {
			@Override
			public void run() {
				new AlertDialog.Builder(context).setMessage(message)
						.setPositiveButton("OK", null).show();
			}
		});
	}

	private static void dismissCurrent() {
		if (pd != null && pd.isShowing()) {
			pd.dismiss();
		}
		// Cleared even when the dialog had already stopped showing, so the next call starts from
		// no dialog.
		pd = null;
	}

	private static void runOnMainThread(Runnable runnable) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			runnable.run();
		} else {
			// Posts to the main looper run in the order they were posted. A show followed by a
			// dismiss from the same background thread therefore still runs in that order.
			new Handler(Looper.getMainLooper()).post(runnable);
		}
	}
}
