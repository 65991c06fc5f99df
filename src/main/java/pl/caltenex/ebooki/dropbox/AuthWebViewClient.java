/*
 * Drives the auth activity's loading state from web view events: a page start shows the progress
 * bar and clears pageLoaded, while a page finish or a load error sets it again. A load error also
 * posts an error dialog on the activity's handler. Each navigation is checked against the app's
 * own callback scheme; a match is handed back as the activity result and the activity closes.
 */
package pl.caltenex.ebooki.dropbox;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import pl.caltenex.ebooki.BookUtils;

final class AuthWebViewClient extends WebViewClient
{

    final DropboxAuthActivity activity;

    AuthWebViewClient(DropboxAuthActivity activity)
    {
        super();
        this.activity = activity;
    }

    @Override
    public final void onReceivedError(WebView webview, int code, String s,
            String s1)
    {
        BookUtils.log("DropBox auth error code:"+code);
        super.onReceivedError(webview, code, s, s1);
        // Setting pageLoaded here stops the polled progress updates from animating the bar behind
        // the error dialog.
        activity.pageLoaded = true;
        activity.handler.post(new ErrorDialogRunnable(this));
    }

    @Override
    public final void onPageStarted(WebView webview, String s, Bitmap bitmap)
    {
        activity.pageLoaded = false;
        activity.progressBar.setVisibility(View.VISIBLE);
        super.onPageStarted(webview, s, bitmap);
    }

    @Override
    public final void onPageFinished(WebView webview, String s)
    {
        activity.pageLoaded = true;
        activity.progressBar.setVisibility(View.GONE);
        super.onPageFinished(webview, s);
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView webview, String s)
    {
        BookUtils.log("shouldOverrideUrlLoading url:"+s);
        if(s.startsWith((new StringBuilder()).append("db-").append(DropboxManager.getAppKey()).append("://").toString()))
        {
            Intent result = new Intent();
            result.setData(Uri.parse(s));
            activity.setResult(DropboxAuthActivity.RESULT_DROPBOX_AUTH, result);
            activity.finish();
            return true;
        } else
        {
            // False lets the web view load every other URL itself.
            return false;
        }
    }
}
