/*
 * Builds preconfigured HTTP clients and request methods for the fetchers. A client takes connect
 * and read timeouts from Setup and a proxy from the application settings or, failing that, from
 * the http.proxyHost and http.proxyPort system properties.
 */
package com.talrotix.util;

import com.talrotix.helpers.AppSettings;
import com.talrotix.helpers.Setup;

import java.util.Properties;

import org.apache.commons.httpclient.HostConfiguration;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;

/**
 * Helper factory for creation pre-configured http client and GetMethod objects.
 * Configures the http client object to use the same proxy as us.
 */
public final class HttpFactory
{
    public static HttpClient createHttpClient()
    {
        HttpClient http = new HttpClient();

    	// One Setup value serves as both the connection timeout and the socket read timeout.
    	http.getHttpConnectionManager().getParams().setConnectionTimeout(Setup.getTimeout());
    	http.getHttpConnectionManager().getParams().setSoTimeout(Setup.getTimeout());

        HostConfiguration hostConfig = http.getHostConfiguration();

		// Settings win when the proxy option is on with a non-empty address; the port must then
		// parse as an integer.
		if(AppSettings.isUseProxy()&&AppSettings.getProxyIp().length()>0){
            hostConfig.setProxy(AppSettings.getProxyIp(),Integer.parseInt(AppSettings.getProxyPort()));
        } else {
            Properties props = System.getProperties();
    	    String proxy = props.getProperty("http.proxyHost");
    	    String proxyPort = props.getProperty("http.proxyPort");

    	    if(proxy!=null && proxy.length()>0 && proxyPort!=null && proxyPort.length()>0){
   	          // A non-numeric system port is ignored, leaving the client without a proxy.
   	          try{
                hostConfig.setProxy(proxy, Integer.parseInt(proxyPort));
   	          }catch(Exception ex){}
            }
        }
        return http;
    }

    public static GetMethod createGetMethod(String url)
    {
        GetMethod get = new GetMethod(url);
        get.getParams().setCookiePolicy("compatibility");
        // Only GET requests are set to follow redirects; createPostMethod does not set this.
        get.setFollowRedirects(true);

        return get;
    }

	public static PostMethod createPostMethod(String url)
	{
		PostMethod post = new PostMethod(url);
		post.getParams().setCookiePolicy("compatibility");
		return post;
	}
}
