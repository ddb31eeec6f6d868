/*
 * Inflates the tab4 layout and wires its tick button to open ActivitySetFields. The login type and
 * first name passed along are read from static fields of ActivityInstructions.
 */
package com.zalnevan;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obverio.ActivityInstructions;
import com.obverio.ActivitySetFields;
import com.obverio.R;

public class Tab4Fragment extends Fragment {

	private Button btnTick;
	private RelativeLayout rLayoutStart;
	private TextView txtStart;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View fragmentView = inflater.inflate(R.layout.tab4, container, false);

		btnTick = (Button) fragmentView.findViewById(R.id.btnTick);

		btnTick.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The static values are read when the button is clicked, not when the view is
				// created. The host activity is then finished, and a left-slide transition plays.
				Intent loginIntent= new Intent(getActivity(), ActivitySetFields.class);
				loginIntent.putExtra("loginType", ActivityInstructions.loginType);
				loginIntent.putExtra("firstName", ActivityInstructions.firstName);
				startActivity(loginIntent);
				getActivity().finish();
				getActivity().overridePendingTransition(R.anim.trans_left_in,R.anim.trans_left_out);
			}
		});

		return fragmentView;
	}

}
