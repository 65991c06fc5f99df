/*
 * Performs one WebServiceRequest and maps the JSON reply onto the request's callback. It stores
 * the HTTP request on the request object so cancel can abort it, reads the whole body as UTF-8 and
 * parses it as one JSON object. The shape of that object decides between onResult and onFailure.
 * Transport and parse errors become onFailure with code -1 unless the request was cancelled; run
 * never calls onComplete.
 */
package pl.caltenex.ebooki.api;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import pl.caltenex.ebooki.splash.R;

final class WebServiceTask implements Runnable {
    final WebServiceRequest request;
    final Context context;

    WebServiceTask(WebServiceRequest request, Context context) {
        this.request = request;
        this.context = context;
    }

    @Override
    public final void run() {
        String url = request.getUrl();

        Log.d("WEBSERVICE:", "URL:" + url);
        DefaultHttpClient httpclient = new DefaultHttpClient();

        // Reset before building, so cancel can only abort the request this run creates.
        request.httpRequest = null;
        try {
            // A non-null requestBody means a POST with that text as a UTF-8 JSON body; otherwise a
            // GET with no body.
            if (request.requestBody != null) {
                request.httpRequest = new HttpPost(url);
                Log.d("WEBSERVICE:", "START WRITING RESPONSE======");
                StringEntity se = new StringEntity(request.requestBody.toString(), "UTF-8");
                ((HttpPost) request.httpRequest).setEntity(se);
                ((HttpPost) request.httpRequest).setHeader("Accept", "application/json");
                ((HttpPost) request.httpRequest).setHeader("Content-type", "application/json");

                Log.d("WEBSERVICE:", "END WRITING RESPONSE======");
            } else
                request.httpRequest = new HttpGet(url);
            HttpResponse response = httpclient.execute(request.httpRequest);
            HttpEntity entity = response.getEntity();

            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(entity.getContent(), "UTF-8"));
            StringBuilder sb = new StringBuilder();

            String line = null;
            Log.d("WEBSERVICE:", "START READING RESPONSE======");
            while ((line = reader.readLine()) != null) {
                // readLine strips line ends, so a newline is added back; JSON parsing skips this
                // whitespace.
                sb.append(line + "\n");
            }
            Log.d("WEBSERVICE:", "END READING RESPONSE======");
            // An empty or non-JSON body throws JSONException here and ends in onFailure below.
            JSONTokener tokener = new JSONTokener(sb.toString());
            {
                JSONObject jObj = new JSONObject(tokener);

                try {
                    // First case: a boolean "result", e.g. {"result":true}, goes to onResult as
                    // the string "true"; a missing or non-boolean result throws and moves on to
                    // the other cases.
                    Boolean result = new Boolean(jObj.getBoolean("result"));
                    request.callback.onResult(result.toString(), request.tag);
                } catch (Exception ex2) {
                    // The remaining cases are an object result, an error object, or neither, in
                    // which case the whole parsed object goes to onResult.
                    if (jObj.has("result"))
                        try {
                            // An object result goes to onResult as that object; any other result
                            // type becomes the wrong_server_response failure with code -1.
                            JSONObject result = jObj.getJSONObject("result");
                            request.callback.onResult(result, request.tag);
                        } catch (Exception ex3) {
                            ex3.printStackTrace();
                            request.callback.onFailure(context.getString(R.string.wrong_server_response), request.tag, -1);
                        }
                    else if (jObj.has("error")) {
                        try {
                            // An error object such as {"error":{"message":"x","code":5}} gives
                            // onFailure("x", tag, 5); without a message it becomes the
                            // wrong_server_response failure.
                            JSONObject error = jObj.getJSONObject("error");
                            String message = error.getString("message");

                            // Stays -1 when code is absent or not numeric, so
                            // {"error":{"message":"x"}} reports -1.
                            long code = -1;
                            try {
                                System.out.println("WebService trying to get code");
                                code = error.getLong("code");
                                System.out.println("WebService trying to get code:" + code);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                            request.callback.onFailure(message, request.tag, code);
                        } catch (Exception ex3) {
                            ex3.printStackTrace();
                            request.callback.onFailure(context.getString(R.string.wrong_server_response), request.tag, -1);
                        }
                    } else
                        request.callback.onResult(jObj, request.tag);
                }
            }
        } catch (ClientProtocolException ex) {
            ex.printStackTrace();
            // Once cancel has set aborted, exceptions are dropped instead of reaching onFailure,
            // since cancel has already reported onComplete.
            if (!request.aborted)
                request.callback.onFailure(ex.getLocalizedMessage(), request.tag, -1);
        } catch (IOException ex) {
            ex.printStackTrace();
            if (!request.aborted)
                request.callback.onFailure(ex.getLocalizedMessage(), request.tag, -1);
        } catch (JSONException ex) {
            ex.printStackTrace();
            if (!request.aborted)
                request.callback.onFailure(ex.getLocalizedMessage(), request.tag, -1);
        } catch (final Exception ex) {
            ex.printStackTrace();
            if (!request.aborted)
                request.callback.onFailure(ex.getLocalizedMessage(), request.tag, -1);
        }
    }
}
