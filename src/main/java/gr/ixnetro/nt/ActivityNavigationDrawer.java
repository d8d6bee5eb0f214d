/*
 * Shows one book as a list of chapters. onCreate reads the book's "Items" JSON array from the
 * application object, names each drawer entry, and asks the drawer to select the chapter saved for
 * this book. onItemSelected then swaps in a SectionFragment and renders that chapter's "Content"
 * into tvBook with styled verse numbers. The current chapter per book is kept in the application's
 * shared settings.chapters array, which onItemSelected, the next/previous buttons and
 * updateActionBar all read or write. The font list and font size dialogs call static bridge
 * methods that reach applyFont and setFontSize, which save the choice in the shared settings and
 * restyle tvBook.
 */
package gr.ixnetro.nt;

import android.app.ActionBar;
import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.SuperscriptSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.FontListAdapter;
import unnamed.FontSizes;
import unnamed.ThemeHelper;

public class ActivityNavigationDrawer extends Activity implements NavigationDrawerFragment.NavigationCallbacks {
	/**
	 * bookIndex comes from the "book" intent extra and is -1 when the extra is absent.
	 * chapterCount is set to items.length() when the book's group loads and otherwise stays 0.
	 */
	public int bookIndex, orientation, chapterCount;
	public CharSequence title;
	/**
	 * One JSON object per chapter, each read for its "Content" string. It is set in onCreate and
	 * cleared in onDestroy.
	 */
	public JSONArray items = null;
	public TextView tvBook = null;
	public NavigationDrawerFragment mNavigationDrawerFragment;

