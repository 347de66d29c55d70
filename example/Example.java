/*
 * Example of the library against the Creator server named by -Dcreatorservername:
 * java -Dcreatorservername=http://localhost:PORT -cp api/target/classes:stubs/target/classes example/Example.java OWNER TOKEN
 */
import com.zoho.client.api.ZohoClient;
import com.zoho.client.api.ZohoConstants;
import com.zoho.client.api.ZohoCreatorClient;
import com.zoho.client.api.ZohoError;

import java.util.HashMap;
import java.util.Map;

public class Example
{
	/**
	 * Takes the owner and authtoken as the first two arguments. With fewer, args[1] throws
	 * ArrayIndexOutOfBoundsException, which the catch below does not take.
	 */
	public static void main(String[] args) throws Exception
	{
		// Any ZohoError ends the run at that step, and steps already done stay in effect.
		try
		{
			ZohoCreatorClient client = (ZohoCreatorClient) ZohoClient.getClient(ZohoConstants.CREATOR, args[0], args[1]);
			Map<String, String> fields = new HashMap<String, String>();
			fields.put("Name", "Ann Lee");
			fields.put("Age", "34");
			System.out.println("add: " + client.addRecord("contacts", "People", fields));
			// The same map is reused: put replaces both values before the second add.
			fields.put("Name", "Bob");
			fields.put("Age", "28");
			System.out.println("add: " + client.addRecord("contacts", "People", fields));
			System.out.println("all: " + client.viewRecord("contacts", "People"));
			System.out.println("Age > 30: " + client.viewRecord("contacts", "People", "(Age > 30)"));
			System.out.println("page (limit 1, startindex 2): " + client.viewRecord("contacts", "People", 1, 2));
			// Cleared so that the update names Age alone.
			fields.clear();
			fields.put("Age", "35");
			// The name is quoted because it contains a space.
			System.out.println("update: " + client.updateRecord("contacts", "People", "(Name == \"Ann Lee\")", fields));
			System.out.println("delete: " + client.deleteRecord("contacts", "People", "(Name == \"Bob\")"));
			System.out.println("all: " + client.viewRecord("contacts", "People"));
			System.out.println("applications: " + client.getApplications());
			System.out.println("shared applications: " + client.getSharedApplications());
			// No view is named Nothing, so this call is expected to throw into the catch below.
			System.out.println("missing view: " + client.viewRecord("contacts", "Nothing"));
		}
		catch(ZohoError e)
		{
			System.out.println("ZohoError: " + e.getMessage());
		}
	}
}
