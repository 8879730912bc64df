/*
 * Maps each of the four text styles to the font asset path loaded for it.
 */
package ro.rallatro.android.taxiexpert;

public enum FontStyle {
	BOLD("fonts/Roboto-Regular.ttf"),
	BOLD_ITALIC("fonts/Roboto-Italic.ttf"),
	NORMAL("fonts/Roboto-Light.ttf"),
	ITALIC("fonts/Roboto-LightItalic.ttf");

	private final String fileName;

	private FontStyle(final String fileName) {
		this.fileName = fileName;
	}

	public String getFileName() {
		return this.fileName;
	}
}
