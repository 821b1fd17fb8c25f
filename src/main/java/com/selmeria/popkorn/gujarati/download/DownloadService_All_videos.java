/*
 * Queues a batch of videos from the static downloadList into the Android DownloadManager and
 * tracks their ids in DownloadService.myQueue, a list shared with DownloadService and saved to
 * preferences as comma-separated text. onStartCommand enqueues entries from the static index
 * onward until the queue is full, and records for each one the temp file path and the final path
 * it should end up at. When a download-complete broadcast arrives, MyDownloadReceiver handles the
 * first tracked id that has finished. On success it moves the temp file to its final path through
 * updateFile, tops the queue up from downloadList, drops the id and sends ACTION_NOTIFY through a
 * local broadcast; on failure it shows a toast with text from CheckDwnloadStatus.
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
import com.selmeria.popkorn.gujarati.model.DownloadModel;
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

public class DownloadService_All_videos extends Service {
	/**
	 * Suffix that marks a path as an unfinished download. updateFile only moves paths that end
	 * with it, and startDownloadIfRequired strips it from the title it builds from a file name.
	 */
	public static final String TEMP = "_tmp";
	/**
	 * One receiver instance, made at the first enqueue, is registered after every enqueue and
	 * unregistered in onDestroy when it was made.
	 */
	BroadcastReceiver downloadReceiver;
	private static final String logtag = "DownloadService";
	/**
	 * Static so the service and the receiver share the same batch. Entries are read from position
	 * index, and the list is cleared once index has passed listSize.
	 */
	public static ArrayList<DownloadModel> downloadList;
	/**
	 * Temp paths of the current batch. updateFile drops a path once its move has been tried,
	 * whether or not the move worked, and the list is cleared together with downloadList.
	 */
	public static ArrayList<String> listFiles;
	public static final String ACTION_NOTIFY = "download_done_update_ui";
	public static String BROADCAST_ACTION = ACTION_NOTIFY;
	private static final String TAG = "DatamanagerService";
	/**
	 * Position in downloadList of the next entry to enqueue. Because it is static, it carries over
	 * between start commands and completion broadcasts.
	 */
	public static int index = 0;
	/**
	 * Size of downloadList as taken in onStartCommand. The receiver refills the queue against this
	 * stored value, not against the list's current size.
	 */
	public static int listSize = 0;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		// Created here so the size checks below never run on a null queue when the service starts
		// for the first time.
		if (DownloadService.myQueue == null) {
			DownloadService.myQueue = new ArrayList<Long>();
		}

		// A null or empty batch does nothing, yet the service is still kept sticky.
		if (downloadList != null && downloadList.size() > 0) {
			listSize = downloadList.size();

			// With more than five ids only the toast is shown. With exactly five, neither this
			// check nor the inner < 5 check passes, so nothing is enqueued.
			if (DownloadService.myQueue != null
					&& DownloadService.myQueue.size() > 5) {
				Toast.makeText(this, "Max Numbers of Downloading count started", Toast.LENGTH_LONG)
						.show();
			} else {
				Applog.d(TAG, "Downlaod started COMMAND");
				if (DownloadService.myQueue != null
						&& DownloadService.myQueue.size() < 5) {
					// This branch runs only on a later call, after every entry has been used. It
					// resets the batch so the next list starts again from position 0.
					if (index >= listSize) {
						downloadList.clear();
						listFiles.clear();
						index = 0;
					} else {
						while (true) {
							// Enqueues until the queue holds five ids, as the receiver's refill
							// does.
							if (DownloadService.myQueue.size() < 5) {
								if (index < listSize) {
									String serverPath = downloadList.get(index).url;
									String name = downloadList.get(index).name;
									String localPath = downloadList.get(index).tempPath;
									String actualFilePath = downloadList.get(index).localPath;

									// An empty name makes startDownloadIfRequired build the title
									// from the file name.
									if (name == null) {
										name = "";
									}
									// Entries without a URL are skipped, but index still advances
									// past them.
									if (serverPath != null && !TextUtils.isEmpty(serverPath)) {
										startDownloadIfRequired(serverPath, localPath,
												actualFilePath, name);
									}
									index++;
								} else {
									break;
								}
							} else {
								break;
							}
						}
					}
				}
			}
		}
		// START_STICKY lets the system recreate the service. The intent is never read here, so a
		// redelivered null intent does no harm.
		return START_STICKY;

	}

	@SuppressLint("NewApi")
	private void startDownloadIfRequired(String serverPath, String localPath,
			String actualFilePath, String name) {
		// localPath is the temp path. DownloadManager writes to it, and updateFile later moves the
		// result to actualFilePath.
		File requestDownloadFile = new File(localPath);
		final DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);

		// Only spaces are percent-encoded; every other character reaches Uri.parse unchanged.
		serverPath = serverPath.replace(" ", "%20");
		DownloadManager.Request request = new DownloadManager.Request(Uri.parse(serverPath));
		try {
			// Creates the destination directory before the request points at a file inside it.
			if (!requestDownloadFile.getParentFile().exists()) {
				requestDownloadFile.getParentFile().mkdirs();
			}

			Uri destination = Uri.fromFile(requestDownloadFile.getAbsoluteFile());
			request.setDestinationUri(destination);
			request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
			request.setAllowedOverRoaming(false);

			request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE
					| DownloadManager.Request.NETWORK_WIFI);
			if (TextUtils.isEmpty(name)) {
				String tempName = requestDownloadFile.getName();
				// The regex matches whole names ending in the suffix, so "clip.mp4_tmp" becomes
				// the title "clip.mp4".
				if (tempName.matches(".*" + TEMP)) {
					tempName = tempName.substring(0, tempName.length() - TEMP.length());
				}
				request.setTitle(tempName);
			} else {
				request.setTitle(name);
			}
			request.allowScanningByMediaScanner();

			// The returned id is the only handle the receiver later uses to find this download.
			long down_id = downloadManager.enqueue(request);

			if (DownloadService.myQueue == null) {
				DownloadService.myQueue = new ArrayList<Long>();
			}

			if (listFiles == null) {
				listFiles = new ArrayList<String>();
			}
			if (downloadList == null) {
				downloadList = new ArrayList<DownloadModel>();
			}

			// The id is saved to preferences right away so fetchDownloadList can rebuild the queue
			// if the static list is null when a broadcast arrives.
			DownloadService.myQueue.add(down_id);
			saveQueue();
			// Stored under the absolute temp path. updateFile looks it up with the path
			// DownloadManager reports, so the two strings must match exactly.
			PrefrenceHelper.setActualPath(this, requestDownloadFile.getAbsolutePath(),
					actualFilePath);
			if (downloadReceiver == null) {
				downloadReceiver = new MyDownloadReceiver();
			}
			registerReceiver(downloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDestroy() {
		Log.d("On Destroy :", "DESTROY");
		if (downloadReceiver != null) {
			unregisterReceiver(downloadReceiver);
		}
		super.onDestroy();
	}

	/**
	 * Moves a finished temp file to the final path stored for it. Paths without the suffix, or
	 * without a stored mapping, are left alone. It tries a plain rename first and falls back to a
	 * move.
	 */
	private static final void updateFile(Context context, String localTempFile) {
		Applog.d(TAG, "DOWNLOAD COMPLETE :: " + localTempFile);
		boolean isTempFile = localTempFile.matches(".*" + TEMP);
		if (isTempFile) {

			String newFilePath = PrefrenceHelper.getActualPath(context, localTempFile);
			if (newFilePath != null) {
				Applog.d(TAG, "TEMP PATH :: " + localTempFile);
				Applog.d(TAG, "NEW ACTUAL PATH" + newFilePath);
				File from = new File(localTempFile);
				File to = new File(newFilePath);
				// A new File is never null, so this only creates the parent directories when the
				// target does not exist yet.
				if (to != null && !to.exists()) {
					to.getParentFile().mkdirs();
				}
				boolean isRename = from.renameTo(to);
				if (!isRename) {
					Applog.d(TAG, "NOT SUCCESS TRYING AGAIN");
					try {
						// From API 19 the move goes through FileUtilold; below that, Guava's
						// Files.move is used, which copies and deletes when a rename is not
						// possible.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
							FileUtilold fileUtil = new FileUtilold(context);
							fileUtil.moveFile(from, to);
						} else {
							Files.move(from, to);
						}
						Applog.d(TAG, "SUCCESS");
						if (listFiles.contains(localTempFile)) {
							listFiles.remove(localTempFile);
						}
					} catch (IOException e) {
						e.printStackTrace();
						Applog.d(TAG, "NOT SUCCESS move FILES.move");
						if (listFiles.contains(localTempFile)) {
							listFiles.remove(localTempFile);
						}
					}
				} else {
					Applog.d(TAG, "Succes");
					if (listFiles.contains(localTempFile)) {
						listFiles.remove(localTempFile);
					}

				}
			}
		}
	}

	// get downloaded item status
	@SuppressLint("NewApi")
	public static final String CheckDwnloadStatus(DownloadManager downloadManager, long downloadId) {
		// Queries a single id and maps its status to text. Paused and failed statuses add the
		// reason's name, and an unrecognised reason leaves an empty suffix, as in "FAILED: ". A
		// missing row, or any exception, ends in "Download Item Not Found".
		try {
			DownloadManager.Query query = new DownloadManager.Query();
			query.setFilterById(downloadId);
			Cursor c = downloadManager.query(query);
			if (c.moveToFirst()) {
				int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
				int status = c.getInt(columnIndex);
				int columnReason = c.getColumnIndex(DownloadManager.COLUMN_REASON);
				int reason = c.getInt(columnReason);
				c.close();

				switch (status) {
				case DownloadManager.STATUS_PAUSED:
					String sReason = "";

					switch (reason) {
					case DownloadManager.PAUSED_QUEUED_FOR_WIFI:
						sReason = "PAUSED_QUEUED_FOR_WIFI";
						break;
					case DownloadManager.PAUSED_UNKNOWN:
						sReason = "PAUSED_UNKNOWN";
						break;
					case DownloadManager.PAUSED_WAITING_FOR_NETWORK:
						sReason = "PAUSED_WAITING_FOR_NETWORK";
						break;
					case DownloadManager.PAUSED_WAITING_TO_RETRY:
						sReason = "PAUSED_WAITING_TO_RETRY";
						break;
					}

					// For example, a download waiting for a network gives "PAUSED:
					// PAUSED_WAITING_FOR_NETWORK".
					return "PAUSED: " + sReason;
				case DownloadManager.STATUS_PENDING:
					return "PENDING";
				case DownloadManager.STATUS_RUNNING:
					return "RUNNING";
				case DownloadManager.STATUS_SUCCESSFUL:
					return "SUCCESSFUL";
				case DownloadManager.STATUS_FAILED:

					String failedReason = "";
					switch (reason) {
					case DownloadManager.ERROR_CANNOT_RESUME:
						failedReason = "ERROR_CANNOT_RESUME";
						break;
					case DownloadManager.ERROR_DEVICE_NOT_FOUND:
						failedReason = "ERROR_DEVICE_NOT_FOUND";
						break;
					case DownloadManager.ERROR_FILE_ALREADY_EXISTS:
						failedReason = "ERROR_FILE_ALREADY_EXISTS";
						break;
					case DownloadManager.ERROR_FILE_ERROR:
						failedReason = "ERROR_FILE_ERROR";
						break;
					case DownloadManager.ERROR_HTTP_DATA_ERROR:
						failedReason = "ERROR_HTTP_DATA_ERROR";
						break;
					case DownloadManager.ERROR_INSUFFICIENT_SPACE:
						failedReason = "ERROR_INSUFFICIENT_SPACE";
						break;
					case DownloadManager.ERROR_TOO_MANY_REDIRECTS:
						failedReason = "ERROR_TOO_MANY_REDIRECTS";
						break;
					case DownloadManager.ERROR_UNHANDLED_HTTP_CODE:
						failedReason = "ERROR_UNHANDLED_HTTP_CODE";
						break;
					case DownloadManager.ERROR_UNKNOWN:
						failedReason = "ERROR_UNKNOWN";
						break;

					}

					return "FAILED: " + failedReason;

				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return "Download Item Not Found";
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Inner class so it can call startDownloadIfRequired on the service that registered it.
	 */
	public final class MyDownloadReceiver extends BroadcastReceiver {
		@SuppressLint("NewApi")
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			DownloadManager downloadManager = (DownloadManager) context
					.getSystemService(Context.DOWNLOAD_SERVICE);
			// After the process restarts the static queue is null, so it is rebuilt from the ids
			// saved in preferences.
			if (DownloadService.myQueue == null) {
				DownloadService.myQueue = fetchDownloadList(context);
			}
			// The id in the broadcast is not used here. Instead the tracked ids are scanned in
			// order and the first one that is successful or failed is handled. Pending or running
			// ids are passed over, and each broadcast handles at most one id.
			if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
				DownloadManager.Query query = new DownloadManager.Query();
				for (int i = 0; i < DownloadService.myQueue.size(); i++) {
					// The same query object is reused; each pass replaces its id filter.
					query = query.setFilterById(DownloadService.myQueue.get(i));
					Cursor c = downloadManager.query(query);
					if (c != null) {
						if (c.moveToFirst()) {
							int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
							switch (status) {
							case DownloadManager.STATUS_SUCCESSFUL:
								String localTempFile = null;

								// From Android N the path is taken from the local URI column;
								// older versions read the local filename column directly.
								if (Build.VERSION_CODES.N <= Build.VERSION.SDK_INT) {
									String localUri = c.getString(c
											.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
									localTempFile = Uri.parse(localUri).getPath();
								} else {
									localTempFile = c
											.getString(c
													.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME));
								}
								// The file is moved before the refill, so its temp path is settled
								// before new downloads are enqueued.
								DownloadService_All_videos.updateFile(context, localTempFile);

								// start the next queued downloads

								if (downloadList != null && downloadList.size() > 0) {

									if (DownloadService.myQueue != null
											&& DownloadService.myQueue.size() > 5) {
										Toast.makeText(context,
												"Max Numbers of Downloading count started",
												Toast.LENGTH_LONG).show();
									} else {
										Applog.d(TAG, "Downlaod started COMMAND");
										if (DownloadService.myQueue != null
												&& DownloadService.myQueue.size() < 5) {
											if (index >= listSize) {
												downloadList.clear();
												listFiles.clear();
												index = 0;
											} else {
												while (true) {
													// As in onStartCommand's loop, the refill stops
													// once five ids are tracked.
													if (DownloadService.myQueue.size() < 5) {
														if (index < listSize) {
															String serverPath = downloadList
																	.get(index).url;
															String name = downloadList.get(index).name;
															String localPath = downloadList
																	.get(index).tempPath;
															String actualFilePath = downloadList
																	.get(index).localPath;

															if (name == null) {
																name = "";
															}
															if (serverPath != null
																	&& !TextUtils
																			.isEmpty(serverPath)) {
																startDownloadIfRequired(serverPath,
																		localPath, actualFilePath,
																		name);
															}
															index++;
														} else {
															break;
														}
													} else {
														break;
													}
												}
											}
										}
									}
								}

								// Drops the finished id from DownloadManager once its file has
								// been moved off the temp path; remove would delete a file still
								// left there.
								if (!new File(localTempFile).exists()) {
									downloadManager.remove(DownloadService.myQueue.get(i));
								}
								LocalBroadcastManager _broadcaster = LocalBroadcastManager
										.getInstance(context);
								_broadcaster.sendBroadcast(new Intent(ACTION_NOTIFY));
								// Removing by position works because the refill above only appends
								// new ids, so position i still holds the id just handled.
								DownloadService.myQueue.remove(i);
								saveQueue();
								c.close();
								// Returns after a single id, so any other finished ids wait for a
								// later broadcast.
								return;

							case DownloadManager.STATUS_FAILED:
								Log.i("handleData()", "Reason: "
										+ c.getInt(c
												.getColumnIndex(DownloadManager.COLUMN_REASON)));
								// Queries the same id again to build the toast text with the
								// failure reason.
								String reson = CheckDwnloadStatus(downloadManager,
										DownloadService.myQueue.get(i));
								Toast.makeText(context, reson, Toast.LENGTH_LONG).show();

								downloadManager.remove(DownloadService.myQueue.get(i));
								DownloadService.myQueue.remove(i);
								saveQueue();
								c.close();
								return;

							default:
								break;
							}
						}
						c.close();
					}
				}

			} else {

				// For any other action, the download id is read from the intent's extras and only
				// a successful download is moved.
				try {

					DownloadManager.Query query = new DownloadManager.Query();
					query = query.setFilterById(intent.getExtras().getLong(
							DownloadManager.EXTRA_DOWNLOAD_ID));
					Cursor c = downloadManager.query(query);
					if (c != null) {
						if (c.moveToFirst()) {
							int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
							if (status == DownloadManager.STATUS_SUCCESSFUL) {
								String localTempFile = null;

								if (Build.VERSION_CODES.N <= Build.VERSION.SDK_INT) {
									String localUri = c.getString(c
											.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
									localTempFile = Uri.parse(localUri).getPath();
								} else {
									localTempFile = c
											.getString(c
													.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME));
								}
								if (localTempFile != null) {
									DownloadService_All_videos.updateFile(context,
											localTempFile);
								}
								// A primitive long cannot narrow to int, so this calls
								// remove(Object) with a boxed Long and removes the id by value,
								// not by position.
								DownloadService.myQueue.remove(intent.getExtras().getLong(
										DownloadManager.EXTRA_DOWNLOAD_ID));
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Copies the whole source file with one transferTo call. It returns false if either file
	 * cannot be opened or if the transfer throws, and both channels are closed in finally whether
	 * or not the copy worked.
	 */
	public boolean copyFile(File src, File target) {

		boolean returnValue = true;

		FileChannel inChannel = null;
		FileChannel outChannel = null;

		try {
			inChannel = new FileInputStream(src).getChannel();
			outChannel = new FileOutputStream(target).getChannel();
		} catch (FileNotFoundException fnfe) {
			Log.d(logtag, "inChannel/outChannel FileNotFoundException");
			fnfe.printStackTrace();
			return false;
		}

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

	// Preference Functions
	private void saveQueue() {
		// Ids 12 and 15, for example, are saved as "12,15".
		String downloadIDs = Joiner.on(",").join(DownloadService.myQueue);
		PrefrenceHelper.saveDownloadIDs(this, downloadIDs);
	}

	private static ArrayList<Long> fetchDownloadList(Context context) {
		// Parses the saved ids back into a list. Any exception, such as the first item that is not
		// a number, ends parsing and keeps only the ids read before it.
		ArrayList<Long> tempList = new ArrayList<Long>();
		try {
			String downloadID = PrefrenceHelper.getDownloadIDs(context);
			List<String> items = Arrays.asList(downloadID.split(","));
			for (String item : items) {
				tempList.add(Long.parseLong(item));
			}
		} catch (Exception e) {

		}
		return tempList;
	}
}
