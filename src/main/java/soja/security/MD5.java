package soja.security;

import java.security.MessageDigest;
import java.util.HexFormat;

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
            return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8")));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
