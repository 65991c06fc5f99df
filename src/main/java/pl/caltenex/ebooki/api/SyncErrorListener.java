package pl.caltenex.ebooki.api;

/**
 * Interfejs do informowania o błędzie synchronizacji notatek.
 */
public interface SyncErrorListener {

    /**
     * Poinformowanie o nieudanej synchronizacji notatek.
     */
    void onSyncFailed();
}
