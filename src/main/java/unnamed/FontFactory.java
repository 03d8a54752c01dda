package unnamed;

import java.io.InputStream;
import java.util.Vector;

/**
 * Builds the screen font from /res/font.txt: per glyph its character code, then 9 rows of 5
 * pixels ('#' filled). Each run of filled pixels in a row becomes one rectangle contour of the
 * glyph's outline, one font unit per pixel, with y up from the baseline under row 7. The em is
 * 10 units (9 rows and a gap) and each glyph advances 6 units (5 columns and a gap).
 */
public final class FontFactory {
    private static Font defaultFont = null;

    // Loaded and registered once, under the Font's default name.
    public static Font defaultFont() {
        if (defaultFont == null) {
            defaultFont = new Font();
            defaultFont.height = 10;
            try {
                load(defaultFont, readLines("/res/font.txt"));
            } catch (Exception e) {
                System.err.println("Unable to load the font: " + e);
            }
            Font.register(defaultFont);
        }
        return defaultFont;
    }

    private static void load(Font font, String[] lines) {
        int i = 0;
        while (i < lines.length) {
            String header = lines[i++];
            if (header.length() == 0 || header.charAt(0) == '#')
                continue;
            Glyph glyph = new Glyph();
            glyph.advance = 6;
            for (int row = 0; row < 9; row++) {
                String pixels = lines[i++];
                int column = 0;
                while (column < pixels.length()) {
                    if (pixels.charAt(column) != '#') {
                        column++;
                        continue;
                    }
                    int start = column;
                    while (column < pixels.length() && pixels.charAt(column) == '#')
                        column++;
                    if (glyph.outline == null)
                        glyph.outline = new SpanBuffer(8);
                    glyph.outline.add(start, 6 - row, 1);
                    glyph.outline.add(column, 6 - row, 2);
                    glyph.outline.add(column, 7 - row, 2);
                    glyph.outline.add(start, 7 - row, 2);
                }
            }
            int code = Integer.parseInt(header.substring(0, header.indexOf(' ')));
            font.attributes.put(new Integer(code), glyph);
        }
    }

    private static String[] readLines(String path) throws Exception {
        InputStream in = FontFactory.class.getResourceAsStream(path);
        StringBuffer text = new StringBuffer();
        int c;
        while ((c = in.read()) != -1)
            text.append((char) c);
        in.close();
        Tokenizer tok = new Tokenizer(text.toString(), '\n');
        Vector lines = new Vector();
        try {
            while (true)
                lines.addElement(tok.nextToken());
        } catch (IndexOutOfBoundsException e) {
        }
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }
}
