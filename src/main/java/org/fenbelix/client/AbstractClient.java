/*
 * Base for the HTTP clients. Each instance lazily builds one HttpClient and offers get, put and
 * post. These run every request with the cookie-carrying context of the AuthenticationClient
 * singleton, so the cookies set at login go out with every call. Each helper catches any
 * exception, prints it and returns null, so callers treat null as failure. Server host and port
 * come from the player activity's private preferences.
 */
package org.fenbelix.client;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.net.URI;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;
import org.fenbelix.activities.PlayerActivity;

public abstract class AbstractClient
{
	/**
	 * Host used when no "server.address" preference is saved.
	 */
	public static final String SERVER_ADDRESS = "192.168.1.2";
	
	private HttpClient client;
	
    /**
     * Built on first use and then reused. It uses HTTP/1.1 and a UTF-8 content charset, and turns
     * off Expect: 100-continue, so request bodies go out without waiting for an interim reply.
     */
    protected HttpClient getHttpClient() 
    {
        if (this.client == null) 
        {
            BasicHttpParams params = new BasicHttpParams();
            HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(params, "UTF-8");
            HttpProtocolParams.setUseExpectContinue(params, false);
            

            this.client = new DefaultHttpClient(params);
        }
        return this.client;
    }
	
    protected String get(String path)
    {
        String response = null;
        try 
        {
        	// Normalises spacing and turns bracket characters into spaces before the URI is
        	// parsed. Example: "/a/x (Live)" becomes "/a/x%20(Live)", then "/a/x%20 Live ", then
        	// "/a/x  Live ", is trimmed to "/a/x  Live", collapses to "/a/x Live" and ends as
        	// "/a/x%20Live".
        	path=path.replaceAll(" ", "%20");
        	path=path.trim();
        	path=path.replaceAll("[><()\\[\\]]"," ");
        	path=path.replaceAll("%20", " ");
        	path=path.replaceAll("^( )+","");
        	path=path.replaceAll("( )+$","");
        	path=path.replaceAll("\\s+", " ");
        	path=path.replaceAll(" ","%20");
        	
            Log.v("org.fenbelix", "[LyricistClient][get] " + new URI(path).toASCIIString());
            HttpGet request = new HttpGet( new URI(path).toASCIIString() );
        	
            // The shared context supplies the login cookie store. The whole body is read as a
            // string.
            HttpResponse res = this.getHttpClient().execute(request, AuthenticationClient.instance().getHttpContext());
            response = EntityUtils.toString(res.getEntity());
        } 
        catch (Exception ex) 
        {
            ex.printStackTrace();
        }

        
        return response;
    }
	
    protected String put(String path, String  urlParams) 
    {
    	String result = null;
        try 
        {
            // urlParams must already be form-encoded; it is sent as the body exactly as given.
            HttpPut request = new HttpPut(path);
            request.setHeader("Content-Type", "application/x-www-form-urlencoded");
            request.setEntity(new StringEntity(urlParams, "UTF-8"));
            HttpResponse res = this.getHttpClient().execute(request, AuthenticationClient.instance().getHttpContext());
            result = EntityUtils.toString(res.getEntity());
        } 
        catch (Exception ex) 
        {
            ex.printStackTrace();
        }
        return result;
    }
    
    protected HttpResponse post(String path, String contentType, HttpEntity httpEntity) 
    {
        HttpResponse response = null;
        try 
        {
            HttpPost request = new HttpPost(path);
            request.setHeader("Content-Type", contentType);
            request.setEntity(httpEntity);
            // Returns the raw response, so the caller must read its entity. On any failure the
            // result is null.
            response = this.getHttpClient().execute(request, AuthenticationClient.instance().getHttpContext());
        } 
        catch (Exception ex) 
        {
            ex.printStackTrace();
        }

        return response;
    }
    
    public static String getHostAddress() {
    	SharedPreferences sp = PlayerActivity.instance().getPreferences(Context.MODE_PRIVATE);
    	// With nothing saved this gives SERVER_ADDRESS + ":20000".
    	String server = sp.getString("server.address", SERVER_ADDRESS);
    	Integer port = sp.getInt("server.port", 20000);
    	
    	return server + ":" + port;
    }
}
