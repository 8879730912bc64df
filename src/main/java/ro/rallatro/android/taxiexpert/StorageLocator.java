/*
 * Finds a storage root on the device by building a candidate list, keeping the candidates that are
 * readable directories, and returning the first writable directory or the first readable file with
 * a given name. The candidates are the fixed sdcard path followed by the mount points listed in
 * vold.fstab, so the sdcard path wins when it qualifies. Both public methods rebuild the one
 * shared static list on every call, so they return null when no candidate qualifies.
 */
package ro.rallatro.android.taxiexpert;

import android.annotation.SuppressLint;

import java.io.File;
import java.util.ArrayList;
import java.util.Scanner;

@SuppressLint("NewApi")
public class StorageLocator 
{
	public static int currentIndex = 0;
	public static String[] storageRoots;
	public static String[] mountPoints;
	/**
	 * Order matters: the searches return the first match.
	 */
	private static ArrayList storagePaths = new ArrayList(); //array for paths that can be checked for existing files or storage
	
	public static String findWritableStorage()
    {
        String foundPath = null;
        loadStoragePaths();
        pruneStoragePaths();
        
        for (int i=0; i < storagePaths.size(); i++)
        {
        	String path = (String)storagePaths.get(i);
        	File root = new File(path);
	        if (root.exists() && root.isDirectory() && root.canWrite())
	        {
	        	foundPath = path;
	        	break;
	        }
        }
        
        return foundPath;
    }

    public static String findFileOnStorage(String fName)
    {
        String foundPath = null;
        loadStoragePaths();
        pruneStoragePaths();
        
        for (int i=0; i < storagePaths.size(); i++)
        {
        	String path = (String)storagePaths.get(i);
        	String filePath = path+"/"+fName;
	        File file = new File(filePath);
	        if (file.exists() && file.isFile() && file.canRead())
	        {
	        	foundPath = filePath;
	        	break;
	        }
        }
        
        return foundPath;
    }

    // collects the default sdcard path plus the mount points listed in vold.fstab
    private static void loadStoragePaths()
    {
    	storagePaths.clear();
    	final String sdcardPath = "/mnt/sdcard";
    	storagePaths.add(sdcardPath);
    	Scanner scanner = null;
    	try {
    		scanner = new Scanner(new File("/system/etc/vold.fstab"));
    		while (scanner.hasNext()){
    			String line = scanner.nextLine();
    			// For a line such as "dev_mount sdcard /mnt/sdcard auto ...", the third whitespace
    			// field is taken, cut at any ':'. Mount points containing "usb" and paths already
    			// in the list are skipped.
    			if (line.startsWith("dev_mount")) {
    				// the third field holds the mount point
    				String[] fields = line.split("\\s+");
    				if (fields.length < 3)
    					continue;
    				String token = fields[2];
    				if (token.contains(":"))
    					token = token.substring(0,token.indexOf(":"));
    	    		if (!token.contains("usb") && !storagePaths.contains(token))
    	    			storagePaths.add(token);

    			}
    		}
    	}
    	catch (Exception e) {}
    	if (scanner != null)
    		scanner.close();
    }

    private static void pruneStoragePaths()
    {
        for (int i=0; i < storagePaths.size(); i++)
        {
        	String path = (String)storagePaths.get(i);
        	File root = new File(path);
	        if (!root.exists() || !root.isDirectory() || !root.canRead())
	        {
	        	storagePaths.remove(i);
	        	// Stepping back makes the loop check the element that moved into slot i after the
	        	// removal.
	        	i = i-1;
	        }
        }
    }

}
