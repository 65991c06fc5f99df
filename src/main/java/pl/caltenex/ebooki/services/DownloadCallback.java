/*
 * Receives the progress fractions and end results of downloads, keyed by product code.
 */
package pl.caltenex.ebooki.services;

public interface DownloadCallback {
    void onDownloadProgress(String productCode, float progress);
    void onDownloadFinished(String productCode);
    void onDownloadFailed(String productCode);
}
