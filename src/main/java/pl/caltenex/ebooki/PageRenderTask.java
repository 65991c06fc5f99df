/*
 * Background loop that runs while bitmap caching is enabled. Every 500 ms it loads one page bitmap
 * still missing from the view's cache and posts it to the UI thread through PageBitmapPoster,
 * which stores it. The loop ends only when the thread is interrupted during its sleep.
 */
package pl.caltenex.ebooki;

import android.graphics.Bitmap;
import android.util.Log;

import java.util.Set;

final class PageRenderTask implements Runnable {
    final BookView view;

    PageRenderTask(BookView view) {
        this.view = view;
    }

    // Returns the first cached page without a bitmap, or -1523423412 when none is pending
    private synchronized int findUnloadedPage() {
        // Cached keys whose value is still null mark pages waiting for a bitmap; which one is
        // found first follows the map's iteration order.
        for(Integer page : (Set<Integer>) this.view.loadedBitmaps.keySet()) {
            if((Bitmap) this.view.loadedBitmaps.get(page) == null) {
                return page;
            }
        }

        return -1523423412;
    }

    @Override
    public final void run() {
        while(true) {
            if(this.view.isBitmapCachingEnabled()) {
                Integer page = this.findUnloadedPage();
                if(page.intValue() != -1523423412) {
                    Bitmap bitmap = this.view.loadBitmap2(page);
                    if(bitmap == null) {
                        // A failed load is replaced by a 1x1 transparent bitmap, so a non-null
                        // bitmap is always posted.
                        bitmap = Bitmap.createBitmap(new int[]{0}, 1, 1, Bitmap.Config.ARGB_8888);
                    }

                    bitmap.prepareToDraw();
                    // The cache is updated on the UI thread when the posted runnable runs, not on
                    // this thread.
                    this.view.post(new PageBitmapPoster(this, page, bitmap));
                }
            }

            try {
                Thread.sleep(500L);
            } catch (InterruptedException e) {
                e.printStackTrace();
                Log.d(this.toString(), String.format("Thread: %s finished", new Object[]{this.toString()}));
                return;
            }
        }
    }
}
