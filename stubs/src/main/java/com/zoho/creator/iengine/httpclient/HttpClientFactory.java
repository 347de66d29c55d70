/*
 * Stand-in for the service maker's HTTP client helper, which no registry serves: only the members
 * the client library calls, doing the real HTTP work on java.net.HttpURLConnection.
 */
package com.zoho.creator.iengine.httpclient;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class HttpClientFactory
{
	public enum HttpMethod { GET, POST, HEAD }

	public enum ContentType
	{
		PLAINTEXT("text/plain"), XMLTEXT("text/xml");

		private final String contentType;

		ContentType(String contentType)
		{
			this.contentType = contentType;
		}

		public String getContentType()
		{
			return contentType;
		}
	}

	private final String url;
	private final HttpMethod method;
	private Map<String, String> headers = new HashMap<String, String>();
	private String body = "";
	private ContentType bodyType = null;

	private HttpClientFactory(String url, HttpMethod method)
	{
		this.url = url;
		this.method = method;
	}

	public static HttpClientFactory getInstance(String url, HttpMethod method)
	{
		return new HttpClientFactory(url, method);
	}

	public void setHeaders(Map<String, String> headers)
	{
		this.headers = headers;
	}

	public void setRequestBody(String body, ContentType bodyType)
	{
		this.body = body;
		this.bodyType = bodyType;
	}

	/**
	 * Sends the request; a POST always carries a body, an empty one when none was set.
	 */
	public HttpClientResponse execute() throws HttpClientException
	{
		try
		{
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setRequestMethod(method.name());
			for(Map.Entry<String, String> header : headers.entrySet())
			{
				connection.setRequestProperty(header.getKey(), header.getValue());
			}
			if(bodyType != null)
			{
				connection.setRequestProperty("Content-Type", bodyType.getContentType());
			}
			if(method == HttpMethod.POST)
			{
				connection.setDoOutput(true);
				OutputStream out = connection.getOutputStream();
				out.write(body.getBytes("UTF-8"));
				out.close();
			}
			return new HttpClientResponse(connection);
		}
		catch(IOException e)
		{
			throw new HttpClientException(e.getMessage(), e);
		}
	}

	public static void closeResource(Closeable... resources)
	{
		for(Closeable resource : resources)
		{
			try
			{
				if(resource != null)
				{
					resource.close();
				}
			}
			catch(IOException e)
			{
				// nothing more can be done with a resource that fails to close
			}
		}
	}
}
