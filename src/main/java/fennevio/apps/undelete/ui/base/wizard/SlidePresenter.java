/*
 * Frame layout that switches from the shown child to another view by sliding one out and the other
 * in. showView refuses to start while a transition runs. Otherwise it picks the normal or reversed
 * animation pair, makes the new view a hidden child if needed, and attaches the out animation to
 * the current view and the in animation to the new one. The listener on the in animations ends the
 * transition: it removes the old view, records the new one as current, runs the caller's end
 * action and clears the busy flag. Default animations come from layout attributes, with slide
 * animations as fallbacks, and resetAnimations reinstates them.
 */
package fennevio.apps.undelete.ui.base.wizard;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.MutablePropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.properties.Delegates;
import kotlin.properties.ReadWriteProperty;
import kotlin.reflect.KProperty;
import fennevio.apps.undelete.config.res.Resources2;
import tiny.lib.misc.layout.LayoutParamsBuilder;

public class SlidePresenter extends FrameLayout {
   /**
    * Property metadata for the eight notNull delegates. Entries 0 to 3 are the current animations
    * and 4 to 7 the defaults; each accessor passes its own entry.
    */
   static final KProperty[] animationProperties;
   /**
    * True from the start of showView until the in animation ends. While it is true, showView
    * returns false and changes nothing.
    */
   private boolean animating;
   /**
    * Replaced by every showView call and run once when its in animation ends.
    */
   private Function0<Unit> endAction;
   /**
    * Attached only to the in animations (see setInAnimations), so only the end of the incoming
    * slide completes a transition.
    */
   private final Animation.AnimationListener animationListener = new Animation.AnimationListener() {
      @Override
      public void onAnimationEnd(Animation animation) {
         if(SlidePresenter.this.outgoingView != null) {
            // Its out animation is over too; cleared first, the view is removed at once instead of
            // being kept as a disappearing child.
            SlidePresenter.this.outgoingView.clearAnimation();
            SlidePresenter.this.removeView(SlidePresenter.this.outgoingView);
         }

         // The view that just slid in becomes the one that slides out on the next showView.
         SlidePresenter.this.outgoingView = SlidePresenter.this.incomingView;
         // The end action runs while animating is still true, so a showView called from inside it
         // returns false.
         SlidePresenter.this.endAction.invoke();
         SlidePresenter.this.animating = false;
      }

      @Override
      public void onAnimationRepeat(Animation animation) {
      }

      @Override
      public void onAnimationStart(Animation animation) {
         if(SlidePresenter.this.incomingView != null) {
            SlidePresenter.this.incomingView.setVisibility(View.VISIBLE);
         }

      }
   };
   /**
    * notNull delegates throw IllegalStateException if read before being set. The constructor sets
    * all eight before anything reads them.
    */
   private final ReadWriteProperty defInAnimDelegate;
   private final ReadWriteProperty defInAnimReversedDelegate;
   private final ReadWriteProperty defOutAnimDelegate;
   private final ReadWriteProperty defOutAnimReversedDelegate;
   /**
    * View passed to the latest showView.
    */
   private View incomingView;
   private final ReadWriteProperty inAnimDelegate;
   private final ReadWriteProperty inAnimReversedDelegate;
   private final ReadWriteProperty outAnimDelegate;
   private final ReadWriteProperty outAnimReversedDelegate;
   /**
    * View currently shown, which the next showView animates out. It is null until a transition has
    * ended, and also when the same view is shown again.
    */
   private View outgoingView;

