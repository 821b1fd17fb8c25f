/*
 * An activity for one level that shows fifteen buttons: five subjects, each with an ebook, a video
 * and a game button. An ebook tap stores a subject standard ID and picks a full or demo PDF name
 * from the licences held by the application object. openPDF then may disconnect casting, opens the
 * first copy it finds in three storage folders in FullScreenViewActivity, or else hands off to
 * downloadPDF. downloadPDF records a temp path in the static list it shares with
 * DownloadService_All_videos and starts the download. Video and game taps set static AppConstant
 * fields and open TopicActivity, so init must run before any click to set popkornApp and make sure
 * that list exists.
 */
package com.selmeria.popkorn.gujarati;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.media.MediaRouter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatButton;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.selmeria.popkorn.gujarati.download.DownloadData;
import com.selmeria.popkorn.gujarati.download.DownloadService_All_videos;
import com.selmeria.popkorn.gujarati.ebook.FullScreenViewActivity;
import com.selmeria.popkorn.gujarati.storage.StorageUtil;
import com.selmeria.popkorn.gujarati.storage.SystemUtil;
import com.selmeria.popkorn.gujarati.util.AppUrl;
import com.selmeria.popkorn.gujarati.util.Applog;
import com.selmeria.popkorn.gujarati.util.IdealUtils;
import com.selmeria.popkorn.gujarati.util.NetUtils;
import com.selmeria.popkorn.gujarati.util.PrefrenceHelper;
import com.selmeria.popkorn.gujarati.util.Util;
import com.selmeria.registration.ElearningExceptions;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

