@file:JvmName("Bindings")

package tiny.lib.misc.app

import android.view.View
import kotlin.properties.ReadOnlyProperty
import tiny.lib.misc.app.binding.PropertyDelegates

/**
 * Kotlin form of BindingKt.bindView: the view with resource name id, by default "R.id." plus the
 * property name.
 */
fun <T : View> PropertyDelegates.Bindable.bindView(id: String? = null) : ReadOnlyProperty<Any?, T> =
		BindingKt.bindView(this, id)

fun <T : View> PropertyDelegates.Bindable.bindDefault(id: String? = null) : ReadOnlyProperty<Any?, T> =
		BindingKt.bindView(this, id)
