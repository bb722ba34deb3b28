/*
 * Holds one RSA public key in a lazily created singleton and uses it to encrypt and decrypt with
 * RSA/ECB/PKCS1Padding. The key is a hex string of X.509-encoded bytes, set through
 * setPublicKeyString or, when none is given, read from Tools.getInstance().getPublicKey().
 * Ciphertext travels as uppercase hex, made by toHex and parsed by toBytes. Every error is
 * swallowed, and the methods signal failure by returning null or false.
 */
package cn.lansabex.tools;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class RSAManage {

    static RSAManage manage = null;

    private PublicKey mpublicKey;

    private RSAManage() {
    }

    public static RSAManage getInstance() {
        if (manage == null) {
            manage = new RSAManage();
        }
        return manage;
    }

    /**
     * Each pair of hex digits becomes one byte, and values above 0x7f are moved into Java's signed
     * range: "FF" gives 255-256 = -1. An odd trailing character is ignored.
     */
    public static byte[] toBytes(String hs) {
        int len = hs.length() / 2;
        byte[] ret = new byte[len];
        for (int i = 0; i < len; i++) {
            int ch = Integer.valueOf(hs.substring(i * 2, i * 2 + 2), 16);
            if (ch > 0x7f) {
                ret[i] = (byte) (ch - 0x100);
            } else {
                ret[i] = (byte) ch;
            }
        }
        return ret;
    }

    /**
     * Returns null if the hex or key bytes fail to parse.
     */
    private PublicKey getPublicKey(String key) {
        PublicKey key1 = null;
        try {
            byte[] keyBytes;
            keyBytes = toBytes(key);
            X509EncodedKeySpec keySpec = new X509EncodedKeySpec(keyBytes);
            String algorithm = "RSA";
            KeyFactory keyFactory = KeyFactory.getInstance(algorithm);
            System.out.println(keyFactory.getAlgorithm());
            key1 = keyFactory.generatePublic(keySpec);
        } catch (Exception e) {
        }
        return key1;
    }

    /**
     * A null argument falls back to the key from Tools. Returns whether a key was parsed,
     * replacing any earlier key either way.
     */
    public boolean setPublicKeyString(String keyHex) {
        if (keyHex != null) {
            mpublicKey = getPublicKey(keyHex);
        } else {
            mpublicKey = getPublicKey(Tools.getInstance().getPublicKey());
        }
        return mpublicKey != null;
    }

    /**
     * Loads the Tools key only when none is set, and returns null when neither is available or
     * when encryption fails. data.getBytes() uses the platform default charset.
     */
    public String publicEncode(String data) {
        String s = null;
        try {
            if (mpublicKey == null) {
                if (Tools.getInstance().getPublicKey() == null) {
                    return s;
                }
                mpublicKey = getPublicKey(Tools.getInstance().getPublicKey());
            }

            String transformation = "RSA/ECB/PKCS1Padding";

            Cipher cipher = Cipher.getInstance(transformation);

            byte[] plainText = data.getBytes();
            cipher.init(Cipher.ENCRYPT_MODE, mpublicKey);
            byte[] enBytes = cipher.doFinal(plainText);
            s = toHex(enBytes);
        } catch (Exception e) {
        }
        return s;
    }

    /**
     * Each byte is made unsigned and written as two hex digits: -1 becomes 255 and "ff", 10
     * becomes "a" padded to "0a", and uppercasing gives "FF0A".
     */
    public static String toHex(byte[] bytes) {

        StringBuffer buf = new StringBuffer("");
        int i;
        for (int offset = 0; offset < bytes.length; offset++) {
            i = bytes[offset];
            if (i < 0)
                i += 256;
            if (i < 16)
                buf.append("0");
            buf.append(Integer.toHexString(i));
        }
        return buf.toString().toUpperCase();
    }


    /**
     * Unlike publicEncode, it does not fall back to the Tools key and returns null when no key is
     * set. The text is built with the platform default charset.
     */
    public String publicDecode(String dataHex) {
        String s = null;
        try {
            if (mpublicKey == null) {
                return null;
            }

            byte[] de64byte;
            byte[] deBytes;
            String transformation = "RSA/ECB/PKCS1Padding";

            Cipher cipher = Cipher.getInstance(transformation);
            de64byte = toBytes(dataHex);
            cipher.init(Cipher.DECRYPT_MODE, mpublicKey);
            deBytes = cipher.doFinal(de64byte);
            s = new String(deBytes);

        } catch (Exception e) {
        }
        return s;
    }

}
