/*
 * Lists Token groups in an expandable list from its own static adapter and list fields, separate
 * from TokenFragment's fields. A group long-press passes the Token to the activity's shareText.
 * refreshList and onActivityCreated may run in either order, and the second of them binds the
 * adapter and opens group 0.
 */
package com.alronix.token_pln;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;

public class TokenNonFragment extends Fragment {
    /**
     * Being static, these fields are shared by every instance of this fragment.
     */
    private static ExpandableListView listView;
    private static MyExpandableListAdapter adapter1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.expandablelist, container, false);
        listView = (ExpandableListView) v.findViewById(R.id.listView);
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
                                           long id)
            {
                // Only group rows are handled, and child long-presses return false.
                final int type = ExpandableListView.getPackedPositionType(id);
                if (type == ExpandableListView.PACKED_POSITION_TYPE_GROUP) {
                    // This needs each group row view to carry the MainActivity as its tag.
                    MainActivity act = (MainActivity)view.getTag();
                    // The flat position resolves to the adapter's group object, which has to be a
                    // Token.
                    Token token = (Token) listView.getItemAtPosition(position);
                    act.shareText(token);
                    return true;
                }
                return false;
            }
        });
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This binds an adapter that refreshList stored before the list view existed.
        if (adapter1 != null) setAdapter();
    }

    private void setAdapter() {
        listView.setAdapter(adapter1);
        // The group count check avoids expanding group 0 of an empty list.
        if (adapter1.getGroupCount() > 0) listView.expandGroup(0);
    }

    public void refreshList(MyExpandableListAdapter adapter) {
        adapter1 = adapter;
        // Without a list view the adapter waits in the static field until onActivityCreated.
        if (listView != null) setAdapter();
    }
}
