/*
 * Reads the static ad list once in onCreate and shows one row per entry with its app name, in list
 * order; a tap uses the row position to index that same list for the package, so rows and entries
 * must stay aligned.
 */
package apva.talking.dancing.krishna;

import android.app.ListActivity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * Lists by name the apps that MyLocalAdsService collected. A tap on one opens its store page.
 */
public class AdActivityFirst extends ListActivity {
    ArrayList<MyLocalAdsService.AdData> arrAdData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        arrAdData = MyLocalAdsService.AdData.getArrAdDataExit();
        ArrayList<String> names = new ArrayList<>();
        for (MyLocalAdsService.AdData adData : arrAdData) {
            names.add(adData.getApp_name());
        }
        setListAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + arrAdData.get(position).getPackage_name())));
    }
}
