/*
 * Runs ZohoCreatorClient over HTTP against the in-memory CreatorServer and checks each call by
 * reading its effect back through the client. The server starts once and keeps every application
 * and record for the whole run, so each test writes into an application name of its own. Expected
 * records are Properties built by record(), compared in the order the server keeps them, which is
 * the order they were added. The last tests cover how error replies, HTTP failures, bad methods
 * and a missing authtoken surface.
 */
package com.zoho.client.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Document;

import standin.CreatorServer;

/**
 * Each call a caller makes, against the Creator server stand-in, with the client got as a caller
 * gets it; then the rules those calls rest on.
 */
public class ZohoCreatorClientTest
{
	/**
	 * Runs once for the class. Port 0 picks a free port, which getPort reports. The server accepts
	 * only the tokens in this map and refuses any other with code 2945.
	 */
	@BeforeClass
	public static void startServer() throws Exception
	{
		Map<String, String> users = new HashMap<String, String>();
		users.put("t1", "alice");
		users.put("t2", "bob");
		// Before ZohoConstants loads, since CREATOR_URL is read once.
		System.setProperty("creatorservername", "http://localhost:" + new CreatorServer(0, users).getPort());
	}

	/**
	 * Casts because getClient is declared to return ZohoClient.
	 */
	private static ZohoCreatorClient client(String owner, String authtoken) throws ZohoError
	{
		return (ZohoCreatorClient) ZohoClient.getClient(ZohoConstants.CREATOR, owner, authtoken);
	}

	/**
	 * Reads pairs, key then value: map("Name", "Ann") gives {Name=Ann}. An odd count throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private static Map<String, String> map(String... keysAndValues)
	{
		Map<String, String> map = new LinkedHashMap<String, String>();
		for(int i = 0; i < keysAndValues.length; i += 2)
		{
			map.put(keysAndValues[i], keysAndValues[i + 1]);
		}
		return map;
	}

	/**
	 * Hashtable.equals compares entries with any Map, so an expected record matches a returned one
	 * that holds the same fields and values, in any order.
	 */
	private static Properties record(String... keysAndValues)
	{
		Properties record = new Properties();
		record.putAll(map(keysAndValues));
		return record;
	}

	/** alice's application app, with the records Ann (30), Bob (40) and Cy (50) in its form People. */
	private static ZohoCreatorClient people(String app) throws ZohoError
	{
		// The order records are added is the order views list them, so tests may index into it.
		ZohoCreatorClient alice = client("alice", "t1");
		alice.addRecord(app, "People", map("Name", "Ann", "Age", "30"));
		alice.addRecord(app, "People", map("Name", "Bob", "Age", "40"));
		alice.addRecord(app, "People", map("Name", "Cy", "Age", "50"));
		return alice;
	}

	@Test
	public void getClientHoldsOwnerAndAuthtoken() throws Exception
	{
		ZohoClient zc = ZohoClient.getClient(ZohoConstants.CREATOR, "alice", "t1");
		assertTrue(zc instanceof ZohoCreatorClient);
		assertEquals("alice", zc.getAppOwner());
		assertEquals("t1", zc.getAuthtoken());
	}

	@Test
	public void loginWithPasswordIsRefused()
	{
		ZohoError e = assertThrows(ZohoError.class, () -> ZohoClient.getClient(ZohoConstants.CREATOR, "alice", "alice", "secret"));
		assertEquals("Invalid username or password", e.getMessage());
	}

	@Test
	public void listsApplications() throws Exception
	{
		ZohoCreatorClient alice = people("listed");
		people("listed2");
		assertTrue(alice.getApplications().contains(map("linkname", "listed", "owner", "alice")));
		// With two applications, a limit of 1 really cuts the list: the server counts the limit
		// down over the caller's own applications.
		assertEquals(1, alice.getApplications("applications", 1).size());
		// The stand-in answers a type it does not serve with 404.
		assertEquals(-1, assertThrows(ZohoError.class, () -> alice.getApplications("nosuchtype", 100)).getErrorCode());
	}

