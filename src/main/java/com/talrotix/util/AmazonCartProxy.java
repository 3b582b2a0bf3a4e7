/*
 * Runs a local HTTP server on its own thread that turns each incoming connection into a fixed
 * add-to-cart form post and relays the reply. The constructor binds the port and starts the
 * thread. run then serves one client at a time: it reads the request line and headers, posts a
 * form built from a hard-coded item list, and writes back the upstream headers and the buffered
 * body. main starts one instance on port 8090.
 */
package com.talrotix.util;

import com.talrotix.helpers.Setup;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpParser;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.methods.PostMethod;

public class AmazonCartProxy
extends Thread
{
	static final byte[] CRLF = new byte[] { 13, 10 };
	ServerSocket serverSocket;

	public AmazonCartProxy(int port) throws IOException
	{
		// As a non-daemon thread it keeps the JVM alive after main returns, so serving goes on.
		setDaemon(false);
		// Binding before start means a port already in use fails in the constructor.
		serverSocket = new ServerSocket(port);
		start();
	}

	public void run()
	{
		try
		{
			// Connections are served one at a time. An exception while serving one connection is
			// logged and the loop goes on to the next.
			while (true)
			{
				Socket socket = serverSocket.accept();
				PostMethod request = null;
				try
				{
				OutputStream out = socket.getOutputStream();
				InputStream in = socket.getInputStream();

				String requestLine = HttpParser.readLine(in);
				Header[] headers = HttpParser.parseHeaders(in);
				for (int i = 0; i < headers.length; i++)
				{
				}

				// Each identifier becomes an "asin.<id>" field with value 1. The first one also
				// fills the plain "asin" field and the URL suffix.
				String[] asins = {"0790736500"};

				HttpClient client = HttpFactory.createHttpClient();

				String[] requestParts = requestLine.split(" ");
				request = HttpFactory.createPostMethod("http://www.amazon.com/exec/obidos/dt/assoc/handle-buy-box="+asins[0]);

				NameValuePair action = new NameValuePair("action", "buy");
				NameValuePair tagValue = new NameValuePair("tag-value", "YOUR-ASSOCIATE-TAG");
				NameValuePair tag_value = new NameValuePair("tag_value", "YOUR-ASSOCIATE-TAG");
				NameValuePair devTagValue = new NameValuePair("dev-tag-value", "YOUR-DEV-TOKEN");
				NameValuePair submitAddToCart = new NameValuePair("submit.add-to-cart", "Buy From Amazon");
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(20);
				for (int i = 0; i < asins.length; i++)
				{
					nameValuePairs.add(new NameValuePair("asin."+asins[i], "1"));
				}
				nameValuePairs.add(new NameValuePair("asin", asins[0]));
				nameValuePairs.add(action);
				nameValuePairs.add(tagValue);
				nameValuePairs.add(tag_value);
				nameValuePairs.add(devTagValue);
				nameValuePairs.add(submitAddToCart);
				request.setRequestBody(nameValuePairs.toArray(new NameValuePair[nameValuePairs.size()]));

				client.executeMethod(request);
				Header[] responseHeaders = request.getResponseHeaders();
				byte[] responseBody = request.getResponseBody();
				// The body was already read into memory, so it stays usable after the connection
				// is released.
				request.releaseConnection();
				// The status is always 200, whatever the upstream server returned. Each header
				// then follows as a "Name: value" line ending in CRLF.
				out.write("HTTP/1.1 200 OK\r\n".getBytes());
				for (int i = 0; i < responseHeaders.length; i++)
				{
					String name = responseHeaders[i].getName();
					// connection-level headers are not passed on to the client
					if (name.equalsIgnoreCase("connection") || name.equalsIgnoreCase("proxy-connection") || name.equalsIgnoreCase("transfer-encoding"))
						continue;

					String value = responseHeaders[i].getValue();
					System.out.println(name+"="+value);
					out.write(name.getBytes());
					out.write(": ".getBytes());
					out.write(value.getBytes());
					out.write(CRLF);
				}
				// The empty line ends the header block before the body.
				out.write(CRLF);
				System.out.println("pagesize="+responseBody.length);
				out.write(responseBody);

				out.flush();

				out.close();
				in.close();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				finally
				{
					// This runs after a failure partway through as well, so on every path the
					// connection is released and the client socket closed.
					if (request != null)
						request.releaseConnection();
					try
					{
						socket.close();
					}
					catch (IOException e)
					{
						e.printStackTrace();
					}
				}
			}
		}
		catch (Exception e)
		{
			// Reached when accept throws. That ends the loop for good, and the finally block
			// closes the listening socket.
			e.printStackTrace();
		}
		finally
		{
			try
			{
				serverSocket.close();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
	}

	public static void main(String[] args)
	{
		try
		{
			// Setup runs before the proxy is created. An exception from either step is printed,
			// and then main returns.
			Setup.initialize();

			AmazonCartProxy proxy = new AmazonCartProxy(8090);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
