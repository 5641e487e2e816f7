/*
 * Builds an offer's detail page inside the activity. It swaps in the details layout and fills
 * name, icon, description, publisher, version, release date and categories from the Offer, hiding
 * a row when its value is blank. The install button's label and enabled state come from the
 * install status Relevance reports for this offer. Only Available and UpdateAvailable enable the
 * button, and a click passes the activity and offer to OffersInstaller. All work happens in the
 * constructor, and every view lookup depends on the layout being set first.
 */
package com.fenvezo.engine.ui;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvezo.engine.R;
import com.fenvezo.engine.app.ServiceControllerActivity;
import com.fenvezo.engine.lib.Misc;
import com.fenvezo.engine.offers.Offer;
import com.fenvezo.engine.offers.OfferInstallStatus;
import com.fenvezo.engine.offers.OffersInstaller;
import com.fenvezo.engine.relevance.Relevance;

public class OfferDetailsScreen extends BaseScreen {

	/**
	 * Kept in a field so the click listener can hand this same offer to the installer.
	 */
	private Offer mOffer;

	private TextView offerDetailsNameTextView;
	private ImageView offerDetailsIconImageView;
	private TextView offerDetailsDescriptionTextView;
	private TextView offerDetailsPublisherTextView;
	private LinearLayout offerDetailsReleaseDateLinearLayout;
	private TextView offerDetailsVersionTextView;
	private TextView offerDetailsReleaseDateTextView;
	private TextView offerDetailsCategoriesTextView;
	private Button offerDetailsInstallButton;

	private ServiceControllerActivity mServiceControllerActivity;

	public OfferDetailsScreen(ServiceControllerActivity serviceControllerActivity, Offer offer) {
		super(serviceControllerActivity);

		mOffer = offer;
		mServiceControllerActivity = serviceControllerActivity;

		// Must run before every findViewById below; otherwise the lookups search whatever layout
		// the activity showed before.
		serviceControllerActivity.setContentView(R.layout.offer_details_screen);
		makeNavbar(offer.getNameStr());
		
		// offer type 2 is installed from the market
		final boolean linked = (offer.getOfferType() == 2);

		offerDetailsNameTextView = (TextView) serviceControllerActivity.findViewById(R.id.OfferDetailsNameTextView);
		offerDetailsNameTextView.setText(offer.getNameStr());

		offerDetailsIconImageView = (ImageView) serviceControllerActivity.findViewById(R.id.OfferDetailsIconImageView);
		Bitmap icon = offer.getIcon();
		if (icon != null) {
			offerDetailsIconImageView.setImageBitmap(icon);
		} else {
			// Falls back to the platform's default app icon when the offer carries no bitmap.
			offerDetailsIconImageView.setImageResource(android.R.drawable.sym_def_app_icon);
		}

		offerDetailsDescriptionTextView = (TextView) serviceControllerActivity.findViewById(R.id.OfferDetailsDescriptionTextView);
		{
			String description = offer.getDescriptionStr();
			if (!isBlankOrNull(description)) {
				// Carriage returns become newlines, so "a\r\nb" is shown as "a", an empty line,
				// then "b".
				description = description.replaceAll("\r", "\n");
				offerDetailsDescriptionTextView.setText(description);
			} else {
				// A null or whitespace-only description removes the view from the layout instead
				// of leaving an empty block.
				offerDetailsDescriptionTextView.setVisibility(View.GONE);
			}
		}

		offerDetailsPublisherTextView = (TextView) serviceControllerActivity.findViewById(R.id.OfferDetailsPublisherTextView);
		offerDetailsPublisherTextView.setText(offer.getPublisherStr());
		
		offerDetailsReleaseDateLinearLayout = (LinearLayout) serviceControllerActivity.findViewById(R.id.OfferDetailsReleaseDateLinearLayout);
		
		offerDetailsVersionTextView = (TextView) serviceControllerActivity.findViewById(R.id.OfferDetailsVersionTextView); 
		{
			String version = offer.getVersionNameStr();
			if (version != null && version.trim().length() != 0) {
				offerDetailsVersionTextView.setVisibility(View.VISIBLE);
				offerDetailsVersionTextView.setText(version);
			} else {
				offerDetailsVersionTextView.setVisibility(View.GONE);
			}
		}
		offerDetailsVersionTextView.setText(offer.getVersionNameStr());

		// Offers of type 2 never show the release date row. Other offers show it only when the
		// date string is non-blank, and in both cases the whole row layout is hidden, not just the
		// text view.
		if (!linked) {
			offerDetailsReleaseDateTextView = (TextView) serviceControllerActivity.findViewById(R.id.OfferDetailsReleaseDateTextView);
			{
				String value = offer.getReleaseDateStr();
				if (!isBlankOrNull(value)) {
					offerDetailsReleaseDateTextView.setText(value);
				} else {
					offerDetailsReleaseDateLinearLayout.setVisibility(View.GONE);
				}
			}
		} else {
			offerDetailsReleaseDateLinearLayout.setVisibility(View.GONE);
		}

		offerDetailsCategoriesTextView = (TextView) serviceControllerActivity.findViewById(R.id.OfferDetailsCategoriesTextView);
		// The category array is shown as a single comma-separated string.
		offerDetailsCategoriesTextView.setText(Misc.arrayToString(offer.getCategoriesStr(), ',', true));

		offerDetailsInstallButton = (Button) serviceControllerActivity.findViewById(R.id.OfferDetailsInstallButton);
		{
			final int greetingsFormat;
			switch (offer.getOfferType()) {
				case 2: {
					greetingsFormat = R.string.OfferDetailsInstallFromMarket;
					break;
				}
				default: {
					greetingsFormat = R.string.OfferDetailsInstallFromService;
					break;
				}
			}
			offerDetailsInstallButton.setText(greetingsFormat);
		}

		{
			// The status sets the default label through its own resource id, so a status other
			// than the three handled below shows its own text on a disabled button.
			OfferInstallStatus offerInstallStatus = Relevance.getOfferInstallStatus(serviceControllerActivity, offer);
			int label = offerInstallStatus.resId();
			boolean enabled = false;
			
			switch (offerInstallStatus) {
				case UpdateAvailable:
				case Available: {
					// Available and UpdateAvailable both get install wording that depends on the
					// offer type rather than the status text.
					if (offer.getOfferType() == 2)
						label = R.string.OfferDetailsInstallFromMarket;
					else
						label = R.string.OfferDetailsInstallFromService;
						
					enabled = true;
					break;
				}
				case Installed: {
					// Installed leaves enabled false, so the button is disabled and reads as
					// already installed.
					label = R.string.OfferDetailsAlreadyInstalled;
				}
			}
			// Only an installable offer gets a click listener; every other status greys the button
			// out.
			if (enabled) {
				offerDetailsInstallButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						OffersInstaller.install(mServiceControllerActivity, mOffer);
					}
				});
			} else {
				offerDetailsInstallButton.setEnabled(false);
			}
			
			offerDetailsInstallButton.setText(label);
		}
	}
	
	/**
	 * True for null, "" and whitespace-only strings such as " \t".
	 */
	private static boolean isBlankOrNull(String string) {
		return (string == null || string.trim().length() == 0);
	}

	/**
	 * The screen is identified by the id of the layout it inflates.
	 */
	@Override
	public int getScreenId() {
		return R.layout.offer_details_screen;
	}
}