	@Test
	public void listsSharedApplications() throws Exception
	{
		people("shared");
		// The server keeps no share list: sharedapps gives every application the caller does not
		// own.
		assertTrue(client("bob", "t2").getSharedApplications().contains(map("linkname", "shared", "owner", "alice")));
		assertFalse(client("alice", "t1").getApplications("sharedapps", 100).contains(map("linkname", "shared", "owner", "alice")));
	}

	@Test
	public void addsRecord() throws Exception
	{
		ZohoCreatorClient alice = client("alice", "t1");
		assertEquals("Success", alice.addRecord("added", "People", map("Name", "Ann")));
		assertEquals(Arrays.asList(record("Name", "Ann")), alice.viewRecord("added", "People"));
		// The server splits on & and = before URL-decoding, so this value comes back whole only if
		// the client encodes &, = and +.
		alice.addRecord("added2", "People", map("Name", "A&B=C+D"));
		assertEquals(Arrays.asList(record("Name", "A&B=C+D")), alice.viewRecord("added2", "People"));
	}

	@Test
	public void updatesRecordsByCriteria() throws Exception
	{
		ZohoCreatorClient alice = people("updated");
		// Both sides parse as numbers, so they compare numerically: Bob (40) and Cy (50) meet Age
		// >= 40 and become 41.
		assertEquals("Success", alice.updateRecord("updated", "People", "(Age >= 40)", map("Age", "41")));
		assertEquals(Arrays.asList(record("Name", "Ann", "Age", "30"), record("Name", "Bob", "Age", "41"), record("Name", "Cy", "Age", "41")), alice.viewRecord("updated", "People"));
	}

	@Test
	public void deletesRecordsByCriteria() throws Exception
	{
		ZohoCreatorClient alice = people("deleted");
		assertEquals("Success", alice.deleteRecord("deleted", "People", "(Age < 50)"));
		assertEquals(Arrays.asList(record("Name", "Cy", "Age", "50")), alice.viewRecord("deleted", "People"));
	}

	@Test
	public void viewsAllRecords() throws Exception
	{
		ZohoCreatorClient alice = people("viewed");
		// An empty value must round-trip as "" rather than vanish. Di is at index 3 because she
		// was added last.
		alice.addRecord("viewed", "People", map("Name", "Di", "Age", ""));
		List records = alice.viewRecord("viewed", "People");
		assertEquals(4, records.size());
		assertEquals(record("Name", "Ann", "Age", "30"), records.get(0));
		assertEquals(record("Name", "Di", "Age", ""), records.get(3));
	}

	@Test
	public void viewsRecordsByCriteria() throws Exception
	{
		// The server takes = as equality, like ==. Bob is not a number, so the names compare as
		// strings.
		assertEquals(Arrays.asList(record("Name", "Bob", "Age", "40")), people("criteria").viewRecord("criteria", "People", "(Name = Bob)"));
	}

	@Test
	public void viewsPageOfRecords() throws Exception
	{
		ZohoCreatorClient alice = people("paged");
		// The arguments are limit, then startindex. In the second call the criteria keeps Bob and
		// Cy, startindex 2 skips Bob and limit 1 takes Cy; read the other way round, the call
		// would give both.
		assertEquals(Arrays.asList(record("Name", "Bob", "Age", "40"), record("Name", "Cy", "Age", "50")), alice.viewRecord("paged", "People", 2, 2));
		assertEquals(Arrays.asList(record("Name", "Cy", "Age", "50")), alice.viewRecord("paged", "People", "(Age > 30)", 1, 2));
	}

	@Test
	public void runsRequestsBuiltAsUrls() throws Exception
	{
		ZohoCreatorClient alice = client("alice", "t1");
		// The server reads the last segment Name=Zed as parameters and routes the rest as alice,
		// byurl, form People, add. It still demands an authtoken, so Success shows the client adds
		// one.
		assertEquals("Success", alice.processRecord(ZohoConstants.CREATOR_URL + "/api/alice/xml/byurl/form/People/record/add/Name=Zed"));
		assertEquals(Arrays.asList(record("Name", "Zed")), alice.viewRecord(ZohoConstants.CREATOR_URL + "/api/xml/byurl/view/People/"));
	}

