/*
 * Receives the outcome of a WebServiceRequest; WebServiceTask calls onResult or onFailure with the
 * request's tag, and cancel calls onComplete.
 */
package pl.caltenex.ebooki.api;

import java.io.IOException;

import org.json.JSONException;

/**
 * Interfejs używany przy wykonywaniu zapytań do webservice'u.
 */
public interface WebServiceCallback {
    void onResult(Object obj, Object tag) throws IOException, JSONException;

    void onProgress(long written, long total);

    void onFailure(String message, Object tag, long errorCode);

    void onComplete(Object tag);
}
