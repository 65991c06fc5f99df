/*
 * Flips the static BookShelfActivity.useSdcard flag on each click and then asks the activity to
 * restart; as the flag is static, the new value outlives the old activity instance.
 */
package pl.caltenex.ebooki;

import android.view.View;

/**
 * Listener that toggles {@link BookShelfActivity#useSdcard} and
 * restarts the activity.
 */
final class ViewToggleListener implements View.OnClickListener {

  @Override
  public final void onClick(View v) {
    BookShelfActivity.useSdcard = !BookShelfActivity.useSdcard;
    this.activity.restartActivity();
  }

  ViewToggleListener(BookShelfActivity bsActivity) {
    this.activity = bsActivity;
  }

  final BookShelfActivity activity;

}
