/*
 * Runs one animated character screen in which the dance, bless, talk, eat and normal buttons each
 * swap the character's AnimationDrawable background and, except eat and talk, a looping
 * MediaPlayer track. A sound toggle silences or rebuilds whichever track the mode flags mark as
 * current. The mode lives in two places that every handler keeps in step: the boolean flag fields
 * and each button's view tag. A handler clears the other flags, resets the other buttons' tags and
 * images, then toggles its own button by reading its tag. Talk mode drives record1 through
 * handler1, whose RecordHandler alternates between recording (message 0) and playback (message 1).
 * Each click also advances a shared counter that decides when interstitial ads appear, and a pager
 * dialog picks the screen background from KRISHNA_BG.
 */
package apva.talking.dancing.krishna;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.viewpagerindicator.PageIndicator;

@SuppressLint("NewApi")
 public class EditorActivity extends Activity implements View.OnClickListener {

	 /**
	  * Drawable id last confirmed in the background dialog; it is static, so it outlives this
	  * activity instance.
	  */
	 public static int bgselected;

	/**
	 * One player per sound, each null until first needed. A stopped player is not restarted: the
	 * handlers release it and create a new one.
	 */
	MediaPlayer mediaPlayerbell, mediaPlayernormal, mediaPlayer_bless,
			mediaPlayer_dance, mediaPlayer_talk, mediaplayer_record;
	AudioManager am = null;
	ImageView krishna, bell;
	/**
	 * Each mode button keeps its on/off state in its view tag, such as "not_dance" for off and
	 * "dancing" for on, and the handlers compare these tags ignoring case.
	 */
	Button btndance, btnbless, btnnormal, btntalk, btneat, popup;
	/**
	 * Each mode handler sets exactly one of the mode flags and clears the others. flagsound
	 * follows the sound toggle and gates whether any track starts.
	 */
	Boolean flagbless = false, flagdance = false, flageat = false,
			flagnormal = false, flagrecord = false, flagsound = true,
			flagtalk = false;

	Animation animation;
	Handler handler;
	RelativeLayout main_lay;
	/**
	 * Pager page last confirmed in the dialog; the dialog reopens on it next time.
	 */
	public static int mPagerIndex = 0;

	static AudioRecord localAudioRecord;
	static Boolean recording;
	static Integer[] freqset;
	/**
	 * Receives what=0 and what=1. Every stop path also removes what=2, so no queued message of any
	 * of the three kinds survives leaving talk mode.
	 */
	private Handler handler1 = new RecordHandler();
	AudioRecord record;
	AudioTrack track;
	static String audiofile;
	float pitch = 1;
	Display display;
	int height, width;
	private Playback playback = null;
	Runnable resetKrishnaRunnable = new ResetKrishnaRunnable();
	private Record record1 = null;
	/**
	 * The dialog's page index is used directly as an index into this array: page 2 selects
	 * R.drawable.bg_2.
	 */
	public static int[] KRISHNA_BG = { R.drawable.bgs, R.drawable.bg_1,
			R.drawable.bg_2, R.drawable.bg_3, R.drawable.bg_4, R.drawable.bg_5,

	};

	/**
	 * Every handler replaces the character's background only while this is 0; otherwise it keeps
	 * the current one and only restarts its animation.
	 */
	int selectedkrishna = 0;
	int soundId = -1;
	int streamId = 0;

	InterstitialAd admob_interstitial;

	private InterstitialAd mInterstitialAd;
	AdRequest interstial_adRequest;

	/**
	 * Called once during setup and again from onAdClosed, so a fresh ad is loading after each one
	 * is shown. mInterstitialAd must already exist.
	 */
	private void requestNewInterstitial() {
		AdRequest adRequest = new AdRequest.Builder()
		.addTestDevice("SEE_YOUR_LOGCAT_TO_GET_YOUR_DEVICE_ID")
		.build();
		mInterstitialAd.loadAd(adRequest);
	}
	
	/**
	 * Static, so the count carries across activity instances. Trace: calls 1 and 2 show nothing;
	 * call 3 tries the first ad; calls 4 and 5 show nothing; call 6 shows the second ad if loaded
	 * and resets the count to 0. If that ad is not loaded, the count keeps rising and each later
	 * call tries again.
	 */
	public static int ads_count = 0;

	// Shows the Facebook interstitial on the third call and the AdMob one from the sixth on
	public void ads_display() {
		Log.e("count", ".." + ads_count);
		ads_count++;

		// The first ad is tried only when the count equals 3 exactly. If it is not loaded then, it
		// is not tried again until a reset brings the count back round.
		if (ads_count == 3) {
			Log.e("count fb", ".." + ads_count);
			if (interstitialAd != null && interstitialAd.isAdLoaded()) {
				interstitialAd.show();
			}

		}

		else if (ads_count >= 6) {
			Log.e("count Admob", ".." + ads_count);

			if (mInterstitialAd.isLoaded()) {
				// The reset happens before show(), so the next cycle starts from zero.
				ads_count = 0;
				mInterstitialAd.show();
			}
		}
	}

	/**
	 * Builds the views, starts normal mode with its looping track, starts the recorder, then sets
	 * up ads. Normal is the starting mode, so flagnormal and btnnormal's "normal" tag are set here
	 * to match what normal_click expects.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		try {
			super.onCreate(savedInstanceState);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.activity_editor);

			main_lay = (RelativeLayout) findViewById(R.id.main_lay);

			display = getWindowManager().getDefaultDisplay();
			height = display.getHeight();
			width = display.getWidth();

			krishna = (ImageView) findViewById(R.id.imageView_maa);
			krishna.setBackgroundResource(R.drawable.normal_animation1);

			bell = (ImageView) findViewById(R.id.imageViewbell);
			btndance = (Button) findViewById(R.id.button_dance);
			btnbless = (Button) findViewById(R.id.button_bless);
			btnnormal = (Button) findViewById(R.id.button_normal);
			popup = (Button) findViewById(R.id.imageView_popup);
			btntalk = (Button) findViewById(R.id.button_talk);
			btneat = (Button) findViewById(R.id.button_eat);
			// Only the bell is routed to this activity's onClick.
			bell.setOnClickListener(this);

			((AnimationDrawable) krishna.getBackground()).start();

			mediaPlayernormal = MediaPlayer.create(getApplicationContext(),
					R.raw.maha);
			mediaPlayernormal.start();
			// Looping is switched on after start(); it still applies to the playback already
			// running.
			mediaPlayernormal.setLooping(true);
			flagnormal = true;
			handler = new Handler();
			bell.bringToFront();

			btnnormal.setTag("normal");
			btnnormal.setBackgroundResource(R.drawable.normal_hover);

			// record1 is handed handler1, the handler that reacts to messages 0 and 1.
			record1 = new Record(handler1);
			record1.start();
		} catch (Exception e) {
			e.toString();
		}
		// The Facebook interstitial is always created, so the null check in ads_display passes. It
		// only loads when Jiya_Const.isActive_adMob is true, so otherwise isAdLoaded() stays false
		// and nothing shows.
		interstitialAd = new com.facebook.ads.InterstitialAd(this,
				Jiya_Const.FB_INTRESTITIAL_AD_PUB_ID);
		if (Jiya_Const.isActive_adMob) {
			interstitialAd.loadAd();

			try {
				interstitialAd.setAdListener(new InterstitialAdListener() {
					@Override
					public void onInterstitialDisplayed(Ad ad) {
					}

					@Override
					public void onInterstitialDismissed(Ad ad) {

						// Reloads after each dismissal so that a later third click finds an ad
						// ready.
						interstitialAd.loadAd();

					}

					@Override
					public void onError(Ad ad, AdError adError) {
					}

					@Override
					public void onAdLoaded(Ad ad) {
					}

					@Override
					public void onAdClicked(Ad ad) {
					}

					@Override
					public void onLoggingImpression(Ad ad) {

					}
				});
			} catch (Exception e) {
			}
		}

		// Created whether or not ads are active, because ads_display calls isLoaded() on it with
		// no null check.
		mInterstitialAd = new InterstitialAd(this);
		if (Jiya_Const.isActive_adMob) {
			try {

				mInterstitialAd.setAdUnitId(getString(R.string.admob_interstitial));
				mInterstitialAd.setAdListener(new AdListener() {
					@Override
					public void onAdLoaded() {
						
					}

					
					@Override
					public void onAdClosed() {
						requestNewInterstitial();
					}

				});
				requestNewInterstitial();
			} catch (Exception e) {
			}
		}

		
		// The banner exists only when the flag is on; onDestroy checks adView for null to cover
		// the other case.
		if (Jiya_Const.isActive_adMob) {
			RelativeLayout adViewContainer = (RelativeLayout) findViewById(R.id.adViewContainer);
			adView = new AdView(this, Jiya_Const.FB_BANNER_AD_PUB_ID,
					AdSize.BANNER_320_50);
			adViewContainer.addView(adView);
			adView.loadAd();
		}

	}

	/**
	 * Toggles sound by the view's tag, "On" or "Off". Turning sound off stops every player.
	 * Turning it on rebuilds the track of the current mode, because a stopped player cannot simply
	 * resume. In talk mode, turning sound on stops the recorder and the players instead.
	 */
	public void Sound_Click(View v) {
		ads_display();
		if (popup.getVisibility() == View.VISIBLE) {
			popup.setVisibility(View.GONE);
		}
		if (v.getTag().toString().equalsIgnoreCase("On")) {
			flagsound = false;
			v.setBackgroundResource(R.drawable.sound_off);
			v.setTag("Off");
			if (mediaPlayer_bless != null)
				mediaPlayer_bless.stop();
			if (mediaPlayer_dance != null)
				mediaPlayer_dance.stop();
			if (mediaPlayer_talk != null)
				mediaPlayer_talk.stop();
			if (mediaPlayerbell != null)
				mediaPlayerbell.stop();
			if (mediaPlayernormal != null)
				mediaPlayernormal.stop();

		} else {
			flagsound = true;
			v.setBackgroundResource(R.drawable.sound_on);
			v.setTag("On");
			// Only one mode flag is set at a time, so at most one block below runs. Eat mode has
			// no track and restores nothing.
			if (!flagtalk) {
				if (flagnormal) {
					if (mediaPlayernormal != null)
						mediaPlayernormal.release();
					mediaPlayernormal = MediaPlayer.create(
							getApplicationContext(), R.raw.maha);
					mediaPlayernormal.start();
					mediaPlayernormal.setLooping(true);
				}
				if (flagbless) {
					if (mediaPlayer_bless != null)
						mediaPlayer_bless.release();
					mediaPlayer_bless = MediaPlayer.create(
							getApplicationContext(), R.raw.bless);
					mediaPlayer_bless.start();
					mediaPlayer_bless.setLooping(true);
				}
				if (flagdance) {
					if (mediaPlayer_dance != null)
						mediaPlayer_dance.release();
					mediaPlayer_dance = MediaPlayer.create(
							getApplicationContext(), R.raw.dancing);
					mediaPlayer_dance.start();
					mediaPlayer_dance.setLooping(true);
				}

			} else if (record1 != null && record1.isAlive()) {
				record1.stopRecord();
				handler1.removeMessages(0);
				handler1.removeMessages(2);
				handler1.removeMessages(1);

				if (mediaPlayer_bless != null)
					mediaPlayer_bless.stop();
				if (mediaPlayer_dance != null)
					mediaPlayer_dance.stop();
				if (mediaPlayer_talk != null)
					mediaPlayer_talk.stop();
				if (mediaPlayerbell != null)
					mediaPlayerbell.stop();
				if (mediaPlayernormal != null)
					mediaPlayernormal.stop();

			}

		}
	}

	/**
	 * Switches to dance mode or back to the idle image. The same pattern is used for bless, eat
	 * and normal: stop the recorder, set the flags, stop the other tracks, reset the other
	 * buttons, then toggle this one by its tag.
	 */
	public void dance_click(View v) {
		ads_display();

		popup.setVisibility(View.GONE);

		// A queued message 0 would call startRecord again, so pending messages are removed along
		// with stopping the recorder.
		if (record1 != null && record1.isAlive()) {
			record1.stopRecord();
			handler1.removeMessages(0);
			handler1.removeMessages(2);
			handler1.removeMessages(1);

		}

		flagdance = true;
		flagbless = false;
		flagnormal = false;
		flagtalk = false;
		flagrecord = false;
		flageat = false;
		if (mediaPlayer_bless != null)
			mediaPlayer_bless.stop();
		if (mediaPlayernormal != null)
			mediaPlayernormal.stop();
		if (mediaPlayer_talk != null)
			mediaPlayer_talk.stop();
		btnbless.setTag("not_bless");
		btntalk.setTag("not_talk");
		btneat.setTag("not_eat");
		btnnormal.setTag("not_normal");

		btnbless.setBackgroundResource(R.drawable.bless);
		btnnormal.setBackgroundResource(R.drawable.normal);
		btntalk.setBackgroundResource(R.drawable.talk);
		btneat.setBackgroundResource(R.drawable.eating);
		// A "not_dance" tag means dance was off, so this click turns it on; any other tag turns it
		// off.
		if (v.getTag().toString().equalsIgnoreCase("not_dance")) {
			v.setTag("dancing");
			v.setBackgroundResource(R.drawable.dance_hover);

			// When selectedkrishna is not 0, the background is left as it is. The cast below then
			// assumes that this background is already an AnimationDrawable.
			if (selectedkrishna == 0)
				krishna.setBackgroundResource(R.drawable.dance_animation1);
			((AnimationDrawable) krishna.getBackground()).start();

			if (flagsound) {

				// A player that exists but is not playing was stopped, so it is released and a new
				// one is created rather than restarted.
				if (mediaPlayer_dance == null) {
					mediaPlayer_dance = MediaPlayer.create(
							getApplicationContext(), R.raw.dancing);
					mediaPlayer_dance.start();
					mediaPlayer_dance.setLooping(true);
				} else if (!mediaPlayer_dance.isPlaying()) {
					mediaPlayer_dance.release();
					mediaPlayer_dance = MediaPlayer.create(
							getApplicationContext(), R.raw.dancing);
					mediaPlayer_dance.start();
					mediaPlayer_dance.setLooping(true);
				}
			}

		} else {

			// Turning off leaves the static krishna1 image and silences the dance track.
			if (selectedkrishna == 0)
				krishna.setBackgroundResource(R.drawable.krishna1);

			if (mediaPlayer_dance != null)
				mediaPlayer_dance.stop();
			v.setTag("not_dance");
			v.setBackgroundResource(R.drawable.dance);
		}
	}

	/**
	 * Bless mode with the bless animation and track, following the pattern described at
	 * dance_click.
	 */
	public void bless_click(View v) {
		ads_display();
		if (record1 != null && record1.isAlive()) {

			record1.stopRecord();
			handler1.removeMessages(0);
			handler1.removeMessages(2);
			handler1.removeMessages(1);

		}
		popup.setVisibility(View.GONE);
		flagdance = false;
		flagbless = true;
		flagnormal = false;
		flagtalk = false;
		flageat = false;
		if (mediaPlayernormal != null)
			mediaPlayernormal.stop();
		if (mediaPlayer_dance != null)
			mediaPlayer_dance.stop();
		if (mediaPlayer_talk != null)
			mediaPlayer_talk.stop();

		btndance.setTag("not_dance");
		btntalk.setTag("not_talk");
		btneat.setTag("not_eat");
		btnnormal.setTag("not_normal");
		btndance.setBackgroundResource(R.drawable.dance);
		btnnormal.setBackgroundResource(R.drawable.normal);
		btntalk.setBackgroundResource(R.drawable.talk);
		btneat.setBackgroundResource(R.drawable.eating);
		if (v.getTag().toString().equalsIgnoreCase("not_bless")) {
			v.setTag("bless");
			v.setBackgroundResource(R.drawable.bless_hover);
			if (selectedkrishna == 0)
				krishna.setBackgroundResource(R.drawable.bless_animation1);

			((AnimationDrawable) krishna.getBackground()).start();

			if (flagsound) {
				if (mediaPlayer_bless == null) {
					mediaPlayer_bless = MediaPlayer.create(
							getApplicationContext(), R.raw.bless);
					mediaPlayer_bless.start();
					mediaPlayer_bless.setLooping(true);
				} else if (!mediaPlayer_bless.isPlaying()) {
					mediaPlayer_bless.release();
					mediaPlayer_bless = MediaPlayer.create(
							getApplicationContext(), R.raw.bless);
					mediaPlayer_bless.start();
					mediaPlayer_bless.setLooping(true);
				}
			}

		} else {

			if (selectedkrishna == 0)
				krishna.setBackgroundResource(R.drawable.krishna1);

			if (mediaPlayer_bless != null)
				mediaPlayer_bless.stop();
			v.setTag("not_bless");
			v.setBackgroundResource(R.drawable.bless);
		}

	}

	/**
	 * Unlike the other handlers, this one does not stop the recorder when turning talk on. It
	 * sends message 0, which shows the idle image and starts recording unless record1 reports it
	 * is already recording.
	 */
	public void talk_click(View v) {
		ads_display();

		popup.setVisibility(View.GONE);

		flagdance = false;
		flagbless = false;
		flagnormal = false;
		flagrecord = false;
		flagtalk = true;
		flageat = false;

		if (mediaPlayer_bless != null)
			mediaPlayer_bless.stop();
		if (mediaPlayer_dance != null)
			mediaPlayer_dance.stop();
		if (mediaPlayernormal != null)
			mediaPlayernormal.stop();

		btndance.setTag("not_dance");
		btnbless.setTag("not_bless");
		btneat.setTag("not_eat");
		btnnormal.setTag("not_normal");
		btndance.setBackgroundResource(R.drawable.dance);
		btnnormal.setBackgroundResource(R.drawable.normal);
		btnbless.setBackgroundResource(R.drawable.bless);
		btneat.setBackgroundResource(R.drawable.eating);

		if (v.getTag().toString().equalsIgnoreCase("not_talk")) {

			// record1 is started in onCreate; here start() is called again only when isAlive()
			// reports false.
			if (!record1.isAlive()) {
				record1.start();
			}
			handler1.sendEmptyMessage(0);

			v.setTag("talk");
			v.setBackgroundResource(R.drawable.talk_hover);

			// The popup is visible only while talk is on; every other handler hides it.
			popup.setVisibility(View.VISIBLE);
		} else {

			popup.setVisibility(View.GONE);
			v.setTag("not_talk");

			v.setBackgroundResource(R.drawable.talk);

			if (record1 != null && record1.isAlive()) {

				record1.stopRecord();
				handler1.removeMessages(0);
				handler1.removeMessages(2);
				handler1.removeMessages(1);

			}

		}

	}

	/**
	 * Eat mode has an animation but no track. Any exception is caught and printed, so a failed
	 * click leaves the state as far as it got.
	 */
	public void eat_click(View v) {
		ads_display();
		try {

			popup.setVisibility(View.GONE);

			if (record1 != null && record1.isAlive()) {
				record1.stopRecord();
				handler1.removeMessages(0);
				handler1.removeMessages(2);
				handler1.removeMessages(1);

			}

			flagdance = false;
			flagbless = false;
			flagnormal = false;
			flagtalk = false;
			flagrecord = false;
			flageat = true;

			if (mediaPlayer_bless != null)
				mediaPlayer_bless.stop();
			if (mediaPlayer_dance != null)
				mediaPlayer_dance.stop();
			if (mediaPlayernormal != null)
				mediaPlayernormal.stop();
			if (mediaPlayer_talk != null)
				mediaPlayer_talk.stop();
			btnbless.setTag("not_bless");
			btntalk.setTag("not_talk");
			btndance.setTag("not_dance");
			btnnormal.setTag("not_normal");

			btnbless.setBackgroundResource(R.drawable.bless);
			btnnormal.setBackgroundResource(R.drawable.normal);
			btntalk.setBackgroundResource(R.drawable.talk);
			btndance.setBackgroundResource(R.drawable.dance);

			if (v.getTag().toString().equalsIgnoreCase("not_eat")) {
				v.setTag("eat");
				v.setBackgroundResource(R.drawable.eating_hover);

				if (selectedkrishna == 0)
					krishna.setBackgroundResource(R.drawable.eat_animation);

				((AnimationDrawable) krishna.getBackground()).start();

			} else {

				if (selectedkrishna == 0)
					krishna.setBackgroundResource(R.drawable.krishna1);

				v.setTag("not_eat");
				v.setBackgroundResource(R.drawable.eating);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Normal mode with the looping maha track; this is the mode onCreate starts in.
	 */
	public void normal_click(View v) {
		ads_display();
		if (record1 != null && record1.isAlive()) {

			record1.stopRecord();
			handler1.removeMessages(0);
			handler1.removeMessages(2);
			handler1.removeMessages(1);

		}

		popup.setVisibility(View.GONE);
		flagdance = false;
		flagbless = false;
		flagnormal = true;
		flagtalk = false;
		flageat = false;
		if (mediaPlayer_bless != null)
			mediaPlayer_bless.stop();
		if (mediaPlayer_dance != null)
			mediaPlayer_dance.stop();
		if (mediaPlayer_talk != null)
			mediaPlayer_talk.stop();

		btnbless.setTag("not_bless");
		btndance.setTag("not_dance");
		btntalk.setTag("not_talk");
		btneat.setTag("not_eat");
		btndance.setBackgroundResource(R.drawable.dance);
		btntalk.setBackgroundResource(R.drawable.talk);
		btnbless.setBackgroundResource(R.drawable.bless);
		btneat.setBackgroundResource(R.drawable.eating);

		if (v.getTag().toString().equalsIgnoreCase("not_normal")) {
			v.setTag("normal");
			v.setBackgroundResource(R.drawable.normal_hover);

			if (selectedkrishna == 0)
				krishna.setBackgroundResource(R.drawable.normal_animation1);

			((AnimationDrawable) krishna.getBackground()).start();

			if (flagsound) {
				if (mediaPlayernormal == null) {
					mediaPlayernormal = MediaPlayer.create(
							getApplicationContext(), R.raw.maha);
					mediaPlayernormal.start();
					mediaPlayernormal.setLooping(true);
				} else if (!mediaPlayernormal.isPlaying()) {
					mediaPlayernormal.release();
					mediaPlayernormal = MediaPlayer.create(
							getApplicationContext(), R.raw.maha);
					mediaPlayernormal.start();
					mediaPlayernormal.setLooping(true);
				}
			}

		} else {

			if (selectedkrishna == 0)
				krishna.setBackgroundResource(R.drawable.krishna1);

			mediaPlayernormal.stop();
			v.setTag("not_normal");
			v.setBackgroundResource(R.drawable.normal);
		}
	}

	/**
	 * Returns the media duration in milliseconds read from the file's metadata; for example, a
	 * duration value of "12345" gives 12345. A bad path, or a missing value (Long.valueOf then
	 * throws on null), leaves the result at 0. The retriever is released in its own try, so a
	 * release error cannot change the result.
	 */
	public Long getFileDetail(String stringFilePath) {
		Long timeInmillisec = 0L;
		MediaMetadataRetriever metaRetriver = new MediaMetadataRetriever();

		try {

			metaRetriver.setDataSource(stringFilePath);

			timeInmillisec = Long.valueOf(metaRetriver
					.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));

		} catch (Exception e) {
			e.toString();
		}
		try {
			metaRetriver.release();
		} catch (Exception e) {
		}

		return timeInmillisec;
	}

	public void bg_Click(View v) {
		ads_display();
		showBackgroundChooserDialog();
	}

	/**
	 * Shows a title-less dialog with a transparent window, containing a pager of the KRISHNA_BG
	 * images and a page indicator.
	 */
	private void showBackgroundChooserDialog() {

		// custom dialog
		try {
			final Dialog dialog = new Dialog(this);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.getWindow().setBackgroundDrawable(
					new ColorDrawable(Color.TRANSPARENT));
			dialog.setContentView(R.layout.dialog_change_background);

			final ViewPager pager = (ViewPager) dialog.findViewById(R.id.pager);
			pager.setAdapter(new AdapterPager(this, KRISHNA_BG));
			PageIndicator indicator = (PageIndicator) dialog
					.findViewById(R.id.indicator);
			indicator.setViewPager(pager);

			// Reopens on the page confirmed last time rather than on the first page.
			indicator.setCurrentItem(mPagerIndex);
			dialog.show();
			dialog.findViewById(R.id.button_done).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {

							// The page index reads KRISHNA_BG, so the pager and this array must
							// list the same images in the same order; page 3 gives bg_3.
							bgselected = KRISHNA_BG[pager.getCurrentItem()];

							mPagerIndex = pager.getCurrentItem();

							main_lay.setBackgroundResource(bgselected);
							dialog.cancel();

						}
					});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Bell handler. A "not_Shank" tag plays the shankh sound; any other tag stops the player.
	 * After playing, the tag ends up "shankh", because "Move" is overwritten at once.
	 * ShankhCompletionListener does nothing, so when the sound ends by itself the tag stays
	 * "shankh" and the next click only stops the finished player.
	 */
	@Override
	public void onClick(View v) {
		if (v.getTag().toString().equalsIgnoreCase("not_Shank")) {
			ads_display();
			// A new player is made on every play because the previous one may already be stopped,
			// so the previous one is released.
			if (mediaPlayerbell != null)
				mediaPlayerbell.release();
			mediaPlayerbell = MediaPlayer.create(getApplicationContext(),
					R.raw.shankh);
			mediaPlayerbell.start();
			v.setTag("Move");
			mediaPlayerbell.setOnCompletionListener(new ShankhCompletionListener());
			v.setTag("shankh");

		} else {
			mediaPlayerbell.stop();
			v.setTag("not_Shank");

		}

	}

	class ShankhCompletionListener implements MediaPlayer.OnCompletionListener {

		@Override
		public void onCompletion(MediaPlayer mp) {

		}

	}

	/**
	 * super.onBackPressed() runs first. The tracks are then stopped and the recorder closed, and
	 * BackPressedAd either shows an ad or finishes with a slide.
	 */
	@Override
	public void onBackPressed() {

		super.onBackPressed();
		if (mediaPlayernormal != null)
			mediaPlayernormal.stop();
		if (mediaPlayer_dance != null)
			mediaPlayer_dance.stop();
		if (mediaPlayer_talk != null)
			mediaPlayer_talk.stop();
		if (mediaPlayer_bless != null)
			mediaPlayer_bless.stop();
		if (record1.isAlive()) {

			record1.stopRecord();
			record1.close();
			handler1.removeMessages(0);
			handler1.removeMessages(2);
			handler1.removeMessages(1);

		}

		BackPressedAd();
	}

	/**
	 * Releases the players, closes the recorder only if it reports alive, and destroys the banner
	 * when one was made.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// However the screen ends, its players, recorder and banner are let go.
		if (mediaPlayernormal != null)
			mediaPlayernormal.release();
		if (mediaPlayer_dance != null)
			mediaPlayer_dance.release();
		if (mediaPlayer_bless != null)
			mediaPlayer_bless.release();
		if (mediaPlayerbell != null)
			mediaPlayerbell.release();
		if (record1 != null && record1.isAlive()) {
			record1.close();
			handler1.removeMessages(0);
			handler1.removeMessages(2);
			handler1.removeMessages(1);
		}
		if (adView != null)
			adView.destroy();
	}

	// 0: show the idle image and start recording, 1: play back the recorded audio
	class RecordHandler extends Handler {
		/**
		 * Runs on the thread whose looper handler1 was created with, so it can touch the views
		 * directly.
		 */
		@Override
		public void handleMessage(Message msg) {

			try {
				switch (msg.what) {

				// The playback data comes from the message bundle as "size" and "array". A new
				// Playback is made for each message and is given handler1.
				case 1:

					if (selectedkrishna == 0)
						krishna.setBackgroundResource(R.drawable.talk_animation);
					((AnimationDrawable) krishna.getBackground()).start();
					playback = new Playback(handler1);
					playback.setData(msg.getData()
							.getInt("size"), msg.getData()
							.getByteArray("array"));
					playback.start();
					break;
				case 0:
					if (selectedkrishna == 0)
						krishna.setBackgroundResource(R.drawable.krishna1);
					// The isRec() check keeps a repeated message 0 from starting a second
					// recording.
					if (record1 != null && !record1.isRec())
						record1.startRecord();

					break;
				default:
					break;

				}

			} catch (Exception e) {
				// Errors are reported as long toasts rather than passed on, so the handler keeps
				// running.
				Toast.makeText(getApplicationContext(),
						"Error in Thread=" + e.toString(), Toast.LENGTH_LONG)
						.show();
				Toast.makeText(getApplicationContext(),
						"Error in Thread=" + e.toString(), Toast.LENGTH_LONG)
						.show();
			}
		}
	}
	
	/**
	 * When admob_interstitial is null or not yet loaded, the screen closes at once. When the ad is
	 * shown, closing the screen is left to the ad's close callback, such as
	 * BackScreenAdListener.onAdClosed.
	 */
	private void BackPressedAd() {

		if (admob_interstitial == null) {

			BackScreen();

		} else if (admob_interstitial.isLoaded()) {

			admob_interstitial.show();
		} else {

			BackScreen();
		}
	}

	/**
	 * overridePendingTransition is called right after finish(), which is what lets it set this
	 * exit's slide animation.
	 */
	protected void BackScreen() {

		finish();

		overridePendingTransition(R.anim.slide_in_left,
				R.anim.slide_out_right);
	}

	/**
	 * Of its callbacks, only onAdClosed adds behavior: it leaves the screen once the ad is
	 * dismissed.
	 */
	class BackScreenAdListener extends AdListener {

		@Override
		public void onAdLoaded() {
			super.onAdLoaded();
		}

		@Override
		public void onAdFailedToLoad(int errorCode) {
			super.onAdFailedToLoad(errorCode);
		}

		@Override
		public void onAdClosed() {
			super.onAdClosed();
			BackScreen();
		}

	}

	/**
	 * Restores the idle image, then removes any further pending posts of this runnable from
	 * handler.
	 */
	class ResetKrishnaRunnable implements Runnable {
		@Override
		public void run() {

			krishna.setBackgroundResource(R.drawable.krishna1);
			handler.removeCallbacks(resetKrishnaRunnable);
		}
	}

	/**
	 * Null unless the banner flag was on in onCreate.
	 */
	private AdView adView;
	private com.facebook.ads.InterstitialAd interstitialAd;

}