public class SeniourActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * There are three rows of five subject buttons, for ebook, video and game, and init gives each
	 * row its own background tint.
	 */
	private AppCompatButton btnEbookAspasDuniya ,btnEbookMath, btnEbookGujarati, btnEbookSarjan, btnEbookEnglish,
	btnVideoAspasDuniya ,btnVideoMath, btnVideoGujarati, btnVideoSarjan, btnVideoEnglish,
	btnGameAspasDuniya ,btnGameMath, btnGameGujarati, btnGameSarjan, btnGameEnglish;
	
	private TextView txtSubjectName;
	private Typeface tfShruti;
	private String subjectName;
	/**
	 * Written only in openPDF, with the live video route that is selected when a licensed PDF is
	 * opened.
	 */
	MediaRouter.RouteInfo route = null;
	/**
	 * The application object cast in init. Its licences, registeredStandard and
	 * subjectToAllowCasting decide between demo and full files and whether casting is cut.
	 */
	private PopKornGujaratiVolleyUtils popkornApp;
	
	/**
	 * Tag used for the download log lines in downloadPDF.
	 */
	private static final String TAG = "SeniourActivity";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_seniour);
		init();	
		// init runs first, so buttons, listeners and licences are in place. The logos load when
		// either check returns true.
		if (PrefrenceHelper.isBrandingDownloaded(this) || Util.schoolAppInstalledOrNot(this)) {
			//Branding logos
			loadLogos();
		}
	}

	/**
	 * Binds and tints the buttons, routes every click to onClick, shows the level title, makes
	 * sure the shared download list exists and initialises licences on the application object.
	 */
	@SuppressLint("RestrictedApi") private void init() {
		// This font is applied only to the subject title view.
		tfShruti = Typeface.createFromAsset(getAssets(), "SHRUTI.TTF");
		ColorStateList eBookColorList = ContextCompat.getColorStateList(this,R.color.colorAccent);
		ColorStateList videoColorList = ContextCompat.getColorStateList(this,R.color.colorPrimary);
		ColorStateList gameColorList = ContextCompat.getColorStateList(this,R.color.primary);
		btnEbookAspasDuniya = (AppCompatButton) findViewById(R.id.btn_level_02_aas_pas_duniya);
		btnEbookAspasDuniya.setSupportBackgroundTintList(eBookColorList);
		btnEbookMath = (AppCompatButton) findViewById(R.id.btn_level_02_math);
		btnEbookMath.setSupportBackgroundTintList(eBookColorList);
		btnEbookGujarati = (AppCompatButton) findViewById(R.id.btn_level_02_gujarati);
		btnEbookGujarati.setSupportBackgroundTintList(eBookColorList);
		btnEbookSarjan = (AppCompatButton) findViewById(R.id.btn_level_02_sarjan_kariye);
		btnEbookSarjan.setSupportBackgroundTintList(eBookColorList);
		btnEbookEnglish = (AppCompatButton) findViewById(R.id.btn_level_02_english);
		btnEbookEnglish.setSupportBackgroundTintList(eBookColorList);
		btnVideoAspasDuniya = (AppCompatButton) findViewById(R.id.btn_level_02_aas_pas_duniya_play);
		btnVideoAspasDuniya.setSupportBackgroundTintList(videoColorList);
		btnVideoMath = (AppCompatButton) findViewById(R.id.btn_level_02_math_play);
		btnVideoMath.setSupportBackgroundTintList(videoColorList);
		btnVideoGujarati = (AppCompatButton) findViewById(R.id.btn_level_02_gujarati_play);
		btnVideoGujarati.setSupportBackgroundTintList(videoColorList);
		btnVideoSarjan = (AppCompatButton) findViewById(R.id.btn_level_02_sarjan_kariye_play);
		btnVideoSarjan.setSupportBackgroundTintList(videoColorList);
		btnVideoEnglish = (AppCompatButton) findViewById(R.id.btn_level_02_english_play);
		btnVideoEnglish.setSupportBackgroundTintList(videoColorList);
		btnGameAspasDuniya = (AppCompatButton) findViewById(R.id.btn_level_02_aas_pas_duniya_game);
		btnGameAspasDuniya.setSupportBackgroundTintList(gameColorList);
		btnGameMath = (AppCompatButton) findViewById(R.id.btn_level_02_math_game);
		btnGameMath.setSupportBackgroundTintList(gameColorList);
		btnGameGujarati = (AppCompatButton) findViewById(R.id.btn_level_02_gujarati_game);
		btnGameGujarati.setSupportBackgroundTintList(gameColorList);
		btnGameSarjan = (AppCompatButton) findViewById(R.id.btn_level_02_sarjan_kariye_game);
		btnGameSarjan.setSupportBackgroundTintList(gameColorList);
		btnGameEnglish = (AppCompatButton) findViewById(R.id.btn_level_02_english_game);
		btnGameEnglish.setSupportBackgroundTintList(gameColorList);
		
		btnEbookAspasDuniya.setOnClickListener(this);
		btnEbookMath.setOnClickListener(this);
		btnEbookGujarati.setOnClickListener(this);
		btnEbookSarjan.setOnClickListener(this);
		btnEbookEnglish.setOnClickListener(this);
		btnVideoAspasDuniya.setOnClickListener(this);
		btnVideoMath.setOnClickListener(this);
		btnVideoGujarati.setOnClickListener(this);
		btnVideoSarjan.setOnClickListener(this);
		btnVideoEnglish.setOnClickListener(this);
		btnGameAspasDuniya.setOnClickListener(this);
		btnGameMath.setOnClickListener(this);
		btnGameGujarati.setOnClickListener(this);
		btnGameSarjan.setOnClickListener(this);
		btnGameEnglish.setOnClickListener(this);
		txtSubjectName = (TextView) findViewById(R.id.txtSubjectName);
		
		// If the extra is absent this is null, and "" + null shows the text "null" in the title.
		subjectName = getIntent().getStringExtra("LEVELSELECTION");
		txtSubjectName.setTypeface(tfShruti);
		txtSubjectName.setText("" + subjectName);
		
		// The list is static and shared with the download service. Creating it here when null lets
		// downloadPDF call contains and add without a null check.
		if (DownloadService_All_videos.listFiles == null) {
			DownloadService_All_videos.listFiles = new ArrayList<String>();
		}
		
		// This cast requires the manifest's application class to be PopKornGujaratiVolleyUtils, or
		// a ClassCastException ends onCreate.
		popkornApp = (PopKornGujaratiVolleyUtils) getApplication();
		// A failure is only printed, so the screen still opens, and later checks read whatever
		// licence state the application object then holds.
		try {
			popkornApp.initLicences(AppConstant.PRODUCT_ID_STUDENT, AppConstant.PRODUCT_ID_TEACHER);
		} catch (ElearningExceptions e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * A single handler for all fifteen buttons. Ebook branches call openPDF themselves and leave
	 * intent null. Video and game branches pass their IDs through static AppConstant fields and
	 * only the title through the intent. A view that matches no branch does nothing.
	 */
	@Override
	public void onClick(View view) {
		Intent intent = null;

		if (view.getId() == R.id.btn_level_02_aas_pas_duniya) {
			// This must be set before openPDF, because openPDF reads it for its licence and
			// casting checks.
			AppConstant.SubjectStandardID = 269;
			// Example: licences holds one entry and registeredStandard contains 269, so
			// "apni_asspass_sr_kg" opens. Null or empty licences, or a missing 269, gives the
			// "_demo" name.
			if (popkornApp.licences != null && popkornApp.licences.size() > 0) {
				if (popkornApp.registeredStandard.contains(AppConstant.SubjectStandardID)) {
					openPDF("apni_asspass_sr_kg");
				} else {
					openPDF("apni_asspass_sr_kg_demo");
				}
			} else {
				openPDF("apni_asspass_sr_kg_demo");
			}
			
		} else if (view.getId() == R.id.btn_level_02_math) {
			AppConstant.SubjectStandardID = 270;
			if (popkornApp.licences != null && popkornApp.licences.size() > 0) {
				if (popkornApp.registeredStandard.contains(AppConstant.SubjectStandardID)) {
					openPDF("maths_sr_kg");
				} else {
					openPDF("maths_sr_kg_demo");
				}
			} else {
				openPDF("maths_sr_kg_demo");
			}
			
		} else if (view.getId() == R.id.btn_level_02_gujarati) {
			AppConstant.SubjectStandardID = 268;
			if (popkornApp.licences != null && popkornApp.licences.size() > 0) {
				if (popkornApp.registeredStandard.contains(AppConstant.SubjectStandardID)) {
					openPDF("gujarati_sr_kg");
				} else {
					openPDF("gujarati_sr_kg_demo");
				}
			} else {
				openPDF("gujarati_sr_kg_demo");
			}
			
		} else if (view.getId() == R.id.btn_level_02_sarjan_kariye) {
			AppConstant.SubjectStandardID = 267;
			if (popkornApp.licences != null && popkornApp.licences.size() > 0) {
				if (popkornApp.registeredStandard.contains(AppConstant.SubjectStandardID)) {
					openPDF("chalo_sarjan_sr_kg");
				} else {
					openPDF("chalo_sarjan_sr_kg_demo");
				}
			} else {
				openPDF("chalo_sarjan_sr_kg_demo");
			}
			
		} else if (view.getId() == R.id.btn_level_02_english) {
			AppConstant.SubjectStandardID = 271;
			if (popkornApp.licences != null && popkornApp.licences.size() > 0) {
				if (popkornApp.registeredStandard.contains(AppConstant.SubjectStandardID)) {
					openPDF("english_sr_kg");
				} else {
					openPDF("english_sr_kg_demo");
				}
			} else {
				openPDF("english_sr_kg_demo");
			}
			
		} else if (view.getId() == R.id.btn_level_02_aas_pas_duniya_play) {
			// Video buttons set IsGame to false. The game buttons below reuse the same standard
			// and chapter pairs with IsGame true.
			AppConstant.IsGame = false;
			AppConstant.SubjectStandardID = 269;
			AppConstant.CHAPTERID = 2440;
			intent = new Intent(this, TopicActivity.class);
			// The title extra is the level text, then " -> ", then the subject text.
			intent.putExtra("SUBJECTNAME",
					getString(R.string.senior_kg_text) + " -> " + getString(R.string.aaspasniduniya_text));
			
		} else if (view.getId() == R.id.btn_level_02_math_play) {
			AppConstant.IsGame = false;
			AppConstant.SubjectStandardID = 270;
			AppConstant.CHAPTERID = 2441;
			intent = new Intent(this, TopicActivity.class);
			intent.putExtra("SUBJECTNAME",
					getString(R.string.senior_kg_text) + " -> " + getString(R.string.maths_text));
			
		} else if (view.getId() == R.id.btn_level_02_gujarati_play) {
			AppConstant.IsGame = false;
			AppConstant.SubjectStandardID = 268;
			AppConstant.CHAPTERID = 2439;
			intent = new Intent(this, TopicActivity.class);
			intent.putExtra("SUBJECTNAME",
					getString(R.string.senior_kg_text) + " -> " + getString(R.string.gujarati_text));
			
		} else if (view.getId() == R.id.btn_level_02_sarjan_kariye_play) {
			AppConstant.IsGame = false;
			AppConstant.SubjectStandardID = 267;
			AppConstant.CHAPTERID = 2438;
			
			intent = new Intent(this, TopicActivity.class);
			intent.putExtra("SUBJECTNAME",
					getString(R.string.senior_kg_text) + " -> " + getString(R.string.sarjankariae_text));
			
		} else if (view.getId() == R.id.btn_level_02_english_play) {
			AppConstant.IsGame = false;
			AppConstant.SubjectStandardID = 271;
			AppConstant.CHAPTERID = 2443;
			intent = new Intent(this, TopicActivity.class);
			// Unlike the other subjects, the English title uses literal text rather than a string
			// resource.
			intent.putExtra("SUBJECTNAME",
					getString(R.string.senior_kg_text) + " -> My 2nd step to english");
			
		} else if (view.getId() == R.id.btn_level_02_aas_pas_duniya_game) {
			// Same subject and chapter as the matching video button; only IsGame tells
			// TopicActivity it is a game.
			AppConstant.IsGame = true;
			AppConstant.SubjectStandardID = 269;
			AppConstant.CHAPTERID = 2440;
			intent = new Intent(this, TopicActivity.class);
			intent.putExtra("SUBJECTNAME",
					getString(R.string.senior_kg_text) + " -> " + getString(R.string.aaspasniduniya_text));
			
		} else if (view.getId() == R.id.btn_level_02_math_game) {
			AppConstant.IsGame = true;
			AppConstant.SubjectStandardID = 270;
			AppConstant.CHAPTERID = 2441;
			intent = new Intent(this, TopicActivity.class);
			intent.putExtra("SUBJECTNAME",
					getString(R.string.senior_kg_text) + " -> " + getString(R.string.maths_text));
			
		} else if (view.getId() == R.id.btn_level_02_gujarati_game) {
			AppConstant.IsGame = true;
			AppConstant.SubjectStandardID = 268;
			AppConstant.CHAPTERID = 2439;
			intent = new Intent(this, TopicActivity.class);
			intent.putExtra("SUBJECTNAME",
					getString(R.string.senior_kg_text) + " -> " + getString(R.string.gujarati_text));
			
		}  else if (view.getId() == R.id.btn_level_02_sarjan_kariye_game) {
			AppConstant.IsGame = true;
			AppConstant.SubjectStandardID = 267;
			AppConstant.CHAPTERID = 2438;
			intent = new Intent(this, TopicActivity.class);
			intent.putExtra("SUBJECTNAME",
					getString(R.string.senior_kg_text) + " -> " + getString(R.string.sarjankariae_text));
			
		} else if (view.getId() == R.id.btn_level_02_english_game) {
			AppConstant.IsGame = true;
			AppConstant.SubjectStandardID = 271;
			AppConstant.CHAPTERID = 2443;
			intent = new Intent(this, TopicActivity.class);
			intent.putExtra("SUBJECTNAME",
					getString(R.string.senior_kg_text) + " -> My 2nd step to english");
			
		}

		// Ebook branches reach this point with intent still null, because openPDF has already
		// started a viewer or a download.
		if (intent != null)
			startActivity(intent);
	}

	/**
	 * Builds a dialog titled with the app name that cannot be cancelled with Back; only its Ok
	 * button dismisses it.
	 */
	private void displayAlertDialog(String message) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setTitle(R.string.app_name);
		alertDialogBuilder.setMessage(message);
		alertDialogBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		alertDialogBuilder.setCancelable(false);

		alertDialogBuilder.show();
	}

	/**
	 * Repeats the licence test from onClick, so the casting step runs only when the full, licensed
	 * file was chosen. Demo files skip it.
	 */
	private void openPDF(String fileName) {
		if(popkornApp.licences != null && popkornApp.licences.size() > 0 && popkornApp.registeredStandard.contains(AppConstant.SubjectStandardID)){
			//If Licence is bought then disconnect casting unless casting is allowed for the subject
			boolean IsCasting = false;
			// Keys are the standard ID as a String, for example "270". A missing key leaves
			// IsCasting false, so casting is cut.
			if(popkornApp.subjectToAllowCasting.containsKey(String.valueOf(AppConstant.SubjectStandardID))){
				IsCasting = popkornApp.subjectToAllowCasting.get(String.valueOf(AppConstant.SubjectStandardID));
			}
			// The outer check allows API 16, but the inner check means nothing happens below API
			// 17 (JELLY_BEAN_MR1).
			if(!IsCasting && android.os.Build.VERSION.SDK_INT >= 16){
				MediaRouter mMediaRouter = (MediaRouter) getSystemService(Context.MEDIA_ROUTER_SERVICE);
				if (mMediaRouter != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) { 
				    // get selected live video route
				    route = mMediaRouter.getSelectedRoute(MediaRouter.ROUTE_TYPE_LIVE_VIDEO);
				    
				    // A presentation display is present only while a secondary screen is in use;
				    // with none, nothing is disconnected.
				    if(route.getPresentationDisplay() != null ){
				    	//Just Disconnect dont show chooser dialog
				    	IdealUtils.disconnectCasting(this);
				    }
				}
			}
		}
		
		// Three places are tried in order: internal PkGujarati, external PkGujarati, then external
		// PkGujarati_1. The first file that exists is opened.
		File sdCard = new File(StorageUtil.getInternalStoragePath() + "PkGujarati" + File.separator + fileName + ".pdf");
		File sdCardExternal = new File(StorageUtil.getExternalStoragePath(this) + "PkGujarati" + File.separator + fileName + ".pdf");
		//for lollipop
		File sdCardExternal_lolipop = new File(StorageUtil.getExternalStoragePath(this) + "PkGujarati_1" + File.separator + fileName + ".pdf");
		
		if (sdCard.exists()) {
			// media_path is built from the same string as the file just checked, so the viewer
			// gets a path known to exist.
			Intent videoIntent = new Intent(this, FullScreenViewActivity.class);
			videoIntent.putExtra("media_path", 
					StorageUtil.getInternalStoragePath() + "PkGujarati" + File.separator + fileName + ".pdf");
			startActivity(videoIntent);
		} else if(sdCardExternal.exists()){
			Intent videoIntent = new Intent(this, FullScreenViewActivity.class);
			videoIntent.putExtra("media_path", 
					StorageUtil.getExternalStoragePath(this) + "PkGujarati" + File.separator + fileName + ".pdf");
			startActivity(videoIntent);
		}else if(sdCardExternal_lolipop.exists()){
			Intent videoIntent = new Intent(this, FullScreenViewActivity.class);
			videoIntent.putExtra("media_path", 
					StorageUtil.getExternalStoragePath(this) + "PkGujarati_1" + File.separator + fileName + ".pdf");
			startActivity(videoIntent);
		} else {
			// The ".pdf" suffix is added here because downloadPDF builds the URL and every path
			// from the full file name.
			downloadPDF(fileName + ".pdf");
		}
	}
	
	/**
	 * The URL is the download base plus the file name. The "_tmp" file under internal PkGujarati
	 * is the marker for an active download in every branch, whatever the final target folder.
	 */
	private void downloadPDF(String fileName) {
		String URL = AppUrl.getDownLoadUrl(this) + fileName;
		String filePathInternal = StorageUtil.getInternalStoragePath() + "PkGujarati" + File.separator + fileName;
		String filePathFoeLolipop = StorageUtil.getExternalStoragePath(this) + "PkGujarati_1" + File.separator + fileName;
		String filePath = StorageUtil.getExternalStoragePath(this) + "PkGujarati" + File.separator + fileName;
		String mTempFilePath = StorageUtil.getInternalStoragePath() + "PkGujarati" + File.separator + fileName + "_tmp";
		// This blocks duplicate downloads. Example: a first tap adds the temp path to the list, so
		// a second tap before the file is done sees it and only shows a toast.
		if (!new File(mTempFilePath).exists()
				&& !DownloadService_All_videos.listFiles.contains(mTempFilePath)) {

			if (NetUtils.isNetworkAvailable(this)) {
				// The entry is added before the branches below. When the storage dialog is shown
				// instead of downloading, it is taken out of the list again.
				DownloadService_All_videos.listFiles.add(mTempFilePath);
				// There are three targets: on Android 5 with a memory card, external PkGujarati_1;
				// with a memory card otherwise, external PkGujarati after a write test; with no
				// memory card, internal PkGujarati.
				if (SystemUtil.isAndroid5() && PrefrenceHelper.isMemoryCardSelected(this)) {
					Toast.makeText(this, "Download Started", Toast.LENGTH_LONG).show();
					DownloadData data = new DownloadData();
					data.downloadData(mTempFilePath, filePathFoeLolipop, URL, getString(R.string.app_name), this);
					Applog.d(TAG, "URL TO DOWNLADO :: " + URL);
					}
				else if (PrefrenceHelper.isMemoryCardSelected(this)) {
					String storeDataPath = PrefrenceHelper.getStoreDataPath(this);
					// The stored path is write-tested before the download starts. A failed test
					// leads to the storage dialog instead.
					if (isDownloadPathExist(storeDataPath)) {
						Toast.makeText(this, "Download Started", Toast.LENGTH_LONG).show();
						DownloadData data = new DownloadData();
						data.downloadData(mTempFilePath, filePath, URL, getString(R.string.app_name), this);
						Applog.d(TAG, "URL TO DOWNLADO :: " + URL);
					}else {
						DownloadService_All_videos.listFiles.remove(mTempFilePath);
						showStorageDialog();
					}
				}else {
					Toast.makeText(this, "Download Started", Toast.LENGTH_LONG).show();
					DownloadData data = new DownloadData();
					data.downloadData(mTempFilePath, filePathInternal, URL, getString(R.string.app_name), this);
					Applog.d(TAG, "URL TO DOWNLADO :: " + URL);
				}

			} else {
				// With no network nothing is added to the shared list, so the next tap can try
				// again.
				NetUtils.showNetworkDiaqlog(this);
			}
		} else {
			Toast.makeText(this, "Downloading is already in Progress", Toast.LENGTH_LONG).show();

		}
	}
	
	/**
	 * Returns true without touching the disk on Android 5 or when no memory card is selected.
	 * Otherwise it writes and deletes "temp.txt" directly under pathDir. Only an IOException gives
	 * false; any other exception is printed and the result stays true.
	 */
	private boolean isDownloadPathExist(String pathDir) {

		boolean isAvailable = true;
		if(SystemUtil.isAndroid5()) {
			isAvailable = true;
		}else if (!PrefrenceHelper.isMemoryCardSelected(this)) {
			isAvailable = true;
		} else {
			// This temp.txt sits under a PkGujarati subfolder and is only deleted, before and
			// after the test. The write test itself uses pathDir.
			File sdCard = new File(pathDir + "PkGujarati" + File.separator + "temp.txt");
			sdCard.delete();
			try {
				File gpxfile = new File(pathDir + File.separator, "temp.txt");
				Log.d("PATHS",pathDir + File.separator + "temp.txt" );
				if (gpxfile.exists()) {
					gpxfile.delete();
				} else
					gpxfile.getParentFile().mkdirs();
				// If the card cannot be written, FileWriter throws an IOException such as
				// FileNotFoundException, and the catch below returns false.
				BufferedWriter bW = new BufferedWriter(new FileWriter(gpxfile));
				bW.write("test");
				bW.newLine();
				bW.flush();
				bW.close();
				gpxfile.delete();
				sdCard.delete();
			} catch (IOException ignore) {
				// The stack trace is printed between two marker lines so it can be found in the
				// log.
				Log.e("IGNORE", "**IGNORE**");
				ignore.printStackTrace();
				Log.e("IGNORE", "**IGNORE**");
				isAvailable = false;
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
		return isAvailable;
	}
	
	/**
	 * Back cannot dismiss this dialog. "Setting" opens SettingsActivity, where the storage choice
	 * that decides the download branch can be changed, and "Cancel" closes it.
	 */
	public void showStorageDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(
				"Your device is incapable of downloading data in SDCard/Memory Card, so you will have to choose Internal Memory. You can change you storage selection by clicking on Settings. Or buy a Memory Card with full data from Sample Edu Supplies.")
				.setCancelable(false).setTitle(R.string.app_name)
				.setPositiveButton("Setting", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, final int id) {

						Intent in = new Intent(SeniourActivity.this, SettingsActivity.class);
						startActivity(in);

					}
				}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}

}
