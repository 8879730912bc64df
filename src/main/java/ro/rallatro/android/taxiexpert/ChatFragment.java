/*
 * Shows either the list of discussion groups or the messages of one selected group, and starts the
 * background tasks that load, send, create, delete and inspect them. The static group*Selected
 * fields record which view is active, and refreshMessages and the action-bar handler choose
 * between the list and the open group from them. The task launchers read the busy flag under the
 * read side of lock and start nothing while it is true; all except openGroup first require a
 * stored password. onCreateOptionsMenu takes the write side while it captures the menu items, and
 * the static MessageDatabase is opened in onCreateView and closed in onDestroyView.
 */
package ro.rallatro.android.taxiexpert;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Fragmentul pentru afisarea grupurilor de discutii si mesajelor
 * din grupurile de discutii
 * 
 */

public class ChatFragment extends Fragment
{
	// variabile pentru refacerea listei de conversatii
	final static String nameField = "denumire";
	final static String expiryField = "expirare";
	final static String detailsField = "detalii";
	final static String unreadField = "necitite";
	final static String dateTimeField = "dataora";
	final static String messageField = "mesaj";
	final static String typeField = "tip";
	final static String userField = "utilizator";
	final static String userTypeField = "tipUtilizator";
	
	// idul conversatiei curente sau null
	static Integer groupIdSelected = null;
	/**
	 * These static fields hold the open group; groupIdSelected null means the conversation list is
	 * shown. They outlive any single fragment instance, and refreshMessages passes them unchanged
	 * to loadConversation.
	 */
	static String groupNameSelected = null;
	static String groupDetailsSelected = null;
	static String groupExpirySelected = null;
	static String groupTimeSelected = null;
	static Short groupUnreadSelected = null;
	static String groupTypeSelected = null;
	
	// baza de date, initializata in onCreateView
	static MessageDatabase db = null;
	
	// lista de mesaje
	ColorFadeListView listView;
	
	// indica daca un task este in curs
	Boolean busy = false;
	
	// itemii localizati in Menu
	MenuItem itemMenuNewMessage = null;
	MenuItem itemMenuRefresh = null;
	
	/**
	 * Lock pentru mecanismele de sincronizare
	 */
	ReadWriteLock lock = new ReentrantReadWriteLock();

	/**
	 * @param resourceId
	 * @return view-ul gasit in fragment
	 */
	public final View findView(int resourceId)
	{
		// rootView is assigned in onCreateView, so calling this earlier throws a
		// NullPointerException.
		return rootView.findViewById(resourceId);
	}

	/**
	 * Functie care porneste incarcarea asincrona a listei de conversatii
	 */
	@SuppressLint("NewApi")
	public void loadMessages()
	{
		// Without a stored password no task is started; only a toast is shown.
		if(TextUtils.isEmpty(MainActivity.appSettings.password))
			Toast.makeText(getActivity().getApplicationContext(), "Parola de conectare nu este setat\u0103", Toast.LENGTH_SHORT).show();
		else
		{
			// busy is only read here, so the shared read lock suffices; it is released on both
			// branches before the task starts.
			Lock readLock = lock.readLock();
			readLock.lock();
			
			if(busy)
				readLock.unlock();
			else
			{
				readLock.unlock();
				// On API 11 and later the pool executor runs the task in parallel with other
				// AsyncTasks; older releases use execute().
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
					new ConversationLoadTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				else
					new ConversationLoadTask(this).execute();
			}
		}
	}
	
	/**
	 * Functie care porneste incarcarea asincrona a mesajelor
	 * din grupul dat
	 */
	@SuppressLint("NewApi")
	void loadConversation(Integer id, String denumire, String detalii, String expirare, String ora, Short necitite, String tip)
	{
		// These are the same guards as loadMessages; the seven values are handed to
		// ConversationLoadTask unchanged.
		if(TextUtils.isEmpty(MainActivity.appSettings.password))
			Toast.makeText(getActivity().getApplicationContext(), "Parola de conectare nu este setat\u0103", Toast.LENGTH_SHORT).show();
		else
		{
			Lock readLock = lock.readLock();
			readLock.lock();
			
			if(busy)
				readLock.unlock();
			else
			{
				readLock.unlock();
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
					new ConversationLoadTask(this, id, denumire, detalii, expirare, ora, necitite, tip).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				else
					new ConversationLoadTask(this, id, denumire, detalii, expirare, ora, necitite, tip).execute();
			}
		}
	}
	
