/*
 * Shared do-nothing Function0 that SlidePresenter.showCurrentView passes as its end action, so the
 * end of that slide triggers no further work.
 */
package fennevio.apps.undelete.ui.base.wizard;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

// No-op end action for showing the current view
final class ShowCurrentViewAction extends Lambda implements Function0 {
   public static final ShowCurrentViewAction instance;

   static {
      instance = new ShowCurrentViewAction();
   }

   ShowCurrentViewAction() {
      super(0);
   }

   @Override
   public Object invoke() {
      this.run();
      return Unit.INSTANCE;
   }

   public final void run() {
   }
}
