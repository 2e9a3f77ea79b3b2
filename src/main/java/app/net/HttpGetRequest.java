/*
 * Sends an HTTPS GET request. The parameter map is appended to the base URL as a query string, the
 * added headers go onto the connection, and the response body is read as UTF-8 into an
 * HttpResponse together with the status code. Headers must be added before execute. Each execute
 * opens its own connection, reads from it and disconnects.
 */
package app.net;

import crash.nativebridge.CrashLogger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

public class HttpGetRequest {

    private final Map<String, String> params;
    private final Map<String, String> headers;
    private final String url;

    public HttpGetRequest(String url, Map<String, String> params) {
        this.url = url;
        this.params = params;
        this.headers = new HashMap<>();
    }

    /**
     * Joins entries as key=value pairs separated by &, in the map's iteration order; a null value
     * becomes empty, so {a=null} gives a=. An empty map yields an empty string.
     */
    private String buildQuery(Map<String, String> params) {
        StringBuilder result = new StringBuilder();
        Iterator <Map.Entry<String,String>> it = params.entrySet().iterator();

        if (!it.hasNext()) {
            return "";
        }

        Map.Entry<String,String> param = it.next();
        result.append(param.getKey())
                .append("=")
                .append(param.getValue() != null ? param.getValue() : "");

        while (it.hasNext()) {
            param = it.next();
            result.append("&")
                    .append(param.getKey())
                    .append("=")
                    .append(param.getValue() != null ? param.getValue() : "");
        }

        return result.toString();
    }

    private String appendQuery(String url, Map<String, String> params) {
        String query = buildQuery(params);

        if (query.isEmpty()) {
            return url;
        }
        // A URL that already has a query is extended with &, unless it already ends with &: a?x=1
        // plus y=2 gives a?x=1&y=2.
        if (url.contains("?")) {
            return url + (url.endsWith("&") ? query : "&" + query);
        } else {
            return url + "?" + query;
        }
    }

    private String readStream(InputStream in) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
        char[] buffer = new char[8192];
        StringBuilder out = new StringBuilder();
        int readSize;

        while ((readSize = reader.read(buffer)) != -1) {
            out.append(buffer, 0, readSize);
        }

        return out.toString();
    }

    public HttpResponse execute() throws IOException {
        HttpsURLConnection urlConnection = null;
        InputStream in = null;
        int resultCode;
        String responseData = null;

        try {
            String fullUrl = appendQuery(url, params);
            CrashLogger.getInstance().info("GET Request URL: " + fullUrl);

            URL url = new URL(fullUrl);
            // The cast requires an https URL; a plain http connection is not an HttpsURLConnection
            // and throws ClassCastException.
            urlConnection = (HttpsURLConnection) url.openConnection();
            urlConnection.setReadTimeout(10000 /* milliseconds */ );
            urlConnection.setConnectTimeout(10000 /* milliseconds */ );
            urlConnection.setRequestMethod("GET");

            for (Map.Entry <String,String> header : headers.entrySet()) {
                urlConnection.addRequestProperty(header.getKey(), header.getValue());
            }

            urlConnection.connect();

            resultCode = urlConnection.getResponseCode();
            in = urlConnection.getInputStream();
            if (in != null) {
                responseData = readStream(in);
            }
        } finally {
            if (in != null) {
                in.close();
            }
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }

        return new HttpResponse(resultCode, responseData);
    }

    public HttpGetRequest addHeader(String name, String value) {
        // A repeated header name replaces the earlier value; returning this lets calls be chained.
        headers.put(name, value);
        return this;
    }
}
