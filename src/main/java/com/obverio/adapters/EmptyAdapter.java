/*
 * Adapter with exactly one row: a message text and an image, used in place of a list that has no
 * data. The two-argument constructor loads the bold Lato font and leaves type at 0. The
 * three-argument one sets type and loads no font. getView writes value into the row and shows or
 * hides the image by type.
 */
package com.obverio.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obverio.R;

public class EmptyAdapter extends BaseAdapter {

	private Context context;
	private TextView txtValue;
	private String value = "";
	private Typeface custom_font;
	private ImageView imgDishes;
	private int type = 0;
	

	public EmptyAdapter(Context ctx, String value, int type) {
		this.context = ctx;
		this.value = value;
		this.type = type;
	}

	public EmptyAdapter(Context ctx, String value) {
		this.context = ctx;
		this.value = value;
		custom_font = Typeface.createFromAsset(context.getAssets(), "fonts/Lato-Bold.ttf");
	}

	@Override
	public int getCount() {
		// A count of 1 makes the list draw the message row even though no data exists.
		return 1;
	}

	@Override
	public Object getItem(int position) {
		return "";
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		System.out.println("empty adapter cview "+convertView + " val "+value);
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			convertView = inflater.inflate(R.layout.layout_empty, parent, false);
			txtValue = (TextView) convertView.findViewById(R.id.txtEmpty);
			imgDishes = (ImageView) convertView.findViewById(R.id.imgDishes);
		}
		txtValue.setTypeface(custom_font);
		txtValue.setText(value);
		// Only type 1 hides the image; any other value, including the default 0, shows it.
		// INVISIBLE keeps the image's space in the layout.
		if(type == 1){
			imgDishes.setVisibility(ImageView.INVISIBLE);
		}else{
			imgDishes.setVisibility(ImageView.VISIBLE);
		}
		return convertView;
	}

}
