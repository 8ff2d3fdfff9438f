/*
 * Sends HTTP requests to the backend and the timetable host and reflects their outcome in the
 * application's connection state. postForm, postJson and getTimetable build the full URL and hand
 * a prepared request to execute, which runs it on this instance's thread-safe client and reports
 * CONNECTING, CONNECTED or ERROR on MyApplication. The session token is static, so all instances
 * share it; it is loaded lazily from default preferences and sent as the mobileSession header.
 * baseUrl must be set before any backend call.
 */
package com.talronor.wszystko.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.util.Log;

import com.talronor.wszystko.ConnectionState;
import com.talronor.wszystko.MyApplication;
import com.talronor.wszystko.R;
import com.talronor.wszystko.util.ListUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.json.JSONObject;

public class ApiClient {
    private final Context context;

    public static String baseUrl; // R.string.api_base_url, set by MyApplication.onCreate
    // Instantiate an HttpClient
    HttpClient httpClient = createHttpClient();

    /**
     * Empty means not yet known; getSessionToken then retries the stored preference on each call.
     */
    private static String sessionToken = "";

    public ApiClient(Context context) {
        this.context = context;
    }

    /**
     * True only when an active network is both available and connected; any exception while
     * querying is logged and treated as offline.
     */
    public static Boolean isNetworkAvailable(Context ctx) {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isAvailable() && networkInfo.isConnected()) {
                return true;
            }
        } catch (Exception ex) {
            Log.v("connectivity", ex.toString());
        }

        return false;
    }

    /**
     * Returns null when offline or when the request throws, and both cases leave the state at
     * ERROR, so callers must handle a null response. CONNECTING is set only when it is not already
     * the current state.
     */
    private HttpResponse execute(HttpRequestBase requestBase) {
        // execute HTTP request
        HttpResponse httpResponse = null;
        try {
            if(isNetworkAvailable(context)) {

                if(((MyApplication) context.getApplicationContext()).getConnectionState() != ConnectionState.CONNECTING)
                    ((MyApplication) context.getApplicationContext()).setConnectionState(ConnectionState.CONNECTING);
                httpResponse = httpClient.execute(requestBase);
                ((MyApplication) context.getApplicationContext()).setConnectionState(ConnectionState.CONNECTED);
            }
        } catch (Exception e) {
            e.printStackTrace();
            ((MyApplication) context.getApplicationContext()).setConnectionState(ConnectionState.ERROR);
        }

        if(httpResponse == null)
            ((MyApplication) context.getApplicationContext()).setConnectionState(ConnectionState.ERROR);

        return httpResponse;
    }

    /**
     * The first client only lends its scheme registry and parameters; the returned client wraps
     * them in a ThreadSafeClientConnManager so it can serve concurrent requests. Connect and read
     * each time out after 30000 ms.
     */
    public static DefaultHttpClient createHttpClient() {
        DefaultHttpClient client = new DefaultHttpClient();

        SchemeRegistry registry = client.getConnectionManager()
                .getSchemeRegistry();
        registry.register(new Scheme("http", new PlainSocketFactory(), 80));
        registry.register(new Scheme("https", new SslSocketFactory(), 443));

        HttpParams params = client.getParams();
        client = new DefaultHttpClient(new ThreadSafeClientConnManager(
                params, registry), params);

        final int TIMEOUT_MILLISEC = 30000;  // = 30 seconds
        HttpConnectionParams.setConnectionTimeout(client.getParams(), TIMEOUT_MILLISEC);
        HttpConnectionParams.setSoTimeout(client.getParams(), TIMEOUT_MILLISEC);

        return client;
    }

    /**
     * Replaces the cached token for every instance, since the field is static.
     */
    public static void setSessionToken(String token) {
        sessionToken = token;
    }

    public HttpResponse postForm(String url, List<NameValuePair> nameValuePairs) throws UnsupportedEncodingException {
        return request(baseUrl+url, nameValuePairs, HttpMethod.POST);
    }

    /**
     * A null pair list becomes empty, so a POST still gets an empty body. Only POST sends the
     * pairs, as a UTF-8 form; GET uses the URL alone.
     */
    public HttpResponse request(String url, List<NameValuePair> nameValuePairs, HttpMethod method) throws UnsupportedEncodingException {

        // Prepare a request object
        HttpRequestBase httpRequest = method == HttpMethod.POST ? new HttpPost(url) : new HttpGet(url);

        if (nameValuePairs == null) {
            nameValuePairs = new ArrayList<NameValuePair>(1);
        }
        String savedSessionToken = getSessionToken();
        // The session goes to the backend only, not to the timetable or geocoding hosts.
        if (!ListUtils.isEmpty(savedSessionToken) && url.startsWith(baseUrl)) {
            httpRequest.addHeader("mobileSession", savedSessionToken);
        }

        if (httpRequest instanceof HttpPost) {
            UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8);
            ((HttpPost) httpRequest).setEntity(entity);
        }

        return execute(httpRequest);
    }

    /**
     * Unlike request, the session header is added without a host check, since the URL is always
     * baseUrl plus path. The body is the JSON text in UTF-8, typed application/json.
     */
    public HttpResponse postJson(String url, JSONObject body) throws UnsupportedEncodingException {
        // Prepare a request object
        HttpPost httpRequest = new HttpPost(baseUrl + url);

        String savedSessionToken = getSessionToken();
        if (!ListUtils.isEmpty(savedSessionToken)) {
            httpRequest.addHeader("mobileSession", savedSessionToken);
        }

        StringEntity se = new StringEntity(body.toString(), HTTP.UTF_8);
        se.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));
        httpRequest.setEntity(se);

        return execute(httpRequest);
    }

    /**
     * Reads "session_logged_in_token_key" only while the cached token is empty and a context
     * exists; once found it is cached statically.
     */
    public String getSessionToken() {
        if (ListUtils.isEmpty(sessionToken) && context != null ) {
            sessionToken = PreferenceManager.getDefaultSharedPreferences(context).getString("session_logged_in_token_key", "");
        }
        return sessionToken;
    }

    /**
     * The host comes from a string resource, not baseUrl, so request leaves out the session header
     * here.
     */
    public HttpResponse getTimetable(String url, List<NameValuePair> nameValuePairs) throws UnsupportedEncodingException {
        return request(context.getString(R.string.timetable_url)+url, nameValuePairs, HttpMethod.GET);
    }
}
