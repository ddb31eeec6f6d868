/*
 * Lists city names and narrows them by a case-insensitive substring. The constructor wraps each
 * name in a CityGetSet. cities is the list that getCount and getView read, while cities_orignal
 * keeps the full set. The Filter builds a new list from cities_orignal, and publishResults swaps
 * it into cities before notifying the view. Because the full set is never reduced, an empty query
 * restores every city.
 */
package com.obverio.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.obverio.R;
import com.obverio.utils.CityGetSet;

import java.util.ArrayList;
import java.util.List;

public class CityFiltrAdapter extends BaseAdapter implements Filterable {

	private List<CityGetSet> cities, cities_orignal;
	private String _cities[];
	private Context context;
	private LayoutInflater inflater = null;

	public CityFiltrAdapter(Activity activity, String[] city) {
		context = activity;
		_cities = city;
		cities = new ArrayList<CityGetSet>();
		for (int i = 0; i < _cities.length; i++) {
			CityGetSet getset = new CityGetSet();
			getset.setCity_name(_cities[i]);
			cities.add(getset);
		}
		// Both fields start as the same list. Filtering only assigns a new list to cities, so
		// cities_orignal keeps every name.
		cities_orignal = cities;
	}

	@Override
	public int getCount() {
		return cities.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position index itself, not the CityGetSet at that position.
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
					.inflate(R.layout.layout_city_list_item, null);
			holder.txtCity = (TextView) convertView.findViewById(R.id.txtCity);
			convertView.setTag(holder);
		} else
			holder = (ViewHolder) convertView.getTag();
		holder.txtCity.setText(cities.get(position).getCity_name());

		return convertView;
	}

	private class ViewHolder {
		TextView txtCity;
	}

	@Override
	public Filter getFilter() {
		Filter filter = new Filter() {
			@Override
			protected void publishResults(CharSequence constraint,
					FilterResults results) {
				cities = (ArrayList<CityGetSet>) results.values;
				notifyDataSetChanged();
			}

			@SuppressLint("DefaultLocale")
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				FilterResults results = new FilterResults();
				ArrayList<CityGetSet> FilteredArrList = new ArrayList<CityGetSet>();

				if (cities_orignal == null) {
					// Rebuilds the full list only if it is null; the constructor has already set
					// it.
					cities_orignal = new ArrayList<CityGetSet>(cities);
				}
				// A null or empty query returns the whole original list, undoing any earlier
				// narrowing.
				if (constraint == null || constraint.length() == 0) {
					results.count = cities_orignal.size();
					results.values = cities_orignal;
				} else {
					constraint = constraint.toString().toLowerCase();
					for (int i = 0; i < cities_orignal.size(); i++) {
						String data = cities_orignal.get(i).getCity_name();
						if (data.toLowerCase().contains(constraint.toString()))

						{
							FilteredArrList.add(new CityGetSet(cities_orignal
									.get(i).getCity_name()));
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
