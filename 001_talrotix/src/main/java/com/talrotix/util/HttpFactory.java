/*
 * Builds commons-httpclient clients and request methods from the application's shared settings, so
 * the fetchers and services make their requests the same way.
 */
package com.talrotix.util;

import com.talrotix.helpers.AppConfig;
import com.talrotix.helpers.AppSetup;

import org.apache.commons.httpclient.HostConfiguration;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.cookie.CookiePolicy;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;

/**
 * Factory to simplify building http client and methods.
 */
public class HttpFactory {

    public static HttpClient createClient() {
        HttpClient ret = new HttpClient();
        ret.getState().setCookiePolicy(CookiePolicy.COMPATIBILITY);
        HostConfiguration hostConfig = ret.getHostConfiguration();
        // A proxy is set only when it is enabled and its address is non-empty; the port string is
        // parsed here, so a non-numeric port makes createClient throw NumberFormatException.
        if (AppConfig.isUseProxy() && AppConfig.getProxyIp().length() > 0) {
            hostConfig.setProxy(AppConfig.getProxyIp(),
                    Integer.parseInt(AppConfig.getProxyPort()));
        }
        ret.setTimeout(AppSetup.getDefaultTimeout());
        return ret;
    }

    public static GetMethod createGetMethod(String url) {
        GetMethod ret = new GetMethod(url);
        // GET requests go out as HTTP/1.0 rather than 1.1.
        ret.setHttp11(false);
        return ret;
    }

    public static PostMethod createPostMethod(String url) {
        return new PostMethod(url);
    }
}
