/*
 * Runs blocking HTTP GET and form POST requests with 15-second timeouts and no-cache headers,
 * returning the body as a String or null. The two private executors create a fresh client per
 * call, pass the response to an IHandleHttpResult callback while the connection is still open, and
 * close the client afterward, so the callback must consume the entity before returning. The public
 * string methods supply that callback, which either reads the stream directly or copies it to a
 * caller-given file and reads that back. getStringByGetMethod uses its own client instead and
 * returns a body only for status 200.
 */
package com.cyvoria.lightning.helper;

import android.net.http.AndroidHttpClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

public class HttpUtil {

	private static final String LOG_TAG = HttpUtil.class.getSimpleName();

	/**
	 * Both timeouts are in milliseconds, so the connect wait and the socket read each get 15
	 * seconds.
	 */
	public final static int TIME_OUT_CONNECTION = 15000;
	public final static int TIME_OUT_SOCKET = 15000;

	private final static String USER_AGENT = null;

	/**
	 * Turns a live response into a result; it runs before the executor closes the client, which is
	 * why all reading of the entity happens inside it.
	 */
	private interface IHandleHttpResult<T> {
		public T onHandleResult(HttpResponse pHttpResponse) throws IllegalStateException, IOException;
	}

	public static String getStringResponeByPostMethod(String pUrl, List<NameValuePair> pNameValuePairs, final File pBuffer) {
		String stringResponse = excuteByPostMethod(pUrl, pNameValuePairs, new IHandleHttpResult<String>() {
			@Override
			public String onHandleResult(HttpResponse pHttpResponse) {
				String result = null;
                try {
                	// With no buffer file the body is read straight from the entity stream;
                	// otherwise it is written to the file, the file is closed, and then the whole
                	// file is read back.
                	if(pBuffer == null) {
    					InputStream is = pHttpResponse.getEntity().getContent();
    					result = IOUtil.inputStreamToString(is);
                	} else {
                		FileOutputStream fos = new FileOutputStream(pBuffer);
                		try {
                			pHttpResponse.getEntity().writeTo(fos);
                		} finally {
                			fos.close();
                		}
                		result = IOUtil.fileToString(pBuffer);
                	}
				} catch (IllegalStateException e) {
					// Read failures are only printed, so the caller gets null here just as when no
					// response arrives.
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
                return result;
			}
		});
		return stringResponse;
	}

	public static String getStringResponseByGetMethod(String pUrl, final File pBuffer) throws IOException {

		// Unlike the POST callback, I/O errors here propagate to excuteByGetMethod, which catches
		// and prints them, so they also end as a null result.
		String stringResponse = excuteByGetMethod(pUrl, new IHandleHttpResult<String>() {
			@Override
			public String onHandleResult(HttpResponse pHttpResponse) throws IOException {
				String result = null;
				if(pBuffer == null) {
					InputStream is = pHttpResponse.getEntity().getContent();
					result = IOUtil.inputStreamToString(is);
            	} else {
					FileOutputStream fos = new FileOutputStream(pBuffer);
					try {
						pHttpResponse.getEntity().writeTo(fos);
					} finally {
						fos.close();
					}
					result = IOUtil.fileToString(pBuffer);
            	}

				return result;
			}
		});
		return stringResponse;
	}
	
	/**
	 * A non-200 status, a missing entity or an I/O error all yield null.
	 */
	public static String getStringByGetMethod(String pUrl) {
		String result = null;
		DefaultHttpClient defHttpClient = new DefaultHttpClient();
        HttpConnectionParams.setConnectionTimeout(defHttpClient.getParams(), TIME_OUT_CONNECTION);
        HttpConnectionParams.setSoTimeout(defHttpClient.getParams(), TIME_OUT_SOCKET);
        HttpGet httpGet = new HttpGet(pUrl);
        
        httpGet.setHeader("Cache-Control", "no-cache, no-store, must-revalidate");
        httpGet.setHeader("Pragma", "no-cache");
        httpGet.setHeader("Expires", "0");
        
        try {
            HttpResponse httpResponse = defHttpClient.execute(httpGet);

            if(httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                HttpEntity httpEntity = httpResponse.getEntity();
                if(httpEntity != null) {
                	result = EntityUtils.toString(httpEntity);
                }
            }
        } catch (IOException e) {
            // Aborting releases the connection held by the failed request; the finally block then
            // shuts down the connection manager on every path.
            httpGet.abort();
        } finally {
            defHttpClient.getConnectionManager().shutdown();
        }
        return result;
	}

    private static <T> T excuteByPostMethod(String pUrl, List<NameValuePair> pNameValuePairs, IHandleHttpResult<T> pHandler) {
    	T result = null;
    	
    	// A new client is created and closed on each call, so no connection carries over between
    	// requests.
    	AndroidHttpClient httpClient = AndroidHttpClient.newInstance(USER_AGENT);
        HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), TIME_OUT_CONNECTION);
        HttpConnectionParams.setSoTimeout(httpClient.getParams(), TIME_OUT_SOCKET);
        HttpPost httpPost = new HttpPost(pUrl);
        
        httpPost.setHeader("Content-Type", "application/x-www-form-urlencoded");
        httpPost.setHeader("Cache-Control", "no-cache, no-store, must-revalidate");
        httpPost.setHeader("Pragma", "no-cache");
        httpPost.setHeader("Expires", "0");
        // The request shares the client's parameter object, which carries the timeouts set above.
        httpPost.setParams(httpClient.getParams());
        
        try {
	        // Form pairs are URL-encoded as UTF-8 to match the form Content-Type header.
	        UrlEncodedFormEntity urlEncodedFormEntity = new UrlEncodedFormEntity(pNameValuePairs, "UTF-8");
			httpPost.setEntity(urlEncodedFormEntity);
			HttpResponse httpResponse = httpClient.execute(httpPost);
			// The handler runs only when both a response and a handler exist; otherwise result
			// stays null.
			if(httpResponse != null) {
				if(pHandler != null) {
					result = pHandler.onHandleResult(httpResponse);
				}
			}
        } catch (IOException e) {
			e.printStackTrace();
		} finally {
        	// The client closes after the handler returns, so the entity can't be read once this
        	// method exits.
        	httpClient.close();
        }
        return result;
    }

	private static <T> T excuteByGetMethod(String pUrl, IHandleHttpResult<T> pHandler) {

		T result = null;

    	AndroidHttpClient httpClient = AndroidHttpClient.newInstance(USER_AGENT);
        HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), TIME_OUT_CONNECTION);
        HttpConnectionParams.setSoTimeout(httpClient.getParams(), TIME_OUT_SOCKET);
        HttpGet httpGet = new HttpGet(pUrl);

        httpGet.setHeader("Cache-Control", "no-cache, no-store, must-revalidate");
        httpGet.setHeader("Pragma", "no-cache");
        httpGet.setHeader("Expires", "0");
        httpGet.setParams(httpClient.getParams());
        
        try {
			// Same flow as the POST executor: the handler reads the response before the finally
			// block closes the client.
			HttpResponse httpResponse = httpClient.execute(httpGet);
			if(httpResponse != null) {
				if(pHandler != null) {
					result = pHandler.onHandleResult(httpResponse);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
        	httpClient.close();
        }
		return result;
	}
	
}
