package com.intuit.dms.framework.unitools.charset;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * Character set of host data.
 */
public final class CharsetUtils {

    private CharsetUtils() {
    }

    /**
     * @return the charset host text is exchanged in: ISO-8859-1, where each character up to 0xFF is
     *         one byte, so the UniVerse marks (0xFB-0xFF) pass unchanged.
     */
    public static Charset getStandardCharset() {
        return StandardCharsets.ISO_8859_1;
    }
}
