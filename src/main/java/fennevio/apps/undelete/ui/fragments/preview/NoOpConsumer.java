package fennevio.apps.undelete.ui.fragments.preview;

import c.e.a.b_2;
import c.e.b.m;
import c.s;

/**
 * Display closure that ignores its argument. It is stateless, so one shared instance serves every
 * task.
 */
final class NoOpConsumer extends m implements b_2 {
	
	@Override
	public Object a(Object o) {
		consume(o);
		return s.a;
	}

	NoOpConsumer() {
		super(1);
	}

public static final NoOpConsumer INSTANCE = new NoOpConsumer();

	public final void consume(Object o) {
	}
	
	
}
