package org.fenbelix.comparators;

import java.util.Comparator;

import org.fenbelix.entities.Song;

public class SongComparator implements Comparator<Song> {

	/**
	 * A song counts as usable if it has a title or a track number, and unusable songs sort last.
	 */
	@Override
	public int compare(Song lhs, Song rhs) {
	    int result = 0;

	    if( lhs == null || ( lhs.getTitle() == null && lhs.getTrackNumber() == null ) ){
	    	result = 1;
	    }
	    else if( rhs == null || ( rhs.getTitle() == null && rhs.getTrackNumber() == null ) ){
	    	result = -1;
	    }
	    else {
	    	
	    	try{
		    	// Track numbers compare numerically, so "2" comes before "10". A non-numeric value
		    	// falls through to comparing titles.
		    	if( lhs.getTrackNumber() != null && rhs.getTrackNumber() != null ){
		    		Integer lhsTrackNumer = Integer.parseInt(lhs.getTrackNumber());
		    		Integer rhsTrackNumer = Integer.parseInt(rhs.getTrackNumber());
		    		return lhsTrackNumer.compareTo(rhsTrackNumer);
		    	}
	    	}
	    	catch(Exception ex){
	    		System.out.println("[SongComparator] Error converting track numbers. " + lhs.getTitle() + " and " + rhs.getTitle());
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
