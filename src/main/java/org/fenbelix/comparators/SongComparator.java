/*
 * Orders songs by numeric track number, then by title, then by display name, while null songs and
 * songs with neither title nor track number sort last.
 */
package org.fenbelix.comparators;

import java.util.Comparator;

import org.fenbelix.entities.Song;

public class SongComparator implements Comparator<Song> {

	@Override
	public int compare(Song lhs, Song rhs) {
	    int result = 0;

	    // A song counts as empty only when both its title and its track number are null, so either
	    // one is enough to place it.
	    if( lhs == null || ( lhs.getTitle() == null && lhs.getTrackNumber() == null ) ){
	    	result = rhs == null || ( rhs.getTitle() == null && rhs.getTrackNumber() == null ) ? 0 : 1;
	    }
	    else if( rhs == null || ( rhs.getTitle() == null && rhs.getTrackNumber() == null ) ){
	    	result = -1;
	    }
	    else {
	    	
	    	// Track numbers compare numerically, so "2" comes before "10". A missing or non-numeric
	    	// value counts as none: such songs come before the numbered ones and compare by title.
	    	Integer lhsTrackNumer = null;
	    	Integer rhsTrackNumer = null;
	    	try{
	    		if( lhs.getTrackNumber() != null ) lhsTrackNumer = Integer.parseInt(lhs.getTrackNumber());
	    	}
	    	catch(Exception ex){
	    		System.out.println("[SongComparator] Error converting track number. " + lhs.getTitle());
	    	}
	    	try{
	    		if( rhs.getTrackNumber() != null ) rhsTrackNumer = Integer.parseInt(rhs.getTrackNumber());
	    	}
	    	catch(Exception ex){
	    		System.out.println("[SongComparator] Error converting track number. " + rhs.getTitle());
	    	}
	    	if( lhsTrackNumer != null || rhsTrackNumer != null ){
	    		// Example: lhs track 3 against rhs track A1. A1 fails to parse and stays null, so
	    		// the method returns 1 and A1 sorts first.
	    		return lhsTrackNumer == null ? -1 : rhsTrackNumer == null ? 1 : lhsTrackNumer.compareTo(rhsTrackNumer);
	    	}
	    	
	    	if( lhs.getTitle() != null && rhs.getTitle() != null ){
	    			result = lhs.getTitle().compareTo(rhs.getTitle());
	    	}
	    	else if( lhs.getDisplayName() != null && rhs.getDisplayName() != null ){
	    		result = lhs.getDisplayName().compareTo(rhs.getDisplayName());
	    	}
	    }
	    
	    return result;
	}
	
}
