/*
 * Replacement for osmbonuspack's POI, written for this project's calls: one place that a POI
 * provider found.
 */
package org.osmdroid.bonuspack.location;

import android.graphics.Bitmap;

import org.osmdroid.util.GeoPoint;

public class POI
{
	public long mId;
	public GeoPoint mLocation;
	public String mCategory;
	public String mDescription;
	public String mThumbnailPath;
	public Bitmap mThumbnail;
}
