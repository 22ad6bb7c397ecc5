/*
 * Joins the name-value pairs into one url-encoded query, sends it as a POST body or appends it to
 * the URL for any other method, and parses the whole reply as a single JSON object. Connection
 * errors, an HTTP error status (getInputStream throws on one) and malformed JSON all land in the
 * same catch. Callers therefore check for their expected keys rather than catch anything.
 */
package com.zenrorix.geniecharge.support;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

/**
 * Sends url-encoded parameters to the game's server and reads its JSON reply.
 * A failed request gives an empty reply, which holds no success field.
 */
public class JSONParser {

    public JSONObject makeHttpRequest(String url, String method, List<NameValuePair> params) {
        try {
            StringBuilder query = new StringBuilder();
            for (NameValuePair param : params) {
                // Ampersands go only between pairs, so two params give a=1&b=2 with no leading or
                // trailing separator.
                if (query.length() > 0) {
                    query.append('&');
                }
                query.append(URLEncoder.encode(param.getName(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(param.getValue(), "UTF-8"));
            }
            boolean post = method.equals("POST");
            // For GET the query rides on the URL; with no params this leaves a bare trailing
            // question mark.
            HttpURLConnection conn = (HttpURLConnection) new URL(post ? url : url + "?" + query).openConnection();
            conn.setRequestMethod(method);
            if (post) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = conn.getOutputStream();
                out.write(query.toString().getBytes("UTF-8"));
                out.close();
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            // Reads 1 KB chunks until read returns -1; bytes are collected first and decoded once,
            // so a multibyte UTF-8 character split across two chunks stays intact.
            for (int n; (n = in.read(buffer)) != -1; ) {
                reply.write(buffer, 0, n);
            }
            in.close();
            return new JSONObject(reply.toString("UTF-8"));
        } catch (Exception e) {
            Log.e("JSON Parser", "Request to " + url + " failed: " + e);
            return new JSONObject();
        }
    }
}
