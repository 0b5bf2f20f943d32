/*
 * Logs in to the server and keeps the session for all clients. One lazily created instance owns a
 * cookie store bound into an HttpContext. AbstractClient passes that context with every request,
 * so cookies from the login response are sent by every client afterwards. authenticate posts the
 * credentials as a form and keeps the response body as the token. It then copies each stored
 * cookie into the WebView CookieManager so web content carries the same session.
 */
package org.fenbelix.client;

import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.CookieStore;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.fenbelix.activities.PlayerActivity;

public class AuthenticationClient extends AbstractClient
{
	private static final String HOST_ADDRESS = "192.168.0.13:8080";
	
    /**
     * Filled by the HTTP client during execute, because the context below points at it.
     */
    private CookieStore cookieStore;
    private HttpContext httpContext;
    private static AuthenticationClient instance;
    /**
     * Body of the last login response read; stays null until authenticate reads one.
     */
    private String token;

    private AuthenticationClient()
    {
    	cookieStore = new BasicCookieStore();
        httpContext = new BasicHttpContext(); 
        // Binding the store under COOKIE_STORE makes any request run with this context read and
        // write its cookies through this store.
        httpContext.setAttribute(ClientContext.COOKIE_STORE, cookieStore);
    }
    
    public static AuthenticationClient instance()
    {
        if(AuthenticationClient.instance == null)
        {
            AuthenticationClient.instance = new AuthenticationClient();
        }
        return AuthenticationClient.instance;
    }

    public String authenticate(String username, String password)
    {

        // Host and port come from the saved preferences through getHostAddress, the same as for
        // every other client.
        String url = "http://" + getHostAddress() + "/lyricist/svc/auth/login";
        
        try
        {
        	Log.v("org.fenbelix", "[AuthenticationClient][authenticate] Logging in...");
        	
        	//==================================================================
            // create parameter list
        	//==================================================================
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
            // Sent as the form fields "email" and "password", encoded in UTF-8.
            nameValuePairs.add(new BasicNameValuePair("email", username));
            nameValuePairs.add(new BasicNameValuePair("password", password));
            UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nameValuePairs, "UTF-8");
        	
        	//==================================================================
            // create new cookie manager
        	//==================================================================
            CookieSyncManager.createInstance(PlayerActivity.instance());
            // createInstance must run before CookieSyncManager.getInstance() in the loop below,
            // which would otherwise throw IllegalStateException.
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
        	
        	//==================================================================
            // create HTTP post
        	//==================================================================
            
            HttpPost post = new HttpPost(url);
            post.setEntity(entity);
            
            //==================================================================
            // perform post
        	//==================================================================
            HttpResponse response = this.getHttpClient().execute(post, this.httpContext);

        	//==================================================================
            // get response
        	//==================================================================
            HttpEntity resEntity = response.getEntity();

            // Logs header names only, not their values.
            Header[] headers = response.getAllHeaders();
            for(int i=0; i<headers.length; i++) {
            	Log.v("org.fenbelix", ">>> " + headers[i].getName());
            }
            
            
            // Reading the body consumes the entity. The field is set before the cookie copy, so a
            // failure after this point leaves the new token stored while the method returns "".
            token = EntityUtils.toString(resEntity);
            
            List<Cookie> cookies = cookieStore.getCookies();
            for(Cookie cookie : cookies) {
            	// Each cookie goes to the WebView store as "name=value;    domain=..." under the
            	// host:port string, and is synced after each copy.
            	String cookieString = cookie.getName() + "=" + cookie.getValue() + ";    domain=" + cookie.getDomain();
            	Log.v("org.fenbelix", ">>>>>>>>>>>>>>>>>>>>> Cookie: " + cookie.getName() + ";    domain=" + cookie.getDomain());
                cookieManager.setCookie(getHostAddress(), cookieString);
                CookieSyncManager.getInstance().sync();
            }
        	
            return token;
        }
        catch(Exception ex)
        {
        	Log.v("org.fenbelix", "[AuthenticationClient][authenticate] Error performing authentication. " + ex.getMessage());
        	ex.printStackTrace();
        }
        
        // Any failure returns an empty string, not null.
        return ("");
    }
    
    public HttpContext getHttpContext() {
    	return this.httpContext;
    }
    
    public String getToken()
    {
    	// Null until a login body has been read; after a failure it keeps whatever value it held
    	// before.
    	return token;
    }
}
