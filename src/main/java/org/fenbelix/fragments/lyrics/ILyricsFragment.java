/*
 * Contract for a serializable fragment that is given the song to show.
 */
package org.fenbelix.fragments.lyrics;

import java.io.Serializable;

import org.fenbelix.entities.Song;

public interface ILyricsFragment extends Serializable {
	public void setSong(Song song);
}
