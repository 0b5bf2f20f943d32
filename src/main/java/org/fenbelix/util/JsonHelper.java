/*
 * Converts server JSON objects into Artist, Album, Song and Playlist entities. Each field is read
 * in its own try block: a missing or mistyped field is logged through VoltApplication.log and left
 * unset, and the remaining fields still load. toSong builds its nested artist and album through
 * toArtist and toAlbum. Every method therefore returns a possibly partial entity rather than
 * failing on one bad field.
 */
package org.fenbelix.util;

import java.io.Serializable;

import org.json.JSONObject;
import org.fenbelix.VoltApplication;
import org.fenbelix.entities.Album;
import org.fenbelix.entities.Artist;
import org.fenbelix.entities.Playlist;
import org.fenbelix.entities.Song;

public class JsonHelper implements Serializable {

	public static Artist toArtist(JSONObject o) {
		Artist res = new Artist();
		try {
			// The id comes from "id" when that key exists, else from "_id". If neither exists,
			// getString throws and the id stays unset.
			String serverId = o.has("id") ? o.getString("id") : o.getString("_id");
			res.setServerId(serverId);
		} catch (Exception e) {
			VoltApplication.log("[JsonHelper][toArtist] Error parsing id");
		}
		try {
			// A missing name leaves the artist's name unset and is logged.
			String name = o.getString("name");
			res.setName(name);
		} catch (Exception e) {
			VoltApplication.log("[JsonHelper][toArtist] Error parsing name");
		}
		return res;
	}
	
	public static Album toAlbum(JSONObject o) {
		Album res = new Album();
		try {
			String id = o.has("id") ? o.getString("id") : o.getString("_id");
			res.setServerId(id);
		} catch (Exception e) {
			VoltApplication.log("[JsonHelper][toAlbum] Error parsing id");
		}
		try {
			String title = o.getString("title");
			res.setTitle(title);
		} catch (Exception e) {
			VoltApplication.log("[JsonHelper][toAlbum] Error parsing title");
		}
		try {
			// songCount must be numeric; otherwise the exception is logged and the count stays
			// unset.
			Integer songCount = o.getInt("songCount");
			res.setSongCount(songCount);
		} catch (Exception e) {
			VoltApplication.log("[JsonHelper][toAlbum] Error parsing songCount");
		}
		return res;
	}
	
	public static Song toSong(JSONObject o) {
		Song res = new Song();
		try {
			String id = o.has("id") ? o.getString("id") : o.getString("_id");
			res.setServerId(id);
		} catch (Exception e) {
			VoltApplication.log("[JsonHelper][toSong] Error parsing id");
		}
		try {
			String title = o.getString("title");
			res.setTitle(title);
		} catch (Exception e) {
			VoltApplication.log("[JsonHelper][toSong] Error parsing title");
		}
		try {
			String path = o.getString("path");
			res.setPath(path);
		} catch (Exception e) {
			VoltApplication.log("[JsonHelper][toSong] Error parsing path");
		}
		try {
			// The track number is kept as text, not parsed into a number.
			String trackNumber = o.getString("trackNumber");
			res.setTrackNumber(trackNumber);
		} catch (Exception e) {
			VoltApplication.log("[JsonHelper][toSong] Error parsing trackNumber");
		}
		try {
			// The length is read as a long in whatever unit the server sends.
			Long length = o.getLong("length");
			res.setLength(length);
		} catch (Exception e) {
			VoltApplication.log("[JsonHelper][toSong] Error parsing length");
		}
		try {
			String lyrics = o.getString("lyrics");
			res.setLyrics(lyrics);
		} catch (Exception e) {
			VoltApplication.log("[JsonHelper][toSong] Error parsing lyrics");
		}
		// The nested artist is parsed only when the key exists, so an absent artist is not logged.
		// A value that is not an object throws inside the try block and is logged.
		if(o.has("artist"))
			try {
				JSONObject artistObj = o.getJSONObject("artist");
				Artist artist = JsonHelper.toArtist(artistObj);
				res.setArtist(artist);
			} catch (Exception e) {
				VoltApplication.log("[JsonHelper][toSong] Error parsing artist");
			}
		// The album is handled the same way as the artist above.
		if(o.has("album"))
			try {
				JSONObject albumObj = o.getJSONObject("album");
				Album album = JsonHelper.toAlbum(albumObj);
				res.setAlbum(album);
			} catch (Exception e) {
				VoltApplication.log("[JsonHelper][toSong] Error parsing album");
			}
		return res;
	}
	
	public static Playlist toPlaylist(JSONObject o) {
		Playlist res = new Playlist();
		try {
			// Playlists carry only an id and a title; any other keys are ignored.
			String id = o.has("id") ? o.getString("id") : o.getString("_id");
			res.setServerId(id);
		} catch (Exception e) {
			VoltApplication.log("[JsonHelper][toPlaylist] Error parsing id");
		}
		try {
			String title = o.getString("title");
			res.setTitle(title);
		} catch (Exception e) {
			VoltApplication.log("[JsonHelper][toPlaylist] Error parsing title");
		}
		return res;
	}
}
