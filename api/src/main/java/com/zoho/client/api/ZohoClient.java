package com.zoho.client.api;

import com.adventnet.iam.security.SecurityUtil;
import com.zoho.creator.iengine.httpclient.HttpClientException;
import com.zoho.creator.iengine.httpclient.HttpClientFactory;
import com.zoho.creator.iengine.httpclient.HttpClientResponse;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ZohoClient 
{
	/**
	 * Shared by every instance; the class keeps no other static state.
	 */
	private static Logger logger = Logger.getLogger(ZohoClient.class.getName());

	/**
	 * Holds the parsed reply of the last request, so one client should not run requests from
	 * several threads at once.
	 */
	Document document = null;

	String method = null;

	/**
	 * By default the authtoken is null, trying to execute methods which 
	 * require an authtoken will throw ZohoError
	 */
	private String authtoken = null;

	/**
	 * By default for Creator the scope is creatorapi
	 */
	private String scope = null;

	private String appowner = null;

	/**
	 * Creates ZohoClient with the given appowner and default POST method
	 *
	 * @param appowner the appowner
	 */
	public ZohoClient(String appowner)
	{
		this.appowner = appowner;
		this.method = ZohoConstants.POST;
	}

	/**
	 * Leaves appowner null, so the Creator URLs that add zc_ownername only when it is set leave it
	 * out.
	 */
	public ZohoClient()
	{
		this.method = ZohoConstants.POST;
	}

	/**
	 * Returns a Creator client for the given appowner and
	 * with given username and password
	 *
	 * @param service the service (a Creator client is always returned)
	 * @param appowner the appowner can be null
	 * @param username
	 * @param password
	 */
	@Deprecated
	public static ZohoClient getClient(int service, String appowner, String username, String password) throws ZohoError
	{
		ZohoClient zc = getClient(service);
		zc.setAppOwner(appowner);
		if(zc != null)
		{
			zc.login(username,password);
		}
		return zc;
	}

	/**
	 * Returns a Creator client for given appowner and
	 * with given authtoken
	 *
	 * @param service the service (a Creator client is always returned)
	 * @param appowner the appowner
	 * @param authtoken the authtoken
	 */
	public static ZohoClient getClient(int service, String appowner, String authtoken) throws ZohoError
	{
		ZohoClient zc = getClient(service);
		zc.setAuthToken(authtoken);
		zc.setAppOwner(appowner);
		return zc;
	}

	/**
	 * The service code is not read; every client made here is a ZohoCreatorClient.
	 */
	private static ZohoClient getClient(int service)
	{
		return new ZohoCreatorClient();
	}

	public void login(String username,String password) throws ZohoError
	{
		authtoken = getAuthToken(username,password);
	}

	/**
	 * Login with username and password is not supported; always throws ZohoError
	 */
	public static String getAuthToken(String username,String password) throws ZohoError
	{
		try
		{
			throw new ZohoError(-1, "Invalid username or password");
		}
		catch(Exception e)
		{
			throw new ZohoError(-1, e.getMessage(), e);
		}
	}

	/**
	 * Getting the scope of the Creator.
	 * By default the scope is creatorapi
	 *
	 * @return scope
	 */
	public String getScope() 
	{
		// A null scope, whether never set or reset through setScope(null), falls back to
		// creatorapi on the next read.
		if(scope == null)
		{
			scope = "creatorapi";
		}
		return scope;
	}

	/**
	 * Setting the scope to be used in Creator. Ex.creatorapi, CRM etc
	 *
	 * @param scope the scope to be used
	 */
	public void setScope(String scope) 
	{
		this.scope = scope;
	}

	/**
	 * Returns the authtoken of this client
	 *
	 * @return authtoken
	 */
	public String getAuthtoken() 
	{
		return this.authtoken;
	}

	/**
	 * Setting the authtoken to be used in Creator
	 *
	 * @param authtoken
	 */
	public void setAuthToken(String authtoken) 
	{
		this.authtoken = authtoken;
	}

	/**
	 * Returns the appowner of this client
	 *
	 * @return appowner
	 */
	public String getAppOwner() 
	{
		return appowner;
	}

	/**
	 * Setting the appowner to be used in Creator
	 *
	 * @param appowner
	 */
	public void setAppOwner(String appowner) 
	{
		this.appowner = appowner;
	}

	/**
	 * Returns the Method of this client
	 *
	 * @return method
	 */
	public String getMethod() 
	{
		return this.method;
	}

	/**
	 * Setting the method to be used in Creator
	 *
	 * @param method
	 */
	public void setMethod(String method) 
	{
		this.method = method;
	}

	/**
	 * Returns the raw XML document of last operation performed
	 *
	 * @return document
	 */
	public Document getDocument() 
	{
		return document;
	}

	/**
	 * Picks the separator from whether a query has begun, e.g. "x" plus "a=1" gives "x?a=1", then
	 * plus "b=2" gives "x?a=1&b=2".
	 */
	protected static String addParameter(String url,String paramWithValue)
	{
		if(url.indexOf("?") == -1)
		{
			url += "?"+paramWithValue;
		}
		else
		{
			url += "&"+paramWithValue;
		}
		return url;
	}
	/**
	 * Returns null rather than throwing when the server answers with status 400 or above; any
	 * parse failure becomes a ZohoError with code -1.
	 */
	public Document getDocument(String serverUrl,String method) throws ZohoError
	{
		InputStream is = getContent(serverUrl,method);
		if(is == null)
		{
			return null;
		}
		Document doc = null;
		try
		{
			DocumentBuilder db = SecurityUtil.getDocumentBuilder();
			doc = db.parse(is);
		}
		catch(Exception e)
		{
			throw new ZohoError(-1,e.getMessage(),e);
		}
		finally {
			HttpClientFactory.closeResource(is);
		}
		return doc;
	}

	protected Document postSubmit(String astrUrl, String postValueStr) throws ZohoError 
	{
		Document document = null;
		HttpClientResponse httpResp = null;
		try
		{
			HttpClientFactory httpClient = HttpClientFactory.getInstance(astrUrl, HttpClientFactory.HttpMethod.POST);
			httpClient.setRequestBody(postValueStr, HttpClientFactory.ContentType.PLAINTEXT);
			httpResp = httpClient.execute();
			DocumentBuilder db = SecurityUtil.getDocumentBuilder();
			document = db.parse(httpResp.getResponseStream());
		}
		catch(HttpClientException hce)
		{
			throw new ZohoError(-1,hce.getMessage(),hce);
		}
		catch(Exception e)
		{
			throw new ZohoError(-1,e.getMessage(),e);
		}
		finally {
			// This runs only after parse has read the response stream, so the response is never
			// closed before the document is built.
			HttpClientFactory.closeResource(httpResp);
		}
		return document;
	}

	/**
	 * The method string must name a HttpMethod constant such as GET or POST; any other value fails
	 * in valueOf and is rethrown as a ZohoError.
	 */
	protected static InputStream getContent(String urlString,String method) throws ZohoError
	{
		HttpClientResponse httpResp = null;
		try
		{
			HttpClientFactory httpClient = HttpClientFactory.getInstance(urlString, HttpClientFactory.HttpMethod.valueOf(method));
			Map<String, String> requestHeaders = new HashMap<String, String>();
			// A POST sent from here carries no body, so its length is declared as zero.
			if(method.equals(ZohoConstants.POST)){
				requestHeaders.put("Content-Length", "0");
			}
			requestHeaders.put("Content-Type", HttpClientFactory.ContentType.XMLTEXT.getContentType());
			httpClient.setHeaders(requestHeaders);
			httpResp = httpClient.execute();
			// Error statuses give null instead of an exception, so callers must handle a null
			// result.
			if(httpResp.getStatusCode() >= 400)
			{
				HttpClientFactory.closeResource(httpResp);
				return null;
			}

			return httpResp.getResponseStream();
		}
		catch(HttpClientException hce)
		{
			throw new ZohoError(-1,hce.getMessage(),hce);
		}
		catch(Exception e)
		{
			throw new ZohoError(-1,e.getMessage(),e);
		}
	}

	/**
	 * A null document, which an HTTP error status gives, throws a ZohoError with code -1; one with
	 * no error element passes. One error throws a ZohoError with that
	 * code; several throw one ZohoError with every pair added and errorCode left at -1.
	 */
	protected void checkForErrors(Document document) throws ZohoError
	{
		if(document == null)
		{
			throw new ZohoError(-1,"The server answered with an error status");
		}
		NodeList errorsList = document.getElementsByTagName("error");
		int errorLength = errorsList.getLength();
		if(errorLength == 0)
		{
			return ;
		}
		if(errorLength == 1)
		{
			Node error = errorsList.item(0);
			NodeList nodeList = error.getChildNodes();
			// The first child of an error element must hold the numeric code and the second the
			// message text.
			throw new ZohoError(new Integer(nodeList.item(0).getFirstChild().getTextContent()).intValue(),nodeList.item(1).getFirstChild().getTextContent());
		}
		else
		{
			ZohoError ze = new ZohoError();
			for(int i=0;i<errorLength;i++)
			{
				Node error = errorsList.item(i);
				NodeList nodeList = error.getChildNodes();
				ze.addError(new Integer(nodeList.item(0).getFirstChild().getTextContent()).intValue(),nodeList.item(1).getFirstChild().getTextContent());
			}
			throw ze;
		}
	}

	protected void checkAuthtoken() throws ZohoError
	{
		if(authtoken == null)
		{
			throw new ZohoError(-1,"You had to be logged In first to use this API. See login method for more info.");
		}
	}

	/**
	 * Uses the method held by this client, which is POST unless setMethod changed it.
	 */
	protected List getDocuments(String subUrl, String entityType) throws ZohoError
	{
		return getDocuments(subUrl, this.method, entityType);
	}

	public List getDocuments(String subUrl, String method, String entityType) throws ZohoError
	{
		checkAuthtoken();
		// Parameters are appended with & on the assumption that subUrl already carries path-style
		// parameters, e.g. ".../applications/limit=100&scope=creatorapi&authtoken=...".
		subUrl += "&scope="+getScope() + "&authtoken="+getAuthtoken();
		document = getDocument(subUrl,method);
		checkForErrors(document);
		NodeList appNodeList = document.getElementsByTagName(entityType);
		List<HashMap<String, String>> docs = new ArrayList<HashMap<String, String>>();
		if(appNodeList.getLength() ==0)
		{
			return Collections.EMPTY_LIST;
		}
		// Each child of an entity becomes one map entry keyed by node name; a later child with the
		// same name replaces an earlier one.
		for(int i=0;i< appNodeList.getLength();i++)
		{
			Node entity = appNodeList.item(i);
			NodeList nodeList = entity.getChildNodes();
			HashMap<String,String> propMap = new HashMap<String,String>();
			
			for(int j=0; j < nodeList.getLength(); j++){
				Node node = nodeList.item(j);
				propMap.put(node.getNodeName(), node.getTextContent());
			}
			docs.add(propMap);
		}
		return docs;
	}

	/**
	 * With no authtoken set, the suffix is empty and the URL gains nothing, or only "&".
	 */
	protected String appendParamsToUrl(String url) throws ZohoError
	{
		String suburl = "";
		if(getAuthtoken() != null)
		{
			checkAuthtoken();
			suburl = "scope="+getScope() + "&authtoken="+getAuthtoken();
		}
		// An empty value or one that ends with "/" gets the suffix with no separator, e.g.
		// ".../view/v/" plus "scope=..." gives ".../view/v/scope=..."; any other gets "&".
		if(url.isEmpty() || url.endsWith("/"))
		{
			url += suburl;
		}
		else
		{
			url += "&"+ suburl;
		}
		return url;
	}
}
