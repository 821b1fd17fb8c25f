/*
 * Backs a two-way grid of topic tiles. Each tile shows a topic name in an asset font, a thumbnail
 * from the app's assets, and a background that marks it as playable, still needing data, or
 * locked. Tiles other than the first are locked unless the adapter was built with a licence;
 * tapping a locked tile offers registration when the network is up. A tap on an unlocked tile goes
 * to playOrDownload, which either opens the video screen and records usage, or builds download
 * entries for the missing files and hands them to the download service through its static lists.
 * The storage probe and the per-file helpers share the downloadList field, which startDownloading
 * empties and sets to null after use.
 */
package com.selmeria.popkorn.gujarati.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.selmeria.popkorn.gujarati.AppConstant;
import com.selmeria.popkorn.gujarati.R;
import com.selmeria.popkorn.gujarati.database.DatabaseHelperAssess_UserUsage;
import com.selmeria.popkorn.gujarati.download.DownloadData;
import com.selmeria.popkorn.gujarati.download.DownloadService_All_videos;
import com.selmeria.popkorn.gujarati.elearning.VideoActivity;
import com.selmeria.popkorn.gujarati.kyc.RegistrationActivity;
import com.selmeria.popkorn.gujarati.model.DownloadModel;
import com.selmeria.popkorn.gujarati.model.TopicsDetails;
import com.selmeria.popkorn.gujarati.storage.StorageUtil;
import com.selmeria.popkorn.gujarati.storage.SystemUtil;
import com.selmeria.popkorn.gujarati.util.AppUrl;
import com.selmeria.popkorn.gujarati.util.Applog;
import com.selmeria.popkorn.gujarati.util.FileUtil;
import com.selmeria.popkorn.gujarati.util.NetUtils;
import com.selmeria.popkorn.gujarati.util.PrefrenceHelper;
import com.jess.ui.TwoWayAbsListView;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ImageAdapter extends BaseAdapter {

	private static final String TAG = "ImageAdapter";
	private Activity mContext;
	private ArrayList<TopicsDetails> grd_list;
	/**
	 * Batch of download entries being built. playOrDownload replaces it on each call,
	 * downloadRequred appends to it, and startDownloading consumes it and sets it to null.
	 */
	private List<DownloadModel> downloadList;
	/**
	 * Status codes used by startDownloading to choose its toast; -1 there means no file was
	 * queued.
	 */
	public static final int STATUS_DOES_EXIST = 1;
	public static final int STATUS_DOWNLOADING = 2;
	public static final int STATUS_MIXED = 3;
	/**
	 * When true every tile is unlocked; when false only position 0 is.
	 */
	private boolean isLicence;
	/**
	 * showDialog builds a dialog only while this is null, and dismissDialog resets it to null
	 * after dismissing a showing dialog.
	 */
	private ProgressDialog dialog;
	private Typeface tfShruti;

	public ImageAdapter(Activity context,
			ArrayList<TopicsDetails> grd_list, boolean isLicence) {
		super();
		this.mContext = context;

		this.grd_list = grd_list;
		this.isLicence = isLicence;
		// The font is loaded once per adapter and applied to every tile's name.
		tfShruti = Typeface.createFromAsset(mContext.getAssets(), "SHRUTI.TTF");
	}

	@Override
	public int getCount() {
		return grd_list.size();
	}

	@Override
	public Object getItem(int position) {
		return grd_list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressWarnings("deprecation")
	@SuppressLint("ViewHolder")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// Decides the background of an unlocked tile: data on the device or still to download.
		boolean fileExistz = grd_list.get(position).isDataExistz();

		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		TwoWayAbsListView.LayoutParams lp = null;

		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
			lp = new TwoWayAbsListView.LayoutParams(
					(int) mContext.getResources().getDimension(R.dimen.adpt_width1),
					(int) mContext.getResources().getDimension(R.dimen.adpt_height1));
		} else {
			lp = new TwoWayAbsListView.LayoutParams(
					(int) mContext.getResources().getDimension(R.dimen.adpt_width1),
					(int) mContext.getResources().getDimension(R.dimen.adpt_height1));
		}

		// A fresh row is inflated on every call and convertView is never reused, so each tile gets
		// its own listener bound to its own position.
		View view = inflater.inflate(R.layout.grd_child_img, parent, false);
		view.setLayoutParams(new TwoWayAbsListView.LayoutParams(lp));
		FrameLayout frameLayout = (FrameLayout) view
				.findViewById(R.id.frm_game_img);
		final ImageView grd_img = (ImageView) view.findViewById(R.id.game_img);
		final TextView txtTopicName = (TextView) view.findViewById(R.id.txt_topicname);
		txtTopicName.setTypeface(tfShruti);
		String iPath = grd_list.get(position).getTopicImagePath();
		String topicName = grd_list.get(position).getTopicName();
		txtTopicName.setText(topicName);
		// Topic image paths are relative to the assets folder; the placeholder shows while Glide
		// loads.
		Glide.with(mContext)
				.load(Uri.parse("file:///android_asset/" + iPath))
				.placeholder(R.drawable.oops)
				.into(grd_img);
		// The tag holds the position so the click handler can read it back as the index passed to
		// playOrDownload.
		view.setTag(position);
		// Only the first topic is open without a licence; the rest show a lock.
		if (position == 0 || isLicence) {
			// An unlocked tile whose data is present gets a plain transparent colour; one still
			// needing a download gets the transparent drawable.
			if (fileExistz) {
				frameLayout.setBackgroundResource(R.color.transparent);
			} else {
				frameLayout
						.setBackgroundResource(R.drawable.transparent);
			}
		} else {
			frameLayout.setBackgroundResource(R.drawable.trans_lock);
		}

		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Uses the same lock rule as the background, so a locked tile never reaches
				// playOrDownload.
				if(!isLicence && position != 0){
					if (NetUtils.isNetworkAvailable(mContext)) {
						showActiveLicenceDialog();
					} else {
						NetUtils.showNetworkDiaqlog(mContext);
					}
				}else {
					final int index = (Integer) v.getTag();
					playOrDownload(grd_list.get(position), index);
					Applog.e(TAG, "OnClickListener ::" + index + " position :: "
							+ position);
				}
			}
		});

		return view;
	}

	/**
	 * pos becomes the start index in VideoActivity, which receives the whole topic list so it can
	 * move between topics.
	 */
	public void playOrDownload(TopicsDetails gridviewImageModel, int pos) {

		boolean fileExistz = gridviewImageModel.isDataExistz();

		// Set before either branch, so it names the tapped topic even when only a download starts.
		AppConstant.Topic_ID = gridviewImageModel.getTopicID();

			if (fileExistz) {
				Intent videoIntent = new Intent(mContext, VideoActivity.class);
                videoIntent.putExtra("index", pos);
				videoIntent.putExtra("IsLicenced", isLicence);
				videoIntent.putParcelableArrayListExtra("data", grd_list);
				mContext.startActivity(videoIntent);

				// Each play records one usage entry of type LOOKLEARN with the global BMSID and
				// SubjectStandardID.
				DatabaseHelperAssess_UserUsage assessUtility = new DatabaseHelperAssess_UserUsage(
						mContext);
				assessUtility.addUserUsage(mContext, "LOOKLEARN",
						AppConstant.BMSID,
						AppConstant.SubjectStandardID);
			} else {
				if (NetUtils.isNetworkAvailable(mContext)) {

					boolean isNewFileAdd = false;
					// These static lists are shared between adapter and service; they are created
					// here if the service has not made them yet.
					if (DownloadService_All_videos.listFiles == null) {
						DownloadService_All_videos.listFiles = new ArrayList<String>();
					}
					if (DownloadService_All_videos.downloadList == null) {
						DownloadService_All_videos.downloadList = new ArrayList<DownloadModel>();
					}

					// A fresh batch on each tap; only files found missing in the loop below are
					// added to it.
					downloadList = new ArrayList<DownloadModel>();

					ArrayList<String> mList = gridviewImageModel.getGamePathList();
					showDialog();
					for (int i = 0; i < mList.size(); i++) {
						String path = mList.get(i);
						// Double slashes are collapsed only for the server URL. The local paths
						// below are built from the raw entry, with backslashes turned into
						// slashes.
						path = path.replace("//", "/");

						// Spaces become %20: an entry "a//b c.mp4" gives the download base
						// followed by "a/b%20c.mp4".
						String mServerUrl = AppUrl.getDownLoadUrl(mContext) + (path.replace(" ", "%20"));

						// Checks three places the data may already sit: PkGujarati_1 and
						// PkGujarati on external storage, and PkGujarati on internal storage. The
						// temp path adds "_tmp" after the file name under a hidden .Temp folder.
						String mLocalPathForLolipop = StorageUtil.getExternalStoragePath(mContext)
								+ "PkGujarati_1" + File.separator + (mList.get(i).replace("\\", "/"));
						String mLocalActualPath = StorageUtil.getExternalStoragePath(mContext)
								+ "PkGujarati" + File.separator + (mList.get(i).replace("\\","/"));
						String mLocalActualPathInternal = StorageUtil.getInternalStoragePath() + "PkGujarati"
								+ File.separator + (mList.get(i).replace("\\", "/"));
						String mTempFilePath = AppConstant.LOCAL_PATH + File.separator
								+ ".Temp" + File.separator + (mList.get(i).replace("\\","/")) + "_tmp";

						File file = new File(mLocalActualPath);
						File fileLolipop =  new File(mLocalPathForLolipop);
						File fileInternal = new File(mLocalActualPathInternal);
						File tempFilePath = new File(mTempFilePath);

						// A file is queued only if it is in none of the three places, has no temp
						// file on disk and is not already listed by the service. A second tap
						// during a download therefore adds nothing.
						if (!file.exists() && !fileLolipop.exists() && !fileInternal.exists() &&
								!DownloadService_All_videos.listFiles.contains(mTempFilePath)
								&& !tempFilePath.exists()) {
							isNewFileAdd = true;
							DownloadService_All_videos.listFiles.add(mTempFilePath);
							DownloadModel downloadModel = new DownloadModel();
							downloadModel.tempPath = mTempFilePath;
							downloadModel.name = "Data Downloading";
							downloadModel.url = mServerUrl;
							// The destination follows the storage preference: PkGujarati_1 on a
							// memory card under Android 5, PkGujarati on a memory card otherwise,
							// and internal storage when no card is chosen.
							if (SystemUtil.isAndroid5() && PrefrenceHelper.isMemoryCardSelected(mContext)) {
								downloadModel.localPath = mLocalPathForLolipop;
							} else if (PrefrenceHelper.isMemoryCardSelected(mContext)) {
								downloadModel.localPath = mLocalActualPath;
							} else {
								downloadModel.localPath = mLocalActualPathInternal;
							}
							downloadList.add(downloadModel);
						}
					}
					dismissDialog();
					// The service starts only when something new was queued. If every file was
					// present or already pending, the tap only shows and closes the progress
					// dialog.
					if (isNewFileAdd) {
						DownloadService_All_videos.downloadList
								.addAll(downloadList);
						Intent in = new Intent(mContext, DownloadService_All_videos.class);
						mContext.startService(in);
					}
				} else {
					NetUtils.showNetworkDiaqlog(mContext);
				}
			}

	}

	/**
	 * A blocking notice that card storage cannot be used. The Setting button's handler is empty,
	 * so it closes the dialog just as Cancel does.
	 */
	public void showStorageDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setMessage("Your device is incapable of downloading data in SDCard/Memory Card, "
				+ "so you will have to choose Internal Memory. You can change you storage selection by clicking on Settings. "
				+ "Or buy a Memory Card with full data from Acme Education Supplies.")
				.setCancelable(false).setTitle(R.string.app_name)
				.setPositiveButton("Setting",
						new DialogInterface.OnClickListener() {
							public void onClick(final DialogInterface dialog,
									final int id) {
							}
						}).setNegativeButton("Cancel",
						new DialogInterface.OnClickListener() {
							public void onClick(final DialogInterface dialog,
									final int id) {
								dialog.dismiss();
							}
						});
		final AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Used to check the status of Download Path.
	 *
	 * @return false when the selected memory card path cannot be written or
	 *         resolves to internal storage, else true.
	 */
	private boolean isDownloadPathExist() {
		// Starts true. Android 5, or a choice of internal storage, returns it at once without any
		// probe.
		boolean isPathExist = true;

		if (SystemUtil.isAndroid5()) {return isPathExist;}

		if (!PrefrenceHelper.isMemoryCardSelected(mContext)) {
			return isPathExist;
		} else {
			// The probe writes temp.txt under the chosen card path, after deleting a twin path on
			// internal storage. If that internal twin exists after the write, the card path
			// resolves to internal storage.
			String file_path = PrefrenceHelper.getStoreDataPath(mContext);
			File file = new File(StorageUtil.getInternalStoragePath()
					+ "PkGujarati" + File.separator + "temp.txt");
			file.delete();

			try {
				final File gpxfile = new File(file_path + "PkGujarati"
						+ File.separator, "temp.txt");
				Log.d("PATHS", file_path + "PkGujarati"
						+ File.separator + "temp.txt");
				// We have to check Old file is exist or not.
				if (gpxfile.exists()) {
					gpxfile.delete();
				} else {
					gpxfile.getParentFile().mkdirs();
				}

				final FileWriter writer = new FileWriter(gpxfile);
				final BufferedWriter out = new BufferedWriter(writer);
				out.write("test");
				out.newLine();
				out.flush();
				out.close();

				if (file.exists()) {
					isPathExist = false;

				}

				// Both probe files are removed so no test file is left behind.
				gpxfile.delete();
				file.delete();

			} catch (IOException e) {
				Log.e("IGNORE", "**IGNORE**");
				e.printStackTrace();
				Log.e("IGNORE", "**IGNORE**");
				// Any write failure marks the path as unusable.
				isPathExist = false;
			}

			return isPathExist;
		}
	}

	public void showAlertDialog(String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setMessage(message).setCancelable(false)
				.setTitle(R.string.app_name)
				.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog,
							final int id) {
						dialog.dismiss();
					}
				});
		final AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Used to check file existences.
	 *
	 * @param fileList
	 *            list of files of particular contents.
	 * @return true if every file exists, false if one is missing or the list
	 *         is empty.
	 */
	private boolean checkFile(ArrayList<String> fileList) {
		// Starts false, so an empty list returns false. The loop stops at the first missing file
		// with the flag still false.
		boolean isFileExist = false;

		for (int index = 0; index < fileList.size(); index++) {
			isFileExist = FileUtil.isDataFileExist(mContext,
					fileList.get(index));
			if (!isFileExist) {
				break;
			}
		}

		return isFileExist;
	}

	/**
	 * Used to build Download model so that file can be download while if
	 * download it not present in External storage.
	 *
	 * @param imgPath
	 *            actual file path.
	 * @param pos
	 *            position of click.
	 * @param imgName
	 *            name of particular topic.
	 */
	private void downloadRequred(String imgPath, int pos, String imgName) {

		// Unlike playOrDownload, the URL uses the fixed internet base and the local path uses the
		// stored data path preference, with no backslash conversion.
		imgPath = imgPath.replace("//", "/");
		String mServerUrl = AppUrl.IP_INTERNET + (imgPath.replace(" ", "%20"));

		String storeDataPath = PrefrenceHelper.getStoreDataPath(mContext);
		String mLocalFilePath = storeDataPath + "PkGujarati" + File.separator + imgPath;
		// The temp path puts "_tmp" inside a folder named after the file, unlike the "name_tmp"
		// form used by playOrDownload.
		String mTempFilePath = AppConstant.TEMP_DOWNLOAD_PATH + imgPath
				+ File.separator + "_tmp";

		Applog.Log(TAG, "mLocalFilePath:: " + mLocalFilePath);
		Applog.Log(TAG, "mServerUrl:: " + mServerUrl);
		Applog.Log(TAG, "mTempFilePath:: " + mTempFilePath);

		DownloadModel downloadModel = new DownloadModel();
		// On Android 5 with a card chosen the file goes to PkGujarati_1; otherwise it goes to
		// PkGujarati under the stored path.
		if (SystemUtil.isAndroid5() && PrefrenceHelper.isMemoryCardSelected(mContext)) {
			String mLocalFilePathFORLOlipop = storeDataPath + "PkGujarati_1" + File.separator + imgPath;
			downloadModel.localPath = mLocalFilePathFORLOlipop;
		} else {
			downloadModel.localPath = mLocalFilePath;
		}
		downloadModel.tempPath = mTempFilePath;
		downloadModel.url = mServerUrl;

		// Created lazily because startDownloading leaves the field null.
		if (downloadList == null) {
			downloadList = new ArrayList<DownloadModel>();
		}
		downloadList.add(downloadModel);
	}

	/**
	 * Used to start downloading.
	 */
	private void startDownloading() {
		// Requires downloadList to be non-null. A failed write probe shows the storage notice and
		// returns before the list is touched.
		if (!isDownloadPathExist()) {
			showStorageDialog();
			return;
		}
		// -1 means nothing was queued. The first missing file sets STATUS_DOES_EXIST, and no
		// branch here sets STATUS_DOWNLOADING, so the status ends as -1 or STATUS_DOES_EXIST.
		int fileDownloadStatus = -1;
		// Only entries whose destination file is absent go to the service list and to
		// DownloadData.
		for (int index = 0; index < downloadList.size(); index++) {
			File file = new File(downloadList.get(index).localPath);
			if (!file.exists()) {
				if (fileDownloadStatus == -1) {
					fileDownloadStatus = STATUS_DOES_EXIST;
				} else if (fileDownloadStatus == STATUS_DOWNLOADING) {
					fileDownloadStatus = STATUS_MIXED;
				}

				DownloadService_All_videos.downloadList
						.add(downloadList.get(index));
				DownloadData downloadData = new DownloadData();
				downloadData.downloadData(
						downloadList.get(index).tempPath,
						downloadList.get(index).localPath,
						downloadList.get(index).url, "Data Downloading",
						mContext);
			}
		}
		// A status of -1 (nothing missing) falls to the last branch and shows the missing-files
		// message.
		String message = "";
		if (fileDownloadStatus == STATUS_DOWNLOADING) {
			message = "Already File(s) are downloading";
		} else if (fileDownloadStatus == STATUS_DOES_EXIST) {
			message = "File(s) are downloading";
		} else {
			message = "Missing File(s) are downloading";
		}
		Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
		// Cleared and set to null so the next downloadRequred call starts a new batch.
		downloadList.clear();
		downloadList = null;

	}

	private void showDialog() {
		if (dialog == null) {
			try {
				dialog = new ProgressDialog(mContext);
				// The user can cancel it with back or an outside touch.
				dialog.setCancelable(true);
				dialog.setCanceledOnTouchOutside(true);
				dialog.setMessage("Please wait...");
				dialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void dismissDialog() {
		// The field is reset only when a showing dialog is dismissed.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
			dialog = null;
		}
	}

	/**
	 * Ok opens registration; Cancel only closes the dialog.
	 */
	private void showActiveLicenceDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setMessage("Do you want to activate more content ?")
				.setCancelable(false).setTitle(R.string.app_name)
				.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog,
										final int id) {
						gotoRegistration();
					}
				}).setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog,
										final int id) {
						dialog.dismiss();
					}
				});
		final AlertDialog alert = builder.create();
		alert.show();
	}

	private void gotoRegistration() {
		Intent firstTimeActivation = new Intent(mContext, RegistrationActivity.class);
		mContext.startActivity(firstTimeActivation);
	}

}
