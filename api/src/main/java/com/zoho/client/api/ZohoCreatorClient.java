package com.zoho.client.api;

import com.adventnet.appcreator.util.DomainUtil;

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

/**
 * Client for the Zoho Creator XML API.
 */
public class ZohoCreatorClient extends ZohoClient
{

	/**
	 * this method is use to get the Applications list available in Zoho Creator for a particular user.
	 * @return Returns the Applications list available in Zoho Creator for a particular user.
	 * @throws ZohoError
	 */
	public List getApplications()
		throws ZohoError
	{
		// The limit is fixed at 100, so this returns at most 100 applications.
		return getApplications("applications",100);
	}

	/**
	 * this method is use to get the shared Applications list available in Zoho Creator for a particular user.
	 * @return Returns the shared Applications list available in Zoho Creator for a particular user.
	 * @throws ZohoError
	 */
	public List getSharedApplications()
		throws ZohoError
	{
		return getApplications("sharedapps",100);
	}

	/**
	 * this method is use to get the Applications list available in Zoho Creator for a particular user.
	 * @param appType
	 * <ul>
	 * <li>"applications" - to get List of Applications.
	 * <li>"sharedapps" - to get List of Shared Applications
	 * @param limit
	 * <ul>
	 *  <li>The maximum number of records to be fetched</li> 
	 * @return Returns the Applications list available in Zoho Creator for a particular user.
	 * @throws ZohoError
	 */
	public List getApplications(String appType,int limit)
		throws ZohoError
	{
		// Produces a path-style URL such as ".../api/xml/applications/limit=100"; getDocuments then
		// appends scope and authtoken with &.
		String suburl = appType+"/limit="+limit;
		
		String url = ZohoConstants.CREATOR_URL+"/api/xml/"+suburl;
		
		return getDocuments(url,ZohoConstants.GET,"application");
	}
	
	/**
	 * this method is use to add a record from a form
	 * @param appLinkName
	 * : the One word name of the application.
	 * @param formName
	 * <ul><li>Name of the form the record is added to.</li></ul>
	 * @param map
	 * <ul><li>Names of the fields to be added and their values.</li> 
	 * </ul>
	 * @return Returns the status, or else the message, from the response; "Failure" if neither is present.
	 * @throws ZohoError
	 */
	public String addRecord(String appLinkName , String formName, Map<String,String> map)
		throws ZohoError
	{
		// Add requests carry no criteria, only the encoded field values.
		return processRecord("add", appLinkName, formName, null, getValues(map));
	}
	
	/**
	 * this method is use to update a record from a report
	 * @param appLinkName
	 * : the One word name of the application.
	 * @param viewName
	 * <ul><li>Name of the report.</li></ul> 
	 * @param criteriaString
	 * A criteria in the form of (columnname comparator value) to filter the records. 
	 * @param map
	 * <ul><li>Names of the fields to be updated and their values.</li> 
	 * </ul>
	 * @return Returns the status, or else the message, from the response; "Failure" if neither is present.
	 * @throws ZohoError
	 */
	public String updateRecord(String appLinkName , String viewName,String criteriaString, Map<String,String> map)
		throws ZohoError
	{
		return processRecord("update", appLinkName, viewName, criteriaString, getValues(map));
	}	
	
	/**
	 * this method is use to delete a record from a report
	 * @param appLinkName
	 * : the One word name of the application.
	 * @param viewName
	 * <ul><li>Name of the report.</li></ul> 
	 * @param criteriaString
	 * A criteria in the form of (columnname comparator value) to filter the records. 
	 * @return Returns the status, or else the message, from the response; "Failure" if neither is present.
	 * @throws ZohoError
	 */
	public String deleteRecord(String appLinkName , String viewName,String criteriaString)
		throws ZohoError
	{
		// Delete sends no field values; only the criteria is posted, if one is given.
		return processRecord("delete", appLinkName, viewName, criteriaString, null);
	}
	
