/*
 * Shows recommended-app offers in a two-tab list. One snapshot of the controller's offers feeds
 * two LinearOffersAdapter instances: one gets a null status and the other gets UpdateAvailable.
 * Each adapter backs its own ListView inside a TabHost. Changing tabs updates the navbar label
 * and, on the updates tab, shows a placeholder when that adapter was empty at construction.
 * Tapping a row opens the details screen for the offer at that position.
 */
package com.fenvezo.engine.ui.screens;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.fenvezo.engine.R;
import com.fenvezo.engine.activities.MainActivity;
import com.fenvezo.engine.jni.RecommendedApp;
import com.fenvezo.engine.recommendedapps.RecommendedAppsController;
import com.fenvezo.engine.recommendedapps.RecommendedAppsInstallStatus;
import com.fenvezo.engine.ui.BaseScreen;
import com.fenvezo.engine.ui.LinearOffersAdapter;

import java.util.LinkedList;
import java.util.List;

public class OffersScreen extends BaseScreen
{
	public OffersScreen( final MainActivity serviceControllerActivity )
	{
		super( serviceControllerActivity );
		// The adapters receive the application context rather than the activity.
		context = serviceControllerActivity.getApplicationContext();
		serviceControllerActivity.setContentView( R.layout.offers_screen );

		makeNavbar();

		tabHost = (TabHost) serviceControllerActivity.findViewById( android.R.id.tabhost );
		// setup() must be called before adding tabs, because this TabHost is found by id rather
		// than hosted by a TabActivity.
		tabHost.setup();

		offersListViewAll = (ListView)serviceControllerActivity.findViewById( R.id.OffersListViewNew );
		offersListViewUpdates = (ListView)serviceControllerActivity.findViewById( R.id.OffersListViewUpdates );

		offersListNoUpdates = (LinearLayout)serviceControllerActivity.findViewById( R.id.OffersListNoUpdates );
		// The placeholder starts hidden because tab 0 is the All tab; only the tab listener ever
		// shows it.
		offersListNoUpdates.setVisibility( View.GONE );

		// Both adapters are built from this one list, so both read the same snapshot of offers.
		List<RecommendedApp> offers = new LinkedList<RecommendedApp>();
		RecommendedAppsController.getInstance( serviceControllerActivity ).snapshot( offers );
		linearOffersAdapterAll = new LinearOffersAdapter( context, offers, null );
		linearOffersAdapterUpdates = new LinearOffersAdapter( context, offers, RecommendedAppsInstallStatus.UpdateAvailable );

		offersListViewAll.setAdapter( linearOffersAdapterAll );
		offersListViewUpdates.setAdapter( linearOffersAdapterUpdates );

		Resources res = serviceControllerActivity.getResources();

		// All Tab
		TabHost.TabSpec spec1 = tabHost.newTabSpec( "OffersAll" )
		                       .setIndicator( res.getString( R.string.OfferStatusAll ),
		                                      res.getDrawable( R.drawable.all_apps ) )
		                       .setContent( R.id.OffersListViewNew );

		tabHost.addTab( spec1 );

		// Updates Tab
		updatesAvailable = linearOffersAdapterUpdates.getCount() > 0;
		TabHost.TabSpec spec2 = tabHost.newTabSpec( "OffersUpdates" )
		                       .setIndicator( res.getString( R.string.OfferStatusUpdateAvailable ),
		                                      res.getDrawable( R.drawable.update ) )
		                       .setContent( R.id.OffersListViewUpdates );

		tabHost.addTab( spec2 );

		// Tab 0 is selected before the listener is attached, so the label and placeholder are not
		// updated for the initial tab.
		tabHost.setCurrentTab( 0 );

		TabHost.OnTabChangeListener listener = new TabHost.OnTabChangeListener()
		{
			@Override
			public void onTabChanged( String tabId )
			{
				TextView ntl = (TextView)serviceControllerActivity.findViewById( R.id.NavbarLabel );

				// The navbar label may be absent from the layout
				if( ntl != null )
				{
					// Tabs are identified by the tag strings passed to newTabSpec above.
					if( "OffersUpdates".equals( tabId ) )
					{
						offersListNoUpdates.setVisibility( updatesAvailable ? View.GONE : View.VISIBLE );
						ntl.setText( R.string.OfferStatusUpdateAvailable );
					}
					else
					{
						offersListNoUpdates.setVisibility( View.GONE );
						ntl.setText( R.string.OfferStatusAll );
					}
				}
			}
		};

		tabHost.setOnTabChangedListener( listener );

		// Views and adapters are paired by index: entry i of one array belongs with entry i of the
		// other.
		ListView[] allListViews = new ListView[]
		{
			offersListViewAll,
			offersListViewUpdates,
		};

		LinearOffersAdapter[] allLinearOffersAdapters = new LinearOffersAdapter[]
		{
			linearOffersAdapterAll,
			linearOffersAdapterUpdates,
		};

		for( int i = 0; i < allListViews.length; i++ )
		{
			// The adapter is copied into a final local so that each anonymous listener captures
			// its own adapter rather than the loop index.
			final LinearOffersAdapter thisAdapter = allLinearOffersAdapters[i];
			allListViews[i].setOnItemClickListener
			(
				new AdapterView.OnItemClickListener()
				{
					@Override
					public void onItemClick( AdapterView<?> parent, View view, int position, long id )
					{
						// The position is looked up in the adapter bound to this list, so a row in
						// the updates tab opens the offer that this list shows; items that are not
						// RecommendedApp are ignored.
						Object item = thisAdapter.getItem( position );
						if( item instanceof RecommendedApp )
						{
							serviceControllerActivity.showOfferDetailsScreen( (RecommendedApp)item );
						}
					}
				}
			);
		}
	}

	@Override
	public int getScreenId()
	{
		return R.layout.offers_screen;
	}

	private Context context;
	private TabHost tabHost;
	private LinearOffersAdapter linearOffersAdapterAll;
	private LinearOffersAdapter linearOffersAdapterUpdates;
	private ListView offersListViewAll;
	private ListView offersListViewUpdates;
	private LinearLayout offersListNoUpdates;
	private boolean updatesAvailable;
}
