package com.selmeria.popkorn.gujarati;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Opened from the intro slider once the terms are accepted. It only hands over to the home
 * screen and closes, so Back from the home screen does not come back here.
 */
public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(SplashActivity.this, LevelSelectionActivity.class);
        startActivity(intent);
        finish();
    }
}
