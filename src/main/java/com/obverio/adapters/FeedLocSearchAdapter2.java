/*
 * Autocomplete adapter for restaurant locations that shows only each place's name. itemsAll is a
 * copy of the starting list, and nameFilter searches it by case-insensitive name prefix. Matches
 * replace the adapter's contents through clear and add, which act on the same list object held in
 * items. showDetails reads the entry at a position from items and returns its name and coordinates
 * in a Bundle under RestName, RestLat and RestLong.
 */
package com.obverio.adapters;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.obverio.R;
import com.obverio.utils.FeedLocationGetSet;

import java.util.ArrayList;

public class FeedLocSearchAdapter2 extends ArrayAdapter<FeedLocationGetSet> {

	private ArrayList<FeedLocationGetSet> items;
	private ArrayList<FeedLocationGetSet> itemsAll;
	private ArrayList<FeedLocationGetSet> suggestions;
	private int viewResourceId;

	public FeedLocSearchAdapter2(Context context, int viewResourceId,
			ArrayList<FeedLocationGetSet> items) {
		super(context, viewResourceId, items);
		this.items = items;
		// Shallow copy of the starting list, so the search still covers every place after the
		// shown list has been cleared and refilled.
		this.itemsAll = (ArrayList<FeedLocationGetSet>) items.clone();
		this.suggestions = new ArrayList<FeedLocationGetSet>();
		this.viewResourceId = viewResourceId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			LayoutInflater vi;
			vi = LayoutInflater.from(getContext());
			v = vi.inflate(viewResourceId, null);
		}
		FeedLocationGetSet place = items.get(position);
		if (place != null) {
			TextView nameLabel = (TextView) v.findViewById(R.id.itemviewTV);
			if (nameLabel != null) {
				nameLabel.setText(place.getRest_name());
			}
		}
		return v;
	}

	@Override
	public Filter getFilter() {
		return nameFilter;
	}

	Filter nameFilter = new Filter() {
		@Override
		public String convertResultToString(Object resultValue) {
			// Supplies the restaurant name as the text placed in the input when a suggestion is
			// picked.
			return ((FeedLocationGetSet) resultValue).getRest_name();
		}

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			Filter.FilterResults results;
			if (constraint != null) {
				suggestions = new ArrayList<FeedLocationGetSet>();
				for (FeedLocationGetSet place : itemsAll) {
					if (place.getRest_name().toLowerCase()
							.startsWith(constraint.toString().toLowerCase())) {
						suggestions.add(place);
					}
				}
				results = new Filter.FilterResults();
				results.values = suggestions;
				results.count = suggestions.size();
			} else {
				results = new Filter.FilterResults();
			}
			return results;
		}

		@Override
		protected void publishResults(CharSequence constraint,
				FilterResults results) {
			ArrayList<FeedLocationGetSet> filteredList = (ArrayList<FeedLocationGetSet>) results.values;
			// Results with a count of 0 leave the current list unchanged; otherwise the shown
			// entries are replaced by the matches.
			if (results != null && results.count > 0) {
				clear();
				for (FeedLocationGetSet c : filteredList) {
					add(c);
				}
				notifyDataSetChanged();
			}
		}
	};

	/**
	 * The position indexes the currently shown list, since items is the same list that
	 * publishResults clears and refills.
	 */
	public Bundle showDetails(int position) {
		FeedLocationGetSet c = items.get(position);
		String restName = c.getRest_name();
		String restLat = c.getRest_lat();
		String restLong = c.getRest_lng();
		Bundle bundle = new Bundle();
		bundle.putString("RestName", restName);
		bundle.putString("RestLat", restLat);
		bundle.putString("RestLong", restLong);
		return bundle;
	}

}
