package jp.cysaria.libs.amazon;

import android.util.Base64;

import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;

/**
 * The checksum ADM sends as adm_message_md5, as Amazon documents it for a message's data:
 * the pairs sorted by key, joined as "key1:value1,key2:value2", MD5 of the UTF-8 bytes, Base64.
 */
public class ADMMD5ChecksumCalculator {

    public String calculateChecksum(final Map<String, String> input) {
        // TreeMap orders String keys as UTF-8 byte order does (outside surrogate pairs).
        final StringBuilder sb = new StringBuilder();
        for (final Map.Entry<String, String> entry : new TreeMap<String, String>(input).entrySet()) {
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(entry.getKey()).append(':').append(entry.getValue());
        }
        try {
            final MessageDigest md = MessageDigest.getInstance("MD5");
            return Base64.encodeToString(md.digest(sb.toString().getBytes("UTF-8")), Base64.NO_WRAP);
        } catch (final Exception e) {
            throw new RuntimeException(e);
        }
    }
}
