/*
 * Checks each comparator of d with a few hand-made values, mostly by the sign of the result; the
 * test for d.e also pins the exact values -1, 0 and 1. The d.c test changes state through v1.a_2
 * that stays changed for the rest of the run.
 */
package d0

import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test

/** The seven orderings of d, as its comments describe them. */
class OrderingTest {
    @Test
    fun bytesByLengthThenSignedBytes() {
        // Length decides first, so two bytes sort before three although 1 > 0; arrays of equal
        // length then compare bytes as signed, so -128 sorts before 1.
        assertTrue(d.b.compare(byteArrayOf(1, 2), byteArrayOf(0, 0, 0)) < 0)
        assertTrue(d.b.compare(byteArrayOf(-128), byteArrayOf(1)) < 0)
        assertEquals(0, d.b.compare(byteArrayOf(1, 2), byteArrayOf(1, 2)))
    }

    @Test
    fun shieldedEntriesCompareEqualOnceTheShieldIsOff() {
        assertTrue(d.c.compare(s1.a_2(1), s1.a_2(2)) < 0)
        // v1.a_2 is global: switch the shield off only after the ordering check.
        v1.a_2.a(RuntimeException(), t1.c_2::class.java)
        assertEquals(0, d.c.compare(s1.a_2(1), s1.a_2(2)))
    }

    @Test
    fun entriesByTheirOwnOrdering() {
        assertTrue(d.d.compare(s1.a_2(1), s1.a_2(2)) < 0)
        assertTrue(d.d.compare(s1.a_2(2), s1.a_2(1)) > 0)
    }

    @Test
    fun laterValuesFirstAndMissingValues() {
        assertEquals(-1, d.e.compare(w1.a_2(5), w1.a_2(3)))
        assertEquals(1, d.e.compare(w1.a_2(3), w1.a_2(5)))
        assertEquals(0, d.e.compare(w1.a_2(5), w1.a_2(5)))
        // A missing value sorts before any present one, and of two present values the larger comes
        // first.
        assertEquals(-1, d.e.compare(w1.a_2(null), w1.a_2(5)))
        assertEquals(1, d.e.compare(w1.a_2(5), w1.a_2(null)))
    }

    @Test
    fun cacheKeysByTheirKey() {
        assertTrue(d.f.compare(i3.a0_2.c_2("a"), i3.a0_2.c_2("b")) < 0)
        assertTrue(d.f.compare(i3.a0_2.c_2("b"), i3.a0_2.c_2("a")) > 0)
    }

    @Test
    fun filesByNamePrefixOnly() {
        // Neither the dir/ parent nor the -a and -b suffixes change the result, so only a leading
        // part of the name counts; a name too short for that part makes the comparator throw.
        assertEquals(0, d.g.compare(File("dir/000000000000001-b"), File("000000000000001-a")))
        assertTrue(d.g.compare(File("000000000000002-a"), File("000000000000001-b")) > 0)
        assertThrows(StringIndexOutOfBoundsException::class.java) { d.g.compare(File("short"), File("000000000000001")) }
    }

    @Test
    fun filesByNameReversed() {
        assertTrue(d.h.compare(File("b"), File("a")) < 0)
        assertEquals(listOf("c", "b", "a"), listOf(File("a"), File("c"), File("b")).sortedWith(d.h).map { it.name })
    }
}
