/*
 * Chooses the first screen at launch: the auth screen when PreferencesData.getProfileId() is null,
 * otherwise the main screen, and then closes itself.
 */
package com.calvivo.app.ui.splash;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.calvivo.app.data.PreferencesData;
import com.calvivo.app.ui.auth.AuthActivity;
import com.calvivo.app.ui.main.MainActivity;

public class SplashActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(PreferencesData.getProfileId() == null ?
                new Intent(SplashActivity.this, AuthActivity.class)
                : new Intent(SplashActivity.this, MainActivity.class));
        // Finishing keeps this screen off the back stack, so Back from the next screen does not
        // return here.
        finish();
    }
}
