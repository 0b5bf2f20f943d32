package org.fenbelix.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.json.JSONObject;

/**
 * Model the artist entity. Artists are equal when their names are.
 * 
 */
@DatabaseTable(tableName = "artists")
public class Artist extends AbstractEntity {

	private static final long serialVersionUID = 6405519387322839512L;

	/** Name of the artist. */
	@DatabaseField(index = true)
	private String name;

	public Artist() {
		super();
	}

	public Artist(final String name) {
		super();
		this.name = name;
	}

	public String getName() {
		return this.name;
	}

	public void setName(final String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return this.name;
	}

	@Override
	public int hashCode() {
		return this.name == null ? 0 : this.name.hashCode();
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof Artist)) {
			return false;
		}
		String otherName = ((Artist) obj).getName();
		return this.name == null ? otherName == null : this.name.equals(otherName);
	}

	/**
	 * The server id is written under the key "id", and left out when null.
	 */
	public JSONObject toJSON() {
		JSONObject obj = new JSONObject();
		try {
			obj.put("id", getServerId());
			obj.put("name", this.name);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return obj;
	}
}
