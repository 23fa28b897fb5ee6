/*
 * Static settings shared across the app: ad placement IDs, share and privacy links, the AdMob
 * switch, and the package name sent to the ad server.
 */
package apva.talking.dancing.krishna;

public class Jiya_Const {
    public static String FB_INTRESTITIAL_AD_PUB_ID = "YOUR_FB_INTERSTITIAL_PLACEMENT_ID";
    public static String FB_NATIVE_AD_PUB_ID = "YOUR_FB_NATIVE_PLACEMENT_ID";
    public static String FB_BANNER_AD_PUB_ID = "YOUR_FB_BANNER_PLACEMENT_ID";
    public static String SHARE_APP = "https://play.google.com/store/apps/developer?Example+Studio";
    public static String PRIVACY_POLICY = "<a href='http://apps-privacy.example/2017/05/privacy-policy.html'>Ads by Example Studio</a>";
    public static String PRIVACY_POLICY2 = "http://apps-privacy.example/2017/05/privacy-policy.html";

    /**
     * When false, HomeActivity loads no native or interstitial ad.
     */
    public static boolean isActive_adMob = true;


    public static String APP_PACKAGE = "apva.talking.dancing.krishna";
}
