package com.fenvezo.engine.offers;

import com.fenvezo.engine.app.ApplicationPaths;
import com.fenvezo.engine.service.ServiceThread;

import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * Offers Controller
 */
public class OffersController {
	private static final Object mutex = new Object();
	private static OffersController INSTANCE;

	private final List<Offer> offers;
	private final List<Category> categories;

	// The last time the offers were loaded.
	// This is zero if offers have never been loaded, -1 after
	// clear(), or otherwise the value of
	// nativeGetLastOffersModificationTime() when loaded.
	private volatile long lastOffersLoadTime;

	public static OffersController getInstance() {
		synchronized(mutex) {
			if (INSTANCE == null) INSTANCE = new OffersController();
			return INSTANCE;
		}
	}

	public static void reset() {
		synchronized(mutex) {
			INSTANCE.clear();
		}
	}

	private OffersController() {
		lastOffersLoadTime = 0;
		offers = new LinkedList<Offer>();
		categories = new LinkedList<Category>();
		// Loads eagerly, so the first getInstance() call waits for the native load.
		update(true);
	}

	/**
	 * Does modification time check before update.
	 * 
	 * This method is thread-safe and may be called from multiple
	 * threads in concert.
	 * 
	 * @return true if there are offers.
	 */
	public boolean update() {
		return update(false);
	}

	/**
	 * Update offers, forcing update to occur even if modification time is
	 * not updated when "force" is set to true.
	 * 
	 * This method is thread-safe and may be called from within multiple
	 * threads in concert.
	 * 
	 * @param force If true, forces an update.
	 * @return true if there are offers.
	 */
	public boolean update(boolean force) {
		long time = ServiceThread.nativeGetLastOffersModificationTime();
		
		// Without force, a reload is skipped when the native time is nonzero and not newer than
		// the last load. A time of zero always reloads, and after clear() (-1) any positive time
		// reloads.
		if (!force && (time != 0 && lastOffersLoadTime >= time)) return true;

		List<Offer> tmp = new LinkedList<Offer>();
		Set<Category> categories = new HashSet<Category>();

		boolean success = ServiceThread.nativeAppOffers(ApplicationPaths.getFilesPath(), tmp);
		lastOffersLoadTime = ServiceThread.nativeGetLastOffersModificationTime();
		
		for (Offer o : tmp) {
			for (String c : o.getCategoriesStr()) {
				Category category = new Category();
				category.setName(c);
				categories.add(category);
			}
		}

		// The native load and category building run outside the lock. Both lists are replaced
		// under one lock, so readers see either the old or the new contents. A failed load leaves
		// both lists empty.
		synchronized(this) {
			offers.clear();
			this.categories.clear();
			if (success) {
				offers.addAll(tmp);
				this.categories.addAll(categories);
				Collections.sort(this.categories, Category.comparator);
			}
		}

		synchronized(this) {
			return offers.size() > 0;
		}
	}

	public synchronized void clear() {
		lastOffersLoadTime = -1;
		offers.clear();
		categories.clear();
	}
	
	public int getOffersCount() {
		// Each count may trigger a reload first.
		update();
		synchronized(this) {
			return offers.size();
		}
	}

	public int getCategoriesCount() {
		update();
		synchronized(this) {
			return categories.size();
		}
	}
	
	public void snapshot(List<Offer> data) {
		synchronized(this) {
			// Copies references under the lock so the caller can iterate without holding it.
			data.addAll(offers);
		}
	}
	
	public synchronized Offer getOfferForIdentifier(String identifier) {
		if (offers == null) return null;
		
		for (Offer offer : offers) {
			if (identifier.equals(offer.getIdentifierStr())) return offer;
		}
		
		return null;
	}
}
