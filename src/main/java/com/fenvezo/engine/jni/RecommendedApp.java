/*
 * Models one recommended app offer. Its fields are filled through setters, a locale-aware name
 * comparator sorts offers, and two static methods convert between the three offer-type codes and
 * their labels. pack() checks that the fields an offer needs for its type are present. getIcon()
 * loads the icon lazily: on first use it reads and decodes the file at iconPath through
 * GetIconFromFile and caches the Bitmap in icon. toString() reuses whatDoesThisMean so the type
 * shows as a label rather than a number.
 */
package com.fenvezo.engine.jni;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.Collator;
import java.util.Comparator;

public class RecommendedApp {
    /**
     * Orders offers by name with the default-locale Collator, so accents and case follow that
     * locale's rules rather than raw char values.
     */
    public static final Comparator<RecommendedApp> comparator = new Comparator<RecommendedApp>() {
        private final Collator collator = Collator.getInstance();

        public int compare(final RecommendedApp offer1, final RecommendedApp offer2) {
            return collator.compare(offer1.getName(), offer2.getName());
        }
    };

    /**
     * Offer-type codes kept in offerType. whatDoesThisMean and whatIsTheCodeForThis convert
     * between these codes and their labels, and pack() applies different rules to each code.
     */
    public static final int TYPE_HOSTED = 1;
    public static final int TYPE_LINKED = 2;
    public static final int TYPE_DIRECT = 3;

    /**
     * Holds one of the TYPE_ codes. Until setOfferType is called it is 0, which matches none of
     * them, so pack() returns false and toString() shows UNKNOWN.
     */
    private int offerType;
    private String url;
    private String sha1;
    private String releaseDate;
    private String name;
    private String identifier;
    private String applicability;
    private String versionName;
    private int versionCode;
    private String description;
    private String criticality;
    private String publisher;
    private String[] categories;
    private int size;
    private String iconPath;
    /**
     * Cache filled by getIcon(). If setIcon supplies a Bitmap first, iconPath is never read.
     */
    private Bitmap icon;
    public long _id;

