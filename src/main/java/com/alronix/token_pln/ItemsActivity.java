/*
 * Lists the saved customer records from the database helper that MainActivity opens. The user can
 * drag rows to reorder them or swipe to delete them, and tapping a row returns that record's two
 * identifiers to the caller as a string list. A reorder changes only the adapter in memory until
 * onStop writes each record's new index back to the database. A removal is deleted from the
 * database at once, and onResume reloads the whole list from the database, so the stored order is
 * what appears on return.
 */
package com.alronix.token_pln;

import android.app.ActionBar;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.alronix.SQLite.Item;
import com.alronix.lib.Tools;
import com.alronix.lib.listactivity.AdMobListActivity;
import com.mobeta.android.dslv.DragSortListView;

import java.util.ArrayList;
import java.util.List;

public class ItemsActivity extends AdMobListActivity {
	private MyListAdapter adapter;
	/**
	 * Moves the dragged record by removing it and reinserting it at the target index, then shifts
	 * the list's checked state the same way so the selection follows the row; a drop onto its own
	 * index does nothing. Example: dragging index 3 to 0 reinserts it at 0 and pushes rows 0 to 2
	 * down by one.
	 */
	private DragSortListView.DropListener onDrop =
			new DragSortListView.DropListener() {
				@Override
				public void drop(int from, int to) {
					if (from != to) {
						DragSortListView list = (DragSortListView) getListView();
						Item item = adapter.getItem(from);
						adapter.remove(item);

						adapter.insert(item, to);
						list.moveCheckState(from, to);
					}
				}
			};

	/**
	 * Unlike a drop, a removal is persisted at once: the record leaves the adapter, is deleted
	 * through the database helper, and its checked state is removed so the remaining rows keep
	 * theirs.
	 */
	private DragSortListView.RemoveListener onRemove = 
			new DragSortListView.RemoveListener() {
				@Override
				public void remove(int which) {
					DragSortListView list = (DragSortListView) getListView();
					Item item = adapter.getItem(which);
					adapter.remove(item);
					MainActivity.mDbHelper.deleteItemRecord(item);
					list.removeCheckState(which);
				}
			};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_items);
		String android_id = Settings.Secure.getString(this.getContentResolver(),
                Settings.Secure.ANDROID_ID); 

		initAdMob(android_id, findViewById(R.id.adView));

		// Depends on MainActivity having already set mDbHelper and opened its connection before
		// this activity starts.
		adapter = new MyListAdapter(MainActivity.mDbHelper.getAllItemRecords());
		setListAdapter(adapter);

		DragSortListView list = (DragSortListView) getListView();
		list.setDropListener(onDrop);
		list.setRemoveListener(onRemove);
		list.setChoiceMode(DragSortListView.CHOICE_MODE_MULTIPLE);
		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			// showing the back button in action bar
			actionBar.setDisplayHomeAsUpEnabled(true);
		}

		setClickListener();

		Tools.setScreenOrientasi(this);
	}

	/**
	 * Ends the activity with RESULT_OK and a two-element list: index 0 holds the customer id and
	 * index 1 the meter number. MainActivity.onActivityResult picks one of them according to its
	 * current input mode.
	 */
	private void setClickListener() {
		DragSortListView list = (DragSortListView) getListView();
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> listView, View view, int position,
					long id) {
				Item itemlist = (Item) listView.getItemAtPosition(position);
				ArrayList<String> strArrayList = new ArrayList<String>();
				strArrayList.add(itemlist.getIdPel());
				strArrayList.add(itemlist.getNoMeter());
				Intent resultIntent = new Intent();
				resultIntent.putStringArrayListExtra(MainActivity.PUBLIC_STATIC_STRING_IDENTIFIER, strArrayList);
				setResult(RESULT_OK, resultIntent);
				finish();
			}
		});
	}

	/**
	 * Compares each row's index with the position stored on its Item and writes only the rows that
	 * differ. After moving the row at 3 to 0, rows 0 through 3 are updated and all later rows are
	 * left alone.
	 */
	private void persistChanges() {
		// Persist all changes made using the adapter to the model.
		for (int i = 0; i < adapter.getCount(); i++) {
			Item item = adapter.getItem(i);
			if (i != item.getPosition()) {
				item.setPosition(i) ;
				MainActivity.mDbHelper.updateItemPosition(item);
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = new MenuInflater(this);
		inflater.inflate(R.menu.activity_item, menu);
		return super.onCreateOptionsMenu(menu); 
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			// backpressed
			finish();
			return true;
		} 

		else if (item.getItemId() == R.id.help) {
			String sHelp = getHelp();

			Toast.makeText(getApplicationContext(), sHelp,
					Toast.LENGTH_LONG).show();
		}

		else if (item.getItemId() == R.id.about) {
			String strText = getString(R.string.app_name) + "\n";
			strText += getString(R.string.author) + "\n";
			strText += getString(R.string.website) + "\n";
			try {
				strText += getString(R.string.appVersion) + ": " +
						getPackageManager().getPackageInfo(getPackageName(), 0).versionName + "\n";
				strText += getString(R.string.appCode) + ": " +
						getPackageManager().getPackageInfo(getPackageName(), 0).versionCode + "\n";
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}

			Toast.makeText(this, strText,
					Toast.LENGTH_LONG).show();
		} 
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Builds one "heading:\ntext\n\n" block per initTable entry from the parts before and after
	 * the first ';'. An entry without ';' makes sIsi[1] throw ArrayIndexOutOfBoundsException.
	 */
	private String getHelp() {
		String sHasil = "";
		String[] sTable = getResources().getStringArray(
				R.array.initTable);
		for (String x : sTable) {
			String[] sIsi = x.split(";");
			sHasil += sIsi[0] + ":\n" + sIsi[1] + "\n\n";
		}
		return sHasil;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads from the database each time the activity comes to the front, so the list matches
		// the stored records and their saved order.
		adapter.clear();
		adapter.addAll(MainActivity.mDbHelper.getAllItemRecords());
	}

	@Override
	public void onPause() {
		super.onPause(); 
	}

	@Override
	public void onStop() {
		// Saves the drag order before stopping, so the reload in a later onResume sees it.
		persistChanges();
		super.onStop();
	}

	private class ViewHolder {
		public TextView itemNote;
	}

	/**
	 * The base ArrayAdapter fills item_name with each Item's text, and getView adds the second
	 * line.
	 */
	private class  MyListAdapter extends ArrayAdapter<Item> {
		public MyListAdapter(List<Item> myListItems) {
			super(ItemsActivity.this, R.layout.list_items, R.id.item_name, myListItems);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = super.getView(position, convertView, parent);

			// If the ConvertView is ours then it's already been customized. If not,
			// then create and set a new holder to avoid unnecessary findViewById calls.
			if (v != convertView && v != null) {
				ViewHolder holder = new ViewHolder();
				holder.itemNote = (TextView) v.findViewById(R.id.item_note);
				v.setTag(holder);
			}

			if (v != null) {
				ViewHolder holder = (ViewHolder) v.getTag();
				Item item = getItem(position);
				// The note line shows the id and the meter number, each passed through
				// Token.setRemark, followed by the tariff/power text.
				holder.itemNote.setText(Token.setRemark(item.getIdPel()) + "/" +
						Token.setRemark(item.getNoMeter()) + ": " + item.getTarifDaya());
			}

			return v;
		}
	}
}
