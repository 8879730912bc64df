/*
 * Shows the driver's profile form and keeps it in default SharedPreferences under sofer_ keys,
 * with the photo in sofer.jpg in the app data directory. loadDriver reads the keys and the photo
 * into a UserProfile, fills the form and returns the profile inside a LocalDatabase.
 * storeDriverPrefs saves the form, and saveDriverPrefs saves a given profile. The refresh item and
 * the send button store the form, then call saveDriver, which starts a SaveDriverTask that writes
 * its result back through those methods. The loading flag and refreshItem are shared with that
 * task under lock, so a new task is skipped while one runs and the menu spinner follows it.
 */
package ro.rallatro.android.taxiexpert;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RatingBar;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class DriverFragment extends Fragment {

	/**
	 * Set in onCreateView; findView and every field helper dereference it, so they may only run
	 * after the view is created.
	 */
	private View rootView;
	protected int driverId;
	protected boolean changed = false; 
	/**
	 * Guards loading and refreshItem, which SaveDriverTask also reads and writes from its
	 * UI-thread callbacks.
	 */
	ReadWriteLock lock =  new ReentrantReadWriteLock();
	/**
	 * Null until onCreateOptionsMenu finds the refresh item; both this class and SaveDriverTask
	 * check for null before changing its action view.
	 */
	MenuItem refreshItem;
	/**
	 * True from a task's onPreExecute until its showResult; while it is set, saveDriver starts
	 * nothing and the reset item does nothing.
	 */
	Boolean loading = false;

	
	// capturarea unei referinte la un view din acest container 
	public final View findView(final int idView) {
		return rootView.findViewById(idView);
	}

	// resetarea completa a tuturor datelor locale privind soferul
	public void clearDriver() {
		// Removes every key that loadDriver reads, including sofer_validat; commit writes
		// synchronously, so the loadDriver call below already sees the emptied store.
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this.getActivity().getApplicationContext()).edit();
		editor.remove("sofer_id");
		editor.remove("sofer_rating");
		editor.remove("sofer_nume");
		editor.remove("sofer_pseudonim");
		editor.remove("sofer_telefon");
		editor.remove("sofer_limbi");
		editor.remove("sofer_data_nastere");
		editor.remove("sofer_data_dispecerat");
		editor.remove("sofer_experienta");
		editor.remove("sofer_note_personale");
		editor.remove("sofer_validat");
		editor.commit();
		// stergere foto
		try {
			// Any failure while deleting the photo is ignored, so the reset still clears the
			// button image and reloads the form.
			String photoFile = this.getActivity().getApplicationInfo().dataDir + "/sofer.jpg";
			File f = new File(photoFile);
			if(f.exists())
				f.delete();
		} catch (Exception e) {
		}
		final ImageButton fotoSofer = (ImageButton)findView(R.id.buton_foto);
    	fotoSofer.setImageBitmap(null);
    	// With the keys gone, loadDriver fills the form with its defaults: empty text and a rating
    	// of 0.
    	loadDriver();
	}
	
	// aplicarea unui rating pe bara vizuala din ecran 
	public final void setRatingField(final int idRating, final float rating) {
	    // The cast throws ClassCastException if the id does not name a RatingBar inside rootView.
	    final RatingBar barRating = (RatingBar)findView(idRating);
	    barRating.setRating(rating);
	}
	
	// aplicarea unui text pe caseta vizuala din ecran
	public final void setTextField(final int idField, String text) {
	    final EditText editText = (EditText)findView(idField);
	    editText.setText(text);
	}

	/**
	 * Reads the field's current text; storeDriverPrefs uses it to copy the form into preferences.
	 */
	public final String getTextField(final int idField) {
	    final EditText editText = (EditText)findView(idField);
	    return editText.getText().toString();
	}

	public final float getRatingField(final int idField) {
	    final RatingBar barRating = (RatingBar)findView(idField);
	    return barRating.getRating();
	}

	// incarcare sau trimitere date sofer in fundal
	@SuppressLint("NewApi")
	public void saveDriver(int currentDriverId, LocalDatabase driver, boolean sendRequested) {
		// The read lock only guards the check of loading; if a task is already running, this call
		// is dropped rather than queued.
		Lock readLock = lock.readLock();
		
		readLock.lock();
		if (loading) {
			readLock.unlock();
			return;
		}
		else {
			readLock.unlock();
		}

		// From Honeycomb on, executeOnExecutor with the thread pool keeps the task from waiting
		// behind other AsyncTasks on the default serial executor.
		if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
			new SaveDriverTask(this, currentDriverId, driver, sendRequested).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		else
			new SaveDriverTask(this, currentDriverId, driver, sendRequested).execute();
	}

	/**
	 * Writes the photo to sofer.jpg as JPEG at quality 100 and shows it on the photo button; a
	 * null photo changes neither the file nor the button.
	 */
	public void savePhoto(Bitmap photo) {
		// memorizare foto
		if( photo != null) {
			try {
				String photoFile = this.getActivity().getApplicationInfo().dataDir + "/sofer.jpg";

				File f = new File(photoFile);
				FileOutputStream fos = new FileOutputStream(f);
				try {
					photo.compress(Bitmap.CompressFormat.JPEG, 100, fos);
					fos.flush(); 
				} finally {
					// Closing in finally releases the file even when compress or flush throws.
					fos.close();
				}
			} catch (Exception e) {
				// A write failure is only printed; the photo is still put on the button below.
				e.printStackTrace();
			}
			final ImageButton fotoSofer = (ImageButton)findView(R.id.buton_foto);
			fotoSofer.setImageBitmap(photo);
		}
	}
	
	// incarcare date sofer
	public LocalDatabase loadDriver() {
		// Missing keys give 0, 0 and empty strings. The key-to-field pairing must match
		// saveDriverPrefs and storeDriverPrefs: for example, sofer_id goes into ratingCount and
		// sofer_data_nastere into address.
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this.getActivity().getApplicationContext());
		LocalDatabase driver = new LocalDatabase();
		UserProfile profile = new UserProfile(driver);
		
		profile.ratingCount = settings.getInt("sofer_id", 0);
		profile.balance = settings.getFloat("sofer_rating", 0);
		profile.firstName = settings.getString("sofer_nume", "");
		profile.lastName = settings.getString("sofer_pseudonim", "");
		profile.phone = settings.getString("sofer_telefon", "");
		profile.email = settings.getString("sofer_limbi", "");
		profile.address = settings.getString("sofer_data_nastere", "");
		profile.city = settings.getString("sofer_data_dispecerat", "");
		profile.country = settings.getString("sofer_experienta", "");
		profile.licence = settings.getString("sofer_note_personale", "");
		// rank is 1 only when sofer_validat is stored as true; a missing or false value gives 0.
		// The form does not show rank.
		if(settings.getBoolean("sofer_validat", false) == false)
			profile.rank =  0;
		else
			profile.rank = 1;
		profile.photo = null;

		// citire foto
		try {
			String photoFile = this.getActivity().getApplicationInfo().dataDir + "/sofer.jpg";
			File f = new File(photoFile);
			if(f.exists()) {
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inPreferredConfig = Bitmap.Config.ARGB_8888;
				// decodeFile returns null for a file it cannot decode, so photo stays null in that
				// case as well as when the file is missing.
				profile.photo = BitmapFactory.decodeFile(photoFile, options); 
			}
		} catch (Exception e) {
			e.printStackTrace();
			profile.photo = null;
		}
		
		// Writing into the form happens on every load, so the refresh item and SendClickListener2
		// store the form first, so that the user's edits are kept.
		setRatingField(R.id.rating, profile.balance);
		setTextField(R.id.nume, profile.firstName);
		setTextField(R.id.pseudonim, profile.lastName);
		setTextField(R.id.telefon, profile.phone);
		setTextField(R.id.limbi, profile.email);
		setTextField(R.id.data_nastere, profile.address);
		setTextField(R.id.data_dispecerat, profile.city);
		setTextField(R.id.experienta, profile.country);
		setTextField(R.id.note, profile.licence);
		
		driver.restoreDriver(profile);
		
		// The returned database is what callers pass to saveDriver; SaveDriverTask reads the first
		// entry of its drivers map.
		return driver;
		
	}

	// memorare date sofer in preferinte 
	public void saveDriverPrefs(UserProfile profile) {
		// Stores a profile received from the server, using the same pairing that loadDriver reads;
		// sofer_validat is not written here.
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this.getActivity().getApplicationContext()).edit();
		editor.putInt("sofer_id", profile.ratingCount);
	    editor.putFloat("sofer_rating", profile.balance);
	    editor.putString("sofer_nume", profile.firstName);
	    editor.putString("sofer_pseudonim", profile.lastName);
	    editor.putString("sofer_telefon", profile.phone);
	    editor.putString("sofer_limbi", profile.email);
	    editor.putString("sofer_data_nastere", profile.address);
	    editor.putString("sofer_data_dispecerat", profile.city);
	    editor.putString("sofer_experienta", profile.country);
	    editor.putString("sofer_note_personale", profile.licence);
		editor.commit();
	}

	// memorare date sofer in preferinte 
	public void storeDriverPrefs(int driverId) {
		// Copies the form into preferences under the given id; like saveDriverPrefs, it leaves
		// sofer_validat as it was.
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this.getActivity().getApplicationContext()).edit();
		editor.putInt("sofer_id", driverId);
	    editor.putFloat("sofer_rating", getRatingField(R.id.rating));
	    editor.putString("sofer_nume", getTextField(R.id.nume));
	    editor.putString("sofer_pseudonim", getTextField(R.id.pseudonim));
	    editor.putString("sofer_telefon", getTextField(R.id.telefon));
	    editor.putString("sofer_limbi", getTextField(R.id.limbi));
	    editor.putString("sofer_data_nastere", getTextField(R.id.data_nastere));
	    editor.putString("sofer_data_dispecerat", getTextField(R.id.data_dispecerat));
	    editor.putString("sofer_experienta", getTextField(R.id.experienta));
	    editor.putString("sofer_note_personale", getTextField(R.id.note));
		editor.commit();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Needed for onCreateOptionsMenu and onOptionsItemSelected to be called for this fragment.
		this.setHasOptionsMenu(true);
		// nu pierdem referinta la activitate la rotire de ecran
		this.setRetainInstance(true);
	}
	
	@Override
	public void onCreateOptionsMenu (Menu menu, MenuInflater inflater) {
	    inflater.inflate(R.menu.menu_sofer, menu);
		// The menu is rebuilt, for example after rotation, so the new refresh item is captured
		// under the write lock and given the spinner if a task is still loading.
		Lock writeLock = lock.writeLock();
		writeLock.lock();
	    refreshItem = menu.findItem(R.id.actionbar_refresh);
	    if (refreshItem != null) {
	    	if(loading) {
	    		MenuItemCompat.setActionView(refreshItem, R.layout.actionbar_progress);
	    	}
	    	else {
	    		MenuItemCompat.setActionView(refreshItem, null);
	    	}
	    }
	    writeLock.unlock();

		super.onCreateOptionsMenu(menu, inflater);
	 }
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		rootView = inflater.inflate(R.layout.fragment_sofer, container, false);

		FontHelper.applyFont(this.getActivity().getApplicationContext(), rootView);
		// loadDriver must come after inflation because it writes into the form views.
		loadDriver();
		EditText editText = (EditText)findView(R.id.data_nastere);   
		// Removing the key listener stops typing in the date fields, so their values come only
		// from the pickers opened by the touch listeners.
		editText.setKeyListener(null);
		editText.setOnTouchListener(new BirthDateTouchListener(DriverFragment.this));
		editText = (EditText)findView(R.id.data_dispecerat);   
		editText.setKeyListener(null);
		editText.setOnTouchListener(new DispatchDateTouchListener(DriverFragment.this));

		// refresh poza
		Bitmap foto = null;
		// loadDriver decodes the photo too but does not show it, so the button image is set here;
		// a missing or unreadable file leaves the layout's own image.
		try {
			String photoFile = this.getActivity().getApplicationInfo().dataDir + "/sofer.jpg";
			File f = new File(photoFile);
			if(f.exists()) {
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inPreferredConfig = Bitmap.Config.ARGB_8888;
				foto = BitmapFactory.decodeFile(photoFile, options); 
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		final ImageButton fotoSofer = (ImageButton)findView(R.id.buton_foto);
		if(foto != null)
			fotoSofer.setImageBitmap(foto);
		fotoSofer.setOnClickListener(new PhotoClickListener(this));

		final Button button = (Button)findView(R.id.buton_trimite);
	    // The send button stores the form and starts an upload through SendClickListener2.
	    button.setOnClickListener(new SendClickListener2(this));
		
		return rootView;
	}

	@Override
	public boolean onOptionsItemSelected (MenuItem item) {
	    switch (item.getItemId()) {
	        // sendRequested false asks the task to load the driver from the server rather than
	        // upload the form.
	        case R.id.actionbar_refresh:
	        	// memoreaza modificarile in prefs
	        	storeDriverPrefs(MainActivity.appSettings.driverId);
	        	// reincarca datele soferului de pe server
	        	saveDriver(MainActivity.appSettings.driverId, loadDriver(), false);
	            break;
	        case R.id.actionbar_reset:
	    		// Reset is ignored while a task is loading, so clearDriver cannot start under a
	    		// running task.
	    		Lock readLock = this.lock.readLock();
	    		readLock.lock();
	    		if(DriverFragment.this.loading) {
	    			readLock.unlock();
	    			break;
	    		}
	    		readLock.unlock();
	    		
	    		// Confirming runs ResetConfirmListener, which calls clearDriver; the other button
	    		// only closes the dialog.
	    		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
	        	builder.setMessage("Doriți să ștergeți toate datele șoferului?")
	        	       .setPositiveButton("Da", new ResetConfirmListener(DriverFragment.this))
	        	       .setNegativeButton("Nu", new ResetCancelListener( DriverFragment.this))
	        	       .setTitle(this.getResources().getString(R.string.app_name));
	        	AlertDialog dialog = builder.create();
	        	dialog.show();
	        	MainActivity.applyDialogStyle(DriverFragment.this.getActivity(), dialog);
	        // The reset case has no break and reaches this empty default; both paths end in the
	        // superclass call.
	        default:
	    }
	    return super.onOptionsItemSelected(item);
	}

}
