/*
 * Base screen for the login flow. It inflates login_login, fills its two buttons and title from
 * subclass labels and listeners, and lets subclasses append labelled input fields. As a
 * WebServiceCallback it posts results to the UI thread through handler: completion hides the wait
 * indicator, and failure shows an error. Static helpers validate input and show the no-connection
 * dialog, and getOrCreateUdid stores a device id on first use.
 */
package pl.caltenex.ebooki.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import pl.caltenex.ebooki.ConfirmDialogFragment;
import pl.caltenex.ebooki.DialogType;
import pl.caltenex.ebooki.ProductionBookShelfActivity;
import pl.caltenex.ebooki.SplashActivity;
import pl.caltenex.ebooki.api.WebServiceCallback;
import pl.caltenex.ebooki.splash.R;

public abstract class AbstractLoginActivity extends ActivityWithHideWait implements WebServiceCallback {

    /**
     * The handler is bound to the looper of the thread that constructs the activity, which is the
     * UI thread. showMessage, onComplete and onFailure post their work through it.
     */
    Handler handler = new Handler();

    static void showNoConnection(Activity activity) {
        showNoConnectionDialog(activity);
    }

    protected abstract String getPrimaryLabel();

    protected abstract String getSecondaryLabel();

    protected abstract String getTertiaryLabel();

    protected abstract View.OnClickListener getPrimaryListener();

    protected abstract View.OnClickListener getSecondaryListener();

    /**
     * Wiring used by subclasses: the orange button shows getPrimaryLabel and runs
     * getSecondaryListener, the blue button shows getTertiaryLabel and runs getPrimaryListener,
     * and the title shows getSecondaryLabel. A subclass must supply its labels and listeners to
     * match this pairing.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_login);

        TextView primary = ((TextView) findViewById(R.id.orangeButton));
        primary.setText(getPrimaryLabel());
        primary.setOnClickListener(getSecondaryListener());

        TextView secondary = ((TextView) findViewById(R.id.blueButton));
        secondary.setText(getTertiaryLabel());
        secondary.setOnClickListener(getPrimaryListener());

        TextView tertiary = ((TextView) findViewById(R.id.title));
        tertiary.setText(getSecondaryLabel());
    }

    /**
     * Each call appends one label-and-field block to the container, in call order. The block holds
     * both a plain and a password EditText; the unused one is hidden, and the visible one is
     * returned.
     */
    protected final EditText addInputField(int labelId, int hintId, boolean isPassword) {
        View fieldLayout = getLayoutInflater().inflate(R.layout.editbox_with_label, null);
        EditText editText = (EditText) fieldLayout.findViewById(R.id.editText);
        if (isPassword) {
            editText.setVisibility(View.GONE);
            editText = (EditText) fieldLayout.findViewById(R.id.editTextPassword);
        } else {
            fieldLayout.findViewById(R.id.editTextPassword).setVisibility(View.GONE);
        }
        editText.setHint(getResources().getString(hintId));
        ((TextView) fieldLayout.findViewById(R.id.textView)).setText(labelId);
        ViewGroup fields = (ViewGroup) findViewById(R.id.container);
        fields.addView(fieldLayout);
        // The version label is refreshed on every call, but only when the "versionlabel" setting
        // exists.
        String ver = SplashActivity.getSetting("versionlabel");
        if (ver != null) {
            ((TextView)findViewById(R.id.version_label)).setText(ver);
        }
        return editText;
    }

    protected final void startLoginScreen() {
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
    }

    protected final void startRegisterScreen() {
        Intent intent = new Intent(this, RegisterActivity.class);
        startActivity(intent);
    }

    protected final  void startRemindPasswordScreen() {
        Intent intent = new Intent(this, RemindPasswordActivity.class);
        startActivity(intent);
    }

    /**
     * Posting lets showError be called from any thread while the dialog still opens on the
     * handler's thread.
     */
    private void showMessage(final String title, final String msg) {
        handler.post(new MessageDialogTask(AbstractLoginActivity.this, title, msg));
    }

    public final void showError(String msg) {
        showMessage(getString(R.string.error_title), msg);
    }

    public final void showError(int msgId) {
        showMessage(getString(R.string.error_title), getString(msgId));
    }

    /**
     * Progress reports are ignored; this screen shows only an indeterminate wait indicator.
     */
    public final void onProgress(long bytes, long totalSize) {
    }

    @Override
    public void onComplete(Object result) {
        handler.post(new HideWaitRunnable(AbstractLoginActivity.this));
    }

    @Override
    public void onFailure(String error, Object cancelTag, long cancelTime) {
        handler.post(new ShowErrorRunnable(AbstractLoginActivity.this, error));
    }

    /**
     * A login needs at least three characters, so "ab" fails and "abc" passes, and null always
     * fails.
     */
    public static boolean isLoginValid(String login) {
        if (login == null) {
            return false;
        } else {
            return  (login.length() > 2);
        }
    }

    /**
     * A name needs at least two characters, and null fails.
     */
    public static boolean isNameValid(String login) {
        if (login == null) {
            return false;
        } else {
            return  (login.length() > 1);
        }
    }

    /**
     * The whole string must match Android's EMAIL_ADDRESS pattern, and null fails.
     */
    public static boolean isEmailValid(String target) {
        if (target == null) {
            return false;
        } else {
            return Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }

    /**
     * A stored udid is reused. On first use the device IMEI is stored as the udid, so later calls
     * return the same value.
     */
    protected final String getOrCreateUdid() {
        String udid = ProductionBookShelfActivity.getUdid(this);
        if (udid == null) {
            udid = ProductionBookShelfActivity.getDeviceImei(this);
            ProductionBookShelfActivity.setUdid(this, udid);
        }
        return udid;
    }

    @Override
    public void showWait() {
        findViewById(R.id.wait).setVisibility(View.VISIBLE);
    }

    @Override
    public void hideWait() {
        findViewById(R.id.wait).setVisibility(View.GONE);
    }

    final void goBack() {
        finish();
    }

    /**
     * Starts cls and finishes this screen, so the back key does not return to it.
     */
    protected final void startActivityAndFinish(Class cls) {
        Intent bookIntent = new Intent(AbstractLoginActivity.this, cls);
        startActivity(bookIntent);
        AbstractLoginActivity.this.finish();
    }

    /**
     * Does nothing once the activity is finishing. With a handler, it posts
     * FinishAfterWaitRunnable carrying the finish flag. Without a handler, it hides the wait
     * indicator only when finish is true and always shows the no-connection dialog.
     */
    public static void hideWaitSafely(final ActivityWithHideWait activity, final Handler handler, boolean finish) {
        if (!activity.isFinishing()) {
            if (handler != null) {
                handler.post(new FinishAfterWaitRunnable(finish, activity));
            } else {
                if (finish) {
                    activity.hideWait();
                }
                showNoConnectionDialog(activity);
            }
        }
    }

    /**
     * The finishing check is repeated here because showNoConnection reaches this method directly,
     * without going through hideWaitSafely.
     */
    private static void showNoConnectionDialog(final Activity activity) {
        if (!activity.isFinishing()) {
            ConfirmDialogFragment.newInstance()
                    .setType(DialogType.NotConnectedDialog)
                    .setTitle(activity.getString(R.string.enable_connection_title))
                    .setMessage(activity.getString(R.string.enable_connection_message))
                    .setAcceptText(activity.getString(R.string.ok))
                    .setCancelText(activity.getString(R.string.cancel))
                    .show(activity);
        }
    }
}
