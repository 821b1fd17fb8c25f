/*
 * Shows a subject's topics or games in a grid, loaded from a local database in the background, and
 * lets a licensed user queue every missing file for bulk download. onCreate registers one receiver
 * for a local "download_done_update_ui" broadcast and for connectivity and Wi‑Fi changes, checks
 * licences, may end casting, then runs init and starts LoadData. LoadData fills topicList_LnL,
 * which the adapters, refreshData and DownloadData all read afterwards. When the receiver fires,
 * refreshData re-checks which files exist off the UI thread and then redraws the active adapter.
 * AppConstant.IsGame chooses games or topics everywhere.
 */
package com.selmeria.popkorn.gujarati;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.media.MediaRouter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.selmeria.popkorn.gujarati.adapter.GameAdapter;
import com.selmeria.popkorn.gujarati.adapter.ImageAdapter;
import com.selmeria.popkorn.gujarati.database.TopicHandler_LooknLearn;
import com.selmeria.popkorn.gujarati.download.DownloadService;
import com.selmeria.popkorn.gujarati.download.DownloadService_All_videos;
import com.selmeria.popkorn.gujarati.model.DownloadModel;
import com.selmeria.popkorn.gujarati.model.TopicsDetails;
import com.selmeria.popkorn.gujarati.storage.StorageUtil;
import com.selmeria.popkorn.gujarati.storage.SystemUtil;
import com.selmeria.popkorn.gujarati.util.AppUrl;
import com.selmeria.popkorn.gujarati.util.Applog;
import com.selmeria.popkorn.gujarati.util.IdealUtils;
import com.selmeria.popkorn.gujarati.util.NetUtils;
import com.selmeria.popkorn.gujarati.util.PrefrenceHelper;
import com.selmeria.popkorn.gujarati.util.Util;
import com.selmeria.registration.ElearningExceptions;
import com.selmeria.registration.LicenceInformation;
import com.jess.ui.TwoWayGridView;

import java.io.File;
import java.util.ArrayList;

public class TopicActivity extends BaseActivity
{
	private static final String TAG = "TopicActivity";

	private Typeface tfShruti;
	private ImageAdapter adpt_LnL;
	private GameAdapter adpt_Game;

	private TwoWayGridView grd_display;
	private ArrayList<TopicsDetails> topicList_LnL;
	private ArrayList<DownloadModel> downloadList;

	private TextView txtLevelSelection;
	private Button btnAllDownloads;

	private String subjectName;
	private TopicHandler_LooknLearn tpHandler_LnL;
	private PopKornGujaratiVolleyUtils popkornApp;

	/**
	 * Starts true and is cleared when no licences load or the subject standard is not registered.
	 * It is passed to the adapters and hides the download-all button.
	 */
	private boolean isLicence = true;

