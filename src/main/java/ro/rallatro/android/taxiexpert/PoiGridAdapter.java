package ro.rallatro.android.taxiexpert;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

public class PoiGridAdapter extends BaseAdapter {
    /**
     * All these fields are static, so they are shared by every instance and loaded only once,
     * while the folder is reselected on every construction.
     */
    public static String poiFolder = "48";
    public static TreeMap poiCategories = null;
    public static ArrayList categoryNames = null;
    public static ArrayList categoryStartIndexes = null;
    public static ArrayList headers = null;

    private LayoutInflater inflater;

    public PoiGridAdapter(Context c) {
        inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        poiFolder = selectDpiFolder(c);
        loadPoiData(c);
    }

    public static Bitmap getBitmap(int position) {
        Bitmap bitmap = null;
        if (poiCategories != null) {
            // Example: with categories of 3 and 5 icons, position 4 passes the first (4 - 3 = 1)
            // and returns the second icon of the next category. A position past the total gives
            // null.
            Iterator<TreeMap> iter = poiCategories.values().iterator();
            while (iter.hasNext()) {
                TreeMap nextCategoryData = iter.next();
                if (nextCategoryData.size() > position) {
                    // toArray copies the category's values on each call, in key order.
                    bitmap = (Bitmap) nextCategoryData.values().toArray()[position];
                    break;
                }
                else
                    position -= nextCategoryData.size();
            }
        }

        return bitmap;
    }

    public static Bitmap loadBitmap(Context c, String path) throws IOException {
        Bitmap bitmap;
        // decodeStream returns null for data it cannot decode, so callers may get a null bitmap.
        InputStream in = c.getAssets().open(path);
        bitmap = BitmapFactory.decodeStream(in);
        in.close();
        return bitmap;
    }

    public static String selectDpiFolder(Context c) {
        // Example: density 2.625 is below 3.0 but at least 2.0, so "64" is used. Densities below
        // 1.0 fall through to the default "48".
        float density = c.getResources().getDisplayMetrics().density;
        String targetFolder = "48";
        if (density >= 4.0)
            targetFolder = "96";
        else
        if (density >= 3.0)
            targetFolder = "72";
        else
        if (density >= 2.0)
            targetFolder = "64";
        else
        if (density >= 1.5)
            targetFolder = "48";
        else
        if (density >= 1.0)
            targetFolder = "36";
        return targetFolder;
    }

    public static String stripExtension(String filename) {
        String strippedFilename = filename;
        int lastDotIndex = filename.lastIndexOf(".");
        if (lastDotIndex >= 0) {
            int lastSlashIndex = strippedFilename.lastIndexOf(File.separator);
            // The extension is kept when the last dot is at index 0 and there is no separator, as
            // in ".hidden". It is also kept when the last separator comes after the dot, as in
            // "a.b/c". "bus.png" becomes "bus".
            if ((lastSlashIndex >= 0 || lastDotIndex != 0) && (lastSlashIndex < 0 || lastSlashIndex <= lastDotIndex))
                strippedFilename = filename.substring(0, lastDotIndex);
        }
        return strippedFilename;
    }

    private void loadPoiData(Context c) {
        // poiCategories is assigned before any asset is read. After an IOException, later
        // instances therefore do not retry and keep whatever was loaded so far.
        if (poiCategories == null) {
            try {
                poiCategories = new TreeMap();
                categoryNames = new ArrayList();
                categoryStartIndexes = new ArrayList();

                // first element of the pair is the poi category name
                // the second element is the list of poi's in that category
                // a list of poi names and a list of bitmaps will be associated with each poi category
                int nameIndex = 0;
                String[] categories = c.getAssets().list("poi/" + PoiGridAdapter.poiFolder);
                if (categories != null) {
                    for (String category : categories) {
                        // first add the category name to the list
                        TreeMap categoryPoiData = new TreeMap();
                        // nameIndex is the flat position of this category's first icon: with
                        // category sizes 3 and 5, the starts are 0 and 3.
                        categoryStartIndexes.add(nameIndex);
                        categoryNames.add(category);
                        poiCategories.put(category, categoryPoiData);

                        // add the poi list to the container, associated with the category name
                        String[] pois =
                                c.getAssets().list("poi/" + PoiGridAdapter.poiFolder + "/" + category);
                        if (pois != null) {
                            for (String poi : pois) {
                                // Files in one category whose names differ only in extension share
                                // a key, so only the last one read is kept.
                                categoryPoiData.put(stripExtension(poi),
                                        loadBitmap(c, "poi/" + PoiGridAdapter.poiFolder + "/" + category + "/" + poi));
                            }
                        }
                        nameIndex += categoryPoiData.size();
                    }
                }

                // One header entry is built per category from its start index and its name.
                headers = new ArrayList();
                for (int i = 0; i < categoryStartIndexes.size(); i++)
                    headers.add(new dev.dworks.libs.astickyheader.m(((Integer) categoryStartIndexes.get(i)).intValue(),
                            (CharSequence) categoryNames.get(i)));
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Returns {category, icon name without extension} for a flat position. It returns null when
     * the position is past the end or either name is empty.
     */
    public static String[] getPoiAt(int position) {
        String[] poi = null;
        String categoryName = null;
        String poiName = null;
        if (poiCategories != null) {
            Iterator<Map.Entry<String, TreeMap>> iter = poiCategories.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<String, TreeMap> entry = iter.next();
                categoryName = entry.getKey();
                TreeMap nextCategoryData = entry.getValue();
                // keySet comes out in the same sorted order that getBitmap uses for values, so
                // both methods map a position to the same icon.
                if (nextCategoryData.size() > position) {
                    poiName = (String) nextCategoryData.keySet().toArray()[position];
                    break;
                }
                else
                    position -= nextCategoryData.size();
            }
        }

        if (!TextUtils.isEmpty(categoryName) && !TextUtils.isEmpty(poiName))
            poi = new String[] { categoryName, poiName };

        return poi;
    }

    public int getCount() {
        int count = 0;
        // Sums the icon counts of all categories; poiCategories must already be loaded.
        Iterator<TreeMap> iter = poiCategories.values().iterator();
        while (iter.hasNext()) {
            TreeMap nextCategoryData = iter.next();
            count += nextCategoryData.size();
        }
        return count;
    }

    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View gridView;
        if (convertView == null) {
            gridView = inflater.inflate(R.layout.poi_grid_item, parent, false);
        } else {
            gridView = convertView;
        }

        if (poiCategories != null) {
            ImageView image = (ImageView) ViewCache.findViewCached(gridView, R.id.image);
            Bitmap bitmap = getBitmap(position);
            // Clearing the image keeps a recycled cell from showing the previous icon.
            if (bitmap != null)
                image.setImageBitmap(bitmap);
            else
                image.setImageDrawable(null);
        }

        return gridView;
    }
}
