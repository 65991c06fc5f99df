/*
 * WebViewClient that hides the registration screen's wait indicator both when a page finishes
 * loading and when a load error is reported.
 */
package pl.caltenex.ebooki.login;

import android.webkit.WebView;
import android.webkit.WebViewClient;

final class WebRegisterClient extends WebViewClient {
	final WebRegisterActivity activity;

	WebRegisterClient(WebRegisterActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onPageFinished(WebView view, String url) {
		activity.hideWait();
	}

	@Override
	public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		activity.hideWait();
	}
}
