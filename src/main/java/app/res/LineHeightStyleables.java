package app.res;

import com.relaxtunnel.vpn.R;

public class LineHeightStyleables {
    // the view: its text appearance and line heights; a text appearance: its line heights
    public static final int[] lineHeightStyleable = {android.R.attr.textAppearance, android.R.attr.lineHeight, R.attr.lineHeight};
    public static final int[] textAppearanceStyleable = {android.R.attr.letterSpacing, android.R.attr.lineHeight, R.attr.lineHeight};
}
