/*
 * JAX-RS resource whose GET at /stream/stream returns the constant string "stream", declared as
 * producing JSON.
 */
package org.fenbelix.tasks.ws;

import java.io.Serializable;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

@Path("/stream")
@Consumes({MediaType.APPLICATION_JSON})
@Produces({MediaType.APPLICATION_JSON})
public class StreamWS implements Serializable {

	private static final long serialVersionUID = 6439374654153186816L;

	// The class and method paths combine, so the segment appears twice in the URL.
	@GET
	@Path("/stream")
	public String getStream() {
		return "stream";
	}
}
