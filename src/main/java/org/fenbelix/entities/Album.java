package org.fenbelix.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.json.JSONObject;

/**
 * Model the album entity. Albums are equal when their artist, title and year are.
 * 
 */
@DatabaseTable(tableName = "albums")
public class Album extends AbstractEntity {

	private static final long serialVersionUID = -1832377186394839163L;

	/** Artist of the album. */
	@DatabaseField(foreign = true, foreignAutoRefresh = true, index = true)
	private Artist artist;

	/** Title of the album. */
	@DatabaseField(index = true)
	private String title;

	/** Year of the album. */
	@DatabaseField
	private String year;

	/** id of the album in the MediaStore. */
	@DatabaseField
	private Integer storeId;

	/** Number of songs, as a Volt server counts them. */
	private Integer songCount;

	public Album() {
		super();
	}

	public Album(final String title) {
		super();
		this.title = title;
	}

	public Album(final Artist artist, final String title) {
		this(title);
		this.artist = artist;
	}

	public Album(final Artist artist, final String title, final String year,
			final Integer storeId) {
		this(artist, title);
		this.year = year;
		this.storeId = storeId;
	}

	public Artist getArtist() {
		return this.artist;
	}

	public void setArtist(final Artist artist) {
		this.artist = artist;
	}

	public String getTitle() {
		return this.title;
	}

	public void setTitle(final String title) {
		this.title = title;
	}

	public String getYear() {
		return this.year;
	}

	public void setYear(final String year) {
		this.year = year;
	}

	public Integer getStoreId() {
		return this.storeId;
	}

	public void setStoreId(final Integer storeId) {
		this.storeId = storeId;
	}

	public Integer getSongCount() {
		return this.songCount;
	}

	public void setSongCount(final Integer songCount) {
		this.songCount = songCount;
	}

	@Override
	public String toString() {
		return this.title;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + (this.artist == null ? 0 : this.artist.hashCode());
		result = prime * result + (this.title == null ? 0 : this.title.hashCode());
		result = prime * result + (this.year == null ? 0 : this.year.hashCode());
		return result;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof Album)) {
			return false;
		}
		Album other = (Album) obj;
		return same(this.artist, other.getArtist()) && same(this.title, other.getTitle())
				&& same(this.year, other.getYear());
	}

	private static boolean same(final Object a, final Object b) {
		return a == null ? b == null : a.equals(b);
	}

	/**
	 * The server id is written under the key "id", and left out when null, as is the artist.
	 */
	public JSONObject toJSON() {
		JSONObject obj = new JSONObject();
		try {
			obj.put("id", getServerId());
			obj.put("title", this.title);
			obj.put("year", this.year);
			obj.put("songCount", this.songCount);
			if (this.artist != null) obj.put("artist", this.artist.toJSON());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return obj;
	}
}
