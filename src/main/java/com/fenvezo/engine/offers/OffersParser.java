/*
 * Reads an offers JSON file into Offer objects and a shared set of Category objects.
 * parseOffersJson loads the whole file as UTF-8, checks for the offeredApps.android array and
 * passes each element to processOffer. processOffer fills one Offer, collects its categories into
 * a set for that offer, and lets Offer.pack decide whether the offer is usable. An offer is
 * appended only if it parses and packs, and only then are its categories merged into the caller's
 * set, so a rejected offer adds no categories. base64toIcon turns optional inline icons into
 * Bitmaps.
 */
package com.fenvezo.engine.offers;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.util.Log;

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

/**
 * This class contains all the methods to parse offers from the JSON file passed down by the client.
 */
public class OffersParser
    {
    /**
     * Parses a JSON file and creates a list of Android apps.
     *
     * @param file We'll parse this JSON file.
     * @param retOffers A list filled with all the offers that we managed to fetch.
     * @param retCategories The full list of categories, regardless of which offer needs them.
     *
     * @return Did we manage to parse the entire file without hiccups?
     */
    public static boolean parseOffersJson(File file, List<Offer> retOffers, Set<Category> retCategories)
        {
        // Becomes true once the file is fully read and is reset only by errors at the top level,
        // so a file whose offers all fail still returns true with nothing added.
        boolean success = false;

        // A missing or unreadable file returns false without touching either output collection.
        if (!file.exists()  ||  !file.canRead())
            {
            Log.w("[TEM]", "[OffersParser] File [" + file.getAbsolutePath() + "] does not exist or cannot be read");
            }
        else
            {
            //Read the file
            ByteArrayOutputStream bos = new ByteArrayOutputStream(65536);
            FileInputStream fis = null;
            try
                {
                fis = new FileInputStream(file);
                // The file is read in 64 KiB chunks into the in-memory stream, so the whole file
                // is held in memory before decoding.
                byte[] buf = new byte[65536];
                int bytesRead = -1;
                while ((bytesRead = fis.read(buf)) != -1)
                    {
                    bos.write(buf, 0, bytesRead);
                    }
                // Set only after read returns -1, so an IOException partway through leaves it
                // false and the method returns early below.
                success = true;
                }
            catch (IOException ie)
                {
                Log.w("[TEM]", "[OffersParser] Got an IOException while reading [" + file.getAbsolutePath() + "]", ie);
                }
            finally
                {
                if (fis != null)
                    {
                    try { fis.close(); } catch (IOException e) { Log.w("[TEM]", "[OffersParser] Could not close read stream for file [" + file.getAbsolutePath() + "]", e); }
                    }
                }

            if (!success)
                {
                return success;
                }

            String response;
            try
                {
                // Decoding starts only after all bytes are collected, so UTF-8 sequences split
                // across read chunks still decode correctly.
                response = new String(bos.toByteArray(), "UTF-8");
                }
            catch (UnsupportedEncodingException ue)
                {
                Log.w("[TEM]", "[OffersParser] Could not load UTF-8 encoding.", ue);
                return false;
                }

            //Parse the JSON into an object
            try
                {
                // The top level must be an object with offeredApps, which must in turn hold an
                // android array; if either key is missing, false is returned with nothing added.
                JSONObject allJson = new JSONObject(response);

                //Perform some sanity checks
                if (!allJson.has("offeredApps"))
                    {
                    String detail = "[OffersParser] JSON file does not have a offeredApps element";
                    Log.w("[TEM]", detail);
                    return false;
                    }
                JSONObject offeredAndroidApps = allJson.getJSONObject("offeredApps");
                if (!offeredAndroidApps.has("android"))
                    {
                    String detail = "[OffersParser] JSON file does not have a offeredApps.android element";
                    Log.w("[TEM]", detail);
                    return false;
                    }

                //Create the offers under the main "android" key.
                JSONArray array = offeredAndroidApps.getJSONArray("android");
                int total = array.length();
                for (int i = 0; i < total; i++)
                    {
                    // getJSONObject throws if an element is not an object; that ends the loop
                    // through the outer JSONException handler and returns false, while offers
                    // already added stay in the list.
                    JSONObject app = array.getJSONObject(i);
                    // Each element gets a new Offer and a new category set, so a failed parse
                    // leaves no partial data in the caller's collections.
                    Offer offer = new Offer();

                    //Get all the categories. Some attributes can span multiple categories
                    Set<Category> offerCategoriesSet = new HashSet<Category>();
                    //Parse the object
                    if (processOffer(app, offer, offerCategoriesSet))
                        {
                        retOffers.add(offer);
                        // Categories are merged only for accepted offers; whether repeated names
                        // collapse into one entry depends on how Category defines equality.
                        retCategories.addAll(offerCategoriesSet);
                        }
                    }
                }
            catch (JSONException je)
                {
                Log.w("[TEM]", "[OffersParser] Got a JSON error processing [" + file.getAbsolutePath() + "] file", je);
                // Offers appended before the error stay in retOffers even though false is
                // returned.
                success = false;
                }
            catch (RuntimeException e)
                {
                Log.w("[TEM]", "[OffersParser] Got an error processing [" + file.getAbsolutePath() + "] file", e);
                success = false;
                }
            }

        return success;
        }

    /**
     * Parses an individual offer node.
     *
     * @param app A JSON representation of an offer.
     * @param offer The internal representation of the offer we just parsed.
     * @param categories The set of categories corresponding to this offer.
     * @return Did we manage to complete the parsing fully?
     */
    private static boolean processOffer(JSONObject app, Offer offer, Set<Category> categories)
        {
        // True only when every required field was read and offer.pack() accepted the result; any
        // exception leaves it false.
        boolean success = false;

        try
            {
            // name, identifier, description and publisher are required: getString throws
            // JSONException when a key is absent, and the catch below turns that into a false
            // return.
            offer.setName(app.getString("name"));
            offer.setIdentifier(app.getString("identifier"));
            offer.setDescription(app.getString("description"));
            if (app.has("criticality"))
                {
                //This is an optional setting
                offer.setCriticality(app.getString("criticality"));
                }
            offer.setPublisher(app.getString("publisher"));
            if (app.has("applicability"))
                {
                //This is an optional field
                offer.setApplicability(app.getString("applicability"));
                }

            //Offers can be of "hosted", "linked" or "direct" kind.
            // A "hosted" offer is one that has a url to the hosted APK
            // A "linked" offer is one that is available to a market, such as GooglePlay
            // A "direct" offer points directly to the app.
            if (app.has("hosted"))
                {
                // The numbers 1, 2 and 3 set here are what OffersInstaller.install switches on;
                // "hosted" wins when several kinds are present, and an element with none keeps the
                // Offer's initial type.
                offer.setOfferType(1);

                JSONObject hosted = app.getJSONObject("hosted");
                offer.setSha1(hosted.getString("sha1"));
                offer.setSize(hosted.getInt("size"));
                offer.setUrl(hosted.getString("url"));
                //Optional icon
                if (hosted.has("icon"))
                    {
                    offer.setIcon(base64toIcon(hosted.getString("icon")));
                    }
                // releaseDate and version are required for hosted offers, while versionCode and
                // icon are optional.
                offer.setReleaseDate(hosted.getString("releaseDate"));
                offer.setVersionName(hosted.getString("version"));
                //This is optional
                if (hosted.has("versionCode"))
                    {
                    offer.setVersionCode(hosted.getInt("versionCode"));
                    }
                }
            else if (app.has("linked"))
                {
                offer.setOfferType(2);

                JSONObject linked = app.getJSONObject("linked");
                // A linked offer needs only a url; its size, release date and version stay unset.
                offer.setUrl(linked.getString("url"));
                if (linked.has("icon"))
                    {
                    offer.setIcon(base64toIcon(linked.getString("icon")));
                    }
                }
            else if (app.has("direct"))
                {
                offer.setOfferType(3);

                JSONObject direct = app.getJSONObject("direct");
                // Direct offers read size, release date and version as hosted ones do, but carry
                // no sha1 or versionCode.
                offer.setSize(direct.getInt("size"));
                offer.setUrl(direct.getString("url"));
                //Optional icon
                if (direct.has("icon"))
                    {
                    offer.setIcon(base64toIcon(direct.getString("icon")));
                    }
                offer.setReleaseDate(direct.getString("releaseDate"));
                offer.setVersionName(direct.getString("version"));
                }

            //This can be one or more categories. We don't have to check.
            JSONArray cats = app.getJSONArray("category");
            // The category key is required and must be an array; an empty array gives an offer
            // with no categories.
            int categoryTotal = cats.length();
            String[] offerCategories = new String[categoryTotal];

            for (int c = 0; c < categoryTotal; c++)
                {
                String categoryName = cats.getString(c);
                offerCategories[c] = categoryName;
                //Store this Category in the global  list of categories
                Category category = new Category();
                // A new Category is built for each name, so the same name in two offers produces
                // separate objects.
                category.setName(categoryName);
                categories.add(category);
                }
            offer.setCategories(offerCategories);

            // The final decision is left to Offer.pack; a false result is logged with both the
            // offer and the JSON it came from.
            success = offer.pack();
            if (!success)
                {
                String description = "[OffersParser] Could not pack offer [" + offer.toString() + "] from JSON [" + app.toString() + "]";
                Log.i("[TEM]", description);
                }
            }
        catch (JSONException je)
            {
            Log.w("[TEM]", "[OffersParser] Got a JSON error processing an offer [" + app.toString() + "]", je);
            }
        catch (RuntimeException e)
            {
            Log.w("[TEM]", "[OffersParser] Got an error processing an offer [" + app.toString() + "]", e);
            }

        return success;
        }

    /**
     * A helper function to decode an encoded icon into a bitmap.
     *
     * @param bytesStr A Base64 encoded byte array (e.g. from JSON parsing)
     *
     * @return Might be null or the actual Bitmap.
     */
    private static Bitmap base64toIcon(String bytesStr)
        {
        Bitmap icon = null;

        // Base64.decode throws IllegalArgumentException on malformed input, and processOffer's
        // RuntimeException handler then rejects the whole offer.
        byte[] decoded = Base64.decode(bytesStr, Base64.DEFAULT);
        if (decoded != null)
            {
            // decodeByteArray returns null for bytes that are not a supported image, so an offer
            // can end up with a null icon without failing.
            icon = BitmapFactory.decodeByteArray(decoded, 0, decoded.length);
            }

        return icon;
        }
    }
