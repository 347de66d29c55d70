/*
 * Stand-in for the service maker's HTTP response type, which no registry serves: the reply of one
 * HttpURLConnection.
 */
package com.zoho.creator.iengine.httpclient;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

public class HttpClientResponse implements Closeable
{
	private final HttpURLConnection connection;

	HttpClientResponse(HttpURLConnection connection)
	{
		this.connection = connection;
	}

	public int getStatusCode() throws IOException
	{
		return connection.getResponseCode();
	}

	/**
	 * The error stream for a status of 400 and above, else the body.
	 */
	public InputStream getResponseStream() throws IOException
	{
		return getStatusCode() >= 400 ? connection.getErrorStream() : connection.getInputStream();
	}

	public void close()
	{
		connection.disconnect();
	}
}
