/*
 * Holds one offer record whose text fields are kept as UTF-8 byte arrays. Each field can be read
 * and written either as raw bytes or as a String, which is encoded on set and decoded on get
 * through QuickReflection with the shared charset. Static helpers name the integer offer type,
 * test category membership and sort offers by locale-aware name order. pack() checks that the
 * fields needed for the offer's type are present, and getIcon() lazily loads a base64 icon file
 * from iconPath the first time an icon is asked for.
 */
package com.fenvezo.engine.offers;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.util.Log;

import com.fenvezo.engine.lib.QuickReflection;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.text.Collator;
import java.util.Comparator;

/**
 * Offers Model Object
 */
public class Offer {
	/**
	 * These three type codes are the only ones pack() accepts; any other value, including the
	 * default 0 of an unset offerType, fails validation and prints as "UNKNOWN".
	 */
	public static final int TYPE_HOSTED = 1;
	public static final int TYPE_LINKED = 2;
	public static final int TYPE_DIRECT = 3;

	/**
	 * Decodes every category to a String and matches it exactly and case-sensitively; an offer
	 * with no categories yields an empty array and so returns false.
	 */
	public static boolean hasCategory(Offer offer, final String categoryName) {
		for (final String category : offer.getCategoriesStr()) {
			if (category.equals(categoryName)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Maps a type code to the label used by toString(); for example 2 gives "LINKED" and 7 gives
	 * "UNKNOWN".
	 */
	public static String whatDoesThisMean(int offerType) {
		switch(offerType) {
			case TYPE_HOSTED:
				return "HOSTED";
			case TYPE_LINKED:
				return "LINKED";
			case TYPE_DIRECT:
				return "DIRECT";
			default:
				return "UNKNOWN";
		}
	}

	private int size;
	/**
	 * The text fields below hold UTF-8 bytes; the byte[] setters store the caller's array itself
	 * and the getters return that same array, so later changes to it show through here.
	 */
	private byte[] name;
	private byte[] identifier;

	private byte[] iconPath;
	/**
	 * Cache filled either by getIcon() from iconPath or directly by setIcon().
	 */
	private Bitmap icon;
	private int offerType;
	private byte[] url;
	private byte[][] categories;
	private byte[] versionName;
	private byte[] releaseDate;
	private byte[] sha1;
	private byte[] description;
	private byte[] criticality;
	private byte[] publisher;
	private byte[] applicability;

	private int versionCode;

	/**
	 * Orders offers by decoded name using the default-locale Collator, so accents and case are
	 * ranked by that locale's rules rather than by raw char values.
	 */
	public static final Comparator<Offer> comparator = new Comparator<Offer>() {
		private final Collator collator;
		{
			collator = Collator.getInstance();
		}

		@Override
		public int compare(Offer o1, Offer o2) {
			return collator.compare(o1.getNameStr(), o2.getNameStr()); 
		}
	};

	/**
	 * UTF-8 charset shared by every String setter and getter that passes it to QuickReflection.
	 */
	private static Charset cs;
	static {
		cs = Charset.forName("UTF-8");
	}


	public void setName(byte[] name) {
		this.name = name;
	}

	public void setName(String name) {
		this.name = QuickReflection.encode(cs, name);
	}

	public byte[] getName() {
		return name;
	}

	public String getNameStr() {
		return QuickReflection.decode(cs, name);
	}

	public void setIdentifier(byte[] identifier) {
		this.identifier = identifier;
	}

	public void setIdentifier(String identifier) {
		this.identifier = QuickReflection.encode(cs, identifier);
	}

	public byte[] getIdentifier() {
		return identifier;
	}

	public String getIdentifierStr() {
		return QuickReflection.decode(cs, identifier);
	}

	public void setDescription(byte[] description) {
		this.description = description;
	}

	public void setDescription(String description) {
		this.description = QuickReflection.encode(cs, description);
	}

	public byte[] getDescription() {
		return description;
	}

	public String getDescriptionStr() {
		return QuickReflection.decode(cs, description);
	}

	public void setCriticality(byte[] criticality) {
		this.criticality = criticality;
	}

	public void setCriticality(String criticality) {
		this.criticality = QuickReflection.encode(cs, criticality);
	}

	public byte[] getCriticality() {
		return criticality;
	}

	public String getCriticalityStr() {
		return QuickReflection.decode(cs, criticality);
	}

	public void setPublisher(byte[] publisher) {
		this.publisher = publisher;
	}

	public void setPublisher(String publisher) {
		this.publisher = QuickReflection.encode(cs, publisher);
	}

	public byte[] getPublisher() {
		return publisher;
	}

	public String getPublisherStr() {
		return QuickReflection.decode(cs, publisher);
	}

	public void setCategories(byte[][] categories) {
		this.categories = categories;
	}

	/**
	 * A null array becomes an empty array, so getCategories() never returns null after this call;
	 * each element is encoded into the slot with the same index.
	 */
	public void setCategories(String[] categories) {
		if (categories == null) {
			this.categories = new byte[0][];
		} else {
			this.categories = new byte[categories.length][];
			int i = 0;
			for (final String v : categories) {
				this.categories[i++] = QuickReflection.encode(cs, v);
			}
		}
	}

	public byte[][] getCategories() {
		return categories;
	}

	/**
	 * Builds a fresh array on each call and returns an empty one when no categories were set, so
	 * callers can loop over it without a null check.
	 */
	public String[] getCategoriesStr() {
		String[] ret;

		if (this.categories == null) {
			ret = new String[0];
		} else {
			ret = new String[this.categories.length];
			int i = 0;
			for (final byte[] v : this.categories) {
				ret[i++] = QuickReflection.decode(cs, v);
			}
		}

		return ret;
	}

	public void setOfferType(int type) {
		this.offerType = type;
	}

	public int getOfferType() {
		return this.offerType;
	}

	public void setUrl(byte[] url) {
		this.url = url;
	}

	public void setUrl(String url) {
		this.url = QuickReflection.encode(cs, url);
	}

	public byte[] getUrl() {
		return url;
	}

	public String getUrlStr() {
		return QuickReflection.decode(cs, url);
	}

	public void setSize(int size) {
		this.size = size;
	}

	public int getSize() {
		return this.size;
	}

	public void setVersionName(byte[] versionName) {
		this.versionName = versionName;
	}

	public void setVersionName(String versionName) {
		this.versionName = QuickReflection.encode(cs, versionName);
	}

	public byte[] getVersionName() {
		return versionName;
	}

	public String getVersionNameStr() {
		return QuickReflection.decode(cs, this.versionName);
	}

	public void setReleaseDate(byte[] releaseDate) {
		this.releaseDate = releaseDate;
	}

	public void setReleaseDate(String releaseDate) {
		this.releaseDate = QuickReflection.encode(releaseDate);
	}

	public byte[] getReleaseDate() {
		return this.releaseDate;
	}

	public String getReleaseDateStr() {
		return QuickReflection.decode(cs, releaseDate);
	}

	public void setSha1(byte[] sha1) {
		this.sha1 = sha1;
	}

	public void setSha1(String sha1) {
		this.sha1 = QuickReflection.encode(cs, sha1);
	}

	public byte[] getSha1() {
		return sha1;
	}

	public String getSha1Str() {
		return QuickReflection.decode(cs, sha1);
	}

	public void setIconPath(byte[] iconPath) {
		this.iconPath = iconPath;
	}

	public void setIconPath(String iconPath) {
		this.iconPath = QuickReflection.encode(cs, iconPath);
	}

	public byte[] getIconPath() {
		return this.iconPath;
	}

	public String getIconPathStr() {
		return QuickReflection.decode(cs, this.iconPath);
	}

	public void setIcon(Bitmap icon) {
		this.icon = icon;
	}

	/**
	 * Loads only when nothing is cached and a path exists; a failed load leaves the cache null, so
	 * the file is read again on the next call.
	 */
	public Bitmap getIcon() {
		if (this.icon == null && this.iconPath != null) {
			this.icon = GetIconFromFile(getIconPathStr());
		}
		return this.icon;
	}

	public void setApplicability(byte[] applicability) {
		this.applicability = applicability;
	}

	public void setApplicability(String applicability) {
		this.applicability = QuickReflection.encode(cs, applicability);
	}

	public byte[] getApplicability() {
		return this.applicability;
	}

	public String getApplicabilityStr() {
		return QuickReflection.decode(cs, this.applicability);
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	public int getVersionCode() {
		return this.versionCode;
	}

	@Override
	public String toString() {
		// Shows only type, name, identifier, url and applicability, each wrapped in square
		// brackets, inside one pair of parentheses.
		StringBuilder builder = new StringBuilder();
		builder.append("(");

		builder.append("offerType=[");
		builder.append(whatDoesThisMean(this.offerType));
		builder.append("], ");

		builder.append("name=[");
		builder.append(getNameStr());
		builder.append("], ");

		builder.append("identifier=[");
		builder.append(getIdentifierStr());
		builder.append("], ");

		builder.append("url=[");
		builder.append(getUrlStr());
		builder.append("], ");

		builder.append("applicability=[");
		builder.append(getApplicabilityStr());
		builder.append("]");

		builder.append(")");

		return builder.toString();
	}

	// Verifies required fields.
	public boolean pack() {
		// Name, identifier and url must be non-null and non-empty for every type; the method
		// returns false at the first one that is missing.
		if (name == null || name.length == 0) return false;
		if (identifier == null || identifier.length == 0) return false;
		if (url == null || url.length == 0) return false;

		// Hosted offers also need a non-empty sha1, linked and direct offers need nothing more,
		// and any other type code is rejected.
		switch (offerType) {
		case TYPE_HOSTED:
			if (sha1 == null || sha1.length == 0) return false;
			break;
		case TYPE_LINKED:
			break;
		case TYPE_DIRECT:
			break;
		default:
			return false;
		}

		return true;
	}

	// Reads a base64-encoded image file and decodes it to a bitmap.
	private static Bitmap GetIconFromFile(final String path) {
		// A missing file yields null without a stream ever being opened.
		final File f = new File(path);
		if (f.exists() == false) return null;

		FileInputStream fis = null;

		try {
			fis = new FileInputStream(f);
			// Sizes the buffer from available() and fills it with a single read, so that buffer is
			// taken as the whole base64 text of the file.
			final byte[] data = new byte[fis.available()];

			fis.read(data);

			// The file holds base64 text, which is decoded to image bytes before BitmapFactory
			// turns them into a Bitmap.
			final String base64Str = new String(data, "UTF-8");
			final byte[] base64 = Base64.decode(base64Str, Base64.DEFAULT);

			if (base64 == null) {
				Log.w("[TEM]", "[Offers] Could not decode base64.");
				return null;
			}

			// decodeByteArray returns null when the bytes are not a decodable image, so a caller
			// can get null from this path too.
			return BitmapFactory.decodeByteArray(base64, 0, base64.length);

		} catch (final UnsupportedEncodingException uee) {
			// Encoding and I/O errors are only logged, then control falls through to the final
			// return null.
			Log.w("[TEM]", "[Offers] Could not load UTF-8 encoding.", uee);

		} catch (final IOException ioe) {
			Log.w("[TEM]", "[Offer] IOException reading file [" + path + "]", ioe);

		} finally {
			// Runs on every path, including the returns inside the try block, so the stream is
			// closed whenever it was opened.
			if (fis != null) {
				try {
					fis.close();
				} catch (final IOException ioe) {
					Log.w("[TEM]", "[Offer] Could not close read stream for file [" + path + "]", ioe);
				}
			}
		}

		// Reached only after one of the caught exceptions.
		return null;
	}
}
