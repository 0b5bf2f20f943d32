package org.fenbelix.entities;

/**
 * A phone connected to the Volt network; the token is its socket id there.
 * 
 */
public class User extends AbstractEntity {

	private static final long serialVersionUID = -1150837464279227409L;

	private String phoneName;
	private String token;

	public String getPhoneName() {
		return this.phoneName;
	}

	public void setPhoneName(final String phoneName) {
		this.phoneName = phoneName;
	}

	public String getToken() {
		return this.token;
	}

	public void setToken(final String token) {
		this.token = token;
	}
}
