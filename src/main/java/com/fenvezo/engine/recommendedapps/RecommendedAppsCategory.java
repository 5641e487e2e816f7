/*
 * Models an offer category that is identified only by its name. Equality and hashing use that
 * name, so duplicate categories collapse in hash sets. A static helper filters a list of offers
 * down to those tagged with a given category, and a locale-aware comparator sorts categories by
 * name.
 */
package com.fenvezo.engine.recommendedapps;

import com.fenvezo.engine.jni.RecommendedApp;

import java.text.Collator;
import java.util.Comparator;
import java.util.List;

/**
 * Represents a single category
 */
public class RecommendedAppsCategory {
    /**
     * Appends to the caller's output list every offer that RecommendedApp.hasCategory matches
     * against this category's name, in input order. The output list is not cleared first, so
     * repeated calls accumulate.
     */
    public static void offersForCategory(RecommendedAppsCategory category, List<RecommendedApp> allOffers, List<RecommendedApp> offersForThisCategory) {
        String categoryName = category.getName();
        for (RecommendedApp offer : allOffers) {
            if (RecommendedApp.hasCategory(offer, categoryName)) {
                offersForThisCategory.add(offer);
            }
        }
    }

    private String name;

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        boolean result = false;
        // Two categories with null names count as equal, which matches hashCode returning 0 for a
        // null name.
        if (o instanceof RecommendedAppsCategory) {
            String otherName = ((RecommendedAppsCategory)o).name;
            if (otherName == null && name == null) {
                result = true;
            } else if (name != null && name.equals(otherName)) {
                result = true;
            }
        }
        return result;
    }

    @Override
    public int hashCode() {
        return name == null ? 0 : name.hashCode();
    }

    @Override
    public String toString() {
        return "(name=[" + name + "])";
    }

    public static final Comparator<RecommendedAppsCategory> comparator = new Comparator<RecommendedAppsCategory>() {
        // One Collator for the default locale is created with the comparator and shared by every
        // comparison, so order follows the locale's rules rather than raw char codes.
        private final Collator collator = Collator.getInstance();

        public int compare(RecommendedAppsCategory cat1, RecommendedAppsCategory cat2) {
            return collator.compare(cat1.name, cat2.name);
        }
    };
}
