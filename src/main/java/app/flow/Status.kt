/*
 * Declares a memberless marker interface plus one shared object as its empty case.
 */
package app.flow

// Callers implement Status; Absent stands for none.
interface Status

object Absent : Status
