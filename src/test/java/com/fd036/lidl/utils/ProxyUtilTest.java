package com.fd036.lidl.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;

import org.apache.http.HttpHost;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.params.ConnRouteParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Job 28: the device's proxy goes on an HttpClient request, on a mobile network only. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ProxyUtilTest.DeviceProxy.class)
public class ProxyUtilTest {

    /**
     * The proxy a user set in the network settings, as Proxy.getHost/getPort report it on the
     * Android versions this app targets (on SDK 35 they always answer null and -1).
     */
    @Implements(Proxy.class)
    public static class DeviceProxy {
        static String host;
        static int port = -1;

        @Implementation
        protected static String getHost(Context context) { return host; }

        @Implementation
        protected static int getPort(Context context) { return port; }
    }

    @Test
    public void theDevicesProxyIsAppliedOnAMobileNetworkOnly() {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        DeviceProxy.host = "proxy.example";
        DeviceProxy.port = 3128;

        shadowOf(connectivity).setActiveNetworkInfo(network(ConnectivityManager.TYPE_MOBILE));
        assertEquals(new HttpHost("proxy.example", 3128), proxyOn(app));

        shadowOf(connectivity).setActiveNetworkInfo(network(ConnectivityManager.TYPE_WIFI));
        assertNull(proxyOn(app));

        shadowOf(connectivity).setActiveNetworkInfo(network(ConnectivityManager.TYPE_MOBILE));
        DeviceProxy.port = -1;
        assertNull(proxyOn(app));
    }

    private static HttpHost proxyOn(Context context) {
        HttpGet request = new HttpGet("http://example.org/");
        new ProxyUtil(context).setHttpProxy(request, new DefaultHttpClient());
        return ConnRouteParams.getDefaultProxy(request.getParams());
    }

    private static NetworkInfo network(int type) {
        return ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED);
    }
}
