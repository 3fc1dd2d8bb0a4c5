package com.qihoo.antispam.holmes;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.qihoo.antispam.holmes.interfaces.PayloadEncryptor;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

/**
 * Encrypts the report into the payload and keeps the server id, per appKey in the "holmes"
 * preferences, that the next payload carries as "sid".
 */
public class NativeModuleImpl implements PayloadEncryptor {
    private static SharedPreferences prefs;

    public NativeModuleImpl(Context context) {
        prefs = context.getSharedPreferences("holmes", Context.MODE_PRIVATE);
    }

    public static void SaveID(String sid, String appKey) {
        prefs.edit().putString("sid_" + appKey, sid).apply();
    }

    /**
     * "data" is base64 of a random 16-byte IV and the options encrypted with AES/CBC, keyed by the
     * first 16 bytes of SHA-256 of the payload's "$appkey".
     */
    @Override
    public void buildEncryptData(Context context, JSONObject options, JSONObject payload) throws Exception {
        String appKey = payload.getString("$appkey");
        payload.putOpt("sid", prefs.getString("sid_" + appKey, null));
        byte[] key = Arrays.copyOf(
                MessageDigest.getInstance("SHA-256").digest(appKey.getBytes(StandardCharsets.UTF_8)), 16);
        byte[] iv = new byte[16];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        byte[] encrypted = cipher.doFinal(options.toString().getBytes(StandardCharsets.UTF_8));
        byte[] data = Arrays.copyOf(iv, iv.length + encrypted.length);
        System.arraycopy(encrypted, 0, data, iv.length, encrypted.length);
        payload.put("data", Base64.encodeToString(data, Base64.NO_WRAP));
    }
}
