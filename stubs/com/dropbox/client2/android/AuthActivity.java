// Stand-in for the Dropbox Android SDK 1.x sign-in screen (com.dropbox.client2.android
// .AuthActivity). A plain sign-in: it forgets the last sign-in's result; with the app key and
// secret given, it signs in at once, leaves a new token pair for the session (a_2.a() then reports
// success) and finishes.
package com.dropbox.client2.android;

import android.app.Activity;
import android.os.Bundle;

import com.dropbox.client2.c.k;

import java.util.UUID;

public class AuthActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        a_2.result = null;
        String key = getIntent().getStringExtra("EXTRA_INTERNAL_CONSUMER_KEY");
        String secret = getIntent().getStringExtra("EXTRA_INTERNAL_CONSUMER_SECRET");
        if (key != null && key.length() > 0 && secret != null && secret.length() > 0) {
            a_2.result = new k(newToken(), newToken());
            setResult(RESULT_OK);
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    private static String newToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
