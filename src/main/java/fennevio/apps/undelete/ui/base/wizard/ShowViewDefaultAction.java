/*
 * Shared Function0 whose run does nothing; showView$default substitutes it for the end argument
 * when bit 2 of mask is set.
 */
package fennevio.apps.undelete.ui.base.wizard;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

// No-op end action used when showView gets none
final class ShowViewDefaultAction extends Lambda implements Function0 {
   public static final ShowViewDefaultAction instance = new ShowViewDefaultAction();

   ShowViewDefaultAction() {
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
