/*
 * Saves and reads login data in a private SharedPreferences file, encrypting string values with
 * AES under a key derived from the Wi-Fi MAC address. encode hashes the hex seed from getDeviceId
 * with SHA-256 into the key and stores the cipher text Base64-encoded, and getStoredValue reverses
 * this through decode. Flags and the login-type ordinal are stored unencrypted, and deleteData
 * wipes the whole file.
 */
package de.torralor.app.mybrunner.handler;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.util.Base64;

import de.torralor.app.mybrunner.enums.LoginTypes;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class LoginHandler {
    /**
     * Every method opens this one file in MODE_PRIVATE.
     */
    private final static String PREFS_NAME = "preffile";

    /**
     * EMAIL, CODE, TOKEN and VNC keys hold encrypted text, LOGIN holds an int ordinal, and the
     * LOGINSTORED keys hold booleans.
     */
    public final static String EMAIL = "email";
    public final static String CODE = "code";
    public final static String TOKEN = "tkn";
    public final static String VNC = "vnc";
    public final static String LOGIN = "login";
    public final static String LOGINSTORED_VNC = "login_vnc";
    public final static String LOGINSTORED_CLASSIC = "login_classic";

    /**
     * Each pair of hex digits becomes one byte, e.g. "0A1F" gives {10, 31}, and "FF" gives 255,
     * stored as -1. Odd length drops the last digit, and a non-hex digit throws
     * NumberFormatException.
     */
    private static byte[] hexStringToByteArray(String s) {
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) {
            int index = i * 2;
            int v = Integer.parseInt(s.substring(index, index + 2), 16);
            b[i] = (byte) v;
        }
        return b;
    }

    private static SecretKeySpec getSecretKeySpec(String seed) throws Throwable {
        // Colons are stripped before parsing, so "0A:1F" becomes "0A1F".
        byte[] bSeed = hexStringToByteArray(seed.replace(":", ""));
        MessageDigest sha = MessageDigest.getInstance("SHA-256");
        // The digest is always 32 bytes, giving a 256-bit AES key whatever the seed length.
        byte[] key = sha.digest(bSeed);
        SecretKeySpec skey = new SecretKeySpec(key, "AES");
        return skey;
    }

    private static String encode(String value, String key) throws Throwable {
        // Plain "AES" takes the provider's default mode and padding; decode uses the same string
        // so both sides match.
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.ENCRYPT_MODE, getSecretKeySpec(key));
        // Encrypts the value's bytes in the default charset, UTF-8 on Android, then Base64-encodes
        // the result for storage as text.
        String encryptedValue = new String(Base64.encode(cipher.doFinal(value.getBytes()), Base64.DEFAULT));
        return encryptedValue;
    }

    private static String decode(String value, String key) throws Throwable {
        byte[] encryptedValue = Base64.decode(value, Base64.DEFAULT);
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.DECRYPT_MODE, getSecretKeySpec(key));
        String decryptedValue = new String(cipher.doFinal(encryptedValue));
        return decryptedValue;
    }

    /**
     * Writes the login type, flag and all three encrypted values in one commit. A null argument
     * throws inside encode before commit, so nothing is written.
     */
    public static void storeDataClassic(Context context, LoginTypes type, String EMailAdress, String loginCode, String token) throws Throwable {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        // All three values are encrypted with the same address-derived key.
        String codeE = encode(loginCode, getDeviceId(context));
        String eMailE = encode(EMailAdress, getDeviceId(context));
        String tknE = encode(token, getDeviceId(context));

        editor.putInt(LOGIN, type.ordinal());
        editor.putBoolean(LOGINSTORED_CLASSIC, true);
        editor.putString(EMAIL, eMailE);
        editor.putString(CODE, codeE);
        editor.putString(TOKEN, tknE);
        editor.commit();
    }

    /**
     * Touches only the VNC keys and the login type, leaving saved classic values in place.
     */
    public static void storeDataVNC(Context context, LoginTypes type, String vnc) throws Throwable {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        String vncE = encode(vnc, getDeviceId(context));

        editor.putInt(LOGIN, type.ordinal());
        editor.putBoolean(LOGINSTORED_VNC, true);
        editor.putString(VNC, vncE);
        editor.commit();
    }

    /**
     * Removes every key, so both saved logins and the login type are lost together.
     */
    public static void deleteData(Context context) throws Throwable {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        editor.clear();
        editor.commit();
    }

    public static String getStoredValue(Context context, String name) throws Throwable {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // A missing key yields the empty default, which is still passed to decode; callers check
        // the LOGINSTORED flags first.
        String valueE = prefs.getString(name, "");

        String value = decode(valueE, getDeviceId(context));
        return value;
    }

    public static int getStoredIntValue(Context context, String name) throws Throwable {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // -1 when absent, which is distinct from every ordinal.
        int value = prefs.getInt(name, -1);

        return value;
    }

    public static boolean getStoredBoolValue(Context context, String name) throws Throwable {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // False when absent, so an unsaved login reads as not stored.
        boolean value = prefs.getBoolean(name, false);

        return value;
    }

    /**
     * Wraps the six address bytes in three fixed bytes on each side, giving 12 hex pairs for
     * getSecretKeySpec.
     */
    private static String getDeviceId(Context context) {
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // The key depends on this address, so values saved under one reported address do not
        // decrypt to the same text under another.
        String mac = wifi.getConnectionInfo().getMacAddress();
        // Without Wi-Fi there may be no address; the seed takes the placeholder Android reports.
        return "4F:6A:36:" + (mac == null ? "02:00:00:00:00:00" : mac) + ":3F:78:BC";
    }
}
