/*
 * Registers a FontHostProvider for AUTHORITY and HOST_PACKAGE before every test, then asks through
 * load. load always uses BOLD and the key from k_2.a, so a test that seeds or reads k_2.a with the
 * same request touches the very entry that load uses. The result's b is read as a status code,
 * with 0 coming with a typeface in a, and object identity tells a cached typeface from a newly
 * loaded one.
 */
package d0

import android.content.Context
import android.content.pm.ProviderInfo
import android.graphics.Typeface
import host.fonts.FontHostProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/** k_2 asking the host font provider; k_2.a is a static cache, so each test uses its own query. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.LEGACY) // legacy Typeface.createFromFile accepts any file
class FontLoadTest {
    /**
     * JUnit gives each test a fresh folder and deletes it afterwards, so a file deleted or never
     * created in one test cannot affect another.
     */
    @get:Rule val tmp = TemporaryFolder()
    private val context: Context = RuntimeEnvironment.getApplication()
    private lateinit var host: FontHostProvider

    @Before
    fun registerHost() {
        val info = ProviderInfo().apply {
            authority = AUTHORITY
            packageName = HOST_PACKAGE
            name = FontHostProvider::class.java.name
        }
        // Lets the package manager find AUTHORITY as belonging to HOST_PACKAGE; a request naming
        // another package is still expected to give -1 although the authority exists.
        shadowOf(context.packageManager).addOrUpdateProvider(info)
        host = Robolectric.buildContentProvider(FontHostProvider::class.java).create(info).get()
    }

    private fun load(request: f_2) = k_2.b(k_2.a(request, Typeface.BOLD), context, request, Typeface.BOLD)

    private fun font() = tmp.newFile().apply { writeText("not really a font") }

    @Test
    fun keyIsRequestIdDashStyle() {
        // load uses BOLD, which is 1, so for f_2(AUTHORITY, HOST_PACKAGE, "loaded") its key is
        // "host.fonts.provider-host.fonts-loaded-1".
        assertEquals("auth-pkg-query-2", k_2.a(f_2("auth", "pkg", "query"), 2))
    }

    @Test
    fun cachedTypefaceComesBackWithoutAskingTheProvider() {
        // The authority is unknown, so only the seeded cache entry can produce a typeface here.
        val request = f_2("no.such.authority", HOST_PACKAGE, "cached")
        k_2.a.put(k_2.a(request, Typeface.BOLD), Typeface.DEFAULT)
        val result = load(request)
        assertEquals(0, result.b)
        assertSame(Typeface.DEFAULT, result.a)
    }

    @Test
    fun missingProviderOrOtherPackageGivesMinusOne() {
        assertEquals(-1, load(f_2("no.such.authority", HOST_PACKAGE, "missing")).b)
        assertEquals(-1, load(f_2(AUTHORITY, "other.package", "missing")).b)
    }

    @Test
    fun loadedTypefaceIsCached() {
        val file = font()
        host.addFont("loaded", file, 700, false, 0)
        val request = f_2(AUTHORITY, HOST_PACKAGE, "loaded")
        val first = load(request)
        assertEquals(0, first.b)
        assertNotNull(first.a)
        assertSame(first.a, k_2.a.get(k_2.a(request, Typeface.BOLD)))
        file.delete() // the provider can no longer serve it, so only the cache can answer
        assertSame(first.a, load(request).a)
    }

    @Test
    fun failuresGiveTheirCodes() {
        // Expected codes: a last argument of -5 comes back as -3, the same as a file that cannot
        // be read; 3 comes back unchanged; a name the host was never given yields 1.
        host.addFont("negative", font(), 400, false, -5)
        host.addFont("positive", font(), 400, false, 3)
        host.addFont("unreadable", tmp.root.resolve("gone.ttf"), 400, false, 0)
        assertEquals(-3, load(f_2(AUTHORITY, HOST_PACKAGE, "negative")).b)
        assertEquals(3, load(f_2(AUTHORITY, HOST_PACKAGE, "positive")).b)
        assertEquals(1, load(f_2(AUTHORITY, HOST_PACKAGE, "nothing")).b)
        assertEquals(-3, load(f_2(AUTHORITY, HOST_PACKAGE, "unreadable")).b)
    }

    private companion object {
        const val AUTHORITY = "host.fonts.provider"
        const val HOST_PACKAGE = "host.fonts"
    }
}
