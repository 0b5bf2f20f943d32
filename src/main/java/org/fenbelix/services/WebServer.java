/*
 * Minimal NanoHTTPD server on port 20000: every request, whatever its URI, method, headers or
 * parameters, is answered with the first song the song DAO returns, streamed as audio/mpeg.
 */
package org.fenbelix.services;

import fi.iki.elonen.NanoHTTPD;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.Map;

import org.fenbelix.entities.Song;
import org.fenbelix.facade.ServiceLocator;

public class WebServer extends NanoHTTPD {

	public WebServer() {
		super(20000);
	}

	@Override
	public Response serve(String uri, Method method, Map<String, String> header,
		Map<String, String> parameters, Map<String, String> files) {
		FileInputStream fis = null;
		try {
			Song song = ServiceLocator.instance().getSongDAO().findAll().get(0);
			File file = new File(song.getPath());
			fis = new FileInputStream(file);
		} catch (FileNotFoundException | IndexOutOfBoundsException e) {
			e.printStackTrace();
			return new Response(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "");
		}

		return new Response(Response.Status.OK, "audio/mpeg", fis);
	}

}
