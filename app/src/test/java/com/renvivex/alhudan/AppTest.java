package com.renvivex.alhudan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.RecyclerView;

import com.renvivex.alhudan.activites.MainActivity;
import com.renvivex.alhudan.rest.ApiCreater;
import com.renvivex.alhudan.stubs.ApiServer;
import com.squareup.picasso.PicassoProvider;

import fi.iki.elonen.NanoHTTPD;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import okhttp3.OkHttpClient;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContextWrapper;
import org.robolectric.shadows.ShadowToast;

/** Starts the stand-in API server once, points ApiCreater at it, and drives the app's screens. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * Shared by every test class and started once, so a test that stops it must start it again.
     */
    static ApiServer server;

    static {
        // Retrofit posts its callbacks to the main looper only on Android's VM, as on a device
        System.setProperty("java.vm.name", "Dalvik");
    }

    @Before
    public void startServer() throws Exception {
        // The field is static and outlives each test, so only the first test starts the server.
        if (server == null) {
            int port;
            // Port 0 lets the system choose a free port, which is released here for the server to
            // bind.
            try (ServerSocket free = new ServerSocket(0)) {
                port = free.getLocalPort();
            }
            server = new ApiServer(port);
            // The true argument runs the server as a daemon, so it does not keep the test JVM
            // alive.
            server.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
            // Set before any request is made. baseUrl() must end with a slash for the relative
            // paths in APIs.
            ApiCreater.BASE_URL = server.baseUrl();
            ApiCreater.IMG_URL = server.baseUrl() + "uploads/category/";
            ApiCreater.NOTIFICATION_URL = server.baseUrl() + "uploads/notification/";
            ApiCreater.USER_URL = server.baseUrl() + "uploads/users/";
        }
        // Each test gets a fresh application, so Picasso's provider is set up again every time.
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    /** Idles the main looper until done holds, for at most ten seconds. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Ten seconds from now; the check below throws once this is passed.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // the clock runs as the test waits, so delayed messages (Picasso's batches) come due
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            // The real sleep lets network threads make progress between idles.
            Thread.sleep(10);
        }
    }

    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("user", Context.MODE_PRIVATE);
    }

    static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    static void waitForToast(int id) throws InterruptedException {
        waitFor(() -> string(id).equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Waits for the activity (or, with null, the application) to start another one. */
    static Intent started(Activity a) throws InterruptedException {
        // With null it watches the application, for activities started from the application
        // context.
        ShadowContextWrapper shadow = a == null ? shadowOf(RuntimeEnvironment.getApplication()) : shadowOf(a);
        waitFor(() -> shadow.peekNextStartedActivity() != null);
        return shadow.getNextStartedActivity();
    }

    /** MainActivity for a logged-in user of that id and type 1. */
    static MainActivity main(int userId) {
        // commit() writes synchronously, so the values are in place before MainActivity reads
        // them.
        prefs().edit().putInt("id", userId).putString("email", "user" + userId + "@alhudan.example")
                .putString("type", "1").commit();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    static NavController nav(MainActivity a) {
        return Navigation.findNavController(a, R.id.fragment);
    }

    static void open(MainActivity a, int destination, Bundle args) throws InterruptedException {
        nav(a).navigate(destination, args);
        waitFor(() -> nav(a).getCurrentDestination().getId() == destination);
        // Runs whatever the new destination posted while it was being created.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The list with that id once its adapter has come, laid out so that its rows exist. */
    static RecyclerView list(Activity a, int id) throws InterruptedException {
        waitFor(() -> a.findViewById(id) != null && ((RecyclerView) a.findViewById(id)).getAdapter() != null);
        // 6000 px tall, so every row of the short test lists is bound.
        return layOut(a.findViewById(id), 6000);
    }

    static RecyclerView layOut(RecyclerView rv, int height) {
        // Exact 1080 px width, so the layout does not depend on the device screen.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, height);
        return rv;
    }

    /** Waits until no request is running, then runs the callbacks that they posted. */
    static void settle() throws InterruptedException {
        // Its dispatcher counts the requests the app has in flight.
        OkHttpClient client = (OkHttpClient) ApiCreater.prepareConnection().callFactory();
        waitFor(() -> client.dispatcher().runningCallsCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lays the list out that high with no cached rows, so that scrolling rebinds the rows it leaves. */
    static RecyclerView window(RecyclerView rv, int height) {
        rv.setItemViewCacheSize(0);
        return layOut(rv, height);
    }

    static View row(RecyclerView rv, int position) {
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }
}
