package soja.security;

import java.security.MessageDigest;

/**
 * MD5 摘要, 结果为32位小写十六进制串
 */
public class MD5 {

    public MD5() {
    }

    /**
     * 取文本(UTF-8)的MD5摘要
     * @param text 文本, null 时返回 null
     * @return 32位小写十六进制串
     */
    public String hashCode(String text) {
        if (text == null)
            return null;
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < digest.length; i++) {
                sb.append(Character.forDigit((digest[i] >> 4) & 0xF, 16));
                sb.append(Character.forDigit(digest[i] & 0xF, 16));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
