/*
 * Callbacks for a resumable download; the append flag of openOutputStream tells whether to
 * continue an existing partial file.
 */
package pl.caltenex.ebooki.download;

import java.io.FileNotFoundException;
import java.io.OutputStream;

public interface DownloadCallbacks {
  void onProgress(long bytescompleted, long total);

  OutputStream openOutputStream(boolean append) throws FileNotFoundException;

  void onError(String message, boolean temporary, long totalLength);

  void onComplete(String md5);

  void onCancel();
}
