/*
 * Kotlin extensions that turn a component class into an Intent, and an Intent into an activity or
 * service PendingIntent. The JvmName lets Java call them as static methods of extComps.
 */
@file:JvmName("extComps")

package tiny.lib.ktx.core

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import tiny.lib.misc.blob.IntentFactory
import tiny.lib.misc.context.AppContext

/**
 * An intent for this app component, with the given action if not null.
 */
fun Class<*>.asIntent(action: String? = null) : Intent = IntentFactory.createIntent(this).setAction(action)

/**
 * By default this uses the app context, request code 0 and no flags.
 */
fun Intent.toActivityPendingIntent(requestCode: Int = 0, flags: Int = 0, context: Context = AppContext.getContext()) : PendingIntent =
		PendingIntent.getActivity(context, requestCode, this, flags)

fun Intent.toServicePendingIntent(requestCode: Int = 0, flags: Int = 0, context: Context = AppContext.getContext()) : PendingIntent =
		PendingIntent.getService(context, requestCode, this, flags)
