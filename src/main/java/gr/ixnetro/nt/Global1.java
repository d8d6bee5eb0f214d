/*
 * Holds app-wide shared state for a reader of grouped texts. Group data is read from an asset,
 * restored from a column transposition into JSON, then split into group objects with parallel
 * title and subtitle arrays. Typefaces are loaded with per-font offset and scale tables, all
 * indexed by each font's position in the fonts resource array. Settings are read lazily from a
 * private text file and written back in the same line order. loadGroupsJson must run before
 * parseGroups, and parseGroups before getGroup, since each reads what the previous one fills.
 */
package gr.ixnetro.nt;

import android.app.Application;
import android.content.res.AssetManager;
import android.graphics.Typeface;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.Settings;

/**
 * Android creates one Application instance per process, so these public fields live as long as the
 * process and are shared by every component that reaches it.
 */
public class Global1 extends Application {

    public Settings settings;
    //  app elements
    public float screenWidthDp;
    /**
     * Holds the decoded text only between loadGroupsJson and parseGroups; parseGroups clears it
     * once a JSONObject is built.
     */
    public String groupsJson = null;
    public List<JSONObject> groups = null;
    public String[] titles = null;
    /**
     * Has 27 slots, one per entry of bookAbbreviations and iconResIds, filled at the same index as
     * groups.
     */
    public String[] subtitles = new String[27];
    /**
     * typefaces, fontOffsets and fontScales are all indexed by a font's position in fontNames.
     */
    public ArrayList<Typeface> typefaces = null;
    public List<String> fontNames = null;
    public float[] fontOffsets = null;
    public double[] fontScales = null;
    public boolean loaded = true;

    // ------ functions ------

