/*
 * Web view client for the contact form that hides the activity's wait indicator when a page
 * finishes loading and also when loading reports an error.
 */
package pl.caltenex.ebooki;

import android.webkit.WebView;
import android.webkit.WebViewClient;

final class ContactFormWebClient extends WebViewClient {

    final ContactFormActivity activity;

    ContactFormWebClient(final ContactFormActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onPageFinished(final WebView view, final String url) {
        activity.hideWait();
    }

    @Override
    public final void onReceivedError(final WebView view, final int errorCode, final String description, final String failingUrl) {
        activity.hideWait();
    }
}
