/*
 * End-to-end Robolectric tests of the reader: the launcher list, opening a book at its stored
 * chapter and orientation, drawer and arrow navigation, the font size and typeface dialogs, and
 * restoring settings on a later start. Each test seeds Global1 with a two-book JSON sample, starts
 * ActivityMain and clicks a row. It then builds ActivityNavigationDrawer from the intent the
 * launcher recorded, and idles the main looper so posted work runs before the assertions.
 */
package gr.ixnetro.nt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.SuperscriptSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;

import unnamed.ThemeHelper;

@RunWith(RobolectricTestRunner.class)
public class ReaderJobsTest {
	/**
	 * Two books in the shape parseGroups reads, one with three chapters and one with two. Every
	 * verse in the sample begins with its number.
	 */
	static final String BOOKS = "{\"Groups\":["
			+ "{\"Title\":\"Κατὰ Ματθαῖον\",\"Subtitle\":\"Εὐαγγέλιον α'\",\"Items\":["
			+ "{\"Content\":\"1 Βίβλος γενέσεως 2 Ἀβραὰμ ἐγέννησε\"},{\"Content\":\"1 Τοῦ δὲ Ἰησοῦ 2 λέγοντες\"},{\"Content\":\"1 Ἐν δὲ ταῖς ἡμέραις\"}]},"
			+ "{\"Title\":\"Κατὰ Μᾶρκον\",\"Subtitle\":\"Εὐαγγέλιον β'\",\"Items\":["
			+ "{\"Content\":\"1 Ἀρχὴ τοῦ εὐαγγελίου\"},{\"Content\":\"1 Καὶ εἰσῆλθε 2 καὶ εὐθέως 3 καὶ ἔρχονται\"}]}]}";

	Global1 app() {
		return (Global1) RuntimeEnvironment.getApplication();
	}

	ActivityMain launch() {
		app().groupsJson = BOOKS;
		app().parseGroups();
		return Robolectric.setupActivity(ActivityMain.class);
	}

	ActivityNavigationDrawer openBook(ActivityMain main, int book) {
		ListView lv = main.getListView();
		// Robolectric records the started intent instead of launching it; getNextStartedActivity
		// hands it over, so the book activity gets the same extras.
		lv.performItemClick(lv.getChildAt(book), book, book);
		ActivityNavigationDrawer a = Robolectric.buildActivity(ActivityNavigationDrawer.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return a;
	}

	@Test
	public void launcherListsBooksAndOpensTheStoredChapter() {
		ActivityMain main = launch();
		ListView lv = main.getListView();
		assertEquals(2, lv.getAdapter().getCount());
		assertEquals("Κατὰ Μᾶρκον", ((TextView) lv.getChildAt(1).findViewById(android.R.id.text1)).getText().toString());
		assertEquals("Εὐαγγέλιον β'", ((TextView) lv.getChildAt(1).findViewById(android.R.id.text2)).getText().toString());
		// Index 1 is the second chapter of the second book; it has verse numbers 1, 2 and 3, hence
		// three superscript and three size spans below.
		app().settings.chapters[1] = 1;
		ActivityNavigationDrawer a = openBook(main, 1);
		Spanned text = (Spanned) a.tvBook.getText();
		assertEquals("1 Καὶ εἰσῆλθε 2 καὶ εὐθέως 3 καὶ ἔρχονται", text.toString());
		assertEquals(3, text.getSpans(0, text.length(), SuperscriptSpan.class).length);
		assertEquals(3, text.getSpans(0, text.length(), RelativeSizeSpan.class).length);
		// Verse numbers take the accent colour that ThemeHelper resolved.
		assertEquals(ThemeHelper.accentColor, text.getSpans(0, text.length(), ForegroundColorSpan.class)[0].getForegroundColor());
		// The narrow screen shows an abbreviated book name with the chapter as a numeral, β' for
		// index 1.
		assertEquals("Μάρκ., β'", a.title);
		// The default test configuration is portrait, and the book is locked to what arrives in
		// the g extra.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, a.getRequestedOrientation());
	}

	@Test
	@Config(qualifiers = "land")
	public void landscapeStartLocksTheBookLandscape() {
		// The land qualifier makes the launcher pass a landscape orientation, so the book locks to
		// landscape.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, openBook(launch(), 0).getRequestedOrientation());
	}

	TextView barTitle(ActivityNavigationDrawer a) {
		// The action bar uses a custom view that holds the title and both arrow buttons.
		return (TextView) a.getActionBar().getCustomView().findViewById(R.id.tv_book_name);
	}

	int visibility(ActivityNavigationDrawer a, int id) {
		return a.getActionBar().getCustomView().findViewById(id).getVisibility();
	}

	@Test
	public void chapterChosenInTheDrawerIsShownAndStored() {
		ActivityNavigationDrawer a = openBook(launch(), 0);
		ListView drawerList = a.mNavigationDrawerFragment.mDrawerListView;
		assertEquals(3, drawerList.getAdapter().getCount());
		assertEquals("Κεφάλαιον β'", drawerList.getAdapter().getItem(1));
		assertEquals("Ματθ., α'", barTitle(a).getText().toString());
		DrawerLayout drawer = (DrawerLayout) a.findViewById(R.id.drawer_layout);
		// Opening without animation lets onDrawerOpened fire once the looper idles, so the rebuilt
		// bar can be checked at once.
		drawer.openDrawer(GravityCompat.START, false);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Κατὰ Ματθαῖον", barTitle(a).getText().toString());
		assertEquals(View.INVISIBLE, visibility(a, R.id.btn_prev));
		assertEquals(View.INVISIBLE, visibility(a, R.id.btn_next));
		// Picks the second chapter, index 1, which is also stored in the settings for book 0.
		drawerList.performItemClick(drawerList.getChildAt(1), 1, 1);
		// The drawer closes after the chosen chapter is shown: here without the animation.
		shadowOf(Looper.getMainLooper()).idle();
		drawer.closeDrawer(GravityCompat.START, false);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("1 Τοῦ δὲ Ἰησοῦ 2 λέγοντες", a.tvBook.getText().toString());
		assertEquals(1, app().settings.chapters[0]);
		assertEquals("Ματθ., β'", barTitle(a).getText().toString());
		assertEquals(View.VISIBLE, visibility(a, R.id.btn_prev));
		assertEquals(View.VISIBLE, visibility(a, R.id.btn_next));
	}

	@Test
	@Config(qualifiers = "w600dp")
	public void arrowsMoveBetweenChaptersAndHideAtTheEnds() {
		ActivityNavigationDrawer a = openBook(launch(), 0);
		assertEquals(View.INVISIBLE, visibility(a, R.id.btn_prev));
		// At chapter 0 the previous arrow is hidden, and calling its handler directly leaves the
		// chapter at 0.
		a.btn_prev_chapter_clicked(null);
		assertEquals(0, app().settings.chapters[0]);
		a.getActionBar().getCustomView().findViewById(R.id.btn_next).performClick();
		a.getActionBar().getCustomView().findViewById(R.id.btn_next).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, app().settings.chapters[0]);
		assertEquals("1 Ἐν δὲ ταῖς ἡμέραις", a.tvBook.getText().toString());
		assertEquals("Κατὰ Ματθαῖον, γ'", barTitle(a).getText().toString());
		assertEquals(View.INVISIBLE, visibility(a, R.id.btn_next));
		// At index 2, the last of three chapters, next is hidden and calling its handler changes
		// nothing.
		a.btn_next_chapter_clicked(null);
		assertEquals(2, app().settings.chapters[0]);
		a.getActionBar().getCustomView().findViewById(R.id.btn_prev).performClick();
		assertEquals(1, app().settings.chapters[0]);
		assertEquals("Κατὰ Ματθαῖον, β'", barTitle(a).getText().toString());
	}

