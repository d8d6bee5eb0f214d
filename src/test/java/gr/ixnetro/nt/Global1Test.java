/*
 * Robolectric tests of Global1's data helpers: decoding and parsing the transposed book data, and
 * reading settings from a missing or truncated file.
 */
package gr.ixnetro.nt;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.Settings;

@RunWith(RobolectricTestRunner.class)
public class Global1Test {

	Global1 app() {
		return (Global1) RuntimeEnvironment.getApplication();
	}

	@Test
	public void bookDataIsUntransposedAndParsed() {
		// Two full rows of three, each permuted by {2,3,1}, and a short last row by {2,1}.
		assertEquals("abcdefgh", app().decodeTransposed("bcaefdhg", 3, new int[] {2, 3, 1}, new int[] {2, 1}));
		app().groupsJson = ReaderJobsTest.BOOKS;
		app().parseGroups();
		assertEquals(2, app().groups.size());
		assertEquals("Κατὰ Μᾶρκον", app().titles[1]);
		assertEquals("Εὐαγγέλιον α'", app().subtitles[0]);
		// Once parsed, the raw JSON is released.
		assertNull(app().groupsJson);
	}

	@Test
	public void missingOrShortSettingsFileKeepsTheDefaults() throws Exception {
		// A fresh test app has no settings file yet, so every field keeps its initializer.
		Settings sett = app().readSettings();
		assertArrayEquals(new int[27], sett.chapters);
		assertEquals(18f, sett.fontSize, 0f);
		// Cut short after the 27 chapters and panelCount.
		FileOutputStream fos = app().openFileOutput("NT_settings.txt", 0);
		// Chapter i is written as i % 3, so index 26 holds 2.
		for (int i = 0; i < 27; i++) fos.write((i % 3 + "\n").getBytes());
		fos.write("2\n".getBytes());
		fos.close();
		sett = app().readSettings();
		assertEquals(2, sett.chapters[26]);
		assertEquals(2, sett.panelCount);
		// Fields after the cut keep their defaults, so a short file is read without error.
		assertEquals(18f, sett.fontSize, 0f);
		assertEquals(0, sett.fontIndex);
	}
}
