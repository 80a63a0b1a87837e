/*
 * Checks that firstPresentSuspend, run inside a flow builder, emits exactly one value: the first
 * non-Absent status, or else Absent.
 */
package app.flow

import kotlinx.coroutines.flow.*
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test

class FirstPresentSuspendTest {
    private object Ready : Status

    /**
     * Collects every emission into a list, so a repeated emit would fail the equality checks.
     */
    private fun emitted(vararg items: Status) =
        runBlocking { flow { firstPresentSuspend(arrayOf(*items)) }.toList() }

    @Test
    fun emitsTheFirstPresentStatusOnceElseAbsent() {
        assertEquals(listOf(Ready), emitted(Absent, Ready, Absent))
        assertEquals(listOf(Absent), emitted(Absent, Absent))
        assertEquals(listOf(Absent), emitted())
    }
}
