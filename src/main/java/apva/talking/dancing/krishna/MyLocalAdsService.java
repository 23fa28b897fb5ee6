/*
 * Fetches a list of advertised apps from a remote endpoint on each start and parses it into AdData
 * objects. The new list is published through the static AdData.arrAdDataExit. Back on the main
 * thread, a list longer than 170 entries opens AdActivityFirst. The fetch runs in an AsyncTask:
 * doInBackground does the HTTP POST and JSON parsing, and onPostExecute reads the resulting field
 * and then stops the service.
 */
package apva.talking.dancing.krishna;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Started service. Each start runs one background fetch of the ad list, which may then open
 * AdActivityFirst, and then stops the service.
 */
public class MyLocalAdsService extends Service {
    public static final String ACTION_CLOSE = "ACTION_CLOSE";

    public MyLocalAdsService() {
    }

    /**
     * This list is separate from AdData.arrAdDataExit until the first parsed item. After that, the
     * static field points at this same list. Each successful answer starts a new list.
     */
    ArrayList<AdData> arrAdDataExit = new ArrayList<>();

    /**
     * Serves both as one ad record (name, package, icon) and as the holder of three static lists.
     * Only the exit list is written in this file.
     */
    public static class AdData {

        public static ArrayList<AdData> arrAdDataInterstitial = new ArrayList<>();

        public static ArrayList<AdData> getArrAdDataInterstitial() {
            return arrAdDataInterstitial;
        }

        public static void setArrAdDataInterstitial(ArrayList<AdData> arrAdDataInterstitial) {
            AdData.arrAdDataInterstitial = arrAdDataInterstitial;
        }

        public static ArrayList<AdData> arrAdDataStart = new ArrayList<>();

        public static ArrayList<AdData> getArrAdDataStart() {
            return arrAdDataStart;
        }

        public static void setArrAdDataStart(ArrayList<AdData> arrAdDataStart) {
            AdData.arrAdDataStart = arrAdDataStart;
        }

        public static ArrayList<AdData> arrAdDataExit = new ArrayList<>();

        /**
         * Defaults to empty strings, so a new record never returns null from its getters.
         */
        String app_name = "", package_name = "", app_icon = "";

        public String getApp_name() {
            return app_name;
        }

        public void setApp_name(String app_name) {
            this.app_name = app_name;
        }

        public String getPackage_name() {
            return package_name;
        }

        public void setPackage_name(String package_name) {
            this.package_name = package_name;
        }

        public String getApp_icon() {
            return app_icon;
        }

        public void setApp_icon(String app_icon) {
            this.app_icon = app_icon;
        }

        public static ArrayList<AdData> getArrAdDataExit() {
            return arrAdDataExit;
        }

        public static void setArrAdDataExit(ArrayList<AdData> arrAdDataExit) {
            AdData.arrAdDataExit = arrAdDataExit;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Each start gets its own task, keeping network work off the main thread. START_NOT_STICKY
        // means the system does not restart the service if it is killed.
        new AdDataExitFetch().execute();

        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service is used only by starting it.
        return null;
    }

    /**
     * Base address; getAdDataExit appends getallads.php to it.
     */
    public static final String HOST_URL = "http://ads-service.example/prank_adservice/";
    /**
     * Holds the last parsed "success" value and stays at its old value when the request or parse
     * fails.
     */
    int success = 0;

    private class AdDataExitFetch extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();


        }


        @Override
        protected Void doInBackground(Void... params) {

            // Runs on a worker thread. The arrAdDataExit field it replaces is read by
            // onPostExecute on the main thread afterwards.
            getAdDataExit();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            try {
                if (arrAdDataExit != null) {
                    // Example: 170 entries open nothing, 171 open AdActivityFirst. An empty or
                    // failed fetch also opens nothing.
                    if (arrAdDataExit.size()>170) {
                        Intent adp = new Intent(MyLocalAdsService.this, AdActivityFirst.class);
                        // A Service context has no task of its own, so starting an activity from
                        // it needs FLAG_ACTIVITY_NEW_TASK.
                        adp.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(adp);
                    }

                }
            } catch (Exception e) {
            }
            // Runs whether or not the activity opened, including after an exception in the block
            // above.
            stopSelf();

        }

    }

    private void getAdDataExit() {
        String adurl = HOST_URL + "getallads.php";
        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(adurl);

        try {
            // Add your data
            List<NameValuePair> nameValuePairs = new ArrayList<>(3);
            // The only form field sent is the app's package name.
            nameValuePairs.add(new BasicNameValuePair("packagename", Jiya_Const.APP_PACKAGE));

            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

            // Execute HTTP Post Request
            HttpResponse response = httpclient.execute(httppost);
            String responseBody = EntityUtils.toString(response.getEntity());

            Log.i("Response : ", "" + responseBody);
            JSONObject jsonObject = new JSONObject(responseBody);
            // A missing key throws JSONException, which is caught, so the list stays as it was.
            success = jsonObject.getInt("success");
            if (success == 1) {

                JSONArray jsonArray = jsonObject.getJSONArray("data");
                // A new list is made only when success is 1; any other value keeps the previous
                // list and the static one.
                arrAdDataExit = new ArrayList<>();

                for (int i = 0; i < jsonArray.length(); i++) {

                    JSONObject jsonChildNode = jsonArray.getJSONObject(i);
                    // Every entry must have all three keys; a missing one throws and ends the
                    // loop. Entries added before that stay in the list already published.
                    String app_name = jsonChildNode.getString("app_name");
                    String package_name = jsonChildNode.getString("package_name");
                    String app_icon = jsonChildNode.getString("app_icon");

                    AdData adData = new AdData();
                    adData.setApp_name(app_name);
                    adData.setPackage_name(package_name);
                    adData.setApp_icon(app_icon);
                    arrAdDataExit.add(adData);
                    // Published inside the loop, so the static field shares this list from the
                    // first entry on. An empty data array leaves the static field on its old list.
                    AdData.setArrAdDataExit(arrAdDataExit);
                }
            }

        } catch (ClientProtocolException e) {


        } catch (IOException | JSONException e) {

        } finally {
            // In finally, so connections are released on success and on every caught failure.
            httpclient.getConnectionManager().shutdown();
        }
    }


}
