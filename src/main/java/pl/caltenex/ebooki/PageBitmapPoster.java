package pl.caltenex.ebooki;

import android.graphics.Bitmap;

/**
 * Carries one loaded page bitmap from the render thread and stores it via setPageBitmap when run.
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
        this.task.view.setPageBitmap(this.pageIndex, this.bitmap);
    }
}