	private String processRecord(String operation,String appLinkName , String componentName,String criteria,String values)
		throws ZohoError
	{
		String component = ZohoConstants.FORM;
		// Only "add" targets a form. Update and delete target a view and are the only ones that
		// carry criteria.
		if(!operation.equals("add"))
		{
			component=ZohoConstants.VIEW;
			if(criteria !=null && !"".equals(criteria))
			{
				// Criteria goes before the field values. For example, criteria "(Age > 30)" with
				// values "Name=Bob" gives "criteria=%28Age+%3E+30%29&Name=Bob". A null or empty
				// criteria adds nothing, so the values are sent alone.
				values = "criteria="+URLEncoder.encode(criteria)+(values != null ? "&"+values : "");
			}
		}
		
		String url = ZohoConstants.CREATOR_URL+"/api/"+getAppOwner()+"/xml/"+appLinkName+"/"+component+"/"+componentName+"/record/"+operation+"/";
		values = appendParamsToUrl(values);
		// The parsed response replaces the shared document field, so it is overwritten on every
		// request.
		document = postSubmit(url, values);
		// This is returned when the response has neither a status nor a message element.
		String result = "Failure";
		NodeList statusEle = document.getElementsByTagName("status");
		NodeList messageEle = document.getElementsByTagName("message");
		// The status element is checked before the message element, so it wins when both are
		// present.
		if(statusEle.getLength()>0)
		{
			Node status = statusEle.item(0).getFirstChild();
			result = status.getTextContent();
		}
		else if(messageEle.getLength()>0)
		{
			Node message = messageEle.item(0).getFirstChild();
			result = message.getTextContent();
		}
		return result;
	}
	
	/**
	 * java method to process the record in following format.
	 * <pre><code>
	 * String xmlData = "<status>Success</status>";
	   </code></pre>
	 * The reply must contain a status element; its first child text is returned.
	 * @param url
	 */
	public String processRecord(String url)
		throws ZohoError
	{
		url = appendParamsToUrl(url);
		document = getDocument(url, method);
		// Errors are checked before the first status element is read.
		checkForErrors(document);
		Node status = document.getElementsByTagName("status").item(0).getFirstChild();
		return status.getTextContent();
	}
	
	/**
	 * this method is use to get the records from a view in  Zoho Creator.
	 * @param appLinkName
	 * : the One word name of the application.
	 * @param viewName
	 * <ul><li>Name of the report.</li></ul> 
	 * @return Returns the records of the view
	 * @throws Exception
	 */
	public List viewRecord(String appLinkName , String viewName)
		throws Exception
	{
		String url = ZohoConstants.CREATOR_URL+"/api/xml/"+appLinkName+"/view/"+viewName+"/";
		// The URL already ends with "/", so the owner parameter follows the slash directly. It is
		// ended with &, so appendParamsToUrl can add the scope and authtoken next.
		if(this.getAppOwner() != null)
		{
			url = url+"zc_ownername="+this.getAppOwner()+"&";
		}
		
		return this.viewRecord(url);
	}
	
	/**
	 * this method is use to get the records from a view in  Zoho Creator.
	 * @param appLinkName
	 * : the One word name of the application.
	 * @param viewName
	 * <ul><li>Name of the report.</li></ul> 
	 * @param criteriaStr 
	 * A criteria in the form of (columnname comparator value) to filter the records. 
	 * @return Returns the records matching the criteria
	 * @throws Exception
	 */
	public List viewRecord(String appLinkName , String viewName,String criteriaStr)
		throws Exception  
	{
		// criteriaStr must not be null, because URLEncoder.encode throws on null. It encodes with
		// the platform default charset.
		String url = ZohoConstants.CREATOR_URL+"/api/xml/"+appLinkName+"/view/"+viewName+"/criteria="+URLEncoder.encode(criteriaStr);
		
		if(this.getAppOwner() != null)
		{
			url = url+"&zc_ownername="+this.getAppOwner()+"&";
		}
		
		return this.viewRecord(url);
	}
	
