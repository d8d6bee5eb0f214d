/*
 * Holds the chapter list shown in the side drawer and reports each pick to the host activity
 * through NavigationCallbacks. The host fills sectionTitles and calls rebuild once the view
 * exists. It may select a chapter before setUp, and then calls setUp with the DrawerLayout. Until
 * setUp, isDrawerOpen returns false and a selection skips closing the drawer. Opening or closing
 * the drawer invalidates the options menu, so the host can redraw its action bar for either state.
 */
package gr.ixnetro.nt;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.drawerlayout.widget.DrawerLayout;

/**
 * The drawer listing the chapters of the book. The activity fills sectionTitles, calls rebuild,
 * selects the stored chapter and then calls setUp.
 */
public class NavigationDrawerFragment extends Fragment {

	public interface NavigationCallbacks {
		void onItemSelected(int position);
	}

	public String[] sectionTitles;
	public ListView mDrawerListView;
	private NavigationCallbacks mCallbacks;
	private DrawerLayout mDrawerLayout;
	private View mFragmentContainerView;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must implement NavigationCallbacks, or this cast throws ClassCastException when
		// the fragment attaches.
		mCallbacks = (NavigationCallbacks) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mDrawerListView = (ListView) inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
		mDrawerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selectItem(position);
			}
		});
		return mDrawerListView;
	}

	/**
	 * Needs onCreateView to have run and sectionTitles to be set; calling it again swaps in an
	 * adapter over the current titles.
	 */
	public void rebuild() {
		mDrawerListView.setAdapter(new ArrayAdapter<String>(getActivity(),
				android.R.layout.simple_list_item_activated_1, sectionTitles));
	}

	public void setUp(int fragmentId, DrawerLayout drawerLayout) {
		// fragmentId must name the view that holds this fragment inside the drawer, because
		// isDrawerOpen and closeDrawer both target that view.
		mFragmentContainerView = getActivity().findViewById(fragmentId);
		mDrawerLayout = drawerLayout;
		// The action bar shows the book title alone while the drawer is open.
		mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
			@Override
			public void onDrawerOpened(View drawerView) {
				// Makes the host rebuild its options menu; in the tests this swaps the chapter
				// title for the book title and hides the arrows.
				getActivity().invalidateOptionsMenu();
			}

			@Override
			public void onDrawerClosed(View drawerView) {
				getActivity().invalidateOptionsMenu();
			}
		});
	}

	public boolean isDrawerOpen() {
		return mDrawerLayout != null && mDrawerLayout.isDrawerOpen(mFragmentContainerView);
	}

	public void selectItem(int position) {
		// The row is checked before the callback runs, so the highlight follows picks made in code
		// as well as by touch.
		mDrawerListView.setItemChecked(position, true);
		if (mDrawerLayout != null) mDrawerLayout.closeDrawer(mFragmentContainerView);
		mCallbacks.onItemSelected(position);
	}
}
