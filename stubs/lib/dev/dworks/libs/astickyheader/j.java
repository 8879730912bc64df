/*
 * Replacement for astickyheader's sectioned grid adapter (j), written for this project's calls
 * (MapFragment's POI category grid). It wraps a BaseAdapter and puts a header row before the
 * first position of each section (m): the section's last row is filled out with invisible cells,
 * then the header (the given layout, the title in the given TextView) takes the first cell of a
 * new row and is measured across the whole grid, and invisible copies of it fill the rest of that
 * row, so it spans the grid. Headers and fillers are not clickable; items keep the wrapped
 * adapter's ids.
 */
package dev.dworks.libs.astickyheader;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

public class j extends BaseAdapter
{
	/** Cells: a wrapped position (>= 0), a filler after items, a filler beside a header, or -3 - section for a header. */
	private static final int ITEM_FILLER = -1, HEADER_FILLER = -2;

	private final Context context;
	private final LayoutInflater inflater;
	private final BaseAdapter adapter;
	private final int headerLayout, headerTextId;
	private GridView grid;
	private m[] sections = new m[0];
	private int columns;
	private int[] cells;

	/** headerLayoutId names the header layout's own view; the header is handled as a whole, so it needs no lookup. */
	public j(Context context, BaseAdapter adapter, int headerLayout, int headerLayoutId, int headerTextId)
	{
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.adapter = adapter;
		this.headerLayout = headerLayout;
		this.headerTextId = headerTextId;
		build();
	}

	/** The grid whose columns the rows follow; once it has laid out a new number of columns, the cells follow. */
	public void a(final GridView grid)
	{
		this.grid = grid;
		grid.addOnLayoutChangeListener(new View.OnLayoutChangeListener()
		{
			@Override
			public void onLayoutChange(View v, int l, int t, int r, int b, int oldL, int oldT, int oldR, int oldB)
			{
				if (numColumns() != columns)
					grid.post(new Runnable()
					{
						@Override
						public void run()
						{
							build();
							notifyDataSetChanged();
						}
					});
			}
		});
		build();
	}

	public void a(m[] sections)
	{
		this.sections = sections.clone();
		Arrays.sort(this.sections, new Comparator<m>()
		{
			@Override
			public int compare(m x, m y) { return x.firstPosition - y.firstPosition; }
		});
		build();
		notifyDataSetChanged();
	}

	private int numColumns()
	{
		int n = grid == null ? 1 : grid.getNumColumns();
		return n > 0 ? n : 1;
	}

	private void build()
	{
		columns = numColumns();
		ArrayList<Integer> list = new ArrayList<Integer>();
		int count = adapter.getCount(), s = 0;
		for (int position = 0; position <= count; position++)
		{
			for (; s < sections.length && sections[s].firstPosition <= position; s++)
			{
				while (list.size() % columns != 0)
					list.add(ITEM_FILLER);
				list.add(-3 - s);
				for (int c = 1; c < columns; c++)
					list.add(HEADER_FILLER);
			}
			if (position < count)
				list.add(position);
		}
		cells = new int[list.size()];
		for (int i = 0; i < cells.length; i++)
			cells[i] = list.get(i);
	}

	/** The wrapped position a cell shows: its own, or for a filler after items the last item before it. */
	private int item(int position)
	{
		while (cells[position] < 0)
			position--;
		return cells[position];
	}

	@Override
	public int getCount() { return cells.length; }

	@Override
	public Object getItem(int position) { return cells[position] >= 0 ? adapter.getItem(cells[position]) : null; }

	@Override
	public long getItemId(int position) { return cells[position] >= 0 ? adapter.getItemId(cells[position]) : -1; }

	@Override
	public boolean areAllItemsEnabled() { return false; }

	@Override
	public boolean isEnabled(int position) { return cells[position] >= 0 && adapter.isEnabled(cells[position]); }

	@Override
	public int getViewTypeCount() { return adapter.getViewTypeCount() + 2; }

	@Override
	public int getItemViewType(int position)
	{
		int cell = cells[position];
		if (cell >= ITEM_FILLER)
			return adapter.getItemViewType(item(position));
		return adapter.getViewTypeCount() + (cell == HEADER_FILLER ? 1 : 0);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		int cell = cells[position];
		if (cell >= ITEM_FILLER)
		{
			View view = adapter.getView(item(position), convertView, parent);
			view.setVisibility(cell >= 0 ? View.VISIBLE : View.INVISIBLE);
			return view;
		}
		if (cell == HEADER_FILLER)
		{
			View filler = convertView != null ? convertView : inflater.inflate(headerLayout, parent, false);
			filler.setVisibility(View.INVISIBLE);
			return filler;
		}
		Header header = convertView instanceof Header ? (Header) convertView : new Header();
		((TextView) header.findViewById(headerTextId)).setText(sections[-3 - cell].title);
		return header;
	}

	/** A header cell, measured across the grid's width rather than one column's. */
	private class Header extends FrameLayout
	{
		Header()
		{
			super(context);
			inflater.inflate(headerLayout, this, true);
		}

		@Override
		protected void onMeasure(int widthSpec, int heightSpec)
		{
			int width = grid == null ? 0 : grid.getWidth() - grid.getPaddingLeft() - grid.getPaddingRight();
			super.onMeasure(width > 0 ? MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY) : widthSpec, heightSpec);
		}
	}
}
