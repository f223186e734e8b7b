package org.alrovex.applet.tools;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * SHA-1 digest of a text, as the Jabber digest logon needs it. The work is handed on to
 * java.security.MessageDigest.
 * <br>SHA1 sha = new SHA1(); sha.init(); sha.updateASCII(text); sha.finish(); sha.digout();
 */
public class SHA1 {
    private MessageDigest moDigest;
    private byte[] mbDigest;

    /**
     * Starts a new digest.
     */
    public void init() throws NoSuchAlgorithmException {
        // Every Java platform must provide SHA-1, so this throw is not expected in practice.
        moDigest = MessageDigest.getInstance("SHA-1");
        mbDigest = null;
    }

    /**
     * Adds the text to the digest.
     */
    public void updateASCII(String sText) {
        // Despite the name, the text is encoded as UTF-8; for ASCII text the bytes are the same.
        // init() must come first.
        moDigest.update(sText.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Ends the digest.
     */
    public void finish() {
        // digest() also resets the MessageDigest, so later updates start a new digest.
        mbDigest = moDigest.digest();
    }

    /**
     * Returns the digest as 40 lowercase hex digits.
     */
    public String digout() {
        // Calling this before finish() throws, because mbDigest is still null.
        StringBuffer sb = new StringBuffer(40);
        for (int i = 0; i < mbDigest.length; i++) {
            // The & 0xf drops the sign bits of a negative byte. For example, 0xAB shifted gives
            // -6, which masks to 10 and prints "ab".
            sb.append(Character.forDigit((mbDigest[i] >> 4) & 0xf, 16));
            sb.append(Character.forDigit(mbDigest[i] & 0xf, 16));
        }
        return sb.toString();
    }
}
