/*
 * A single screen plays an animated figure with one of five modes (normal, dance, bless, eat and
 * talk), a conch button, a sound toggle and a background chooser. Each mode button keeps its on or
 * off state in its view tag, and the boolean flags track which mode is active. Picking a mode
 * stops the other modes' players, resets the other buttons, and swaps the figure's animation-list
 * background. Talk mode drives a recorder thread through handler1: message 0 starts recording, and
 * message 1 carries captured bytes to a Playback while the talk animation runs. Most clicks also
 * advance a shared counter that decides when an interstitial ad is shown.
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
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.viewpagerindicator.PageIndicator;

@SuppressLint("NewApi")
public class NewKrishnaActivity extends Activity implements View.OnClickListener {

	/**
	 * Backgrounds offered by the chooser dialog; the pager page index selects the entry, so page 0
	 * is the default bgs image.
	 */
	public static int[] KRISHNA_BG = { R.drawable.bgs, R.drawable.bg_1,
			R.drawable.bg_2, R.drawable.bg_3, R.drawable.bg_4, R.drawable.bg_5 };
	/**
	 * Last background picked in the chooser; it is static, so it outlives this activity instance.
	 */
	public static int bgselected;
	static String audiofile;
	Display display;
	int width;
	/**
	 * Each mode button's tag ("not_dance" or "dancing", "not_bless" or "bless", and so on) is the
	 * toggle state read on the next click.
	 */
	Button btndance, btnbless, btntalk, btneat, popup, btnnormal;
	ImageView krishna, bell;
	int height;
	MediaPlayer mediaPlayer_dance ,  mediaPlayer_bless ,mediaPlayernormal ,  mediaplayer_record,
	mediaPlayer_talk,mediaPlayerbell;
	AudioManager am = null;
	AudioRecord record;
	AudioTrack track;
	/**
	 * Exactly one mode flag is set by each mode click; flagsound mirrors the sound button's "On"
	 * or "Off" tag and gates whether mode players start.
	 */
	Boolean flagbless = false, flagdance = false, flageat = false,
			flagnormal = false, flagrecord = false, flagsound = true,
			flagtalk = false;
	Animation animation;
	private InterstitialAd mInterstitialAd;
	RelativeLayout main_lay;
	static AudioRecord localAudioRecord;
	static Integer[] freqset;

	static Boolean recording;
	Handler handler;
	/**
	 * Page shown first when the chooser opens, so the dialog reopens on the last chosen
	 * background.
	 */
	public static int mPagerIndex = 0;
	/**
	 * Static, so the ad rhythm carries across clicks on every screen instance in the process.
	 */
	public static int ads_count = 0;

	/**
	 * Created during construction on the main thread, so recorder callbacks handled here may touch
	 * views.
	 */
	private Handler handler1 = new RecordHandler();
	float pitch = 1.0f;
	private Playback playback = null;
	Runnable clearKrishnaTask = new ClearKrishnaRunnable();
	/**
	 * Recorder thread started in onCreate; stopRecord pauses capture and close ends it.
	 */
	private Record record1 = null;
	/**
	 * When this is non-zero, mode clicks keep the current background and only restart its
	 * animation.
	 */
	int selectedkrishna = 0;
	int soundId = -1;
	int streamId = 0;

	/**
	 * The built request goes to the AdMob interstitial, and ads_display shows the result once it
	 * is loaded.
	 */
	private void requestNewInterstitial() {
		AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice(
						"SEE_YOUR_LOGCAT_TO_GET_YOUR_DEVICE_ID")
				.build();

		mInterstitialAd.loadAd(adRequest);
	}

	/**
	 * Audience Network interstitial shown on the third counted click; it reloads itself after each
	 * dismissal.
	 */
	private com.facebook.ads.InterstitialAd interstitialAd;
	AdRequest interstial_adRequest;
	/**
	 * The counter rises on each call. At exactly 3 the Facebook ad is shown if loaded. From 6 on,
	 * each call tries AdMob and resets the count to 0 only when that ad is actually shown. For
	 * example, calls 1 and 2 do nothing, 3 tries Facebook, 4 and 5 do nothing, and 6 shows AdMob
	 * if ready. If AdMob is not ready, 7, 8 and so on keep retrying it.
	 */
	@SuppressLint("NewApi")
	public void ads_display(){
		Log.e("count", ".."+ads_count);
		ads_count++;
		if (ads_count == 3) {
			Log.e("count fb", ".."+ads_count);
			if (interstitialAd != null && interstitialAd.isAdLoaded()) {
					interstitialAd.show();
			}
		} else if (ads_count >= 6) {
		
			Log.e("count Admob", ".."+ads_count);
			if (mInterstitialAd.isLoaded()) {
				ads_count = 0;
				mInterstitialAd.show();
			}
		}
		
	}
	
	/**
	 * Any failure in the view and audio setup is swallowed by the first try, and ad setup below
	 * still runs.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		try {
			super.onCreate(savedInstanceState);
			requestWindowFeature(Window.FEATURE_NO_TITLE);

			setContentView(R.layout.activity_new_krishna);
			main_lay = (RelativeLayout) findViewById(R.id.main_lay);
			display = getWindowManager().getDefaultDisplay();
			height = display.getHeight();
			width = display.getWidth();

			krishna = (ImageView) findViewById(R.id.imageView_maa);
			// An animation-list background is set before the cast below starts it; another
			// drawable type would make that cast throw.
			krishna.setBackgroundResource(R.drawable.normal_animation2);
			bell = (ImageView) findViewById(R.id.imageViewbell);

			btndance = (Button) findViewById(R.id.button_dance);
			btnbless = (Button) findViewById(R.id.button_bless);
			btnnormal = (Button) findViewById(R.id.button_normal);
			btntalk = (Button) findViewById(R.id.button_talk);
			btneat = (Button) findViewById(R.id.button_eat);
			popup = (Button) findViewById(R.id.imageView_popup);

			bell.setOnClickListener(this);
			((AnimationDrawable) krishna.getBackground()).start();
			mediaPlayernormal = MediaPlayer.create(
					getApplicationContext(), R.raw.maha);
			mediaPlayernormal.start();
			mediaPlayernormal.setLooping(true);
			// Normal mode starts active, matching the "normal" tag and hover image given to
			// btnnormal below.
			flagnormal = true;
			handler = new Handler();

			bell.bringToFront();
			btnnormal.setTag("normal");
			btnnormal.setBackgroundResource(R.drawable.normal_hover);

			// The recorder thread starts here but captures nothing until talk mode sends message
			// 0.
			record1 = new Record(handler1);
			record1.start();

		} catch (Exception e) {
			e.toString();
		}
		
		interstitialAd = new com.facebook.ads.InterstitialAd(this,
				Jiya_Const.FB_INTRESTITIAL_AD_PUB_ID);
		// The same isActive_adMob flag gates the Facebook interstitial, the AdMob interstitial and
		// the banner.
		if (Jiya_Const.isActive_adMob) {
				interstitialAd.loadAd();
			try {
				interstitialAd.setAdListener(new InterstitialAdListener() {

					@Override
					public void onLoggingImpression(Ad ad) {

					}

					@Override
					public void onInterstitialDisplayed(Ad ad) {

					}

					@Override
					public void onInterstitialDismissed(Ad ad) {

						// Loading again on dismissal keeps an ad ready for the next third-count in
						// ads_display.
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
				});
			} catch (Exception e) {
			}
		}
		
		mInterstitialAd = new InterstitialAd(this);
		if (Jiya_Const.isActive_adMob) {
			try {

				// Admob Interstitial
				mInterstitialAd.setAdUnitId(getString(R.string.admob_interstitial));

				mInterstitialAd.setAdListener(new AdListener() {
					@Override
					public void onAdLoaded() {
					}

					@Override
					public void onAdClosed() {
						// Requesting again on close lets a later ads_display call find a loaded
						// ad.
						requestNewInterstitial();
					}
				});

				requestNewInterstitial();

			} catch (Exception e) {
			}
		}
			
			
			// The Facebook banner is added to the adViewContainer layout; onDestroy destroys it.
			if (Jiya_Const.isActive_adMob) {
				
				RelativeLayout adViewContainer = (RelativeLayout)findViewById(R.id.adViewContainer);
		        

		        // Create an ad_fb view.
		        adView = new AdView(this, Jiya_Const.FB_BANNER_AD_PUB_ID, com.facebook.ads.AdSize.BANNER_320_50);

		        // Add the ad_fb view to our layout.
		        adViewContainer.addView(adView);
		        // Initiate a generic ad_fb request.
		        adView.loadAd();
		}
	}
	
	private AdView adView;

	/**
	 * Also hides the talk popup. Turning sound off stops every player, including the conch.
	 * Turning it on in talk mode does not resume audio; it stops recording and clears pending
	 * recorder messages instead.
	 */
	public void Sound_Click(View v) {
		
		ads_display();
		if (popup.getVisibility() == View.VISIBLE) {
			popup.setVisibility(View.GONE);
		}

		// The view tag "On"/"Off" holds the sound state. Players are stopped, not released, and a
		// stopped MediaPlayer cannot start again without being prepared. That is why turning sound
		// back on releases them and creates fresh players for whichever mode flag is set.
		if (v.getTag().toString().equalsIgnoreCase("On")) {
			flagsound = false;
			v.setBackgroundResource(R.drawable.sound_off);
			v.setTag("Off");

			if (mediaPlayer_bless != null) {
				mediaPlayer_bless.stop();
			}
			if (mediaPlayer_dance != null) {
				mediaPlayer_dance.stop();
			}
			if (mediaPlayer_talk != null) {
				mediaPlayer_talk.stop();
			}
			if (mediaPlayerbell != null) {
				mediaPlayerbell.stop();
			}
			if (mediaPlayernormal != null) {
				mediaPlayernormal.stop();
			}

		} else {
			flagsound = true;
			v.setBackgroundResource(R.drawable.sound_on);
			v.setTag("On");

			if (!flagtalk) {
				if (flagnormal) {
					if (mediaPlayernormal != null) {
						mediaPlayernormal.release();
					}
					mediaPlayernormal = MediaPlayer.create(
							getApplicationContext(), R.raw.maha);
					mediaPlayernormal.start();
					mediaPlayernormal.setLooping(true);
				}
				if (flagbless) {
					if (mediaPlayer_bless != null) {
						mediaPlayer_bless.release();
					}
					mediaPlayer_bless = MediaPlayer.create(
							getApplicationContext(), R.raw.bless);
					mediaPlayer_bless.start();
					mediaPlayer_bless.setLooping(true);
				}

				if (flagdance) {
					if (mediaPlayer_dance != null) {
						mediaPlayer_dance.release();
					}
					mediaPlayer_dance = MediaPlayer.create(
							getApplicationContext(), R.raw.dancing);
					mediaPlayer_dance.start();
					mediaPlayer_dance.setLooping(true);
				}

			} else {
				// Clearing messages 0, 1 and 2 drops queued record restarts or playbacks that
				// would otherwise fire after this stop.
				if (record1 != null && record1.isAlive()) {
					record1.stopRecord();
					handler1.removeMessages(0);
		            handler1.removeMessages(2);
		            handler1.removeMessages(1);
		            
					if (mediaPlayer_bless != null) {
						mediaPlayer_bless.stop();
					}
					if (mediaPlayer_dance != null) {
						mediaPlayer_dance.stop();
					}
					if (mediaPlayer_talk != null) {
						mediaPlayer_talk.stop();
					}
					if (mediaPlayerbell != null) {
						mediaPlayerbell.stop();
					}
					if (mediaPlayernormal != null) {
						mediaPlayernormal.stop();
					}
				}

			}

		}

	}

	/**
	 * The first click (tag "not_dance") enters dance mode with its animation and looping music. A
	 * second click reverts to the still image and stops the dance player. Recording is halted and
	 * other modes are cleared either way.
	 */
	public void dance_click(View v) {
		
		ads_display();
				popup.setVisibility(View.GONE);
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

				if (mediaPlayer_bless != null) {
					mediaPlayer_bless.stop();
				}
				if (mediaPlayernormal != null) {
					mediaPlayernormal.stop();
				}
				if (mediaPlayer_talk != null) {
					mediaPlayer_talk.stop();
				}
				btnbless.setTag("not_bless");
				btntalk.setTag("not_talk");
				btneat.setTag("not_eat");
				btnnormal.setTag("not_normal");

				btnbless.setBackgroundResource(R.drawable.bless);
				btnnormal.setBackgroundResource(R.drawable.normal);
				btntalk.setBackgroundResource(R.drawable.talk);
				btneat.setBackgroundResource(R.drawable.eating);

				// The tag was read after the other buttons were reset, so only this button's own
				// tag decides between entering and leaving.
				if (v.getTag().toString().equalsIgnoreCase("not_dance")) {
					v.setTag("dancing");
					v.setBackgroundResource(R.drawable.dance_hover);
					// The cast below needs an animation-list background. When selectedkrishna is
					// not 0, the current background is used as it stands.
					if (selectedkrishna == 0) {
						krishna.setBackgroundResource(R.drawable.dance_animation2);
					}
					((AnimationDrawable) krishna.getBackground()).start();
					if (flagsound) {
						// A player is recreated when missing or not playing, since one left
						// stopped by another mode cannot simply be restarted; that one is released.
						if (mediaPlayer_dance == null) {
							mediaPlayer_dance = MediaPlayer.create(
									getApplicationContext(), R.raw.dancing);
							mediaPlayer_dance.start();
							mediaPlayer_dance.setLooping(true);
						} else {
							if (!mediaPlayer_dance.isPlaying()) {
								mediaPlayer_dance.release();
								mediaPlayer_dance = MediaPlayer.create(
										getApplicationContext(), R.raw.dancing);
								mediaPlayer_dance.start();
								mediaPlayer_dance.setLooping(true);

							}
						}
					}
				} else {
					if (selectedkrishna == 0) {
						krishna.setBackgroundResource(R.drawable.krishna1);
					}
					if (mediaPlayer_dance != null) {
						mediaPlayer_dance.stop();
					}
					v.setTag("not_dance");
					v.setBackgroundResource(R.drawable.dance);

				}

		
	}

	/**
	 * Works like dance_click, with the bless animation and the bless loop.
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

				if (mediaPlayernormal != null) {
					mediaPlayernormal.stop();
				}
				if (mediaPlayer_dance != null) {
					mediaPlayer_dance.stop();
				}
				if (mediaPlayer_talk != null) {
					mediaPlayer_talk.stop();
				}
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
					if (selectedkrishna == 0) {
						krishna.setBackgroundResource(R.drawable.bless_animation2);
					}
					((AnimationDrawable) krishna.getBackground()).start();
					if (flagsound) {

						if (mediaPlayer_bless == null) {
							mediaPlayer_bless = MediaPlayer.create(
									getApplicationContext(), R.raw.bless);
							mediaPlayer_bless.start();
							mediaPlayer_bless.setLooping(true);
						} else {
							if (!mediaPlayer_bless.isPlaying()) {
								mediaPlayer_bless.release();
								mediaPlayer_bless = MediaPlayer.create(
										getApplicationContext(), R.raw.bless);
								mediaPlayer_bless.start();
								mediaPlayer_bless.setLooping(true);

							}
						}

					}
				} else {
					if (selectedkrishna == 0) {
						krishna.setBackgroundResource(R.drawable.krishna1);
					}
					if (mediaPlayer_bless != null) {
						mediaPlayer_bless.stop();
					}
					v.setTag("not_bless");
					v.setBackgroundResource(R.drawable.bless);
				}
	}

	/**
	 * Entering talk mode sends message 0, so the handler starts recording and shows the popup.
	 * Leaving it stops the recorder and drops its pending messages. It does not stop
	 * mediaPlayer_talk.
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

				if (mediaPlayer_bless != null) {
					mediaPlayer_bless.stop();
				}
				if (mediaPlayer_dance != null) {
					mediaPlayer_dance.stop();
				}
				if (mediaPlayernormal != null) {
					mediaPlayernormal.stop();
				}
				btndance.setTag("not_dance");
				btnbless.setTag("not_bless");
				btneat.setTag("not_eat");
				btnnormal.setTag("not_normal");
				btndance.setBackgroundResource(R.drawable.dance);
				btnnormal.setBackgroundResource(R.drawable.normal);
				btnbless.setBackgroundResource(R.drawable.bless);
				btneat.setBackgroundResource(R.drawable.eating);

				if (v.getTag().toString().equalsIgnoreCase("not_talk")) {
					// The recorder thread is started once here if it is no longer alive; normally
					// onCreate has already started it.
					if (!record1.isAlive()) {
						record1.start();
					}
					handler1.sendEmptyMessage(0);
					v.setTag("talk");
					v.setBackgroundResource(R.drawable.talk_hover);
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
	 * Eat mode has animation only, so no player is started, and this click does not advance the ad
	 * counter. Its whole body sits in a try that prints any failure.
	 */
	public void eat_click(View v) {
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

			if (mediaPlayer_bless != null) {
				mediaPlayer_bless.stop();
			}
			if (mediaPlayer_dance != null) {
				mediaPlayer_dance.stop();
			}
			if (mediaPlayernormal != null) {
				mediaPlayernormal.stop();
			}
			if (mediaPlayer_talk != null) {
				mediaPlayer_talk.stop();
			}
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
				if (selectedkrishna == 0) {
					krishna.setBackgroundResource(R.drawable.eat_animation);
				}
				((AnimationDrawable) krishna.getBackground()).start();

			} else {
				if (selectedkrishna == 0) {
					krishna.setBackgroundResource(R.drawable.krishna1);
				}
				v.setTag("not_eat");
				v.setBackgroundResource(R.drawable.eating);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Works like dance_click, with the normal animation and the maha loop; leaving it stops
	 * mediaPlayernormal directly.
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

				if (mediaPlayer_bless != null) {
					mediaPlayer_bless.stop();
				}
				if (mediaPlayer_dance != null) {
					mediaPlayer_dance.stop();
				}
				if (mediaPlayer_talk != null) {
					mediaPlayer_talk.stop();
				}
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
					if (selectedkrishna == 0) {
						krishna.setBackgroundResource(R.drawable.normal_animation2);
					}
					((AnimationDrawable) krishna.getBackground()).start();
					if (flagsound) {
						if (mediaPlayernormal == null) {
							mediaPlayernormal = MediaPlayer.create(
									getApplicationContext(), R.raw.maha);
							mediaPlayernormal.start();
							mediaPlayernormal.setLooping(true);

						} else {
							if (!mediaPlayernormal.isPlaying()) {
								mediaPlayernormal.release();
								mediaPlayernormal = MediaPlayer.create(
										getApplicationContext(), R.raw.maha);
								mediaPlayernormal.start();
								mediaPlayernormal.setLooping(true);

							}
						}
					}

				} else {
					if (selectedkrishna == 0) {
						krishna.setBackgroundResource(R.drawable.krishna1);
					}
					mediaPlayernormal.stop();
					v.setTag("not_normal");
					v.setBackgroundResource(R.drawable.normal);
				}
	}

	// method to get file length in milliseconds from a file path

	public Long getFileDetail(String filePath) {
		// Zero is returned when the path cannot be read or has no duration key, because
		// parseLong(null) throws and is caught. A 3.5 second clip yields 3500.
		Long duration = 0l;
		MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();

		try {

			metaRetriever.setDataSource(filePath);

			duration = Long
					.parseLong(metaRetriever
							.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
		} catch (Exception e) {
			e.toString();
		}
		// Release sits in its own try so that a failure there cannot change the duration already
		// read.
		try {
			metaRetriever.release();
		} catch (Exception e) {
		}

		return duration;
	}

	public void bg_Click(View v) {
		showBackgroundChooserDialog();
	}

	/**
	 * The chooser advances the ad counter, then shows the backgrounds in a pager on a transparent,
	 * untitled dialog. Only the done button applies a choice; closing the dialog any other way
	 * leaves the background unchanged.
	 */
	private void showBackgroundChooserDialog() {
		ads_display();
		try {
			final Dialog dialog = new Dialog(this);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.getWindow().setBackgroundDrawable(
					new ColorDrawable(Color.TRANSPARENT));
			dialog.setContentView(R.layout.dialog_change_background);
			final ViewPager pager = (ViewPager) dialog
					.findViewById(R.id.pager);
			pager.setAdapter(new AdapterPager(this, KRISHNA_BG));
			PageIndicator indicator = (PageIndicator) dialog
					.findViewById(R.id.indicator);
			indicator.setViewPager(pager);
			indicator.setCurrentItem(mPagerIndex);
			dialog.show();

			dialog.findViewById(R.id.button_done)
					.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							// The pager position indexes KRISHNA_BG directly, so page 2 applies
							// bg_2 and is remembered as the next opening page.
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
	 * Handles the recorder's messages on the main thread; message 2 and any other code fall to
	 * default and do nothing.
	 */
	class RecordHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			try {

				switch (msg.what) {
				case 0:

					// Message 0 shows the still image and starts capture only when the recorder is
					// not already recording, so repeated 0s are harmless.
					if (selectedkrishna == 0) {
						krishna.setBackgroundResource(R.drawable.krishna1);
					}
					if (record1 != null && (!record1.isRec())) {
						record1.startRecord();
					}
					break;

				case 1:
					if (selectedkrishna == 0) {
						krishna.setBackgroundResource(R.drawable.talk_animation);
					}
					((AnimationDrawable) krishna.getBackground()).start();
					// Message 1 carries the captured buffer under "size" and "array"; each one
					// gets a fresh Playback reporting to the same handler.
					playback = new Playback(handler1);
					playback.setData(msg.getData().getInt("size"), msg
							.getData().getByteArray("array"));
					playback.start();
					break;
				default:

					break;
				}

			} catch (Exception e) {
				// Any failure while handling a message is reported as a short toast instead of
				// ending the app.
				Toast.makeText(getApplicationContext(),
						"Error in Thread=" + e.toString(), Toast.LENGTH_SHORT)
						.show();

				Toast.makeText(getApplicationContext(),
						"Error in Thread=" + e.toString(), Toast.LENGTH_SHORT)
						.show();
			}
		}
	}

	/**
	 * Resets the figure to the still image and removes any further queued posts of itself from
	 * handler.
	 */
	class ClearKrishnaRunnable implements Runnable {
		public void run() {

			krishna.setBackgroundResource(R.drawable.krishna1);
			handler.removeCallbacks(clearKrishnaTask);
		}
	}

	/**
	 * Conch toggle driven by the bell's tag. On "not_Shank" it plays the conch once and tags the
	 * bell "shankh"; the next click stops it and restores "not_Shank". Because the completion
	 * listener does nothing, the tag stays "shankh" after the sound ends. That means the click
	 * after a finished conch only resets, and the one after that plays again.
	 */
	@Override
	public void onClick(View v) {
		if (v.getTag().toString().equalsIgnoreCase("not_Shank")) {
			ads_display();
			if (mediaPlayerbell != null) {
				mediaPlayerbell.release();
			}
			mediaPlayerbell = MediaPlayer.create(getApplicationContext(),
					R.raw.shankh);
			mediaPlayerbell.start();

			// "Move" is overwritten by "shankh" a few lines later, so only "shankh" is ever read
			// back.
			v.setTag("Move");
			 mediaPlayerbell.setOnCompletionListener(new ShankhCompletionListener());

				
			v.setTag("shankh");
		} else {
			mediaPlayerbell.stop();
			v.setTag("not_Shank");
		}
	}
	class ShankhCompletionListener implements
	MediaPlayer.OnCompletionListener {
	public void onCompletion(MediaPlayer mp) {
	}
}
	/**
	 * Stops every mode player and, if the recorder is alive, stops and closes it and drops pending
	 * messages. It then leaves through BackPressedAd.
	 */
	@Override
	public void onBackPressed() {
		
		super.onBackPressed();


		if (mediaPlayernormal != null) {
			mediaPlayernormal.stop();
		}
		if (mediaPlayer_dance != null) {
			mediaPlayer_dance.stop();
		}
		if (mediaPlayer_talk != null) {
			mediaPlayer_talk.stop();
		}
		if (mediaPlayer_bless != null) {
			mediaPlayer_bless.stop();
		}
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
	 * The conch player is also released here, and the recorder is closed only if its thread is
	 * still alive.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// However the screen ends, its players, recorder and banner are let go.
		if (mediaPlayernormal != null) {
			mediaPlayernormal.release();
		}
		if (mediaPlayer_dance != null) {
			mediaPlayer_dance.release();
		}
		if (mediaPlayer_bless != null) {
			mediaPlayer_bless.release();
		}
		if (mediaPlayerbell != null) {
			mediaPlayerbell.release();
		}
		if (record1 != null && record1.isAlive()) {
			record1.close();
			handler1.removeMessages(0);
			handler1.removeMessages(2);
			handler1.removeMessages(1);
		}
		if (adView != null) {
			adView.destroy();
		}
	}
	
	/**
	 * Ad consulted on back press; while it is null, leaving goes straight to BackScreen.
	 */
	InterstitialAd admob_interstitial;
	/**
	 * Shows the ad only when it exists and is loaded; otherwise it finishes at once.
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
	 * Finishes the screen with a slide-in-left and slide-out-right transition.
	 */
	protected void BackScreen() {
		finish();
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);

	}

	/**
	 * When attached to an interstitial, closing that ad finishes the screen through BackScreen.
	 */
	class BackAdListener extends AdListener {

		@Override
		public void onAdLoaded() {
		}

		@Override
		public void onAdFailedToLoad(int error) {
		}

		@Override
		public void onAdClosed() {
			super.onAdClosed();
			BackScreen();
		}
	}

}
