/*
 * Default errorListener of WebSocketSync, used until setErrorListener replaces it; failures are
 * ignored.
 */
package pl.caltenex.ebooki.api;

final class NoOpErrorListener implements SyncErrorListener {
    final WebSocketSync sync;

    NoOpErrorListener(WebSocketSync webSocketSync) {
        this.sync = webSocketSync;
    }

    @Override
    public final void onSyncFailed() { }
}
