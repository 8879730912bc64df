package ro.rallatro.android.taxiexpert;

import android.content.res.AssetManager;

import java.io.IOException;
import java.util.LinkedHashSet;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowArscAssetManager14;

/**
 * The test host's asset listing. Robolectric lists an asset folder of the app's package with the
 * files of its subfolders ("sanatate/farmacie.png"), where a device lists the subfolders
 * ("sanatate"), as the POI categories are read; this lists them as a device does.
 */
@Implements(AssetManager.class)
public class ShadowAssetFolders extends ShadowArscAssetManager14
{
	@Implementation
	protected static String[] nativeList(long ptr, String path) throws IOException
	{
		String[] entries = ShadowArscAssetManager14.nativeList(ptr, path);
		if (entries == null)
			return null;
		LinkedHashSet<String> names = new LinkedHashSet<String>();
		for (String entry : entries)
			names.add(entry.contains("/") ? entry.substring(0, entry.indexOf('/')) : entry);
		return names.toArray(new String[0]);
	}
}
