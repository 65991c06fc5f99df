/*
 * Activity base that declares showWait and hideWait, so shared helpers such as hideWaitSafely can
 * toggle a wait indicator.
 */
package pl.caltenex.ebooki.login;

import android.app.Activity;

public abstract class ActivityWithHideWait extends Activity {

    public abstract void showWait();
    public abstract void hideWait();
}
