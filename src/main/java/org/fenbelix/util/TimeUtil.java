/*
 * Formats a millisecond duration as mm:ss, or as hh:mm:ss when it is at least an hour.
 */
package org.fenbelix.util;

import java.io.Serializable;

public class TimeUtil implements Serializable {
	
	private static final long serialVersionUID = 6506948105173676013L;
	
	
	// =================================================================
	
	public TimeUtil() {
	}
	
	
	// =================================================================
	
	public static String getTimeString(long millis) {
	     StringBuffer buf = new StringBuffer();

	     // Example: 3723000 ms gives 1 hour, 2 minutes and 3 seconds, so "01:02:03", while 75000
	     // ms gives "01:15". Leftover milliseconds are dropped.
	     int hours = (int) (millis / (1000 * 60 * 60));
	     int minutes = (int) ((millis % (1000 * 60 * 60)) / (1000 * 60));
	     int seconds = (int) (((millis % (1000 * 60 * 60)) % (1000 * 60)) / 1000);
	     
	     if (hours > 0) {
		     buf
	         .append(String.format("%02d", hours))
	         .append(":");
	     }
	     
	     buf
	         .append(String.format("%02d", minutes))
	         .append(":")
	         .append(String.format("%02d", seconds));

	     return buf.toString();
	}
	
	// =================================================================
	

}
