/*
 * Single shared function of one argument that ignores its argument and returns Unit;
 * SelectableAdapter starts with it as its change listener.
 */
package fennevio.apps.undelete.ui.base;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class NoOpListener extends Lambda<Unit> implements Function1<Object, Unit>
{
	public static final NoOpListener INSTANCE = new NoOpListener();

	NoOpListener()
	{
		super(1);
	}

	@Override
	public Unit invoke(Object o)
	{
		onChanged(o);
		return Unit.INSTANCE;
	}

	/**
	 * No-Op
	 */
	public void onChanged(Object o)
	{}
}
