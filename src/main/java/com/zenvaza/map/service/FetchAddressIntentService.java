/*
 * Reverse-geocodes one Location per intent on the IntentService worker thread and replies through
 * a ResultReceiver. Each intent carries the receiver and the location under fixed extra keys.
 * Result code 0 sends the address lines joined by the line separator, and code 1 sends an error
 * message. Both replies use the same bundle key.
 */
package com.zenvaza.map.service;

import android.app.IntentService;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.text.TextUtils;

import com.zenvaza.map.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class FetchAddressIntentService extends IntentService {
    public final String TAG = "FetchAddIntentService";

    private ResultReceiver mReceiver;

    public FetchAddressIntentService() {
        super(null);
    }

    @Override
    protected void onHandleIntent(Intent intent) {


        // Kept in a field so deliverResultToReceiver can reach it; each intent replaces it.
        mReceiver = intent.getParcelableExtra("com.google.android.gms.location.sample.locationaddress.RECEIVER");

        Location location = intent.getParcelableExtra("com.google.android.gms.location.sample.locationaddress.LOCATION_DATA_EXTRA");


        Geocoder geocoder = new Geocoder(this, Locale.getDefault());

        String errorMessage = "";

        List<Address> addresses = null;

        try {
            // Asks for at most one match. Geocoder throws IOException when the service or network
            // is unavailable and IllegalArgumentException for a latitude outside -90..90 or a
            // longitude outside -180..180.
            addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
        } catch (IOException ioException) {
            errorMessage = getString(R.string.service_not_available);
        } catch (IllegalArgumentException illegalArgumentException) {
            errorMessage = getString(R.string.invalid_lat_long_used);
        }

        // A message from a caught exception is kept; only an empty or null result with no
        // exception gets the "no address found" text.
        if (addresses == null || addresses.size() == 0) {
            if (errorMessage.isEmpty()) {
                errorMessage = getString(R.string.no_address_found);
            }

            deliverResultToReceiver(1, errorMessage);
        } else {
            Address address = addresses.get(0);
            ArrayList<String> addressFragments = new ArrayList<String>();

            // getMaxAddressLineIndex is inclusive and returns -1 when there are no lines, so the
            // loop adds nothing and the joined text is empty.
            for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                addressFragments.add(address.getAddressLine(i));
            }

            deliverResultToReceiver(0,
                    TextUtils.join(System.getProperty("line.separator"), addressFragments));
        }
    }

    private void deliverResultToReceiver(int resultCode, String message) {
        Bundle bundle = new Bundle();
        bundle.putString("com.google.android.gms.location.sample.locationaddress.RESULT_DATA_KEY", message);
        mReceiver.send(resultCode, bundle);
    }

}
