/*
 * Registration screen that loads the registration URL in a WebView and shows the wait indicator
 * until WebRegisterClient reports that the page finished or failed. The back arrow and the logo
 * both act as back, and leaving the screen skips the transition animation.
 */
package pl.caltenex.ebooki.login;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import pl.caltenex.ebooki.KeyboardResizer;
import pl.caltenex.ebooki.SplashActivity;
import pl.caltenex.ebooki.splash.R;
import pl.caltenex.ebooki.task.view.AppUtils;

public class WebRegisterActivity extends ActivityWithHideWait {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_register_activity);
		KeyboardResizer.attach(this);

		// The title layout's register button is hidden and the back arrow is shown in its place.
		findViewById(R.id.register).setVisibility(View.GONE);
		findViewById(R.id.back_arrow).setVisibility(View.VISIBLE);

		final View.OnClickListener listener = new WebBackListener(this);
		findViewById(R.id.back_arrow).setOnClickListener(listener);
		findViewById(R.id.logo).setOnClickListener(listener);

		final WebView view = (WebView) findViewById(R.id.web_view);

		// Loading starts before the client is set and before showWait; after that, the indicator
		// is hidden only by the WebRegisterClient callbacks.
		view.loadUrl(SplashActivity.getRegistrationUrl());
		view.setWebViewClient(new WebRegisterClient(this));
		showWait();
	}

	@Override
	protected void onStart() {
		super.onStart();
		AppUtils.sendScreenName("Register");
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Zero for both animation resources suppresses the exit transition.
		overridePendingTransition(0, 0);
	}

	@Override public final void showWait() {
		findViewById(R.id.wait).setVisibility(View.VISIBLE);
	}

	@Override public final void hideWait() {
		findViewById(R.id.wait).setVisibility(View.GONE);
	}
}