	@Test
	public void givesRawReplies() throws Exception
	{
		ZohoCreatorClient alice = people("raw");
		List apps = alice.getDocuments(ZohoConstants.CREATOR_URL + "/api/xml/applications/limit=100", ZohoConstants.GET, "application");
		assertTrue(apps.contains(map("linkname", "raw", "owner", "alice")));
		// getDocument() with no arguments is expected to hold the document the previous call
		// parsed.
		assertEquals(apps.size(), alice.getDocument().getElementsByTagName("application").getLength());
		// The server reads parameters from a last path segment that contains =, so the authtoken
		// can ride in the path.
		Document view = alice.getDocument(ZohoConstants.CREATOR_URL + "/api/xml/raw/view/People/authtoken=t1", ZohoConstants.GET);
		assertEquals(3, view.getElementsByTagName("record").getLength());
	}

	@Test
	public void errorReplyBecomesZohoErrorWithItsCode() throws Exception
	{
		// The server answers HTTP 200 with an error element here, and the client must turn that
		// reply into a ZohoError.
		ZohoError e = assertThrows(ZohoError.class, () -> people("errors").viewRecord("errors", "Nothing"));
		assertEquals(2893, e.getErrorCode());
		assertEquals("No view named Nothing", e.getMessage());
	}

	@Test
	public void severalErrorsBecomeOneZohoErrorListingEveryPair() throws Exception
	{
		String xml = "<errors><error><code>1</code><message>one</message></error><error><code>2</code><message>two</message></error></errors>";
		Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes("UTF-8")));
		// No server is involved. With several errors, the single code is -1, and the codes and
		// messages come back as lists in reply order.
		ZohoError e = assertThrows(ZohoError.class, () -> new ZohoCreatorClient().checkForErrors(document));
		assertEquals(-1, e.getErrorCode());
		assertEquals(Arrays.asList(1, 2), e.getErrorCodes());
		assertEquals(Arrays.asList("one", "two"), e.getErrorMessages());
	}

	@Test
	public void callNeedingAuthtokenThrowsWithoutOne()
	{
		ZohoError e = assertThrows(ZohoError.class, () -> client("alice", null).getApplications());
		assertTrue(e.getMessage().startsWith("You had to be logged In first"));
	}

	@Test
	public void httpErrorStatusGivesNullDocument() throws Exception
	{
		// The server answers paths outside /api with a bare 404. Unlike getApplications,
		// getDocument is expected to give null here rather than throw.
		assertNull(client("alice", "t1").getDocument(ZohoConstants.CREATOR_URL + "/nowhere/", ZohoConstants.GET));
	}

	@Test
	public void methodNamingNoHttpMethodGivesZohoError()
	{
		assertThrows(ZohoError.class, () -> client("alice", "t1").getDocument(ZohoConstants.CREATOR_URL + "/api/xml/applications/", "FETCH"));
	}

	@Test
	public void criteriaAndValuesWithSpacesAndQuotesReachServerIntact() throws Exception
	{
		ZohoCreatorClient alice = client("alice", "t1");
		alice.addRecord("quoted", "People", map("Name", "Ann Lee", "Note", "say \"hi\""));
		// The server strips one outer pair of quotes from a criteria value, leaving Ann Lee.
		assertEquals(Arrays.asList(record("Name", "Ann Lee", "Note", "say \"hi\"")), alice.viewRecord("quoted", "People", "(Name == \"Ann Lee\")"));
		// Only the outermost quotes go, so the value compared is say "hi".
		alice.updateRecord("quoted", "People", "(Note = \"say \"hi\"\")", map("Note", "a 'b' c"));
		assertEquals(Arrays.asList(record("Name", "Ann Lee", "Note", "a 'b' c")), alice.viewRecord("quoted", "People"));
	}
}
