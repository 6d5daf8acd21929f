/*
 * Sets a device proxy with Proxy.setHttpProxySystemProperty, switches the active network between
 * mobile and Wi-Fi, and reads back which proxy ProxyUtil put on a fresh request. Only a mobile
 * network with a proxy set may yield one.
 */
package com.fd036.lidl.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.net.ProxyInfo;

import org.apache.http.HttpHost;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.params.ConnRouteParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Job 28: the device's proxy goes on an HttpClient request, on a mobile network only. */
@RunWith(RobolectricTestRunner.class)
public class ProxyUtilTest {

    @After
    public void clearTheDevicesProxy() {
        // The proxy setting is process-wide, so it is cleared after each test to keep it from
        // reaching later tests.
        Proxy.setHttpProxySystemProperty(null);
    }

    @Test
    public void theDevicesProxyIsAppliedOnAMobileNetworkOnly() {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // As the system does when the user sets a proxy in the network settings.
        Proxy.setHttpProxySystemProperty(ProxyInfo.buildDirectProxy("proxy.example", 3128));

        shadowOf(connectivity).setActiveNetworkInfo(network(ConnectivityManager.TYPE_MOBILE));
        // On mobile, the proxy reaches the request as host proxy.example on port 3128.
        assertEquals(new HttpHost("proxy.example", 3128), proxyOn(app));

        shadowOf(connectivity).setActiveNetworkInfo(network(ConnectivityManager.TYPE_WIFI));
        // On Wi-Fi the same setting is left off the request.
        assertNull(proxyOn(app));

        shadowOf(connectivity).setActiveNetworkInfo(network(ConnectivityManager.TYPE_MOBILE));
        Proxy.setHttpProxySystemProperty(null);
        // With no proxy set, even a mobile network gets none.
        assertNull(proxyOn(app));
    }

    private static HttpHost proxyOn(Context context) {
        // Applies ProxyUtil to a new GET and returns the route proxy it left in the request's
        // parameters, or null when it set none.
        HttpGet request = new HttpGet("http://example.org/");
        new ProxyUtil(context).setHttpProxy(request, new DefaultHttpClient());
        return ConnRouteParams.getDefaultProxy(request.getParams());
    }

    private static NetworkInfo network(int type) {
        // A connected, available network of the given type, with subtype 0.
        return ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED);
    }
}
