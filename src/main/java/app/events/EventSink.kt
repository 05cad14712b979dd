package app.events

import results.ProcessResult

interface EventSink {
    fun onEvent(event: Any)
    /**
     * Being suspend, this can only be called from a coroutine or another suspend function.
     */
    suspend fun process(owner: Any): ProcessResult
}
