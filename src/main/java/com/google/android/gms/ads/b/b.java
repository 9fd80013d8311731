/*
 * Hosts one ad view and centers it inside its own bounds, passing listener, size and ad unit ID
 * getters and setters straight through to the held object a. Measuring uses the first child's
 * measured size when that child exists and is not GONE. Otherwise it uses the pixel size of the
 * configured AdSize, or zero if that cannot be read. Layout then places that same child in the
 * middle of the space the parent granted.
 */
package com.google.android.gms.ads.b;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.internal.aic;
import com.google.android.gms.internal.avz;
import com.google.android.gms.internal.jm;

/**
 * View group that centers a single ad view.
 */
@SuppressWarnings("unused")
@avz
public final class b extends ViewGroup {

    private aic a;

    protected b() {
        super(null);
    }

    public final AdListener getAdListener() {
        return a.b();
    }

    public final AdSize getAdSize() {
        return a.c();
    }

    public final String getAdUnitId() {
        return a.e();
    }

    @Override
    protected final void onLayout(boolean changed, int l, int t, int r, int b) {
        View child = getChildAt(0);
        if (child == null || child.getVisibility() == View.GONE) {
            return;
        }
        int childWidth = child.getMeasuredWidth();
        int childHeight = child.getMeasuredHeight();
        // l, t, r and b are in the parent's coordinates while child.layout takes coordinates
        // relative to this view, so only the differences are used; e.g. r - l = 400 with a
        // 320-wide child gives left = 40, right = 360.
        int left = (r - l - childWidth) / 2;
        int top = (b - t - childHeight) / 2;
        child.layout(left, top, left + childWidth, top + childHeight);
    }

    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        View child = getChildAt(0);
        int childWidth = 0;
        int childHeight = 0;
        // Any NullPointerException thrown while reading the ad size from a is logged and treated
        // as no size, so measuring falls through to the suggested minimum sizes.
        if (child == null || child.getVisibility() == View.GONE) {
            // Without a visible child, fall back to the configured ad size
            AdSize adSize;
            try {
                adSize = getAdSize();
            } catch (NullPointerException e) {
                jm.b("Unable to retrieve ad size.", e);
                adSize = null;
            }
            if (adSize != null) {
                Context context = getContext();
                childWidth = adSize.getWidthInPixels(context);
                childHeight = adSize.getHeightInPixels(context);
            }
        } else {
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            childWidth = child.getMeasuredWidth();
            childHeight = child.getMeasuredHeight();
        }
        // resolveSize applies the parent's spec to the wanted size: a wanted 320 under AT_MOST 400
        // stays 320, under EXACTLY 400 becomes 400, and under AT_MOST 300 is cut to 300.
        setMeasuredDimension(resolveSize(Math.max(childWidth, getSuggestedMinimumWidth()),
            widthMeasureSpec),
            resolveSize(Math.max(childHeight, getSuggestedMinimumHeight()),
                heightMeasureSpec));
    }

    public final void setAdListener(AdListener adListener) {
        a.a(adListener);
    }

    public final void setAdSize(AdSize adSize) {
        a.a(new AdSize[]{adSize});
    }

    public final void setAdUnitId(String adUnitId) {
        a.a(adUnitId);
    }
}
