package com.fd036.lidl.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;

import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.params.ConnRouteParams;
import org.apache.http.params.HttpParams;

/**
 * Util class to retrieve the proxy that the user has setup in the network
 * settings of the device.
 */
public class ProxyUtil {
	private Context mContext;

	/**
	 * The context must provide the connectivity service; it is held for the object's lifetime.
	 */
	public ProxyUtil(Context context) {
		this.mContext = context;
	}

	/**
	 * Applies the device proxy to the request when the active network is not
	 * WiFi and a proxy is configured.
	 * 
	 * @param httpRequest
	 *            the http request
	 * @param httpClient
	 *            the <code>HttpClient</code> instance to use
	 */
	public void setHttpProxy(HttpRequest httpRequest, HttpClient httpClient) {
		String proxyHost = getProxyHost();
		int proxyPort = getProxyPort();
		ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		// No proxy is applied without an active network or on WiFi; the host must be non-empty and
		// the port not -1.
		if (activeNetwork != null && activeNetwork.getType() != ConnectivityManager.TYPE_WIFI) {
			if (proxyHost != null && proxyHost.length() > 0 && proxyPort != -1) {
				HttpParams params = httpClient.getParams();
				// The proxy is written into the parameter object the client returned, and that
				// object is then set on the request.
				ConnRouteParams.setDefaultProxy(params, new HttpHost(getProxyHost(), getProxyPort()));
				httpRequest.setParams(params);
			}
		}
	}

	/**
	 * The user proxy host that is currently being used.
	 * 
	 * @return the proxy host or <code>null</code> if the user didn't set one.
	 */
	public String getProxyHost() {
		return Proxy.getDefaultHost();
	}

	/**
	 * The user proxy port that is currently being used.
	 * 
	 * @return the proxy port or -1 if the user didn't set one.
	 */
	public int getProxyPort() {
		return Proxy.getDefaultPort();
	}
}
