/*
 * Stand-in for the service maker's HTTP client exception, which no registry serves.
 */
package com.zoho.creator.iengine.httpclient;

public class HttpClientException extends Exception
{
	public HttpClientException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
