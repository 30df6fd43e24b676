/*
 * Keeps one interstitial ad shared by every subclass, held in the static UtilAds.INTERSTITIAL_AD,
 * and decides when to load or show it. Each entry point first checks the SHOW_KAKURO_KEY
 * preference and does nothing when it is off. configureInterstitialAd creates and stores the ad,
 * and manageInterstitialAd then counts an event and shows the ad when UtilAds says it is due.
 * sendScreenView reports the subclass's screen name to analytics.
 */
package com.selravo.kakuro.activities;

import android.app.Activity;
import android.content.Context;
import android.support.v7.app.ActionBarActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.selravo.kakuro.utils.KakuroAnalytics;
import com.selravo.kakuro.utils.UtilAds;
import com.selravo.kakuro.utils.Utils;

public abstract class AdActivity extends ActionBarActivity {

    public abstract Context getContext();

    protected abstract String getScreenName();

    /**
     * Only the first ad passed in is stored; later calls keep the existing shared instance and
     * discard the new one, but still start a load if the stored ad has none ready.
     */
    private void setInterstitialAd(InterstitialAd currentInterstitialAd) {
        if (UtilAds.INTERSTITIAL_AD == null)
            UtilAds.INTERSTITIAL_AD = currentInterstitialAd;

        if (!UtilAds.INTERSTITIAL_AD.isLoaded())
            loadInterstitialAd();
    }

    private InterstitialAd getInterstitialAd() {
        return UtilAds.INTERSTITIAL_AD;
    }

    /**
     * Loads into the shared instance, so configureInterstitialAd must have stored one before this
     * runs.
     */
    protected void loadInterstitialAd() {
        Context ctx = getContext();

        if (ctx != null) {
            boolean show = Utils.getPreferenceValue(Utils.SHOW_KAKURO_KEY, Utils.SHOW_KAKURO_DEFAULT, ctx);
            if (show) {
                AdRequest adRequest = new AdRequest.Builder().build();
                getInterstitialAd().loadAd(adRequest);
            }
        }
    }


    protected void configureInterstitialAd() {
        Context context = getContext();

        if (context != null) {
            boolean show = Utils.getPreferenceValue(Utils.SHOW_KAKURO_KEY, Utils.SHOW_KAKURO_DEFAULT, context);
            if (show) {
                UtilAds.init(getContext(), false);

                InterstitialAd currentInterstitialAd = new InterstitialAd(context);
                currentInterstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
                setInterstitialAd(currentInterstitialAd);
            }
        }
    }

    protected void resetAndLoadInterstitialAd() {
        resetInterstitialAd();
        loadInterstitialAd();
    }

    protected void resetInterstitialAd() {
        UtilAds.init(getContext(), true);
    }

    /**
     * Shows the ad when it is due, with confirmation assumed.
     */
    protected void manageInterstitialAd() {
        manageInterstitialAd(true);
    }

    /**
     * The counter is incremented before the due check. Display also needs confirm and a network
     * connection. After a show the ad is reset and reloaded, and the final block loads any ad that
     * still has nothing ready.
     */
    protected void manageInterstitialAd(boolean confirm) {
        Context context = getContext();

        if (context != null) {
            boolean show = Utils.getPreferenceValue(Utils.SHOW_KAKURO_KEY, Utils.SHOW_KAKURO_DEFAULT, context);
            if (show) {
                UtilAds.incCounter(context);

                InterstitialAd interstitialAd = getInterstitialAd();

                // Show the interstitial when it is due, otherwise load it
                if (UtilAds.mustBeDisplayed(context) && confirm && UtilAds.isConnected(context)
                        && interstitialAd != null) {

                    if (interstitialAd.isLoaded()) {
                        interstitialAd.show();
                        resetAndLoadInterstitialAd();

                    } else
                        loadInterstitialAd();
                }

                if (interstitialAd != null) {
                    if (!interstitialAd.isLoaded())
                        loadInterstitialAd();
                }
            }
        }
    }

    /**
     * The activity's Application must be a KakuroAnalytics, or the cast fails.
     */
    protected void sendScreenView(Activity context) {
        // Get tracker.
        Tracker t = ((KakuroAnalytics) context.getApplication())
                .getTracker(KakuroAnalytics.TrackerName.APP_TRACKER);

        t.setScreenName(getScreenName());
        t.send(new HitBuilders.AppViewBuilder().build());
    }
}