	@Override
	public void onItemSelected(int position) {
		// The fragment gets the one-based number position + 1. Its onAttach calls
		// onSectionAttached, which turns it back into a zero-based index for updateTitle.
		getFragmentManager().beginTransaction().replace(
				R.id.container,
				SectionFragment.newInstance(position + 1)).commit();
		// Scrolls back to the top so a newly chosen chapter starts at its beginning.
		findViewById(R.id.svp).scrollTo(0, 0);
		
		String content = null;
		try {
			content = items.getJSONObject(position).getString("Content");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// tvBook must be assigned before applyFont, which styles it.
		tvBook = findViewById(R.id.tv_book);
		applyFont(((Global1)getApplication()).settings.fontIndex);

		// Render the verse numbers 1..120 as small coloured superscripts
		SpannableString spanText = new SpannableString(content);
		// i is where the search for the next number starts, so numbers are matched in order. For
		// "1 a 2 b 3 c": k=1 matches at 0, k=2 at 4, k=3 at 8, and k=4 gives -1 and ends the loop,
		// so three numbers are styled. At most 120 numbers are processed.
		int i = 0;
		for (int k=1; k<=120; k++) {
			String verseNumber = String.valueOf(k);
			int j = content == null ? -1 : content.indexOf(verseNumber, i);
			if (j == -1) break;
			// The same range gets three spans: 70% text size, a raised baseline and the theme
			// accent colour.
			spanText.setSpan(new RelativeSizeSpan(0.7f), j, j + verseNumber.length(), 0);
			spanText.setSpan(new SuperscriptSpan(), j, j + verseNumber.length(), 0);
			spanText.setSpan(new ForegroundColorSpan(ThemeHelper.accentColor), j, j + verseNumber.length(), 0);
			i = j;
		}
		// The selected position becomes this book's saved chapter, which the next/previous buttons
		// and updateActionBar read.
		tvBook.setText(spanText);
		((Global1)getApplication()).settings.chapters[bookIndex] = position;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// All setup is inside one try. Any exception is printed and the activity stays with
		// whatever was assigned before the failure.
		try {
			super.onCreate(savedInstanceState);
			ThemeHelper.apply(this);
			Intent i = getIntent();
			bookIndex = i.getIntExtra("book",-1);
			orientation = i.getIntExtra("g", Configuration.ORIENTATION_PORTRAIT);
			// The "g" extra defaults to portrait. Any value other than landscape is locked to portrait.
			setOrientation(orientation);
			((Global1)getApplication()).settings.lastBook = bookIndex;
			setContentView(R.layout.activity_navigation_drawer);
			ActionBar aB = getActionBar();
			if (aB != null) {
				aB.setDisplayShowHomeEnabled(true);
				aB.setDisplayShowTitleEnabled(false);
				// A panelCount of 1 or less gives the ic_launcher_nt_e icon. Larger counts give
				// ic_launcher_nt_m.
				if (((Global1)getApplication()).settings.panelCount <= 1) aB.setIcon(R.drawable.ic_launcher_nt_e);
				else aB.setIcon(R.drawable.ic_launcher_nt_m);
			}
			
			mNavigationDrawerFragment = (NavigationDrawerFragment)
					getFragmentManager().findFragmentById(R.id.navigation_drawer);

			JSONObject jGroup = ((Global1)getApplication()).getGroup(bookIndex);
			if (jGroup != null) {
				try {
					items = jGroup.getJSONArray("Items");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				chapterCount = items.length();
				mNavigationDrawerFragment.sectionTitles = new String[chapterCount];
				// Each drawer entry reads "Κεφάλαιον " plus the Greek numeral for its zero-based
				// index, so greekNumbers needs at least chapterCount entries.
				for (int i1=0; i1<chapterCount; i1++) mNavigationDrawerFragment.sectionTitles[i1] = 
						"Κεφάλαιον " + Global1.greekNumbers[i1];
			}
			// rebuild runs after sectionTitles is filled. The saved chapter is then selected and
			// scrolled into view in the drawer list.
			mNavigationDrawerFragment.rebuild();
			int currentC = ((Global1)getApplication()).settings.chapters[bookIndex];
			mNavigationDrawerFragment.selectItem(currentC);
			mNavigationDrawerFragment.mDrawerListView.setSelection(currentC);
			// Until a SectionFragment attaches and calls updateTitle, the action bar shows the
			// full book title with no chapter.
			title = ((Global1)getApplication()).titles[bookIndex];
			mNavigationDrawerFragment.setUp(
					R.id.navigation_drawer,
					findViewById(R.id.drawer_layout));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.navigation_drawer, menu);
		try {
			// Builds the custom action bar view. If it fails, the exception is printed and the
			// menu is still shown.
			updateActionBar();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		items = null;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()) {
		case R.id.action_font_size:
			// The current font size is passed so the dialog can place its seek bar at the matching
			// step.
			FontSizeDialog.newInstance(((Global1)getApplication()).settings.fontSize).show(getFragmentManager(), "dialog");
			return true;
		case R.id.action_font_type:
			// This dialog lists fonts. A pick is passed to applyFont as a font index.
			FontListDialog.newInstance(1).show(getFragmentManager(), "...");
			return true;
		case R.id.action_exit:
		    ((Global1)getApplication()).saveSettings(((Global1)getApplication()).settings);
		    finish();
		    return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		
	    // bookIndex is stored under "selected_book". onCreate takes bookIndex from the intent
	    // extra, not from this bundle.
	    savedInstanceState.putInt("selected_book", bookIndex);
	}
	
	/**
	 * Placeholder fragment whose argument is the one-based chapter number. It exists to report
	 * that number to the host activity when attached.
	 */
	public static class SectionFragment extends Fragment {
		private static final String ARG_SECTION_NUMBER = "section_number";

		public static SectionFragment newInstance(int sectionNumber) {
			SectionFragment fragment = new SectionFragment();
			Bundle args = new Bundle();
			args.putInt(ARG_SECTION_NUMBER, sectionNumber);
			fragment.setArguments(args);
			return fragment;
		}

		public SectionFragment() {
		}

		@Override
		public void onAttach(Activity activity) {
			// The cast means this fragment may only be hosted by ActivityNavigationDrawer.
			super.onAttach(activity);
			((ActivityNavigationDrawer) activity).onSectionAttached(getArguments().getInt(ARG_SECTION_NUMBER));
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			return inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
		}
	}
	
	public static class FontListDialog extends DialogFragment {
        public static int sectionNumber;

        public static FontListDialog newInstance(int s) {
            FontListDialog fragment = new FontListDialog();
            // sectionNumber is static and not stored in fragment arguments, so all instances share
            // the last value passed.
            sectionNumber = s;
            return fragment;
        }

        public FontListDialog() {
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        	getDialog().setTitle(getString(R.string.txt_Font_List));
        	
            View rootView = inflater.inflate(R.layout.fragment_chapter_list, container, false);
            FontListAdapter listAdapter = new FontListAdapter(getActivity().getApplicationContext());
            ListView lv = rootView.findViewById(R.id.lv_fonts);
            lv.setAdapter(listAdapter);
            lv.setOnItemClickListener(new AdapterView.OnItemClickListener(){
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                	// The clicked row position is used directly as the font index into typefaces,
                	// fontOffsets and fontScales.
                	ActivityNavigationDrawer.applyFontFromDialog((ActivityNavigationDrawer) getActivity(), position);
                	view.setSelected(true);
                }
            });
            return rootView;
        }
    }
    
    public static void applyFontFromDialog(ActivityNavigationDrawer that, int position) {
    	that.applyFont(position);
    }
    
    /**
     * number is one-based, as passed by SectionFragment.
     */
    public void onSectionAttached(int number) {
	    updateTitle(number - 1);
	}
    
    /**
     * Only the title field is set here. updateActionBar is what shows it.
     */
    public final void updateTitle(int number) {
	    // A width below 600dp uses the short book name. Otherwise the full title is used. Chapter
	    // index 0 maps to greekNumbers[0].
	    if (((Global1)getApplication()).screenWidthDp < 600) title = Global1.bookAbbreviations[bookIndex] + ", "
	    				+ Global1.greekNumbers[number];
	    else title = ((Global1)getApplication()).titles[bookIndex] + ", " + Global1.greekNumbers[number];
	}
    
    /**
     * Each call inflates a new custom view and installs it in place of the old one. With the
     * drawer open, it shows the plain book title and hides both arrows. With the drawer closed, it
     * shows title. It hides "next" on the last chapter and "previous" on chapter 0. With 28
     * chapters and cI 27, only "previous" is visible.
     */
    public void updateActionBar() {
    	int cI = ((Global1)getApplication()).settings.chapters[bookIndex];
    	ActionBar aB = getActionBar();
    	View actionBarView = LayoutInflater.from(this).inflate(R.layout.action_bar_custom, null);
    	if (actionBarView == null) return;
    	
		TextView tv_bookName = actionBarView.findViewById(R.id.tv_book_name);
		
		if (Locale.getDefault().getDisplayLanguage().equalsIgnoreCase("Ελληνικά")) tv_bookName.setTypeface(
	    			((Global1)getApplication()).typefaces.get(
	    					((Global1)getApplication()).fontNames.indexOf("GFS Porson")));
		else tv_bookName.setTypeface(
    			((Global1)getApplication()).typefaces.get(
    					((Global1)getApplication()).fontNames.indexOf("GFS Porson")));
				
		ImageButton btn_next = actionBarView.findViewById(R.id.btn_next);
		ImageButton btn_prev = actionBarView.findViewById(R.id.btn_prev); 
    	
		if (mNavigationDrawerFragment.isDrawerOpen()) {
			tv_bookName.setText(((Global1)getApplication()).titles[bookIndex]); 
			btn_next.setVisibility(View.INVISIBLE);
			btn_prev.setVisibility(View.INVISIBLE);
		} else {
			tv_bookName.setText(title);
			if (cI == chapterCount-1) btn_next.setVisibility(View.INVISIBLE);
			else btn_next.setVisibility(View.VISIBLE);
			if (cI == 0) btn_prev.setVisibility(View.INVISIBLE);
			else btn_prev.setVisibility(View.VISIBLE);
		}
		
		if (aB != null) {
			aB.setCustomView(actionBarView);
			aB.setDisplayShowCustomEnabled(true);}
    }
    
    /**
     * Works on a copy of the saved chapter and acts only if the next index is below chapterCount.
     * With 5 chapters and chapter 4, 5 fails the test and nothing changes. On success, the new
     * index is saved, selected, scrolled to and shown in the title and action bar.
     */
    public void btn_next_chapter_clicked(View view) {
		int chapter = ((Global1)getApplication()).settings.chapters[bookIndex];
		if (++chapter < chapterCount) {
			((Global1)getApplication()).settings.chapters[bookIndex] = chapter;
			mNavigationDrawerFragment.selectItem(chapter);
			mNavigationDrawerFragment.mDrawerListView.setSelection(chapter);
			updateTitle(chapter);
			updateActionBar();
		}
	}
	
	/**
	 * Mirrors the next button. At chapter 0 the decrement gives -1, which fails the test, so the
	 * call does nothing.
	 */
	public void btn_prev_chapter_clicked(View view) {
		int chapter = ((Global1)getApplication()).settings.chapters[bookIndex];
		if (--chapter >= 0) {
			((Global1)getApplication()).settings.chapters[bookIndex] = chapter;
			mNavigationDrawerFragment.selectItem(chapter);
			mNavigationDrawerFragment.mDrawerListView.setSelection(chapter);
			updateTitle(chapter);
			updateActionBar();
		}
	}
	
	/**
	 * Static bridge so FontSizeDialog can reach the instance method through its host activity.
	 */
	public static void applyFontSizeFromDialog(ActivityNavigationDrawer that, float size) {
		that.setFontSize(size);
	}
	
	/**
	 * The final size in sp is the base size plus the chosen font's offset. For example, size 18
	 * with offset -2 gives 16sp.
	 */
	public final void applyTextSize(int index, float size) {
		tvBook.setTextSize(TypedValue.COMPLEX_UNIT_SP, size 
					+ ((Global1)getApplication()).fontOffsets[index]);
	}
	
	public final void applyLineSpacing(int index, float span, float mult) {
		// The line spacing multiplier is the font's scale times mult. applyFont passes 1.1.
		tvBook.setLineSpacing(span, (float) ((Global1)getApplication()).fontScales[index] * mult);
	}
	
	/**
	 * Saves the index first, then sets typeface, size and line spacing from that font's entries.
	 * tvBook must already be assigned.
	 */
	public final void applyFont(int index) {
		((Global1)getApplication()).settings.fontIndex = index;
        tvBook.setTypeface(((Global1)getApplication()).typefaces.get(index));
        applyTextSize(index, ((Global1)getApplication()).settings.fontSize);
        applyLineSpacing(index, 0f, 1.1f);
	}
	
	/**
	 * Same size rule as applyTextSize, using the saved font index so the current font's offset
	 * still applies.
	 */
	public final void setFontSize(float size) {
		((Global1)getApplication()).settings.fontSize = size;
		tvBook.setTextSize(TypedValue.COMPLEX_UNIT_SP, size 
				+ ((Global1)getApplication()).fontOffsets[((Global1)getApplication()).settings.fontIndex]);
	}
	
	/**
	 * Seek bar progress maps to size = default + progress - startProgress. With startProgress 2,
	 * progress 0 is two below the default. If the default were 18, size 18 is progress 2 and
	 * progress 5 is 21.
	 */
	public static class FontSizeDialog extends DialogFragment {
		public static int currentProgress = 0;
		public static int startProgress = 2;
		public TextView tv;
		public SeekBar sb;
		
		public static FontSizeDialog newInstance(float f) {
			FontSizeDialog fragment = new FontSizeDialog();
	    	// Math.round snaps the stored size to a whole seek bar step. currentProgress is
	    	// static, so it is shared by every dialog instance.
	    	currentProgress = Math.round(f - FontSizes.getDefault() + startProgress);
	    	return fragment;
		}
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			getDialog().setTitle(getString(R.string.txt_Font_Size));
			View view = inflater.inflate(R.layout.fragment_font_size, container, false);
			tv = view.findViewById(R.id.tv_current_value);
			sb = view.findViewById(R.id.seekBar1);
			// Progress is set before the listener is attached, so opening the dialog does not
			// re-apply the size.
			sb.setProgress(currentProgress);
			tv.setText(String.valueOf(FontSizes.getDefault() + currentProgress - startProgress));
			sb.setOnSeekBarChangeListener(sbCL);
			return view;
	    }
		
		public SeekBar.OnSeekBarChangeListener sbCL = new SeekBar.OnSeekBarChangeListener() {
	    	
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Every change, from the user or not, applies the new size to the host activity at
				// once.
				float dipSize = FontSizes.getDefault() + progress - startProgress;
				tv.setText(String.valueOf(dipSize));
				ActivityNavigationDrawer.applyFontSizeFromDialog((ActivityNavigationDrawer) getActivity(), dipSize);
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {}
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {}
	    	
	    };
		
	}
	
	/**
	 * Landscape maps to a landscape lock. Portrait and any other value map to a portrait lock.
	 */
	public void setOrientation(int orientation){
		switch (orientation) {
		case Configuration.ORIENTATION_LANDSCAPE:
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			break;
		case Configuration.ORIENTATION_PORTRAIT: 
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			break;
		default:
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			break;
	    }
	}
}
