package org.fenbelix.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.json.JSONObject;

/**
 * Model the song entity.
 * 
 */
@DatabaseTable(tableName = "songs")
public class Song extends AbstractEntity {

	/**
	 * equals and hashCode both use only track number, artist, title and album.
	 */
	private static final long serialVersionUID = 2637852168727713690L;

	/** id of the song in the MediaStore. */
	@DatabaseField(index = true)
	private Integer storeId;

	/** Artist of the song. */
	@DatabaseField(foreign = true, foreignAutoRefresh = true, index = true)
	private Artist artist;

	/** Album of the song. */
	@DatabaseField(foreign = true, foreignAutoRefresh = true, index = true)
	private Album album;

	/** Title of the song. */
	@DatabaseField(index = true)
	private String title;

	/** Lyrics of the song. */
	@DatabaseField(index = true)
	private String lyrics;

	/** Length of the song. */
	@DatabaseField(index = true)
	private Long length;

	/** Path of the song. */
	@DatabaseField(index = true)
	private String path;

	/** Display name of the song. */
	@DatabaseField(index = true)
	private String displayName;

	/** Number of the track. */
	@DatabaseField(index = true)
	private String trackNumber;

	public Song() {
		super();
	}

	/**
	 * Creates a new song with only the title.
	 * 
	 * @param title
	 */
	public Song(final String title) {
		super();
		this.title = title;
	}

	public Song(final Artist artist, final String title) {
		super();
		this.artist = artist;
		this.title = title;
	}

	/**
	 * Creates a new song; the artist is taken from the album when it has one.
	 * 
	 * @param album
	 * @param title
	 */
	public Song(final Album album, final String title) {
		super();
		this.album = album;
		this.title = title;
		// The artist is copied from the album only when both exist. A null album, or an album
		// without an artist, leaves the artist null.
		if (album != null && album.getArtist() != null) {
			this.artist = album.getArtist();
		}

	}

	/**
	 * Creates a new song with album, title and path.
	 * 
	 * @param album
	 * @param title
	 * @param path
	 */
	public Song(final Album album, final String title, final String path) {
		// This chains through the album constructor, so the artist is taken from the album here
		// too, and in every constructor built on this one.
		this(album, title);
		this.path = path;
	}

	/**
	 * Creates a new song with album, track number, title and path.
	 * 
	 * @param album
	 * @param trackNumber
	 * @param title
	 * @param path
	 */
	public Song(final Album album, final String trackNumber,
			final String title, final String path) {
		this(album, title, path);
		this.trackNumber = trackNumber;
	}

	/**
	 * Creates a new song with album, track number, title, path and length.
	 * 
	 * @param album
	 * @param trackNumber
	 * @param title
	 * @param path
	 * @param length
	 */
	public Song(final Album album, final String trackNumber,
			final String title, final String path, final Long length) {
		this(album, trackNumber, title, path);
		this.length = length;
	}

	/**
	 * Full constructor.
	 * 
	 * @param storeId
	 * @param album
	 * @param trackNumber
	 * @param title
	 * @param path
	 * @param length
	 * @param displayName
	 */
	public Song(final Integer storeId, final Album album,
			final String trackNumber, final String title, final String path,
			final Long length, final String displayName) {
		this(album, trackNumber, title, path, length);
		this.storeId = storeId;
		this.displayName = displayName;
	}

	/**
	 * Full constructor.
	 * 
	 * @param storeId
	 * @param artist
	 * @param trackNumber
	 * @param title
	 * @param path
	 * @param length
	 * @param displayName
	 */
	public Song(final Integer storeId, final Artist artist,
			final String trackNumber, final String title, final String path,
			final Long length, final String displayName) {
		// Unlike the album-based full constructor, this one sets the artist directly and leaves
		// the album null.
		super();
		this.storeId = storeId;
		this.artist = artist;
		this.trackNumber = trackNumber;
		this.title = title;
		this.path = path;
		this.length = length;
		this.displayName = displayName;
	}

	public String getTitle() {
		return this.title;
	}

	public void setTitle(final String title) {
		this.title = title;
	}

	public Artist getArtist() {
		return this.artist;
	}

	public void setArtist(final Artist artist) {
		this.artist = artist;
	}

	public Album getAlbum() {
		return this.album;
	}

	public void setAlbum(final Album album) {
		this.album = album;
	}

	public Long getLength() {
		return this.length;
	}

	public void setLength(final Long length) {
		this.length = length;
	}

	public String getPath() {
		return this.path;
	}

	public void setPath(final String path) {
		this.path = path;
	}

	public String getDisplayName() {
		return this.displayName;
	}

	public void setDisplayName(final String displayName) {
		this.displayName = displayName;
	}

	@Override
	public String toString() {
		// The display name comes first, then the title. An empty string counts as absent, so ""
		// falls through to the next choice.
		if (this.displayName != null && this.displayName.length() != 0) {
			return this.displayName;
		}
		if (this.title != null && this.title.length() != 0) {
			return this.title;
		}
		return super.toString();
	}

	public String getTrackNumber() {
		return this.trackNumber;
	}

	public void setTrackNumber(final String trackNumber) {
		this.trackNumber = trackNumber;
	}

	public String getLyrics() {
		return this.lyrics;
	}

	public void setLyrics(final String lyrics) {
		this.lyrics = lyrics;
	}

	public Integer getStoreId() {
		return this.storeId;
	}

	public void setStoreId(final Integer storeId) {
		this.storeId = storeId;
	}

	@Override
	public int hashCode() {
		// Each field that equals compares is folded in as result = 31 * result + fieldHash. A null
		// field hashes as the value equals puts in its place ("", a new Artist or Album).
		final int prime = 31;
		int result = 1;
		result = prime * result + (this.album == null ? new Album() : this.album)
				.hashCode();
		result = prime * result + (this.artist == null ? 0 : this.artist
				.hashCode());
		result = prime * result
				+ (this.title == null ? 0 : this.title.hashCode());
		result = prime
				* result
				+ (this.trackNumber != null ? this.trackNumber.hashCode() : 0);
		return result;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		// Null fields of either song are replaced with "" or a new Artist or Album before being
		// compared.
		Song other = (Song) obj;
		Artist artist = other.getArtist() != null ? other.getArtist()
				: new Artist();
		String title = other.getTitle() != null ? other.getTitle() : "";
		Album album = other.getAlbum() != null ? other.getAlbum() : new Album();
		String trackNumber = other.getTrackNumber() != null ? other
				.getTrackNumber() : "";
		return trackNumber.equals(this.trackNumber != null ? this.trackNumber : "")
				&& artist.equals(this.artist != null ? this.artist : new Artist())
				&& title.equals(this.title != null ? this.title : "")
				&& album.equals(this.album != null ? this.album : new Album());
	}

	public boolean isStreamingSong() {
		return this.path != null
				&& (this.path.contains("http://") || this.path
						.contains("https://"));
	}

	/**
	 * storeId is written under the key "id". Artist and album are nested objects and are left out
	 * when null. Lyrics, path and display name are never written.
	 */
	public JSONObject toJSON() {
		JSONObject obj = new JSONObject();
		try {
			obj.put("id", this.storeId);
			if(this.artist != null) obj.put("artist", this.artist.toJSON());
			if(this.album != null)  obj.put("album", this.album.toJSON());
			obj.put("title", this.title);
			obj.put("trackNumber", this.trackNumber);
			obj.put("length", this.length);
		} catch (Exception e) {
			// A failure is only printed; the partly filled object is still returned.
			e.printStackTrace();
		}
		return obj;
	}
}
