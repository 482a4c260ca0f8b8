package fennevio.apps.undelete.ui.base.wizard;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

// No-op end action used until a view is shown
final class ResetEndAction extends Lambda implements Function0 {
   /**
    * Shared instance; run does nothing, so the end listener can call it before any showView.
    */
   public static final ResetEndAction instance = new ResetEndAction();

   ResetEndAction() {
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
