/*
 * Backs a list or drop-down of location strings through ArrayAdapter, which draws each row from
 * the layout resource given to the constructor. getView leaves row rendering to ArrayAdapter's own
 * implementation.
 */
package com.obverio.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

public class UserLocSearchAdapter extends ArrayAdapter<String> {

	private ArrayList<String> items, itemsAll, suggestions;
	private Context context;
	private Typeface custom_font;
	private int viewResourceId;

	/**
	 * ArrayAdapter keeps the predictions list itself as its backing data, so later changes to that
	 * list show up in the adapter. itemsAll holds the copy taken at construction.
	 */
	public UserLocSearchAdapter(Context mCtx, int layoutUserLocationData,
			ArrayList<String> predictions) {
		super(mCtx, layoutUserLocationData, predictions);
		this.items = predictions;

		// Keeps a snapshot of the list as it was at construction, so later edits to items do not
		// change itemsAll.
		itemsAll = (ArrayList<String>) items.clone();
		this.suggestions = new ArrayList<String>();
		this.viewResourceId = layoutUserLocationData;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;

		if (v == null) {

			LayoutInflater vi = (LayoutInflater) getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			v = vi.inflate(viewResourceId, null);
		}

		return super.getView(position, convertView, parent);
	}
}
