package fennevio.apps.undelete.ui.base.wizard;

import c.Unit;
import c.e.a.Function0;
import c.e.b.Lambda;

// No-op end action used when showView gets none
final class ShowViewDefaultAction extends Lambda implements Function0 {
   /**
    * Single instance used when mask bit 2 marks the end action as omitted.
    */
   public static final ShowViewDefaultAction instance = new ShowViewDefaultAction();

   ShowViewDefaultAction() {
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
