package org.fenbelix.entities;

import java.io.Serializable;

import com.j256.ormlite.field.DatabaseField;

/**
 * Base of every stored entity: the generated database id and the id the entity has on a Volt
 * server, when it came from one.
 */
public abstract class AbstractEntity implements Serializable {

	private static final long serialVersionUID = -4313318442839012876L;

	@DatabaseField(generatedId = true)
	private Long id;

	/** id of the entity on the Volt server. */
	@DatabaseField
	private String serverId;

	public Long getId() {
		return this.id;
	}

	public void setId(final Long id) {
		this.id = id;
	}

	public String getServerId() {
		return this.serverId;
	}

	public void setServerId(final String serverId) {
		this.serverId = serverId;
	}
}
