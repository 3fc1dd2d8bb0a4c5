package com.qihoo.antispam.c;

import com.qihoo.antispam.holmes.b.HttpTransport;

public class HttpClient {

    /**
     * Sends the body with the given method; a failure is logged and swallowed.
     */
    public static void send(String method, String url, byte[] body) {
        try {
            HttpTransport.request(method, url, body);
        } catch (Exception e) {
            Logger.e(null, "send %s failed: %s", url, e);
        }
    }
}
