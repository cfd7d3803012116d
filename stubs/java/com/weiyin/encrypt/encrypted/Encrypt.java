/*
 * Stand-in for the app maker's Encrypt library, written from its callers (HttpUtil, CanlendarViewGoup):
 * time is a clock offset in ms as a decimal string ("0": none), getToken hashes the given string
 * (SHA-256, lower-case hex) and getVersion names the client version sent in a header.
 */
package com.weiyin.encrypt.encrypted;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Encrypt {
    private static final String VERSION = "1.0";
    private static final Encrypt INSTANCE = new Encrypt();
    public String time = "0";

    private Encrypt() {
    }

    public static Encrypt getInstance() {
        return INSTANCE;
    }

    public String getToken(String value) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(value.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public String getVersion() {
        return VERSION;
    }
}
