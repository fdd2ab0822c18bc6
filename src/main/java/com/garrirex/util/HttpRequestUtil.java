/*
 * Runs one blocking GET or DELETE request and returns the response body as UTF-8 text. Each call
 * builds a fresh client through createHttpClient, routes it through the default proxy from
 * NetStateManager, and shuts its connection manager down when done. Any status other than 200, and
 * any I/O or parse failure, becomes a CodedException.
 */
package com.garrirex.util;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.ParseException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public final class HttpRequestUtil
{
    /**
     * The method string is matched exactly and case-sensitively against "GET" and "DELETE".
     */
    public static String execute(final String request, final String method)
        throws CodedException
    {
    	String str = "";
    	HttpClient httpClient = createHttpClient();
    	try {
	        httpClient.getParams().setParameter("http.route.default-proxy", NetStateManager.getDefaultProxy());
	        HttpUriRequest requestMethod = null;
	        if (method.equals("GET")) {
	            requestMethod = new HttpGet(request);
	        } else if (method.equals("DELETE")) {
	    		requestMethod = new HttpDelete(request);
	    	}
	        HttpResponse response = httpClient.execute(requestMethod);
	        int statusCode = response.getStatusLine().getStatusCode();
	        // The error body is still read and becomes the exception message alongside the status
	        // code; a 404 with body "not found" becomes CodedException("not found", 404).
	        if (statusCode != 200) {
	        	str = EntityUtils.toString(response.getEntity(), "UTF-8");
	        	throw new CodedException(str, statusCode);
	        }
	        str = EntityUtils.toString(response.getEntity(), "UTF-8");
        } catch (IOException e) {
        	throw new CodedException(e); 
        } catch (ParseException e) {
        	throw new CodedException(e); 
        } finally {
        	// Each call builds its own client, so its connections are released here.
        	httpClient.getConnectionManager().shutdown();
        }
        return str;
    }
    
    /**
     * Builds a client with HTTP/1.1, a UTF-8 content charset, and a thread-safe connection manager
     * for http on port 80 and https on port 443. If any step throws, a plain DefaultHttpClient
     * with library defaults is returned instead.
     */
    private static HttpClient createHttpClient() {
        try {
            // platform trust store and hostname verification
            final SSLSocketFactory sslSocketFactory = SSLSocketFactory.getSocketFactory();

            HttpParams params = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(params, 10000);
            HttpConnectionParams.setSoTimeout(params, 10000);
            HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);

            SchemeRegistry registry = new SchemeRegistry();
            registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            registry.register(new Scheme("https", sslSocketFactory, 443));
            ClientConnectionManager ccm = new ThreadSafeClientConnManager(params, registry);

            // These calls overwrite the 10-second values above on the same params object the
            // client is built with, so it uses a 50-second connect timeout and a 20-second read
            // timeout.
            HttpConnectionParams.setConnectionTimeout(params, 50000);
            HttpConnectionParams.setSoTimeout(params, 20000);
            return new DefaultHttpClient(ccm, params);
        } 
        catch (Exception e) {
            return new DefaultHttpClient();
        }
    }
}
