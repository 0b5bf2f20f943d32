package org.fenbelix.enums;

/**
 * Intents used in the application.
 * 
 */
public enum VoltIntent {

	/** Play the previous song */
	PREVIOUS("org.fenbelix.PREVIOUS"),
	/** Play the song */
	PLAY("org.fenbelix.PLAY"),
	/** Play the next song */
	FORWARD("org.fenbelix.FORWARD"),
	/** Exit from the application */
	EXIT("org.fenbelix.EXIT"),
	/** Stop the player */
	STOP("org.fenbelix.STOP");

	/**
	 * This is the action string of intents of this kind; every value is prefixed with org.fenbelix.
	 */
	private String action;

	private VoltIntent(String action) {
		this.action = action;
	}

	public String getAction() {
		return this.action;
	}
}
