/*
 * Shared base for the fetchers: executeAsync starts a FetchRunnable thread, executeRequest runs
 * each blocking GET with retries on that thread and calls the onResponseReceived hook, and the
 * Response is then posted to the main looper for onResultReceived. The HttpClient and its timeout
 * settings are shared by all requests of one instance.
 */
package ee.lannorix.android.network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import ee.mobi.scrolls.Logger;
import ee.lannorix.android.util.AppUtils;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

/*
* Base class for asynchronous HTTP fetchers
*/
public abstract class HttpFetcher {
	protected Logger log = Logger.getLogger(getClass().getSimpleName());
	protected final Context context;
	private HttpClient client;
	
	public HttpFetcher(Context context) {
		final HttpParams httpParams = new BasicHttpParams();
		HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
		HttpConnectionParams.setStaleCheckingEnabled(httpParams, false);
		HttpConnectionParams.setSocketBufferSize(httpParams, 8192);
		HttpClientParams.setRedirecting(httpParams, true);
		
		client = new DefaultHttpClient(httpParams);
		this.context = context;
	}
	
	/**
	 * Does anything only for exactly one request; otherwise it returns null. Success gives a
	 * Response holding the open stream, and each failure path gives one holding the exception;
	 * both carry the request's content.
	 */
	protected Response executeRequest(Request... requests) {
		Response response = null;

		if (requests.length == 1) {
			final Request request = requests[0];
			log.debug("Firing GET request to " + requests[0].uri.toString());

			// Set timeout
			HttpConnectionParams.setConnectionTimeout(
				client.getParams(), request.timeout);
			HttpConnectionParams.setSoTimeout(
				client.getParams(), request.timeout);

			// Try to execute request X times
			int retries = 0;
			// With retries 3 and retryDelay 3000, as the subclasses pass, up to four attempts run,
			// with 3 s of sleep before each retry.
			while (true) {
				HttpGet httpGet = new HttpGet(request.uri);
				HttpResponse httpResponse = null;
				try {
					// Only proceed if we have data connection, if available
					if (context != null && !AppUtils.isNetworkAvailable(context)) {
						throw new IOException("No data connection");
					}

					httpResponse = client.execute(httpGet);
					
					response = new Response(httpResponse.getEntity().getContent(),
						httpResponse.getStatusLine().getStatusCode());
					// Content is copied before the hook so subclasses can read the request's item,
					// and the hook may replace it.
					response.setContent(request.getContent());
					response.setUri(request.uri);
					// An IOException thrown by the hook, for example from a parser or a stream
					// close, goes to the retry branch just like a network error.
					onResponseReceived(response);
					break;
				}
				catch (IOException e) {
					log.warn(e.getMessage());
					
					// Retry
					if (retries < request.retries) {
						// When no response arrived, httpResponse is null and the exception this
						// raises is swallowed; abort still releases the request.
						try {
							httpResponse.getEntity().consumeContent();
							httpResponse.getEntity().getContent().close();
						}
						catch (Exception ex) {
							// Ignored
						}
						httpGet.abort();

						// Sleep a while before retrying
						try {
							Thread.sleep(request.retryDelay);
						}
						catch (InterruptedException ex) {
							// Ignored
						}

						retries++;
						continue;
					}

					// The last attempt also gives its connection back.
					httpGet.abort();
					response = new Response(e);
					response.setContent(request.getContent());
					break;
				}
				catch (IllegalStateException e) {
					log.error("blockingRequest", e);
					httpGet.abort();
					response = new Response(e);
					response.setContent(request.getContent());
					break;
				}
				catch (NullPointerException e) {
					log.error("blockingRequest", e);
					httpGet.abort();
					response = new Response(e);
					response.setContent(request.getContent());
					break;
				}
			}
		}

		return response;
	}

	protected void onResponseReceived(Response response) throws IOException {
	}

	protected void onResultReceived(Response response) {
	}
	
	protected void executeAsync(Request ... requests) {
		final Handler upstreamHandler = new Handler(Looper.getMainLooper());
		new Thread(new FetchRunnable(this, requests, upstreamHandler)).start();
	}
}
