/*
 * Lets the user pick where downloads are stored, toggle intranet mode, clear stuck downloads and
 * open the licence and activation screens. onCreate wires the views. initStorage then labels four
 * storage options from StorageUtil and PrefrenceHelper and attaches the radio listener, which
 * saves the chosen path through storeDataPath. Choosing the SD card on Android N or later, when it
 * is not yet bound, opens the system folder picker. onActivityResult with CODE_TREE then keeps the
 * granted tree permission and uses a test file to decide whether the tree really is the card,
 * falling back to internal storage if not. Every choice is written to shared preferences through
 * PrefrenceHelper, so later screens read it from there.
 */
package com.selmeria.popkorn.gujarati;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.provider.DocumentFile;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.selmeria.popkorn.gujarati.download.DownloadService;
import com.selmeria.popkorn.gujarati.download.DownloadService_All_videos;
import com.selmeria.popkorn.gujarati.kyc.LicensedListActivity;
import com.selmeria.popkorn.gujarati.kyc.MainActivity;
import com.selmeria.popkorn.gujarati.storage.FileUtilold;
import com.selmeria.popkorn.gujarati.storage.StorageUtil;
import com.selmeria.popkorn.gujarati.util.Applog;
import com.selmeria.popkorn.gujarati.util.PrefrenceHelper;
import com.selmeria.popkorn.gujarati.util.Util;

import java.io.File;

public class SettingsActivity extends AppCompatActivity implements View.OnClickListener {

	private static final String TAG = "SettingsActivity";
	private LinearLayout llIntranetArea;
	private CheckBox chbIsIntranet;
	private SharedPreferences sPref;
	private RadioButton rbtnIntenal, rbtnExternal, rbtnUsb, rbtnCustom;
	private RadioGroup radioGroup;
	private EditText etCustomStorage;
	/**
	 * Request code that links requestWriteMemoryCard to the CODE_TREE branch of onActivityResult.
	 */
	private static final int CODE_TREE = 100;

	@Override
	public void onPanelClosed(int featureId, Menu menu) {
		super.onPanelClosed(featureId, menu);
	}

