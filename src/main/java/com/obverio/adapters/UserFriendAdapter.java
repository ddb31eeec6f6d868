/*
 * Supplies user suggestions: each row shows a user's first name and, in a light font, the
 * username. Filtering matches the typed text case-insensitively as a prefix of first names in
 * itemsAll, a copy of the list taken at construction, and publishResults replaces the adapter's
 * contents with the matches. Picking a suggestion converts it back to the bare username.
 */
package com.obverio.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.obverio.R;
import com.obverio.utils.CommentGtrStr;

import java.util.ArrayList;

public class UserFriendAdapter extends ArrayAdapter<CommentGtrStr> {

    private ArrayList<CommentGtrStr> items;
    private ArrayList<CommentGtrStr> itemsAll;
    private ArrayList<CommentGtrStr> suggestions;
    private int viewResourceId;
    AQuery aQuery;
    private Typeface custom_font;

    public UserFriendAdapter(Context context, int viewResourceId,
                             ArrayList<CommentGtrStr> items) {
        super(context, viewResourceId, items);
        this.items = items;
        // items is also the list ArrayAdapter holds, so clear() and add() in the filter change it;
        // this clone keeps the full set every filter pass searches.
        this.itemsAll = (ArrayList<CommentGtrStr>) items.clone();
        this.suggestions = new ArrayList<CommentGtrStr>();
        this.viewResourceId = viewResourceId;
        aQuery = new AQuery(context);

        custom_font=Typeface.createFromAsset(context.getAssets(), "fonts/Lato-Light.ttf");



    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            LayoutInflater vi = (LayoutInflater) getContext().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(viewResourceId, null);
        }
        // Reads from items, which after filtering holds only the current matches.
        CommentGtrStr user = items.get(position);
        if (user != null) {
            TextView fullNameLabel = (TextView) v
                    .findViewById(R.id.txtUserFullName);

            TextView userNameLabel = (TextView) v
                    .findViewById(R.id.txtUserName);
            // The username is set only when the full-name label is present too.
            if (fullNameLabel != null) {

                fullNameLabel.setText(user.getUserFirstName());

                if(userNameLabel != null){

                    userNameLabel.setText(user.getUserName());

                    userNameLabel.setTypeface(custom_font);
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
            // The text placed into the input when a suggestion is chosen: the plain username.
            return ((CommentGtrStr) resultValue).getUserName();
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            if (constraint != null) {
                // Each pass fills a new suggestions list, so the next pass leaves the one being
                // published alone.
                suggestions = new ArrayList<CommentGtrStr>();
                for (CommentGtrStr user : itemsAll) {
                    // For "jo", first names "John" and "joanna" match and "Mojo" does not.
                    if (user.getUserFirstName().toLowerCase().startsWith(constraint.toString().toLowerCase())) {
                        suggestions.add(user);
                    }
                }
                FilterResults filterResults = new FilterResults();
                filterResults.values = suggestions;
                filterResults.count = suggestions.size();
                return filterResults;
            } else {
                // A null constraint yields a count of 0, so publishResults keeps the current list.
                return new FilterResults();
            }
        }


        @Override
        protected void publishResults(CharSequence constraint,
                                      FilterResults results) {
            ArrayList<CommentGtrStr> filteredList = (ArrayList<CommentGtrStr>) results.values;
            // When nothing matches, the previous suggestions stay shown rather than an empty list.
            if (results != null && results.count > 0) {
                clear();
                for (CommentGtrStr c : filteredList) {
                    add(c);
                }
                notifyDataSetChanged();
            }
        }

    };
}
