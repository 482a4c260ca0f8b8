/*
 * Lazily fetches the system ConnectivityManager from PreferenceContext.instance on first access
 * and keeps that one instance for later reads.
 */
package tiny.lib.threads

import android.content.Context
import android.net.ConnectivityManager

object Connectivity
{
	private val connManager : ConnectivityManager by lazy {
		PreferenceContext.instance.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
	}


}
