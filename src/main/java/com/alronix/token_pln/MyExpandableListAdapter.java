/*
 * Backs an ExpandableListView with a list of Token objects: each Token is a group row, and each
 * entry in its items list is a child row with a title and a value. Counts, groups and children are
 * all read straight from the shared tokens list, so that list must not change without the adapter
 * being told. Row views are recycled through convertView, and every group row is tagged with the
 * activity given to the constructor.
 */
package com.alronix.token_pln;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Groups are the Tokens, shown by Token.toString(); children are each Token's items, a title and a
 * value. A group row's tag holds the activity, which the fragments' long press shares through.
 */
public class MyExpandableListAdapter extends BaseExpandableListAdapter {
    /**
     * Inflates the group and row layouts when no recycled view is handed in.
     */
    private final LayoutInflater inflater;
    private final Activity activity;
    /**
     * Group positions index straight into this list, so it is the single source for counts and
     * rows.
     */
    private final List<Token> tokens;

    public MyExpandableListAdapter(LayoutInflater inflater, Activity activity, List<Token> tokens) {
        this.inflater = inflater;
        this.activity = activity;
        this.tokens = tokens;
    }

    @Override
    public int getGroupCount() {
        return tokens.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Like the other position-based getters, this throws IndexOutOfBoundsException for a
        // position past the list's end.
        return tokens.get(groupPosition).items.size();
    }

    @Override
    public Token getGroup(int groupPosition) {
        return tokens.get(groupPosition);
    }

    @Override
    public Token.Item getChild(int groupPosition, int childPosition) {
        return tokens.get(groupPosition).items.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions, and hasStableIds is false, so an id says nothing about which
        // Token a row held before a change.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids only count within a group: the first child of every group has id 0.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated without attaching, so parent stays free to add the row itself.
            convertView = inflater.inflate(R.layout.group, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.textView1)).setText(getGroup(groupPosition).toString());
        // Set on every bind, not only on inflation, so a recycled group row carries the tag as
        // well.
        convertView.setTag(activity);
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                             View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.row, parent, false);
        }
        // Both texts are reset on each bind so a recycled row never keeps the previous child's
        // title or value.
        Token.Item item = getChild(groupPosition, childPosition);
        ((TextView) convertView.findViewById(R.id.textView1)).setText(item.title);
        ((TextView) convertView.findViewById(R.id.textView2)).setText(item.value);
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every child row accepts clicks.
        return true;
    }
}
