/*
 * Fetches the book list with getBooks and hands the caller a Vector of BookInfo with thumbnails
 * attached. Without a login it sends a JSON-RPC string to the base URL; with one it sends the
 * stored user id and token to /api/mbook. onResult turns each element of the books array into a
 * BookInfo carrying the authCode given here. BooksThumbnailLoader then runs on its own thread and
 * reads context, listener, forceThumbnailRefresh and cancelled from this object, storing its
 * current GET in request.
 */
package pl.caltenex.ebooki.api;

import android.content.Context;
import android.util.Log;

import java.util.Vector;

import org.apache.http.client.methods.HttpRequestBase;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.caltenex.ebooki.BookUtils;
import pl.caltenex.ebooki.SplashActivity;

public final class BooksRequest extends WebServiceRequest implements
        WebServiceCallback {

    boolean forceThumbnailRefresh;
    private String authCode;

    public BooksRequest(Context context, WebServiceCallback listener, String code, String authCode, String login, boolean forceRefresh) throws JSONException {
        // Only the presence of login matters: it picks the body format, and the login value itself
        // is never sent.
        super(listener, login == null ? "{\"jsonrpc\":\"2.0\",\"method\":\"getBooks\",\"params\":{\"code\":" + JSONObject.quote(String.valueOf(code)) + "},\"id\":1}"
                : new JSONObject()
                .put("method", "getBooks")
                .put("user_id",
                        LoginRequest.getUserId(context))
                .put("token",
                        LoginRequest.getToken(context))
                .put("params",
                        new JSONObject().put("code", code)
                                .put("deviceName", BookUtils.getDeviceModel())
                                .put("systemVersion", BookUtils.getAndroidVersion()))
                .toString());
        loggedIn = (login != null);

        this.context = context;
        // When true, the loader skips loading saved entries and downloads every thumbnail again.
        this.forceThumbnailRefresh = forceRefresh;
        // Copied into every BookInfo; the response carries no auth code of its own.
        this.authCode = authCode;

        setCallback(this);
        this.listener = listener;
    }

    @Override
    public final String getUrl() {
        return loggedIn ? SplashActivity.getBookServiceUrl() + "/api/mbook"
                : super.getUrl();
    }

    Context context;

    WebServiceCallback listener;

    HttpRequestBase request;
    boolean cancelled;
    boolean loggedIn;

    /**
     * The listener gets onComplete(null) at once, before any in-progress thumbnail GET is aborted.
     */
    @Override
    public final void cancel() {
        super.cancel();
        cancelled = true;
        listener.onComplete(null);
        if (request != null)
            request.abort();
    }

    @Override
    public final void onResult(Object result, Object callContext) {
        try {
            Log.d(this.getClass().toString(),
                    "RESPONSE IS: " + result.getClass().toString());
            JSONArray booksArray = ((JSONObject) result).getJSONArray("books");
            final Vector bookInfos = new Vector();
            for (int i = 0; i < booksArray.length(); i++) {
                JSONObject jsonBook = booksArray.getJSONObject(i);

                String productCode = jsonBook.getString("productCode");
                String title = jsonBook.getString("title");
                String thumbnailUrl = jsonBook.getString("imgSrc");
                String description = jsonBook.getString("description");

                // optString yields an empty string when category is absent. The four keys read
                // with getString are required, and one missing key fails the whole list through
                // the catch.
                String category = jsonBook.optString("category");

                bookInfos
                        .add(new BookInfo(productCode, title,
                                thumbnailUrl, authCode, description, category));
            }

            // Sets the progress total to the number of books; the loader then reports one step per
            // book.
            listener.onProgress(1, bookInfos.size());

            new Thread(new BooksThumbnailLoader(this, bookInfos, callContext)).start();

        } catch (Exception exception) {
            onFailure(exception.getLocalizedMessage(), callContext, -1);
        }
    }

    @Override
    public final void onFailure(String error, Object callContext, long code) {
        listener.onFailure(error, callContext, code);
    }

    @Override
    public final void onComplete(Object callContext) {
        listener.onComplete(callContext);
    }

    @Override
    public final void onProgress(long step, long max) {
        listener.onProgress(step, max);
    }

}
