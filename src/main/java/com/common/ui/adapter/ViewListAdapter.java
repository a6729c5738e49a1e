/*
 * Serves a fixed list of prebuilt views to a list view. Each position returns its own view
 * unchanged, and every row is reported as disabled. Each position gets its own view type, so views
 * are never recycled between rows.
 */
package com.common.ui.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public final class ViewListAdapter extends BaseAdapter
{
	public List<View> items = null;

	public ViewListAdapter(final List<View> items)
	{
		this.items = items;
	}

	@Override
	public final boolean areAllItemsEnabled()
	{
		return false;
	}

	@Override
	public final boolean isEnabled(int position)
	{
		return false;
	}

	@Override
	public final Object getItem(int position)
	{
		return items.get(position);
	}

	@Override
	public final long getItemId(int position)
	{
		return position;
	}

	@Override
	public final int getCount()
	{
		return items.size();
	}

	@Override
	public final int getItemViewType(int position)
	{
		return position;
	}

	@Override
	public final int getViewTypeCount()
	{
		// At least one type is required even for an empty list; with three views, positions 0-2
		// map to types 0-2 and the count is 3.
		return Math.max(1, getCount());
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent)
	{
		final View view;
		view = items.get(position);
		// A null entry in the list fails here with a RuntimeException rather than being handed to
		// the list view.
		if (view == null)
		{
			throw new RuntimeException("You must override newView()!");
		}
		return view;
	}
}
