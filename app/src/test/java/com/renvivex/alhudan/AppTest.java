package com.renvivex.alhudan;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;


import com.renvivex.alhudan.rest.ApiCreater;
import com.renvivex.alhudan.stubs.ApiServer;
import com.squareup.picasso.PicassoProvider;

import fi.iki.elonen.NanoHTTPD;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Starts the stand-in API server once, points ApiCreater at it, and waits for callbacks. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    static ApiServer server;

    static {
        // Retrofit posts its callbacks to the main looper only on Android's VM, as on a device
        System.setProperty("java.vm.name", "Dalvik");
    }

    @Before
    public void startServer() throws Exception {
        if (server == null) {
            server = new ApiServer(0);
            server.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
            ApiCreater.BASE_URL = server.baseUrl();
            ApiCreater.IMG_URL = server.baseUrl() + "uploads/category/";
            ApiCreater.NOTIFICATION_URL = server.baseUrl() + "uploads/notification/";
            ApiCreater.USER_URL = server.baseUrl() + "uploads/users/";
        }
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    /** Idles the main looper until done holds, for at most ten seconds. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("user", Context.MODE_PRIVATE);
    }

    static void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }
}