   static {
      animationProperties = new KProperty[]{
         (KProperty)Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(SlidePresenter.class), "inAnim", "getInAnim()Landroid/view/animation/Animation;")),
         (KProperty)Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(SlidePresenter.class), "inAnimReversed", "getInAnimReversed()Landroid/view/animation/Animation;")),
         (KProperty)Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(SlidePresenter.class), "outAnim", "getOutAnim()Landroid/view/animation/Animation;")),
         (KProperty)Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(SlidePresenter.class), "outAnimReversed", "getOutAnimReversed()Landroid/view/animation/Animation;")),
         (KProperty)Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(SlidePresenter.class), "defInAnimation", "getDefInAnimation()Landroid/view/animation/Animation;")),
         (KProperty)Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(SlidePresenter.class), "defInAnimationReversed", "getDefInAnimationReversed()Landroid/view/animation/Animation;")),
         (KProperty)Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(SlidePresenter.class), "defOutAnimation", "getDefOutAnimation()Landroid/view/animation/Animation;")),
         (KProperty)Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(SlidePresenter.class), "defOutAnimationReversed", "getDefOutAnimationReversed()Landroid/view/animation/Animation;"))};
   }

   /**
    * attrs must be non-null, so this constructor serves layout inflation. Each of the four
    * attributes falls back to a slide animation when unset, and each loaded animation becomes both
    * the default and the current one.
    */
   public SlidePresenter(Context context, AttributeSet attrs) {
      super(context, attrs);
      Intrinsics.checkParameterIsNotNull(context, "context");
      Intrinsics.checkParameterIsNotNull(attrs, "attrs");
      this.endAction = (Function0)ResetEndAction.instance;
      this.inAnimDelegate = Delegates.INSTANCE.notNull();
      this.inAnimReversedDelegate = Delegates.INSTANCE.notNull();
      this.outAnimDelegate = Delegates.INSTANCE.notNull();
      this.outAnimReversedDelegate = Delegates.INSTANCE.notNull();
      this.defInAnimDelegate = Delegates.INSTANCE.notNull();
      this.defInAnimReversedDelegate = Delegates.INSTANCE.notNull();
      this.defOutAnimDelegate = Delegates.INSTANCE.notNull();
      this.defOutAnimReversedDelegate = Delegates.INSTANCE.notNull();
      TypedArray array = context.obtainStyledAttributes(attrs, Resources2.Styleable.SlidePresenter);
      int inAnimationId;
      // A null TypedArray is handled by using the fallback ids directly.
      if(array != null) {
         inAnimationId = array.getResourceId(Resources2.Styleable.SlidePresenter_inAnimation, Resources2.Anim.slide_from_right);
      } else {
         inAnimationId = Resources2.Anim.slide_from_right;
      }

      int inAnimationReversedId;
      if(array != null) {
         inAnimationReversedId = array.getResourceId(Resources2.Styleable.SlidePresenter_inAnimationReversed, Resources2.Anim.slide_from_left);
      } else {
         inAnimationReversedId = Resources2.Anim.slide_from_left;
      }

      int outAnimationId;
      if(array != null) {
         outAnimationId = array.getResourceId(Resources2.Styleable.SlidePresenter_outAnimation, Resources2.Anim.slide_to_left);
      } else {
         outAnimationId = Resources2.Anim.slide_to_left;
      }

      int outAnimationReversedId;
      if(array != null) {
         outAnimationReversedId = array.getResourceId(Resources2.Styleable.SlidePresenter_outAnimationReversed, Resources2.Anim.slide_to_right);
      } else {
         outAnimationReversedId = Resources2.Anim.slide_to_right;
      }

      Context viewContext = this.getContext();
      if(viewContext == null) {
         Intrinsics.throwNpe();
      }

      // loadAnimation builds a new Animation on each call, so the four animations are separate
      // instances. The same instances are then shared between the default and current properties.
      Animation animation = AnimationUtils.loadAnimation(viewContext, inAnimationId);
      if(animation == null) {
         Intrinsics.throwNpe();
      }

      this.setDefInAnimation(animation);
      viewContext = this.getContext();
      if(viewContext == null) {
         Intrinsics.throwNpe();
      }

      animation = AnimationUtils.loadAnimation(viewContext, inAnimationReversedId);
      if(animation == null) {
         Intrinsics.throwNpe();
      }

      this.setDefInAnimationReversed(animation);
      viewContext = this.getContext();
      if(viewContext == null) {
         Intrinsics.throwNpe();
      }

      animation = AnimationUtils.loadAnimation(viewContext, outAnimationId);
      if(animation == null) {
         Intrinsics.throwNpe();
      }

      this.setDefOutAnimation(animation);
      viewContext = this.getContext();
      if(viewContext == null) {
         Intrinsics.throwNpe();
      }

      animation = AnimationUtils.loadAnimation(viewContext, outAnimationReversedId);
      if(animation == null) {
         Intrinsics.throwNpe();
      }

      this.setDefOutAnimationReversed(animation);
      this.setInAnimations(this.getDefInAnimation(), this.getDefInAnimationReversed());
      this.setOutAnimations(this.getDefOutAnimation(), this.getDefOutAnimationReversed());
      if(array != null) {
         // Recycled only after all four resource ids have been read.
         array.recycle();
      }

   }

   public static final View access$getIncomingView$p(SlidePresenter presenter) {
      return presenter.incomingView;
   }

   public static final View access$getOutgoingView$p(SlidePresenter presenter) {
      return presenter.outgoingView;
   }

   public static final Function0 access$getEndAction$p(SlidePresenter presenter) {
      return presenter.endAction;
   }

   public static final void access$setAnimating$p(SlidePresenter presenter, boolean animating) {
      presenter.animating = animating;
   }

   public static final void access$setOutgoingView$p(SlidePresenter presenter, View view) {
      presenter.outgoingView = view;
   }

   private final Animation getDefInAnimation() {
      return (Animation)this.defInAnimDelegate.getValue(this, animationProperties[4]);
   }

   private final Animation getDefInAnimationReversed() {
      return (Animation)this.defInAnimReversedDelegate.getValue(this, animationProperties[5]);
   }

   private final Animation getDefOutAnimation() {
      return (Animation)this.defOutAnimDelegate.getValue(this, animationProperties[6]);
   }

   private final Animation getDefOutAnimationReversed() {
      return (Animation)this.defOutAnimReversedDelegate.getValue(this, animationProperties[7]);
   }

   public final Animation getInAnim() {
      return (Animation)this.inAnimDelegate.getValue(this, animationProperties[0]);
   }

   public final Animation getInAnimReversed() {
      return (Animation)this.inAnimReversedDelegate.getValue(this, animationProperties[1]);
   }

   public final Animation getOutAnim() {
      return (Animation)this.outAnimDelegate.getValue(this, animationProperties[2]);
   }

   public final Animation getOutAnimReversed() {
      return (Animation)this.outAnimReversedDelegate.getValue(this, animationProperties[3]);
   }

   private final void setDefInAnimation(Animation animation) {
      this.defInAnimDelegate.setValue(this, animationProperties[4], animation);
   }

   private final void setDefInAnimationReversed(Animation animation) {
      this.defInAnimReversedDelegate.setValue(this, animationProperties[5], animation);
   }

   private final void setDefOutAnimation(Animation animation) {
      this.defOutAnimDelegate.setValue(this, animationProperties[6], animation);
   }

   private final void setDefOutAnimationReversed(Animation animation) {
      this.defOutAnimReversedDelegate.setValue(this, animationProperties[7], animation);
   }

   /**
    * Every child starts INVISIBLE, including ones inflated from XML. It becomes visible only
    * through showView or when its in animation starts.
    */
   @Override
   public void addView(View child, int index, ViewGroup.LayoutParams params) {
      Intrinsics.checkParameterIsNotNull(child, "child");
      Intrinsics.checkParameterIsNotNull(params, "params");
      child.setVisibility(View.INVISIBLE);
      super.addView(child, index, params);
   }

   public final boolean isAnimating() {
      return this.animating;
   }

   /**
    * Stores the animation without attaching animationListener. Only setInAnimations attaches it,
    * and a transition ends only through that listener.
    */
   public final void setInAnim(Animation animation) {
      Intrinsics.checkParameterIsNotNull(animation, "<set-?>");
      this.inAnimDelegate.setValue(this, animationProperties[0], animation);
   }

   public final void setInAnimReversed(Animation animation) {
      Intrinsics.checkParameterIsNotNull(animation, "<set-?>");
      this.inAnimReversedDelegate.setValue(this, animationProperties[1], animation);
   }

   public final void setInAnimations(Animation normal, Animation reverse) {
      Intrinsics.checkParameterIsNotNull(normal, "normal");
      Intrinsics.checkParameterIsNotNull(reverse, "reverse");
      this.setInAnim(normal);
      this.setInAnimReversed(reverse);
      this.getInAnim().setAnimationListener(this.animationListener);
      this.getInAnimReversed().setAnimationListener(this.animationListener);
   }

   public final void setOutAnim(Animation animation) {
      Intrinsics.checkParameterIsNotNull(animation, "<set-?>");
      this.outAnimDelegate.setValue(this, animationProperties[2], animation);
   }

   public final void setOutAnimReversed(Animation animation) {
      Intrinsics.checkParameterIsNotNull(animation, "<set-?>");
      this.outAnimReversedDelegate.setValue(this, animationProperties[3], animation);
   }

   /**
    * Out animations get no listener, so their end is not tracked.
    */
   public final void setOutAnimations(Animation normal, Animation reverse) {
      Intrinsics.checkParameterIsNotNull(normal, "normal");
      Intrinsics.checkParameterIsNotNull(reverse, "reverse");
      this.setOutAnim(normal);
      this.setOutAnimReversed(reverse);
   }

   // Restores the animations read from the layout attributes
   public final void resetAnimations() {
      // Reinstalls the same instances loaded in the constructor, so later calls to the setters do
      // not change what is restored.
      this.setInAnimations(this.getDefInAnimation(), this.getDefInAnimationReversed());
      this.setOutAnimations(this.getDefOutAnimation(), this.getDefOutAnimationReversed());
   }

   /**
    * Default-argument bridge: bit 1 of mask makes reversed false, and a non-null marker is
    * rejected.
    */
   public static void showCurrentView$default(SlidePresenter presenter, boolean reversed, int mask, Object marker) {
      if(marker != null) {
         throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: showCurrentView");
      }

      presenter.showCurrentView((mask & 1) != 0 ? false : reversed);
   }

   /**
    * Animates child 0 in again, and throws if the presenter has no children. Mask 8 leaves only
    * params defaulted. Because the child already belongs here, it is just hidden before its in
    * animation is attached.
    */
   public final void showCurrentView(boolean reversed) {
      View child = this.getChildAt(0);
      if(child == null) {
         Intrinsics.throwNpe();
      }

      showView$default(this, child, (Function0)ShowCurrentViewAction.instance, reversed, (LayoutParams)null, 8, (Object)null);
   }

   /**
    * Bits 2, 4 and 8 of mask replace end, reversed and params with ShowViewDefaultAction, false
    * and null. Example: mask 8 from showCurrentView keeps the given end action and reversed flag.
    */
   public static boolean showView$default(SlidePresenter presenter, View view, Function0 end, boolean reversed, LayoutParams params, int mask, Object marker) {
      if(marker != null) {
         throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: showView");
      }

      return presenter.showView(view, (mask & 2) != 0 ? (Function0)ShowViewDefaultAction.instance : end, (mask & 4) != 0 ? false : reversed, (mask & 8) != 0 ? (LayoutParams)null : params);
   }

   /**
    * Returns true when a transition starts and false when one is already running.
    */
   public final boolean showView(View view, Function0<Unit> end, boolean reversed, LayoutParams params) {
      Intrinsics.checkParameterIsNotNull(view, "view");
      Intrinsics.checkParameterIsNotNull(end, "end");
      if(this.animating) {
         return false;
      } else {
         this.animating = true;
         Animation inAnimation;
         if(reversed) {
            inAnimation = this.getInAnimReversed();
         } else {
            inAnimation = this.getInAnim();
         }

         Animation outAnimation;
         if(reversed) {
            outAnimation = this.getOutAnimReversed();
         } else {
            outAnimation = this.getOutAnim();
         }

         this.endAction = end;
         this.incomingView = view;
         // A reset plus a start time of -1 makes reused animation instances start again on the
         // next frame that draws the view.
         outAnimation.reset();
         inAnimation.reset();
         // Both branches leave the view as an INVISIBLE child: addView hides new children, and an
         // existing child is hidden here.
         if(!Intrinsics.areEqual(view.getParent(), this)) {
            ViewGroup.LayoutParams layoutParams;
            // Layout params are chosen in order: the given ones, else the view's own, else
            // fill-parent frame params.
            if(params != null) {
               layoutParams = params;
            } else {
               layoutParams = view.getLayoutParams();
            }

            if(layoutParams == null) {
               layoutParams = LayoutParamsBuilder.fillParentFrame().getParams();
            }

            this.addView(view, layoutParams);
         } else {
            view.setVisibility(INVISIBLE);
         }

         inAnimation.setStartTime(-1L);
         outAnimation.setStartTime(-1L);
         // Showing the view that is already current gives it only the in animation. With
         // outgoingView null, onAnimationEnd removes nothing and then sets outgoingView back to
         // this view.
         if(Intrinsics.areEqual(this.outgoingView, this.incomingView)) {
            this.outgoingView = (View)null;
         } else if(this.outgoingView != null) {
            // The old view stays a child during its out animation and is removed when the in
            // animation ends.
            this.outgoingView.setAnimation(outAnimation);
         }

         if(this.incomingView != null) {
            this.incomingView.setAnimation(inAnimation);
         }

         if(this.incomingView != null) {
            // Shown at once so the in animation draws; onAnimationStart sets the same visibility
            // again.
            this.incomingView.setVisibility(View.VISIBLE);
         }

         return true;
      }
   }
}
