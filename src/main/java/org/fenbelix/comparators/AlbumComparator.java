/*
 * Orders albums by title, sorting null or untitled albums last and treating them as equal to each
 * other.
 */
package org.fenbelix.comparators;

import java.util.Comparator;

import org.fenbelix.entities.Album;

public class AlbumComparator implements Comparator<Album> {
		  
	@Override
	public int compare(Album lhs, Album rhs) {
	    int result = 0;

	    if( lhs == null || lhs.getTitle() == null ){
	    	result = rhs == null || rhs.getTitle() == null ? 0 : 1;
	    }
	    else if( rhs == null || rhs.getTitle() == null ){
	    	result = -1;
	    }
	    else {
	    	// String.compareTo is case-sensitive, so Zoo sorts before apple.
	    	result = lhs.getTitle().compareTo(rhs.getTitle());
	    }
	    
	    return result;
	}
}
