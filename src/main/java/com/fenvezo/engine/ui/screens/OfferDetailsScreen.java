/*
 * Builds the details view for one recommended-app offer. It fills the name, icon, description,
 * publisher, version, release date and categories from the offer, and hides the fields that are
 * blank. It then picks the install button's label and behaviour from the offer type and from the
 * install status that Relevance reports. An enabled button either opens the unknown-sources
 * settings or hands the offer to RecommendedAppsInstaller.
 */
package com.fenvezo.engine.ui.screens;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvezo.engine.R;
import com.fenvezo.engine.activities.MainActivity;
import com.fenvezo.engine.jni.RecommendedApp;
import com.fenvezo.engine.lib.Misc;
import com.fenvezo.engine.recommendedapps.RecommendedAppsInstallStatus;
import com.fenvezo.engine.recommendedapps.RecommendedAppsInstaller;
import com.fenvezo.engine.recommendedapps.RecommendedAppsPrompter;
import com.fenvezo.engine.relevance.Relevance;
import com.fenvezo.engine.ui.BaseScreen;

/**
 * Screen for a single offer; all the wiring happens in the constructor, and the fields keep the
 * views found there.
 */
public class OfferDetailsScreen extends BaseScreen
{
	public OfferDetailsScreen( final MainActivity serviceControllerActivity, RecommendedApp offer )
	{
		super( serviceControllerActivity );

		this.offer = offer;
		this.serviceControllerActivity = serviceControllerActivity;
		// The whole layout is replaced first, because every findViewById call below looks views up
		// in offer_details_screen.
		serviceControllerActivity.setContentView( R.layout.offer_details_screen );
		makeNavbar( offer.getName() );

		// Offer type 2 is installed from the market
		boolean isLinked = offer.getOfferType() == 2;

		offerDetailsNameTextView = (TextView)serviceControllerActivity.findViewById( R.id.OfferDetailsNameTextView );
		offerDetailsNameTextView.setText( offer.getName() );

		offerDetailsIconImageView = (ImageView)serviceControllerActivity.findViewById( R.id.OfferDetailsIconImageView );
		Bitmap icon = offer.getIcon();
		// A null icon falls back to the platform's default app icon, so the image slot is set in
		// both branches.
		if( icon != null )
		{
			offerDetailsIconImageView.setImageBitmap( icon );
		}
		else
		{
			offerDetailsIconImageView.setImageResource( android.R.drawable.sym_def_app_icon );
		}

		offerDetailsDescriptionTextView = (TextView)serviceControllerActivity.findViewById( R.id.OfferDetailsDescriptionTextView );
		String description = offer.getDescription();
		if( !isBlankOrNull( description ) )
		{
			// Carriage returns become line feeds, so "a\r\nb" is shown as "a\n\nb" with an empty
			// line between the parts.
			String normalizedDescription = description.replaceAll( "\r", "\n" );
			offerDetailsDescriptionTextView.setText( normalizedDescription );
		}
		else
		{
			offerDetailsDescriptionTextView.setVisibility( View.GONE );
		}

		offerDetailsPublisherTextView = (TextView)serviceControllerActivity.findViewById( R.id.OfferDetailsPublisherTextView );
		String publisher = offer.getPublisher();
		if( isBlankOrNull( publisher ) )
		{
			offerDetailsPublisherTextView.setVisibility( View.GONE );
		}
		else
		{
			offerDetailsPublisherTextView.setText( publisher );
		}

		// The release-date row is found before the branch below because a market offer and a blank
		// date both hide the whole row, not just its text view.
		offerDetailsReleaseDateLinearLayout = (LinearLayout)serviceControllerActivity.findViewById( R.id.OfferDetailsReleaseDateLinearLayout );

		offerDetailsVersionTextView = (TextView)serviceControllerActivity.findViewById( R.id.OfferDetailsVersionTextView );
		String version = offer.getVersionName();
		if( isBlankOrNull( version ) )
		{
			offerDetailsVersionTextView.setVisibility( View.GONE );
		}
		else
		{
			offerDetailsVersionTextView.setVisibility( View.VISIBLE );
			offerDetailsVersionTextView.setText( version );
		}
		offerDetailsVersionTextView.setText( offer.getVersionName() );

		// Market offers (type 2) never show a release date; other offers show it only when it is
		// not blank.
		if( !isLinked )
		{
			offerDetailsReleaseDateTextView = (TextView)serviceControllerActivity.findViewById( R.id.OfferDetailsReleaseDateTextView );
			String releaseDate = offer.getReleaseDate();
			if( !isBlankOrNull( releaseDate ) )
			{
				offerDetailsReleaseDateTextView.setText( releaseDate );
			}
			else
			{
				offerDetailsReleaseDateLinearLayout.setVisibility( View.GONE );
			}
		}
		else
		{
			offerDetailsReleaseDateLinearLayout.setVisibility( View.GONE );
		}

		offerDetailsCategoriesTextView = (TextView)serviceControllerActivity.findViewById( R.id.OfferDetailsCategoriesTextView );
		// The categories are joined into one line, with ',' as the separator.
		offerDetailsCategoriesTextView.setText( Misc.stringArrayToString( offer.getCategories(), ',', true ) );

		offerDetailsInstallButton = (Button)serviceControllerActivity.findViewById( R.id.OfferDetailsInstallButton );

		// This label is provisional: the text set from resId at the end of the constructor
		// replaces it.
		int installButtonTextId;
		switch( offer.getOfferType() )
		{
			case 2:
				installButtonTextId = R.string.OfferDetailsInstallFromMarket;
				break;

			default:
				installButtonTextId = R.string.OfferDetailsInstallFromService;
				break;
		}

		offerDetailsInstallButton.setText( installButtonTextId );

		final RecommendedAppsInstallStatus offerInstallStatus = Relevance.getOfferInstallStatus( serviceControllerActivity, offer );

		boolean buttonEnabled;
		// resId starts as the status's own string, and only the cases below override it, so
		// MarketNotAvailable and any unlisted status keep that text on a disabled button.
		int resId = offerInstallStatus.resId();
		switch( offerInstallStatus )
		{
			case Available:
			case UpdateAvailable:
				// Available and UpdateAvailable use the offer type's install label: type 2 shows
				// OfferDetailsInstallFromMarket, and any other type shows
				// OfferDetailsInstallFromService.
				if( offer.getOfferType() == 2 )
				{
					resId = R.string.OfferDetailsInstallFromMarket;
				}
				else
				{
					resId = R.string.OfferDetailsInstallFromService;
				}
				buttonEnabled = true;
				break;

			case MarketNotAvailable:
				buttonEnabled = false;
				break;

			case NonMarketAppsDisabled:
				resId = R.string.OfferDetailsEnableUnknownSources;
				// The button stays enabled so that a click can take the user to the settings that
				// allow non-market installs.
				buttonEnabled = true;
				break;

			case Installed:
				resId = R.string.OfferDetailsAlreadyInstalled;
				buttonEnabled = false;
				break;

			default:
				buttonEnabled = false;
				break;
		}

		if( buttonEnabled )
		{
			offerDetailsInstallButton.setOnClickListener
			(
				new View.OnClickListener()
				{
					@Override
					public void onClick( View v )
					{
						// The status was captured when the screen was built, so a click always
						// follows the branch chosen then, even if the settings have changed since.
						if( offerInstallStatus == RecommendedAppsInstallStatus.NonMarketAppsDisabled )
						{
							if( !RecommendedAppsPrompter.launchUnknownSourcesIntent( OfferDetailsScreen.this.serviceControllerActivity ) )
							{
								// A false result from launchUnknownSourcesIntent is shown to the
								// user as a long toast.
								Toast.makeText( OfferDetailsScreen.this.serviceControllerActivity, R.string.OfferDetailsCannotOpenSettings, Toast.LENGTH_LONG ).show();
							}
						}
						else
						{
							RecommendedAppsInstaller.install( OfferDetailsScreen.this.serviceControllerActivity, OfferDetailsScreen.this.offer );
						}
					}
				}
			);
		}
		else
		{
			// Disabled buttons never get a click listener.
			offerDetailsInstallButton.setEnabled( false );
		}

		offerDetailsInstallButton.setText( resId );
	}

	@Override
	public int getScreenId()
	{
		return R.layout.offer_details_screen;
	}

	/**
	 * Whitespace-only strings count as blank; for example, "  " trims to length 0.
	 */
	private static boolean isBlankOrNull( String string )
	{
		return ( string == null || string.trim().length() == 0 );
	}

	private RecommendedApp offer;
	private MainActivity serviceControllerActivity;

	private ImageView offerDetailsIconImageView;
	private TextView offerDetailsNameTextView;
	private TextView offerDetailsDescriptionTextView;
	private TextView offerDetailsPublisherTextView;
	private LinearLayout offerDetailsReleaseDateLinearLayout;
	private TextView offerDetailsVersionTextView;
	private TextView offerDetailsReleaseDateTextView;
	private TextView offerDetailsCategoriesTextView;
	private Button offerDetailsInstallButton;
}
