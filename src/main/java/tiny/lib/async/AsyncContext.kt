package tiny.lib.async

import android.support.v4.app.Fragment
import tiny.lib.threads.PreferenceContext
import java.lang.ref.WeakReference
import java.util.concurrent.Future

/**
 * What a block started by async gets as receiver: view gives the fragment while it is still
 * added, else null.
 */
class AsyncContext<C>(val view: WeakReference<C>)
{
	/**
	 * Runs f with the fragment on the UI thread; f is skipped when the fragment is gone by then.
	 */
	fun uiThread(f: (C) -> Unit) : Future<Unit> =
			PreferenceContext.instance.threadPools.submitUi { view.get()?.let(f); Unit }

	fun onUiThread(f: (C) -> Unit) : Future<Unit> = uiThread(f)
}

/**
 * Held weakly; get() answers null once the fragment is collected or no longer added.
 */
private class FragmentRef<C : Fragment>(fragment: C) : WeakReference<C>(fragment)
{
	override fun get() : C? = super.get()?.takeIf { it.isAdded }
}

internal fun <C : Fragment> fragmentHolder(fragment: C) : WeakReference<C> = FragmentRef(fragment)
