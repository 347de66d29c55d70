/*
 * Exception holding one errorCode plus parallel lists of codes and messages, so several server
 * errors can travel together.
 */
package com.zoho.client.api;

import java.util.ArrayList;
import java.util.List;

public class ZohoError extends Exception
{
	private int errorCode = -1;
	
	private List errorCodes = null;
	private List errorMessages = null;
	
	/**
	 * Used for multiple errors: the lists start empty, and errorCode and the message stay -1 and
	 * null.
	 */
	public ZohoError()
	{
		errorCodes = new ArrayList();
		errorMessages = new ArrayList();
	}
	
	public ZohoError(int errorCode,String errorMessage)
	{
		super(errorMessage);
		this.errorCode = errorCode;
		errorCodes = new ArrayList();
		errorMessages = new ArrayList();
		addError(errorCode,errorMessage);
		
	}
	
	/**
	 * Wraps a cause without recording the pair, so errorCodes and errorMessages stay null.
	 */
	public ZohoError(int errorCode,String errorMessage,Throwable t)
	{
		super(errorMessage,t);
	}
	
	public void addError(int errorCode,String errorMessage)
	{
		errorCodes.add(Integer.valueOf(errorCode));
		errorMessages.add(errorMessage);
	}

	public int getErrorCode()
	{
		return this.errorCode;
	}

	public String getErrorMessage()
	{
		return this.getMessage();
	}
	
	public List getErrorCodes()
	{
		return errorCodes;
	}
	
	public List getErrorMessages()
	{
		return errorMessages;
	}
}
