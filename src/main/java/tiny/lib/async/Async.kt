/*
 * Helpers that run work off the UI thread and back on it, all using the shared thread pools of
 * PreferenceContext.instance. async wraps the fragment in an AsyncContext and yields null instead
 * of running the block when the context's view reference is null. asyncFromFragment routes through
 * the fragment's activity and falls back to an already finished future when there is none.
 * runOnUiThread runs inline on the main looper and otherwise posts through submitUi.
 */
@file:Suppress("unused")
@file:JvmName("Async")

package tiny.lib.async

import android.content.Context
import android.os.Looper
import android.support.v4.app.Fragment
import tiny.lib.threads.PreferenceContext
import java.util.concurrent.Callable
import java.util.concurrent.ExecutorService
import java.util.concurrent.Future
import java.util.concurrent.TimeUnit

@JvmName("doAsync")
fun <C : Fragment, T : Any?> C.async(executor: ExecutorService = PreferenceContext.instance.threadPools.executor, block: AsyncContext<C>.() -> T) : Future<T?>
{
	val asyncContext = AsyncContext(fragmentHolder(this))
	// The block only runs while the fragment is still reachable
	return executor.submit(Callable { if (asyncContext.view.get() != null) asyncContext.block() else null })
}

fun <T : Any?> Context.asyncOnPool(block: () -> T) : Future<T> = PreferenceContext.instance.threadPools.submit(block)

@Suppress("UNCHECKED_CAST")
fun <T : Any?> Fragment.asyncFromFragment(block: () -> T) : Future<T> =
		activity?.asyncOnPool(block) ?: emptyFuture as Future<T>

/**
 * Returned when the fragment has no activity: it is already done, cannot be cancelled, and get
 * returns null without blocking.
 */
private class EmptyFuture : Future<Any?> {
	override fun isDone(): Boolean = true

	override fun get(): Any? = null

	override fun get(timeout: Long, unit: TimeUnit): Any? = null

	override fun isCancelled(): Boolean = false

	override fun cancel(mayInterruptIfRunning: Boolean): Boolean = false
}

private val emptyFuture = EmptyFuture()

/**
 * Runs block on the UI thread: at once when called there, else posted.
 */
fun Fragment.runOnUiThread(block: () -> Any?)
{
	if (Looper.myLooper() == Looper.getMainLooper()) block()
	else PreferenceContext.instance.threadPools.submitUi(block)
}
