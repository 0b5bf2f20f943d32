/*
 * Orders artists by name, sorting null or nameless artists last and treating them as equal to each
 * other.
 */
package org.fenbelix.comparators;

import java.util.Comparator;

import org.fenbelix.entities.Artist;

public class ArtistComparator implements Comparator<Artist> {
	
	@Override
	public int compare(Artist lhs, Artist rhs) {
	    int result = 0;

	    if( lhs == null || lhs.getName() == null ){
	    	result = rhs == null || rhs.getName() == null ? 0 : 1;
	    }
	    else if( rhs == null || rhs.getName() == null ){
	    	result = -1;
	    }
	    else {
	    	// String.compareTo is case-sensitive, so Zoo sorts before apple.
	    	result = lhs.getName().compareTo(rhs.getName());
	    }
	    
	    return result;
	}
}
