package app.utils.gui;

/**
 * The fonts dialogs use for their headings.
 */
public enum FontKey {
    DIALOG_TITLE_MAIN_FONT(2, true),
    DIALOG_TITLE_DESCRIPTION_FONT(0, false);

    /**
     * Points added to the system font height, and whether the font is bold.
     */
    final int heightDelta;
    final boolean bold;

    FontKey(int heightDelta, boolean bold) {
        this.heightDelta = heightDelta;
        this.bold = bold;
    }
}
