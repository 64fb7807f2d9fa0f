/*
 * Sends crash reports collected by ACRA to the configured form URI as a gzip-compressed JSON body
 * over HTTP POST. send serializes the report to UTF-8 JSON, compresses it in memory, posts it with
 * the system user agent, drains the reply and treats any status outside 2xx as failure. Errors are
 * logged and rethrown as ReportSenderException, and once a client has been created its connection
 * manager is shut down in the finally block.
 */
package com.milenex.android.tool;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.inphochat.client.HttpClientCustom;
import com.milenex.inphochat.utils.LoggerUtils;

import java.io.ByteArrayOutputStream;
import java.util.zip.GZIPOutputStream;

import org.acra.ACRA;
import org.acra.collector.CrashReportData;
import org.acra.sender.ReportSender;
import org.acra.sender.ReportSenderException;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.params.CoreProtocolPNames;

public class ACRASender implements ReportSender {
	private static final Logger logger = LoggerFactory
			.getLogger(ACRASender.class);

	@Override
	public void send(CrashReportData report) throws ReportSenderException {

		HttpClient httpClient = null;
		try {

			ByteArrayOutputStream byteArrayOS = new ByteArrayOutputStream();
			GZIPOutputStream gzipOS = new GZIPOutputStream(byteArrayOS);

			gzipOS.write(report.toJSON().toString().getBytes("utf-8"));
			gzipOS.flush();
			// The gzip stream must be closed before toByteArray is read, because closing writes
			// the gzip trailer; without it the server would receive a truncated archive.
			gzipOS.close();

			httpClient = new HttpClientCustom();
			httpClient.getParams().setParameter(CoreProtocolPNames.USER_AGENT,
					System.getProperty("http.agent"));

			String reportUrl = ACRA.getConfig().formUri();
			HttpPost httpPost = new HttpPost(reportUrl);

			httpPost.setEntity(new ByteArrayEntity(byteArrayOS.toByteArray()));
			httpPost.setHeader("Content-Type", "application/gzip");
			HttpResponse response = httpClient.execute(httpPost);
			// The reply body is consumed even though it is not used, so the entity is finished
			// before the status check below can throw.
			if (response.getEntity() != null) {
				response.getEntity().consumeContent();
			}
			int statusCode = response.getStatusLine().getStatusCode();
			// For example 204 passes, while 301 or 500 throws here; that exception is caught by
			// the catch below, logged and wrapped in a new ReportSenderException.
			if (statusCode < 200 || statusCode >= 300) {
				throw new ReportSenderException("Crash report rejected with HTTP status " + statusCode);
			}

		} catch (Exception e) {
			// Every failure, network errors included, is logged and then reported to ACRA as a
			// ReportSenderException.
			LoggerUtils
					.getInstance()
					.writeLogError(logger, "Error sending crash report", e);
			throw new ReportSenderException("Error sending crash report", e);
		} finally {
			if (httpClient != null) {
				httpClient.getConnectionManager().shutdown();
			}
		}

	}
}
