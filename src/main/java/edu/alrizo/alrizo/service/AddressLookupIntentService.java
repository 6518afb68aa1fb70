/*
 * Reverse-geocodes a location on the IntentService worker thread. It reads a Location from the
 * intent extras, asks Geocoder for at most one address, and sends the outcome to the
 * ResultReceiver taken from the same intent. Result code 0 carries the address lines, and code 1
 * carries an error text that is also logged.
 */
package edu.alrizo.alrizo.service;

import android.app.IntentService;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.text.TextUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import edu.alrizo.library.utility.Log;

/**
 * Looks up the address of a location and sends it to the given result receiver.
 */
public class AddressLookupIntentService extends IntentService {

    private final String logTag = AddressLookupIntentService.class.getName();
    private ResultReceiver resultReceiver;

    public AddressLookupIntentService() {
        super("AddressLookupIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String errorMessage = "";

        Geocoder geocoder = new Geocoder(this, Locale.getDefault());

        Location location = intent.getParcelableExtra("edu.alrizo.alrizo.service.LOCATION_DATA_EXTRA");
        List<Address> addresses = null;

        try {
            // An IOException means the geocoder service failed, and an IllegalArgumentException
            // flags out-of-range coordinates. Either way addresses stays null.
            addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
        } catch (IOException ioException) {
            errorMessage = "Service not available";
        } catch (IllegalArgumentException illegalArgumentException) {
            errorMessage = "Invalid Longitude or Latitude";
        }

        // The receiver is kept in a field because sendResult reads it from there, so this must run
        // before either sendResult call.
        resultReceiver = intent.getParcelableExtra("edu.alrizo.alrizo.service.RECEIVER");

        if (addresses == null || addresses.size() == 0) {
            // A null or empty list with no exception still gets an error text, so code 1 always
            // carries a message.
            if (errorMessage.isEmpty()) {
                errorMessage = "No Address Found";
            }

            sendResult(1, errorMessage);
        } else {
            Address address = addresses.get(0);
            ArrayList<String> addressFragments = new ArrayList<>();

            // Fetch the address lines using getAddressLine,
            // join them, and send them to the result receiver.
            for(int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                addressFragments.add(address.getAddressLine(i));
            }

            // For example, the lines "1 Main St" and "Springfield" become one string split by the
            // platform line separator.
            sendResult(0,
                    TextUtils.join(System.getProperty("line.separator"),
                            addressFragments));
        }

        // On success errorMessage is still empty, so only failures are logged, and only after the
        // result has been sent.
        if (!errorMessage.isEmpty()) {
            Log.e(logTag, errorMessage);
        }

    }

    private void sendResult(int resultCode, String message) {
        Bundle bundle = new Bundle();
        bundle.putString("edu.alrizo.alrizo.service.RESULT_DATA_KEY", message);
        resultReceiver.send(resultCode, bundle);
    }
}
