/*
 * Web-based login screen: the URI in the launching intent is loaded into a JavaScript-enabled web
 * view, an AuthWebViewClient tracks loading and catches the callback URL, and a background
 * ProgressPollThread posts progress updates through the handler. The running, paused and
 * pageLoaded flags are shared with those helpers, and finish clears running, which ends the poll
 * loop. Both the callback and the back key finish with RESULT_DROPBOX_AUTH, the back key without
 * data.
 */
package pl.caltenex.ebooki.dropbox;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import pl.caltenex.ebooki.BookUtils;
import pl.caltenex.ebooki.splash.R;

@SuppressWarnings("deprecation")
public class DropboxAuthActivity extends Activity
{
    WebView webView;

    ProgressBar progressBar;

    /**
     * Read by the poll thread on each cycle and cleared only in finish.
     */
    boolean running = true;

    boolean paused = false;

    boolean pageLoaded = true;

    /**
     * Created while the activity is built, so runnables posted from the poll thread run on that
     * thread and may touch views.
     */
    Handler handler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        BookUtils.log("DropboxAuthActivity onCreate start");

        Intent intent = getIntent();
        Uri uri = intent.getData();
        // The launching intent must carry data; with none, uri is null and toString throws here.
        BookUtils.log("DropboxAuthGotData:"+uri.toString());
        setContentView(R.layout.dropbox_auth_layout);

        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        // A maximum of 100 matches the modulo-100 stepping in ProgressUpdateRunnable.
        progressBar.setMax(100);

        webView = (WebView)findViewById(R.id.webView);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        webView.setWebViewClient(new AuthWebViewClient(this));
        webView.requestFocus(View.FOCUS_DOWN);
        webView.setOnTouchListener(new AuthTouchListener(this));
        try
        {
            webView.loadUrl(uri.toString());
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        // Started only after progressBar is found, because every poll posts an update that touches
        // it.
        new Thread(new ProgressPollThread(this)).start();
        BookUtils.log("DropboxAuthActivity onCreate end");
    }

    @Override
    protected void onPause()
    {
        paused = true;
        super.onPause();
    }

    @Override
    protected void onResume()
    {
        paused = false;
        super.onResume();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
        {
            // Back uses the same result code as a successful callback but null data, so the caller
            // tells the two apart by the missing URI.
            setResult(RESULT_DROPBOX_AUTH, null);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void finish()
    {
        running = false;
        super.finish();
    }

    public static final int RESULT_DROPBOX_AUTH = 875839829;
}
