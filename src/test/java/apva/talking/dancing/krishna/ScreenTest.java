/*
 * Runs every test twice: chooser page 0 opens EditorActivity and page 1 opens NewKrishnaActivity,
 * each with its own normal, dance and bless animations. setUp gives all media a length and resets
 * the static state that the screens keep across tests. open() then goes through Home, Start and
 * Done, and builds the screen from the intent Home actually sent. Tests read the screen's private
 * players and recorder by field name, and the shown image by the resource it was created from.
 * They feed the microphone through ShadowAudioRecord to drive the cycle of record, play back and
 * listen again.
 */
package apva.talking.dancing.krishna;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.viewpagerindicator.CirclePageIndicator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Both screens, each opened from HomeActivity's chooser as a user would.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class ScreenTest {

    /**
     * The name pattern {1} labels each run with its screen class.
     */
    @ParameterizedRobolectricTestRunner.Parameters(name = "{1}")
    public static Collection<Object[]> screens() {
        return Arrays.asList(new Object[][]{
                {0, EditorActivity.class, new int[]{R.drawable.normal_animation1,
                        R.drawable.dance_animation1, R.drawable.bless_animation1}},
                {1, NewKrishnaActivity.class, new int[]{R.drawable.normal_animation2,
                        R.drawable.dance_animation2, R.drawable.bless_animation2}}});
    }

    private final int page;
    private final Class<? extends Activity> screen;
    /**
     * Animation resources for normal, dance and bless, in that order.
     */
    private final int[] normalDanceBless;
    private ActivityController<? extends Activity> controller;
    private Activity activity;

    public ScreenTest(int page, Class<? extends Activity> screen, int[] normalDanceBless) {
        this.page = page;
        this.screen = screen;
        this.normalDanceBless = normalDanceBless;
    }

    @Before
    public void setUp() {
        // Each data source reports a 1000 ms length and is prepared with no delay, so the shadow
        // players can prepare and play.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // Static fields keep their values between tests in the same JVM, so the chooser page, ad
        // counters and background indexes are reset before each test.
        HomeActivity.mPagerIndex = page;
        EditorActivity.ads_count = 0;
        NewKrishnaActivity.ads_count = 0;
        EditorActivity.mPagerIndex = 0;
        NewKrishnaActivity.mPagerIndex = 0;
    }

    /** Start, then Done on the chooser page that HomeActivity.mPagerIndex opens on. */
    private Activity open() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        click(home, "Start");
        Dialog chooser = ShadowDialog.getLatestDialog();
        chooser.findViewById(R.id.button_done).performClick();
        // Checking the launched class ties the chooser page to the expected screen before that
        // very intent builds it.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        controller = Robolectric.buildActivity(screen, next).setup();
        activity = controller.get();
        return activity;
    }

    private static void click(Activity activity, String text) {
        ArrayList<View> views = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
        // Takes the first match; matching is by case-insensitive containment, so the text given
        // must pick out one view.
        views.get(0).performClick();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    private MediaPlayer player(String name) {
        // Returns whatever the private field holds, null included.
        return ReflectionHelpers.getField(activity, name);
    }

    private Record recorder() {
        return ReflectionHelpers.getField(activity, "record1");
    }

    private int krishnaImage() {
        Drawable background = activity.findViewById(R.id.imageView_maa).getBackground();
        // The image is identified by the resource id its background was created from, so callers
        // compare against R.drawable ids.
        return shadowOf(background).getCreatedFromResId();
    }

    private void assertAnimating(int animation) {
        assertEquals(animation, krishnaImage());
        // The cast fails when the background is a still image rather than an animation.
        assertTrue(((AnimationDrawable) activity.findViewById(R.id.imageView_maa).getBackground()).isRunning());
    }

    @Test
    public void chooserOpensThisScreenOnItsPage() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        click(home, "Start");
        Dialog chooser = ShadowDialog.getLatestDialog();
        ViewPager pager = chooser.findViewById(R.id.pager);
        // One chooser page per entry in KRISHNA_FRAMES, opening on the page set in setUp.
        assertEquals(HomeActivity.KRISHNA_FRAMES.length, pager.getAdapter().getCount());
        assertEquals(page, pager.getCurrentItem());
        assertTrue(chooser.findViewById(R.id.indicator) instanceof CirclePageIndicator);

        open();
        // Done stores the frame for the current page in the static krishnaselected.
        assertEquals(HomeActivity.KRISHNA_FRAMES[page], HomeActivity.krishnaselected);
    }

    @Test
    public void opensInNormalMode() {
        open();
        assertAnimating(normalDanceBless[0]);
        assertTrue(player("mediaPlayernormal").isPlaying());
        assertTrue(player("mediaPlayernormal").isLooping());
        assertEquals("normal", activity.findViewById(R.id.button_normal).getTag());
    }

    /** A mode button's first tap starts its animation and loop in place of normal's; the next shows the still image. */
    private void assertModeToggles(int button, int animation, String loop) {
        open();
        click(button);
        assertAnimating(animation);
        assertTrue(player(loop).isLooping());
        assertFalse(player("mediaPlayernormal").isPlaying());

        click(button);
        // krishna1 is the still image a second tap returns to.
        assertEquals(R.drawable.krishna1, krishnaImage());
        assertFalse(player(loop).isPlaying());
    }

    @Test
    public void danceTogglesDanceAnimationAndLoop() {
        assertModeToggles(R.id.button_dance, normalDanceBless[1], "mediaPlayer_dance");
    }

    @Test
    public void blessTogglesBlessAnimationAndLoop() {
        assertModeToggles(R.id.button_bless, normalDanceBless[2], "mediaPlayer_bless");
    }

    @Test
    public void eatTogglesEatAnimationWithoutSound() {
        open();
        click(R.id.button_dance);
        // Dance is started first to show that eat also ends an active mode. Dance's player stops,
        // its tag goes back to not_dance and its button returns to the plain dance image.
        click(R.id.button_eat);
        assertAnimating(R.drawable.eat_animation);
        assertFalse(player("mediaPlayernormal").isPlaying());
        assertFalse(player("mediaPlayer_dance").isPlaying());
        assertEquals("not_dance", activity.findViewById(R.id.button_dance).getTag());
        assertEquals(R.drawable.dance,
                shadowOf(activity.findViewById(R.id.button_dance).getBackground()).getCreatedFromResId());

        click(R.id.button_eat);
        assertEquals(R.drawable.krishna1, krishnaImage());
    }

    @Test
    public void normalTogglesNormalAnimationAndLoop() {
        open();
        click(R.id.button_normal);
        assertEquals(R.drawable.krishna1, krishnaImage());
        assertFalse(player("mediaPlayernormal").isPlaying());

        click(R.id.button_normal);
        assertAnimating(normalDanceBless[0]);
        assertTrue(player("mediaPlayernormal").isLooping());
    }

    @Test
    public void soundOffStopsPlayersAndOnRestartsTheModesLoop() {
        open();
        // The sound toggle is found by its tag, which flips between "On" and "Off".
        View sound = activity.getWindow().getDecorView().findViewWithTag("On");
        sound.performClick();
        assertEquals("Off", sound.getTag());
        assertFalse(player("mediaPlayernormal").isPlaying());

        // With sound off, modes stay silent, and their second tap has no player to stop.
        click(R.id.button_dance);
        click(R.id.button_dance);
        // Bless is tapped three times so that it ends up active. Turning sound back on then starts
        // bless's loop, not normal's.
        click(R.id.button_bless);
        click(R.id.button_bless);
        click(R.id.button_bless);
        assertNull(player("mediaPlayer_dance"));
        assertNull(player("mediaPlayer_bless"));

        sound.performClick();
        assertEquals("On", sound.getTag());
        assertTrue(player("mediaPlayer_bless").isLooping());
    }

    @Test
    public void conchPlaysAndNextTapStopsIt() {
        open();
        View bell = activity.findViewById(R.id.imageViewbell);
        bell.performClick();
        assertTrue(player("mediaPlayerbell").isPlaying());
        // The bell's tag reads "shankh" while the conch plays and "not_Shank" once it is stopped.
        assertEquals("shankh", bell.getTag());

        bell.performClick();
        assertFalse(player("mediaPlayerbell").isPlaying());
        assertEquals("not_Shank", bell.getTag());
    }

    @Test
    public void playersAreReleasedWhenReplaced() {
        open();
        MediaPlayer normal = player("mediaPlayernormal");
        click(R.id.button_dance);
        MediaPlayer dance = player("mediaPlayer_dance");
        // Leaving dance and starting it again creates a second dance player, so the first must be
        // released.
        click(R.id.button_normal);
        click(R.id.button_dance);
        MediaPlayer danceAgain = player("mediaPlayer_dance");
        View sound = activity.getWindow().getDecorView().findViewWithTag("On");
        // Off then On replaces the dance player once more.
        sound.performClick();
        sound.performClick();
        View bell = activity.findViewById(R.id.imageViewbell);
        // The taps play, stop and play again, and the third replaces the first conch player.
        bell.performClick();
        MediaPlayer conch = player("mediaPlayerbell");
        bell.performClick();
        bell.performClick();
        // END is the state ShadowMediaPlayer reaches after release(), so stopping alone would not
        // pass.
        for (MediaPlayer old : new MediaPlayer[]{normal, dance, danceAgain, conch})
            assertEquals(ShadowMediaPlayer.State.END, shadowOf(old).getState());
    }

    @Test
    public void destroyReleasesPlayersAndEndsRecorder() throws InterruptedException {
        open();
        // After the full teardown, the recorder thread must leave its loop within 2 s.
        controller.pause().stop().destroy();
        recorder().join(2000);
        assertFalse(recorder().isAlive());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player("mediaPlayernormal")).getState());
    }

    @Test
    public void backgroundChooserSetsAndRemembersTheBackground() {
        open();
        click(activity, "Background");
        Dialog dialog = ShadowDialog.getLatestDialog();
        ViewPager pager = dialog.findViewById(R.id.pager);
        // Reads KRISHNA_BG from whichever screen class is running.
        int[] backgrounds = ReflectionHelpers.getStaticField(screen, "KRISHNA_BG");
        assertEquals(backgrounds.length, pager.getAdapter().getCount());
        pager.setCurrentItem(3);
        dialog.findViewById(R.id.button_done).performClick();
        assertEquals(R.drawable.bg_3,
                shadowOf(activity.findViewById(R.id.main_lay).getBackground()).getCreatedFromResId());

        click(activity, "Background");
        pager = ShadowDialog.getLatestDialog().findViewById(R.id.pager);
        // Reopening the chooser starts on the page picked last.
        assertEquals(3, pager.getCurrentItem());
    }

    @Test
    public void backStopsPlayersAndRecorderAndSlidesOut() throws InterruptedException {
        open();
        activity.onBackPressed();
        assertFalse(player("mediaPlayernormal").isPlaying());
        recorder().join(2000);
        assertFalse(recorder().isAlive());
        assertTrue(activity.isFinishing());
        assertEquals(R.anim.slide_in_left, shadowOf(activity).getPendingTransitionEnterAnimationResourceId());
        assertEquals(R.anim.slide_out_right, shadowOf(activity).getPendingTransitionExitAnimationResourceId());
    }

    @Test
    public void adsAreRequestedAndNoneShowsUnloaded() {
        open();
        ViewGroup container = activity.findViewById(R.id.adViewContainer);
        // The first child of the ad container must be the Facebook banner view.
        assertTrue(container.getChildAt(0) instanceof com.facebook.ads.AdView);
        // Each of the seven dance taps counts once, so starting from the 0 set in setUp the
        // counter ends at exactly 7.
        for (int i = 0; i < 7; i++)
            click(R.id.button_dance);
        // The AdMob count only drops back to 0 when an ad shows.
        assertEquals(7, (int) ReflectionHelpers.getStaticField(screen, "ads_count"));
    }

    @Test
    public void fileDetailGivesDurationOrZero() {
        // Only talk.wav is given a duration, so none.wav shows the fallback of 0.
        ShadowMediaMetadataRetriever.addMetadata("/sdcard/talk.wav",
                MediaMetadataRetriever.METADATA_KEY_DURATION, "1500");
        open();
        // getFileDetail is private and is called by reflection with its String parameter.
        Long known = ReflectionHelpers.callInstanceMethod(activity, "getFileDetail",
                ReflectionHelpers.ClassParameter.from(String.class, "/sdcard/talk.wav"));
        Long unknown = ReflectionHelpers.callInstanceMethod(activity, "getFileDetail",
                ReflectionHelpers.ClassParameter.from(String.class, "/sdcard/none.wav"));
        assertEquals(1500L, (long) known);
        assertEquals(0L, (long) unknown);
    }

    /** Feeds the microphone loudSamples of loud sound, then silence, and counts what was read. */
    private static AtomicInteger speak(int loudSamples) {
        AtomicInteger read = new AtomicInteger();
        // Sets the process-wide source for every AudioRecord read. It fills each request with
        // 8000, above Record.THRESHOLD of 2000, until loudSamples have been read in total, and
        // with zeros after that.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] buffer, int offset, int size, boolean blocking) {
                for (int i = 0; i < size; i++)
                    buffer[offset + i] = read.getAndIncrement() < loudSamples ? (short) 8000 : 0;
                return size;
            }
        });
        return read;
    }

    @Test
    public void talkPlaysTheWordsBackInARaisedVoiceThenListensAgain() throws InterruptedException {
        ByteArrayOutputStream played = new ByteArrayOutputStream();
        int[] shownAndRate = new int[2];
        // Records, for each chunk played, the image on screen and the sample rate, and appends the
        // bytes.
        ShadowAudioTrack.addAudioDataListener((track, audio, format) -> {
            shownAndRate[0] = krishnaImage();
            shownAndRate[1] = format.getSampleRate();
            played.write(audio, 0, audio.length);
        });
        // Half a second of loud sound and then silence. Record keeps sound from the first loud
        // buffer and stops after RATE quiet samples, one second, then hands the bytes on to be
        // played.
        speak(Record.RATE / 2);
        open();
        click(R.id.button_talk);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.imageView_popup).getVisibility());
        // The recorder and playback threads run for real, so the main looper is pumped in 20 ms
        // steps, for up to about 4 s, until sound has played and recording is on again.
        for (int i = 0; i < 200 && (played.size() == 0 || !recorder().isRec()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(R.drawable.talk_animation, shownAndRate[0]);
        // Playback.RATE is Record.RATE * 3 / 2, which is 16537 for 11025, so any rate above
        // Record.RATE shows the raised voice.
        assertTrue(shownAndRate[1] > Record.RATE);
        // Record writes each sample low byte first, so the first two bytes played must rebuild the
        // first kept sample, 8000.
        assertEquals(8000, (short) ((played.toByteArray()[1] << 8) | (played.toByteArray()[0] & 0xff)));
        assertTrue(recorder().isRec());
        assertEquals(R.drawable.krishna1, krishnaImage());

        click(R.id.button_talk);
        assertFalse(recorder().isRec());
        assertEquals(View.GONE, activity.findViewById(R.id.imageView_popup).getVisibility());
        // Back stops the recorder thread so that it does not run on after the test.
        activity.onBackPressed();
    }

    @Test
    public void silenceAlonePlaysNothing() throws InterruptedException {
        ByteArrayOutputStream played = new ByteArrayOutputStream();
        ShadowAudioTrack.addAudioDataListener((track, audio, format) -> played.write(audio, 0, audio.length));
        // With only silence, Record keeps nothing and so never sends a message, however long it
        // listens.
        AtomicInteger read = speak(0);
        open();
        click(R.id.button_talk);
        shadowOf(Looper.getMainLooper()).idle();
        // Waits up to about 2 s for 3 * 11025 = 33075 samples, three times the one-second quiet
        // limit, so a stop on silence would have had time to happen.
        for (int i = 0; i < 200 && read.get() < 3 * Record.RATE; i++)
            Thread.sleep(10);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(read.get() >= 3 * Record.RATE);
        assertEquals(0, played.size());
        // Recording is still on, so silence alone did not end talk mode.
        assertTrue(recorder().isRec());

        // Another mode ends talk mode and stops the recorder.
        click(R.id.button_dance);
        assertFalse(recorder().isRec());
        activity.onBackPressed();
    }

    @Test
    public void soundOnInTalkModeStopsRecorderAndPlayers() {
        open();
        View sound = activity.getWindow().getDecorView().findViewWithTag("On");
        // Sound is turned off first so that talk mode starts from the Off state; turning it back
        // on must stop the recorder.
        sound.performClick();
        click(R.id.button_talk);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(recorder().isRec());

        sound.performClick();
        assertFalse(recorder().isRec());
        assertFalse(player("mediaPlayernormal").isPlaying());
        activity.onBackPressed();
    }
}
