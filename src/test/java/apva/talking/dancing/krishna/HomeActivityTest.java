/*
 * Checks HomeActivity right after launch: a single visible Start button, the ad view's type, the
 * static font and image loader being ready, and MyLocalAdsService being started. It then checks
 * the double-back exit rule and its two-second window.
 */
package apva.talking.dancing.krishna;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.view.View;

import com.google.android.gms.ads.NativeExpressAdView;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @Test
    public void launchShowsHomeAndStartsAdListService() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();

        ArrayList<View> start = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches any view whose text contains "Start", ignoring case, so
        // exactly one match also rules out other views with that text.
        home.getWindow().getDecorView().findViewsWithText(start, "Start", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, start.size());
        assertTrue(start.get(0).isShown());
        assertTrue(home.findViewById(R.id.adView) instanceof NativeExpressAdView);
        assertNotNull(HomeActivity.font_type);
        assertTrue(ImageLoader.getInstance().isInited());
        Application app = RuntimeEnvironment.getApplication();
        assertEquals(MyLocalAdsService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        System.out.println("Home screen opened: " + home.getTitle() + ", Start button shown");
    }

    @Test
    public void backTwiceWithinTwoSecondsExits() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();

        // A first press only shows the toast and leaves the activity running.
        home.onBackPressed();
        assertEquals("Please click BACK again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        // After two seconds the first press no longer counts.
        ShadowLooper.idleMainLooper(2001, TimeUnit.MILLISECONDS);
        // A press after 2001 ms counts as a new first press, so the activity stays open. The third
        // press, 1 s later, falls inside the window and finishes it.
        home.onBackPressed();
        assertFalse(home.isFinishing());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }
}
