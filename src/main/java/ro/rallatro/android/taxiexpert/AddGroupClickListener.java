/*
 * Handles the add-group dialog's positive button. It reads the group name, details and optional
 * expiry from the dialog's fields and starts a CreateGroupTask for the fragment. The fragment's
 * busy flag, read under its read lock, gates the whole action, so nothing happens while it is
 * true. The expiry date and time fields are filled by ChatFragment.showAddGroupDialog in formats
 * that, joined by a space, match the pattern parsed here.
 */
package ro.rallatro.android.taxiexpert;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.locks.Lock;

class AddGroupClickListener implements DialogInterface.OnClickListener
{
	final ChatFragment fragment;
	private final View dialogView;

	AddGroupClickListener(ChatFragment fragment, View dialogView)
	{
		this.fragment = fragment;
		this.dialogView = dialogView;
	}

	@SuppressLint("NewApi")
	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		// busy is only read, so the read lock suffices; it is released on both branches before any
		// UI work.
		Lock readLock = fragment.lock.readLock();
		readLock.lock();
		
		if(fragment.busy)
			readLock.unlock();
		else
		{
			readLock.unlock();
			dialog.dismiss();
			
			EditText nameText = (EditText)dialogView.findViewById(R.id.edit_denumire);
			String groupName = nameText.getText().toString();
			
			// An empty name stops here with a toast; the dialog is already dismissed, so the user
			// must reopen it.
			if(TextUtils.isEmpty(groupName))
				Toast.makeText(fragment.getActivity().getApplicationContext(), "Denumirea grupului de discu\u021bii nu a fost completat\u0103", Toast.LENGTH_SHORT).show();
			else
			{
				EditText detailsText = (EditText)dialogView.findViewById(R.id.edit_detalii);
				String groupDetails = detailsText.getText().toString();
				
				// programam si expirarea
				CheckBox expiryCheck = (CheckBox)dialogView.findViewById(R.id.checkBox_expirare);
				Date dataExpirare = null;
				
				// With the box unchecked, dataExpirare stays null and the task is created with no
				// expiry.
				if(expiryCheck.isChecked())
				{
					EditText dataExpirareText = (EditText)dialogView.findViewById(R.id.data_expirare);
					String dataText = dataExpirareText.getText().toString();
					EditText oraExpirareText = (EditText)dialogView.findViewById(R.id.ora_expirare);
					String oraText = oraExpirareText.getText().toString();
					
					// An empty field, or a parse failure below, returns without creating a group
					// and without showing any message.
					if(dataText.equals("") || oraText.equals(""))
						return;

					// The date text (dd.MM.yyyy) and time text (HH:mm:ss), joined by one space,
					// must match this pattern exactly; Locale.ENGLISH keeps parsing independent of
					// the device locale.
					SimpleDateFormat expirareFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss", Locale.ENGLISH);
					try
					{
						dataExpirare = expirareFormat.parse(dataText + " " + oraText);
					}
					catch (ParseException e)
					{
						e.printStackTrace();
						return;
					}
				}
				
				// cream grupul
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				{
					// On API 11 and later, THREAD_POOL_EXECUTOR lets this task run alongside other
					// AsyncTasks instead of queuing behind them as execute() does there; older
					// releases fall back to execute().
					new CreateGroupTask(fragment, groupName, dataExpirare, groupDetails).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}
				else
					new CreateGroupTask(fragment, groupName, dataExpirare, groupDetails).execute();
			}
		}
	}
}
