package com.cybezo.file.collab.invite;

import android.support.v4.app.Fragment;
import android.view.View;

import com.cybezo.CybezoRedirector;

/**
 * Opens the country code picker for fragment; the pick comes back to it with request code 39.
 */
public class CountryAreaClickListener implements View.OnClickListener {
    private final Fragment fragment;

    public CountryAreaClickListener(Fragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        CybezoRedirector.openCountryCodeSelect(fragment);
    }
}
