package fennevio.apps.undelete.ui.base.wizard;

import c.Unit;
import c.e.a.Function0;
import c.e.b.Lambda;

// No-op end action for showing the current view
final class ShowCurrentViewAction extends Lambda implements Function0 {
   /**
    * Single instance passed by showCurrentView, so nothing extra runs when the transition ends.
    */
   public static final ShowCurrentViewAction instance;

   static {
      instance = new ShowCurrentViewAction();
   }

   ShowCurrentViewAction() {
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
