/*
 * Fills a plain list with the country codes the VPN SDK returns, with each code's flag drawn as a
 * left icon. A flag is found by resource name: the code is lowercased and looked up as a drawable,
 * so "GB" maps to drawable gb. Tapping a row stores the code in MainActivity.selectedCountry, puts
 * its flag on the action_glob menu item and closes the screen. A failed country query closes the
 * screen at once.
 */
package com.velvaria.app.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.anchorfree.hydrasdk.HydraSdk;
import com.anchorfree.hydrasdk.callbacks.Callback;
import com.anchorfree.hydrasdk.exceptions.HydraException;
import com.velvaria.vika.R;

import java.util.List;

/** Lists the VPN's countries with their flags; picking one makes it the country to connect to. */
public class Servers extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final ListView list = new ListView(this);
        setContentView(list);
        HydraSdk.countries(new Callback<List<String>>() {
            @Override
            public void success(final List<String> countries) {
                list.setAdapter(new ArrayAdapter<String>(Servers.this, android.R.layout.simple_list_item_1, countries) {
                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        TextView view = (TextView) super.getView(position, convertView, parent);
                        // Rows are recycled, so the icon is set on every call, not only when
                        // convertView is null.
                        view.setCompoundDrawablesWithIntrinsicBounds(flag(countries.get(position)), 0, 0, 0);
                        return view;
                    }
                });
            }

            @Override
            public void failure(HydraException e) {
                finish();
            }
        });
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MainActivity.selectedCountry = (String) parent.getItemAtPosition(position);
                // optionsMenu is a static field read here, so it must already hold a menu when a
                // row is tapped.
                UIActivity.optionsMenu.findItem(R.id.action_glob).setIcon(flag(MainActivity.selectedCountry));
                finish();
            }
        });
    }

    private int flag(String country) {
        // getIdentifier gives 0 when no drawable has that name, and an id of 0 leaves the row with
        // no icon.
        return getResources().getIdentifier(country.toLowerCase(), "drawable", getPackageName());
    }
}
