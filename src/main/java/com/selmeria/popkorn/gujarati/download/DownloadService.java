/*
 * Hands file downloads to the system DownloadManager and, when one finishes, moves the file from
 * its temporary path to a final path stored for it. onStartCommand reads the server URL and paths
 * from the intent, and startDownloadIfRequired enqueues the request. It also records the download
 * id in the static myQueue, mirrors that queue to preferences as a comma-joined string, and stores
 * the temporary-to-final path pair through PrefrenceHelper. MyDownloadReceiver later queries the
 * queued ids: on success updateFile relocates the file, the id is dropped and a local broadcast
 * goes out, and on failure a toast shows the decoded reason. When the static queue is null, the
 * receiver rebuilds it from preferences.
 */
package com.selmeria.popkorn.gujarati.download;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.google.common.base.Joiner;
import com.google.common.io.Files;
import com.selmeria.popkorn.gujarati.storage.FileUtilold;
import com.selmeria.popkorn.gujarati.util.Applog;
import com.selmeria.popkorn.gujarati.util.PrefrenceHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.AsynchronousCloseException;
import java.nio.channels.ClosedByInterruptException;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.FileChannel;
import java.nio.channels.NonReadableChannelException;
import java.nio.channels.NonWritableChannelException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DownloadService extends Service {
	private static final String					TAG				= "DatamanagerService";
	/**
	 * Temporary paths that updateFile removes once their file has been moved successfully.
	 */
	public static ArrayList<String>				path;
	/**
	 * A name ending in this suffix marks a temporary download; the notification title strips it
	 * and updateFile only relocates such files.
	 */
	public static final String					TEMP			= "_tmp";
	private static final String					logtag			= "DownloadService";
	/**
	 * Ids of enqueued downloads, shared by the service and the static receiver; saveQueue copies
	 * it to preferences and fetchDownloadList reads it back.
	 */
	public static ArrayList<Long>				myQueue;
	/**
	 * Same string as ACTION_NOTIFY, which is the action the receiver sends through
	 * LocalBroadcastManager after a successful download.
	 */
	public static String						BROADCAST_ACTION= "download_done_update_ui";
	BroadcastReceiver downloadReceiver;
	public static final String					ACTION_NOTIFY	= "download_done_update_ui";

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A sticky restart can deliver a null intent, so nothing is started in that case.
		if (intent != null) {
			Applog.d(TAG, "Downlaod started COMMAND");
			String serverPath = intent
					.getStringExtra("server_path");
			String name = intent
					.getStringExtra("apk_name_path");
			// An empty name makes startDownloadIfRequired build the title from the local file name
			// instead.
			if(name == null)
				name = "";
			String localPath = intent
					.getStringExtra("LOCAL_PATH");
			String actualFilePath = intent
					.getStringExtra("local_main_path");
			if (!(serverPath == null || TextUtils.isEmpty(serverPath))) {
				startDownloadIfRequired(serverPath.replace("\\", "/"), localPath, actualFilePath
						, name);
			}
		}
		// START_STICKY asks the system to recreate the service after it is killed, which is why a
		// null intent is handled above.
		return START_STICKY;
	}

	@SuppressLint("NewApi")
	private void startDownloadIfRequired(String serverPath, String localPath,
			String actualFilePath, String name) {
		final File requestDownloadFile = new File(localPath);
		final DownloadManager downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
		// Only spaces are encoded, as %20, so a path such as "a b.mp4" parses to a usable URI;
		// other characters pass through unchanged.
		final String uriString = serverPath.replace(" ", "%20");
		DownloadManager.Request request = new DownloadManager.Request(Uri.parse(uriString));
		try {
			// DownloadManager writes to an explicit file URI, so the parent directory is created
			// first.
			if (!requestDownloadFile.getParentFile().exists())
				requestDownloadFile.getParentFile().mkdirs();

			final Uri destination = Uri.fromFile(requestDownloadFile
					.getAbsoluteFile());
			request.setDestinationUri(destination);
			request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
			request.setAllowedOverRoaming(false);
			request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE
					| DownloadManager.Request.NETWORK_WIFI);
			if (TextUtils.isEmpty(name)) {
				// Show the file name without the temporary suffix
				String tempName = requestDownloadFile.getName();
				// The regex must match the whole name, so "clip.mp4_tmp" becomes the title
				// "clip.mp4", while "clip_tmp.mp4" is kept unchanged.
				if (tempName.matches(".*" + TEMP))
					tempName = tempName.substring(0, tempName.length()
							- TEMP.length());
				request.setTitle(tempName);
			} else {
				request.setTitle(name);
			}
			request.allowScanningByMediaScanner();
			final long down_id = downloadManager.enqueue(request);
			if (myQueue == null)
				myQueue = new ArrayList<Long>();
			myQueue.add(down_id);
			// The queue and the path pair are persisted right after enqueue, so the receiver can
			// still find both after the process is recreated.
			saveQueue();
			PrefrenceHelper.setActualPath(DownloadService.this,
					requestDownloadFile.getAbsolutePath(), actualFilePath);
			// The receiver is made on the first successful enqueue, registered for completion
			// broadcasts on every one and unregistered in onDestroy when it was made.
			if (downloadReceiver == null)
				downloadReceiver = new MyDownloadReceiver();
			registerReceiver(downloadReceiver, new IntentFilter(
					DownloadManager.ACTION_DOWNLOAD_COMPLETE));

		} catch (Exception e) {
			// Any failure here, including one before enqueue, is only logged, and no download id
			// is recorded.
			e.printStackTrace();
		}

	}

	@Override
	public void onDestroy() {
		Log.d("On Destroy :", "DESTROY");
		if (downloadReceiver != null)
			unregisterReceiver(downloadReceiver);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		// The service is started with intents only and does not support binding.
		return null;
	}

	public static final class MyDownloadReceiver extends BroadcastReceiver {

		@Override
		@SuppressLint("NewApi")
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			DownloadManager downloadManager = (DownloadManager) context
					.getSystemService(Context.DOWNLOAD_SERVICE);

			// The static list is null in a fresh process, so the saved comma-joined ids are parsed
			// back.
			if (myQueue == null) {
				myQueue = fetchDownloadList(context);
			}
			if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
				DownloadManager.Query query = new DownloadManager.Query();
				// Ids are checked in queue order, and the first one found successful or failed is
				// handled before returning. One broadcast therefore settles at most one download,
				// and ids still running are left in the queue.
				for (int i = 0; i < myQueue.size(); i++) {
					// setFilterById replaces the previous id, so the reused query only matches the
					// current entry.
					query = query.setFilterById(myQueue.get(i));

					Cursor c = downloadManager.query(query);
					if (c != null && c.moveToFirst()) {
						int status = c.getInt(c
								.getColumnIndex(DownloadManager.COLUMN_STATUS));
						if (status == DownloadManager.STATUS_SUCCESSFUL) {
							String localTempFile;
							// From Android N the local URI column is parsed into a path; older
							// releases read the local filename column directly.
							if (Build.VERSION_CODES.N <= Build.VERSION.SDK_INT) {
								localTempFile = c.getString(c
										.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
								localTempFile = Uri.parse(localTempFile)
										.getPath();
							} else {
								localTempFile = c
										.getString(c
												.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME));
							}

							updateFile(context, localTempFile);
							// remove deletes a file still at the download path, so a file that was
							// not moved stays with the manager.
							if (!new File(localTempFile).exists())
								downloadManager.remove(myQueue.get(i));
							LocalBroadcastManager broadcastManager = LocalBroadcastManager
									.getInstance(context);
							Intent downInent = new Intent(ACTION_NOTIFY);
							broadcastManager.sendBroadcast(downInent);
							// remove(i) takes an int, so the entry at the queried position is
							// removed, not a value equal to i.
							myQueue.remove(i);
							PrefrenceHelper.saveDownloadIDs(context, Joiner.on(",").join(myQueue));
							c.close();
							return;
						} else if (status == DownloadManager.STATUS_FAILED) {
							Log.i("handleData()",
									"Reason: "
											+ c.getInt(c
													.getColumnIndex(DownloadManager.COLUMN_REASON)));
							// The id is queried again so its status and reason can be turned into
							// readable text for the toast.
							String reson = CheckDwnloadStatus(downloadManager,
									myQueue.get(i));
							Toast.makeText(context, reson, Toast.LENGTH_LONG)
									.show();
							downloadManager.remove(myQueue.get(i));
							myQueue.remove(i);
							PrefrenceHelper.saveDownloadIDs(context, Joiner.on(",").join(myQueue));
							c.close();
							return;
						}
					}
					if (c != null)
						c.close();

				}

			} else {
				// For any other action the id comes from the intent's EXTRA_DOWNLOAD_ID. Only
				// success is handled here, without a UI broadcast or removal from DownloadManager,
				// and exceptions such as missing extras are caught.
				try {
					DownloadManager.Query query = new DownloadManager.Query();
					query = query.setFilterById(intent.getExtras().getLong(
							DownloadManager.EXTRA_DOWNLOAD_ID));

					Cursor c = downloadManager.query(query);
					if (c != null && c.moveToFirst()) {
						int status = c.getInt(c
								.getColumnIndex(DownloadManager.COLUMN_STATUS));
						if (status == DownloadManager.STATUS_SUCCESSFUL) {
							String localTempFile;
							if (Build.VERSION_CODES.N <= Build.VERSION.SDK_INT) {
								localTempFile = c.getString(c
										.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
								localTempFile = Uri.parse(localTempFile)
										.getPath();
							} else {
								localTempFile = c
										.getString(c
												.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME));
							}
							if (localTempFile != null) {
								updateFile(context, localTempFile);
							}
							// Boxing to Long selects remove(Object), so the matching id is removed
							// rather than an index.
							myQueue.remove(Long.valueOf(intent.getExtras().getLong(
									DownloadManager.EXTRA_DOWNLOAD_ID)));
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

		}

	}

	// Moves a finished temporary download to the path stored for it
	private static final void updateFile(Context context, String localTempFile) {
		Applog.d(TAG, "DOWNLOAD COMPLETE :: " + localTempFile);
		// Files without the TEMP suffix stay where DownloadManager saved them.
		boolean isTempFile = localTempFile.matches(".*" + TEMP);
		if (isTempFile) {
			// The final path is looked up by the temporary path saved in startDownloadIfRequired;
			// with no stored path, nothing is moved.
			String newFilePath = PrefrenceHelper.getActualPath(context,
					localTempFile);
			if (newFilePath != null) {
				Applog.d(TAG, "TEMP PATH :: " + localTempFile);
				Applog.d(TAG, "NEW ACTUAL PATH" + newFilePath);
				File from = new File(localTempFile);
				File to = new File(newFilePath);
				if (to != null && !to.exists()) {
					// Parent directories are created so the rename or move has a target directory.
					to.getParentFile().mkdirs();
				}
				// A plain rename is tried first. If it fails, the file is moved with FileUtilold
				// on KitKat and later, or with Guava's Files.move on older releases.
				boolean isRename = from.renameTo(to);
				if (!isRename) {
					Applog.d(TAG, "NOT SUCCESS TRYING AGAIN");
					try {
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
							FileUtilold fileUtilold = new FileUtilold(context);
							fileUtilold.moveFile(from, to);
						} else {
						    Files.move(from, to);
						}
						Applog.d(TAG, "SUCCESS");
						// The temporary path leaves the list only after the move succeeded; a
						// failed move is only logged.
						if (path != null && path.contains(localTempFile))
							path.remove(localTempFile);
					} catch (IOException e) {
						e.printStackTrace();
						Applog.d(TAG, "NOT SUCCESS move FILES.move");
					}
				} else {
					Applog.d(TAG, "Succes");
					if (path != null && path.contains(localTempFile))
						path.remove(localTempFile);
				}
			}
		}

	}

	/**
	 * Builds a "STATUS: REASON" label; for example a failed download with ERROR_INSUFFICIENT_SPACE
	 * gives "FAILED: ERROR_INSUFFICIENT_SPACE", and an unlisted reason leaves only "FAILED: ". The
	 * fallback text is returned when no row matches, the query throws, or the status is not one of
	 * the listed cases.
	 */
	@SuppressLint("NewApi")
	public static final String CheckDwnloadStatus(
			DownloadManager downloadManager, long id) {

		try {
			DownloadManager.Query query = new DownloadManager.Query();
			query.setFilterById(id);
			Cursor cursor = downloadManager.query(query);
			if (cursor.moveToFirst()) {
				int columnIndex = cursor
						.getColumnIndex(DownloadManager.COLUMN_STATUS);
				int status = cursor.getInt(columnIndex);
				int columnReason = cursor
						.getColumnIndex(DownloadManager.COLUMN_REASON);
				int reason = cursor.getInt(columnReason);
				cursor.close();

				switch (status) {
				case DownloadManager.STATUS_PAUSED:
					String sStatusPaused = "";
					switch (reason) {
					case DownloadManager.PAUSED_WAITING_TO_RETRY:
						sStatusPaused = "PAUSED_WAITING_TO_RETRY";
						break;
					case DownloadManager.PAUSED_WAITING_FOR_NETWORK:
						sStatusPaused = "PAUSED_WAITING_FOR_NETWORK";
						break;
					case DownloadManager.PAUSED_QUEUED_FOR_WIFI:
						sStatusPaused = "PAUSED_QUEUED_FOR_WIFI";
						break;
					case DownloadManager.PAUSED_UNKNOWN:
						sStatusPaused = "PAUSED_UNKNOWN";
						break;
					}
					return "PAUSED: " + sStatusPaused;

				case DownloadManager.STATUS_PENDING:
					return "PENDING";

				case DownloadManager.STATUS_RUNNING:
					return "RUNNING";

				case DownloadManager.STATUS_SUCCESSFUL:
					return "SUCCESSFUL";

				case DownloadManager.STATUS_FAILED:
					String sStatusFailed = "";
					switch (reason) {
					case DownloadManager.ERROR_CANNOT_RESUME:
						sStatusFailed = "ERROR_CANNOT_RESUME";
						break;
					case DownloadManager.ERROR_DEVICE_NOT_FOUND:
						sStatusFailed = "ERROR_DEVICE_NOT_FOUND";
						break;
					case DownloadManager.ERROR_FILE_ALREADY_EXISTS:
						sStatusFailed = "ERROR_FILE_ALREADY_EXISTS";
						break;
					case DownloadManager.ERROR_FILE_ERROR:
						sStatusFailed = "ERROR_FILE_ERROR";
						break;
					case DownloadManager.ERROR_HTTP_DATA_ERROR:
						sStatusFailed = "ERROR_HTTP_DATA_ERROR";
						break;
					case DownloadManager.ERROR_INSUFFICIENT_SPACE:
						sStatusFailed = "ERROR_INSUFFICIENT_SPACE";
						break;
					case DownloadManager.ERROR_TOO_MANY_REDIRECTS:
						sStatusFailed = "ERROR_TOO_MANY_REDIRECTS";
						break;
					case DownloadManager.ERROR_UNHANDLED_HTTP_CODE:
						sStatusFailed = "ERROR_UNHANDLED_HTTP_CODE";
						break;
					case DownloadManager.ERROR_UNKNOWN:
						sStatusFailed = "ERROR_UNKNOWN";
						break;
					}
					return "FAILED: " + sStatusFailed;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "Download Item Not Found";

	}

	/**
	 * Copies all of src into dst through a single channel transfer. Returns false if either file
	 * cannot be opened or the transfer throws, and both channels are closed in the finally block.
	 */
	public boolean copyFile(File src, File dst) {

		FileChannel inChannel = null;
		try {
			inChannel = new FileInputStream(src).getChannel();
		} catch (FileNotFoundException fnfe) {
			Log.d(logtag, "inChannel/outChannel FileNotFoundException");
			fnfe.printStackTrace();
			return false;
		}
		FileChannel outChannel = null;
		try {
			outChannel = new FileOutputStream(dst).getChannel();
		} catch (FileNotFoundException fnfe) {
			Log.d(logtag, "inChannel/outChannel FileNotFoundException");
			fnfe.printStackTrace();
			return false;
		}

		boolean returnValue = true;

		try {
			inChannel.transferTo(0, inChannel.size(), outChannel);
		} catch (IllegalArgumentException iae) {
			Log.d(logtag, "TransferTo IllegalArgumentException");
			iae.printStackTrace();
			returnValue = false;
		} catch (NonReadableChannelException nrce) {
			Log.d(logtag, "TransferTo NonReadableChannelException");
			nrce.printStackTrace();
			returnValue = false;
		} catch (NonWritableChannelException nwce) {
			Log.d(logtag, "TransferTo NonWritableChannelException");
			nwce.printStackTrace();
			returnValue = false;
		} catch (ClosedByInterruptException cie) {
			Log.d(logtag, "TransferTo ClosedByInterruptException");
			cie.printStackTrace();
			returnValue = false;
		} catch (AsynchronousCloseException ace) {
			Log.d(logtag, "TransferTo AsynchronousCloseException");
			ace.printStackTrace();
			returnValue = false;
		} catch (ClosedChannelException cce) {
			Log.d(logtag, "TransferTo ClosedChannelException");
			cce.printStackTrace();
			returnValue = false;
		} catch (IOException ioe) {
			Log.d(logtag, "TransferTo IOException");
			ioe.printStackTrace();
			returnValue = false;
		} finally {
			if (inChannel != null) {
				try {
					inChannel.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			if (outChannel != null) {
				try {
					outChannel.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return returnValue;
	}

	private void saveQueue() {
		// Ids 12 and 15, for example, are stored as "12,15"; fetchDownloadList splits on the same
		// comma.
		String downloadIDs = Joiner.on(",").join(myQueue);
		PrefrenceHelper.saveDownloadIDs(DownloadService.this, downloadIDs);
	}

	private static ArrayList<Long> fetchDownloadList(Context context) {
		ArrayList<Long> tempList = new ArrayList<Long>();
		try {
			// Any exception, such as an entry that is not a number, stops the loop and returns the
			// ids parsed up to that point.
			List<String> items = Arrays.asList(PrefrenceHelper.getDownloadIDs(context).split(
					","));
			for (String item : items)
				tempList.add(Long.parseLong(item));

		} catch (Exception e) {
		}

		return tempList;
	}

}
