/*
 * Creates a ViewDelegate for a Bindable receiver and adds it to the receiver's delegate list
 * before returning it as a Kotlin read-only property.
 */
package tiny.lib.misc.app;

import android.view.View;

import kotlin.jvm.internal.Intrinsics;
import kotlin.properties.ReadOnlyProperty;

import tiny.lib.misc.app.binding.PropertyDelegates;

public final class BindingKt {
	public static /* synthetic */ ReadOnlyProperty bindDefault(PropertyDelegates.Bindable $receiver, String str, int i, Object obj) {
		// Mask bit 0 means the id was omitted; a null id makes the delegate use "R.id." plus the
		// property name.
		if ((i & 1) != 0) {
			str = null;
		}
		return bindView($receiver, str);
	}

	public static final <R, T extends View> ReadOnlyProperty<R, T> bindView(PropertyDelegates.Bindable $receiver, String id) {
		Intrinsics.checkParameterIsNotNull($receiver, "$receiver");
		PropertyDelegates.ViewDelegate $receiver2 = new PropertyDelegates.ViewDelegate(id);
		$receiver.getDelegates().add($receiver2);
		return $receiver2;
	}
}
