/*
 * Shared constants for the client: service codes, HTTP method names, API base URLs, criteria keys,
 * comparison operators and entity names. ZohoClient takes POST as its default method and compares
 * against it when building requests.
 */
package com.zoho.client.api;

import com.zoho.creator.config.util.PropertiesUtil;

public class ZohoConstants {
	/**
	 * ZohoClient.getClient accepts one of these codes but returns a Creator client whatever the
	 * value.
	 */
	public static final int WRITER = 1;
	public static final int SHEET = 2;
	public static final int SHOW = 3;
	public static final int PLANNER = 4;
	public static final int CREATOR = 5;
	public static final int CRM = 6;
	public static final int CALENDAR = 7;
	
	/**
	 * These strings go to HttpMethod.valueOf, so they must match that enum's names exactly.
	 */
	public static final String GET = "GET";
	public static final String POST = "POST";
	public static final String HEAD = "HEAD";
	
	public static final String WRITER_API_XML_URL = "https://export.writer.zoho.com/api/private/xml/";
	public static final String SHEET_API_XML_URL = "https://sheet.zoho.com/api/private/xml/";
	public static final String SHOW_API_XML_URL = "https://show.zoho.com/api/private/xml/";
	
	/**
	 * Computed once at class initialisation by a call given the public Creator host.
	 */
	public static final String CREATOR_URL = PropertiesUtil.DeprecatedProperties.getCreatorHost("https://creator.zoho.com");
	
	public static final String ZOHO_ACCOUNTS_URL = "https://accounts.zoho.com";
	
	public static final String CRITERIA_KEY = "KEY";
	public static final String CRITERIA_VALUE = "VALUE";
	public static final String CRITERIA_COMPARATOR = "COMPARATOR";
	
	public static final String EQUAL = "=";
	public static final String NOT_EQUAL = "!=";
	public static final String LESS_EQUAL = "<=";
	public static final String GREATER_EQUAL = ">=";
	public static final String LESS_THAN = "<";
	public static final String GREATER_THAN = ">";
	
	public static final String FORM = "form";
	public static final String VIEW = "view";
}
