package fennevio.apps.undelete.ui.base.wizard;

import c.Unit;
import c.e.a.Function0;
import c.e.b.Lambda;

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
   public Object f_() {
      this.run();
      return Unit.a;
   }

   public final void run() {
   }
}
