/*
 * Holds a playlist's title and its ordered songs as one serializable value. The spinner shows it
 * through toString, which gives the title.
 */
package org.fenbelix.dto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.fenbelix.entities.Song;

/**
 * A playlist with its songs in order, as the player and the Lists tab hold it.
 * 
 */
public class PlaylistDTO implements Serializable {

	private static final long serialVersionUID = -2897611593021843357L;

	private String title;
	/**
	 * The list starts empty, so getSongs returns a list unless null is set.
	 */
	private List<Song> songs = new ArrayList<Song>();

	public PlaylistDTO() {
	}

	public PlaylistDTO(final String title) {
		this.title = title;
	}

	public PlaylistDTO(final String title, final List<Song> songs) {
		this.title = title;
		// The caller's list is kept as is, so later changes made through either reference are seen
		// by both.
		this.songs = songs;
	}

	public String getTitle() {
		return this.title;
	}

	public void setTitle(final String title) {
		this.title = title;
	}

	public List<Song> getSongs() {
		return this.songs;
	}

	public void setSongs(final List<Song> songs) {
		this.songs = songs;
	}

	@Override
	public String toString() {
		return this.title;
	}
}
