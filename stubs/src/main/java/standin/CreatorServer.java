/*
 * Stand-in for the remote Creator server, which can't be had here: a small server on the JDK's
 * com.sun.net.httpserver that keeps applications, forms and records in memory and serves the XML
 * API paths the client library calls. The authtoken only names a user (TOKEN=USER at start); that
 * is a sign-in stand-in and no more.
 * Start: java -cp stubs/target/classes standin.CreatorServer PORT TOKEN=USER [TOKEN=USER ...]
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CreatorServer
{
	private static final Pattern CRITERIA = Pattern.compile("\\(\\s*([^=!<>]+?)\\s*(==|!=|<=|>=|=|<|>)\\s*(.*?)\\s*\\)");

	/** An error reply: <error><code>N</code><message>text</message></error>. */
	private static class Refusal extends Exception
	{
		final int code;

		Refusal(int code, String message)
		{
			super(message);
			this.code = code;
		}
	}

	/** owner, then application, then form, then its records in the order they were added. */
	private final Map<String, Map<String, Map<String, List<Map<String, String>>>>> owners = new LinkedHashMap<String, Map<String, Map<String, List<Map<String, String>>>>>();
	private final Map<String, String> users;
	private final HttpServer server;

	public CreatorServer(int port, Map<String, String> users) throws IOException
	{
		this.users = users;
		server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public int getPort()
	{
		return server.getAddress().getPort();
	}

	public static void main(String[] args) throws IOException
	{
		Map<String, String> users = new HashMap<String, String>();
		for(int i = 1; i < args.length; i++)
		{
			String[] pair = args[i].split("=", 2);
			users.put(pair[0], pair[1]);
		}
		System.out.println("Creator server stand-in on http://localhost:" + new CreatorServer(Integer.parseInt(args[0]), users).getPort());
	}

	private void handle(HttpExchange exchange) throws IOException
	{
		String reply;
		try
		{
			synchronized(this)
			{
				reply = answer(exchange);
			}
		}
		catch(Refusal r)
		{
			reply = "<error><code>" + r.code + "</code><message>" + escape(r.getMessage()) + "</message></error>";
		}
		if(reply == null)
		{
			exchange.sendResponseHeaders(404, -1);
		}
		else
		{
			byte[] bytes = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + reply).getBytes("UTF-8");
			exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
			exchange.sendResponseHeaders(200, bytes.length);
			OutputStream out = exchange.getResponseBody();
			out.write(bytes);
		}
		exchange.close();
	}

	/**
	 * The reply for one request, or null for a path this server does not serve.
	 */
	private String answer(HttpExchange exchange) throws IOException, Refusal
	{
		String path = exchange.getRequestURI().getRawPath();
		int slash = path.lastIndexOf('/');
		Map<String, String> params = new HashMap<String, String>();
		if(path.indexOf('=', slash) != -1)
		{
			readParams(params, path.substring(slash + 1));
			path = path.substring(0, slash + 1);
		}
		readParams(params, exchange.getRequestURI().getRawQuery());
		readParams(params, read(exchange.getRequestBody()));
		String[] parts = path.substring(1).split("/");
		boolean api = parts[0].equals("api");
		if(api && parts.length == 3 && parts[1].equals("xml") && parts[2].matches("applications|sharedapps"))
		{
			return applications(user(params), parts[2].equals("sharedapps"), params);
		}
		if(api && parts.length == 5 && parts[1].equals("xml") && parts[3].equals("view"))
		{
			String user = user(params);
			String owner = params.containsKey("zc_ownername") ? params.get("zc_ownername") : user;
			return view(records(owner, parts[2], parts[4], "view"), parts[4], params);
		}
		if(api && parts.length == 8 && parts[2].equals("xml") && parts[6].equals("record"))
		{
			return record(parts[1], parts[3], parts[4], parts[5], parts[7], params);
		}
		return null;
	}

	private String user(Map<String, String> params) throws Refusal
	{
		String user = users.get(params.get("authtoken"));
		if(user == null)
		{
			throw new Refusal(2945, "Invalid authtoken");
		}
		return user;
	}

	private String applications(String user, boolean shared, Map<String, String> params)
	{
		int limit = number(params, "limit", Integer.MAX_VALUE);
		StringBuilder xml = new StringBuilder("<applications>");
		for(Map.Entry<String, Map<String, Map<String, List<Map<String, String>>>>> owner : owners.entrySet())
		{
			for(String app : owner.getValue().keySet())
			{
				if(owner.getKey().equals(user) != shared && limit-- > 0)
				{
					xml.append("<application><linkname>").append(escape(app)).append("</linkname><owner>").append(escape(owner.getKey())).append("</owner></application>");
				}
			}
		}
		return xml.append("</applications>").toString();
	}

	private List<Map<String, String>> records(String owner, String app, String form, String component) throws Refusal
	{
		Map<String, Map<String, List<Map<String, String>>>> forms = owners.containsKey(owner) ? owners.get(owner) : new HashMap<String, Map<String, List<Map<String, String>>>>();
		if(!forms.containsKey(app))
		{
			throw new Refusal(2892, "No application named " + app);
		}
		if(!forms.get(app).containsKey(form))
		{
			throw new Refusal(2893, "No " + component + " named " + form);
		}
		return forms.get(app).get(form);
	}

	private static int number(Map<String, String> params, String name, int otherwise)
	{
		return params.containsKey(name) ? Integer.parseInt(params.get(name)) : otherwise;
	}

	private String view(List<Map<String, String>> records, String view, Map<String, String> params) throws Refusal
	{
		int start = number(params, "startindex", 1);
		int limit = number(params, "limit", Integer.MAX_VALUE);
		StringBuilder xml = new StringBuilder("<form name=\"").append(escape(view)).append("\" linkname=\"").append(escape(view)).append("\">");
		for(Map<String, String> record : matching(records, params.get("criteria")))
		{
			if(--start <= 0 && limit-- > 0)
			{
				xml.append("<record>");
				for(Map.Entry<String, String> field : record.entrySet())
				{
					xml.append("<column name=\"").append(escape(field.getKey())).append("\">").append(escape(field.getValue())).append("</column>");
				}
				xml.append("</record>");
			}
		}
		return xml.append("</form>").toString();
	}

	private String record(String owner, String app, String component, String name, String operation, Map<String, String> params) throws Refusal
	{
		user(params);
		String criteria = params.remove("criteria");
		params.remove("scope");
		params.remove("authtoken");
		if(component.equals("form") && operation.equals("add"))
		{
			owners.computeIfAbsent(owner, o -> new LinkedHashMap<>()).computeIfAbsent(app, a -> new HashMap<>()).computeIfAbsent(name, f -> new ArrayList<>()).add(new LinkedHashMap<String, String>(params));
		}
		else if(component.equals("view") && operation.matches("update|delete"))
		{
			List<Map<String, String>> records = records(owner, app, name, "view");
			for(Map<String, String> record : matching(records, criteria))
			{
				if(operation.equals("update"))
				{
					record.putAll(params);
				}
				else
				{
					records.remove(record);
				}
			}
		}
		else
		{
			return null;
		}
		return "<status>Success</status>";
	}

	/**
	 * The records that meet a criteria "(Field op value)"; all of them when there is none.
	 */
	private static List<Map<String, String>> matching(List<Map<String, String>> records, String criteria) throws Refusal
	{
		List<Map<String, String>> found = new ArrayList<Map<String, String>>(records);
		if(criteria == null || criteria.isEmpty())
		{
			return found;
		}
		Matcher m = CRITERIA.matcher(criteria);
		if(!m.matches())
		{
			throw new Refusal(2894, "Invalid criteria " + criteria);
		}
		String op = m.group(2);
		String value = m.group(3).replaceAll("^\"(.*)\"$", "$1");
		for(Iterator<Map<String, String>> it = found.iterator(); it.hasNext();)
		{
			String field = it.next().get(m.group(1));
			if(field == null || !meets(op, compare(field, value)))
			{
				it.remove();
			}
		}
		return found;
	}

	private static boolean meets(String op, int c)
	{
		return op.equals("!=") ? c != 0 : op.startsWith("=") ? c == 0 : op.equals("<") ? c < 0 : op.equals(">") ? c > 0 : op.equals("<=") ? c <= 0 : c >= 0;
	}

	private static int compare(String a, String b)
	{
		try
		{
			return Double.compare(Double.parseDouble(a), Double.parseDouble(b));
		}
		catch(NumberFormatException e)
		{
			return a.compareTo(b);
		}
	}

	private static void readParams(Map<String, String> params, String pairs) throws IOException
	{
		if(pairs == null)
		{
			return;
		}
		for(String pair : pairs.split("&"))
		{
			String[] kv = pair.split("=", 2);
			if(!pair.isEmpty())
			{
				String value = kv.length > 1 ? kv[1] : "";
				params.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(value, "UTF-8"));
			}
		}
	}

	private static String read(InputStream in) throws IOException
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for(int n; (n = in.read(buffer)) != -1;)
		{
			bytes.write(buffer, 0, n);
		}
		return bytes.toString("UTF-8");
	}

	private static String escape(String text)
	{
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
