/*
 * Startup screen that shows an optional splash image, then the terms of use, then opens either the
 * login screen or the bookshelf. onCreate decodes splash.jpg scaled to the screen width and posts
 * HideSplashTask with a five second delay. A tap runs the same steps early through
 * SplashClickListener. showTerms goes straight to acceptance when the terms were already accepted
 * or no terms file exists. Acceptance is stored in the default shared preferences, and
 * openNextScreen finishes this activity after starting the next one.
 */
package pl.caltenex.ebooki.splash;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;

import java.io.BufferedInputStream;
import java.io.InputStream;

import pl.caltenex.ebooki.BookUtils;
import pl.caltenex.ebooki.ProductionBookShelfActivity;
import pl.caltenex.ebooki.SplashActivity;
import pl.caltenex.ebooki.login.NewLoginActivity;
import pl.caltenex.ebooki.task.view.AppUtils;

public class TermsActivity extends Activity implements View.OnClickListener{

	/**
	 * Main-thread handler for the delayed splash hide; onDestroy clears all of its pending
	 * messages.
	 */
	Handler handler = new Handler();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		BookUtils.log("SplashActivity onCreate start");

		Bitmap b = null;
		
		// The assignment inside the condition keeps the decoded bitmap. A missing asset or a
		// failed decode falls through to showTerms with no splash.
		if (hasSplashAsset() && (b = loadSplashBitmap())!=null) {
			setContentView(R.layout.terms_layout);
			ImageView splashImageView = (ImageView) findViewById(R.id.splashImageView);
			splashImageView.setImageBitmap(b);
			splashImageView.setVisibility(View.VISIBLE);
			final Runnable hideSlash = new HideSplashTask(this,splashImageView);
			splashImageView.setOnClickListener(new SplashClickListener(this,hideSlash,splashImageView));
			// The splash hides by itself after 5000 ms unless a tap removes this task first.
			handler.postDelayed(hideSlash, 5000);
		} else {
			showTerms();
		}		
		BookUtils.log("SplashActivity onCreate end");
	}
	
	
	@Override
	protected void onStart() {
		super.onStart();
	    AppUtils.sendScreenName("Terms");
	}

	@Override
	protected void onDestroy() {
		// A splash left with Back must not show the terms or open the next screen afterwards.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
	
	final void showTerms(){
		
		// A missing preference reads as false, so on the first run the terms are shown unless the
		// HTML asset is absent.
		if ((PreferenceManager.getDefaultSharedPreferences(this).getBoolean("terms_accepted?", false) || !hasTermsAsset() )) {
			acceptTerms();
			return;
		}
		// Reached either directly from onCreate or after the splash is hidden, so the layout is
		// set here in both cases.
		setContentView(R.layout.terms_layout);
		final WebView termsView = (WebView) findViewById(R.id.webView);
		try{
			termsView.loadUrl("file:///android_asset/termsofuse/terms.html");
		}catch (Exception e) {
			e.printStackTrace();
			// If loading throws, the activity closes without recording acceptance.
			finish();
		}
		acceptButton = findViewById(R.id.acceptButton);
		acceptButton.setOnClickListener(this);
		declineButton = findViewById(R.id.declineButton);
		declineButton.setOnClickListener(this);
	}
	
	
	/**
	 * Static, so it stays true within a process until markFirstRunDone is called, and it is true
	 * again after the process restarts.
	 */
	private static boolean firstRun=true;
	

	public static boolean isFirstRun() {
		return firstRun;
	}


	public static void markFirstRunDone() {
		firstRun = false;
	}


	private View acceptButton;


	private View declineButton;


	/**
	 * Decodes splash.jpg in two passes, bounds only and then pixels with a power-of-two sample
	 * size. It returns null on any error.
	 */
	private Bitmap loadSplashBitmap() {
		
		Bitmap b = null;
		try {
			AssetManager assetManager = getResources().getAssets();
			BufferedInputStream is = new BufferedInputStream(assetManager
					.open("splash.jpg"));
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(is, null, options);
			is.close();
			
			WindowManager w = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
			Display d = w.getDefaultDisplay();
			Point size = new Point();
			// Below API 13 only the width is read; the height is not needed because both image
			// sides are compared with the width.
			if (android.os.Build.VERSION.SDK_INT >= 13){
				w.getDefaultDisplay().getSize(size);				
			}else{
				size.x=d.getWidth();
			}
			int sampleSize = 1;
			if (options.outHeight>size.x || options.outWidth>size.x){
				// log(x/max)/log(0.5) equals log2(max/x), and the result is rounded up to a power
				// of two. Example: a 2000 px image on a 720 px wide screen gives log2(2.78)=1.47,
				// which rounds up to 2, so the sample size is 4 and the image decodes at 500 px.
				sampleSize = (int)Math.pow(2d, (int)Math.ceil(Math.log(size.x/(double)Math.max(options.outHeight, options.outWidth))/Math.log(0.5)));
			}			
			// A fresh Options clears inJustDecodeBounds. The asset is opened again because the
			// first stream was closed after the bounds pass.
			options = new BitmapFactory.Options();			
			options.inSampleSize = sampleSize;
			is = new BufferedInputStream(assetManager
					.open("splash.jpg"));
			b = BitmapFactory.decodeStream(is, null, options);
			is.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return b;
	}

	/**
	 * Tests that the asset exists by opening and closing it; any exception, such as a missing
	 * file, counts as absent.
	 */
	private boolean hasTermsAsset() {
		try {
			InputStream in = getResources().getAssets().open("termsofuse/terms.html");
			try {
				return in!=null;
			} finally {
				in.close();
			}
		}catch (Exception e) {
			return false;
		}
	}

	/**
	 * Same check as hasTermsAsset, applied to splash.jpg.
	 */
	private boolean hasSplashAsset() {
		try {
			InputStream in = getResources().getAssets().open("splash.jpg");
			try {
				return in!=null;
			} finally {
				in.close();
			}
		}catch (Exception e) {
			return false;
		}
	}


	/**
	 * commit writes the flag synchronously before the next screen opens. When login is disabled,
	 * the stored username is cleared first.
	 */
	private void acceptTerms() {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor edit = settings.edit();
		edit.putBoolean("terms_accepted?", true);
		edit.commit();
		if (SplashActivity.isSettingEnabled("loginenabled")) {					
			openNextScreen();				
		} else {
			SplashActivity.setUsername("");
			openNextScreen();
		}				
	}
	
	
	
	/**
	 * finish removes this screen after the next one starts, so Back from the next screen does not
	 * return here.
	 */
	private void openNextScreen(){
		if (SplashActivity.isSettingEnabled("loginenabled")) {
			Intent intent = new Intent();
			intent.setClass(TermsActivity.this, NewLoginActivity.class).setFlags(
			Intent.FLAG_ACTIVITY_CLEAR_TOP);			
			startActivity(intent);
			finish();
		}else{
			Intent intent = new Intent();
			intent.setClass(TermsActivity.this, ProductionBookShelfActivity.class).setFlags(
			Intent.FLAG_ACTIVITY_CLEAR_TOP);			
			startActivity(intent);
			finish();
		}
	}


	/**
	 * Decline closes the activity without storing acceptance, so the terms appear again on the
	 * next start.
	 */
	public void onClick(View v) {
		if (v==acceptButton){
			acceptTerms();
		}else if (v==declineButton){
			finish();
		}		
	}
}
