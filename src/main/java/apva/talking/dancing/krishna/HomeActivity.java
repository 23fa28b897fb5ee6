/*
 * Runs the home screen: it publishes itself and a shared font through static fields, sets up the
 * image loader, starts the ad-list service, and loads a native ad and an interstitial when AdMob
 * is switched on. The start button opens a paged dialog over KRISHNA_FRAMES. Its Done button
 * stores the choice in static fields, shows the interstitial if one is ready, and opens one of two
 * editor screens. Back exits only when pressed twice within two seconds.
 */
package apva.talking.dancing.krishna;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.NativeExpressAdView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.viewpagerindicator.PageIndicator;

import java.util.ArrayList;

public class HomeActivity extends Activity {
    /**
     * Set in onCreate, so it holds the most recently created home instance.
     */
    public static Activity home_activity;
    public static Typeface font_type;
    AdView admob_banner_view;
    AdRequest banner_adRequest;
    Dialog dialog, ad_conform_dialog;
    /**
     * Stays 0 until the first Done click in the chooser.
     */
    public static int krishnaselected = 0;
    String app_pakage_name, ad_message, ad_header, cameraPath;
    String Set_Link;
    ArrayList<Integer> arr;
    Bitmap bmp;
    Uri imgUri;
    private InterstitialAd mInterstitialAd;
    /**
     * Page order matters. The chooser's page index picks both the drawable stored in
     * krishnaselected and the screen that opens: index 0 opens EditorActivity and index 1 opens
     * NewKrishnaActivity.
     */
    public static int[] KRISHNA_FRAMES = {R.drawable.krishna1,
            R.drawable.k2_normal1

    };
    RelativeLayout rel_home_static_main, rel_home_static1, rel_home_static2, rel_home_static3, rel_home_static4;
    ImageView img_home_static1, img_home_static2, img_home_static3, img_home_static4, img_ads_footer, img_privacy_policy;
    TextView txt_home_static1, txt_home_static2, txt_home_static3, txt_home_static4, txt_header, homestatic_lbl_footer, homestatic_lbl_header, txt_ad_header, txt_ad_message;
    Button btn_ad_yes, btn_ad_no;
    DisplayImageOptions image_loader_options;
    RelativeLayout homestatic_footer_layout;
    String TAG = "HomeActivity ::";
    /**
     * Kept static, so the chooser reopens on the page picked last time, even across new dialogs.
     */
    public static int mPagerIndex = 0;
    NativeExpressAdView mAdView;
    String static_app_icon_url1, static_app_icon_url2, static_app_icon_url3, static_app_icon_url4;
    String static_app_pakage1, static_app_pakage2, static_app_pakage3, static_app_pakage4;
    String static_app_name1, static_app_name2, static_app_name3, static_app_name4;
    protected ImageLoader image_loader = ImageLoader.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_home);
            home_activity = this;
            // Loaded on each onCreate and shared through the static font_type.
            font_type = Typeface.createFromAsset(getAssets(),
                    WorldGlobleHelper.roboto_font_path);
            // Configures the shared singleton with defaults before any display call uses
            // image_loader_options.
            image_loader.init(ImageLoaderConfiguration.createDefault(this));
            image_loader_options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.exit_sample_loading)
                    .showImageForEmptyUri(R.drawable.exit_sample_loading).showImageOnFail(R.drawable.exit_sample_loading)
                    .cacheInMemory(true).cacheOnDisc(true)
                    .considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
                    .build();
            // Starts the ad fetch each time the screen is created; the service stops itself after
            // one fetch.
            startService(new Intent(this, MyLocalAdsService.class));


            // With the switch off, the native ad view is never looked up or loaded.
            if (Jiya_Const.isActive_adMob) {
                mAdView = (NativeExpressAdView) findViewById(R.id.adView);
                AdRequest request = new AdRequest.Builder().build();
                mAdView.loadAd(request);
            }
            // Create the interstitial.
            mInterstitialAd = new InterstitialAd(this);
            // The early return skips only the interstitial setup; the rest of onCreate has already
            // run.
            if (!Jiya_Const.isActive_adMob)
                return;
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
                // Create ad request for the interstitial.
                requestNewInterstitial();

            } catch (Exception e) {
            }


        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * The public void method(View) signature fits an android:onClick handler.
     */
    public void start_click(View v) {
        try {
            showKrishnaChooserDialog();
        }
        catch (Exception e){e.toString();}

    }

    /**
     * Called once from onCreate and again after each close, so at most one request follows each
     * shown ad.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("SEE_YOUR_LOGCAT_TO_GET_YOUR_DEVICE_ID")
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    private void showKrishnaChooserDialog() {


        try {
            final Dialog chooserDialog = new Dialog(this);
            final ViewPager pager;
            chooserDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            chooserDialog.getWindow()
                    .setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            chooserDialog.setContentView(R.layout.dialog_change_krishna);
            pager = (ViewPager) chooserDialog.findViewById(R.id.pager);
            pager.setAdapter(new AdapterPager(this, KRISHNA_FRAMES));

            PageIndicator indicator = (PageIndicator) chooserDialog.findViewById(R.id.indicator);
            indicator.setViewPager(pager);
            //Set current page
            indicator.setCurrentItem(mPagerIndex);

            chooserDialog.show();
            View doneBtn = chooserDialog
                    .findViewById(R.id.button_done);
            doneBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // krishnaselected holds a drawable resource ID, not a page index. mPagerIndex
                    // holds the index.
                    krishnaselected = KRISHNA_FRAMES[pager.getCurrentItem()];
                    mPagerIndex = pager.getCurrentItem();
                    chooserDialog.cancel();
                    // The interstitial and the next screen are both started in the same click,
                    // interstitial first.
                    if (mInterstitialAd.isLoaded()) {
                        mInterstitialAd.show();
                    }

                    // Any index other than 0 or 1 only closes the dialog and opens nothing.
                    if (mPagerIndex == 0) {
                        startActivity(new Intent(getApplicationContext(), EditorActivity.class));
                    } else if (mPagerIndex == 1) {
                        startActivity(new Intent(getApplicationContext(), NewKrishnaActivity.class));
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Set by the first back press and cleared by a Handler 2000 ms later.
     */
    boolean doubleBackToExitPressedOnce = false;

    @Override
    public void onBackPressed() {
        OnBackSelect();

    }

    private void OnBackSelect() {
        if (doubleBackToExitPressedOnce) {
            finish();
            super.onBackPressed();
        } else {
            this.doubleBackToExitPressedOnce = true;
            Toast.makeText(this, "Please click BACK again to exit", Toast.LENGTH_SHORT).show();
            // Example: a press at 0 s shows the toast, and a press at 1.5 s exits. A press at 2.5
            // s instead shows the toast again, because the flag was reset at 2 s.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    doubleBackToExitPressedOnce = false;
                }
            }, 2000);
        }
    }
}
