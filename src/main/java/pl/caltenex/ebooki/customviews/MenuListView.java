/*
 * Slide-in panel that starts 325dp off the left edge and animates its horizontal translation over
 * 100 ms between hidden and fully shown.
 */
package pl.caltenex.ebooki.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.RelativeLayout;

public class MenuListView extends RelativeLayout {

    private float hiddenTranslationX;
    private float shownTranslationX;

    public MenuListView(Context context) {
        super(context);
        initPosition();
    }

    public MenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPosition();
    }

    public MenuListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPosition();
    }

    private void initPosition() {
        shownTranslationX = 0;
        // At density 2 this is 650 px, so the hidden translation is -650.
        final float width = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 325,
                getResources().getDisplayMetrics());
        hiddenTranslationX = -width;
        setTranslationX(hiddenTranslationX);
    }

    public final void toggle() {
        // Only an exact match with the shown position hides the panel; mid-animation or hidden
        // positions show it.
        if (getTranslationX() == shownTranslationX) {
            hide();
        } else {
            animate().setDuration(100).translationX(shownTranslationX);
        }
    }

    public final void hide() {
        animate().setDuration(100).translationX(hiddenTranslationX);
    }
}
