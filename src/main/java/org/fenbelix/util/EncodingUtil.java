/*
 * Repairs text whose UTF-8 bytes were decoded as Latin-1. fixEncoding turns the string back into
 * its raw bytes, and decodes them as UTF-8 only if validUTF8 accepts them. Any other string comes
 * back unchanged.
 */
package org.fenbelix.util;

import java.io.UnsupportedEncodingException;

public class EncodingUtil {

	public static String fixEncoding(String latin1) {
	    try {
	        // Latin-1 maps each char below 256 to one byte, so this recovers the bytes as
	        // received.
	        byte[] bytes = latin1.getBytes("ISO-8859-1");
	        if (validUTF8(bytes))
	            return new String(bytes, "UTF-8");
	        else
	            return latin1;
	    } catch (UnsupportedEncodingException e) {
	        // Impossible, throw unchecked
	        throw new IllegalStateException("No Latin1 or UTF-8: " + e.getMessage());
	    }
	}

	/**
	 * Checks byte structure only: each 2-, 3- or 4-byte leading byte must be followed by that many
	 * bytes of the form 10xxxxxx. A leading byte order mark is skipped.
	 */
	public static boolean validUTF8(byte[] input) {
	    int i = 0;
	    // Check for BOM
	    if (input.length >= 3 && (input[0] & 0xFF) == 0xEF 
	        && (input[1] & 0xFF) == 0xBB && (input[2] & 0xFF) == 0xBF) {
	        i = 3;
	    }

	    int end;
	    for (int j = input.length; i < j; ++i) {
	        // The byte is sign-extended, but each mask below tests only low bits, so the result is
	        // unaffected.
	        int octet = input[i];
	        if ((octet & 0x80) == 0) {
	            continue; // ASCII
	        }

	        // Check for UTF-8 leading byte
	        if ((octet & 0xE0) == 0xC0) {
	            // For 0xC3 0xA9, 0xC3 & 0xE0 gives 0xC0, so one trailing byte is needed; 0xA9 &
	            // 0xC0 gives 0x80 and passes.
	            end = i + 1;
	        } else if ((octet & 0xF0) == 0xE0) {
	            end = i + 2;
	        }
	        else if ((octet & 0xF8) == 0xF0) {
	            end = i + 3;
	        } else {
	            return false;
	        }

	        // The loop leaves i on the last trailing byte, and the for loop's ++i then steps past
	        // it.
	        while (i < end) {
	            i++;
	            if (i >= input.length) {
	                // Truncated multi-byte sequence
	                return false;
	            }
	            octet = input[i];
	            if ((octet & 0xC0) != 0x80) {
	                // Not a valid trailing byte
	                return false;
	            }
	        }
	    }
	    return true;
	}
}
