/*
 * Sends a registerBook call for a code and, on success, turns the reply into a DownloadableBook
 * with its thumbnail filled in. The request is built either as a JSON object carrying the stored
 * user id and token, sent to the book service's /api/mbook, or as a JSON-RPC 2.0 string sent to
 * the base URL. The parsed reply is matched against the user's saved BookEntries, and the
 * thumbnail fetch runs on a ThumbnailDownloader thread. That thread reads listener and cancelled
 * and stores its GET in request, so cancel can abort it. Failures, progress and completion are all
 * passed on to the caller's listener.
 */
package pl.caltenex.ebooki.api;

import android.content.Context;
import android.text.format.DateFormat;
import android.util.Log;

import java.util.Date;

import org.apache.http.client.methods.HttpRequestBase;
import org.json.JSONException;
import org.json.JSONObject;

import pl.caltenex.ebooki.BookUtils;
import pl.caltenex.ebooki.RemoteBook;
import pl.caltenex.ebooki.SplashActivity;

public final class BookRegisterRequest extends WebServiceRequest implements
        WebServiceCallback {

    private Context context;

    private boolean jsonMode;

    public BookRegisterRequest(Context ctx, WebServiceCallback callback, String code,
                               String interfaceLang, String user, String login, boolean forceJsonMode)
            throws JSONException {
        // In the JSON-RPC form, code and login go through String.valueOf before quoting, so a null
        // becomes the text "null". The user key is added only when user is non-null. The
        // JSON-object form sends neither user nor login.
        super(
                callback,
                forceJsonMode
                        ? new JSONObject()
                        .put("method", "registerBook")
                        .put("user_id",
                                LoginRequest.getUserId(ctx))
                        .put("token",
                                LoginRequest.getToken(ctx))
                        .put("params", new JSONObject().put("code", code)
                                .put("currentTime", DateFormat.format("yyyy-MM-dd hh:mm:ss", new Date()))
                                .put("deviceName", BookUtils.getDeviceModel())
                                .put("language", interfaceLang)
                                .put("systemVersion", BookUtils.getAndroidVersion())
                                .put("fileType", "MOBILE")).toString()
                        : "{\"jsonrpc\":\"2.0\",\"method\":\"registerBook\",\"params\":{\"allParams\":{\"code\":"
                        + JSONObject.quote(String.valueOf(code))
                        + ",\"deviceName\":\""
                        + BookUtils.getDeviceModel()
                        + "\",\"systemVersion\":\""
                        + BookUtils.getAndroidVersion()
                        + "\",\"currentTime\":\""
                        + DateFormat.format("yyyy-MM-dd hh:mm:ss", new Date())
                        + "\",\"language\":\""
                        + interfaceLang
                        + "\""
                        + (user != null ? ",\"user\":" + JSONObject.quote(user) : "")
                        + ",\"fileType\":\"MOBILE\",\"login\":" + JSONObject.quote(String.valueOf(login)) + "}},\"id\":2}");

        // Read by getUrl to pick the endpoint matching the body format chosen above.
        jsonMode = forceJsonMode;
        context = ctx;

        // Installs this object as the callback, so the reply is parsed in onResult before anything
        // reaches the caller. The caller's callback is kept in listener for forwarding.
        setCallback(this);
        this.listener = callback;

        // Used in onResult to load this user's saved entries file.
        this.login = login;
    }

    private String login;

    @Override
    public final String getUrl() {
        return jsonMode ? (SplashActivity.getBookServiceUrl() + "/api/mbook") : super
                .getUrl();
    }

    WebServiceCallback listener;

    /**
     * Set by ThumbnailDownloader to its thumbnail GET; it stays null until that thread starts the
     * download.
     */
    HttpRequestBase request;
    boolean cancelled;

    /**
     * The cancelled flag stops ThumbnailDownloader from calling the listener after its download.
     * Aborting request interrupts a thumbnail transfer that is in progress.
     */
    @Override
    public final void cancel() {
        super.cancel();
        cancelled = true;
        if (request != null)
            request.abort();
    }

    /**
     * The result is cast to JSONObject; a reply of another type throws and ends in onFailure with
     * code -1.
     */
    @Override
    public final void onResult(Object result, Object callContext) {
        try {

            Log.d(this.getClass().toString(),
                    "RESPONSE IS: " + result.getClass().toString());

            JSONObject jsonResponse = (JSONObject) result;
            String code = null;
            // A missing bookDownloadCode is swallowed here and leaves code null, which selects the
            // availableFrom branch below.
            try {
                code = jsonResponse.getString("bookDownloadCode");
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            if (code == null) {
                // Without a download code the reply must carry availableFrom, whose text becomes
                // the listener's result. If it is absent, the catch reports a failure instead.
                String avaliableFrom = jsonResponse
                        .getString("availableFrom");
                listener.onResult(avaliableFrom, callContext);
            } else {
                String productCode = jsonResponse.getString("productCode");
                String dateTo = jsonResponse.getString("dateTo");
                int bookContentSize = jsonResponse.getInt("bookContentSize");
                String bookContentVersion = jsonResponse
                        .getString("bookContentVersion");
                String checksum = jsonResponse.getString("checksum");

                long version = RemoteBook.parseVersion(bookContentVersion);

                final DownloadableBook downloadableBook = new DownloadableBook(
                        productCode, dateTo, code, version,
                        bookContentSize, checksum);

                // Loads the saved entries for login, if that file exists. findEntryByCode returns
                // null when the product is not among them.
                BookEntries bookEntries = new BookEntries(context);
                bookEntries.load(login);
                final BookEntry bookEntry = bookEntries.findEntryByCode(productCode);

                // Progress totals 3 when a saved entry exists, because ThumbnailDownloader later
                // reports step 2 of 3. Otherwise the total is 2.
                listener.onProgress(1, (bookEntry != null) ? 3 : 2);
                // The download leaves the callback thread. ThumbnailDownloader reports a failure
                // itself when bookEntry is null.
                new Thread(new ThumbnailDownloader(this,bookEntry, downloadableBook, callContext)).start();
            }
        } catch (Exception exception) {
            // A missing key, a wrong type or a failed load all end here with code -1.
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
