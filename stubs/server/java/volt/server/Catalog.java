// Stand-in for the Volt server, which can't be had here: the library it serves (artists, albums,
// songs with their audio files, playlists, users), read from a JSON data file, and the JSON shapes
// the app's JsonHelper reads (id, name, title, songCount, trackNumber, length, path, lyrics,
// nested artist and album).
package volt.server;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.function.Predicate;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

final class Catalog {

	record Artist(String id, String name) {}
	record Album(String id, String artist, String title) {}
	/** Length in ms; file relative to the catalog's folder (the shipped files are short silent clips). */
	record Song(String id, String album, String title, int trackNumber, long length, String file, String lyrics) {}
	record Playlist(String id, String title, List<String> songs) {}
	record User(String email, String password, String name) {}
	record Data(List<Artist> artists, List<Album> albums, List<Song> songs, List<Playlist> playlists, List<User> users) {}

	static final ObjectMapper JSON = new ObjectMapper();

	final Data data;
	private final File dir;

	Catalog(File file) throws IOException {
		data = JSON.readValue(file, Data.class);
		dir = file.getAbsoluteFile().getParentFile();
	}

	// ---- lookups: by id, or by name/title in any case ----

	Artist artist(String key) {
		return first(data.artists(), a -> a.id().equals(key) || a.name().equalsIgnoreCase(key));
	}

	Album album(String id) {
		return first(data.albums(), a -> a.id().equals(id));
	}

	Album album(String artistKey, String title) {
		Artist artist = artist(artistKey);
		return artist == null ? null : first(data.albums(), a -> a.artist().equals(artist.id()) && a.title().equalsIgnoreCase(title));
	}

	Playlist playlist(String key) {
		return first(data.playlists(), p -> p.id().equals(key) || p.title().equalsIgnoreCase(key));
	}

	Song song(String id) {
		return first(data.songs(), s -> s.id().equals(id));
	}

	Album albumOf(Song song) {
		return album(song.album());
	}

	Artist artistOf(Album album) {
		return first(data.artists(), a -> a.id().equals(album.artist()));
	}

	Artist artistOf(Song song) {
		return artistOf(albumOf(song));
	}

	File audio(Song song) {
		return new File(dir, song.file());
	}

	boolean login(String email, String password) {
		return email != null && password != null
				&& data.users().stream().anyMatch(u -> u.email().equalsIgnoreCase(email) && u.password().equals(password));
	}

	// ---- selections ----

	List<Song> songs(Predicate<Song> filter) {
		return data.songs().stream().filter(filter).toList();
	}

	/** A playlist's songs, in the playlist's order. */
	List<Song> songs(Playlist playlist) {
		return playlist.songs().stream().map(this::song).filter(s -> s != null).toList();
	}

	List<Artist> artists(List<Song> scope) {
		return data.artists().stream().filter(a -> scope.stream().anyMatch(s -> artistOf(s) == a)).toList();
	}

	/** Albums holding songs of the scope, of one artist or (artist null) of all. */
	List<Album> albums(List<Song> scope, Artist artist) {
		return data.albums().stream()
				.filter(al -> artist == null || al.artist().equals(artist.id()))
				.filter(al -> scope.stream().anyMatch(s -> s.album().equals(al.id()))).toList();
	}

	/** Songs whose artist, album and title together hold every word, in any case. */
	List<Song> search(String words) {
		if (words.isBlank()) {
			return List.of();
		}
		String[] wanted = words.trim().toLowerCase(Locale.ROOT).split("\\s+");
		return songs(s -> {
			Album album = albumOf(s);
			String text = (artistOf(album).name() + " " + album.title() + " " + s.title()).toLowerCase(Locale.ROOT);
			for (String word : wanted) {
				if (!text.contains(word)) {
					return false;
				}
			}
			return true;
		});
	}

	// ---- JSON ----

	ObjectNode json(Artist a) {
		return JSON.createObjectNode().put("id", a.id()).put("name", a.name());
	}

	/** songCount counts the album's songs within the scope the album was listed from. */
	ObjectNode json(Album al, List<Song> scope) {
		ObjectNode o = JSON.createObjectNode().put("id", al.id()).put("title", al.title())
				.put("songCount", scope.stream().filter(s -> s.album().equals(al.id())).count());
		o.set("artist", json(artistOf(al)));
		return o;
	}

	/** path is the song's stream on the host the request came to. */
	ObjectNode json(Song s, String host) {
		ObjectNode o = JSON.createObjectNode().put("id", s.id()).put("title", s.title())
				.put("trackNumber", String.valueOf(s.trackNumber())).put("length", s.length())
				.put("path", "http://" + host + "/volt/api/songs/" + s.id()).put("lyrics", s.lyrics());
		o.set("artist", json(artistOf(s)));
		o.set("album", json(albumOf(s), data.songs()));
		return o;
	}

	ObjectNode json(Playlist p) {
		return JSON.createObjectNode().put("id", p.id()).put("title", p.title());
	}

	ArrayNode artistsJson(List<Artist> artists) {
		ArrayNode a = JSON.createArrayNode();
		artists.forEach(x -> a.add(json(x)));
		return a;
	}

	ArrayNode albumsJson(List<Album> albums, List<Song> scope) {
		ArrayNode a = JSON.createArrayNode();
		albums.forEach(x -> a.add(json(x, scope)));
		return a;
	}

	ArrayNode songsJson(List<Song> songs, String host) {
		ArrayNode a = JSON.createArrayNode();
		songs.forEach(x -> a.add(json(x, host)));
		return a;
	}

	private static <T> T first(List<T> list, Predicate<T> test) {
		return list.stream().filter(test).findFirst().orElse(null);
	}
}
