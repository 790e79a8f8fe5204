package com.privedor.application;

import com.privedor.config.Global;
import com.privedor.server.AppServer;

/**
 * The app as the tests and the start run it: the server replacement from stubs/ is started on
 * 127.0.0.1 and the hosts point at it before UILApplication starts (robolectric.properties).
 */
public class TestUILApplication extends UILApplication {

    @Override
    public void onCreate() {
        Global.HOST = AppServer.start().host();
        Global.WEBSITE_HOST = Global.HOST;
        Global.SERVER_HOST_IP = "127.0.0.1";
        super.onCreate();
    }
}
