package app.flow

import kotlinx.coroutines.flow.FlowCollector

// Emits the first item that is not Absent, or Absent when every item is.
suspend fun FlowCollector<Status>.firstPresentSuspend(items: Array<Status>) {
    val first = items.firstOrNull { it != Absent }
    // Emits exactly once; an empty array also yields Absent.
    emit(first ?: Absent)
}
