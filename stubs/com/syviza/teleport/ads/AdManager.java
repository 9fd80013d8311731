// Stand-in for the app's ad network (no ads are served here): nothing loads, no interstitial
// shows, and the ad page holds a placeholder image.
package com.syviza.teleport.ads;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.syviza.backgrounds.R;
import com.syviza.teleport.util.misc.LogKt;

public class AdManager {
    public void attachActivity(Activity activity) {
        LogKt.logToCrashlytics(this, "Ads attached to " + activity.getClass().getSimpleName());
    }

    public void loadAds() {
        LogKt.logToCrashlytics(this, "Ads requested: none are served");
    }

    public void showPrimaryInterstitial() {
        LogKt.logToCrashlytics(this, "Interstitial requested: none to show");
    }

    public View getAdView(Context context) {
        ImageView placeholder = new ImageView(context);
        placeholder.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        placeholder.setImageResource(R.drawable.ad_image);
        return placeholder;
    }
}
