/*
 * Captures the view with id printView as a bitmap, stores it in the device's image gallery through
 * MediaStore and reports the outcome with a toast on the owning activity. captureOnUiThread posts
 * the drawing work to the view's thread and blocks until the bitmap is ready, so run must not
 * execute on that same thread. Errors such as running out of memory get a different toast message
 * from ordinary exceptions.
 */
package pl.caltenex.ebooki.task;

import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.view.View;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import pl.caltenex.ebooki.splash.R;
import pl.caltenex.ebooki.task.view.AppUtils;

final class PageImageSaver implements Runnable {

    final SavePageProgressDialog owner;

    PageImageSaver(SavePageProgressDialog savePageProgressDialog) {
        owner = savePageProgressDialog; 
    }

    @Override
    public final void run() {
        try {
            View view = owner.activity.findViewById(R.id.printView);
            AppUtils.logDebug("printview:" + view);
            Bitmap bitmap = captureOnUiThread(view);

            MediaStore.Images.Media.insertImage(owner.activity.getContentResolver(),
                    bitmap, "FlipBook", owner.activity.getString(R.string.task_captured_image_title));
            // The bitmap is recycled once it is inserted, releasing its pixel memory.
            bitmap.recycle();
            owner.activity.showToast(
                    owner.activity.getString(R.string.view_saved_in_gallery_confirmation_message));
        } catch (Error e) {
            e.printStackTrace();
            owner.activity.showToast(
                    owner.activity.getString(R.string.error_cant_save_view_message));
        } catch (Exception e) {
            e.printStackTrace();
            owner.activity.showToast(
                    owner.activity.getString(R.string.exception_cant_save_view_message));
        }

        AppUtils.logDebug(toString() + "savePageImage: end ");
    }

    /**
     * The drawing-cache copy runs as a FutureTask posted to the view, so it executes on the thread
     * that owns the view while the caller waits on get.
     */
    private Bitmap captureOnUiThread(final View view) throws Exception {
        FutureTask<Bitmap> task = new FutureTask<Bitmap>(new Callable<Bitmap>() {
            @Override
            public Bitmap call() {
                view.setDrawingCacheEnabled(true);
                view.buildDrawingCache();
                // The cache bitmap is copied because disabling the drawing cache right after
                // discards it.
                Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache());
                view.setDrawingCacheEnabled(false);

                view.setDrawingCacheEnabled(true);
                view.setDrawingCacheEnabled(false);
                return bitmap;
            }
        });
        view.post(task);
        try {
            return task.get();
        } catch (ExecutionException e) {
            // An Error thrown inside call arrives wrapped in an ExecutionException; unwrapping it
            // lets run's Error branch choose the message.
            if (e.getCause() instanceof Error) {
                throw (Error) e.getCause();
            }
            throw e;
        }
    }
}
