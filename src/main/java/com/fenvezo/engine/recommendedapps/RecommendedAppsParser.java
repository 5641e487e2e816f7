/*
 * Reads a JSON offers file from disk into one string, then walks the array at offeredApps.android
 * and turns each element into a RecommendedApp through processOffer. processOffer fills one offer
 * and collects its category names, and base64toIcon turns an embedded icon string into a Bitmap. A
 * bad element is skipped on its own, but a missing or unreadable file, an unknown encoding or a
 * malformed top level makes the whole parse return false. Results are appended to the caller's
 * list and set, so a JSON error thrown partway through the array returns false with the earlier
 * offers already added.
 */
package com.fenvezo.engine.recommendedapps;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.util.Log;

import com.fenvezo.engine.jni.RecommendedApp;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecommendedAppsParser {
    /**
     * Returns true once the array has been walked, even when it is empty or every offer was
     * rejected, so the caller must check the list to tell whether anything was loaded.
     */
    public static boolean parseOffersJson(File offersJson, List<RecommendedApp> offers, Set<RecommendedAppsCategory> categories) {
        if (!offersJson.exists() || !offersJson.canRead()) {
            Log.w("[TEM]", "[OffersParser] File [" + offersJson.getAbsolutePath() + "] does not exist or cannot be read");
            return false;
        }
        
        // The 64 KiB size is only the starting capacity; the stream grows as needed, so files of
        // any size are read in full.
        ByteArrayOutputStream baos = new ByteArrayOutputStream(1024 * 64);
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(offersJson);
            final int bufferLength = 1024 * 64;
            byte[] data = new byte[bufferLength];
            int numBytes = 0;
            // Each read may fill only part of the buffer, so exactly numBytes are copied; -1 marks
            // the end of the file.
            while ((numBytes = fis.read(data)) != -1) {
                baos.write(data, 0, numBytes);
            }
        } catch (IOException e) {
            Log.w("[TEM]", "[OffersParser] Got an IOException while reading [" + offersJson.getAbsolutePath() + "]", e);
            return false;
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    Log.w("[TEM]", "[OffersParser] Could not close read stream for file [" + offersJson.getAbsolutePath() + "]", e);
                }
            }
        }
        
        
        String offersText;
        try {
            byte[] offersTextBytes = baos.toByteArray();
            // The bytes are decoded only after the whole file is buffered, so a multi-byte UTF-8
            // character split across two 64 KiB reads is still decoded correctly.
            offersText = new String(offersTextBytes, JSON_ENCODING);
        } catch (UnsupportedEncodingException e) {
            Log.w("[TEM]", "[OffersParser] Could not load " + JSON_ENCODING + " encoding.", e);
            return false;
        }
        
        try {
            JSONObject root             = new JSONObject(offersText);
            // A missing offeredApps key counts as a failed parse, not as an empty list of offers.
            if (!root.has(OFFERED_APP_TAG)) {
                Log.w("[TEM]", "[OffersParser] JSON file does not have a " + OFFERED_APP_TAG + " element");
                return false;
            }

            JSONObject recommendedApps  = root.getJSONObject(OFFERED_APP_TAG);
            if (!recommendedApps.has(OFFERED_APP_ANDROID_TAG)) {
                Log.w("[TEM]", "[OffersParser] JSON file does not have a " + OFFERED_APP_TAG + "." + OFFERED_APP_ANDROID_TAG +  " element");
                return false;
            }

            JSONArray recommendedAppArray = recommendedApps.getJSONArray(OFFERED_APP_ANDROID_TAG);    
            int totalApps = recommendedAppArray.length();

            for (int i = 0; i < totalApps; ++i) {
                JSONObject appJson = recommendedAppArray.getJSONObject(i);
                RecommendedApp offer = new RecommendedApp();

                // Each offer gets its own category set, which is merged into the caller's set only
                // after processOffer accepts the offer, so a rejected offer contributes no
                // categories.
                Set<RecommendedAppsCategory> offerCategories = new HashSet<RecommendedAppsCategory>();

                if (!processOffer(appJson, offer, offerCategories)) {
                    continue;
                }

                offers.add(offer);
                categories.addAll(offerCategories);
            }

            return true;
        } catch (JSONException e) {
            Log.w("[TEM]", "[OffersParser] Got a JSON error processing [" + offersJson.getAbsolutePath() + "] file", e);
            return false;
        } catch (RuntimeException e) {
            Log.w("[TEM]", "[OffersParser] Got an error processing [" + offersJson.getAbsolutePath() + "] file", e);
            return false;
        }
    }
    
    /**
     * name, identifier, description, publisher and the category array are required, since
     * getString and getJSONArray throw JSONException when a key is missing; criticality and
     * applicability are optional. The offer type comes from the first key present in the order
     * hosted (1), linked (2), direct (3). If none of them is present, no type, URL or size is set,
     * and pack() decides whether the offer is kept.
     */
    private static boolean processOffer(JSONObject offerJson, RecommendedApp offer, Set<RecommendedAppsCategory> categories) {
        boolean success = true;
        try {           
            offer.setName(offerJson.getString(NAME_TAG));
            offer.setIdentifier(offerJson.getString(IDENTIFIER_TAG));
            offer.setDescription(offerJson.getString(DESCRIPTION_TAG));
            if (offerJson.has(CRITICALITY_TAG)) {
                offer.setCriticality(offerJson.getString(CRITICALITY_TAG));
            }
            offer.setPublisher(offerJson.getString(PUBLISHER_TAG));
            if (offerJson.has(APPLICABILITY_TAG)) {
                offer.setApplicability(offerJson.getString(APPLICABILITY_TAG));
            }
            // An element that has both "hosted" and "direct" is read as hosted only, and the
            // direct block is ignored.
            if (offerJson.has(HOSTED_TAG)) {
                offer.setOfferType(1);
                JSONObject hostedJson = offerJson.getJSONObject(HOSTED_TAG);

                offer.setSha1(hostedJson.getString(SHA1_TAG));
                offer.setSize(hostedJson.getInt(SIZE_TAG));
                offer.setUrl(hostedJson.getString(URL_TAG));
                if (hostedJson.has(ICON_TAG)) {
                    offer.setIcon(base64toIcon(hostedJson.getString(ICON_TAG)));
                }
                offer.setReleaseDate(hostedJson.getString(RELEASE_DATE_TAG));
                offer.setVersionName(hostedJson.getString(VERSION_TAG));
                if (hostedJson.has(VERSION_CODE_TAG)) {
                    offer.setVersionCode(hostedJson.getInt(VERSION_CODE_TAG));
                }
            } else if (offerJson.has(LINKED_TAG)) {
                offer.setOfferType(2);
                JSONObject linkedJson = offerJson.getJSONObject(LINKED_TAG);
                
                offer.setUrl(linkedJson.getString(URL_TAG));
                if (linkedJson.has(ICON_TAG)) {
                    offer.setIcon(base64toIcon(linkedJson.getString(ICON_TAG)));
                }
            } else if (offerJson.has(DIRECT_TAG)) {
                offer.setOfferType(3);
                JSONObject directJson = offerJson.getJSONObject(DIRECT_TAG);
                
                offer.setSize(directJson.getInt(SIZE_TAG));
                offer.setUrl(directJson.getString(URL_TAG));
                if (directJson.has(ICON_TAG)) {
                    offer.setIcon(base64toIcon(directJson.getString(ICON_TAG)));
                }
                offer.setReleaseDate(directJson.getString(RELEASE_DATE_TAG));
                offer.setVersionName(directJson.getString(VERSION_TAG));
                // No version code tag for direct or linked
            }
            
            // The category names go both into the offer as a plain string array and into the
            // per-offer set as RecommendedAppsCategory objects.
            JSONArray categoriesJson = offerJson.getJSONArray(OFFERED_APP_CATEGORIES_TAG);
            int totalCategories = categoriesJson.length();
            String[] categoriesArray = new String[totalCategories];
            
            for (int i = 0; i < totalCategories; ++i) {
                String category = categoriesJson.getString(i);
                categoriesArray[i] = category;
                
                RecommendedAppsCategory categoryObject = new RecommendedAppsCategory();
                categoryObject.setName(category);
                categories.add(categoryObject);
            }
            
            offer.setCategories(categoriesArray);
            // pack() makes the final decision on the offer; when it returns false, the offer and
            // the categories gathered above are dropped by the caller.
            success = offer.pack();
            if (!success) {
                Log.i("[TEM]", "[OffersParser] Could not pack offer [" + offer.toString() + "] from JSON [" + offerJson.toString() + "]");
                success = false;
            }
        } catch (JSONException e) {
            Log.w("[TEM]", "[OffersParser] Got a JSON error processing an offer [" + offerJson.toString() + "]", e);
            success = false;
        } catch (RuntimeException e) {
            Log.w("[TEM]", "[OffersParser] Got an error processing an offer [" + offerJson.toString() + "]", e);
            success = false;
        }
        
        return success;
    }
    
    private static Bitmap base64toIcon(String base64icon) {
        // Android's Base64.decode throws IllegalArgumentException on malformed input; processOffer
        // catches it as a RuntimeException, so a bad icon string rejects the whole offer.
        byte[] iconBytes = Base64.decode(base64icon, Base64.DEFAULT);
        if (iconBytes == null) {
            return null;
        }

        // decodeByteArray returns null when the bytes are not a decodable image, so the offer can
        // end up with a null icon.
        return BitmapFactory.decodeByteArray(iconBytes, 0, iconBytes.length);
    }
    
    /**
     * Charset used to turn the buffered file bytes into text before JSON parsing.
     */
    private static final String JSON_ENCODING                = "UTF-8";
    
    private static final String OFFERED_APP_TAG              = "offeredApps";
    private static final String OFFERED_APP_ANDROID_TAG      = "android";
    
    private static final String OFFERED_APP_CATEGORIES_TAG   = "category";
    
    private static final String NAME_TAG                     = "name";
    private static final String IDENTIFIER_TAG               = "identifier";
    private static final String DESCRIPTION_TAG              = "description";
    private static final String CRITICALITY_TAG              = "criticality";
    private static final String PUBLISHER_TAG                = "publisher";
    private static final String APPLICABILITY_TAG            = "applicability";
    
    private static final String HOSTED_TAG                   = "hosted";
    private static final String DIRECT_TAG                   = "direct";
    private static final String LINKED_TAG                   = "linked";
    
    private static final String SIZE_TAG                     = "size";
    private static final String URL_TAG                      = "url";
    private static final String ICON_TAG                     = "icon";
    private static final String RELEASE_DATE_TAG             = "releaseDate";
    private static final String VERSION_TAG                  = "version";
    private static final String VERSION_CODE_TAG             = "versionCode";
    private static final String SHA1_TAG                     = "sha1";
}
