/*
 * Shows the contact form web page named by the "contactformurl" setting, with the register button
 * hidden and the back arrow and logo sharing one ContactFormBackListener. The wait indicator is
 * shown at start; showWait and hideWait toggle the same wait view, and the web client is given
 * this activity.
 */
package pl.caltenex.ebooki;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import pl.caltenex.ebooki.login.ActivityWithHideWait;
import pl.caltenex.ebooki.task.view.AppUtils;
import pl.caltenex.ebooki.splash.R;

public class ContactFormActivity extends ActivityWithHideWait {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact_form_activity);
		KeyboardResizer.attach(this);
		findViewById(R.id.register).setVisibility(View.GONE);
		findViewById(R.id.back_arrow).setVisibility(View.VISIBLE);
		ContactFormBackListener b = new ContactFormBackListener(this);
		findViewById(R.id.back_arrow).setOnClickListener(b);
		findViewById(R.id.logo).setOnClickListener(b);
		WebView webView = (WebView) findViewById(R.id.web_view);
		// A missing or empty URL loads nothing, but the wait view is still shown.
		String contactFormUrl = SplashActivity.getSetting("contactformurl");
		if (contactFormUrl != null && contactFormUrl.length() > 0) {
			webView.loadUrl(contactFormUrl);
		}
		webView.setWebViewClient(new ContactFormWebClient(this));
		showWait();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		AppUtils.sendScreenName("Contact Form");
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Passing zero for both animations removes the exit transition.
		overridePendingTransition(0, 0);
	}
	
	@Override
	public final void showWait() {
		findViewById(R.id.wait).setVisibility(View.VISIBLE);
		
	}
	
	@Override
	public final void hideWait() {
		findViewById(R.id.wait).setVisibility(View.GONE);
	}
}
