package com.qihoo.antispam.holmes.b;

import com.qihoo.antispam.c.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpTransport {

    /**
     * Posts the form body to url.
     */
    public static HttpResponse send(String url, byte[] body) throws MalformedURLException {
        return request("POST", url, body);
    }

    /**
     * Only a malformed url throws; a failed exchange gives code -1.
     */
    public static HttpResponse request(String method, String url, byte[] body) throws MalformedURLException {
        URL target = new URL(url);
        try {
            HttpURLConnection conn = (HttpURLConnection) target.openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            conn.setRequestMethod(method);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            conn.setDoOutput(true);
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body);
            }
            int code = conn.getResponseCode();
            InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
            String answer = "";
            if (in != null) {
                try (InputStream stream = in) {
                    answer = new String(stream.readAllBytes(), StandardCharsets.UTF_8);
                }
            }
            conn.disconnect();
            return new HttpResponse(code, answer);
        } catch (IOException e) {
            Logger.e(null, "%s %s failed: %s", method, url, e);
            return new HttpResponse(-1, "");
        }
    }

    public static class HttpResponse {
        public final int code;
        private final String answer;

        public HttpResponse(int code, String answer) {
            this.code = code;
            this.answer = answer;
        }

        /**
         * The "sid" of the server's JSON answer, or "" when it has none.
         */
        public String getServerId() {
            try {
                return new JSONObject(answer).optString("sid");
            } catch (JSONException e) {
                return "";
            }
        }
    }
}
