/*
 * Lists dish names and narrows them by a case-insensitive substring, showing each name with its
 * first letter in upper case. The constructor wraps each string in a DishGetSet. dishes is what
 * getCount and getView read, while dishes_orignal keeps the full set. The Filter builds a fresh
 * list from dishes_orignal on a worker thread, and publishResults swaps it into dishes before
 * notifying the view, so clearing the query brings every dish back.
 */
package com.obverio.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.obverio.R;
import com.obverio.utils.DishGetSet;

import java.util.ArrayList;
import java.util.List;

public class DishFilterAdapter extends BaseAdapter implements Filterable {

	private List<DishGetSet> dishes, dishes_orignal;
	private ArrayList<String> _dishes;
	private Context context;
	private LayoutInflater inflater = null;
	private String getDishName = "";

	public DishFilterAdapter(Activity activity,
			ArrayList<String> dishPredictionsArr1) {
		context = activity;
		_dishes = dishPredictionsArr1;
		dishes = new ArrayList<DishGetSet>();
		for (int i = 0; i < _dishes.size(); i++) {
			DishGetSet getset = new DishGetSet();
			getset.setDish_name(_dishes.get(i));
			dishes.add(getset);
		}
		// Both fields start as the same list. Filtering only assigns a new list to dishes, so
		// dishes_orignal keeps every entry.
		dishes_orignal = dishes;
	}

	@Override
	public int getCount() {
		return dishes.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position index itself, not the DishGetSet at that position.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater
					.inflate(R.layout.layout_dish_list_item, null);
			holder.txtDish = (TextView) convertView.findViewById(R.id.txtDish);
			convertView.setTag(holder);
		} else
			holder = (ViewHolder) convertView.getTag();
		// getDishName is a field reused for each row; it only holds the text of the row being
		// bound.
		getDishName = dishes.get(position).getDish_name();
		// Upper-cases the first character only: "pasta" becomes "Pasta". Names are expected to be
		// at least one character long for substring(0, 1).
		getDishName = getDishName.substring(0, 1).toUpperCase() + getDishName.substring(1);
		holder.txtDish.setText(getDishName);
		return convertView;
	}

	private class ViewHolder {
		TextView txtDish;
	}

	@Override
	public Filter getFilter() {
		Filter filter = new Filter() {
			@Override
			protected void publishResults(CharSequence constraint,
					FilterResults results) {
				Log.e("publishResults_constraint::::", "publishResults_constraint::::"+constraint);
				// Replaces the list that getView reads; the original list stays untouched for
				// later queries.
				dishes = (ArrayList<DishGetSet>) results.values;
				notifyDataSetChanged();
			}

			@SuppressLint("DefaultLocale")
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				Log.e("get_constraint:::::", "get_constraint:::::"+constraint);
				FilterResults results = new FilterResults();
				ArrayList<DishGetSet> FilteredArrList = new ArrayList<DishGetSet>();

				if (dishes_orignal == null) {
					// Rebuilds the full list only if it is null; the constructor has already set
					// it.
					dishes_orignal = new ArrayList<DishGetSet>(dishes);
				}
				// A null or empty query returns the whole original list.
				if (constraint == null || constraint.length() == 0) {
					results.count = dishes_orignal.size();
					results.values = dishes_orignal;
				} else {
					// Lowercases the query once here, and each name below is lowercased too. So
					// "CHICK" matches "chicken tikka", and each match is copied into a new
					// DishGetSet.
					constraint = constraint.toString().toLowerCase();
					Log.e("constraint:::::", "constraint:::::"+constraint);
					for (int i = 0; i < dishes_orignal.size(); i++) {
						String data = dishes_orignal.get(i).getDish_name();
						if (data.toLowerCase().contains(constraint.toString()))

						{
							FilteredArrList.add(new DishGetSet(dishes_orignal
									.get(i).getDish_name()));
						}
					}
					results.count = FilteredArrList.size();
					results.values = FilteredArrList;
				}
				return results;
			}
		};
		return filter;
	}
}
