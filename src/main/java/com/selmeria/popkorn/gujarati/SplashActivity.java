package com.selmeria.popkorn.gujarati;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.selmeria.popkorn.gujarati.util.PrefrenceHelper;

/**
 * Opened from the intro slider once the terms are accepted. It only hands over to the home
 * screen and closes, so Back from the home screen does not come back here. On the first start
 * (and again after a card change) Settings opens on top of the home, so the download location
 * is chosen before content is used.
 */
public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(SplashActivity.this, LevelSelectionActivity.class);
        if (PrefrenceHelper.isAppOpensFirstTime(this)) {
            PrefrenceHelper.setAppOpensFirstTime(this, false);
            startActivities(new Intent[]{intent, new Intent(this, SettingsActivity.class)});
        } else {
            startActivity(intent);
        }
        finish();
    }
}
