/*
 * Represents a category by its name alone. Equality, hashing and the shared comparator all look
 * only at the name, and offersForCategory collects the offers that Offer.hasCategory matches to
 * that name.
 */
package com.fenvezo.engine.offers;

import java.text.Collator;
import java.util.Comparator;
import java.util.List;

public class Category {
    private String name;
    
    /**
     * Orders names by collation from the default-locale Collator, so sorting follows that locale's
     * rules rather than raw character codes.
     */
    public static final Comparator<Category> comparator = new Comparator<Category>(){
        private final Collator collator = Collator.getInstance();
        @Override
        public int compare(Category object1, Category object2) {
            return collator.compare(object1.name, object2.name);
        }
    };
    
    /**
     * Appends to result without clearing it and keeps the source order.
     */
    public static void offersForCategory(Category category, List<Offer> source, List<Offer> result) {
        final String cat_name = category.getName();
        for (Offer offer : source) {
            if (Offer.hasCategory(offer, cat_name)) {
                result.add(offer);
            }
        }
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
    
    @Override
	public boolean equals(Object obj) {
    	if (obj instanceof Category) {
    		String obj_name = ((Category)obj).name;
    		// Two null names count as equal, and a null name never equals a non-null one.
    		if ((obj_name == null && this.name == null) || ((this.name != null) && this.name.equals(obj_name))) {
    			return true;
    		}
    	}
    	return false;
    }
    
    @Override
    public int hashCode() {
    	return name == null ? 0 : name.hashCode();
    }
    
    @Override
    public String toString() {
        return "(name=[" + name + "])";
    };
}
