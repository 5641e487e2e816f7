/*
 * Keeps a process-wide, in-memory copy of the recommended offers read from the sqlite database,
 * plus the sorted, distinct categories those offers use. update reloads both lists only when the
 * native side reports a modification newer than the last load. The count getters call update
 * first, so they return current data. The shared lists are replaced and read only while holding
 * the instance lock, and a separate static mutex guards creation of the singleton.
 */
package com.fenvezo.engine.recommendedapps;

import android.content.Context;

import com.fenvezo.engine.jni.RecommendedApp;
import com.fenvezo.engine.service.ServiceThread;
import com.fenvezo.engine.sqlite.RecommendedAppsDB;

import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * Controller class that reads the offers from the sqlite database.
 */
public class RecommendedAppsController {
    private static RecommendedAppsController INSTANCE = null;
    private final static Object mutex = new Object();

    /**
     * Fetch the RecommendedAppsController singleton instance
     *
     * @return RecommendedAppsController
     */
    public static RecommendedAppsController getInstance(Context context) {
        // Only the first call's Context is kept, and later calls ignore theirs; creation runs a
        // forced load while the mutex is held.
        synchronized (mutex) {
            if (INSTANCE == null) {
                INSTANCE = new RecommendedAppsController(context);
            }
            return INSTANCE;
        }
    }

    /**
     * Reset the RecommendedAppsController singleton instance
     *
     */
    public static void reset() {
        // Empties the existing instance instead of discarding it, so getInstance keeps returning
        // the same object, which reloads on its next update.
        synchronized (mutex) {
            if (INSTANCE != null) {
                INSTANCE.clear();
            }
        }
    }

    private Context context;

    private final List<RecommendedApp> offers = new LinkedList<RecommendedApp>();
    private final List<RecommendedAppsCategory> categories = new LinkedList<RecommendedAppsCategory>();
    /**
     * Native modification time taken at the last reload; clear sets it to -1 so the next update
     * reloads.
     */
    private volatile long lastOffersLoadTime = 0;

    private RecommendedAppsController(Context context) {
        this.context = context;
        update(true);
    }

    /**
     * Triggers an update of the available offers
     * return true if something was loaded, false otherwise
     *
     * @return true if something was loaded, false otherwise
     */
    public boolean update() {
        return update(false);
    }

    public boolean update(boolean force) {
        boolean result;
        long lastModificationTime = ServiceThread.nativeGetLastOffersModificationTime();
        // Skips reloading only when not forced, a modification time is known (non-zero) and the
        // last load is at least that recent. For example, a load at 500 against a modification at
        // 400 skips and returns true without looking at the lists. A modification at 600, a
        // modification time of 0, or a cleared load time of -1 all reload.
        if (!force && lastModificationTime != 0 && lastOffersLoadTime >= lastModificationTime) {
            result = true; // Nothing changed, go on
        } else {
            // A HashSet, with the name-based equals and hashCode, makes categories repeated across
            // offers collapse into one; two offers listing the same name yield a single category.
            Set<RecommendedAppsCategory> newCategories = new HashSet<RecommendedAppsCategory>();
            List<RecommendedApp> newOffers = RecommendedAppsDB.listRecommededApps(context);
            if (newOffers == null) {
                newOffers = new LinkedList<RecommendedApp>();
            }
            // An empty or missing database result leaves both lists empty after the swap below,
            // and update then returns false.
            boolean success = newOffers.size() > 0;

            lastOffersLoadTime = ServiceThread.nativeGetLastOffersModificationTime();
            for (RecommendedApp offer : newOffers) {
                for (String categoryName : offer.getCategories()) {
                    RecommendedAppsCategory category = new RecommendedAppsCategory();
                    category.setName(categoryName);
                    newCategories.add(category);
                }
            }

            // Both lists are cleared and refilled in one locked block, so readers never see offers
            // from one load with categories from another; categories are then sorted with the
            // collator comparator.
            synchronized (this) {
                offers.clear();
                categories.clear();
                if (success) {
                    offers.addAll(newOffers);
                    categories.addAll(newCategories);
                    Collections.sort(categories, RecommendedAppsCategory.comparator);
                }
            }

            synchronized (this) {
                result = offers.size() > 0;
            }
        }

        return result;
    }

    public synchronized void clear() {
        lastOffersLoadTime = -1;
        offers.clear();
        categories.clear();
    }

    public int getOffersCount() {
        update();

        int result;
        synchronized (this) {
            result = offers.size();
        }
        return result;
    }

    public int getCategoriesCount() {
        update();

        int result;
        synchronized (this) {
            result = categories.size();
        }
        return result;
    }

    /**
     * Appends the current offers to the caller's list under the lock; it neither calls update nor
     * clears the target list.
     */
    public void snapshot(List<RecommendedApp> offers) {
        synchronized (this) {
            offers.addAll(this.offers);
        }
    }

    /**
     * Linear search that returns the first offer whose identifier equals the argument, or null if
     * none does. The argument must not be null, since equals is called on it.
     */
    public synchronized RecommendedApp getOfferForIdentifier(final String identifier) {
        RecommendedApp result = null;
        if (offers != null) {
            for (RecommendedApp offer : offers) {
                if (identifier.equals(offer.getIdentifier())) {
                    result = offer;
                    break;
                }
            }
        }
        return result;
    }
}