	/**
	 * this method is use to get the records from a view in  Zoho Creator by pagination.
	 * @param appLinkName
	 * : the One word name of the application.
	 * @param viewName
	 * <ul><li>Name of the report.</li></ul> 
	 * @param criteriaStr 
	 * A criteria in the form of (columnname comparator value) to filter the records. 
	 * @param limit
	 * Maximum number of records that need to be fetched.
	 * @param startindex
	 * Starting index number from where the records need to be fetched.
	 * @return Returns the records matching the criteria by pagination
	 * @throws Exception
	 */
	public List viewRecord(String appLinkName , String viewName,String criteriaStr,int limit,int startindex)
		throws Exception  
	{
		String url = ZohoConstants.CREATOR_URL+"/api/xml/"+appLinkName+"/view/"+viewName+"/limit="+limit+"&startindex="+startindex+"&criteria="+URLEncoder.encode(criteriaStr);
		
		if(this.getAppOwner() != null)
		{
			url = url+"&zc_ownername="+this.getAppOwner()+"&";
		}
		
		return this.viewRecord(url);
	}
		
	/**
	 * this method is use to get the records from a view in  Zoho Creator by pagination.
	 * @param appLinkName
	 * : the One word name of the application.
	 * @param viewName
	 * <ul><li>Name of the report.</li></ul> 	 
	 * @param limit
	 * Maximum number of records that need to be fetched.
	 * @param startindex
	 * Starting index number from where the records need to be fetched.
	 * @return Returns the records of the view by pagination
	 * @throws Exception
	 */
	public List viewRecord(String appLinkName , String viewName,int limit,int startindex)
		throws Exception	
	{
		// This overload builds its base URL from DomainUtil instead of ZohoConstants.CREATOR_URL,
		// unlike the other view calls.
		String url = DomainUtil.getRebrandBaseUrlForKey("creatorservername") +"/api/xml/"+appLinkName+"/view/"+viewName+"/limit="+limit+"&startindex="+startindex;
		if(this.getAppOwner() != null)
		{
			url = url+"&zc_ownername="+this.getAppOwner();
		}
		return this.viewRecord(url);
	}
	
	/**
	 * java method to process the xml data in following format.
	 * <pre><code>
	 * String xmlData = "<form name='formName' linkname='formLinkName'><record><column></column><column></column></record><record>" +
						"<column></column><column></column></record></form>";
	   </code></pre>
	 * @param url
	 * Every column must carry a name attribute.
	 * @return Returns one Properties object per record, mapping column names to values
	 * @throws Exception
	 */
	public List viewRecord(String url)
		throws Exception
	{
		url = appendParamsToUrl(url);
		document = getDocument(url, method);
		checkForErrors(document);
		NodeList records = document.getElementsByTagName("record");
		int recordsLength = records.getLength();
		if(recordsLength == 0)
		{
			// Collections.EMPTY_LIST cannot be modified, so callers must not add to the result
			// when no records are found.
			return Collections.EMPTY_LIST;
		}
		
		List docs = new ArrayList(recordsLength);

		for(int i = 0;i<recordsLength ; i++)
		{
			Node record = records.item(i);
			NodeList columns = record.getChildNodes();
			Properties props = new Properties();
			for(int j=0;j<columns.getLength(); j++)
			{
				Node column = columns.item(j);
				String name = column.getAttributes().getNamedItem("name").getTextContent();
			    String value = "";
			    
				// A column with no child node is stored as "", and only the first child's text is
				// read.
				if(column.getFirstChild()!=null)
				{
					value = column.getFirstChild().getTextContent();
				}
				
				// A later column with the same name replaces the earlier one in the Properties.
				props.setProperty(name, value);
			}
			docs.add(props);
		}
		
		return docs;
	}
	
	private String getValues(Map<String, String> map)
	{
		String values = "";
		Set colSet = map.keySet();
		Iterator colIt = colSet.iterator();
		while(colIt.hasNext())
		{
			String colName = "" + colIt.next();
			// A null map value is sent as the text "null", because string concatenation turns null
			// into "null". Pairs follow the map's iteration order; for example {Name=Bob, City=New
			// York} gives "Name=Bob&City=New+York".
			String colValue = "" + map.get(colName);
			values = values + "&"+URLEncoder.encode(colName)+"="+URLEncoder.encode(colValue);
		}
		// drop the leading "&"
		return values.isEmpty() ? values : values.substring(1);
	}
}
