/*
 * Forwards a book update's result, failure and completion to the activity's handler as the
 * matching success, error and cancel runnables; progress reports are ignored.
 */
package pl.caltenex.ebooki;

import pl.caltenex.ebooki.api.WebServiceCallback;

final class UpdateCallback implements WebServiceCallback {
  final ProductionBookShelfActivity activity;

  UpdateCallback(ProductionBookShelfActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onResult(Object data, Object errorCode) {
    activity.handler.post(new UpdateSuccessRunnable(this));
  }

  @Override
  public void onFailure(String s, Object o, long error) {
    activity.handler.post(new UpdateErrorRunnable(this));
  }

  @Override
  public void onComplete(Object o) {
    activity.handler.post(new UpdateCancelRunnable(this));
  }

  @Override
  public void onProgress(long l, long l1) {

  }
}
