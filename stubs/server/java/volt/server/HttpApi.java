// Stand-in for the Volt server, which can't be had here: its HTTP side, as the app calls it
// (VoltClient, AuthenticationClient, the streaming and download tasks): the JSON library under
// /volt/api, the audio bytes with Range, and the sign-in POST /lyricist/svc/auth/login.
// Handed on to NanoHTTPD; VoltServerStub hands it the connections.
package volt.server;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.Socket;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.fasterxml.jackson.databind.JsonNode;

import fi.iki.elonen.NanoHTTPD;
import fi.iki.elonen.NanoHTTPD.Response.Status;
import volt.server.Catalog.Album;
import volt.server.Catalog.Artist;
import volt.server.Catalog.Playlist;
import volt.server.Catalog.Song;

final class HttpApi extends NanoHTTPD {

	private static final String API = "/volt/api/";
	private static final Pattern RANGE = Pattern.compile("bytes=(\\d*)-(\\d*)");

	private final Catalog catalog;

	HttpApi(Catalog catalog) {
		super("127.0.0.1", 0); // never started: VoltServerStub accepts and hands over the connections
		this.catalog = catalog;
	}

	/** Serves HTTP requests on an accepted connection whose first bytes are still in {@code in}, as NanoHTTPD.start() would. */
	void serve(Socket socket, InputStream in) throws Exception {
		socket.setSoTimeout(SOCKET_READ_TIMEOUT);
		HTTPSession session = new HTTPSession(new DefaultTempFileManager(), in, socket.getOutputStream(), socket.getInetAddress());
		while (!socket.isClosed()) {
			session.execute(); // one request each; throws when the client closes or idles out
		}
	}

	@Override
	public Response serve(IHTTPSession session) {
		String uri = session.getUri();
		try {
			if (session.getMethod() == Method.POST && uri.equals("/lyricist/svc/auth/login")) {
				return login(session);
			}
			if ((session.getMethod() == Method.GET || session.getMethod() == Method.HEAD) && uri.startsWith(API)) {
				Response r = api(uri.substring(API.length()).split("/", -1), session);
				if (r != null) {
					return r;
				}
			}
			return new Response(Status.NOT_FOUND, MIME_PLAINTEXT, "Not found: " + uri);
		} catch (Exception e) {
			return new Response(Status.INTERNAL_ERROR, MIME_PLAINTEXT, String.valueOf(e));
		}
	}

	/** The form fields email and password: a token for a catalog user with that password, else an empty body. */
	private Response login(IHTTPSession session) throws Exception {
		session.parseBody(new HashMap<>());
		if (catalog.login(session.getParms().get("email"), session.getParms().get("password"))) {
			return new Response(Status.OK, MIME_PLAINTEXT, UUID.randomUUID().toString());
		}
		return new Response(Status.FORBIDDEN, MIME_PLAINTEXT, "");
	}

	/** p: the path below /volt/api/, split at "/". Null when no route matches. */
	private Response api(String[] p, IHTTPSession session) throws Exception {
		String host = session.getHeaders().getOrDefault("host", "127.0.0.1");
		List<Song> all = catalog.data.songs();
		switch (p[0] + "/" + p.length) {
			case "playlists/1": {
				var a = Catalog.JSON.createArrayNode();
				catalog.data.playlists().forEach(x -> a.add(catalog.json(x)));
				return json(a);
			}
			case "playlistArtists/2": {
				Playlist pl = catalog.playlist(p[1]);
				return pl == null ? missing("[]") : json(catalog.artistsJson(catalog.artists(catalog.songs(pl))));
			}
			case "playlistAlbums/3": { // artist "null": the playlist's albums of every artist
				Playlist pl = catalog.playlist(p[1]);
				Artist ar = p[2].equals("null") ? null : catalog.artist(p[2]);
				if (pl == null || ar == null && !p[2].equals("null")) {
					return missing("[]");
				}
				List<Song> scope = catalog.songs(pl);
				return json(catalog.albumsJson(catalog.albums(scope, ar), scope));
			}
			case "playlistAlbum/3", "playlistAlbum/4": { // album by id, "null" (all) or artist/title
				Playlist pl = catalog.playlist(p[1]);
				boolean wholeList = p.length == 3 && p[2].equals("null");
				Album al = wholeList ? null : p.length == 3 ? catalog.album(p[2]) : catalog.album(p[2], p[3]);
				if (pl == null || al == null && !wholeList) {
					return missing("[]");
				}
				return json(catalog.songsJson(catalog.songs(pl).stream().filter(s -> al == null || s.album().equals(al.id())).toList(), host));
			}
			case "songs/2":
				return stream(catalog.song(p[1]), session);
			default:
				return p[0].equals("browser") && p.length > 1 ? browser(p, session, host, all) : null;
		}
	}