	/**
	 * Functie care porneste asincron trimiterea mesajului
	 */
	@SuppressLint("NewApi")
	public void addMessage(String denumire, String detalii, String expirare, Integer id)
	{
		// The same password and busy guards apply; the four arguments go to SendMessageTask as
		// given.
		if(TextUtils.isEmpty(MainActivity.appSettings.password))
			Toast.makeText(getActivity().getApplicationContext(), "Parola de conectare nu este setat\u0103", Toast.LENGTH_SHORT).show();
		else
		{
			Lock readLock = lock.readLock();
			readLock.lock();
			
			if(busy)
				readLock.unlock();
			else
			{
				readLock.unlock();
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
					new SendMessageTask(this, denumire, detalii, expirare, id).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				else
					new SendMessageTask(this, denumire, detalii, expirare, id).execute();
			}
		}
	}	
	
	/**
	 * Functie care incarca mesajele din grupul selectat
	 * @param force
	 */
	public void refreshMessages(boolean force)
	{
		// A null group id means the conversation list is shown, so the list is reloaded whatever
		// force is.
		if(groupIdSelected == null)
			loadMessages();
		else
		{
			// verificam daca trebuie sa refacem pagina
			boolean redraw = true;
			// Without force, an automatic refresh is skipped when it would disturb the user:
			// scrolled up in a long list, or typing a message.
			if(!force)
			{
				listView = (ColorFadeListView)findView(R.id.listView_mesaje);
			
				// suntem la baza listei?
				if(listView != null && listView.getAdapter() != null)
				{
					int itemsCount = listView.getAdapter().getCount();
					int visibleItem = listView.getLastVisiblePosition();
					// For example, with 60 items and last visible position 50, 50 < 55, so the
					// redraw is skipped; at position 56 it proceeds. Lists of 50 items or fewer
					// always pass this check.
					if(itemsCount > 50)
						if(visibleItem < itemsCount - 5)
							redraw = false;
				}
				
				// avem comentariu completat?
				if(redraw)
				{
					EditText text = (EditText)findView(R.id.edit_mesaj);
					// A non-empty draft in the message box also blocks the reload, so typed text
					// is not lost.
					if(!text.getText().toString().isEmpty())
						redraw = false;
				}
			}

			// The open group is reloaded from the stored static details.
			if(redraw)
				loadConversation(groupIdSelected, groupNameSelected, groupDetailsSelected, groupExpirySelected, groupTimeSelected, groupUnreadSelected, groupTypeSelected);
		}
	}
	
