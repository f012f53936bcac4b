/*
 * Builds one c_2 per test around a Handler that keeps each posted Message's callback in posted
 * instead of queueing it. A test can then check the posted runnable's type and run it by hand. The
 * font callback records every typeface its d receives in delivered.
 */
package d0

import android.graphics.Typeface
import android.os.Handler
import android.os.Looper
import android.os.Message
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** How results reach the font callback: h_2 and c_2 post to a handler, j_2 fans out by key. */
@RunWith(RobolectricTestRunner::class)
class FontDispatchTest {
    private val posted = ArrayList<Runnable>()
    private val delivered = ArrayList<Typeface?>()
    /**
     * Lazy, so it is built on first use in each test; JUnit makes a new instance per test, so
     * posted and delivered start empty.
     */
    private val dispatcher by lazy {
        val handler = object : Handler(Looper.getMainLooper()) {
            // Handler.post ends in sendMessageAtTime, so the runnable is kept here instead of
            // being queued. add returns true, so the post reports success.
            override fun sendMessageAtTime(msg: Message, uptimeMillis: Long): Boolean = posted.add(msg.callback)
        }
        val fontCallback = object : y.f_2.e_2() {
            override fun d(typeface: Typeface?) {
                delivered.add(typeface)
            }
        }
        c_2(z.e_2.a_2(fontCallback), handler)
    }

    @Test
    fun typefacePostsA2WhichCallsTheFontCallback() {
        h_2(dispatcher).a(k_2.a_2(Typeface.DEFAULT))
        assertTrue(posted.single() is a_2)
        // Nothing arrives until the posted runnable is run.
        assertTrue(delivered.isEmpty())
        posted.single().run()
        assertEquals(listOf(Typeface.DEFAULT), delivered)
    }

    @Test
    fun failureCodeAndNullResultPostB2WhichCallsNothing() {
        dispatcher.a(k_2.a_2(-1))
        h_2(dispatcher).a(null)
        assertEquals(2, posted.size)
        posted.forEach {
            assertTrue(it is b_2)
            it.run()
        }
        assertTrue(delivered.isEmpty())
    }

    @Test
    fun j2CallsEachCallbackWaitingOnItsKeyOnce() {
        val calls = ArrayList<Pair<String, k_2.a_2>>()
        // The test holds k_2.c for every access to k_2.d.
        synchronized(k_2.c) {
            k_2.d.put("j2-key", arrayListOf(f0.a_2 { calls.add("first" to it) }, f0.a_2 { calls.add("second" to it) }))
            k_2.d.put("j2-other", arrayListOf(f0.a_2 { calls.add("other" to it) }))
        }
        val result = k_2.a_2(-2)
        j_2("j2-key").a(result)
        // A second call for the same key adds no calls.
        j_2("j2-key").a(result)
        assertEquals(listOf("first", "second"), calls.map { it.first })
        calls.forEach { assertSame(result, it.second) }
        synchronized(k_2.c) {
            // Other keys are left alone, and the leftover entry is removed so it does not reach
            // later tests.
            assertTrue(k_2.d.containsKey("j2-other"))
            k_2.d.remove("j2-other")
        }
    }
}
