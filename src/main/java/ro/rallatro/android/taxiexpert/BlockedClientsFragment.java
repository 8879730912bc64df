/*
 * Shows the list of blocked clients and lets the user refresh, search and unblock them.
 * loadClients starts LoadBlockedClientsTask, which fills adapter and listView, and the search view
 * then filters that adapter. confirmUnblock asks for confirmation and hands off to
 * UnblockClientTask, which reloads the list on success. The loading flag, guarded by lock, is
 * shared with both tasks, so a new request is refused while one is running; refreshMenuItem shows
 * a progress view while loading.
 */
package ro.rallatro.android.taxiexpert;

import android.annotation.SuppressLint;
import android.app.SearchManager;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class BlockedClientsFragment extends Fragment implements
    SearchView.OnQueryTextListener, View.OnClickListener
{
  /**
   * LoadBlockedClientsTask sets this when a load finishes; it is null before the first load, which
   * is why the query handlers check it.
   */
  FilterableMapAdapter adapter;
  ColorFadeListView listView;

  private View rootView;

  /**
   * Map keys for each row. LoadBlockedClientsTask fills rows with them, and
   * BlockedClientItemClickListener reads the phone back.
   */
  static final String KEY_PHONE = "telefon";
  static final String KEY_EMAIL = "email";
  static final String KEY_DATETIME = "dataora";
  static final String KEY_REASON = "motiv";
  /**
   * Assigned under the write lock when the menu is created and read by the tasks to switch the
   * progress view; null until the menu exists.
   */
  MenuItem refreshMenuItem;

  /**
   * True from a task's onPreExecute until its result is shown. The lock guards this flag together
   * with refreshMenuItem.
   */
  Boolean loading = false;
  ReadWriteLock lock = new ReentrantReadWriteLock();

  public final View findView(int id)
  {
    return rootView.findViewById(id);
  }

  @SuppressLint("NewApi")
  public void loadClients()
  {
    // Without a password nothing is sent; the user only sees a toast.
    if (TextUtils.isEmpty(MainActivity.appSettings.password))
    {
      Toast.makeText(getActivity().getApplicationContext(),
          "Parola de conectare nu este setată", Toast.LENGTH_SHORT)
          .show();
    }
    else
    {
      // If already loading, return
      Lock readLock = lock.readLock();
      readLock.lock();
      // The task's onPreExecute sets the flag when execute is called, so any later call sees it
      // until showClients clears it.
      if (loading)
      {
        readLock.unlock();
        return;
      }
      readLock.unlock();

      // From Honeycomb on, AsyncTasks run one at a time by default, so the thread pool executor is
      // asked for explicitly.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
      {
        new LoadBlockedClientsTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
      }
      else
      {
        new LoadBlockedClientsTask(this).execute();
      }
    }
  }

  public void confirmUnblock(String phone)
  {
    // If already loading, return
    Lock readLock = lock.readLock();
    readLock.lock();
    // No unblock is offered while a load or another unblock is running, since both tasks set
    // loading.
    if (loading)
    {
      readLock.unlock();
      return;
    }
    readLock.unlock();

    // Show a message box to confirm the unblock
    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
        getActivity());
    alertDialogBuilder.setTitle(getResources().getString(
        R.string.app_name));
    alertDialogBuilder
        .setMessage(String
            .format("Doriți să deblocați clientul cu număr de telefon %s?",
                phone));
    // Yes starts the unblock for this phone through UnblockConfirmClickListener; No only closes
    // the dialog.
    alertDialogBuilder.setPositiveButton("Da",
        new UnblockConfirmClickListener(this, phone));
    alertDialogBuilder.setNegativeButton("Nu",
        new CancelClickListener(this));

    // Show the AlertDialog
    AlertDialog dialog = alertDialogBuilder.create();
    dialog.show();
    MainActivity.applyDialogStyle(getActivity(), dialog);
  }

  @Override
  public void onClick(View v)
  {
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    // Indicate we have a menu
    setHasOptionsMenu(true);

    // So we don't re-create the fragment after rotation
    setRetainInstance(true);
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater)
  {
    menuInflater.inflate(R.menu.menu_adrese, menu);

    // Access the menu after the menu is loaded; set the MenuItem
    // variables that will be used in the background threads to
    // update the main action bar item
    Lock writeLock = lock.writeLock();
    // The write lock keeps this in step with the tasks. A menu rebuilt in the middle of a load on
    // the retained fragment therefore shows the progress view again.
    writeLock.lock();
    refreshMenuItem = menu.findItem(R.id.actionbar_refresh);
    if (refreshMenuItem != null)
    {
      if (this.loading)
      {
        MenuItemCompat.setActionView(refreshMenuItem,
            R.layout.actionbar_progress);
      }
      else
      {
        MenuItemCompat.setActionView(refreshMenuItem, null);
      }
    }
    writeLock.unlock();

    // Associate searchable configuration with the SearchView
    MenuItem searchItem = menu.findItem(R.id.actionbar_search);
    // The search item and its action view are each null-checked before the SearchView is wired up.
    if (searchItem != null)
    {
      SearchView searchView = (SearchView) MenuItemCompat
          .getActionView(searchItem);

      if (searchView != null)
      {
        SearchManager searchManager = (SearchManager) getActivity()
            .getSystemService(Context.SEARCH_SERVICE);
        searchView.setSearchableInfo(searchManager
            .getSearchableInfo(getActivity().getComponentName()));

        searchView.setSubmitButtonEnabled(true);
        searchView.setOnQueryTextListener(this);
      }
    }
    super.onCreateOptionsMenu(menu, menuInflater);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState)
  {
    rootView = inflater.inflate(R.layout.fragment_clienti_blocati,
        container, false);

    // Apply the font
    FontHelper.applyFont(getActivity().getApplicationContext(),
        rootView);

    return rootView;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    // Handle refresh button clicks
    if (item.getItemId() == R.id.actionbar_refresh)
    {
      // Refresh goes through loadClients, so the password and loading checks still apply.
      this.loadClients();
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  public boolean onQueryTextChange(String newText)
  {
    // Only an emptied query is handled here: filtering with empty text brings back the full list.
    // Non-empty text returns true, so typing alone doesn't filter; only submitting does.
    if (TextUtils.isEmpty(newText) && adapter != null)
    {
      // Clear any adapter filter and reset the list
      adapter.getFilter().filter(newText);
      adapter.notifyDataSetChanged();

      // Don't consume the event
      return false;
    }
    return true;
  }

  @Override
  public boolean onQueryTextSubmit(String query)
  {
    if (adapter != null)
    {
      // Filter adapter and reset the list
      adapter.getFilter().filter(query.trim());
      // The query is trimmed first, so " 0722 " filters as "0722".
      adapter.notifyDataSetChanged();
    }
    return false;
  }
}
