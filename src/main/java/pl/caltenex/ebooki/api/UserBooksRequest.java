/*
 * Posts getUserBooks in the token form to /api/mbook and, as its own callback, parses the books
 * array of the reply into BookInfo objects. onResult itself never calls listener.onResult. After
 * the parse it reports progress, then starts a new thread running BooksThumbnailLoader with a
 * BooksRequest built for this login and the same listener, so reporting the result is left to that
 * loader. Failure, completion and progress events are forwarded to the listener unchanged.
 */
package pl.caltenex.ebooki.api;

import android.content.Context;
import android.util.Log;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.caltenex.ebooki.BookUtils;
import pl.caltenex.ebooki.SplashActivity;

/**
 * Asks the book service for the books of the logged-in user (getUserBooks on /api/mbook, with the
 * user id and token stored by LoginRequest), fetches their thumbnails and reports a Vector of
 * BookInfo, each with its own auth code.
 */
public final class UserBooksRequest extends WebServiceRequest implements
        WebServiceCallback {

    final Context context;
    final WebServiceCallback listener;
    final String login;

    public UserBooksRequest(Context context, WebServiceCallback listener, String deviceId, String login) throws JSONException {
        // The user id and token are read from preferences when the request is built, so a log-in
        // after construction is not reflected in this body.
        super(listener, new JSONObject()
                .put("method", "getUserBooks")
                .put("user_id", LoginRequest.getUserId(context))
                .put("token", LoginRequest.getToken(context))
                .put("params", new JSONObject()
                        .put("udid", deviceId)
                        .put("deviceName", BookUtils.getDeviceModel())
                        .put("systemVersion", BookUtils.getAndroidVersion()))
                .toString());
        this.context = context;
        this.listener = listener;
        this.login = login;
        // Without this line the reply would reach the listener as raw JSON, bypassing the parse in
        // onResult.
        setCallback(this);
    }

    @Override
    public final String getUrl() {
        return SplashActivity.getBookServiceUrl() + "/api/mbook";
    }

    @Override
    public final void onResult(Object result, Object callContext) {
        try {
            Log.d(this.getClass().toString(), "RESPONSE IS: " + result.getClass().toString());
            // A reply that is not an object, or one without "books", throws and is reported as a
            // failure with code -1.
            JSONArray booksArray = ((JSONObject) result).getJSONArray("books");
            final Vector<BookInfo> bookInfos = new Vector<BookInfo>();
            for (int i = 0; i < booksArray.length(); i++) {
                JSONObject jsonBook = booksArray.getJSONObject(i);
                // getString throws when any of the five required keys is missing, which fails the
                // whole list. category uses optString, so a book without one still parses.
                bookInfos.add(new BookInfo(jsonBook.getString("productCode"), jsonBook.getString("title"),
                        jsonBook.getString("imgSrc"), jsonBook.getString("authCode"),
                        jsonBook.getString("description"), jsonBook.optString("category")));
            }
            // Reports step 1 of the book count before the thumbnails load; for an empty list this
            // gives (1, 0).
            listener.onProgress(1, bookInfos.size());
            // The thumbnails load as for a BooksRequest of this login (one never sent).
            new Thread(new BooksThumbnailLoader(new BooksRequest(context, listener, null, null, login, false), bookInfos, callContext)).start();
        } catch (Exception exception) {
            // This covers only the parse and the start of the thread; errors inside the loader
            // thread are not caught here.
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
