/*
 * Stand-in for the Google Mobile Ads SDK (no ad network here): a banner shown as a plain solid strip of
 * its ad size. No ad network is reached: the ad unit id names nothing here, and pause, resume and
 * destroy have no ad traffic to act on.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

public class AdView extends View {
    private AdSize adSize = AdSize.BANNER;
    private AdListener adListener = new AdListener();

    public AdView(Context context) {
        super(context);
        // A fixed colour fills the banner; the real AdView shows the loaded ad's own content.
        setBackgroundColor(Color.rgb(0xF2, 0xB1, 0x34));
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
        requestLayout();
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        request.load(getContext(), adListener, null);
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(Math.round(adSize.widthDp * density), Math.round(adSize.heightDp * density));
    }
}
