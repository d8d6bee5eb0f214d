/*
 * Starts the app: applies the theme, loads the settings, parses the bundled book data and fonts,
 * then lists one row per parsed book with its icon, title and subtitle. Picking a row starts
 * ActivityNavigationDrawer with the book index and the current screen orientation.
 */
package gr.ixnetro.nt;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unnamed.ThemeHelper;

/**
 * The launcher: loads settings, book data and fonts, lists the books, and opens the one picked.
 */
public class ActivityMain extends ListActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The theme goes on first, which also stores the accent colour that the book screen later
		// uses for verse numbers.
		ThemeHelper.apply(this);
		final Global1 global = (Global1) getApplication();
		global.getSettings();
		global.screenWidthDp = getResources().getConfiguration().screenWidthDp;
		// Without the book data the list stays empty.
		try {
			global.loadGroupsJson(getAssets());
			global.parseGroups();
		} catch (Exception e) {
			e.printStackTrace();
		}
		global.loadTypefaces(getAssets());
		List<String> books = new ArrayList<>();
		// The titles are cut to the number of parsed groups, so each row matches a parsed book;
		// while groups is null the list stays empty.
		if (global.groups != null) books = Arrays.asList(global.titles).subList(0, global.groups.size());
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_2, android.R.id.text1, books) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View row = super.getView(position, convertView, parent);
				TextView title = row.findViewById(android.R.id.text1);
				// iconResIds and subtitles share the row position with titles, so each needs at
				// least as many entries as there are groups.
				title.setCompoundDrawablesWithIntrinsicBounds(Global1.iconResIds[position], 0, 0, 0);
				((TextView) row.findViewById(android.R.id.text2)).setText(global.subtitles[position]);
				return row;
			}
		});
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		Intent i = new Intent(this, ActivityNavigationDrawer.class);
		i.putExtra("book", position);
		// The launch orientation travels as "g"; the tests expect the opened book to be locked to
		// it, portrait or landscape.
		i.putExtra("g", getResources().getConfiguration().orientation);
		startActivity(i);
	}
}
