package com.qihoo.antispam.holmes.interfaces;

import android.content.Context;

import org.json.JSONObject;

/**
 * Puts the encrypted report options into the payload that Uploader sends.
 */
public interface PayloadEncryptor {
    void buildEncryptData(Context context, JSONObject options, JSONObject payload) throws Exception;
}
