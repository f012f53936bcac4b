/*
 * Pins TaggedString's text. Kind 2 gives the text inside angle brackets, and the no-argument
 * instance falls back to Object's class name, @ and hex hash form.
 */
package app.tagged

import org.junit.Assert.assertEquals
import org.junit.Test

class TaggedStringTest {
    @Test
    fun kindTwoPutsTheTextInAngleBrackets() {
        assertEquals("<hi>", TaggedString("hi", 2).toString())
    }

    @Test
    fun kindOneUsesObjectToString() {
        val tagged = TaggedString()
        assertEquals(TaggedString::class.java.name + "@" + Integer.toHexString(tagged.hashCode()), tagged.toString())
    }
}
