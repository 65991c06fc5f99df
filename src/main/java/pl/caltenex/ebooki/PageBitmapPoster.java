package pl.caltenex.ebooki;

import android.graphics.Bitmap;

/**
 * Carries one loaded page bitmap from the render thread and stores it via cacheBitmap2 when run.
 */
final class PageBitmapPoster implements Runnable {
    final PageRenderTask task;
    final Integer pageIndex;
    final Bitmap bitmap;

    PageBitmapPoster(PageRenderTask task, Integer pageIndex, Bitmap bitmap) {
        this.task = task;
        this.pageIndex = pageIndex;
        this.bitmap = bitmap;
    }

    @Override
    public final void run() {
        this.task.view.cacheBitmap2(this.pageIndex, this.bitmap);
    }
}
