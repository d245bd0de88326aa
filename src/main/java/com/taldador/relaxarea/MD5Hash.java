package com.taldador.relaxarea;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

public class MD5Hash {
    public static String main(String[] args) {
        // Only args[0] is used, so an empty array throws.
        return md5(implode(args[0], "YOUR_SECRET_KEY"));
    }

    private static String md5(String str) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(str.getBytes());
            byte[] byteData = md.digest();
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < byteData.length; i++) {
                // Masking with 0xFF turns negative digest bytes into 0..255, each written as two hex
                // digits.
                hexString.append(String.format("%02x", 0xFF & byteData[i]));
            }

            return hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // Returned only when MD5 is unavailable.
        return "";
    }

    /**
     * Cuts text into 5-character pieces and appends key after each. "abcdefg" becomes "abcde" +
     * key + "fg" + key. Empty input gives "".
     */
    public static String implode(String text, String key) {
        List<String> part = new ArrayList<String>();
        int pieceLength = 5;
        int sL = text.length();
        for (int j = 0; j < sL; j += 5) {
            if ((j + 5) > sL) {
                pieceLength = sL - j;
            }
            part.add(new String(text.toCharArray(), j, pieceLength));
        }
        String out = "";
        for (String line : part) {
            out += line + key;
        }
        return out;
    }
}