    /**
     * Exact, case-sensitive match against each entry of the offer's categories. The array and its
     * entries must be non-null, and an empty array gives false.
     */
    public static boolean hasCategory(final RecommendedApp offer, final String category) {
        for (String c : offer.getCategories()) {
            if (c.equals(category)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Maps a TYPE_ code to its label; any other value, including 0, gives UNKNOWN.
     */
    public static String whatDoesThisMean(final int type) {
        switch (type) {
            case TYPE_HOSTED:
                return "HOSTED";
            case TYPE_LINKED:
                return "LINKED";
            case TYPE_DIRECT:
                return "DIRECT";

        }
        return "UNKNOWN";
    }

    /**
     * Inverse of whatDoesThisMean that ignores case, so "linked" gives 2. An unrecognised label,
     * including UNKNOWN, gives -1, and type must be non-null.
     */
    public static int whatIsTheCodeForThis(final String type) {
        if (type.equalsIgnoreCase("DIRECT"))
            return TYPE_DIRECT;
        if (type.equalsIgnoreCase("LINKED"))
            return TYPE_LINKED;
        if (type.equalsIgnoreCase("HOSTED"))
            return TYPE_HOSTED;
        return -1;
    }

    public void setName(final String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setIdentifier(final String identifier) {
        this.identifier = identifier;
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setDescription(final String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public void setCriticality(final String criticality) {
        this.criticality = criticality;
    }

    public String getCriticality() {
        return criticality;
    }

    public void setPublisher(final String publisher) {
        this.publisher = publisher;
    }

    public String getPublisher() {
        return publisher;
    }

    public void setCategories(final String[] categories) {
        this.categories = categories;
    }

    public String[] getCategories() {
        return categories;
    }

    public void setOfferType(final int type) {
        this.offerType = type;
    }

    public int getOfferType() {
        return offerType;
    }

    public void setUrl(final String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public void setSize(final int size) {
        this.size = size;
    }

    public int getSize() {
        return size;
    }

    public void setVersionName(final String versionName) {
        this.versionName = versionName;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setReleaseDate(final String releaseDate) {
        this.releaseDate = releaseDate;
    }

    public String getReleaseDate() {
        return releaseDate;
    }

    public void setSha1(final String sha1) {
        this.sha1 = sha1;
    }

    public String getSha1() {
        return sha1;
    }

    public void setIconPath(final String iconPath) {
        this.iconPath = iconPath;
    }

    public String getIconPath() {
        return iconPath;
    }

    public void setIcon(final Bitmap icon) {
        this.icon = icon;
    }

    public Bitmap getIcon() {
        // A failed load leaves icon null, so each later call with iconPath set tries the file
        // again.
        if ((icon == null) && (iconPath != null)) { //no icon loaded yet
            icon = GetIconFromFile(getIconPath());
        }
        return icon;
    }

    public void setApplicability(final String applicability) {
        this.applicability = applicability;
    }

    public String getApplicability() {
        return applicability;
    }

    public void setVersionCode(final int versionCode) {
        this.versionCode = versionCode;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public String toString() {
        return "(offerType=[" + whatDoesThisMean(offerType) + "], name=[" + getName() + "], identifier=[" + getIdentifier() + "], url=[" + getUrl() + "], applicability=[" + getApplicability() + "])";
    }

    /**
     * Reads fields only and changes none. Returns true only when name, identifier and url are
     * non-empty and the type is known; HOSTED offers also need a non-empty sha1. Example: a LINKED
     * offer with those three fields passes without a sha1, but the same offer with offerType set
     * to 1 fails until sha1 is set.
     */
    public boolean pack() {
        boolean result = true;
        if (name == null || name.length() == 0) { // name	
            return false;
        }
        if (identifier == null || identifier.length() == 0) { //identifier	
            return false;
        }

        if (url == null || url.length() == 0) { //link	
            return false;
        }

        // LINKED and DIRECT need nothing beyond the common checks. Any other code, such as an
        // unset 0, reaches the last branch and fails.
        if (offerType == TYPE_HOSTED) {
            if (sha1 == null || sha1.length() == 0) { //sha1	
                return false;
            }
        } else if (offerType == TYPE_LINKED) {
            result = true;
        } else if (offerType == TYPE_DIRECT) {
            result = true;
        } else {
            result = false;
        }

        return result;
    }

    /**
     * Loads an icon for a RecommendedApp from a file specified by a path
     * @param filename The file containing the icon as a BASE64 encoded string
     * @return The Bitmap representing the app icon or null if an error occurs
     */
    private static Bitmap GetIconFromFile(String filename) {
        Bitmap result = null;
        FileInputStream fis = null;
        byte[] memblock = null;
        String base64 = null;
        byte[] base64binary = null;
        try {
            // A missing file counts as no icon rather than an error, so nothing is logged.
            File file = new File(filename);
            if (!file.exists())
                return null;

            fis = new FileInputStream(file);
            // The whole file goes into one buffer sized by available() and is then read as UTF-8
            // text holding Base64.
            memblock = new byte[fis.available()];
            fis.read(memblock);
            base64 = new String(memblock, "UTF-8");
            // Malformed Base64 throws IllegalArgumentException, which is caught below.
            // BitmapFactory.decodeByteArray returns null when the bytes are not a decodable image,
            // so result can still be null.
            base64binary = Base64.decode(base64, Base64.DEFAULT);
            if (base64binary != null) {
                Bitmap bm = BitmapFactory.decodeByteArray(base64binary, 0, base64binary.length); //icon
                result = bm; //save the icon.
            } else {
                Log.w("[TEM]", "[Offers] Could not decode base64.");
            }

        } catch (UnsupportedEncodingException e) {
            Log.w("[TEM]", "[Offers] Could not load UTF-8 encoding.", e);
        } catch (IOException e) {
            Log.w("[TEM]", "[Offer] IOException reading file [" + filename + "]", e);
        } catch (IllegalArgumentException e) {
            Log.w("[TEM]", "[Offers] Could not decode base64.", e);
        } finally {
            // Closes the stream on every path that opened it, including after a caught exception.
            // A close failure is only logged and leaves result unchanged.
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    Log.w("[TEM]", "[Offer] Could not close read stream for file [" + filename + "]", e);
                }
            }
        }
        return result;
    }

}