	@Test
	public void fontSizeFromTheSeekBarIsAppliedAndStored() {
		ActivityNavigationDrawer a = openBook(launch(), 0);
		app().settings.fontIndex = 1;
		a.onOptionsItemSelected(new RoboMenuItem(R.id.action_font_size));
		shadowOf(Looper.getMainLooper()).idle();
		ActivityNavigationDrawer.FontSizeDialog dialog =
				(ActivityNavigationDrawer.FontSizeDialog) a.getFragmentManager().findFragmentByTag("dialog");
		// Progress 2 is the default 18sp.
		assertEquals(2, dialog.sb.getProgress());
		dialog.sb.setProgress(5);
		// Progress 5 is three steps above 2 and gives 21sp, so each step adds 1sp.
		assertEquals(21f, app().settings.fontSize, 0f);
		// Pixels divided by scaledDensity give sp; the text is drawn 1.3sp above the stored size
		// when fontIndex is 1.
		assertEquals(21f + 1.3f, a.tvBook.getTextSize() / a.getResources().getDisplayMetrics().scaledDensity, 0.01f);
	}

	@Test
	public void fontPickedFromTheListIsApplied() {
		ActivityNavigationDrawer a = openBook(launch(), 0);
		a.onOptionsItemSelected(new RoboMenuItem(R.id.action_font_type));
		shadowOf(Looper.getMainLooper()).idle();
		DialogFragment dialog = (DialogFragment) a.getFragmentManager().findFragmentByTag("...");
		ListView lv = (ListView) dialog.getView().findViewById(R.id.lv_fonts);
		// One row per font name.
		assertEquals(6, lv.getAdapter().getCount());
		TextView row = (TextView) lv.getAdapter().getView(2, null, lv);
		assertEquals("Asteria", row.getText().toString());
		assertSame(app().typefaces.get(2), row.getTypeface());
		lv.performItemClick(row, 2, 2);
		assertEquals(2, app().settings.fontIndex);
		assertSame(app().typefaces.get(2), a.tvBook.getTypeface());
		// Font 2 is drawn 1.8sp below the stored 18, and its line spacing is 1.4 scaled by 1.1.
		assertEquals(18f - 1.8f, a.tvBook.getTextSize() / a.getResources().getDisplayMetrics().scaledDensity, 0.01f);
		assertEquals(1.4f * 1.1f, a.tvBook.getLineSpacingMultiplier(), 0.001f);
	}

	@Test
	public void savedSettingsOpenEachBookAtItsChapterOnTheNextStart() {
		ActivityNavigationDrawer a = openBook(launch(), 0);
		a.btn_next_chapter_clicked(null);
		a.applyFont(3);
		a.setFontSize(20);
		// Exit writes the settings file checked next.
		a.onOptionsItemSelected(new RoboMenuItem(R.id.action_exit));
		assertTrue(new File(app().getFilesDir(), "NT_settings.txt").exists());
		// With settings cleared, the values asserted below can only come back from the saved file.
		app().settings = null;
		a = openBook(Robolectric.setupActivity(ActivityMain.class), 0);
		assertEquals("1 Τοῦ δὲ Ἰησοῦ 2 λέγοντες", a.tvBook.getText().toString());
		assertEquals(3, app().settings.fontIndex);
		assertEquals(20f, app().settings.fontSize, 0f);
		assertSame(app().typefaces.get(3), a.tvBook.getTypeface());
	}
}
