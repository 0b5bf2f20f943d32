/*
 * JAX-RS resource under /streamBrowser whose single GET at /artists logs to standard output and
 * returns three fixed strings as JSON.
 */
package org.fenbelix.tasks.ws;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collection;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

@Path("/streamBrowser")
@Consumes({MediaType.APPLICATION_JSON})
@Produces({MediaType.APPLICATION_JSON})
public class StreamBrowserWS implements Serializable {

	private static final long serialVersionUID = -4961225034507051755L;

	/**
	 * Returns a fixed placeholder list of artists.
	 */
	@GET
	@Path("/artists")
	public Collection<String> getArtistList() {
		System.out.println("[StreamBrowserWS] Getting artists...");
		// Arrays.asList returns a fixed-size list; adding to it or removing from it throws.
		return Arrays.asList("aaa", "bbb", "ccc");
	}
	
}
