/*
 * Eagerly created singleton that exchanges JSON with a server over one shared HttpClient built
 * when the class loads. getResponsePayloadObject serializes the payload with the shared
 * ObjectMapper, then POSTs it when it is non-null or sends a GET when it is null, and maps a
 * non-empty reply to a JSONResponse. Both request helpers read the body through
 * processResponseToString, which unwraps gzip when the server reports it and decodes as UTF-8.
 * Network and parsing failures are printed and end as an empty string or a null result instead of
 * an exception.
 */
package com.milenex.app.updater.http;

import android.util.Log;

import com.milenex.app.updater.json.ObjectMapperUtils;
import com.milenex.app.updater.json.model.JSONResponse;
import com.milenex.app.updater.utils.StringHelpers;
import com.milenex.inphochat.http.HttpClientBuilder;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.text.MessageFormat;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;

public class GetServerResponse {
	private static final GetServerResponse instance = new GetServerResponse();
	/**
	 * Static but assigned by the private constructor, so it is set as soon as the instance field
	 * is initialized at class load.
	 */
	private static DefaultHttpClient httpClient;

	private GetServerResponse() {
		super();

		initiateHttpClient();
	}

	public static GetServerResponse getInstance() {
		return instance;
	}

	private static void initiateHttpClient() {
		httpClient = HttpClientBuilder.getNewHttpClient(true);

		httpClient.getParams().setParameter(CoreProtocolPNames.USER_AGENT,
				System.getProperty("http.agent"));
	}

	/**
	 * Sends the payload as JSON (POST), or issues a GET when it is null, and
	 * parses the reply.
	 * 
	 * @param payloadObject object to send, or null for a GET request
	 * @param url target address
	 * @return the parsed JSONResponse, or null on an empty reply or error
	 */
	public Object getResponsePayloadObject(Object payloadObject,
			String url) {
		try {
			// ------------ ObjectMapper -----------/
			ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
			// The mapper runs even for a null payload; its output is only sent by the POST branch.
			ObjectMapperUtils.getInstance().getObjectMapper()
					.writeValue(byteArrayOutputStream, payloadObject);

			// ------------ Get JSON as String -------------/
			String jsonString = byteArrayOutputStream.toString("utf-8");
			byteArrayOutputStream.close();

			// The URL placeholder is filled with an empty string, so this log line does not show
			// the address.
			Log.d("Request ",
					MessageFormat.format("url :{0}\n Json String:{1}",
							"", jsonString));
			
			String response = "";
			if (payloadObject != null) {
				response = getPostJSONResponseFromServer(url, jsonString);
			} else {
				response = getInstance().getJSONResponseFromServer(url);
			}

			Log.d("Request", MessageFormat.format("Response URL({0}):\n{1}",
					"", response));

			// When StringHelpers.isNull reports the response as null, parsing is skipped and null
			// is returned; the helpers return an empty string after a failed request.
			if (!StringHelpers.isNull(response)) {
				JSONResponse jsonResponse = ObjectMapperUtils.getInstance()
						.getObjectMapper()
						.readValue(response, JSONResponse.class);
				return jsonResponse;
			}
		} catch (Exception ex) {

			ex.printStackTrace();
		}

		return null;
	}

	private String getPostJSONResponseFromServer(String url,
			String jsonToStringPayloadObject)
			throws UnsupportedEncodingException {
		String response = "";
		HttpPost httppost = new HttpPost(url);
		// The entity is encoded as UTF-8, matching the encoding used to build jsonString above.
		StringEntity se = new StringEntity(jsonToStringPayloadObject, "utf-8");

		httppost.setEntity(se);
		httppost.setHeader("Accept", "application/json");
		httppost.setHeader("accept-encoding", "application/gzip");
		httppost.setHeader("Content-type", "application/json");

		try {
			// Any exception during execute or reading is printed, and the method returns the empty
			// string it started with.
			HttpResponse responsePOST = httpClient.execute(httppost);
			response = processResponseToString(responsePOST);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return response;
	}

	private String getJSONResponseFromServer(String url) {
		String response = "";
		HttpGet httpGet = new HttpGet(url);

		httpGet.setHeader("Accept", "application/json");
		httpGet.setHeader("accept-encoding", "application/gzip");
		httpGet.setHeader("Content-type", "application/json");

		try {
			HttpResponse responsePOST = httpClient.execute(httpGet);
			response = processResponseToString(responsePOST);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return response;
	}

	private String processResponseToString(HttpResponse response)
			throws IOException {
		InputStream is = response.getEntity().getContent();
		Header contentEncoding = response.getFirstHeader("Content-Encoding");
		// Only a Content-Encoding of gzip, in any letter case, triggers decompression; other
		// encodings are read as they are.
		if (contentEncoding != null
				&& contentEncoding.getValue().equalsIgnoreCase("gzip")) {
			is = new GZIPInputStream(is);
		}

		BufferedInputStream bis = new BufferedInputStream(is);

		int bytesRead;
		byte[] contents = new byte[1024];

		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		// Copies in 1024-byte chunks until end of stream, buffering the whole body before
		// decoding, so multi-byte UTF-8 characters split across chunks stay intact.
		while ((bytesRead = bis.read(contents)) != -1) {
			byteArrayOutputStream.write(contents, 0, bytesRead);
		}
		bis.close();

		String response1 = byteArrayOutputStream.toString("utf-8");
		byteArrayOutputStream.close();

		return response1;
	}
}
