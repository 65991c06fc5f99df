/*
 * Base for calls to the book service's maccess endpoint. startIfOnline checks connectivity and
 * runs a WebServiceTask on a new thread. That task sends requestBody as a JSON POST, or a GET when
 * there is no body, and reports to callback with tag. cancel marks the request aborted, reports
 * completion and aborts the HTTP request stored by the task. Static md5 and sha256 give lowercase
 * hex digests.
 */
package pl.caltenex.ebooki.api;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.security.MessageDigest;

import org.apache.http.client.methods.HttpRequestBase;

import pl.caltenex.ebooki.SplashActivity;

/**
 * Używa {@link HttpRequestBase}
 */
public class WebServiceRequest {
    /**
     * Built once when the class is loaded, from whatever service URL SplashActivity returns at
     * that moment.
     */
    public static final String baseUrl = SplashActivity.getBookServiceUrl() + "/api/maccess/";
    public static final String maccessUrl = baseUrl;

    HttpRequestBase httpRequest;

    WebServiceCallback callback = null;
    Object tag;
    String requestBody;

    /**
     * Set by cancel; WebServiceTask reads it only in its outer catch blocks, to skip reporting
     * failures after a cancel.
     */
    boolean aborted;

    protected WebServiceRequest(WebServiceCallback callback, String requestBody) {
        this.callback = callback;
        tag = null;
        this.requestBody = requestBody;
    }

    /**
     * Subclasses can override this to target another URL; WebServiceTask reads it at the start of
     * run.
     */
    public String getUrl() {
        return maccessUrl;
    }

    protected final void setCallback(WebServiceCallback callback2) {
        callback = callback2;
    }

    /**
     * Przerywa wykonywanie tego webservice'a
     */
    public void cancel() {
        // onComplete is reported before the abort, and httpRequest is still null until the task
        // builds it, so an early cancel skips the abort.
        aborted = true;
        callback.onComplete(tag);
        if (httpRequest != null)
            httpRequest.abort();
    }

    /**
     * Sprawdza czy dostępne jest połączenie internetowe.
     */
    public static boolean isNetworkAvailable(Context context) {
        boolean isOnline = false;
        ConnectivityManager connec = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connec != null) {
            NetworkInfo[] networkInfos = connec.getAllNetworkInfo();
            if (networkInfos != null) {
                // Returns true as soon as any network reports CONNECTED; a missing service or no
                // networks gives false.
                for (int i = 0; i < networkInfos.length; i++) {
                    if (networkInfos[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }

        return isOnline;
    }

    /**
     * Wykonuje zapytanie do webservice'u w osobnym wątku.
     * Zwraca false, gdy brak połączenia internetowego.
     */
    public final boolean startIfOnline(Context context) {
        if (!isNetworkAvailable(context))
            return false;

        final Context context2 = context;
        // The request runs off the caller's thread, so every callback arrives on this worker
        // thread.
        new Thread(new WebServiceTask(this, context2)).start();
        return true;
    }

    public static String md5(String s) {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest(s.getBytes("UTF-8"));
            StringBuffer returnedString = new StringBuffer();

            for (int i = 0; i < bytes.length; i++) {
                // Masking with 0xFF makes the byte unsigned and the padding keeps two digits per
                // byte, so 0x0A gives "0a" and -1 gives "ff"; MD5 yields 32 characters.
                String converted = Integer.toHexString(bytes[i] & 0xFF);
                if (converted.length() == 1)
                    returnedString.append('0');
                returnedString.append(converted);
            }

            return returnedString.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static String sha256(String s) {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("SHA-256");
            byte[] bytes = digest.digest(s.getBytes("UTF-8"));
            StringBuffer returnedString = new StringBuffer();

            for (int i = 0; i < bytes.length; i++) {
                // Same encoding as md5, giving 64 hex characters for the 32-byte SHA-256 digest.
                String converted = Integer.toHexString(bytes[i] & 0xFF);
                if (converted.length() == 1)
                    returnedString.append('0');
                returnedString.append(converted);
            }

            return returnedString.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }


}
