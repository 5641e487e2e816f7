/*
 * Lists the install states an offer can be in, each pairing a string resource id for its label
 * with a color int, both read back through resId() and color().
 */
package com.fenvezo.engine.offers;

import com.fenvezo.engine.R;

/** 
 * Offer Install Status
 */
public enum OfferInstallStatus {
	Available(R.string.OfferStatusAvailable, 0xFF22CCCC),
	Installed(R.string.OfferStatusInstalled, 0xFFCCCCCC),
	UpdateAvailable(R.string.OfferStatusUpdateAvailable, 0xFFCC2222),
	MarketNotAvailable(R.string.OfferStatusMarketNotAvailable, 0xFFCCCCCC),
	NonMarketAppsDisabled(R.string.OfferStatusNonMarketAppsDisabled, 0xFFCCCCCC);

	private int resId;
	private int color;

	private OfferInstallStatus(int resId_, int color_) {
		resId = resId_;
		color = color_;
	}

	public int resId() { return resId; }
	public int color() { return color; }
}
