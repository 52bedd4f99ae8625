// Stand-in for Android's AndroidHttpClient (gone since API 23): hands on to httpclient's DefaultHttpClient.
package android.net.http;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

import java.io.IOException;

public class AndroidHttpClient {

	private final DefaultHttpClient client = new DefaultHttpClient();

	/**
	 * Sets only the user agent; Android's version also sets 60-second timeouts and turns off
	 * redirects.
	 */
	public static AndroidHttpClient newInstance(String userAgent) {
		AndroidHttpClient c = new AndroidHttpClient();
		if (userAgent != null) {
			HttpProtocolParams.setUserAgent(c.getParams(), userAgent);
		}
		return c;
	}

	public HttpParams getParams() {
		return client.getParams();
	}

	public HttpResponse execute(HttpUriRequest request) throws IOException {
		return client.execute(request);
	}

	public void close() {
		client.getConnectionManager().shutdown();
	}
}
