/*
 * Handles a tap on a new- or lost-client statistics row: it runs the phone number shown in that
 * row as a search in the history tab's fragment, then moves the pager to that tab.
 */
package ro.rallatro.android.taxiexpert;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

class ClientItemClickListener implements AdapterView.OnItemClickListener
{
	final StatisticsLoadTask task;
	
	ClientItemClickListener(StatisticsLoadTask task)
	{
		this.task = task;
	}

	@Override
	public void onItemClick(AdapterView<?> av, View v, int position, long id)
	{
		switch (v.getId())
		{
			case R.id.item_clienti_noi:
			case R.id.item_clienti_pierduti:
				TextView filterTextView = (TextView) v.findViewById(R.id.statistica_telefon);
				String query = (String) filterTextView.getText();
				// Without an attached activity there is no fragment manager, so the tap does
				// nothing, not even the tab switch.
				if(this.task.fragment.getActivity() == null)
					break;
				HistoryFragment frgmt = (HistoryFragment) this.task.fragment.getActivity().getSupportFragmentManager().findFragmentByTag(MainActivity.tabManager.makeFragmentTag(
						MainActivity.historyTabIndex));
				if (frgmt != null)
					frgmt.searchOrders(query);
				MainActivity.viewPager.setCurrentItem(MainActivity.historyTabIndex, true);
				break;
		}
	}
}
