package z;

import android.content.Context;
import android.graphics.Typeface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in for the typeface maker: b makes a Typeface from the font that best matches a style.
 */
public final class e_2 {
    public static final e_2 a = new e_2();

    /**
     * Stand-in for the adapter that passes font results on to a font callback, e.
     */
    public static final class a_2 extends j1.a_2 {
        public final y.f_2.e_2 e;

        public a_2(y.f_2.e_2 fontCallback) {
            this.e = fontCallback;
        }
    }

    /**
     * Picks the font closest to weight 700 (bold) or 400 with the style's italic flag, copies it to
     * a temp file and makes a Typeface from it; null when there is none or it cannot be read.
     */
    public Typeface b(Context context, d0.m_2[] fonts, int style) {
        int weight = (style & Typeface.BOLD) != 0 ? 700 : 400;
        boolean italic = (style & Typeface.ITALIC) != 0;
        d0.m_2 best = null;
        int bestScore = Integer.MAX_VALUE;
        for (d0.m_2 font : fonts) {
            int score = Math.abs(font.b - weight) * 2 + (font.c == italic ? 0 : 1);
            if (score < bestScore) {
                best = font;
                bestScore = score;
            }
        }
        if (best == null) {
            return null;
        }
        File file = null;
        try (InputStream in = context.getContentResolver().openInputStream(best.a)) {
            if (in == null) {
                return null;
            }
            file = File.createTempFile("font", ".ttf", context.getCacheDir());
            try (OutputStream out = new FileOutputStream(file)) {
                in.transferTo(out);
            }
            return Typeface.createFromFile(file);
        } catch (IOException | RuntimeException e) {
            return null;
        } finally {
            if (file != null) {
                file.delete();
            }
        }
    }
}
