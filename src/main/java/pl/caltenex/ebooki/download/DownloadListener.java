/*
 * Callbacks for a one-shot download: progress, error text, the stream to fill and the final MD5
 * hex digest.
 */
package pl.caltenex.ebooki.download;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;

public interface DownloadListener {
  void onProgress(long bytescompleted, long total);

  void onError(String message);

  OutputStream openOutputStream() throws FileNotFoundException;

  void onComplete(String md5) throws IOException;
}
