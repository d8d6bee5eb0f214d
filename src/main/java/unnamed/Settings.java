package unnamed;

/**
 * The persisted settings. Global1.readSettings and saveSettings keep them in NT_settings.txt,
 * one value per line, in the order of the fields below.
 */
public class Settings {
	// The chapter last shown for each of the 27 books.
	public int[] chapters = new int[27];
	public int panelCount;
	public float fontSize = FontSizes.getDefault();
	// Index into fonts_array.
	public int fontIndex;
	public int lastBook;
	public int position;
}