	private Response browser(String[] p, IHTTPSession session, String host, List<Song> all) throws Exception {
		switch (p[1] + "/" + p.length) {
			case "artists/2":
				return json(catalog.artistsJson(catalog.data.artists()));
			case "artists/3": { // an artist's albums
				Artist ar = catalog.artist(p[2]);
				return ar == null ? missing("[]") : json(catalog.albumsJson(catalog.albums(all, ar), all));
			}
			case "artists/4": { // an album's songs, by artist and album title
				Album al = catalog.album(p[2], p[3]);
				return al == null ? missing("[]") : json(catalog.songsJson(catalog.songs(s -> s.album().equals(al.id())), host));
			}
			case "albums/2":
				return json(catalog.albumsJson(catalog.data.albums(), all));
			case "albums/3": {
				Album al = catalog.album(p[2]);
				return al == null ? missing("[]") : json(catalog.songsJson(catalog.songs(s -> s.album().equals(al.id())), host));
			}
			case "artistSongs/3": {
				Artist ar = catalog.artist(p[2]);
				return ar == null ? missing("[]") : json(catalog.songsJson(catalog.songs(s -> catalog.artistOf(s) == ar), host));
			}
			case "songs/2":
				return json(catalog.songsJson(all, host));
			case "songs/3": {
				Song s = catalog.song(p[2]);
				return s == null ? missing("{}") : json(catalog.json(s, host));
			}
			case "search/3":
				return json(catalog.songsJson(catalog.search(p[2]), host));
			case "stream/2":
				return stream(catalog.song(session.getParms().get("id")), session);
			default:
				return null;
		}
	}

	/** The song's audio file; a "Range: bytes=from-to" (or "-suffix") gives 206 with Content-Range. */
	private Response stream(Song song, IHTTPSession session) throws Exception {
		if (song == null) {
			return new Response(Status.NOT_FOUND, MIME_PLAINTEXT, "No such song");
		}
		byte[] bytes = Files.readAllBytes(catalog.audio(song).toPath());
		long length = bytes.length, from = 0, to = length - 1;
		String range = session.getHeaders().get("range");
		Matcher m = range == null ? null : RANGE.matcher(range.trim());
		boolean partial = m != null && m.matches() && !(m.group(1).isEmpty() && m.group(2).isEmpty());
		if (partial) {
			if (m.group(1).isEmpty()) {
				from = Math.max(0, length - Long.parseLong(m.group(2)));
			} else {
				from = Long.parseLong(m.group(1));
				to = m.group(2).isEmpty() ? to : Math.min(to, Long.parseLong(m.group(2)));
			}
			if (from >= length || from > to) {
				Response r = new Response(Status.RANGE_NOT_SATISFIABLE, MIME_PLAINTEXT, "");
				r.addHeader("Content-Range", "bytes */" + length);
				return r;
			}
		}
		String mime = song.file().endsWith(".wav") ? "audio/wav" : song.file().endsWith(".mp3") ? "audio/mpeg" : "application/octet-stream";
		Response r = new Response(partial ? Status.PARTIAL_CONTENT : Status.OK, mime,
				new ByteArrayInputStream(bytes, (int) from, (int) (to - from + 1)));
		r.addHeader("Content-Length", String.valueOf(to - from + 1));
		r.addHeader("Accept-Ranges", "bytes");
		if (partial) {
			r.addHeader("Content-Range", "bytes " + from + "-" + to + "/" + length);
		}
		return r;
	}

	private static Response json(JsonNode node) throws Exception {
		return new Response(Status.OK, "application/json; charset=utf-8", Catalog.JSON.writeValueAsString(node));
	}

	/** A named playlist, artist, album or song that the catalog lacks: 404 with an empty JSON value. */
	private static Response missing(String body) {
		return new Response(Status.NOT_FOUND, "application/json; charset=utf-8", body);
	}
}
