/*
 * Looks up the activity's views once and keeps them in public fields, along with the token lists
 * and fragment references that other code fills. It also loads suggestions for the input field
 * from a database column chosen by a boolean. It must be built after the activity has set its
 * content view, since each lookup goes through the activity's findViewById.
 */
package com.alronix.token_pln;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TabHost;
import android.widget.TextView;

import com.alronix.SQLite.DatabaseAdapter;

import java.util.ArrayList;
import java.util.List;

public class ViewHolder {
    public Button btnInfo;
    public TextView tv1, tv2, tv3, tv4, tv11, tv21, tv31, tv41, txtMsg;
    public LinearLayout ll1, ll2, ll3, ll4;
    public WebView mWebView;
    public AutoCompleteTextView editId;
    public Switch sInput;
    public TabHost tabhost;
    public ViewPager mViewPager;
    public TabsAdapter mTabsAdapter;
    /**
     * These two lists start empty and are filled by other code.
     */
    public List<Token> tokens = new ArrayList<>();
    public List<Token> tokenNons = new ArrayList<>();
    public TokenFragment tokenFragment;
    public TokenNonFragment tokenNonFragment;

    private Activity act;

    ViewHolder(Activity act) {
        this.act = act;

        sInput = (Switch)act.findViewById(R.id.s_input);

        // editId must be looked up before setAutoComplete runs, because the adapter is attached to
        // it.
        editId = (AutoCompleteTextView)act.findViewById(R.id.edit_id);
        // Suggestions start from the I_ID_PEL column until setAutoComplete(boolean) chooses again.
        setAutoComplete(DatabaseAdapter.I_ID_PEL);

        tv1 = (TextView)act.findViewById(R.id.tv1);
        tv11 = (TextView)act.findViewById(R.id.tv11);
        tv2 = (TextView)act.findViewById(R.id.tv2);
        tv21 = (TextView)act.findViewById(R.id.tv21);
        tv3 = (TextView)act.findViewById(R.id.tv3);
        tv31 = (TextView)act.findViewById(R.id.tv31);
        tv4 = (TextView)act.findViewById(R.id.tv4);
        tv41 = (TextView)act.findViewById(R.id.tv41);

        btnInfo = (Button)act.findViewById(R.id.btn_get_info);
        ll1 = (LinearLayout)act.findViewById(R.id.ll_1);
        ll2 = (LinearLayout)act.findViewById(R.id.ll_2);
        ll3 = (LinearLayout)act.findViewById(R.id.ll_3);
        ll4 = (LinearLayout)act.findViewById(R.id.ll_4);
        mWebView = (WebView)act.findViewById(R.id.webview1);
        txtMsg = (TextView)act.findViewById(R.id.textMsg);
        tabhost = (TabHost)act.findViewById(R.id.tabhost);
        mViewPager = (ViewPager)act.findViewById(R.id.pager);
    }

    /**
     * True selects the I_ID_PEL column and false selects I_NO_METER, and each call replaces the
     * current suggestion list.
     */
    public void setAutoComplete(boolean isID) {
        if (isID) setAutoComplete(DatabaseAdapter.I_ID_PEL);
        else setAutoComplete(DatabaseAdapter.I_NO_METER);
    }

    private void setAutoComplete(String field) {
        // The static MainActivity.mDbHelper must already be set when this runs, including during
        // the constructor.
        String[] arrString = MainActivity.mDbHelper.getField(field);
        // With no stored values an empty list replaces the previous suggestions.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(
                act,
                android.R.layout.simple_spinner_dropdown_item,
                arrString);
        // A threshold of 1 shows matching suggestions after the first typed character.
        editId.setThreshold(1);
        editId.setAdapter(adapter);
    }

}
