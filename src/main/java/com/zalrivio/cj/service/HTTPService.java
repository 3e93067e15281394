/*
 * Runs one HTTP request on a background thread and hands the outcome to a callback on the main
 * thread. A caller builds it with a method name, URL, timeout and cookie source, may set form,
 * JSON or multipart parameters, and then executes it. doInBackground picks the request type from
 * the method string, attaches the body and a CSRF header taken from the cookie store, and reads
 * the whole reply as text. The success flag and exception are stored in fields during the
 * background step and read by onPostExecute, which passes them and the body to ServiceCallback.
 */
package com.zalrivio.cj.service;

import android.os.AsyncTask;
import android.util.Log;

import com.zalrivio.cj.CJCookieStore;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.NoHttpResponseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPatch;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class HTTPService extends AsyncTask<String, String, String> {

	/**
	 * The constants are matched with equals in doInBackground, so case matters: "GET" would take
	 * the unknown-method branch.
	 */
	public static final String METHOD_GET = "get";
	public static final String METHOD_POST = "post";
	public static final String METHOD_PUT = "put";
	public static final String METHOD_PATCH = "patch";
	public static final String METHOD_DELETE = "delete";

	private String method;
	private String url;
	private ServiceCallback callback;
	/**
	 * Set only by the one-argument setParameters and read by addMethodBody for POST without a
	 * file, PUT and PATCH.
	 */
	private List<NameValuePair> httpParams;
	/**
	 * Written on the worker thread in doInBackground and read in onPostExecute.
	 */
	private boolean success;
	private boolean singleJsonParam;
	private String errorReason;
	private Exception ex;
	private int timeoutMillis;
	private CookieRetriever cookieRetriever;
	/**
	 * Only the POST branch reads isFile; PUT and PATCH always build their body through
	 * addMethodBody.
	 */
	private boolean isFile;
	private HttpEntity multipartEntity;

	public HTTPService(CookieRetriever cookieRetriever, String method, String url, int timeoutMillis,
					   ServiceCallback callback) {
		Log.d("POND2", "url>>>>" + url);
		this.method = method;
		this.url = url;
		this.callback = callback;
		this.timeoutMillis = timeoutMillis;
		this.cookieRetriever = cookieRetriever;
	}

	public void setSingleJsonParam(boolean value) {
		this.singleJsonParam = value;
	}

	/**
	 * Pairs follow the HashMap's iteration order, so form field order is not fixed. Clearing
	 * isFile makes a later POST use these pairs even if a multipart entity was built before.
	 */
	public void setParameters(HashMap<String, String> keyPair) {
		isFile = false;
		List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
		List<String> keys = new ArrayList(keyPair.keySet());
		for (String key : keys) {
			nameValuePair.add(new BasicNameValuePair(key, keyPair.get(key)));
			Log.d("POND2", key);
		}
		this.httpParams = nameValuePair;
	}

	/**
	 * Builds the multipart body at once: the file as the part "myfile" plus one text part per map
	 * entry. Whichever setParameters runs last decides what a POST sends.
	 */
	public void setParameters(HashMap<String, String> keyPair, String file) {
		isFile = true;
		MultipartEntityBuilder builder = MultipartEntityBuilder.create();
		builder.addBinaryBody(
				"myfile", new File(file));

		List<String> keys = new ArrayList(keyPair.keySet());
		for (String key : keys) {
			builder.addTextBody(key, keyPair.get(key));
		}
		multipartEntity = builder.build();
	}

	/**
	 * With singleJsonParam off, a map {a=1, b=2} is sent form-encoded as "a=1&b=2" in map order.
	 * With it on and no parameters, the entity stays null and no body is attached.
	 */
	private void addMethodBody(HttpEntityEnclosingRequestBase httpMethod) {
		try {
			if (singleJsonParam) {
				// The last parameter's value is sent as the raw JSON body
				StringEntity entity = null;
				httpMethod.addHeader("content-type", "application/json");
				for (NameValuePair nvp : httpParams) {
					entity = new StringEntity(nvp.getValue(), "UTF-8");
					Log.d("POND2", "%%%%%%" + nvp.getName());
				}
				httpMethod.setEntity(entity);
			} else {
				UrlEncodedFormEntity entityRequest = new UrlEncodedFormEntity(
						httpParams);
				httpMethod.setEntity(entityRequest);
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Keeps the value of the last cookie named "csrftoken". Returns "" when none matches and null
	 * only when the store's cookie list is null. The cast requires the retriever to return a
	 * CJCookieStore.
	 */
	protected String getCsrfToken() {
		CJCookieStore cookieStore = (CJCookieStore) cookieRetriever.getCookieStore();
		String csrfToken = "";
		if (cookieStore.getCookies() != null) {
			for (Cookie c : cookieStore.getCookies()) {
				if (c != null) {
					if ("csrftoken".equals(c.getName())) {
						csrfToken = c.getValue();
					}
				}
			}
		} else {
			return null;
		}
		return csrfToken;
	}

	/**
	 * Each call builds a new client with its own thread-safe connection manager, plain sockets on
	 * port 80 and the default SSL factory on 443.
	 */
	private HttpClient createHttpClient() {
		// Sets up the http part of the service.
		final HttpParams params = new BasicHttpParams();

		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(params, "ISO-8859-1");
		HttpProtocolParams.setUseExpectContinue(params, true);

		final SchemeRegistry schReg = new SchemeRegistry();
		schReg.register(new Scheme("http", PlainSocketFactory
				.getSocketFactory(), 80));
		schReg.register(new Scheme("https", SSLSocketFactory
				.getSocketFactory(), 443));

		final ClientConnectionManager conMgr = new ThreadSafeClientConnManager(
				params, schReg);

		DefaultHttpClient httpClient = new DefaultHttpClient(conMgr, params);
		// Sharing the retriever's store means cookies set by the reply are saved there and sent
		// with later requests.
		httpClient.setCookieStore(cookieRetriever.getCookieStore());
		return httpClient;
	}

	@Override
	protected String doInBackground(String... params) {

		HttpClient httpClient = createHttpClient();
		HttpUriRequest httpMethod;

		Log.d("POND2", "<<<<" + method);
		if (METHOD_GET.equals(this.method)) {
			Log.d("POND2", "<<<<" + url);

			httpMethod = new HttpGet(url);

		} else if (METHOD_POST.equals(this.method)) {
			httpMethod = new HttpPost(url);
			if (isFile) {
				((HttpPost) httpMethod).setEntity(multipartEntity);
			} else {
				addMethodBody((HttpEntityEnclosingRequestBase) httpMethod);
			}
		} else if (METHOD_PUT.equals(this.method)) {
			httpMethod = new HttpPut(url);
			addMethodBody((HttpEntityEnclosingRequestBase) httpMethod);
		} else if (METHOD_PATCH.equals(this.method)) {
			httpMethod = new HttpPatch(url);
			addMethodBody((HttpEntityEnclosingRequestBase) httpMethod);
		} else if (METHOD_DELETE.equals(this.method)) {
			httpMethod = new HttpDelete(url);
		} else {
			// An unknown method returns null with success false and ex left unset, so the callback
			// gets false, a null body and the exception field's current value.
			Log.d("POND2", this.method);
			success = false;
			return null;
		}

		// The header is added only for a non-empty token, so a missing csrftoken cookie sends
		// none.
		String csrfToken = getCsrfToken();
		if (csrfToken != null && !csrfToken.isEmpty()) {
			httpMethod.addHeader("X-CSRFToken", csrfToken);
		}

		String jsonResponse = "";
		HttpResponse response = null;
		try {
			Log.d("POND2", "ppp>>>>>> Start");

			// Both timeouts are set on the client's params before execute; the same value bounds
			// connecting and each wait for data.
			HttpParams responseHttpParams = httpClient.getParams();
			HttpConnectionParams.setConnectionTimeout(responseHttpParams,
					timeoutMillis);
			HttpConnectionParams.setSoTimeout(responseHttpParams,
					timeoutMillis);

			response = httpClient.execute(httpMethod);

			// The body is read before the status is checked, so an error response's body still
			// reaches the callback together with success false.
			// A reply without a body, such as 204, reads as empty.
			InputStream is = response.getEntity() == null ? new ByteArrayInputStream(new byte[0]) : response.getEntity().getContent();
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					is));
			String line;

			while ((line = reader.readLine()) != null)
				jsonResponse += line;
			reader.close();
			is.close();

			int statusCode = response.getStatusLine().getStatusCode();
			// Integer division keeps the first digit: 204 gives 2 and passes, while 404 gives 4
			// and throws.
			if (statusCode / 100 != 2) {
				Log.d("POND2", "ppp>>>>>> " + response.getStatusLine().getStatusCode());
				throw new HTTPErrorException(statusCode);
			}
			success = true;
		} catch (HTTPErrorException e) {
			errorReason = "HTTP Error.";
			ex = e;
			e.printStackTrace();
			success = false;
			Log.d("POND2", "Hppp>>>>>>" + e.getStatusCode());

		} catch (NoHttpResponseException e) {
			errorReason = "The server did not response.";
			ex = e;
			e.printStackTrace();
			success = false;

			Log.d("POND2", "0ppp>>>>>> " + e.getMessage());
		} catch (ConnectTimeoutException e) {
			errorReason = "Connection time-out.";
			ex = e;
			e.printStackTrace();
			success = false;

			Log.d("POND2", "1ppp>>>>>> " + e.getMessage());
		} catch (ClientProtocolException e) {
			errorReason = "Protocol error.";
			ex = e;
			e.printStackTrace();
			success = false;

			Log.d("POND2", "2ppp>>>>>> " + e.getMessage());
		} catch (IOException e) {
			errorReason = "Internet error.";
			ex = e;
			e.printStackTrace();
			success = false;

			Log.d("POND2", "3ppp>>>>>> " + e.getMessage());
		} catch (Exception e) {
			errorReason = e.getMessage();
			ex = e;
			e.printStackTrace();
			success = false;

			Log.d("POND2", "4ppp>>>>>> " + e.getMessage());
		} finally {
			Log.d("POND2", "ppp>>>>>> End");

			// Runs after every attempt, failed ones included, and logs each cookie name in the
			// shared store.
			for (Cookie c : cookieRetriever.getCookieStore().getCookies()) {
				Log.d("POND2", "cookie>>>>> " + c.getName());
			}
		}

		// An empty body becomes null, so the callback sees null rather than "".
		if (jsonResponse.length() == 0) {
			jsonResponse = null;
		}
		return jsonResponse;
	}

	@Override
	protected void onPostExecute(String jsonResponse) {
		// Runs on the main thread; without a callback the result is only reachable through
		// isSuccess.
		super.onPostExecute(jsonResponse);
		if (callback != null)
			callback.serviceResponsed(success, jsonResponse, ex);
	}

	public interface ServiceCallback {
		public void serviceResponsed(boolean result, String json, Exception ex);
	}

	/**
	 * Reflects the last finished doInBackground; before that it is false.
	 */
	public boolean isSuccess() {
		return success;
	}
}
