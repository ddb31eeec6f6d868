/*
 * Autocomplete adapter for restaurant locations that shows each place's name and, in Lato Light,
 * its address. itemsAll is a copy of the starting list, and nameFilter searches it by
 * case-insensitive name prefix. Matches replace the adapter's contents through clear and add,
 * which act on the same list object held in items. showDetails packs the name and coordinates at a
 * position into a Bundle with keys RestName, RestLat and RestLong.
 */
package com.obverio.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.obverio.R;
import com.obverio.utils.FeedLocationGetSet;

import java.util.ArrayList;

public class FeedLocSearchAdapter extends ArrayAdapter<FeedLocationGetSet> {

	private Context context;
	/**
	 * items is this adapter's own list, which showDetails reads.
	 */
	private ArrayList<FeedLocationGetSet> items;
	private ArrayList<FeedLocationGetSet> itemsAll;
	private ArrayList<FeedLocationGetSet> suggestions;
	private int viewResourceId;
	private Typeface custom_font;
	AQuery aQuery;

	public FeedLocSearchAdapter(Context context, int viewResourceId,
			ArrayList<FeedLocationGetSet> items) {
		super(context, viewResourceId, items);
		this.items = items;
		// Shallow copy of the starting list, so the filter keeps searching every original place
		// after clear and add have changed the shown list.
		this.itemsAll = (ArrayList<FeedLocationGetSet>) items.clone();
		this.suggestions = new ArrayList<FeedLocationGetSet>();
		this.viewResourceId = viewResourceId;
		aQuery = new AQuery(context);
		custom_font = Typeface.createFromAsset(
				context.getAssets(), "fonts/Lato-Light.ttf");
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			LayoutInflater vi;
			vi = LayoutInflater.from(getContext());
			v = vi.inflate(viewResourceId, null);
		}
		// The address line is set only when the layout also has a name view, because that check
		// sits inside the nameLabel check.
		FeedLocationGetSet place = items.get(position);
		if (place != null) {
			TextView nameLabel = (TextView) v.findViewById(R.id.itemviewTV);
			TextView addressLabel = (TextView) v.findViewById(R.id.addressTv);
			if (nameLabel != null) {
				nameLabel.setText(place.getRest_name());
				if (addressLabel != null) {
					addressLabel.setText(place.getaddress());
					addressLabel.setTypeface(custom_font);
				}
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
				// Each call fills a new suggestions list, so the one being published is left alone.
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
			// With a count of 0 nothing is cleared, so a query with no matches keeps the previous
			// suggestions on screen.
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
	 * The position refers to the list as currently shown, because items is the list the filter
	 * clears and refills.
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
