/*
 * Supplies "@" mention suggestions: each row shows a user's first name and, in a light font, the
 * username. Filtering matches typed text case-insensitively as a prefix of first names held in
 * itemsAll, a copy made at construction, and publishResults swaps the adapter's contents for the
 * matches. Choosing a suggestion inserts "@", the username and a space, the form
 * UserCommentsAdapter turns into a clickable mention that ends at that space.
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

public class UserFrndAdapter extends ArrayAdapter<CommentGtrStr> {

    private ArrayList<CommentGtrStr> items;
    private ArrayList<CommentGtrStr> itemsAll;
    private ArrayList<CommentGtrStr> suggestions;
    private int viewResourceId;
    AQuery aQuery;
    private Typeface custom_font;

    public UserFrndAdapter(Context context, int viewResourceId,
                           ArrayList<CommentGtrStr> items) {
        super(context, viewResourceId, items);
        this.items = items;
        // The clone keeps every user, because clear() and add() during filtering change items, the
        // same list passed to super.
        this.itemsAll = (ArrayList<CommentGtrStr>) items.clone();
        this.suggestions = new ArrayList<CommentGtrStr>();
        this.viewResourceId = viewResourceId;
        aQuery = new AQuery(context);

        custom_font=Typeface.createFromAsset(context.getAssets(), "fonts/Lato-Light.ttf");



    }

    @Override
    public CommentGtrStr getItem(int position) {
        // Reads from items, which holds only the current matches after a filter pass.
        return items.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            LayoutInflater vi = (LayoutInflater) getContext().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(viewResourceId, null);
        }
        CommentGtrStr user = items.get(position);
        if (user != null) {
            TextView fullNameLabel = (TextView) v
                    .findViewById(R.id.txtUserFullName);

            TextView userNameLabel = (TextView) v
                    .findViewById(R.id.txtUserName);
            // Both labels are filled only if the full-name label exists in the inflated layout.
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

            // For username "bob" this returns "@bob ", so typing can continue after the trailing
            // space.
            return "@"+((CommentGtrStr) resultValue)
                    .getUserName() + " ";
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            if (constraint != null) {
                suggestions = new ArrayList<CommentGtrStr>();
                for (CommentGtrStr user : itemsAll) {
                    // For "jo", first names "John" and "joanna" match and "Mojo" does not;
                    // matching never looks at usernames.
                    if (user
                            .getUserFirstName()
                            .toLowerCase()
                            .startsWith(
                                    constraint.toString().toLowerCase())) {
                        suggestions.add(user);
                    }
                }
                FilterResults filterResults = new FilterResults();
                // Each pass returns its own suggestions list, which is then copied into the
                // adapter by add().
                filterResults.values = suggestions;
                filterResults.count = suggestions.size();
                return filterResults;
            } else {
                // A null constraint gives a count of 0, which publishResults ignores.
                return new FilterResults();
            }
        }

        @Override
        protected void publishResults(CharSequence constraint,
                                      FilterResults results) {
            ArrayList<CommentGtrStr> filteredList = (ArrayList<CommentGtrStr>) results.values;
            // With no matches the list is left as it was instead of being emptied.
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
