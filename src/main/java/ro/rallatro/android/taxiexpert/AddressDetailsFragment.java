package ro.rallatro.android.taxiexpert;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.util.Iterator;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Screen for changing address details. The user picks an existing detail from the suggestion list,
 * may pick another street, enters the new detail and submits it.
 */
public class AddressDetailsFragment extends Fragment
{
  /**
   * Number of characters typed in the details field before suggestions are requested.
   */
  private final int threshold = 2;

  private View rootView;

  /**
   * selectedDetail and selectedStreet come from the picked suggestion and are cleared on every
   * edit of the details field. selectedStreetName is the street to save and may differ from
   * selectedStreet.
   */
  public String selectedDetail;
  public String selectedStreet;
  public String selectedStreetName;
  /**
   * Toggled on each afterTextChanged in StreetTextWatcher; true means the next change is
   * normalised.
   */
  public Boolean ignoreTextChange;

  Boolean loading;
  ReadWriteLock lock;
  ArrayAdapter<String> streetAdapter;

  public AddressDetailsFragment()
  {
    streetAdapter = null;

    selectedDetail = null;
    selectedStreet = null;
    selectedStreetName = null;
    ignoreTextChange = true;

    loading = false;
    lock = new ReentrantReadWriteLock();
  }

  public final View findView(int id)
  {
    return rootView.findViewById(id);
  }

  /**
   * Does nothing when the fallback skin has no streets, leaving the street field without
   * suggestions. Must run after onCreateView, because it looks up the street view.
   */
  @SuppressLint("NewApi")
  public void setupStreetSuggestions()
  {
    // Make sure we have the list of streets available
    if ((MainActivity.fallbackSkin != null)
        && (MainActivity.fallbackSkin.zones.size() > 0))
    {
      // Build a list of streets from the fallback skin
      String[] items = new String[MainActivity.fallbackSkin.zones.size()];
      // Suggestions follow the iteration order of the streets map's key set.
      Iterator<String> itr = MainActivity.fallbackSkin.zones.keySet()
          .iterator();
      int i = 0;
      while (itr.hasNext())
      {
        items[i] = itr.next();
        i++;
      }

      // Allocate an adapter for the suggestion list
      streetAdapter = new ArrayAdapter<String>(getActivity()
          .getApplicationContext(),
          android.R.layout.simple_dropdown_item_1line, items);

      AutoCompleteTextView textView = (AutoCompleteTextView) findView(R.id.adresa_strada);
      textView.setAdapter(streetAdapter);
      // Street suggestions start after one character, while the details field waits for threshold
      // characters.
      textView.setThreshold(1);
      // Each call adds another click listener and text watcher, so run it once per view.
      textView.setOnItemClickListener(new AddressItemClickListener2(this));

      // Add a text change listener to the street field
      textView.addTextChangedListener(new StreetSuggestionWatcher(this));
    }
  }

  public void setEditText(int id, String value)
  {
    EditText text = (EditText) findView(id);
    text.setText(value);
  }

  /**
   * Wraps value in fontTag and a colour, e.g. fontTag "b" gives <b><font
   * color='#673211'>value</font></b>.
   */
  protected void setButtonHtml(int id, String fontTag, String value)
  {
    Button button = (Button) findView(id);
    button.setText(Html.fromHtml("<" + fontTag
        + "><font color='#673211'>" + value + "</font></" + fontTag
        + ">"));
  }

  /**
   * The arguments go straight to AddressUpdateTask. Nothing is sent while no password is set or a
   * previous update is still running.
   */
  @SuppressLint("NewApi")
  public void saveDetails(String selectedStreet, String selectedDetail,
      String streetName, String details)
  {
    // If the connection password isn't set, just warn the user
    if (TextUtils.isEmpty(MainActivity.appSettings.password))
    {
      Toast.makeText(getActivity().getApplicationContext(),
          "Parola de conectare nu este setată", Toast.LENGTH_SHORT)
          .show();
    }
    else
    {
      // If already sending a request, return
      Lock readLock = lock.readLock();
      readLock.lock();
      if (loading)
      {
        readLock.unlock();
        return;
      }
      readLock.unlock();

      // Same executor choice as elsewhere: the thread pool from API 11, plain execute below that.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
      {
        // Start the update task
        new AddressUpdateTask(this, selectedStreet, selectedDetail, streetName, details)
            .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
      }
      else
      {
        // Start the update task
        new AddressUpdateTask(this, selectedStreet, selectedDetail, streetName, details).execute();
      }
    }
  }

  public final String getEditText(int id)
  {
    EditText text = (EditText) findView(id);
    return text.getText().toString();
  }

  public final boolean isCheckBoxChecked(int id)
  {
    CheckBox checkBox = (CheckBox) findView(id);
    return checkBox.isChecked();
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    // Indicate we do not have a menu
    setHasOptionsMenu(false);

    // So we don't re-create the fragment after rotation
    setRetainInstance(true);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState)
  {
    // findView works only after rootView is set here.
    rootView = inflater.inflate(R.layout.fragment_detalii, container, false);

    // Add a custom adapter with suggestions to the details field,
    // so we have a drop-down
    DelayAutoCompleteTextView textView = (DelayAutoCompleteTextView) findView(R.id.adresa_detalii);
    textView.setThreshold(threshold);
    textView.setAdapter(new AddressAdapter(getActivity()));
    textView.setLoadingIndicator((ProgressBar) findView(R.id.detalii_loading_indicator));
    textView.setOnItemClickListener(new AddressSelectListener(this, textView));

    // Add a text change listener to the details field
    textView.addTextChangedListener(new StreetTextWatcher(this));

    // Add a click listener for the "clear street" button
    ImageButton btnClearStrada = ((ImageButton) findView(R.id.clear_strada));
    btnClearStrada.setOnClickListener(new ClearStreetClickListener(this));

    // Add a click listener for the "modify details" button
    Button btn = ((Button) findView(R.id.btnModificaDetalii));
    btn.setOnClickListener(new ModifyDetailsClickListener(this));

    // Apply the font
    FontHelper.applyFont(getActivity().getApplicationContext(),
        rootView);

    return rootView;
  }
}
