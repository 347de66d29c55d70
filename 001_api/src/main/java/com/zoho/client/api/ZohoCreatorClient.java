package com.zoho.client.api;

import com.adventnet.appcreator.util.DataModelConstants;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ZohoCreatorClient extends ZohoClient
{
	public List getApplications() throws ZohoError
	{
		return getApplications("applications",100);
	}
	
	public List getSharedApplications() throws ZohoError
	{
		return getApplications("sharedapps",100);
	}
	
	/**
	 * Produces a path-style URL such as ".../api/xml/applications/limit=100"; getDocuments then
	 * appends scope and authtoken with &.
	 */
	public List getApplications(String type,int limit) throws ZohoError
	{
		String suburl = type+"/limit="+limit;
		String url = ZohoConstants.CREATOR_URL+"/api/xml/"+suburl+"";
		return getDocuments(url,"GET","application");
	}

	public String addRecord(String appLinkName,String formName,Map<String,String> dataMap) throws ZohoError
	{
		return processRecord("add", appLinkName, formName,null, getValues(dataMap));
	}
	
	public String updateRecord(String appLinkName,String viewName,String criteriaString,Map<String,String> dataMap) throws ZohoError
	{
		return processRecord("update", appLinkName, viewName,criteriaString, getValues(dataMap));
	}
	
	public String deleteRecord(String appLinkName,String viewName,String criteriaString) throws ZohoError
	{
		return processRecord("delete", appLinkName, viewName,criteriaString, null);
	}
	
	/**
	 * Any operation other than add targets a view and puts a non-empty criteria ahead of the field
	 * values.
	 */
	private String processRecord(String opration,String appLinkName,String formName,String criteria,String valueString) throws ZohoError
	{
		String component = ZohoConstants.FORM;
		if(!opration.equals("add"))
		{
			component = ZohoConstants.VIEW;
			if(criteria != null && !"".equals(criteria))
			{
				valueString = "criteria="+URLEncoder.encode(criteria)+"&"+valueString; 
			}
		}
		String url = ZohoConstants.CREATOR_URL+"/api/"+getAppOwner()+"/xml/"+appLinkName+"/"+component+"/"+formName+"/record/"+opration+"/";
		valueString = appendParamsToUrl(valueString);
		document = postSubmit(url, valueString);
		// The result is the first status text, otherwise the first message text, otherwise
		// "Failure".
		String result = "Failure";
		NodeList statusEle = document.getElementsByTagName("status");
		NodeList messageEle = document.getElementsByTagName("message");
		if(statusEle.getLength()>0)
		{
			Node status =statusEle.item(0).getFirstChild();
			result = status.getTextContent();
		}
		else if(messageEle.getLength()>0)
		{
			Node message =messageEle.item(0).getFirstChild();
			result = message.getTextContent();
		}
		return result;
	}
	/**
	 * The reply must contain a status element; its first child text is returned.
	 */
	public String processRecord(String url) throws ZohoError
	{
		url = appendParamsToUrl(url);
		document = getDocument(url,method);
		checkForErrors(document);
		Node status = document.getElementsByTagName("status").item(0).getFirstChild();
		return status.getTextContent();
	}
	
	public List viewRecord(String appLinkName, String viewName) throws Exception 
	{
		String url = ZohoConstants.CREATOR_URL+"/api/xml/"+appLinkName+"/view/"+viewName+"/";
		// Appended straight after the trailing slash and ended with &, so appendParamsToUrl can
		// add the scope and authtoken next.
		if(getAppOwner() != null)
		{
			url += "zc_ownername="+getAppOwner()+"&";
		}
		return viewRecord(url);
	}
	
	public List viewRecord(String appLinkName,String viewName,String criteriaStr) throws Exception
	{
		String url = ZohoConstants.CREATOR_URL+"/api/xml/"+appLinkName+"/view/"+viewName+"/criteria="+URLEncoder.encode(criteriaStr);
		if(getAppOwner() != null)
		{
			url += "&zc_ownername="+getAppOwner()+"&";
		}
		return viewRecord(url);
	}
	
	public List viewRecord(String appLinkName,String viewName,String criteriaStr,int limit,int startindex) throws Exception
	{
		String url = ZohoConstants.CREATOR_URL+"/api/xml/"+appLinkName+"/view/"+viewName+"/limit="+limit+"&startindex="+startindex+"&criteria="+URLEncoder.encode(criteriaStr);
		if(getAppOwner() != null)
		{
			url += "&zc_ownername="+getAppOwner()+"&";
		}
		return viewRecord(url);
	}
	
	public List viewRecord(String appLinkName,String viewName,int limit,int startindex) throws Exception
	{
		String url = DataModelConstants.CREATORURL+"/api/xml/"+appLinkName+"/view/"+viewName+"/limit="+limit+"&startindex="+startindex;
		if(getAppOwner() != null)
		{
			url += "&zc_ownername="+getAppOwner();
		}
		return viewRecord(url);
	}

	/**
	 * Each record becomes a Properties object. Every column must carry a name attribute, and an
	 * empty column maps to "".
	 */
	public List viewRecord(String url) throws Exception
	{
		url = appendParamsToUrl(url);
		document = getDocument(url,method);
		checkForErrors(document);
		NodeList records = document.getElementsByTagName("record");
		int recordsLength = records.getLength();
		if(recordsLength == 0)
		{
			return Collections.EMPTY_LIST;
		}
		List docs = new ArrayList(recordsLength);
		for(int i=0;i< recordsLength;i++)
		{
		    Node record = records.item(i);
		    NodeList columns = record.getChildNodes();
		    Properties props = new Properties();
		    for(int j=0;j<columns.getLength();j++)
		    {
		        Node column = columns.item(j);
		        String name = column.getAttributes().getNamedItem("name").getTextContent();
		        String value = "";
		        if(column.getFirstChild() != null)
		        {
		        	value = column.getFirstChild().getTextContent();
		        }
		        props.setProperty(name, value);
		    }
		    docs.add(props);
		}
		return docs;
	}

	
	
	/**
	 * Keys and values are URL-encoded and joined with &, e.g. {Name="A B"} gives "Name=A+B". An
	 * empty map leaves substring(1) to throw StringIndexOutOfBoundsException, and a null value is
	 * sent as "null".
	 */
	private String getValues(Map<String, String> dataMap) {
		String values = "";
		Set colSet = dataMap.keySet();
		Iterator colIt = colSet.iterator();
		while(colIt.hasNext()){
			String colName = colIt.next()+"";
			String colValue = dataMap.get(colName)+"";
			values+="&"+URLEncoder.encode(colName)+"="+URLEncoder.encode(colValue);
		}
		return values.substring(1);
	}
}
