/*
 * Captures the two pages currently shown as one image and saves it to the device gallery. Caching
 * is paused first. The bitmaps of currentPage and the page after it are then drawn side by side
 * into an RGB_565 bitmap and recycled, and the result is inserted through MediaStore. Afterwards
 * caching is re-enabled and sticky notes refreshed, whether or not saving worked. The user gets an
 * error message on failure and a confirmation on success.
 */
package pl.caltenex.ebooki;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.provider.MediaStore;
import android.util.Log;

import java.util.Vector;

import pl.caltenex.ebooki.splash.R;
import pl.caltenex.ebooki.task.view.AppUtils;

final class SavePageImageTask implements Runnable {
    final BookView view;

    SavePageImageTask(BookView view) {
        this.view = view;
    }

    @Override
    public final void run() {
        boolean saved = false;
        try {
            int leftWidth = 0;
            this.view.setBitmapCachingEnabled(false);
            // The one-second pause outlasts the 500 ms sleep PageRenderTask takes between passes.
            Thread.sleep(1000L);
            Vector pageBitmaps = new Vector<>();
            Bitmap leftBitmap = this.view.getBitmap2(BookView.currentPage);
            int width;
            int height;
            if(leftBitmap != null) {
                AppUtils.logDebug(this.toString() + "PrimaryBitmapL: " + leftBitmap.getWidth() + ", " + leftBitmap.getHeight());
                // Width adds up both pages while height comes from the left page only, so two
                // 600x800 pages give a 1200x800 spread.
                width = leftBitmap.getWidth() + 0;
                height = leftBitmap.getHeight();
                pageBitmaps.add(leftBitmap);
            } else {
                Log.w(this.toString(), "PrimaryBitmapL is NULL!");
                height = 0;
                width = 0;
            }

            Bitmap rightBitmap = this.view.getBitmap2(BookView.currentPage + 1);
            if(rightBitmap != null) {
                AppUtils.logDebug(this.toString() + "PrimaryBitmapR: " + rightBitmap.getWidth() + ", " + rightBitmap.getHeight());
                pageBitmaps.add(rightBitmap);
                width += rightBitmap.getWidth();
            }

            this.view.clearBitmapCache(pageBitmaps);
            // With no left bitmap the height is 0, so createBitmap throws
            // IllegalArgumentException, which the Exception branch turns into an error message.
            Bitmap spread = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(spread);
            if(leftBitmap != null) {
                canvas.drawBitmap(leftBitmap, 0.0F, 0.0F, null);
                leftWidth = leftBitmap.getWidth() + 0;
                leftBitmap.recycle();
            }

            if(rightBitmap != null) {
                // The right page starts at the left page's width, or at 0 when there is no left
                // page.
                canvas.drawBitmap(rightBitmap, (float)leftWidth, 0.0F, null);
                rightBitmap.recycle();
            }

            MediaStore.Images.Media.insertImage(this.view.context.getContentResolver(), spread, "FlipBook", this.view.getContext().getString(R.string.spread_captured_image_title));
            spread.recycle();
            saved = true;
        } catch (Error e) {
            e.printStackTrace();
            this.view.showMessage(this.view.getContext().getString(R.string.error_cant_save_view_message));
        } catch (Exception e) {
            e.printStackTrace();
            this.view.showMessage(this.view.getContext().getString(R.string.exception_cant_save_view_message));
        }

        // Runs after success and failure alike, so caching resumes after either outcome.
        this.view.setBitmapCachingEnabled(true);
        this.view.invalidateStickyNotes();
        if(saved) {
            this.view.showMessage(this.view.getContext().getString(R.string.view_saved_in_gallery_confirmation_message));
        }
        AppUtils.logDebug(this.toString() + "savePageImage: end ");
    }
}