    // Undoes a column transposition: every full row of ncolumns chars is permuted
    // by the first table, the trailing partial row by the second.
    public String decodeTransposed(String text,
                                    int ncolumns,
                                    final int[] transposition_table_c,
                                    final int[] transposition_table_f) {
        int length = text.length();
        // Integer division truncates. An ncolumns of 0 throws ArithmeticException. For
        // example, length 10 with 3 columns gives 3 full rows.
        int nrows = length/ncolumns;
        // With length 10 and 3 columns, one character is left for the trailing partial row.
        int lastrowlen = length % ncolumns;
        char[] buf = new char[length];
        int p_ = 0;
        // Each char in column c of row r moves to slot table_c[c] of the same row. With table
        // {2,3,1}, row "abc" becomes "cab". Each table must be a permutation of 1..n, or a slot is
        // written twice and another stays '\0', or an index falls outside the buffer.
        for (int r = 0; r < nrows; r++) {
            for (int c = 0; c < ncolumns; c++) {
                p_ = r*ncolumns + transposition_table_c[c] - 1;  // tables are 1-based
                buf[p_] = text.charAt((r*ncolumns) + c);
            }
        }
        // endPos is the first index after the full rows, so the second table needs only lastrowlen
        // entries and permutes within that tail.
        int endPos = nrows*ncolumns;
        for (int p = endPos; p < endPos + lastrowlen; p++) {
            p_ = endPos + transposition_table_f[p-endPos] - 1;
            buf[p_] = text.charAt(p);
        }
        String result = null;
        try {
            result = new String(buf);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public void loadGroupsJson(AssetManager assetManager) {
        // The guard tests groups, so once parseGroups has succeeded, later calls do nothing.
        if (groups == null) {
            // readAssetText joins lines without separators, so line breaks in the asset are not
            // counted as columns.
            String read = readAssetText("ak.p1", "UTF-8") ;
            StringBuilder builder = new StringBuilder(read);
            // The first character is dropped before decoding, so column positions count from the
            // second character.
            builder.deleteCharAt(0);
            read = builder.toString();
            builder.setLength(0);
            groupsJson = decodeTransposed(read, 937,
                    new int[] { /* placeholder: column permutation key */ },
                    new int[] { /* placeholder: last row permutation key */ });
        }
    }

    public void loadTypefaces(AssetManager assetManager) {
        if (typefaces == null) {
            // The order of fonts_array fixes the index of every font in all three tables below.
            fontNames = Arrays.asList(getResources().getStringArray(R.array.fonts_array));
            typefaces = new ArrayList<>(fontNames.size());
            // add(index, …) inserts and shifts later items, so each index must be at most the
            // list's current size when added. A name absent from fonts_array gives -1 and throws.
            typefaces.add(fontNames.indexOf("Theano Modern"),
                    Typeface.createFromAsset(assetManager, "fonts/TheanoModern-Regular.ttf"));
            typefaces.add(fontNames.indexOf("GFS Porson"),
                    Typeface.createFromAsset(assetManager, "fonts/GFSPorson.ttf"));
            typefaces.add(fontNames.indexOf("Asteria"),
                    Typeface.createFromAsset(assetManager, "fonts/Asteria.ttf"));
            typefaces.add(fontNames.indexOf("Old Standard TT"),
                    Typeface.createFromAsset(assetManager, "fonts/OldStandard-Regular.ttf"));
            typefaces.add(fontNames.indexOf("Alexander"),
                    Typeface.createFromAsset(assetManager, "fonts/Alexander.ttf"));
            typefaces.add(fontNames.indexOf("Anaktoria"),
                    Typeface.createFromAsset(assetManager, "fonts/Anaktoria.ttf"));

            // Any font in fonts_array not set below keeps an offset of 0.
            fontOffsets = new float[fontNames.size()];
            fontOffsets[fontNames.indexOf("Theano Modern")] = 0;
            fontOffsets[fontNames.indexOf("GFS Porson")] = (float) 1.3;
            fontOffsets[fontNames.indexOf("Asteria")] = (float) -1.8;
            fontOffsets[fontNames.indexOf("Old Standard TT")] = (float) -0.6;
            fontOffsets[fontNames.indexOf("Alexander")] = (float) 1.7;
            fontOffsets[fontNames.indexOf("Anaktoria")] = (float) 1.7;

            // Any font not set below keeps a scale of 0.0.
            fontScales = new double[fontNames.size()];
            fontScales[fontNames.indexOf("Theano Modern")] = 1;
            fontScales[fontNames.indexOf("GFS Porson")] = 1.12;
            fontScales[fontNames.indexOf("Asteria")] = 1.4;
            fontScales[fontNames.indexOf("Old Standard TT")] = 1.05;
            fontScales[fontNames.indexOf("Alexander")] = 0.98;
            fontScales[fontNames.indexOf("Anaktoria")] = 0.98;
        }
    }

    /**
     * Reads groupsJson, so loadGroupsJson must have run. If the text fails to parse, groups stays
     * null.
     */
    public void parseGroups() {
        if (groups == null) {
            JSONObject jsonObj = null;
            try {
                jsonObj = new JSONObject(groupsJson);
                // Drops the decoded string once it is parsed so it is not held twice.
                groupsJson = null;
                JSONArray jsonArr = jsonObj.getJSONArray("Groups");
                groups = new ArrayList<>();
                titles = new String[27];
                // Entry i fills groups, titles[i] and subtitles[i] together. The arrays have 27
                // slots, so at most 27 items fit.
                for (int i = 0; i < jsonArr.length(); i++) {
                    JSONObject object = jsonArr.getJSONObject(i);
                    groups.add(object);
                    titles[i] = object.getString("Title");
                    subtitles[i] = object.getString("Subtitle");
                }
            } catch (JSONException e) {
                // Fields filled before the failing entry keep their values.
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads the file only on the first call and then returns the same instance, so saveSettings
     * does not refresh it unless the field is reassigned.
     */
    public Settings getSettings() {
        if (settings == null) {
            settings = readSettings();
        }
        return settings;
    }

    /**
     * readLine strips line terminators, so the result is all lines concatenated. Any IOException,
     * such as a missing asset, yields null.
     */
    public final String readAssetText(final String filename, final String encoding) {
        BufferedReader reader = null;
        try {
            StringBuilder builder = new StringBuilder();
            AssetManager manager = this.getApplicationContext().getAssets();
            InputStream is = manager.open(filename);
            reader = new BufferedReader(new InputStreamReader(is, encoding));
            String line;
            while ((line = reader.readLine()) != null) {
                builder.append(line);
            }
            return builder.toString();
        } catch (final IOException e) {
            return null;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (final IOException ignored) {
                }
            }
        }
    }

    /**
     * Reads one value per line: chapters[] first, then panelCount, fontSize, fontIndex, lastBook
     * and position.
     * This must stay in the same order as saveSettings. A missing file yields a default Settings.
     */
    public Settings readSettings() {
        Settings sett = new Settings();
        FileInputStream fis = null;
        try {
            fis = openFileInput("NT_settings.txt");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        if (fis != null) {
            InputStreamReader isr = new InputStreamReader(fis);
            BufferedReader bufferedReader = new BufferedReader(isr);
            try {
                // The length of Settings.chapters fixes how many leading lines belong to chapters.
                for (int i = 0; i < sett.chapters.length; i++) {
                    sett.chapters[i] = Integer.parseInt(bufferedReader.readLine());
                }
                sett.panelCount = Integer.parseInt(bufferedReader.readLine());
                sett.fontSize = Float.parseFloat(bufferedReader.readLine());
                sett.fontIndex = Integer.parseInt(bufferedReader.readLine());
                sett.lastBook = Integer.parseInt(bufferedReader.readLine());
                sett.position = Integer.parseInt(bufferedReader.readLine());
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    bufferedReader.close();
                } catch (final IOException ignored) {
                }
            }
        }
        return sett;
    }

    /**
     * Writes one value per line in the exact order readSettings expects.
     */
    public void saveSettings(Settings newSettings) {
        try {
            // MODE_PRIVATE replaces any earlier contents of the file.
            FileOutputStream fos = openFileOutput("NT_settings.txt", MODE_PRIVATE);
            BufferedOutputStream bos = new BufferedOutputStream(fos);
            OutputStreamWriter osw = new OutputStreamWriter(bos);
            BufferedWriter bufferedWriter = new BufferedWriter(osw);
            for (int i = 0; i < newSettings.chapters.length; i++) {
                bufferedWriter.write(String.valueOf(newSettings.chapters[i]));
                bufferedWriter.newLine();
            }
            bufferedWriter.write(String.valueOf(newSettings.panelCount));
            bufferedWriter.newLine();
            bufferedWriter.write(String.valueOf(newSettings.fontSize));
            bufferedWriter.newLine();
            bufferedWriter.write(String.valueOf(newSettings.fontIndex));
            bufferedWriter.newLine();
            bufferedWriter.write(String.valueOf(newSettings.lastBook));
            bufferedWriter.newLine();
            bufferedWriter.write(String.valueOf(newSettings.position));
            bufferedWriter.newLine();
            bufferedWriter.flush();
            // Closing the outermost writer also closes the wrapped streams.
            bufferedWriter.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * n follows the order of the Groups array. parseGroups must have filled groups first.
     */
    public JSONObject getGroup(int n) {
        return groups.get(n);
    }

    // ------ local elements ------
    public static String[] greekNumbers =
            {"α'", "β'", "γ'", "δ'", "ε'", "στ'", "ζ'", "η'", "θ'", "ι'",
                    "ια'", "ιβ'", "ιγ'", "ιδ'", "ιε'", "ιστ'", "ιζ'", "ιη'", "ιθ'", "κ'",
                    "κα'", "κβ'", "κγ'", "κδ'", "κε'", "κστ'", "κζ'", "κη'"};
    /**
     * 27 entries in the same order as iconResIds; greekNumbers has 28.
     */
    public static String[] bookAbbreviations =
            {"Ματθ.", "Μάρκ.", "Λουκ.", "Ἰωάν.", "Πράξ.", "Ῥωμ.",
                    "Α' Κορ.", "Β' Κορ.", "Γαλ.", "Ἐφεσ.", "Φιλ.", "Κολ.", "Α' Θεσ.",
                    "Β' Θεσ.", "Α' Τιμ.", "Β' Τιμ.", "Τίτ.", "Φιλήμ.", "Ἑβρ.", "Ἰακ.",
                    "Α' Πέτ.", "Β' Πέτ.", "Α' Ἰω.", "Β' Ἰω.", "Γ' Ἰω.", "Ἰούδ.", "Ἀποκ."};

    /**
     * One drawable id per entry of bookAbbreviations, in the same order.
     */
    public static int[] iconResIds = new int[] {
            R.drawable.mt,
            R.drawable.mk,
            R.drawable.lk,
            R.drawable.yo,

            R.drawable.acts,
            R.drawable.ro,
            R.drawable.cor1,
            R.drawable.cor2,

            R.drawable.gal,
            R.drawable.eff,
            R.drawable.php,
            R.drawable.col,

            R.drawable.th1,
            R.drawable.th2,
            R.drawable.ti1,
            R.drawable.ti2,

            R.drawable.tit,
            R.drawable.phm,
            R.drawable.heb,
            R.drawable.jam,

            R.drawable.pet1,
            R.drawable.pet2,
            R.drawable.jo1,
            R.drawable.jo2,

            R.drawable.jo3,
            R.drawable.jud,
            R.drawable.apoc
    };

}
