/*
 * Builds a getBooksVersions request in one of two body forms, chosen by loginEnabled, and the same
 * flag later picks the URL in getUrl, so the body and the address always match. The object
 * registers itself as the callback, so the raw reply passes through its onResult before the
 * caller's listener sees anything. onResult turns the reply into product code and version pairs,
 * loads the book entries of login, lets BookEntries.selectUpdatable choose what to report, and
 * then saves the entries so anything it changed persists. Failure, completion and progress events
 * go straight to the listener.
 */
package pl.caltenex.ebooki.api;

import android.content.Context;
import android.util.Log;

import java.util.Iterator;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.caltenex.ebooki.RemoteBook;
import pl.caltenex.ebooki.SplashActivity;

/**
 * Daily update check (getBooksVersions): sends the (product code, local version) pairs of the
 * downloaded books, stores the remote versions of the reply in the user's book entries and reports
 * the entries that got one (BookEntries.selectUpdatable) to the listener.
 */
public final class BooksUpdateRequest extends WebServiceRequest implements
        WebServiceCallback {

    /**
     * Needed in onResult to build the BookEntries that are loaded and saved.
     */
    Context context;
    WebServiceCallback listener;
    /**
     * The login whose book entries are loaded and saved in onResult; it is not sent in the request
     * body.
     */
    private String login;
    /**
     * A copy of loginEnabled, read by getUrl; it must agree with the body form the constructor
     * chose.
     */
    boolean loggedIn;

    public BooksUpdateRequest(WebServiceCallback listener, BookEntryList books, String appCode, Context context,
                              String login, boolean loginEnabled) throws JSONException {
        // With login enabled, the token form goes to /api/mbook; otherwise a JSON-RPC call goes to
        // the base URL, as the sibling requests do.
        super(listener, loginEnabled
                ? new JSONObject()
                .put("method", "getBooksVersions")
                .put("user_id", LoginRequest.getUserId(context))
                .put("token", LoginRequest.getToken(context))
                .put("params", new JSONObject().put("books", toJson(books)))
                .toString()
                : new JSONObject()
                .put("jsonrpc", "2.0")
                .put("method", "getBooksVersions")
                .put("params", new JSONObject().put("books", toJson(books)).put("appCode", appCode))
                .put("id", 1)
                .toString());
        loggedIn = loginEnabled;
        this.context = context;
        this.login = login;
        // Routes the reply through this class's onResult; the caller's listener is kept in its own
        // field so results can be forwarded to it.
        setCallback(this);
        this.listener = listener;
    }

    /**
     * Turns each entry into {"productCode":…, "version":…} in list order, so two books give a
     * two-element array and an empty list gives [].
     */
    private static JSONArray toJson(BookEntryList books) throws JSONException {
        JSONArray array = new JSONArray();
        for (Iterator iterator = books.iterator(); iterator.hasNext(); ) {
            BookEntry2 book = (BookEntry2) iterator.next();
            array.put(new JSONObject().put("productCode", book.getProductCode()).put("version", book.getVersion()));
        }
        return array;
    }

    @Override
    public final String getUrl() {
        // With login enabled the address is the book service URL plus /api/mbook; otherwise it is
        // the inherited base URL used by the JSON-RPC form.
        return loggedIn ? SplashActivity.getBookServiceUrl() + "/api/mbook" : super.getUrl();
    }

    @Override
    public final void onResult(Object result, Object callContext) {
        try {
            Log.d(this.getClass().toString(), "RESPONSE IS: " + result.getClass().toString());
            // A reply that is not a JSON object, or one without "books", throws here and ends in
            // the catch below, so the listener gets onFailure with code -1 instead of a result.
            JSONArray booksArray = ((JSONObject) result).getJSONArray("books");
            Vector versions = new Vector();
            for (int i = 0; i < booksArray.length(); i++) {
                JSONObject jsonBook = booksArray.getJSONObject(i);
                // The server's bookContentVersion string is passed through
                // RemoteBook.parseVersion, which gives the same long form as the local versions
                // sent in the request.
                versions.add(new BookEntry2(jsonBook.getString("productCode"),
                        RemoteBook.parseVersion(jsonBook.getString("bookContentVersion"))));
            }
            BookEntries bookEntries = new BookEntries(context);
            // Load must come before selectUpdatable, because it works on the loaded entries, and
            // save must come after it so its changes are written back for the same login.
            bookEntries.load(login);
            Vector updated = bookEntries.selectUpdatable(versions);
            bookEntries.save(login);
            listener.onResult(updated, callContext);
        } catch (Exception exception) {
            // Any exception in this block, including one from load or save, is reported as a
            // failure with code -1, and listener.onResult is not called.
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
