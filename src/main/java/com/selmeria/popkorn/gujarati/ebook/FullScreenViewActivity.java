/*
 * Shows a decrypted PDF full screen, with page jumping and a drawing overlay for pen and
 * highlighter strokes. onCreate reads the "media_path" extra, fixes the screen orientation and
 * starts BackgroundTask with this activity as its listener. onDecryption then frees the
 * orientation, opens the result with MuPDF through setUpPdfViewer, openFile and createUI, and
 * places the viewer in the pager layout. The page-number field moves the viewer when the user
 * types and on Enter or Done, clamped to the last page. onClick keeps color_flag and
 * highlight_flag in step, so changing tool keeps the colour and changing colour keeps the tool.
 */
package com.selmeria.popkorn.gujarati.ebook;

import android.app.AlertDialog;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.artifex.mupdf.MuPDFCore;
import com.artifex.mupdf.MuPDFPageAdapter;
import com.artifex.mupdf.view.DocumentReaderView;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.selmeria.popkorn.gujarati.AppConstant;
import com.selmeria.popkorn.gujarati.R;

import java.io.File;
import java.util.ArrayList;

public class FullScreenViewActivity  extends AppCompatActivity implements View.OnClickListener, DecryptionListener{
	private static final String TAG = "FullScreenViewActivity";
	/**
	 * The document most recently opened by openFile; each call replaces it.
	 */
	private MuPDFCore   core;
	private MuPDFPageAdapter mDocViewAdapter;
	private AlertDialog alert;

	private LinearLayout blue_lay;
	private LinearLayout black_lay;
	private LinearLayout red_lay;
	private LinearLayout yellow_lay;
	private LinearLayout pen_lay;
	private LinearLayout highlight_lay;
	private Paint mPaint;
	private TouchPaintDrawView paint_draw_view;
	private LinearLayout paint_linear_layout;
	/**
	 * Current ink: 0 red, 1 yellow, 2 blue, 3 black. It starts at 0 and is also passed to
	 * setPaintAlpha in highlighter mode.
	 */
	private int color_flag = 0;
	/**
	 * 1 means highlighter, 0 pen, and 2 is set after clearing; any value other than 1 sends colour
	 * buttons down the opaque pen branch.
	 */
	private int highlight_flag = 0;
	private boolean isLicence;
	private String[] RegisteredProducts;
	private String regProduct;
	/**
	 * Relative path from the "media_path" extra; BackgroundTask resolves it under the cache
	 * directory.
	 */
	private String path;
	/**
	 * Last result passed to onDecryption, kept so a configuration change can rebuild the viewer.
	 */
	private String decryptedPath;
	private boolean isDecryptionRunning;

