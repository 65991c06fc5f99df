// Stand-in for the old Box Android library's sign-in screen
// (com.box.androidlib.activities.BoxAuthentication). A plain sign-in: with an API_KEY extra it
// finishes at once with result 1 and a new token in the extra AUTH_TOKEN; without one, result 2.
package com.box.androidlib.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.UUID;

public class BoxAuthentication extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String apiKey = getIntent().getStringExtra("API_KEY");
        if (apiKey != null && apiKey.length() > 0) {
            Intent data = new Intent();
            data.putExtra("AUTH_TOKEN", UUID.randomUUID().toString().replace("-", ""));
            setResult(1, data);
        } else {
            setResult(2);
        }
        finish();
    }
}
