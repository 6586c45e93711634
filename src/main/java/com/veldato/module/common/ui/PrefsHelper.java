package com.veldato.module.common.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.support.annotation.RequiresApi;
import android.util.Base64;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

public class PrefsHelper {
    /**
     * Cached from the first context passed in. Later calls reuse it and ignore their context
     * argument.
     */
    private static SharedPreferences prefs;
    private static String prefsName="new";


    /**
     * 存储的数据（SharedPreferences方法实现）
     */
    public static void putValue(Context context,String key, String value){
        if(null==prefs){
            prefs=context.getSharedPreferences(prefsName,Context.MODE_PRIVATE);
        }
        // commit() writes synchronously and blocks the calling thread until the value is on disk.
        prefs.edit().putString(key,value).commit();
    }


    /**
     * 获取存储的数据(SharedPreferences实现）
     */
    public static String getValue(Context context,String key, String defVal){
        if(null==prefs){
            prefs=context.getSharedPreferences(prefsName,Context.MODE_PRIVATE);
        }
        return prefs.getString(key,defVal);
    }


    /**
     * Stores a secret, such as the saved password, encrypted (AES/GCM) with a key that the
     * device's Android Keystore holds, so that the preferences file keeps no plain text of it.
     * Devices before Android 6 have no such key and keep it as it is; without the key nothing is
     * stored.
     */
    public static void putSecret(Context context, String key, String value) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
                cipher.init(Cipher.ENCRYPT_MODE, secretKey());
                value = Base64.encodeToString(cipher.getIV(), Base64.NO_WRAP) + ":"
                        + Base64.encodeToString(cipher.doFinal(value.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
            } catch (GeneralSecurityException | IOException e) {
                return;
            }
        }
        putValue(context, key, value);
    }

    /**
     * The secret stored under the key by putSecret, or defVal; a value stored before it was
     * encrypted is read as it is.
     */
    public static String getSecret(Context context, String key, String defVal) {
        String value = getValue(context, key, null);
        if (value == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return value == null ? defVal : value;
        }
        try {
            int colon = value.indexOf(':');
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, secretKey(), new GCMParameterSpec(128, Base64.decode(value.substring(0, colon), Base64.NO_WRAP)));
            return new String(cipher.doFinal(Base64.decode(value.substring(colon + 1), Base64.NO_WRAP)), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IOException | IllegalArgumentException | IndexOutOfBoundsException e) {
            return value;
        }
    }

    /** The app's key in the device's Android Keystore, made on first use. */
    @RequiresApi(Build.VERSION_CODES.M)
    private static SecretKey secretKey() throws GeneralSecurityException, IOException {
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        keyStore.load(null);
        if (keyStore.containsAlias(prefsName)) {
            return (SecretKey) keyStore.getKey(prefsName, null);
        }
        KeyGenerator generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
        generator.init(new KeyGenParameterSpec.Builder(prefsName, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                .build());
        return generator.generateKey();
    }

    /**
     *  删除该key对应的对象(SharedPreferences)
     */
    public static void removeValue(Context context,String key){
        if(null==prefs){
            prefs=context.getSharedPreferences(prefsName,Context.MODE_PRIVATE);
        }
        prefs.edit().remove(key).commit();
    }
}
