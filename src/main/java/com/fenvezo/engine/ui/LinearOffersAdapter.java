/*
 * Builds the rows of a list of recommended app offers, grouped under category header rows. The
 * constructor checks each offer against the installed packages and keeps the ones that match the
 * requested install state. It records each kept offer's state in offersStateMap, then groups the
 * offers by category and flattens them into displayElements, each header String followed by that
 * category's offers. getView reads displayElements by position and styles each row as a header or
 * an offer, taking an offer's colours from its stored state. The list does not change after
 * construction.
 */
package com.fenvezo.engine.ui;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvezo.engine.R;
import com.fenvezo.engine.jni.RecommendedApp;
import com.fenvezo.engine.recommendedapps.RecommendedAppsInstallStatus;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class LinearOffersAdapter extends BaseAdapter
{

	/**
	 * Used for resources, the package manager, the layout inflater and strings.
	 */
	private Context                                 context;
	/**
	 * Category names (String) mixed with RecommendedApp rows; getView tells them apart with
	 * instanceof, so no other type may be added.
	 */
	private ArrayList<Object>                       displayElements;
	/**
	 * Keyed by identifier joined with version code, so "com.example.app" with version 7 gives
	 * "com.example.app7"; filled only for offers the constructor keeps.
	 */
	private Map<String, RecommendedAppsInstallStatus> offersStateMap;
	private int                                     categoryBgColor;

	public LinearOffersAdapter( Context context, List<RecommendedApp> allOffers, RecommendedAppsInstallStatus offerInstallStatus )
	{
		this.context = context;

		categoryBgColor = context.getResources().getColor( R.color.CategoryBackgroundColor );

		// Filter the offers
		LinkedList<RecommendedApp> offers = new LinkedList<RecommendedApp>();
		offersStateMap = new HashMap<String, RecommendedAppsInstallStatus>();

		PackageManager packageManager = context.getPackageManager();

		// exclude apps not belongs to this state
		for (RecommendedApp offer : allOffers)
		{
			PackageInfo pi = null;
			boolean add = false;

			try
			{
				// A missing package throws NameNotFoundException, which leaves pi null and counts
				// as not installed.
				pi = packageManager.getPackageInfo( offer.getIdentifier(), 0 );
			}
			catch (PackageManager.NameNotFoundException e)
			{
			}
			RecommendedAppsInstallStatus offerStatus = null;

			// With no filter every offer is kept and its state is derived: no package gives
			// Available, installed versionCode 7 against offer version 7 gives Installed, and
			// installed 5 against offer 7 gives UpdateAvailable.
			if ( offerInstallStatus == null )
			{
				add = true;
				if (pi == null)
					offerStatus = RecommendedAppsInstallStatus.Available;
				else if (pi != null && pi.versionCode >= offer.getVersionCode() )
					offerStatus = RecommendedAppsInstallStatus.Installed;
				else
					offerStatus = RecommendedAppsInstallStatus.UpdateAvailable;
			}
			else
			{
				// With a filter only offers whose installed state matches it are kept, and the
				// filter itself becomes their recorded state.
				switch ( offerInstallStatus )
				{
					case Available :
						if (pi == null)
							add = true;
						else
							add = false;
						break;

					case Installed :
						if (pi != null && pi.versionCode >= offer.getVersionCode() )
							add = true;
						else
							add = false;
						break;


					case UpdateAvailable :
						if (pi != null && pi.versionCode < offer.getVersionCode() )
							add = true;
						else
							add = false;
						break;

				}
				offerStatus = offerInstallStatus;
			}

			if ( add )
			{
				offers.add( offer );
				// Each kept offer gets a non-null state under the same key that getView later
				// looks up.
				offersStateMap.put( offer.getIdentifier() + offer.getVersionCode(), offerStatus );
			}
		}

		HashMap<String, LinkedList<RecommendedApp>> byCategory = new HashMap<String, LinkedList<RecommendedApp>>();

		for (RecommendedApp offer : offers)
		{
			// An offer listed under two categories appears in both groups; an offer with null
			// categories gets no row at all.
			String[] cats = offer.getCategories();
			if (cats != null)
			{
				for (String c : cats)
				{
					LinkedList<RecommendedApp> forThisCategory = byCategory.get( c );
					if (forThisCategory == null)
					{
						forThisCategory = new LinkedList<RecommendedApp>();
						byCategory.put( c, forThisCategory );
					}
					forThisCategory.addLast( offer );
				}
			}
		}

		displayElements = new ArrayList<Object>();
		LinkedList<String> keys = new LinkedList<String>( byCategory.keySet() );
		// Collator orders the header names by locale rules rather than by raw character codes.
		Collections.sort( keys, Collator.getInstance() );
		for (String key : keys)
		{
			displayElements.add( key ); // The category itself
			LinkedList<RecommendedApp> offersForThisCategory = byCategory.get( key );
			// Offers inside a category are ordered by RecommendedApp.comparator.
			Collections.sort( offersForThisCategory, RecommendedApp.comparator );
			for (RecommendedApp o : offersForThisCategory)
			{
				displayElements.add( o );
			}
		}
	}

	@Override
	public int getCount()
	{
		return displayElements.size();
	}

	@Override
	public Object getItem( int position )
	{
		return displayElements.get( position );
	}

	@Override
	public long getItemId( int position )
	{
		// The position doubles as the id, which holds because displayElements never changes after
		// construction.
		return position;
	}

	@Override
	public View getView( int position, View convertView, ViewGroup parent )
	{
		LinearOfferViewHolder currHRow = null;

		// Rows are recycled between headers and offers, so the holder caches the child views, and
		// each branch below resets every property the other branch changes.
		if (convertView == null)
		{
			LayoutInflater layoutInflator = (LayoutInflater) context
			     .getSystemService( Context.LAYOUT_INFLATER_SERVICE );
			convertView = layoutInflator.inflate( R.layout.linear_offer_layout, null );
			currHRow = new LinearOfferViewHolder();
			currHRow.rootView = (LinearLayout) convertView.findViewById( R.id.LinearOfferRootView );
			currHRow.offerName = (TextView) convertView.findViewById( R.id.LinearOfferName );
			currHRow.offerPublisher = (TextView) convertView.findViewById( R.id.LinearOfferPublisher );
			currHRow.offerIcon = (ImageView) convertView.findViewById( R.id.LinearOfferIcon );
			currHRow.arrow = (ImageView) convertView.findViewById( R.id.LinerOfferForwardImageView );
			convertView.setTag( currHRow );
		}
		else
		{
			currHRow = (LinearOfferViewHolder) convertView.getTag();
		}

		Object object = displayElements.get( position );
		if (object instanceof String)
		{
			// We have a category
			String category = (String) object;
			// Header rows hide the icon, publisher and arrow and show the name in bold black; the
			// offer branch makes those views visible again.
			currHRow.offerIcon.setVisibility( View.GONE );
			currHRow.offerPublisher.setVisibility( View.GONE );
			currHRow.offerName.setText( category );
			currHRow.offerName.setTextColor( 0xff000000 );
			currHRow.offerName.setTypeface( Typeface.DEFAULT_BOLD );
			currHRow.arrow.setVisibility( View.GONE );
			// We want a different layout for categories
			currHRow.rootView.setBackgroundColor( categoryBgColor );
		}
		else
		{
			// Regular offer
			RecommendedApp offer = (RecommendedApp) object;

			// Never null for a displayed offer, since the constructor stored a state for each
			// offer it kept.
			RecommendedAppsInstallStatus status = offersStateMap.get( offer.getIdentifier() + offer.getVersionCode() );

			// Available shows bold black, UpdateAvailable bold dark red, and any other state plain
			// grey, all as opaque ARGB colours.
			if ( status.equals( RecommendedAppsInstallStatus.Available ))
			{
				currHRow.offerName.setTextColor( 0xff000000 );
				currHRow.offerName.setTypeface( Typeface.DEFAULT_BOLD );
				currHRow.offerPublisher.setTextColor( 0xff000000 );
				currHRow.offerPublisher.setTypeface( Typeface.DEFAULT_BOLD );
			}
			else if ( status.equals( RecommendedAppsInstallStatus.UpdateAvailable ))
			{
				currHRow.offerName.setTextColor( 0xffaa0000 );
				currHRow.offerName.setTypeface( Typeface.DEFAULT_BOLD );
				currHRow.offerPublisher.setTextColor( 0xffaa0000 );
				currHRow.offerPublisher.setTypeface( Typeface.DEFAULT_BOLD );
			}
			else
			{
				currHRow.offerName.setTextColor( 0xff777777 );
				currHRow.offerName.setTypeface( Typeface.DEFAULT );
				currHRow.offerPublisher.setTextColor( 0xff777777 );
				currHRow.offerPublisher.setTypeface( Typeface.DEFAULT );
			}
			currHRow.arrow.setVisibility( View.VISIBLE );
			// Replaces the flat category colour that a recycled header row may have set.
			currHRow.rootView.setBackgroundResource( R.drawable.offers_button );

			// offer icon
			currHRow.offerIcon.setVisibility( View.VISIBLE );
			currHRow.offerPublisher.setVisibility( View.VISIBLE );

			Bitmap bitmap = offer.getIcon();
			if (bitmap != null)
			{
				currHRow.offerIcon.setImageBitmap( bitmap );
			}
			else
			{
				// Falls back to the platform's default app icon when the offer has no bitmap.
				currHRow.offerIcon.setImageResource( android.R.drawable.sym_def_app_icon );
			}

			// What name do we use
			if (offer.getOfferType() == 1)
				currHRow.offerName.setText( offer.getName() );
			else if (offer.getOfferType() == 3)
				currHRow.offerName.setText( offer.getName() );
			else
				currHRow.offerName.setText( offer.getName() + " " + context.getString( R.string.OfferDetailsMarketKeyword ) );

			currHRow.offerPublisher.setText( offer.getPublisher() );

		}
		return convertView;
	}


	/**
	 * Holds a row's child views so that a recycled row needs no findViewById calls.
	 */
	static class LinearOfferViewHolder
	{
		public TextView      offerName;
		public TextView      offerPublisher;
		public LinearLayout  rootView;
		public ImageView     offerIcon;
		public ImageView     arrow;
	}

}
