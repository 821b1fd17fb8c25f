/*
 * Drives the screen where the user enters the five-character code sent to the stored contact
 * number. onCreate wires the verify, resend and change-number views and starts a 60-second
 * countdown that keeps resend disabled until it finishes. Verify and resend each post a JSON body
 * to a server endpoint through the shared Volley queue, and the progress dialog held in pd stays
 * up until a response or error arrives. A Result of 200 either marks the user verified and moves
 * on to level selection, or restarts the countdown after a resend. Change-number clears the
 * OTP-sent flag and returns to registration.
 */
package com.selmeria.popkorn.gujarati.kyc;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.selmeria.popkorn.gujarati.LevelSelectionActivity;
import com.selmeria.popkorn.gujarati.PopKornGujaratiVolleyUtils;
import com.selmeria.popkorn.gujarati.R;
import com.selmeria.popkorn.gujarati.util.AppUrl;
import com.selmeria.popkorn.gujarati.util.NetUtils;
import com.selmeria.popkorn.gujarati.util.PrefrenceHelper;
import com.selmeria.registration.DialogUtils;
import com.selmeria.registration.Util;

import org.json.JSONException;
import org.json.JSONObject;

public class VerificationActivity extends AppCompatActivity implements View.OnClickListener

{
	private Button btnNext;
	private EditText etVerificationId;
	/**
	 * Length of the resend wait in milliseconds; 60 * 1000 gives 60,000, so the countdown starts
	 * at one minute.
	 */
	private static final int MAX_TIME_TO_WAIT = 60 * 1000;
	private TextView tvReSendOTP;
	/**
	 * Progress dialog shared by both requests; each response or error callback dismisses it only
	 * if it is still showing, then sets it to null.
	 */
	private ProgressDialog pd;
	private TextView tvChangeNumber;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_verification);
		btnNext = (Button) findViewById(R.id.btnVerify);
		tvChangeNumber = (TextView) findViewById(R.id.tvChangeNumber);
		tvChangeNumber.setOnClickListener(VerificationActivity.this);
		btnNext.setOnClickListener(this);
		etVerificationId = (EditText) findViewById(R.id.etVerificationId);
		TextView textView = (TextView) findViewById(R.id.textView);
		// The label is filled only if the layout contains it, with the sent-code message followed
		// directly by the stored contact number.
		if(textView!=null){
			textView.setText(getString(R.string.msg_text_otp_sent)+PrefrenceHelper.getUserContactNo(VerificationActivity.this));
			textView.setTextSize(15);
			textView.setVisibility(View.VISIBLE);
		}
		// An already verified user is sent straight on and this activity is finished; the rest of
		// the setup below still runs in this call.
		if(PrefrenceHelper.isVerified(VerificationActivity.this)) {
			Intent intent=new Intent(VerificationActivity.this,MainActivity.class);
			startActivity(intent);
			finish();
		}

		tvReSendOTP=(TextView)findViewById(R.id.tv_resend_otp);
		tvReSendOTP.setOnClickListener(VerificationActivity.this);
		// Starting the countdown here disables resend for the first minute after the screen opens.
		startTimer();
	}

	/**
	 * start timer to send otp by wating for time
	 */
	private void startTimer()
	{
		// Resend stays disabled until onFinish re-enables it, and a disabled view delivers no
		// clicks, so a successful resend can only replace a timer that has already finished.
		tvReSendOTP.setEnabled(false);
		PrefrenceHelper.getUserStartTime(this);
		// Ticks every 100 ms across 60,000 ms, so the label is refreshed about ten times per
		// second.
		myCountDownTimer=new MyCountDownTimer(MAX_TIME_TO_WAIT, 100);
		myCountDownTimer.start();
	}

	MyCountDownTimer myCountDownTimer;

	@Override
	protected void onDestroy()
	{
		// Cancelling stops further onTick and onFinish calls, which would otherwise keep updating
		// the resend label after the activity is gone.
		if(myCountDownTimer != null)
		{
			myCountDownTimer.cancel();
		}
		super.onDestroy();
	}

	/**
	 * start calculate time left to send otp again
	 */
	public class MyCountDownTimer extends CountDownTimer
	{
		public MyCountDownTimer(long startTime, long interval)
		{
			super(startTime, interval);
		}

		@Override
		public void onFinish()
		{
			// Re-enabling the label here is what lets resend clicks through again once the full
			// wait has passed.
			tvReSendOTP.setEnabled(true);
            tvReSendOTP.setText(R.string.text_resend_otp);
		}

		@Override
		public void onTick(long millisUntilFinished)
		{
			// Whole seconds are taken by truncation, e.g. 59,400 ms gives 59 and 7,900 ms gives 7.
			int secondsLeft = (int) (millisUntilFinished / 1000);
			int minute = 0;
			// Minutes are split off only above 60 seconds, e.g. 125 would give minute 2 and
			// secondsLeft 5, while 60 itself stays as 0 minutes and 60 seconds.
			if(secondsLeft > 60)
			{
				minute = secondsLeft / 60;
				secondsLeft = secondsLeft-(minute * 60);
			}
			String strSec = "";
			// Values below 10 get a leading zero, so 0 minutes and 7 seconds read as 00:07.
			if(secondsLeft > 9)
			{
				strSec = String.valueOf(secondsLeft);
			}
			else
			{
				strSec = "0" + secondsLeft;
			}
			String strMin = "";
			if(minute > 9)
			{
				strMin = String.valueOf(minute);
			}
			else
			{
				strMin = "0" + minute;
			}
			// The label shows the waiting message, a space and the mm:ss time, e.g. the message
			// followed by 00:59.
			tvReSendOTP.setText(VerificationActivity.this.getString(R.string.messgage_waiting_verification_screen) + " " + strMin + ":" + strSec);
		}
	}

	@Override
	public void onClick(View v)
	{
		switch(v.getId())
		{
			case R.id.tv_resend_otp:
				showConfirmDialog();
				break;
			case R.id.btnVerify:
				// The code is trimmed before checking, and anything other than exactly 5
				// characters, including empty input, is rejected with a toast before any network
				// check.
				String vCode = etVerificationId.getText().toString().trim();
				if(TextUtils.isEmpty(vCode) || vCode.length() != 5)
				{
					Toast.makeText(this, "Enter valid verification code", Toast.LENGTH_LONG).show();
				}
				else
				{
					// The request is sent only when the network check passes; otherwise a network
					// dialog is shown and nothing is posted.
					if(Util.getNetworkStatus(VerificationActivity.this))
					{
						verifyMobileServer();
					}
					else
					{
						NetUtils.showNetworkDiaqlog(VerificationActivity.this);
					}
				}
				break;

				case R.id.tvChangeNumber:
				showMobileNumberDialog();
				break;
				default:
				break;
		}
	}

	private void showConfirmDialog()
	{
		// Either button dismisses the dialog; only YES goes on, and it checks the network before
		// resending.
		AlertDialog.Builder mBuilder = new AlertDialog.Builder(this);
		mBuilder.setMessage("Are you sure want to resend OTP?");
		mBuilder.setPositiveButton("YES", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
				if(Util.getNetworkStatus(VerificationActivity.this))
				{
					resendOPT();
				}
				else
				{
					NetUtils.showNetworkDiaqlog(VerificationActivity.this);
				}
			}
		});
		mBuilder.setNegativeButton("NO", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
			}
		});
		mBuilder.show();
	}

	/**
	 * start creating request for server to send opt again
	 */
	private void resendOPT()
	{
		// The progress dialog is shown before the request is built and stays up until one of the
		// two callbacks dismisses it.
		pd = ProgressDialog.show(this, "Loading", "Please wait");
		JSONObject jsonBody = new JSONObject();
		// A failure while filling the body is only printed, so the request is still sent with
		// whatever fields were added.
		try
		{
			jsonBody.put("MobileNumber", PrefrenceHelper.getUserContactNo(this));
			jsonBody.put("ProductId", 33);
			jsonBody.put("PurposeId", 100);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		JsonObjectRequest objectRequest = new JsonObjectRequest(AppUrl.getUrl(this, "/appservice/user.svc/ResendMobileVarificationCode"),
				jsonBody, new Response.Listener<JSONObject>()
		{
			@Override
			public void onResponse(JSONObject jsonObject)
			{
				//hide progress dialog after getting response
				if(pd != null && pd.isShowing())
				{
					pd.dismiss();
				}
				pd = null;
				//Parsing response for verification registration number
				try
				{
					// getInt throws JSONException when Result is missing or not numeric; the catch
					// only prints the trace, so the user then sees no message.
					if(jsonObject.getInt("Result") == 200)
					{
						// On success the OTP is marked sent and verification reset to false, then
						// startTimer disables resend for another minute.
						PrefrenceHelper.setOTPSent(VerificationActivity.this, true);
						PrefrenceHelper.addVerifySuccessFul(VerificationActivity.this, false);
						startTimer();
						DialogUtils.showAlertDialog(VerificationActivity.this, "OTP Send Successfully.");
					}
					else
					{
						DialogUtils.showAlertDialog(VerificationActivity.this, jsonObject.getString("Message"));
					}
				}
				catch(JSONException e)
				{
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener()
		{
			@Override
			public void onErrorResponse(VolleyError volleyError)
			{
				if(pd != null && pd.isShowing())
				{
					pd.dismiss();
				}
				pd = null;
				DialogUtils.showAlertDialog(VerificationActivity.this, volleyError.getMessage());
			}
		});
		// Each attempt times out after 20,000 ms, with Volley's default retry count and backoff
		// multiplier.
		RetryPolicy retryPolicy = new DefaultRetryPolicy(20000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
		objectRequest.setRetryPolicy(retryPolicy);
		PopKornGujaratiVolleyUtils.getInstance().addToRequestQueue(objectRequest);
	}

	/**
	 * show confirmation for edit of mobile number
	 */
	private void showMobileNumberDialog()
	{
		SpannableStringBuilder ssb = new SpannableStringBuilder();
		ssb.append("Would you like to  change \n");
		// start marks where the number begins, so the bold span covers exactly the number; the
		// prefix is 27 characters long, so a 10-digit number is bolded from 27 to 37.
		int start = ssb.length();
		ssb.append(PrefrenceHelper.getUserContactNo(this));
		ssb.append("\n this Number?");
		ssb.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), start, start + PrefrenceHelper.getUserContactNo(this).length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		// The dialog cannot be dismissed by back or an outside touch; Edit restarts registration
		// and Cancel just closes it.
		new AlertDialog.Builder(this).setCancelable(false).setTitle("Change Mobile Number").setMessage(ssb).setPositiveButton("Edit", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				startRegistration();
			}
		}).setNegativeButton("Cancel", null).show();
	}

	/**
	 * restart for new registration
	 */
	private void startRegistration()
	{
		// The OTP-sent flag is cleared and this screen is finished, so going back from
		// registration does not return here.
		PrefrenceHelper.setOTPSent(this, false);
		Intent intent = new Intent(this, RegistrationActivity.class);
		startActivity(intent);
		finish();}

	/**
	 * start creating request for server for verify
	 */
	private void verifyMobileServer()
	{
		pd = ProgressDialog.show(this, "Loading", "Please wait");
		JSONObject jsonBody = new JSONObject();
		try
		{
			jsonBody.put("MobileNumber",PrefrenceHelper.getUserContactNo(this));
			jsonBody.put("ProductId", 33);
			jsonBody.put("Purpose", 100);
			jsonBody.put("VarificationNumber", etVerificationId.getText().toString());
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		JsonObjectRequest request = new JsonObjectRequest(AppUrl.getUrl(this, "/appservice/user.svc/VarifyMobileNumber"),
				jsonBody, new Response.Listener<JSONObject>()
		{
			@Override
			public void onResponse(JSONObject jsonObject)
			{
				//hide progress dialog after getting response
				Log.e("TAG" ,"RESPONSE");
				if(pd != null && pd.isShowing())
				{
					pd.dismiss();
				}
				pd = null;
				//Parsing response for verification registration number
				try
				{
					// A Result of 200 stores the verified flag and moves on; any other result
					// shows the server Message if present, otherwise a generic invalid-response
					// toast.
					if(jsonObject.getInt("Result") == 200)
					{
						PrefrenceHelper.addVerifySuccessFul(VerificationActivity.this, true);
						showSucessDialog();
					}
					else
					{
						if(jsonObject.has("Message")){
							String message = jsonObject.getString("Message");
							Toast.makeText(VerificationActivity.this, message, Toast.LENGTH_LONG).show();
						}else{
							Toast.makeText(VerificationActivity.this, R.string.error_message_invalide_response, Toast.LENGTH_LONG).show();
						}

					}
				}
				catch(JSONException e)
				{
					e.printStackTrace();
					// A parse failure here also tells the user, through the same invalid-response
					// toast.
					Toast.makeText(VerificationActivity.this, R.string.error_message_invalide_response, Toast.LENGTH_LONG).show();
				}
			}
		}, new Response.ErrorListener()
		{
			@Override
			public void onErrorResponse(VolleyError volleyError)
			{
				if(pd != null && pd.isShowing())
				{
					pd.dismiss();
				}
				pd = null;
				DialogUtils.showAlertDialog(VerificationActivity.this, volleyError.getMessage());
			}
		});
		// Same 20,000 ms timeout and default retry settings as the resend request.
		RetryPolicy retryPolicy = new DefaultRetryPolicy(20000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
		request.setRetryPolicy(retryPolicy);
		PopKornGujaratiVolleyUtils.getInstance().addToRequestQueue(request);
	}

	/**
	 * navigate user to next screen after verification
	 */
	private void showSucessDialog()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
				// The verified flag is set again and LevelSelectionActivity is started; finishing
				// removes this screen from the back stack.
				PrefrenceHelper.addVerifySuccessFul(VerificationActivity.this, true);
				Intent intent = new Intent(VerificationActivity.this, LevelSelectionActivity.class);
				startActivity(intent);
				finish();
	}
}
