/*
 * Shared do-nothing one-argument closure, used as the default display closure of a PreviewTask, so
 * a task without setDisplay still accepts its result.
 */
package fennevio.apps.undelete.ui.fragments.preview;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import kotlin.Unit;

final class NoOpConsumer extends Lambda implements Function1 {
	
	@Override
	public Object invoke(Object o) {
		consume(o);
		return Unit.INSTANCE;
	}

	NoOpConsumer() {
		super(1);
	}

public static final NoOpConsumer INSTANCE = new NoOpConsumer();

	public final void consume(Object o) {
	}
	
	
}