	private LinearLayout pager;
	private EditText edtPageNo;
	private TextView totalPage;
	private ArrayList<String> decriptionFile;
	/**
	 * Null until createUI runs, which is why both page listeners check it first.
	 */
	private DocumentReaderView docView;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_title);

		getIntent();


		paint_linear_layout = (LinearLayout) findViewById(R.id.paint_linear_layout);

		// Drawing surface placed inside paint_linear_layout below; onClick shows or hides that
		// layout and sends colour and mode changes to this view.
		paint_draw_view = new TouchPaintDrawView(this);

		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setDither(true);
		mPaint.setColor(Color.GREEN);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeJoin(Paint.Join.ROUND);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		mPaint.setStrokeWidth(12);

		red_lay = (LinearLayout) findViewById(R.id.red_layout);
		yellow_lay = (LinearLayout) findViewById(R.id.yellow_layout);
		blue_lay = (LinearLayout) findViewById(R.id.blue_layout);
		black_lay = (LinearLayout) findViewById(R.id.black_layout);

		highlight_lay = (LinearLayout) findViewById(R.id.highlighter_layout);
		pen_lay = (LinearLayout) findViewById(R.id.pen_layout);

		paint_linear_layout.addView(paint_draw_view);


		edtPageNo=(EditText)findViewById(R.id.pageno);
		totalPage=(TextView)findViewById(R.id.totalpage);
		pager=(LinearLayout) findViewById(R.id.pager_pdf);

		getIntent();
		if (RegisteredProducts != null && regProduct.length() != 0) {
			for (int i = 0; i < RegisteredProducts.length; i++) {
				if (!RegisteredProducts[i].equals("76") && !RegisteredProducts[i].equals("79")
						&& RegisteredProducts[i].equals("92")) {
				}
			}

		}

		isDecryptionRunning=false;
		path=getIntent().getStringExtra("media_path");



		// Orientation stays fixed from here until onDecryption unlocks it, so the screen does not
		// rotate while the progress dialog is showing.
		lockScreenOrientation();
		// The activity is both the dialog's context and the listener that receives the decrypted
		// path.
		BackgroundTask backTask = new BackgroundTask(FullScreenViewActivity.this, path,FullScreenViewActivity.this);
		backTask.execute();



		edtPageNo.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (docView != null ) {
						// isDigitsOnly is true for empty text, so the emptiness check keeps
						// parseInt from getting an empty string.
						if (TextUtils.isDigitsOnly(s) && !TextUtils.isEmpty(s)) {
							// Converts the 1-based page the user typed to a 0-based index; with 10
							// pages, typing 15 gives 14, which the next check clamps to index 9.
							int cPageNo = Integer.parseInt(String.valueOf(s)) - 1;
							// Skips the jump when the viewer already shows that page.
							if (cPageNo!= docView.getCurrentPage()) {
								if (cPageNo >= docView.getAdapter().getCount()) {
									docView.setDisplayedViewIndex(docView.getAdapter().getCount() - 1);
								} else {
									docView.setDisplayedViewIndex(cPageNo);
								}
							}
						}

				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		edtPageNo.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Handles both a hardware Enter key and the keyboard's Done action, using the same
				// jump rules as the text watcher.
				if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (actionId == EditorInfo.IME_ACTION_DONE)) {

					if (docView != null ) {
						if (TextUtils.isDigitsOnly(edtPageNo.getText().toString().trim()) && !TextUtils.isEmpty(edtPageNo.getText().toString().trim())) {
							int cPageNo = Integer.parseInt(edtPageNo.getText().toString().trim()) - 1;
							// Returning false leaves the event unconsumed when no page change is
							// needed.
							if (cPageNo== docView.getCurrentPage()) {
								return false;
							}
								if (cPageNo >= docView.getAdapter().getCount()) {
								docView.setDisplayedViewIndex(docView.getAdapter().getCount() - 1);
							} else {
								docView.setDisplayedViewIndex(cPageNo);
							}
						}

					}

					// Enter or Done is consumed in every other case, even before the viewer
					// exists.
					return true;
				}
				return false;
			}
		});
	}

	/**
	 * Pins the current orientation: portrait stays portrait, and any other reported value becomes
	 * landscape.
	 */
	private void lockScreenOrientation() {
		int currentOrientation = getResources().getConfiguration().orientation;

		if (currentOrientation == Configuration.ORIENTATION_PORTRAIT) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}

	}
	private void unlockScreenOrientation() {
		// Full sensor allows every rotation again.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
	}

	@Override
	public void onClick(View arg0) {
		// Each colour button highlights its own swatch and clears the other swatches and both tool
		// backgrounds. In highlighter mode it uses the same RGB with an 80 alpha byte in #AARRGGBB
		// form and calls setPaintAlpha; otherwise it uses the opaque colour and setMarker.
		switch (arg0.getId()) {
		case R.id.btn_black_brush:
			highlight_lay.setBackgroundColor(Color.TRANSPARENT);
			pen_lay.setBackgroundColor(Color.TRANSPARENT);
			black_lay.setBackgroundResource(R.color.dark_yellow2);
			red_lay.setBackgroundColor(Color.TRANSPARENT);
			yellow_lay.setBackgroundColor(Color.TRANSPARENT);
			blue_lay.setBackgroundColor(Color.TRANSPARENT);
			if (highlight_flag == 1) {
				color_flag = 3;
				paint_draw_view.colorChanged("#80000000");
				paint_draw_view.setPaintAlpha(color_flag);
				paint_linear_layout.setVisibility(View.VISIBLE);
			} else {
				color_flag = 3;
				paint_draw_view.colorChanged("#000000");
				paint_draw_view.setMarker();
				paint_linear_layout.setVisibility(View.VISIBLE);
			}
			break;

		case R.id.btn_blue_brush:
			highlight_lay.setBackgroundColor(Color.TRANSPARENT);
			pen_lay.setBackgroundColor(Color.TRANSPARENT);
			blue_lay.setBackgroundResource(R.color.dark_yellow2);
			red_lay.setBackgroundColor(Color.TRANSPARENT);
			yellow_lay.setBackgroundColor(Color.TRANSPARENT);
			black_lay.setBackgroundColor(Color.TRANSPARENT);
			if (highlight_flag == 1) {
				color_flag = 2;
				paint_draw_view.colorChanged("#8004309B");
				paint_draw_view.setPaintAlpha(color_flag);
				paint_linear_layout.setVisibility(View.VISIBLE);
			} else {
				color_flag = 2;
				paint_draw_view.colorChanged("#04309B");
				paint_draw_view.setMarker();
				paint_linear_layout.setVisibility(View.VISIBLE);
			}

			break;

		case R.id.btn_red_brush:
			highlight_lay.setBackgroundColor(Color.TRANSPARENT);
			pen_lay.setBackgroundColor(Color.TRANSPARENT);
			red_lay.setBackgroundResource(R.color.dark_yellow2);
			yellow_lay.setBackgroundColor(Color.TRANSPARENT);
			blue_lay.setBackgroundColor(Color.TRANSPARENT);
			black_lay.setBackgroundColor(Color.TRANSPARENT);
			if (highlight_flag == 1) {
				color_flag = 0;
				paint_draw_view.colorChanged("#80DF2E26");
				paint_draw_view.setPaintAlpha(color_flag);
				paint_linear_layout.setVisibility(View.VISIBLE);
			} else {
				color_flag = 0;
				paint_draw_view.colorChanged("#DF2E26");
				paint_draw_view.setMarker();
				paint_linear_layout.setVisibility(View.VISIBLE);
			}

			break;

		case R.id.btn_yellow_brush:
			highlight_lay.setBackgroundColor(Color.TRANSPARENT);
			pen_lay.setBackgroundColor(Color.TRANSPARENT);
			yellow_lay.setBackgroundResource(R.color.dark_yellow2);
			red_lay.setBackgroundColor(Color.TRANSPARENT);
			blue_lay.setBackgroundColor(Color.TRANSPARENT);
			black_lay.setBackgroundColor(Color.TRANSPARENT);
			if (highlight_flag == 1) {
				color_flag = 1;
				paint_draw_view.colorChanged("#80FFFF01");
				paint_draw_view.setPaintAlpha(color_flag);
				paint_linear_layout.setVisibility(View.VISIBLE);
			} else {
				color_flag = 1;
				paint_draw_view.colorChanged("#FFFF01");
				paint_draw_view.setMarker();
				paint_linear_layout.setVisibility(View.VISIBLE);
			}

			break;

		case R.id.close_layout1:
			// Clears the strokes and hides the overlay; flag 2 makes the next colour tap take the
			// pen branch.
			highlight_flag = 2;
			highlight_lay.setBackgroundColor(Color.TRANSPARENT);
			pen_lay.setBackgroundColor(Color.TRANSPARENT);
			red_lay.setBackgroundColor(Color.TRANSPARENT);
			yellow_lay.setBackgroundColor(Color.TRANSPARENT);
			blue_lay.setBackgroundColor(Color.TRANSPARENT);
			black_lay.setBackgroundColor(Color.TRANSPARENT);
			paint_draw_view.deleteAll();
			paint_linear_layout.setBackgroundColor(Color.TRANSPARENT);
			paint_draw_view.invalidate();
			paint_linear_layout.setVisibility(View.GONE);
			break;

		case R.id.btn_highlighter:
			pen_lay.setBackgroundColor(Color.TRANSPARENT);
			highlight_lay.setBackgroundResource(R.color.dark_yellow2);
			highlight_flag = 1;

			// Reapplies the current colour in its translucent form, so switching to the
			// highlighter keeps the chosen ink.
			if (color_flag == 0) {
				paint_draw_view.colorChanged("#80DF2E26");
			} else if (color_flag == 1) {
				paint_draw_view.colorChanged("#80FFFF01");
			} else if (color_flag == 2) {
				paint_draw_view.colorChanged("#8004309B");
			} else if (color_flag == 3) {
				paint_draw_view.colorChanged("#80000000");
			}
			paint_draw_view.setPaintAlpha(color_flag);

			paint_linear_layout.setVisibility(View.VISIBLE);
			break;

		case R.id.btn_pen:
			highlight_lay.setBackgroundColor(Color.TRANSPARENT);
			pen_lay.setBackgroundResource(R.color.dark_yellow2);
			highlight_flag = 0;

			// Reapplies the opaque form of the current colour when switching back to the pen.
			if (color_flag == 0) {
				paint_draw_view.colorChanged("#DF2E26");
			} else if (color_flag == 1) {
				paint_draw_view.colorChanged("#FFFF01");
			} else if (color_flag == 2) {
				paint_draw_view.colorChanged("#04309B");
			} else if (color_flag == 3) {
				paint_draw_view.colorChanged("#000000");
			}

			paint_draw_view.setMarker();
			paint_linear_layout.setVisibility(View.VISIBLE);
			break;

		case R.id.btn_delete:
			// Same reset as close_layout1, except the overlay stays visible for further drawing.
			highlight_flag = 2;
			highlight_lay.setBackgroundColor(Color.TRANSPARENT);
			pen_lay.setBackgroundColor(Color.TRANSPARENT);
			red_lay.setBackgroundColor(Color.TRANSPARENT);
			yellow_lay.setBackgroundColor(Color.TRANSPARENT);
			blue_lay.setBackgroundColor(Color.TRANSPARENT);
			black_lay.setBackgroundColor(Color.TRANSPARENT);
			paint_draw_view.deleteAll();
			paint_linear_layout.setBackgroundColor(Color.TRANSPARENT);
			paint_draw_view.invalidate();
			break;

		}
	}



	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Config changes are ignored while decryption runs. Afterwards, each change calls
		// onDecryption with decryptedPath, which replaces the viewer in the pager.
		if(!isDecryptionRunning) {
			super.onConfigurationChanged(newConfig);
			if (decryptedPath != null)
			{
				onDecryption(decryptedPath);
			}
		}
	}

	/**
	 * Returns null when the file does not exist. Otherwise it opens the file as a one-element
	 * cores array and builds a fresh viewer, so each call replaces cores and docView.
	 */
	private View setUpPdfViewer(String path){
		File f = new File(path);
		if(f.exists()){
			String[] filaArry={path};
			Log.e("TAG01","PATHHHHHHHHHHHHHHHHHHHHHHHHHHHHHH" );
			Log.e("TAG01","PATh"+filaArry[0] );
			Log.e("TAG01","PATHHHHHHHHHHHHHHHHHHHHHHHHHHHHHH" );
			cores= new MuPDFCore[filaArry.length];
			for (int i = 0; i < filaArry.length; i++) {
				cores[i] = openFile(filaArry[i]);
			}
			return createUI();
		}
		return null;
	}

	/**
	 * Returns null when MuPDF cannot open the file or runs out of memory.
	 */
	private MuPDFCore openFile(String path)
	{
		try
		{
			// Also stores the document in the field core.
			core = new MuPDFCore(path);
		}
		catch (Exception e)
		{
			Log.e(TAG, "get core failed", e);
			return null;
		}
		catch (OutOfMemoryError e1)
		{
			e1.printStackTrace();
			return null;
		}
		return core;
	}


	/**
	 * Documents handed to MuPDFPageAdapter; setUpPdfViewer refills it with one entry per path.
	 */
	private MuPDFCore cores[];


	private View createUI() {
		// A new anonymous DocumentReaderView is made on every call and stored in docView, so the
		// page listeners act on the current viewer; onScroll logs and passes through to the
		// superclass.
		docView = new DocumentReaderView(this) {
			@Override
			protected void onMoveToChild(View view,int i) {
				super.onMoveToChild(view, i);
			}

			@Override
			protected void onContextMenuClick() {
			}

			@Override
			protected void onBuy(String wUrl) {
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				Log.e(TAG, "CALLLING+++++++++++++++++++++++++++++++++");
				if (!isLicence && docView.getCurrentPage() >= 4) {

				}
				return super.onScroll(e1, e2, distanceX, distanceY);
			}
		};
		mDocViewAdapter=new MuPDFPageAdapter(this, cores);
		docView.setAdapter(mDocViewAdapter);

		// The viewer sits on a white RelativeLayout, which is what onDecryption puts into the
		// pager.
		RelativeLayout layout = new RelativeLayout(this);
		layout.addView(docView);
		layout.setBackgroundColor(Color.WHITE);
		return layout;
	}

	@Override
	public void onDecryption(String result) {


		// Orientation is freed first, so it is unlocked even when the result is unusable.
		unlockScreenOrientation();

		isDecryptionRunning=false;

		// Stored before the check, so an empty result is kept too and a later configuration change
		// runs this error path again.
		decryptedPath=result;
		// Catches both null from a failed BackgroundTask and an empty string.
		if(TextUtils.isEmpty(result)){
			PDFPKGujErrorEvent("Problem with File");
			Toast.makeText(FullScreenViewActivity.this, "Problem with File",Toast.LENGTH_SHORT).show();
			return;
		}
		try
		{View pdfViewPager = setUpPdfViewer(result);
			// Null means the decrypted file was not on disk.
			if(pdfViewPager!=null)
			{
				// Removing old children makes a rebuild after a configuration change replace the
				// viewer instead of adding a second one.
				pager.removeAllViews();
				pager.addView(pdfViewPager);
				edtPageNo.setVisibility(View.VISIBLE);
				// docView was set by createUI during setUpPdfViewer, so the count matches the
				// document just opened.
				totalPage.setText("Total Page :: "+docView.getAdapter().getCount());
			}
			else
			{
				PDFPKGujErrorEvent("Problem With Opening");
				Toast.makeText(FullScreenViewActivity.this, "Problem With Opening",Toast.LENGTH_LONG).show();
			}

		}
		catch(Exception e)
		{
			// Exceptions from MuPDF or view setup are reported with their message and shown in a
			// toast.
			PDFPKGujErrorEvent("Problem :"+e.getMessage());
			e.printStackTrace();

			Toast.makeText(FullScreenViewActivity.this, "Problem :"+e.getMessage(),Toast.LENGTH_LONG).show();

		}


	}

	/**
	 * Sets the subject standard ID as a crash key and logs it with the message as a custom
	 * analytics event, the same report BackgroundTask sends.
	 */
	private void PDFPKGujErrorEvent(String message) {
		Crashlytics.setInt("SUBJECT_STANDARD_ID", AppConstant.SubjectStandardID);
		Answers.getInstance().logCustom(new CustomEvent("PDFPKGujErrorEvent")
				.putCustomAttribute("SUBJECT_STANDARD_ID", AppConstant.SubjectStandardID)
				.putCustomAttribute("message", message));
	}

}
