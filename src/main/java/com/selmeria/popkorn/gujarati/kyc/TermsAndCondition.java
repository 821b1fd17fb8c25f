/*
 * Shows the bundled terms page from the app's assets in a WebView and records the user's answer.
 * Agreeing stores acceptance and returns RESULT_OK; any other button stores false and returns
 * RESULT_CANCELED. The screen then finishes so the launcher, RegistrationActivity, can act on the
 * result.
 */
package com.selmeria.popkorn.gujarati.kyc;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;

import com.selmeria.popkorn.gujarati.R;
import com.selmeria.popkorn.gujarati.util.PrefrenceHelper;

public class TermsAndCondition extends AppCompatActivity implements View.OnClickListener {

    private WebView webTerms;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms_and_condition);
        webTerms = (WebView) findViewById(R.id.webTerms);
        webTerms.loadUrl("file:///android_asset/terms.htm");
        findViewById(R.id.btn_agree).setOnClickListener(this);
        findViewById(R.id.btn_disagree).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Only btn_agree and btn_disagree are wired, so any click other than agree stores false;
        // the stored flag drives the terms gate in RegistrationActivity.
        PrefrenceHelper.setTermsAccept(this,view.getId()==R.id.btn_agree?true:false);
        setResult(view.getId()==R.id.btn_agree?RESULT_OK:RESULT_CANCELED);
        finish();
    }
}
