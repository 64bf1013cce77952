/*
 * Encrypts and decrypts text with DES in ECB mode with PKCS5 padding. The 8-byte key comes from
 * the start of the MD5 digest of the key text. Ciphertext travels as an uppercase hex string, and
 * decrypt parses the hex back before running a cipher built the same way.
 */
package soja.security;

import java.security.MessageDigest;
import java.util.HexFormat;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import soja.base.SojaEncrypt;

/**
 * DES 加密(DES/ECB/PKCS5Padding). 密钥为任意长度的文本, 取其MD5摘要的前8字节;
 * 密文为十六进制串. 换了密钥解密时抛出异常.
 */
public class DES implements SojaEncrypt {
    private String key = "";

    public DES() {
    }

    public String getName() {
        return "DES";
    }

    public void setKey(String key) {
        this.key = key;
    }

    /**
     * A new Cipher is built per call, so no cipher state is shared between calls or threads. The
     * 16-byte MD5 digest supplies the 8 key bytes from its start.
     */
    private Cipher getCipher(int mode) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(digest, 0, 8, "DES"));
        return cipher;
    }

    public String encrypt(String text) throws Exception {
        if (text == null)
            return null;
        // Padding always adds 1 to 8 bytes. "hello" (5 bytes) becomes one 8-byte block, which is
        // 16 hex characters, and an 8-byte text becomes 32.
        return HexFormat.of().withUpperCase().formatHex(getCipher(Cipher.ENCRYPT_MODE).doFinal(text.getBytes("UTF-8")));
    }

    public String decrypt(String text) throws Exception {
        if (text == null)
            return null;
        // Each pair of hex characters forms one byte. An odd-length string loses its last
        // character, and parseInt accepts both upper and lower case.
        byte[] bytes = new byte[text.length() / 2];
        for (int i = 0; i < bytes.length; i++)
            bytes[i] = (byte) Integer.parseInt(text.substring(i * 2, i * 2 + 2), 16);
        // A wrong key usually leaves invalid padding, so doFinal throws instead of returning
        // garbage.
        return new String(getCipher(Cipher.DECRYPT_MODE).doFinal(bytes), "UTF-8");
    }
}
