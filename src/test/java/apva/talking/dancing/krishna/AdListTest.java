/*
 * Starts a server process once for the whole class and feeds it a temporary JSON file that each
 * test rewrites with the number of ads it wants. Each fetch test launches HomeActivity, runs the
 * service that HomeActivity started, and waits for that work to end. It then checks the shared
 * static ad list and whether the ad screen was opened. The counts 171 and 170 bracket the
 * threshold. The last test sets the list itself and drives AdActivityFirst directly.
 */
package apva.talking.dancing.krishna;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/**
 * The ad-list service as HomeActivity starts it, against the stand-in server in stubs/server on
 * 127.0.0.1:80, which the test hosts file names ads-service.example.
 */
@RunWith(RobolectricTestRunner.class)
public class AdListTest {
    private static Process server;
    private static File items;

    @BeforeClass
    public static void startServer() throws Exception {
        items = File.createTempFile("ads", ".json");
        // Launches the server source file with the same JVM that runs the tests, passing port 80
        // and the data file path. inheritIO sends the server's output to the test log.
        server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "stubs/server/AdListServer.java", "80", items.getPath()).inheritIO().start();
        // Polls for about 10 seconds, 100 tries 100 ms apart. The first connection that succeeds
        // is closed at once and ends the wait.
        for (int i = 0; i < 100; i++) {
            try (Socket ignored = new Socket("127.0.0.1", 80)) {
                return;
            } catch (java.io.IOException e) {
                Thread.sleep(100);
            }
        }
        throw new AssertionError("the ad-list stand-in did not start");
    }

    @AfterClass
    public static void stopServer() {
        server.destroy();
        items.delete();
    }

    @Before
    public void setUp() {
        // The static list outlives each test, so it is cleared here, and APP_PACKAGE is restored
        // because one test blanks it.
        MyLocalAdsService.AdData.setArrAdDataExit(new ArrayList<>());
        Jiya_Const.APP_PACKAGE = "apva.talking.dancing.krishna";
    }

    /**
     * Entry i gets the name "App i", the package com.example.appi and an icon URL ending in i.png.
     * For count 2 the file holds App 0 and App 1, so with 171 entries the last one is index 170.
     */
    private static void serve(int count) throws Exception {
        StringBuilder json = new StringBuilder("[");
        for (int i = 0; i < count; i++)
            json.append(i == 0 ? "" : ",").append("{\"app_name\":\"App ").append(i)
                    .append("\",\"package_name\":\"com.example.app").append(i)
                    .append("\",\"app_icon\":\"http://ads-service.example/").append(i).append(".png\"}");
        Files.writeString(items.toPath(), json.append("]"));
    }

    /** Launches HomeActivity, runs the service it started and waits for its fetch to end. */
    private static ShadowApplication launchAndFetch() throws Exception {
        Robolectric.buildActivity(HomeActivity.class).setup();
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        Intent started = app.getNextStartedService();
        // Builds the service from the exact intent HomeActivity sent and delivers one start
        // command with flags 0 and startId 1.
        Robolectric.buildService(MyLocalAdsService.class, started).create().startCommand(0, 1);
        // An empty task on AsyncTask's serial executor runs only after every task queued before
        // it, so waiting up to 20 s for it waits for the earlier work to finish.
        FutureTask<Void> after = new FutureTask<>(() -> null);
        AsyncTask.SERIAL_EXECUTOR.execute(after);
        after.get(20, TimeUnit.SECONDS);
        // Runs whatever that work posted back to the main thread before the assertions read the
        // results.
        shadowOf(Looper.getMainLooper()).idle();
        return app;
    }

    @Test
    public void moreThan170AppsAreCollectedAndOpenTheAdScreen() throws Exception {
        serve(171);
        ShadowApplication app = launchAndFetch();
        ArrayList<MyLocalAdsService.AdData> collected = MyLocalAdsService.AdData.getArrAdDataExit();
        // 171 is one past the 170 that the next test shows opens nothing, and index 170 is the
        // last entry serve wrote.
        assertEquals(171, collected.size());
        assertEquals("App 170", collected.get(170).getApp_name());
        assertEquals("com.example.app170", collected.get(170).getPackage_name());
        assertEquals("http://ads-service.example/170.png", collected.get(170).getApp_icon());
        Intent adScreen = app.getNextStartedActivity();
        assertEquals(AdActivityFirst.class.getName(), adScreen.getComponent().getClassName());
        // Starting an activity from a non-activity context requires FLAG_ACTIVITY_NEW_TASK.
        assertTrue((adScreen.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void appsUpTo170OpenNothing() throws Exception {
        serve(170);
        ShadowApplication app = launchAndFetch();
        assertEquals(170, MyLocalAdsService.AdData.getArrAdDataExit().size());
        assertNull(app.getNextStartedActivity());
    }

    @Test
    public void unsuccessfulAnswerLeavesTheListAsItWas() throws Exception {
        serve(171);
        // Captured before the fetch so that assertSame proves the list object was not replaced,
        // not merely that it is still empty.
        ArrayList<MyLocalAdsService.AdData> before = MyLocalAdsService.AdData.getArrAdDataExit();
        // The stand-in answers success 0 to a request without a package name.
        Jiya_Const.APP_PACKAGE = "";
        ShadowApplication app = launchAndFetch();
        assertSame(before, MyLocalAdsService.AdData.getArrAdDataExit());
        assertEquals(0, before.size());
        assertNull(app.getNextStartedActivity());
    }

    @Test
    public void adScreenListsAppsAndOpensTheTappedOnesStorePage() {
        ArrayList<MyLocalAdsService.AdData> apps = new ArrayList<>();
        for (String name : new String[]{"First", "Second"}) {
            MyLocalAdsService.AdData app = new MyLocalAdsService.AdData();
            app.setApp_name(name);
            app.setPackage_name("com.example." + name.toLowerCase());
            apps.add(app);
        }
        MyLocalAdsService.AdData.setArrAdDataExit(apps);
        AdActivityFirst screen = Robolectric.buildActivity(AdActivityFirst.class).setup().get();
        ListView list = screen.getListView();
        // setup lays out the list, so both rows exist as children; child 1 is the second entry.
        assertEquals(2, list.getChildCount());
        assertEquals("Second", ((TextView) list.getChildAt(1)).getText().toString());

        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent store = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.example.second", store.getDataString());
    }
}