	/**
	 * Functie care afiseaza dialogul pentru adaugare grup nou
	 */
    @SuppressLint({ "NewApi", "InflateParams" })
	public void showAddGroupDialog()
    {
    	if(TextUtils.isEmpty(MainActivity.appSettings.password))
			Toast.makeText(getActivity().getApplicationContext(), "Parola de conectare nu este setat\u0103", Toast.LENGTH_SHORT).show();
		else
		{
	        // Only the password is checked here; the busy check happens when the positive button
	        // is pressed, in AddGroupClickListener.
	        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
	    		   .setTitle(getResources().getString(R.string.app_name))
	    		   .setCancelable(true);
	
	        View dialogView = getActivity().getLayoutInflater().inflate(R.layout.dialog_add_grup, null);
	        builder.setView(dialogView);
	
	        SimpleDateFormat dayFormat = new SimpleDateFormat("dd.MM.yyyy", Locale.ENGLISH);
			SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH);
			
			// The default expiry is now plus seven days; a dialog opened at 18:30:00 proposes
			// 18:30:00 on the day a week later.
			Date date = new Date();
			Calendar cal = Calendar.getInstance();
			cal.setTime(date);
			cal.add(Calendar.DATE, 7);
			date = cal.getTime();
			
			// The field starts disabled and without a key listener, so it can't be typed into;
			// ExpiryCheckListener toggles its enabled state, and the touch listener opens a
			// picker.
			EditText dateText = (EditText)dialogView.findViewById(R.id.data_expirare);
			dateText.setEnabled(false);
	        dateText.setKeyListener(null);
			// The day and time formats, joined by a space, give the dd.MM.yyyy HH:mm:ss text that
			// AddGroupClickListener parses.
			dateText.setText(dayFormat.format(date));
			dateText.setOnTouchListener(new ExpiryDateTouchListener(this, dialogView));
			
			EditText timeText = (EditText)dialogView.findViewById(R.id.ora_expirare);
			timeText.setEnabled(false);
	        timeText.setKeyListener(null);
			timeText.setText(timeFormat.format(date));
			timeText.setOnTouchListener(new ExpiryTimeTouchListener(this, dialogView));
			
			CheckBox expiryCheck = (CheckBox)dialogView.findViewById(R.id.checkBox_expirare);
			// Expiry starts off, matching the disabled date and time fields.
			expiryCheck.setChecked(false);
			expiryCheck.setOnClickListener(new ExpiryCheckListener(this, expiryCheck, dateText, timeText));
			
			// configuram butoanele dialogului
	        builder.setPositiveButton("Adaug\u0103 grup", new AddGroupClickListener(this, dialogView));
	
			AlertDialog dialog = builder.create();
			dialog.show();
			dialog.setCanceledOnTouchOutside(true);
			
			// The style is applied after show(), when AlertDialog has created its buttons and
			// content views.
			MainActivity.applyDialogStyle(getActivity(), dialog);
		}
	}
	
    /**
     * Functie care porneste asincron task-ul pentru grupul dat
     * @param id
     */
	@SuppressLint("NewApi")
	public void deleteGroup(int id)
	{
		// These are the same guards as the other launchers; DeleteGroupTask receives only the id.
		if(TextUtils.isEmpty(MainActivity.appSettings.password))
			Toast.makeText(getActivity().getApplicationContext(), "Parola de conectare nu este setat\u0103", Toast.LENGTH_SHORT).show();
		else
		{
			Lock readLock = lock.readLock();
			readLock.lock();
			
			if(busy)
				readLock.unlock();
			else
			{
				readLock.unlock();
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
					new DeleteGroupTask(this, id).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				else
					new DeleteGroupTask(this, id).execute();
			}
		}
	}
	
	/**
     * Functie care porneste asincron afisarea detaliilor grupului
     * @param id - id-ul grupului
     */
	@SuppressLint("NewApi")
	public void openGroup(int id)
	{
		// Ids of zero or below are ignored, and unlike the other launchers no password check is
		// made.
		if(id > 0)
		{
			Lock readLock = lock.readLock();
			readLock.lock();
			
			if(busy)
				readLock.unlock();
			else
			{
				readLock.unlock();
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
					new UsersDialogTask(this, id).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				else
					new UsersDialogTask(this, id).execute();
			}
		}
	}
	
	/**
	 * Cand fragmentul este creat, trebuie sa ne asiguram ca va exista
	 * un meniu suplimentar ca sa dam click pe refresh
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	    // setRetainInstance(true) keeps this instance across configuration changes, so busy, lock
	    // and the other instance fields carry over; setHasOptionsMenu makes the refresh and add
	    // items appear.
	    setRetainInstance(true);
	}

	/**
	 * Functie care trateaza meniul de operatii
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		inflater.inflate(R.menu.menu_mesaje, menu);
		
		// The write lock covers the menu item fields together with the read of busy, so the
		// refresh item shows the progress view exactly when busy is true at this moment.
		Lock writeLock = lock.writeLock();
		writeLock.lock();
		
		this.itemMenuRefresh = menu.findItem(R.id.actionbar_refresh);
        if(itemMenuRefresh != null)
        {
        	if(busy)
        		MenuItemCompat.setActionView(itemMenuRefresh, R.layout.actionbar_progress);
        	else
        		MenuItemCompat.setActionView(itemMenuRefresh, null);
        }
        
        this.itemMenuNewMessage = menu.findItem(R.id.actionbar_add);
	
        writeLock.unlock();
        
		super.onCreateOptionsMenu(menu, inflater);
	}
    
	//////////////////////// GUI Creation, Helper methods /////////////////////////
    private View rootView;
    
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		rootView = inflater.inflate(R.layout.fragment_mesaje, container, false);
		// Each new view stores a fresh MessageDatabase in the static db, replacing any earlier
		// one; onDestroyView closes it.
		db = new MessageDatabase(getActivity().getApplicationContext());
		
		FontHelper.applyFont(getActivity().getApplicationContext(), rootView);
		
		// The send bar and header start hidden, and loadMessages below starts loading the group
		// list.
		LinearLayout linearLayout= (LinearLayout)findView(R.id.layout_send);
		linearLayout.setVisibility(View.GONE);
		
		TextView text = (TextView)findView(R.id.antet);
		text.setVisibility(View.GONE);
		
		loadMessages();
		
		return rootView;
	}
	
    @Override
    public void onDestroy()
    {
        // This runs only when the retained instance is finally destroyed, not on configuration
        // changes.
        this.itemMenuNewMessage = null;
        
        super.onDestroy();
    }
        
    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // The database is closed after the view is torn down, pairing with its creation in
        // onCreateView.
        db.close();
    }
    
	@Override
    public boolean onOptionsItemSelected(MenuItem item)
	{
	    switch (item.getItemId())
	    {
	    case R.id.actionbar_refresh:
	    	// force=true reloads even when the user has scrolled up or has a draft.
	    	refreshMessages(true);
	        break;
	    case R.id.actionbar_add:
	    	// From the list, the add item creates a group; inside a conversation it opens the
	    	// group's details through openGroup instead.
	    	if(groupIdSelected == null)
	    		showAddGroupDialog();
	    	else
	    		openGroup(groupIdSelected);
	        break;
	    }
	    return super.onOptionsItemSelected(item);
	}
}
