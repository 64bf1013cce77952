/*
 * Converts text to a string of three-digit decimal groups and back, using the characters of key,
 * which both sides must share via setKey. encrypt writes a random salt group, one shifted group
 * per character and a weighted checksum group; decrypt checks the checksum, reads the salt and
 * reverses each shift.
 */
package soja.security;

import soja.base.RandomStrg;
import soja.base.SojaEncrypt;

public class DS implements SojaEncrypt{
    private String key = "DS_KEY_PLACEHOLDER";
    public DS() {
    }

    public String getName()
    {
        return "DS";
    }

    public void setKey(String key)
    {
        this.key = key;
    }

    public String encrypt(String text) throws Exception
    {
        if(text == null)
            return null;
        int diPassLen = key.length();
        int diPass[] = new int[diPassLen];
        for(int i = 0; i < diPassLen; i++)
            diPass[i] = key.charAt(i);

        String dsEnStr;
        RandomStrg rstr = new RandomStrg();
        rstr.setCharset("0-9");
        rstr.setLength(3);
        try
        {
            rstr.generateRandomObject();
            dsEnStr = rstr.getRandom();
        }
        catch(Exception e)
        {
            dsEnStr = "711";
        }
        // The salt is 0 to 299, so the fallback "711" gives 111.
        int diKey = Integer.parseInt(dsEnStr) % 300;
        // text with characters from 256 on is taken as its UTF-8 bytes, marked by adding 300 to the key
        boolean lb_Wide = text.chars().anyMatch(ch -> ch >= 256);
        if(lb_Wide)
            text = new String(text.getBytes("UTF-8"), "ISO-8859-1");
        // The salt group is padded to three digits: 111 gives "111", or "411" for wide text.
        dsEnStr = (new StringBuffer("000")).append(String.valueOf(lb_Wide ? diKey + 300 : diKey)).toString();
        dsEnStr = dsEnStr.substring(dsEnStr.length() - 3);
        for(int i = 0; i < text.length(); i++)
        {
            int j = text.charAt(i);
            // Character i uses key character i+1, the same one decrypt picks for group i+1; the
            // sum wraps into 0..255.
            j += diPass[(i + 1) % diPassLen];
            if(j >= 256)
                j -= 256;
            // Example: 'A' (65) with key character 100 and salt 111 gives 165+222=387, and the
            // maximum 255+598 still fits three digits.
            j += diKey * 2;
            String dsAChar = (new StringBuffer("000")).append(String.valueOf(j)).toString();
            dsAChar = dsAChar.substring(dsAChar.length() - 3);
            dsEnStr = (new StringBuffer(String.valueOf(dsEnStr))).append(dsAChar).toString();
        }

        int i_Crc = 0;
        for(int i = 0; i < dsEnStr.length(); i++)
            i_Crc += (i % 10 + 1) * dsEnStr.charAt(i);

        String dsAChar = (new StringBuffer("000")).append(String.valueOf(i_Crc % 1000)).toString();
        dsAChar = dsAChar.substring(dsAChar.length() - 3);
        return (new StringBuffer(String.valueOf(dsEnStr))).append(dsAChar).toString();
    }

    public String decrypt(String text) throws Exception
    {
        if(text == null)
            return null;
        String dsDenStr = "";
        int diPassLen = key.length();
        int i_Crc = 0;
        for(int i = 0; i < text.length() - 3; i++)
            i_Crc += (i % 10 + 1) * text.charAt(i);

        String ls_StringCrc = text.substring(text.length() - 3);
        int li_StringCrc = Integer.parseInt(ls_StringCrc);
        // A checksum mismatch returns an empty string, not an exception.
        if(li_StringCrc != i_Crc % 1000)
            return "";
        int diPass[] = new int[diPassLen];
        for(int i = 0; i < diPassLen; i++)
            diPass[i] = key.charAt(i);

        int li_Key = Integer.parseInt(text.substring(0, 3));
        // 411 % 300 gives back salt 111, with or without the wide marker.
        int diKey = li_Key % 300 * 2;
        // Skips the first (salt) and last (checksum) groups.
        for(int i = 1; i < text.length() / 3 - 1; i++)
        {
            int diStr = Integer.parseInt(text.substring(i * 3, i * 3 + 3));
            int j = diStr - diPass[i % diPassLen] - diKey;
            // Example: 200 with key 100 wrapped to 44 and was stored as 266; 266-100-222=-56, plus
            // 256 gives 200.
            if(j < 0)
                j += 256;
            dsDenStr = (new StringBuffer(String.valueOf(dsDenStr))).append((char)j).toString();
        }

        if(li_Key >= 300)
            dsDenStr = new String(dsDenStr.getBytes("ISO-8859-1"), "UTF-8");
        return dsDenStr.trim();
    }
}
