/*
 * Sends the app's HTTP requests through one shared Apache client held in a static field, and uses
 * HttpURLConnection for zip downloads and images. The request builders set much the same device,
 * app-id, app-code and locale headers. They execute on the shared client and pass the response to
 * processResponseToString, which un-gzips the body when the server says it is gzipped and decodes
 * it as UTF-8. Most request methods catch exceptions, log them and return an empty string or null,
 * so callers see failure as empty output. getInstance rebuilds the client after destroy, and every
 * method that reads httpClient directly relies on such a call having happened first.
 */
package com.milenex.inphochat.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.exception.InphoChatException;
import com.milenex.inphochat.R;
import com.milenex.inphochat.client.channel.jsonobject.GlobalObjectParser;
import com.milenex.inphochat.data.Config;
import com.milenex.inphochat.deviceinfo.OSInfo;
import com.milenex.inphochat.encryption.PreferenceManager;
import com.milenex.inphochat.http.HttpClientBuilder;
import com.milenex.inphochat.json.model.JSONPromotionRequest;
import com.milenex.inphochat.json.model.JsonPromotionRequestPayload;
import com.milenex.inphochat.model.ConfigModel;
import com.milenex.inphochat.serverservices.PromotionRequest;
import com.milenex.inphochat.stickers.manager.StickerLogger;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.SecureRandom;
import java.text.MessageFormat;
import java.util.Locale;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A singleton: the static instance is built during class initialization, which creates the first
 * client, and getInstance hands out that same object for the life of the process.
 */
public class GetServerResponse {

    private static final Logger logger = LoggerFactory.getLogger(GetServerResponse.class);

    /**
     * Volatile so that request methods, which read the field without holding the class lock, see
     * the client set by getInstance or the null written by destroy.
     */
    private static volatile DefaultHttpClient httpClient;
    private static final GetServerResponse instance = new GetServerResponse();

    private GetServerResponse() {
        initiateHttpClient();
    }


    /**
     * Builds the client with HttpClientBuilder, passing true (the upload client in HttpUtils
     * passes false). It copies the platform's http.agent system property into the User-Agent. The
     * constructor calls it during class initialization and getInstance calls it while holding the
     * class lock, so two threads never build clients at the same moment.
     */
    private static void initiateHttpClient() {

        httpClient = HttpClientBuilder.getNewHttpClient(true);
        httpClient.getParams().setParameter(CoreProtocolPNames.USER_AGENT, System.getProperty("http.agent"));

    }

