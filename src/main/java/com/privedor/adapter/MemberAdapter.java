/*
 * Backs a member autocomplete. The adapter shows a filtered list, while allMembers keeps the full
 * one, and each filter pass rebuilds the shown list from allMembers. Choosing a suggestion puts
 * the member's code into the text field through convertResultToString.
 */
package com.privedor.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.norvalia.model.MemberEntry;

import java.util.ArrayList;

/**
 * The member picker's suggestions: each row shows the member's name, firm and mobile (the code,
 * name and status fields, see MemberListFetcher's keys); typed text matches any of them or the
 * member code.
 */
public class MemberAdapter extends ArrayAdapter<MemberEntry> {
    /**
     * A separate copy, so clear() in publishResults never empties the list the filter searches.
     */
    private final ArrayList<MemberEntry> allMembers;

    public MemberAdapter(Context context, int layout, ArrayList<MemberEntry> members) {
        // The adapter gets its own copy too, so clear and addAll never change the caller's list.
        super(context, layout, new ArrayList<>(members));
        allMembers = new ArrayList<>(members);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView row = (TextView) super.getView(position, convertView, parent);
        MemberEntry member = getItem(position);
        // The row text is the code, then the name in parentheses, then the status, e.g. "X", "Y"
        // and "Z" give "X (Y) Z".
        row.setText(member.getCode() + " (" + member.getName() + ") " + member.getStatus());
        return row;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // A null constraint becomes "", which every member matches, so clearing the text
                // shows the full list again.
                String text = constraint == null ? "" : constraint.toString().toLowerCase();
                ArrayList<MemberEntry> matches = new ArrayList<>();
                for (MemberEntry member : allMembers) {
                    // Name, code, status and email are joined with spaces and compared in lower
                    // case, so a query that contains a space can match across two fields.
                    if ((member.getName() + " " + member.getCode() + " " + member.getStatus() + " " + member.getEmail())
                            .toLowerCase().contains(text)) {
                        matches.add(member);
                    }
                }
                FilterResults results = new FilterResults();
                results.values = matches;
                results.count = matches.size();
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // The shown items are replaced by the matches, and notifyDataSetChanged redraws
                // the suggestions.
                clear();
                addAll((ArrayList<MemberEntry>) results.values);
                notifyDataSetChanged();
            }

            @Override
            public CharSequence convertResultToString(Object result) {
                // The text field receives the code on selection, not the displayed row text.
                return ((MemberEntry) result).getCode();
            }
        };
    }
}
