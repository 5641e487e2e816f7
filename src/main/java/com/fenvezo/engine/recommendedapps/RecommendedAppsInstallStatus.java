/*
 * Pairs each offer install status with a string resource id for its label and an int color value.
 * The UI reads them through resId() and color(), and they are fixed when each constant is
 * declared.
 */
package com.fenvezo.engine.recommendedapps;

import com.fenvezo.engine.R;

/**
 * An enum holding some information related to the user interface for offer install status
 */
public enum RecommendedAppsInstallStatus {
    Available(R.string.OfferStatusAvailable, 0xff22cccc),
    Installed(R.string.OfferStatusInstalled, 0xffcccccc),
    UpdateAvailable(R.string.OfferStatusUpdateAvailable, 0xffcc2222),
    MarketNotAvailable(R.string.OfferStatusMarketNotAvailable, 0xffcccccc),
    NonMarketAppsDisabled(R.string.OfferStatusNonMarketAppsDisabled, 0xffcccccc),
    ;

    private int resId;
    private int color;

    RecommendedAppsInstallStatus(int resId, int color) {
        this.resId = resId;
        this.color = color;
    }

    public int resId() {
        return resId;
    }

    public int color() {
        return color;
    }
}
