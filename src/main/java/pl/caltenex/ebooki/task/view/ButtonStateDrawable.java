/*
 * Builds a four-entry state list from two images, each given either as an asset path String or as
 * an Integer resource id. state1 shows the second image, state2 the first, state3 the second
 * again, and any other state falls back to the first.
 */
package pl.caltenex.ebooki.task.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.StateSet;

import java.io.IOException;

/**
 * Obsługa przycisku — przyciski posiadają 4 stany.
 */
public final class ButtonStateDrawable extends StateListDrawable {

    public ButtonStateDrawable(Context context, Object arg1, Object arg2, int[] state1, int[] state2, int[] state3)
            throws IOException {
        Drawable drawable1 = arg1 instanceof String ? AppUtils.getBitmapDrawableFromAsset((String) arg1, context) :
                context.getResources().getDrawable((Integer) arg1);
        Drawable drawable2 = arg2 instanceof String ? AppUtils.getBitmapDrawableFromAsset((String) arg2, context) :
                context.getResources().getDrawable((Integer) arg2);
        Drawable drawable3 = arg1 instanceof String ? AppUtils.getBitmapDrawableFromAsset((String) arg1, context) :
                context.getResources().getDrawable((Integer) arg1);
        Drawable drawable4 = arg2 instanceof String ? AppUtils.getBitmapDrawableFromAsset((String) arg2, context) :
                context.getResources().getDrawable((Integer) arg2);

        // Entries are matched in insertion order, so the wild-card fallback has to be added last
        // or it would hide the others.
        addState(state1, drawable2);
        addState(state2, drawable3);
        addState(state3, drawable4);
        addState(StateSet.WILD_CARD, drawable1);
    }
}
