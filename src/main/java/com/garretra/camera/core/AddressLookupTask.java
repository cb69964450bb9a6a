/*
 * Turns a Location into a short address line in the background and shows it in the given views.
 * execute runs onPreExecute on the UI thread, lookupCityName off it through doInBackground, then
 * showResult back on the UI thread through onPostExecute. The lookup asks the platform Geocoder
 * once. If that call throws, it waits three seconds and asks the Geocoder2 fallback once. The text
 * joins only the address parts enabled in StampPrefs. Any failure yields the localized
 * city_name_unavailable string, which showResult draws in a highlight color instead of white.
 */
package com.garretra.camera.core;

import android.content.Context;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garretra.camera.settings.StampPrefs;
import com.garretra.middletier.util.StringResources;
import com.garretra.middletier.utility.Geocoder2;
import com.garretra.timestampcamera.R;

import java.util.List;
import java.util.Locale;

public class AddressLookupTask extends AsyncTask<Location, Void, String> {
    private Context context;
    private ProgressBar progressBar;
    private TextView cityView;
    private ImageButton button;
    private String city;

    @Override
    protected String doInBackground(Location... params) {
        return lookupCityName(params);
    }

    @Override
    protected void onPostExecute(String text) {
        showResult(text);
    }

    /**
     * Any of the three views may be null, because each use of a view first checks it for null.
     */
    public AddressLookupTask(Context ctx, ProgressBar pb, TextView tv, ImageButton b) {
        this.context = ctx;
        progressBar = pb;
        cityView = tv;
        button = b;
    }

    protected String lookupCityName(Location... loc) {
        Geocoder geocoder = new Geocoder(context, Locale.getDefault());
        // Only the first Location passed to execute is read.
        Location location = loc[0];
        List<Address> addresses = null;
        // The field is cleared before each lookup, so getCityName cannot return an earlier run's
        // text while this one is working.
        city = "";
        int tryCount = 0;

        // The first attempt uses the platform Geocoder, the retry uses the fallback geocoder
        while (true) {
            try {
                // tryCount is 0 on the first pass and 1 after one exception, so each geocoder is
                // asked at most once and only for its single best match.
                if (tryCount == 0) {
                    addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                } else {
                    addresses = new Geocoder2().getFromLocation(context, location.getLatitude(), location.getLongitude(), 1);
                }

                // An empty answer is final: it returns the unavailable text without trying the
                // fallback geocoder.
                if (null == addresses || addresses.size() <= 0) {
                    city = StringResources.getString(R.string.city_name_unavailable);
                    return city;
                }

                Address address = addresses.get(0);
                String addressTxt = "";

                // Parts are appended in a fixed order from street number out to country, each only
                // when its StampPrefs option is on and its field is non-null, separated by ", ".
                // For example, with only the sub-thoroughfare, thoroughfare and country options on
                // and values "12", "High St" and "Chile", the result is "12, High St, Chile".
                boolean useSubThoroughfare = StampPrefs.isLocationOption(10);
                if (useSubThoroughfare && address.getSubThoroughfare() != null) {
                    addressTxt = address.getSubThoroughfare();
                }

                boolean useThoroughfare = StampPrefs.isLocationOption(9);
                if (useThoroughfare && address.getThoroughfare() != null) {
                    if (addressTxt.isEmpty()) {
                        addressTxt = address.getThoroughfare();
                    } else {
                        addressTxt = addressTxt + ", " + address.getThoroughfare();
                    }
                }

                boolean useSubLocality = StampPrefs.isLocationOption(7);
                if (useSubLocality && address.getSubLocality() != null) {
                    if (addressTxt.isEmpty()) {
                        addressTxt = address.getSubLocality();
                    } else {
                        addressTxt = addressTxt + ", " + address.getSubLocality();
                    }
                }

                boolean useLocality = StampPrefs.isLocationOption(1);
                if (useLocality && address.getLocality() != null) {
                    if (addressTxt.isEmpty()) {
                        addressTxt = address.getLocality();
                    } else {
                        addressTxt = addressTxt + ", " + address.getLocality();
                    }
                }

                boolean useSubAdminArea = StampPrefs.isLocationOption(8);
                if (useSubAdminArea && address.getSubAdminArea() != null) {
                    if (addressTxt.isEmpty()) {
                        addressTxt = address.getSubAdminArea();
                    } else {
                        addressTxt = addressTxt + ", " + address.getSubAdminArea();
                    }
                }

                boolean useAdminArea = StampPrefs.isLocationOption(6);
                if (useAdminArea && address.getAdminArea() != null) {
                    if (addressTxt.isEmpty()) {
                        addressTxt = address.getAdminArea();
                    } else {
                        addressTxt = addressTxt + ", " + address.getAdminArea();
                    }
                }

                boolean useCountry = StampPrefs.isLocationOption(5);
                if (useCountry && address.getCountryName() != null) {
                    if (addressTxt.isEmpty()) {
                        addressTxt = address.getCountryName();
                    } else {
                        addressTxt = addressTxt + ", " + address.getCountryName();
                    }
                }

                city = addressTxt;
                break;
            } catch (Exception e) {
                // Any exception counts as a failed attempt, including a null location reaching
                // getLatitude; the second failure ends the lookup with the unavailable text.
                tryCount++;
                e.printStackTrace();
                if (tryCount >= 2) {
                    city = StringResources.getString(R.string.city_name_unavailable);
                    return city;
                }
                try {
                    // An interrupt only cuts the pause short, and the fallback attempt still runs.
                    Thread.sleep(3000);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
            }
        }

        // This is reached when every enabled part was missing. addressTxt is then still the
        // interned "" literal, so the reference comparison matches and the unavailable text
        // replaces a blank line.
        if (city == "") {
            city = StringResources.getString(R.string.city_name_unavailable);
        }

        return city;
    }

    /**
     * Runs on the UI thread before the lookup, so the view starts white whatever color it had
     * before.
     */
    protected void onPreExecute() {
        if (cityView != null) {
            cityView.setTextColor(Color.WHITE);
        }
    }

    /**
     * Colors the text by comparing it with the same unavailable string that lookupCityName
     * returns. result is never null, because every path of lookupCityName returns a non-null
     * string.
     */
    protected void showResult(String result) {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }

        if (button != null) {
            button.setVisibility(View.VISIBLE);
        }

        if (cityView != null) {
            if (result.equals(StringResources.getString(R.string.city_name_unavailable))) {
                cityView.setTextColor(0xFFF4C82D);
            } else {
                cityView.setTextColor(Color.WHITE);
            }
            cityView.setText(result);
        }
    }

    /**
     * Returns null before any lookup, the empty string while one is running, and the final text
     * once lookupCityName has returned.
     */
    public String getCityName() {
        return city;
    }
}
