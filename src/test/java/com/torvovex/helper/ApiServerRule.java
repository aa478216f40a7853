package com.torvovex.helper;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;

import server.ApiServer;

/** Starts the stub API server of stubs/server and lets the app's HTTP and HTTPS requests reach it as their proxy. */
public class ApiServerRule extends ExternalResource {
    private final File dataFile;
    public ApiServer server;

    public ApiServerRule() {
        this(new File(ApiServer.DATA_FILE));
    }

    public ApiServerRule(File dataFile) {
        this.dataFile = dataFile;
    }

    @Override
    protected void before() throws Throwable {
        server = ApiServer.start(0, dataFile);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(server.getTlsProxyPort()));
    }

    @Override
    protected void after() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        System.clearProperty("https.proxyHost");
        System.clearProperty("https.proxyPort");
        server.stop();
    }

    /** Runs the main looper until the condition holds (answers of xUtils arrive there), at most 10 s. */
    public static boolean idleUntil(BooleanSupplier condition) {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        return false;
    }
}
