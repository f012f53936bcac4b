/*
 * Loads typefaces through a font provider request and wraps the outcome in a_2, which holds either
 * a Typeface with code 0 or a nonzero failure code. b checks the 16-entry LRU cache first, then
 * queries the provider, folds the family status and the per-font codes into one code, and builds
 * and caches the typeface on success. For asynchronous requests, the single-thread executor b and
 * the lock c guard map d, which keeps the callbacks waiting on each key until j_2 hands one result
 * to all of them.
 */
package d0;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.provider.FontsContract.FontFamilyResult;
import android.provider.FontsContract.FontRequestCallback;

import androidx.collection.LruCache;
import androidx.collection.SimpleArrayMap;

import java.util.ArrayList;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class k_2 {
    public static final LruCache<String, Typeface> a = new LruCache<>(16);
    public static final ThreadPoolExecutor b;
    public static final Object c;
    public static final SimpleArrayMap<String, ArrayList<f0.a_2<a_2>>> d;

    public static final class a_2 {
        public final Typeface a;
        public final int b;

        /**
         * Code 0 marks success; c_2 relies on this to choose the typeface path.
         */
        @SuppressLint({"WrongConstant"})
        public a_2(Typeface typeface) {
            this.a = typeface;
            this.b = 0;
        }

        public a_2(int code) {
            this.a = null;
            this.b = code;
        }
    }

    static {
        n_2 threadFactory = new n_2();
        // Core size 0, at most one thread and an unbounded queue mean requests run one at a time;
        // allowCoreThreadTimeOut lets the thread end after 10 seconds idle.
        ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor(0, 1, 10000, TimeUnit.MILLISECONDS, new LinkedBlockingDeque(), threadFactory);
        threadPoolExecutor.allowCoreThreadTimeOut(true);
        b = threadPoolExecutor;
        c = new Object();
        d = new SimpleArrayMap<>();
    }

    /**
     * The cache key is request field e and the style joined by a dash, e.g. "abc" with style 2
     * gives "abc-2".
     */
    public static String a(f_2 request, int style) {
        return request.e + "-" + style;
    }

    public static a_2 b(String key, Context context, f_2 request, int style) {
        Typeface cached = a.get(key);
        if (cached != null) {
            return new a_2(cached);
        }
        l_2 familyResult;
        try {
            familyResult = e_2.a(context, request);
        } catch (PackageManager.NameNotFoundException e) {
            return new a_2(FontRequestCallback.FAIL_REASON_PROVIDER_NOT_FOUND);
        }
        // Derive one result code from the provider status and the per-font results.
        int status = familyResult.a;
        // Trace: status OK with font e codes [0, 3] ends with code 3; [0, -1] breaks out to
        // FONT_LOAD_ERROR; all zeros give 0; null or empty fonts keep FONT_NOT_FOUND; any status
        // other than OK or WRONG_CERTIFICATES falls through to FONT_LOAD_ERROR.
        int code = FontRequestCallback.FAIL_REASON_FONT_NOT_FOUND;
        statusCheck: {
            loadError: {
                if (status == FontFamilyResult.STATUS_OK) {
                    m_2[] fonts = familyResult.b;
                    if (fonts != null && fonts.length != 0) {
                        int count = fonts.length;
                        int index = 0;
                        while (true) {
                            if (index >= count) {
                                code = 0;
                                break;
                            }
                            code = fonts[index].e;
                            if (code != 0) {
                                if (code < 0) {
                                    break loadError;
                                }
                                break;
                            }
                            index++;
                        }
                    }
                    break statusCheck;
                }
                if (status == FontFamilyResult.STATUS_WRONG_CERTIFICATES) {
                    code = FontRequestCallback.FAIL_REASON_WRONG_CERTIFICATES;
                    break statusCheck;
                }
            }
            code = FontRequestCallback.FAIL_REASON_FONT_LOAD_ERROR;
        }
        if (code != 0) {
            return new a_2(code);
        }
        m_2[] fonts = familyResult.b;
        // Only a non-null typeface is cached, so a failed load is tried again on the next call.
        Typeface typeface = z.e_2.a.b(context, fonts, style);
        if (typeface != null) {
            a.put(key, typeface);
            return new a_2(typeface);
        }
        return new a_2(FontRequestCallback.FAIL_REASON_FONT_LOAD_ERROR);
    }
}