	/**
	 * Shared dialog created in onCreate before LoadData is built, because the LoadData constructor
	 * shows it. DownloadData uses its own dialog instead.
	 */
	ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_topic);

		Applog.d(TAG, "onCreate");

		progressDialog = new ProgressDialog(this);

		// The same receiver is registered with both the local broadcast manager and the system, so
		// onDestroy must unregister it from both.
		LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, new IntentFilter("download_done_update_ui"));

		final IntentFilter filter = new IntentFilter();
		filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		filter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
		registerReceiver(broadcastReceiver, filter);

		// popkornApp has no initializer, so on a newly created activity this block runs on every
		// onCreate.
		if(popkornApp == null || popkornApp.subjectToAllowCasting == null)
		{
			popkornApp = (PopKornGujaratiVolleyUtils)getApplication();

			try
			{
				// A licence exception is only printed. If licences then stay null or empty, the
				// else branch clears isLicence.
				popkornApp.initLicences(AppConstant.PRODUCT_ID_STUDENT, AppConstant.PRODUCT_ID_TEACHER);
			}
			catch (ElearningExceptions elearningExceptions)
			{
				elearningExceptions.printStackTrace();
			}

			if (popkornApp.licences != null && popkornApp.licences.size() != 0)
			{
				// isLicence ends up true exactly when registeredStandard contains
				// AppConstant.SubjectStandardID; the loop variable plays no part in the test.
				for (LicenceInformation information : popkornApp.licences)
				{
					if (popkornApp.registeredStandard.contains(AppConstant.SubjectStandardID))
					{
						isLicence = true ;
					}
					else
					{
						isLicence = false ;
					}
				}

				if(isLicence)
				{
					// Subjects without an entry are treated as not allowed to cast
					boolean isAllowForCasting = false;

					// The map is keyed by the standard id as a string. A subject with no entry
					// keeps isAllowForCasting false.
					if(popkornApp.subjectToAllowCasting.containsKey(String.valueOf(AppConstant.SubjectStandardID)))
					{
						isAllowForCasting = popkornApp.subjectToAllowCasting.get(String.valueOf(AppConstant.SubjectStandardID));
					}

					if(!isAllowForCasting)
					{
						// When casting is not allowed, a presentation display on the selected
						// live-video route means the screen is being cast, so casting is
						// disconnected. getPresentationDisplay needs API 17, hence the inner
						// version check.
						if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
						{
							MediaRouter mMediaRouter = (MediaRouter) getSystemService(Context.MEDIA_ROUTER_SERVICE);

							if(mMediaRouter != null)
							{
								if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
								{
									MediaRouter.RouteInfo ri = mMediaRouter.getSelectedRoute(MediaRouter.ROUTE_TYPE_LIVE_VIDEO);
									Display display = ri.getPresentationDisplay();

									if(display != null)
									{
										IdealUtils.disconnectCasting(this);
									}
								}
							}
						}
					}
				}
			}
			else
			{
				isLicence = false ;
			}
		}

		// init must come after the licence check because it hides the download button based on
		// isLicence.
		init();

		if(PrefrenceHelper.isBrandingDownloaded(this) || Util.schoolAppInstalledOrNot(this))
		{
			loadLogos();
		}

		// The LoadData constructor runs here on the UI thread and shows the shared progress dialog
		// before the background load starts.
		new LoadData().execute();
	}

	/**
	 * Every action it was registered for triggers the same refresh; the intent contents are
	 * ignored.
	 */
	BroadcastReceiver broadcastReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			refreshData();
		}
	};

	@Override
	protected void onDestroy()
	{
		if(broadcastReceiver != null)
		{
			LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
			unregisterReceiver(broadcastReceiver);
		}

		if(progressDialog != null && progressDialog.isShowing())
			progressDialog.dismiss();

		super.onDestroy();
	}

	/**
	 * Calls checkFile with each item's game path list on a plain thread and stores the result
	 * through setDataExistz. It then notifies whichever adapter matches IsGame on the UI thread.
	 * Nothing happens if the broadcast arrives before LoadData has filled the list.
	 */
	private void refreshData()
	{
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				if(topicList_LnL != null)
				{
					for(TopicsDetails model : topicList_LnL)
					{
						ArrayList<String> fileList = model.getGamePathList();
						model.setDataExistz(tpHandler_LnL.checkFile(fileList));
					}

					runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							if(AppConstant.IsGame)
							{
								if (adpt_Game != null)
									adpt_Game.notifyDataSetChanged();
							}
							else
							{
								if (adpt_LnL != null)
									adpt_LnL.notifyDataSetChanged();
							}
						}
					});
				}
			}
		}).start();
	}


	private void init()
	{
		// This font from the app assets is applied to the subject title.
		tfShruti 			= Typeface.createFromAsset(getAssets(), "SHRUTI.TTF");
		tpHandler_LnL 		= new TopicHandler_LooknLearn(this);

		txtLevelSelection 	= (TextView)findViewById(R.id.txtLevelSelection);
		grd_display 		= (TwoWayGridView)findViewById(R.id.grd_display);
		btnAllDownloads 	= (Button)findViewById(R.id.downloadAllVideos);

		txtLevelSelection.setTypeface(tfShruti);

		// If the extra is missing, the string concatenation below shows the text "null".
		subjectName = getIntent().getStringExtra("SUBJECTNAME");
		txtLevelSelection.setText(subjectName + "");


		btnAllDownloads.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				if(NetUtils.isNetworkAvailable(TopicActivity.this))
				{					
					new DownloadData().execute();
				}
				else
				{
					NetUtils.showNetworkDiaqlog(TopicActivity.this);
				}
			}
		});

		if(!isLicence)
		{
			// INVISIBLE hides the button for unlicensed users while keeping its space in the
			// layout.
			btnAllDownloads.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Only the topic adapter is refreshed on resume; the game adapter updates through
		// refreshData.
		if(adpt_LnL != null)
			adpt_LnL.notifyDataSetChanged();
	}

	/**
	 * Shown when no items load. It cannot be cancelled, and pressing Ok finishes the activity.
	 */
	private void displayAlertDialog(String message)
	{
		AlertDialog.Builder alert=new AlertDialog.Builder(TopicActivity.this);

		alert.setTitle(R.string.app_name);			
		alert.setMessage(message);
		alert.setPositiveButton("Ok", new DialogInterface.OnClickListener()
		{			
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
				finish();
			}
		});

		alert.setCancelable(false);
		alert.show();
	}


	/**
	 * Builds a DownloadModel for each game path that is missing from all three local locations and
	 * not already queued or partly downloaded. The models are appended to
	 * DownloadService_All_videos' static list and the service is started. Its dialog is shown in
	 * the constructor on the UI thread and dismissed in onPostExecute.
	 */
	public class DownloadData extends AsyncTask<Void, String, Boolean>
	{
		ProgressDialog progressDialog;

		DownloadData()
		{
			progressDialog = new ProgressDialog(TopicActivity.this);
			progressDialog.setMessage("Please wait...");
			progressDialog.setCancelable(false);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.show();
		}

		@Override
		protected void onPreExecute()
		{
			// Reset on every run so that onPostExecute appends only the models found in this run.
			downloadList = new ArrayList<>();
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Void... params)
		{
			// These static lists persist across runs. listFiles holds the temp paths already
			// queued, which stops the same file being queued twice.
			if(DownloadService_All_videos.listFiles == null)
			{
				DownloadService_All_videos.listFiles = new ArrayList<String>();
			}

			if(DownloadService_All_videos.downloadList == null)
			{
				DownloadService_All_videos.downloadList = new ArrayList<DownloadModel>();
			}

			if(topicList_LnL != null && topicList_LnL.size() > 0)
			{
				for(int j = 0; j < topicList_LnL.size(); j++)
				{
					ArrayList<String> list = topicList_LnL.get(j).getGamePathList();

					for (int i = 0; i < list.size(); i++)
					{
						// Server Url
						String path = list.get(i);
						// Example: "a//b c.mp4" becomes "a/b c.mp4", and the URL is the download
						// base followed by "a/b%20c.mp4". Only spaces are encoded.
						path = path.replace("//","/");
						String mServerUrl = AppUrl.getDownLoadUrl(TopicActivity.this) + path.replace(" ","%20");

						// Local Path
						String mLocalPathForLolipop = StorageUtil.getExternalStoragePath(TopicActivity.this) + "PkGujarati_1" + File.separator+list.get(i).replace("\\", "/");
						String mLocalActualPath = StorageUtil.getExternalStoragePath(TopicActivity.this) + "PkGujarati" + File.separator+list.get(i).replace("\\", "/");
						String mLocalActualPathInternal = StorageUtil.getInternalStoragePath() + "PkGujarati" + File.separator+list.get(i).replace("\\", "/");

						// Temp Path
						String mTempFilePath = AppConstant.LOCAL_PATH + File.separator+".Temp" + File.separator+list.get(i).replace("\\", "/") + "_tmp";

						File file = new File(mLocalActualPath);
						File fileLolipop = new File(mLocalPathForLolipop);
						File fileInternal = new File(mLocalActualPathInternal);
						File tempFilePath = new File(mTempFilePath);

						// A file is skipped if it exists in any of the three locations, if its
						// temp path is already queued, or if its temp file is on disk.
						if(!file.exists() && !fileLolipop.exists() && !fileInternal.exists() && !DownloadService_All_videos.listFiles.contains(mTempFilePath) && !tempFilePath.exists())
						{
							// The temp path is recorded at once, so a path repeated later in this
							// same run is skipped.
							DownloadService_All_videos.listFiles.add(mTempFilePath);

							DownloadModel model = new DownloadModel();
							model.tempPath = mTempFilePath;
							model.name = "Data Downloading";
							model.url = mServerUrl;

							// With a memory card selected, the file goes to PkGujarati_1 when
							// SystemUtil.isAndroid5 is true and to PkGujarati otherwise. Without a
							// memory card it goes to internal storage.
							if(SystemUtil.isAndroid5() && PrefrenceHelper.isMemoryCardSelected(TopicActivity.this))
								model.localPath = mLocalPathForLolipop;
							else if(PrefrenceHelper.isMemoryCardSelected(TopicActivity.this))
								model.localPath = mLocalActualPath;
							else
								model.localPath = mLocalActualPathInternal;

							downloadList.add(model);
						}
					}
				}
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result)
		{
			// The service is started only when something new was queued, but the dialog is
			// dismissed in either case.
			if (downloadList != null && downloadList.size() > 0)
			{
				DownloadService_All_videos.downloadList.addAll(downloadList);

				Intent in = new Intent(TopicActivity.this, DownloadService_All_videos.class);
				startService(in);
			}
			
			if(progressDialog != null && progressDialog.isShowing())
				progressDialog.dismiss();
		}
	}

	/**
	 * Loads games or topics into topicList_LnL in the background. It then installs the matching
	 * adapter and button label, or shows an alert that finishes the activity when the list is
	 * empty.
	 */
	public class LoadData extends AsyncTask<Void, String, Boolean>
	{
		LoadData()
		{
			progressDialog.setMessage("Please wait...");
			progressDialog.setCancelable(false);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.show();
		}

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Void... params)
		{
			if(AppConstant.IsGame)
			{
				topicList_LnL = tpHandler_LnL.getAllGames();
			}
			else
			{
				topicList_LnL = tpHandler_LnL.getAllTopics();
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result)
		{
			if (topicList_LnL.size() > 0)
			{
				if(AppConstant.IsGame)
				{
					adpt_Game = new GameAdapter(TopicActivity.this,topicList_LnL,isLicence);
					grd_display.setAdapter(adpt_Game);
					if (adpt_Game != null)
						btnAllDownloads.setText("Download Games");
				}
				else
				{
					adpt_LnL = new ImageAdapter(TopicActivity.this,topicList_LnL,isLicence);
					grd_display.setAdapter(adpt_LnL);
					if (adpt_LnL != null)
						btnAllDownloads.setText("Download Videos");
				}

			}
			else
			{
				displayAlertDialog("No Data Available..!!");
			}

			if(progressDialog != null && progressDialog.isShowing())
				progressDialog.dismiss();
		}
	}
}