	/**
	 * Shows a non-cancelable dialog titled with the app name, whose only button closes it.
	 */
	public void showAlertDialog(String message) {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(message).setCancelable(false).setTitle(R.string.app_name)
				.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		Applog.d(TAG, "onCreate");
		setContentView(R.layout.activity_setting);
		 sPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		sPref.edit();

		llIntranetArea = (LinearLayout) findViewById(R.id.ll_intranet);
		chbIsIntranet = (CheckBox) findViewById(R.id.chb_is_intranet);
		etCustomStorage = (EditText) findViewById(R.id.et_custom_storage);
		chbIsIntranet.setChecked(PrefrenceHelper.isIntranet(this));
		llIntranetArea.setOnClickListener(this);
		// This second setChecked overrides the value from PrefrenceHelper.isIntranet, so the
		// ISCHECKED preference (false when absent) decides the shown state.
		boolean isIdealCafe = sPref.getBoolean("ISCHECKED", false);
		chbIsIntranet.setChecked(isIdealCafe);

		// The listener is attached after the box is restored, so restoring never writes
		// preferences; each later toggle saves the flag and switches the base URL between two
		// fixed hosts.
		chbIsIntranet.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

				PrefrenceHelper.setIntranet(SettingsActivity.this, isChecked);
				if (isChecked) {
					PrefrenceHelper.setBaseUrl(SettingsActivity.this, "192.168.1.254");

				} else {
					PrefrenceHelper.setBaseUrl(SettingsActivity.this, "203.0.113.10");
				}
			}
		});

		// Must run before the visibility check below: when no saved path matches, initStorage
		// checks the internal option, which fires its listener and calls SetMemoryFirstTime.
		initStorage();

		// Until a download location has been set, the licence, delete and more-activation buttons
		// stay hidden.
		if (!PrefrenceHelper.isSetMemoryFirstTime(this)) {
			findViewById(R.id.btn_licence_infomation).setVisibility(View.GONE);
			findViewById(R.id.btn_delete_downlods).setVisibility(View.GONE);
			findViewById(R.id.btn_more_activation).setVisibility(View.GONE);
		}
		findViewById(R.id.btn_licence_infomation).setOnClickListener(this);
		findViewById(R.id.btn_done).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With back disabled in onBackPressed, this refusal keeps the user on the screen
				// until a location is chosen (the toolbar home item still finishes).
				if(!PrefrenceHelper.isSetMemoryFirstTime(SettingsActivity.this)){
					Toast.makeText(SettingsActivity.this,"Select Download Location..!!",Toast.LENGTH_SHORT).show();
				}else{
					finish();
				}

			}
		});
		findViewById(R.id.btn_delete_downlods).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDownloadAlerts();
			}
		});
		findViewById(R.id.btn_more_activation).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The extra asks MainActivity to run its more-activation flow; this screen closes
				// so it is not left under it.
				Intent intent = new Intent(SettingsActivity.this, MainActivity.class);
				intent.putExtra("more_activation", true);
				startActivity(intent);
				finish();
			}
		});

		findViewById(R.id.btn_path_custom).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty entry writes a hint into the field instead of saving; a non-empty one
				// is saved and shown on the custom option, which is made visible and enabled but
				// not checked.
				String customePAth = etCustomStorage.getText().toString().trim();
				if (customePAth != null && customePAth.length() > 0) {
					PrefrenceHelper.setCustomPath(SettingsActivity.this, customePAth);
					rbtnCustom.setVisibility(View.VISIBLE);
					rbtnCustom.setEnabled(true);
					rbtnCustom.setText(customePAth);
				} else {
					etCustomStorage.setText("Enter Sd Card Path");
				}
			}
		});

	}

	/**
	 * Returns the MediaStore image URI for a file: an existing row is reused by its _ID, otherwise
	 * a new row is inserted holding only the file path.
	 */
	public static Uri getImageContentUri(Context context, File imageFile) {
		Uri uri = null;
		String filePath = imageFile.getAbsolutePath();
		Cursor cursor = context.getContentResolver().query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[]{MediaStore.Images.Media._ID},
				MediaStore.Images.Media.DATA + "=? ",
				new String[]{filePath}, null);

		if (cursor != null && cursor.moveToFirst()) {
			// For example, an _ID of 42 gives EXTERNAL_CONTENT_URI with "42" appended as the last
			// path segment.
			int id = cursor.getInt(cursor
					.getColumnIndex(MediaStore.MediaColumns._ID));
			cursor.close();
			uri = Uri.withAppendedPath(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "" + id);
		} else {
			if (cursor != null) {
				cursor.close();
			}
			// With no matching row, a row is inserted only when the file exists; otherwise the
			// method returns null.
			if (imageFile.exists()) {
				ContentValues values = new ContentValues();
				values.put(MediaStore.Images.Media.DATA, filePath);
				uri = context.getContentResolver().insert(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			}
		}
		return uri;
	}

	private void initStorage() {
		boolean isStorageSelected = false;
		radioGroup = (RadioGroup) findViewById(R.id.rg_avilable_storage);
		rbtnIntenal = (RadioButton) findViewById(R.id.rbtn_internal);
		rbtnExternal = (RadioButton) findViewById(R.id.rbtn_external_sd_card);
		rbtnUsb = (RadioButton) findViewById(R.id.rbtn_usb_storage);
		rbtnCustom = (RadioButton) findViewById(R.id.rbtn_custom);

		// Cleared before the listener is attached, so this and the checks below only restore the
		// UI and write nothing.
		radioGroup.clearCheck();

		String internal_path = StorageUtil.getInternalStoragePath();
		String external_path = StorageUtil.getExternalStoragePath(this);
		String usb_path = StorageUtil.getUSBStoragePath();
		String customPath = PrefrenceHelper.getCustomPath(this);

		String storagDataPath = PrefrenceHelper.getStoreDataPath(this);

		// Each option gets the same handling: a null path disables it with a not-available label;
		// otherwise it shows its path and is checked when that path equals the stored one exactly.
		if (internal_path == null) {
			rbtnIntenal.setText("Memory 1 Path not avaialable !!!");
			rbtnIntenal.setEnabled(false);
		} else {
			rbtnIntenal.setText("Memory 1 (" + internal_path + ")");
			if (storagDataPath.equals(internal_path)) {
				rbtnIntenal.setChecked(true);
				isStorageSelected = true;
			}
		}
		if (external_path == null) {
			rbtnExternal.setText("Memory 2 Path not avaialable !!!");
			rbtnExternal.setEnabled(false);
		} else {
			rbtnExternal.setText("Memory 2 (" + external_path + ")");
			rbtnExternal.setEnabled(true);
			if (storagDataPath.equals(external_path)) {
				rbtnExternal.setChecked(true);
				isStorageSelected = true;
			}
		}
		if (usb_path == null) {
			rbtnUsb.setText("Memory 3 Path not avaialable !!!");
			rbtnUsb.setEnabled(false);
		} else {
			rbtnUsb.setText("Memory 3 (" + usb_path + ")");
			if (storagDataPath.equals(usb_path)) {
				rbtnUsb.setChecked(true);
				isStorageSelected = true;
			}
		}

		if (customPath == null) {
			rbtnCustom.setText("Memory 4 Path not avaialable !!!");
			rbtnCustom.setEnabled(false);
		} else {
			// Compared after trimming because storeDataPath always saves the trimmed path.
			rbtnCustom.setText("Memory 4 (" + customPath.trim() + ")");
			if (storagDataPath.equals(customPath.trim())) {
				rbtnCustom.setChecked(true);
				isStorageSelected = true;
			}
			rbtnCustom.setVisibility(View.VISIBLE);
			etCustomStorage.setText(customPath);
		}

		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
					case R.id.rbtn_internal:
						// storeDataPath marks the card as selected when it succeeds, so the false
						// written next is the value that choosing internal leaves.
						storeDataPath(StorageUtil.getInternalStoragePath());
						PrefrenceHelper.setMemoryCardSelected(SettingsActivity.this, false);
						PrefrenceHelper.SetMemoryFirstTime(SettingsActivity.this,true);
						break;
					case R.id.rbtn_external_sd_card:
						storeDataPath(StorageUtil.getExternalStoragePath(SettingsActivity.this));
						PrefrenceHelper.setMemoryCardSelected(SettingsActivity.this, true);
						PrefrenceHelper.SetMemoryFirstTime(SettingsActivity.this,true);

						// Ask for write access to the SD card tree if it has not been granted yet
						if(!PrefrenceHelper.isBindSdcardStatus(SettingsActivity.this)) {
							// Below N the card is selected without asking for tree access.
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
								requestWriteMemoryCard();
							}
						}
						break;
					case R.id.rbtn_usb_storage:
						storeDataPath(StorageUtil.getUSBStoragePath());
						PrefrenceHelper.SetMemoryFirstTime(SettingsActivity.this,true);
						break;
					case R.id.rbtn_custom:
						storeDataPath(PrefrenceHelper.getCustomPath(SettingsActivity.this));
						PrefrenceHelper.SetMemoryFirstTime(SettingsActivity.this,true);
						break;

					default:
						break;
				}

			}
		});

		// The listener is already attached here, so checking internal saves the internal path as
		// the default; if that path is null the disabled button is still checked and storeDataPath
		// shows the invalid-path toast.
		if (isStorageSelected) {

		} else {
			rbtnIntenal.setChecked(true);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_licence_infomation:
				Intent intent = new Intent(this, LicensedListActivity.class);
				startActivity(intent);
				break;

			default:
				break;
		}
	}

	/**
	 * A null or empty path only shows a toast and keeps the old setting; otherwise the trimmed
	 * path is saved and the card flag set to true, which callers choosing internal then reset.
	 */
	private void storeDataPath(String path) {
		if (path == null || path.length() == 0) {
			Toast.makeText(this, "Invalid Path Selectd", Toast.LENGTH_LONG).show();
		} else {
			PrefrenceHelper.setStoreDataPath(this, path.trim());
			PrefrenceHelper.setMemoryCardSelected(this, true);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// true means the item was handled here; other items go to the superclass.
		boolean result = true;
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				break;
			default:
				result = super.onOptionsItemSelected(item);

		}
		return result;

	}

	/**
	 * The empty body disables the back button.
	 */
	@Override
	public void onBackPressed() {

	}

	/**
	 * OK cancels all tracked downloads, then deletes the .Temp folder under
	 * AppConstant.LOCAL_PATH; Cancel only closes the dialog.
	 */
	private void showDownloadAlerts() {
		AlertDialog.Builder mBuilder = new AlertDialog.Builder(SettingsActivity.this);
		mBuilder.setTitle("Cancel All Unsuccessful Download ?");
		mBuilder.setMessage("If while downloading content, it keeps saying DOWNLODING IN PROGRESS and there is no downloading process going on, please click ok to cancel all unsuccessful downloads.");

		mBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				cancleAllDownloads();

				Util.deleteFile(new File(AppConstant.LOCAL_PATH + File.separator + ".Temp"));


			}
		});

		mBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		mBuilder.show();

	}

	/**
	 * Removes every queued id from the system DownloadManager, which cancels the download, then
	 * empties the shared queue and the all-videos list; any exception is printed and swallowed.
	 */
	private void cancleAllDownloads() {
		try {
			if (DownloadService.myQueue != null && DownloadService.myQueue.size() > 0) {
				DownloadManager manager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
				for (Long id : DownloadService.myQueue) {
					manager.remove(id);
				}
			}
			DownloadService.myQueue.clear();
			if (DownloadService_All_videos.listFiles != null && DownloadService_All_videos.listFiles.size() > 0) {
				DownloadService_All_videos.listFiles.clear();
			}
			// Resets the shared index together with the cleared list.
			DownloadService_All_videos.index = 0;
		} catch (Exception e1) {
			e1.printStackTrace();
		}

	}

	@Override
	@TargetApi(Build.VERSION_CODES.KITKAT)
	protected void onActivityResult(int requestCode, int resultCode, Intent resultData) {
		Uri treeUri = null;
		ContentResolver resolver = getContentResolver();
		if (resultData != null)
			treeUri = resultData.getData();

		switch (requestCode) {
			case CODE_TREE:
				if (resultCode == Activity.RESULT_OK) {
					Uri mTreeUri = resultData.getData();
					PrefrenceHelper.setSharedPrefrenceUri(this, mTreeUri.toString());
					// Keeps only the read and write grant bits, the ones
					// takePersistableUriPermission accepts, so access to the tree lasts past a
					// restart.
					int takeFlags = resultData.getFlags() &
							(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
					getContentResolver().takePersistableUriPermission(mTreeUri, takeFlags);


					FileUtilold fileUtilold = new FileUtilold(this);
					fileUtilold.createFile(mTreeUri);

					// The test file landing on internal storage means the chosen tree was not the SD card
					File file = new File(StorageUtil.getInternalStoragePath() + "ideal.png");
					// For example: the user picked internal storage, so the file is deleted, the
					// URI cleared and the path reset; checking internal then fires the radio
					// listener, whose setMemoryCardSelected(false) overrides the true written just
					// above.
					if (file.exists()) {
						DocumentFile documentFile = DocumentFile.fromFile(file);
						documentFile.delete();
						PrefrenceHelper.setSharedPrefrenceUri(this, "");
						PrefrenceHelper.setStoreDataPath(this, StorageUtil.getInternalStoragePath());
						PrefrenceHelper.setMemoryCardSelected(this, true);
						Toast.makeText(this, "Internal Selected \n please select external storage", Toast.LENGTH_LONG).show();
						rbtnIntenal.setChecked(true);
					} else {
						if (fileUtilold.sdCardMountedWithApp()) {
							PrefrenceHelper.setBindSdcardStatus(this, true);
							// The file name is appended directly, so this points inside the folder
							// only when the stored path ends with a separator.
							String filePath = PrefrenceHelper.getStoreDataPath(SettingsActivity.this) + "ideal.png";
							PrefrenceHelper.setMemoryCardSelected(this, true);
							File file1 = new File(filePath);
							DocumentFile documentFile = DocumentFile.fromFile(file1);
							documentFile.delete();
							Toast.makeText(this, "Sdcard Bind Successfully", Toast.LENGTH_LONG).show();
						} else {
							// Binding failed: clear the URI and go back to internal storage, as in
							// the branch above.
							PrefrenceHelper.setSharedPrefrenceUri(this, "");
							PrefrenceHelper.setStoreDataPath(this, StorageUtil.getInternalStoragePath());
							PrefrenceHelper.setMemoryCardSelected(this, false);
							rbtnIntenal.setChecked(true);
							Toast.makeText(this, "Sdcard not Bind Successfully \n try again", Toast.LENGTH_LONG).show();
						}
					}
				} else {
					// The picker was cancelled or failed; the bind status is set to false so the
					// next SD card choice asks again.
					Toast.makeText(this, "Sdcard not Bind Successfully \n try again", Toast.LENGTH_LONG).show();
					rbtnIntenal.setChecked(true);
					PrefrenceHelper.setBindSdcardStatus(this, false);
				}
				break;
			default:
				break;

		}
	}

	/**
	 * Opens the system folder picker in a chooser; the result comes back in onActivityResult under
	 * CODE_TREE.
	 */
	private void requestWriteMemoryCard() {
		Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
		startActivityForResult(Intent.createChooser(intent, "Choose memory"), CODE_TREE);
	}

}