    /**
     * Shutdown runs on a new thread so the caller does not block while connections close. The
     * field is nulled first, so instance methods reached without going through getInstance()
     * will see no client.
     */
    public void destroy() {
        final DefaultHttpClient client;
        // Takes and clears the field under the same lock getInstance uses. A getInstance call made
        // after this point finds null and builds a fresh client, while the old one is shut down
        // separately.
        synchronized (GetServerResponse.class) {
            client = httpClient;
            httpClient = null;
        }
        // Shutting down a connection manager can close sockets, so the work is moved off the
        // caller's thread; errors there are only logged.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (client != null) {
                        client.getConnectionManager().shutdown();
                    }
                } catch (Exception ex) {
                    logger.error("Exception ", ex);
                }
            }
        }).start();

    }

    /**
     * The lazy rebuild is what makes destroy reversible: the next caller after destroy gets a
     * working client again on the same instance.
     */
    public static synchronized GetServerResponse getInstance() {

        if (httpClient == null) {
            initiateHttpClient();
        }

        return instance;
    }

    // Defers to the platform's default hostname check
    static final HostnameVerifier DO_NOT_VERIFY = new HostnameVerifier() {
        public boolean verify(String hostname, SSLSession session) {
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
        }

    };


    /**
     * Installs an SSL socket factory that uses the platform's default certificate checks
     */
    public static void trustAllHosts() {

        try {
            // Passing null key and trust managers makes the context fall back to the platform
            // defaults. The resulting factory replaces the default for every later
            // HttpsURLConnection in the process. If setup fails, the exception is only printed and
            // the previous factory stays in place.
            SSLContext sc = SSLContext.getInstance("TLS");
            sc.init(null, null, new SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Gzips the file at the given path into memory.
     *
     * @param source_filepath
     * @return the compressed bytes, or null if the file doesn't exist or on error
     */

    private static byte[] compressFile(String source_filepath) {

        byte[] buffer;
        GZIPOutputStream gzipOutputStream;
        FileInputStream fileInput;

        // Read the file through a GZIPOutputStream backed by a byte array
        try {

            File file = new File(source_filepath);
            // A missing file returns null before any stream is opened; any read or compression
            // error is logged and also returns null.
            if (file.exists()) {

                int bytes_read;
                buffer = new byte[1024];
                ByteArrayOutputStream os = new ByteArrayOutputStream();

                gzipOutputStream = new GZIPOutputStream(os);

                fileInput = new FileInputStream(source_filepath);


                // Copies the file in 1024-byte chunks through the deflater. A FileInputStream read
                // into a non-empty buffer returns -1 at end of file, which ends the loop.
                while ((bytes_read = fileInput.read(buffer)) > 0) {

                    gzipOutputStream.write(buffer, 0, bytes_read);
                }

                // close the stream
                fileInput.close();

                // Complete the GZIP data
                gzipOutputStream.finish();
                gzipOutputStream.close();

                // Read only after finish and close, so the deflater's remaining output and the
                // gzip trailer are already in os; reading earlier would give a truncated archive.
                byte byteArray[] = os.toByteArray();

                os.close();
                return byteArray;
            } else
                return null;

        } catch (Exception ex) {
            logger.error("Exception in compress", ex);
        }
        return null;

    }


    /**
     * Gzips the string's bytes in the platform default charset. The output buffer is sized to the
     * string's char count, which is only a starting capacity and grows as needed. close() finishes
     * the gzip stream before the bytes are taken.
     */
    private static byte[] compress(String string) throws IOException {

        ByteArrayOutputStream os = new ByteArrayOutputStream(string.length());
        GZIPOutputStream gos = new GZIPOutputStream(os);
        gos.write(string.getBytes());
        gos.close();
        byte[] compressed = os.toByteArray();
        os.close();
        return compressed;
    }


    /**
     * Reads the whole entity into memory. The gzip wrapper is added only when the first
     * Content-Encoding header equals gzip, ignoring case; any other value, or no header, reads the
     * raw bytes. All bytes are gathered before decoding, so a multi-byte UTF-8 character split
     * across two 1024-byte reads still decodes correctly.
     */
    public static String processResponseToString(HttpResponse response) throws IOException {
        InputStream is = response.getEntity().getContent();
        Header contentEncoding = response.getFirstHeader("Content-Encoding");
        if (contentEncoding != null && contentEncoding.getValue().equalsIgnoreCase("gzip")) {
            is = new GZIPInputStream(is);
        }

        BufferedInputStream bis = new BufferedInputStream(is);
        byte[] contents = new byte[1024];

        int bytesRead = 0;
        String responseBody = "";
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

        while ((bytesRead = bis.read(contents)) != -1) {
            byteArrayOutputStream.write(contents, 0, bytesRead);
        }

        // Closing the buffered stream also closes the gzip wrapper (if any) and the entity's
        // content stream beneath it.
        bis.close();
        responseBody = byteArrayOutputStream.toString("utf-8");
        byteArrayOutputStream.close();
        return responseBody;
    }

    /**
     * A static method that uses httpClient directly, so a client must already exist, normally from
     * an earlier getInstance. It posts the gzipped debug log file with device and app headers and
     * returns the server's reply. Errors are logged and give an empty string.
     */
    public static String sendDebugLog(Context context) {
        // The pattern puts a colon only between the base URL and the port. The two resource
        // strings are appended exactly as stored, so they must carry their own leading slashes.
        String url = MessageFormat.format("{0}:{1}{2}{3}",
                Config.DEFAULT_URL,
                Config.DEFAULT_PORT_SERVICE,
                context.getString(R.string.server_plugins),
                context.getString(R.string.send_log));

        HttpPost httppost = new HttpPost(url);

        try {

            // compressFile returns null when the debug file is missing or cannot be read.
            byte[] compress = compressFile(FilesUtils.getFilePathDebug());
            ByteArrayEntity se = new ByteArrayEntity(compress);
            if (se != null) {
                se.setContentType("application/gzip");
            }

            httppost.setEntity(se);

            // set your desired header
            httppost.setHeader("did", OSInfo.getInstance().getDevicesResources());
            httppost.setHeader("aid", PreferenceManager.getInstance().getAppID());
            httppost.setHeader("Accept-Encoding", "gzip");
            httppost.setHeader("appCode", Config.APPLICATION_CODE);
            httppost.setHeader("locale", OSInfo.getInstance().getLocaleCountryID());

            //makes the connect or run with server and get the response
            HttpResponse response = httpClient.execute(httppost);

            return processResponseToString(response);


        } catch (UnsupportedEncodingException ex) {
            LoggerUtils.getInstance().writeLogError(logger, "getResponseFromServer UnsupportedEncodingException Error", ex);
        } catch (Exception ex) {
            LoggerUtils.getInstance().writeLogError(logger, "getResponseFromServer UnsupportedEncodingException Error", ex);
        }

        return "";
    }

    /**
     * Gzips the request text, sends it as application/gzip with app code and locale headers, and
     * returns the decoded reply. Any failure is logged and gives an empty string.
     */
    public String getResponseFromServer(String url, String xmlString, Context context) {

        logger.debug("Service : " + xmlString);
        HttpPost httppost = new HttpPost(url);

        try {

            byte[] compress = compress(xmlString);
            ByteArrayEntity se = new ByteArrayEntity(compress);
            if (se != null) {
                se.setContentType("application/gzip");
            }


            httppost.setEntity(se);

            // set your desired header
            httppost.setHeader("Accept-Encoding", "gzip");
            httppost.setHeader("appCode", Config.APPLICATION_CODE);
            httppost.setHeader("locale", OSInfo.getInstance().getLocaleCountryID());

            //makes the connect or run with server and get the response
            HttpResponse response = httpClient.execute(httppost);

            return processResponseToString(response);


        } catch (UnsupportedEncodingException ex) {
            LoggerUtils.getInstance().writeLogError(logger, "getResponseFromServer UnsupportedEncodingException Error", ex);
        } catch (Exception ex) {
            LoggerUtils.getInstance().writeLogError(logger, "getResponseFromServer UnsupportedEncodingException Error", ex);
        }

        return "";
    }

    /**
     * Saves the downloaded zip as output.zip in the promotion banner folder, unzips it there and
     * deletes the archive. It then reads ListingInfo.json from the extracted files and returns it
     * as a JSONArray. Returns null when there is no listing or the listing is not valid JSON.
     * Null-pointer, argument, URL and IO errors are rethrown wrapped in InphoChatException.
     */
    public JSONArray downloadZipFileFromServer(String url) throws InphoChatException {

        HttpURLConnection conn = null;
        InputStream input = null;
        OutputStream output = null;
        try {
            URL link = new URL(url);
            conn = (HttpURLConnection) link.openConnection();
            conn.setDoInput(true);
            conn.connect();
            input = conn.getInputStream();

            File myDir = new File(PromotionRequest.getInstance().getRootPromotionBannerFolder());
            if (!myDir.exists()) {
                myDir.mkdirs();
            }
            // The pattern adds no separator, so the root folder path must already end with one for
            // output.zip to land inside the folder.
            String filepath = MessageFormat.format("{0}output.zip", PromotionRequest.getInstance().getRootPromotionBannerFolder());
            
            output = new FileOutputStream(filepath);
            byte data[] = new byte[1024];
            int count;
            while ((count = input.read(data)) != -1) {
                output.write(data, 0, count);
            }

            // Extracts into the same root folder, so the ListingInfo.json read below is expected
            // to come from the archive's entries.
            Decompress.getInstance().unzip(filepath, PromotionRequest.getInstance().getRootPromotionBannerFolder());

            File file = new File(filepath);
            if (file.exists()) file.delete();

            File listingFile = new File(MessageFormat.format("{0}ListingInfo.json", PromotionRequest.getInstance().getRootPromotionBannerFolder()));
            if (listingFile.exists()) {
                BufferedReader br = new BufferedReader(new FileReader(listingFile));
                String line;
                String results = "";
                // readLine drops line terminators, so lines are joined directly; JSON parsing does
                // not need the line breaks.
                while ((line = br.readLine()) != null) {
                    results += line;
                }

                br.close();
                try {
                    JSONArray listing = new JSONArray(results);
                    // The listing is deleted only after it parses. On a parse error the file stays
                    // on disk and the method falls through to return null.
                    listingFile.delete();
                    return listing;
                } catch (JSONException empEx) {
                    LoggerUtils.getInstance().writeLogError(logger, "error download zip from server ", empEx);
                }
            }

            // Reached only when there was no usable listing. The finally block then calls
            // closeQuietly on these same streams and disconnects.
            output.flush();
            output.close();
            input.close();
        }

        catch (NullPointerException ex) {
            throw new InphoChatException("Null Pointer", ex);

        } catch (IllegalArgumentException ex) {
            throw new InphoChatException("Illegal", ex);
        } catch (MalformedURLException ex) {
            throw new InphoChatException("Malform URL", ex);
        } catch (IOException ex) {
            throw new InphoChatException("IO Exception", ex);
        } finally {
            FilesUtils.closeQuietly(output);
            FilesUtils.closeQuietly(input);
            if (conn != null)
                conn.disconnect();
        }

        return null;
    }

    /**
     * Sends a bodyless POST and streams the response straight into unzip4 without saving the zip
     * first. getPostJSONResponseFromServer returns null on any execution error, and that null is
     * turned into a plain Exception here. Every exception reaches the caller unchanged.
     */
    public void downloadZipFileFromServerPost(String urlServer, String filename, String parentDir) throws Exception {
        try {

            HttpResponse response = getPostJSONResponseFromServer(urlServer);
            if (response != null) {
                InputStream input = response.getEntity().getContent();
                try {
                    Decompress.getInstance().unzip4(ContextUtils.getContext(), input, filename, parentDir);
                } finally {
                    if (input != null)
                        input.close();
                }
            } else {
                throw new Exception();
            }

        } catch (Exception ex) {
            throw ex;
        }
    }

    /**
     * Does the same streaming unzip over a plain HttpURLConnection GET. Errors while opening or
     * connecting propagate as IOException. Once the stream is obtained, it and the connection are
     * released even if unzip4 throws.
     */
    public void downloadZipFileFromServer(String url, String filename, String parentDir) throws IOException {

        URL link = new URL(url);
        HttpURLConnection conn = (HttpURLConnection) link.openConnection();
        conn.setDoInput(true);
        conn.connect();
        InputStream input = conn.getInputStream();
        try {
            Decompress.getInstance().unzip4(ContextUtils.getContext(), input, filename, parentDir);
        } finally {
            if (input != null)
                input.close();
            conn.disconnect();
        }

    }

    // convert InputStream to String
    private StringBuilder inputStreamToString(InputStream is) throws IOException {

        String line = "";
        StringBuilder total = new StringBuilder();

        // Wrap a BufferedReader around the InputStream
        BufferedReader rd = new BufferedReader(new InputStreamReader(is));

        // Read response until the end
        while ((line = rd.readLine()) != null) {
            // Lines are appended without their terminators, so multi-line input comes back as one
            // run-together line.
            total.append(line);
        }

        // Return full string
        return total;

    }

    /*
     * This method download image from server. Return Bitmap of downloaded
     * Image.
     */

    public Bitmap getImageResponseFromServer(String fileUrl) {
        // Returns null for any URL not starting with http, for a null URL, for any connection
        // error, and when BitmapFactory cannot decode the data.
        Bitmap image = null;

        try {
            // The prefix check also admits https URLs, which OpenHttpConnection handles
            // separately.
            if (fileUrl.startsWith("http")) {


                // Unescapes HTML ampersands first, so a URL copied from markup such as
                // a?x=1&amp;y=2 is requested as a?x=1&y=2.
                HttpURLConnection conn = OpenHttpConnection(fileUrl.replace("&amp;", "&"));
                InputStream in = null;
                try {
                    in = conn.getInputStream();
                    image = BitmapFactory.decodeStream(in);
                } finally {
                    FilesUtils.closeQuietly(in);
                    conn.disconnect();
                }


            }
        } catch (Exception e) {
            LoggerUtils.getInstance().writeLogError(logger, "error getImageResponse", e);
        }

        return image;

    }

    /**
     * Returns an unconnected connection. The caller must connect it, which getInputStream does
     * implicitly, and must disconnect it afterwards. For https it first reinstalls the
     * process-wide TLS socket factory and then sets the verifier that defers to the platform's
     * hostname check.
     */
    public HttpURLConnection OpenHttpConnection(String strURL) throws IOException {
        URL url = new URL(strURL);
        HttpURLConnection conn;
        if (url.getProtocol().toLowerCase(Locale.getDefault()).equals("https")) {
            trustAllHosts();
            HttpsURLConnection https = (HttpsURLConnection) url.openConnection();
            https.setHostnameVerifier(DO_NOT_VERIFY);
            conn = https;
        } else {
            conn = (HttpURLConnection) url.openConnection();
        }
        return conn;
    }


    /**
     * Posts the JSON object as UTF-8 with only app code and locale headers, without did or aid. An
     * UnsupportedEncodingException from building the entity reaches the caller; execution errors
     * are logged at debug level and give an empty string.
     */
    public String getJSONResponseFromServer(String url, JSONObject json) throws UnsupportedEncodingException {

        HttpPost httppost = new HttpPost(url);
        StringEntity se = new StringEntity(json.toString(), "utf-8");

        httppost.setEntity(se);

        // set your desired header
        httppost.setHeader("Accept", "application/json");
        // processResponseToString decides on decompression from the response's Content-Encoding,
        // not from this request header.
        httppost.setHeader("accept-encoding", "application/gzip");
        httppost.setHeader("Content-type", "application/json");
        httppost.setHeader("appCode", Config.APPLICATION_CODE);
        httppost.setHeader("locale", OSInfo.getInstance().getLocaleCountryID());


        try {
            //makes the connect or run with server and get the response
            HttpResponse response = httpClient.execute(httppost);

            return processResponseToString(response);


        } catch (Exception ex) {

            LoggerUtils.getInstance().writeLogDebug(logger, "getResponse Exception Error", ex);

        }

        return "";
    }

    /**
     * Sends a POST with no body and returns the raw response, so the caller must read and close
     * its entity. Returns null when execution throws.
     */
    public HttpResponse getPostJSONResponseFromServer(String url) throws UnsupportedEncodingException {

        HttpPost httppost = new HttpPost(url);
        httppost.setHeader("did", OSInfo.getInstance().getDevicesResources());
        httppost.setHeader("appCode", Config.APPLICATION_CODE);
        httppost.setHeader("aid", PreferenceManager.getInstance().getAppID());

        // set your desired header
        httppost.setHeader("Accept", "application/json");
        httppost.setHeader("accept-encoding", "application/gzip");
        httppost.setHeader("Content-type", "application/json");
        httppost.setHeader("locale", OSInfo.getInstance().getLocaleCountryID());


        try {
            //makes the connect or run with server and get the response
            return httpClient.execute(httppost);


        } catch (Exception ex) {

            LoggerUtils.getInstance().writeLogDebug(logger, "getResponse IOException Error", ex);

        }

        return null;
    }

    /**
     * Synchronized on the singleton, so calls to this method run one at a time, though other
     * request methods may run alongside. When StringHelper.isNull reports the payload, no entity
     * is sent. Execution errors are thrown to the caller rather than logged.
     */
    public synchronized HttpResponse getPostJSONResponseFromServerWithPayload(final String urlWithParameters, final String jsonString) throws ClientProtocolException, IOException {

        HttpPost httppost = new HttpPost(urlWithParameters);
        if (!StringHelper.isNull(jsonString)) {
            StringEntity se = new StringEntity(jsonString, "utf-8");
            httppost.setEntity(se);
        }

        // set your desired header
        httppost.setHeader("did", OSInfo.getInstance().getDevicesResources());
        httppost.setHeader("appCode", Config.APPLICATION_CODE);
        httppost.setHeader("aid", PreferenceManager.getInstance().getAppID());
        httppost.setHeader("Accept", "application/json");
        httppost.setHeader("accept-encoding", "application/gzip");
        httppost.setHeader("Content-type", "application/json");
        httppost.setHeader("locale", OSInfo.getInstance().getLocaleCountryID());

        //makes the connect or run with server and get the response
        return httpClient.execute(httppost);

    }

    /**
     * Sends the same headers as the payload variant above but returns the decoded reply as a
     * string; any execution or read failure is logged and gives an empty string.
     */
    public String getPostJSONResponseFromServer(String url, String jsonString) throws UnsupportedEncodingException {

        HttpPost httppost = new HttpPost(url);
        if (!StringHelper.isNull(jsonString)) {
            StringEntity se = new StringEntity(jsonString, "utf-8");
            httppost.setEntity(se);
        }

        // set your desired header
        httppost.setHeader("did", OSInfo.getInstance().getDevicesResources());
        httppost.setHeader("appCode", Config.APPLICATION_CODE);
        httppost.setHeader("aid", PreferenceManager.getInstance().getAppID());
        httppost.setHeader("Accept", "application/json");
        httppost.setHeader("accept-encoding", "application/gzip");
        httppost.setHeader("Content-type", "application/json");
        httppost.setHeader("locale", OSInfo.getInstance().getLocaleCountryID());


        try {
            //makes the connect or run with server and get the response
            HttpResponse response = httpClient.execute(httppost);
            return processResponseToString(response);


        } catch (Exception ex) {

            LoggerUtils.getInstance().writeLogDebug(logger, "getResponse IOException Error", ex);

        }

        return "";
    }

    /**
     * Returns the entity's raw bytes through EntityUtils, with no gzip handling of its own, or
     * null when execution throws.
     */
    public byte[] getPostJSONResponseFromServerbyte(String url, String jsonString) throws UnsupportedEncodingException {

        HttpPost httppost = new HttpPost(url);
        StringEntity se = new StringEntity(jsonString, "utf-8");

        httppost.setEntity(se);

        // set your desired header
        httppost.setHeader("did", OSInfo.getInstance().getDevicesResources());
        httppost.setHeader("appCode", Config.APPLICATION_CODE);
        httppost.setHeader("aid", PreferenceManager.getInstance().getAppID());
        httppost.setHeader("Accept", "application/json");
        httppost.setHeader("accept-encoding", "application/gzip");
        httppost.setHeader("Content-type", "application/json");
        httppost.setHeader("locale", OSInfo.getInstance().getLocaleCountryID());


        try {
            //makes the connect or run with server and get the response
            HttpResponse response = httpClient.execute(httppost);
            return EntityUtils.toByteArray(response.getEntity());


        } catch (Exception ex) {

            LoggerUtils.getInstance().writeLogDebug(logger, "getResponse IOException Error", ex);

        }

        return null;
    }

    /**
     * A GET that lets ClientProtocolException and IOException reach the caller, unlike the
     * single-argument getJSONResponseFromServer, which logs them and returns an empty string.
     */
    public String getJSONResponse(String url) throws ClientProtocolException, IOException {


        HttpGet httpGet = new HttpGet(url);
        StickerLogger.log(logger, "Request for " + url);
        httpGet.setHeader("did", OSInfo.getInstance().getDevicesResources());
        httpGet.setHeader("aid", PreferenceManager.getInstance().getAppID());
        httpGet.setHeader("appCode", Config.APPLICATION_CODE);
        httpGet.setHeader("Accept", "application/json");
        httpGet.setHeader("accept-encoding", "application/gzip");
        httpGet.setHeader("Content-type", "application/json");
        httpGet.setHeader("locale", OSInfo.getInstance().getLocaleCountryID());
        //makes the connect or run with server and get the response
        HttpResponse response = httpClient.execute(httpGet);
        return processResponseToString(response);


    }


    /**
     * The GET counterpart of getPostJSONResponseFromServer(url, jsonString), with the same headers
     * and the same empty-string result on failure.
     */
    public String getJSONResponseFromServer(String url) {


        HttpGet httpGet = new HttpGet(url);

        // set your desired header
        httpGet.setHeader("did", OSInfo.getInstance().getDevicesResources());
        httpGet.setHeader("aid", PreferenceManager.getInstance().getAppID());
        httpGet.setHeader("appCode", Config.APPLICATION_CODE);
        httpGet.setHeader("Accept", "application/json");
        httpGet.setHeader("accept-encoding", "application/gzip");
        httpGet.setHeader("Content-type", "application/json");
        httpGet.setHeader("locale", OSInfo.getInstance().getLocaleCountryID());


        try {
            //makes the connect or run with server and get the response
            HttpResponse response = httpClient.execute(httpGet);
            return processResponseToString(response);


        } catch (Exception ex) {

            LoggerUtils.getInstance().writeLogDebug(logger, "getResponse IOException Error", ex);

        }

        return "";
    }

    /**
     * Returns an empty bundle unless the response-message marker is present. The title and the
     * body are each read only when both their tags are present.
     */
    public Bundle getMessage(String json, Context mContext) {
        Bundle bundle = new Bundle();
        if (json.contains(mContext.getString(R.string.response_message))) {
            String title = mContext.getString(R.string.response_title);
            String body = mContext.getString(R.string.response_body);

            // indexOf finds the first occurrence of each tag, and that first end tag must come
            // after the first head tag, otherwise substring throws. Example: a 7-character head
            // tag at index 20 and its end tag at 31 give json.substring(27, 31), a four-character
            // title.
            if (json.contains(Tag.getHeadTag(title)) && json.contains(Tag.getEndTag(title)))
                bundle.putString("title", json.substring(json.indexOf(Tag.getHeadTag(title)) +
                        Tag.getHeadTag(title).length(), json.indexOf(Tag.getEndTag(title))));

            if (json.contains(Tag.getHeadTag(body)) && json.contains(Tag.getEndTag(body)))
                bundle.putString("message", json.substring(json.indexOf(Tag.getHeadTag(body)) +
                        Tag.getHeadTag(body).length(), json.indexOf(Tag.getEndTag(body))));


        }
        return bundle;
    }


    /**
     * Serializes the payload with the shared ObjectMapper, sends it, and maps the reply to
     * ConfigModel when the payload is a ConfigModel; every other payload maps to
     * GlobalObjectParser. Any failure in serializing, sending or mapping is logged and returns
     * null.
     */
    public Object getResponsePayloadObject(Object objPayload, String url) {
        Object objRetObject = null;
        try {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            ObjectMapperUtils.getInstance().getObjectMapper().writeValue(byteArrayOutputStream, objPayload);
            String json = byteArrayOutputStream.toString("utf-8");
            String result = "";

            // The URL placeholder is given an empty string, so only the JSON body appears in this
            // log line.
            Log.d("Request ", MessageFormat.format("url :{0}\n Json String:{1}", "", json));
            // A null payload has just been written out as the JSON literal null; it is sent as a
            // GET instead of a POST.
            if (objPayload != null)
                result = getInstance().getPostJSONResponseFromServer(url, json);
            else
                result = getInstance().getJSONResponseFromServer(url);

            byteArrayOutputStream.close();
            Log.d("Request", MessageFormat.format("Response URL({0}):\n{1}", "", result));

            if (objPayload instanceof ConfigModel) {
                objRetObject = ObjectMapperUtils.getInstance().getObjectMapper().readValue(result, ConfigModel.class);
            } else if (objPayload instanceof GlobalObjectParser) {
                objRetObject = ObjectMapperUtils.getInstance().getObjectMapper().readValue(result, GlobalObjectParser.class);
            } else {
                objRetObject = ObjectMapperUtils.getInstance().getObjectMapper().readValue(result, GlobalObjectParser.class);
            }
        } catch (Exception ex) {
            LoggerUtils.getInstance().writeLogError(logger, "error getResponsePayloadObject", ex);
        }

        return objRetObject;
    }

    /**
     * With isJson set, it works like getResponsePayloadObject but maps the reply to
     * JSONPromotionRequest. Otherwise it posts the JSON and wraps the raw reply bytes in a new
     * JSONPromotionRequest. Any exception is logged and returns null.
     */
    public JSONPromotionRequest getResponsePayloadObjectPromotion(JsonPromotionRequestPayload objPayload, String url, boolean isJson) {
        JSONPromotionRequest objRetObject = null;
        try {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            ObjectMapperUtils.getInstance().getObjectMapper().writeValue(byteArrayOutputStream, objPayload);
            String json = byteArrayOutputStream.toString("utf-8");
            String result = "";

            Log.d("PromotionManagerTag", MessageFormat.format("url :{0}\n Json String:{1}", "", json));
            if (isJson) {
                if (objPayload != null)
                    result = getInstance().getPostJSONResponseFromServer(url, json);
                else
                    result = getInstance().getJSONResponseFromServer(url);

                byteArrayOutputStream.close();
                Log.d("PromotionManagerTag", MessageFormat.format("Response :{0}", result));
                objRetObject = ObjectMapperUtils.getInstance().getObjectMapper().readValue(result, JSONPromotionRequest.class);
            } else {
                objRetObject = new JSONPromotionRequest();
                objRetObject.setByteArray(getPostJSONResponseFromServerbyte(url, json));
            }
        } catch (Exception ex) {
            LoggerUtils.getInstance().writeLogError(logger, "error getResponsePayloadObject", ex);
        }

        return objRetObject;
    }
}
