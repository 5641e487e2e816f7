/*
 * Shows the offers list as two tabs. One lists every offer, and the other uses an adapter built
 * with UpdateAvailable as its status argument, where the full list passes null. The constructor
 * reads OffersController's offers and the installed packages once and gives both to the two
 * LinearOffersAdapter instances, each bound to its own ListView. Whether any updates exist is
 * computed once, and tab changes use it to swap the navbar label and the empty-updates
 * placeholder. Tapping a row asks the activity to show that offer's details.
 */
package com.fenvezo.engine.ui;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.fenvezo.engine.R;
import com.fenvezo.engine.app.ServiceControllerActivity;
import com.fenvezo.engine.offers.Offer;
import com.fenvezo.engine.offers.OfferInstallStatus;
import com.fenvezo.engine.offers.OffersController;

import java.util.LinkedList;
import java.util.List;

public class OffersScreen extends BaseScreen {
	/**
	 * Application context, used for the package manager and for constructing both adapters.
	 */
	private Context context;

	private TabHost tabHost;

	private ListView offersListViewAll;
	private ListView offersListViewUpdates;

	private LinearOffersAdapter linearOffersAdapterAll;
	private LinearOffersAdapter linearOffersAdapterUpdates;
	
	private LinearLayout offersListNoUpdates;

	private boolean updatesAvailable;
	
	public OffersScreen(final ServiceControllerActivity serviceControllerActivity) {
		super(serviceControllerActivity);
		context = serviceControllerActivity.getApplicationContext();

		serviceControllerActivity.setContentView(R.layout.offers_screen);
		makeNavbar();
		
		tabHost = (TabHost) serviceControllerActivity.findViewById(android.R.id.tabhost);
		// setup() is required before addTab when the TabHost is found with findViewById rather
		// than hosted by a TabActivity.
		tabHost.setup();
		
		offersListViewAll = (ListView) serviceControllerActivity.findViewById(R.id.OffersListViewNew);
		offersListViewUpdates = (ListView) serviceControllerActivity.findViewById(R.id.OffersListViewUpdates);
		
		offersListNoUpdates = (LinearLayout) serviceControllerActivity.findViewById(R.id.OffersListNoUpdates);
		// Starts hidden because the first tab, showing all offers, is selected below.
		offersListNoUpdates.setVisibility(View.GONE);


		// Flags value 0 requests basic package info only, and this one list is shared by both
		// adapters.
		List<PackageInfo> installedApps = context.getPackageManager().getInstalledPackages(0);
		List<Offer> offers = new LinkedList<Offer>();
		// The controller fills this local list, and both adapters receive the same list instance.
		OffersController.getInstance().snapshot(offers);
		linearOffersAdapterAll = new LinearOffersAdapter(context, installedApps, offers, null);
		linearOffersAdapterUpdates = new LinearOffersAdapter(context, installedApps, offers, OfferInstallStatus.UpdateAvailable);

		offersListViewAll.setAdapter(linearOffersAdapterAll);
		offersListViewUpdates.setAdapter(linearOffersAdapterUpdates);

		// tab list offers
		final Resources res = serviceControllerActivity.getResources();
		tabHost.addTab(tabHost.newTabSpec("OffersAll")
				.setIndicator(res.getString(R.string.OfferStatusAll), res.getDrawable(R.drawable.all_apps))
				.setContent(R.id.OffersListViewNew));

		// Read after the updates adapter is built, so the count reflects its UpdateAvailable
		// argument. The value is not recomputed afterwards.
		updatesAvailable = (linearOffersAdapterUpdates.getCount() > 0);
		
		tabHost.addTab(tabHost.newTabSpec("OffersUpdates")
				.setIndicator(res.getString(R.string.OfferStatusUpdateAvailable), res.getDrawable(R.drawable.update))
				.setContent(R.id.OffersListViewUpdates));
		tabHost.setCurrentTab(0);

		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				// The navbar label is looked up on each tab change, and nothing is updated if the
				// current layout lacks it.
				TextView navbarLabel = (TextView) serviceControllerActivity.findViewById(R.id.NavbarLabel);
				if (navbarLabel != null) {
					if ("OffersUpdates".equals(tabId)) {
						// On the updates tab the placeholder is visible only when the count was
						// zero; for example, a count of 0 gives VISIBLE and a count of 3 gives
						// GONE.
						offersListNoUpdates.setVisibility(!updatesAvailable ? View.VISIBLE : View.GONE);
						navbarLabel.setText(R.string.OfferStatusUpdateAvailable);
					} else {
						offersListNoUpdates.setVisibility(View.GONE);
						navbarLabel.setText(R.string.OfferStatusAll);
					}
				}
			}
		});

		// offer click listeners
		final ListView[] offersListViews = new ListView[] {  offersListViewAll, offersListViewUpdates };
		final LinearOffersAdapter[] linearOffersAdapters = new LinearOffersAdapter[] {  linearOffersAdapterAll, linearOffersAdapterUpdates };
 		// Index i pairs each ListView with its own adapter, so a clicked position is resolved
 		// against the list it came from.
 		for (int i=0; i<linearOffersAdapters.length; i++) {
 			// Copied into a final local so the anonymous listener can capture this iteration's
 			// adapter.
 			final LinearOffersAdapter linearOffersAdapter = linearOffersAdapters[i];
			offersListViews[i].setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(	AdapterView<?> parent,
														View view,
														int position,
														long id) {
					Object selectedItem = linearOffersAdapter.getItem(position);
					// Items that are not Offer instances are ignored, so clicking them does
					// nothing.
					if (selectedItem instanceof Offer) {
						Offer selectedOffer = (Offer) selectedItem;
						serviceControllerActivity.showOfferDetailsScreen(selectedOffer);				
					}
				}
			});
		}
	}

	/**
	 * Identified by the layout id this screen inflates, matching how the details screen reports
	 * its id.
	 */
	@Override
	public int getScreenId() {
		return R.layout.offers_screen;
	}

}
