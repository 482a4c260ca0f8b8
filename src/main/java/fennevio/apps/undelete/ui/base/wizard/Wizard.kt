/*
 * Runs a multi-page wizard inside a RelativeLayout, where each Step holds one page's views and
 * closures and the Wizard moves between steps by list index. next() and back() check the current
 * step's guards, then call showPage. showPage sets the button labels, records history on
 * pageStack, inflates a step's views the first time it is shown, and slides them into the two
 * SlidePresenters. pos is the shown index (-1 before the first page) and changes only at the end
 * of showPage, so the direction test page < pos compares against the old page. Step setters that
 * touch views run directly on the UI thread and are posted there from any other thread.
 */
package fennevio.apps.undelete.ui.base.wizard

import android.content.Context
import android.content.res.Resources
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextSwitcher
import android.widget.TextView
import fennevio.apps.undelete.config.res.Resources2
import fr.castorflex.android.smoothprogressbar.SmoothProgressBar
import java.util.Stack
import kotlin.properties.Delegates
import tiny.lib.async.Diagnostics
import tiny.lib.threads.DialogBuilders
import tiny.lib.extensions.android.ui.UiHooks
import tiny.lib.log.Log2
import tiny.lib.misc.ExFactory
import tiny.lib.misc.layout.LayoutParamsBuilder

/**
 * Must be inflated from XML, since the only constructor takes an AttributeSet and the child views
 * are looked up by id.
 */
class Wizard(context: Context, attrs: AttributeSet) : RelativeLayout(context, attrs) {
    /**
     * Index into steps of the page on screen; -1 means nothing shown yet, which next() and back()
     * treat specially.
     */
    var pos = -1
    /**
     * List order defines page indexes, so addStep order decides what pos + 1 means in next().
     */
    val steps: MutableList<Step> = ArrayList()

    /**
     * Looked up on first access without synchronization, so these must first be read on the UI
     * thread after inflation, as onFinishInflate does.
     */
    val backButton: Button by lazy(LazyThreadSafetyMode.NONE) { findViewById<View>(Resources2.id.wizardBackButton) as Button }
    val nextButton: Button by lazy(LazyThreadSafetyMode.NONE) { findViewById<View>(Resources2.id.wizardNextButton) as Button }
    val titlePresenter: SlidePresenter by lazy(LazyThreadSafetyMode.NONE) { findViewById<View>(Resources2.id.titlePresenter) as SlidePresenter }
    val contentPresenter: SlidePresenter by lazy(LazyThreadSafetyMode.NONE) { findViewById<View>(Resources2.id.contentPresenter) as SlidePresenter }
    val layoutInflater: LayoutInflater by lazy(LazyThreadSafetyMode.NONE) { LayoutInflater.from(this@Wizard.context!!) }

    /**
     * Looked up again on every access rather than cached like the fields above.
     */
    val progressBar: SmoothProgressBar get() = findViewById<View>(Resources2.id.wizardProgress)!! as SmoothProgressBar

    /**
     * Run by back() when there is no history and by showPage for a negative index.
     */
    var exitClosure: () -> Unit = {}

    /**
     * Has no setter method like onExit; showPage runs it when asked for an index at or past
     * steps.size, which is what Next on the last page leads to.
     */
    var finishClosure: () -> Unit = {}

    /**
     * Buttons are wired here because the lazy lookups need the inflated children.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()
        backButton.setOnClickListener { back() }
        nextButton.setOnClickListener { next() }
    }

    /**
     * The step is configured by init before it is added, so the tag must be set inside init for
     * indexOfPage to find it.
     */
    fun addStep(init: Step.()-> Unit): Step {
        val step = Step()
        step.init()
        steps.add(step)
        return step
    }

    fun onExit(exit: ()-> Unit) {
        exitClosure = exit
    }

    /**
     * Redirections are checked in order: the step's targetPage tag, then targetIndex, then the
     * following index. The step's keepHistory value is passed as noHistory, so a step with
     * keepHistory set is not pushed onto pageStack.
     */
    fun next() {
        if (!nextButton.isEnabled) return
        if (titlePresenter.isAnimating() || contentPresenter.isAnimating()) return

        // Before the first page pos is -1, so this shows index 0, and no guard is consulted
        // because there is no current step.
        if (pos < 0) {
            showPage(pos + 1)
            return
        }

        val step = steps[pos]

        if (!step.canGoForward(step)) return

        step.targetPage?.let { showPageTag(it, step.keepHistory); return }
        if (step.targetIndex >= 0) { showPage(step.targetIndex, step.keepHistory); return }

        showPage(pos+1, step.keepHistory)
    }

    fun showPageIndex(index: Int) = showPage(index)

    fun showPageNamed(page: String) = showPageTag(page)

    @JvmOverloads
    fun showPageTag(tag: String, noHistory: Boolean = false) = showPage(indexOfPage(tag), noHistory)

    /**
     * The first step with a matching tag wins; an unknown tag throws Resources.NotFoundException
     * instead of returning -1.
     */
    fun indexOfPage(tag: String): Int {
        var index = steps.indexOfFirst { it.tag == tag }
        if (index == -1) throw Resources.NotFoundException("Page with tag '$tag' not found!")
        return index
    }

    /**
     * Back goes to the top of pageStack rather than pos - 1. When the stack is empty, exitClosure
     * runs, including before any page has been shown.
     */
    fun back() {
        if (!backButton.isEnabled) return
        if (titlePresenter.isAnimating() || contentPresenter.isAnimating()) return

        if (pos >= 0) {
            val step = steps[pos]
            if (!step.canGoBack(step)) {
                return
            }
        }

        if (pos >= 0) {
            if (!pageStack.isEmpty()) {
                // Passing true keeps the popped page from being pushed again, so repeated Back
                // presses walk down the stack.
                showPage(pageStack.pop()!!, true)
            } else {
                exitClosure()
            }
        } else {
            if (!pageStack.isEmpty()) {
                showPage(pageStack.pop()!!, true)
            } else {
                exitClosure()
            }
        }
    }

    val isHistoryEmpty get() = pageStack.isEmpty()

    /**
     * Holds indexes of previously shown pages; showPage pushes the outgoing pos unless noHistory
     * is set.
     */
    val pageStack = Stack<Int>()

    /**
     * Example with 5 steps: page 0 gets Exit/Next labels, 4 gets Back/Finish, 1 to 3 get
     * Back/Next, 5 runs finishClosure and -1 runs exitClosure. With a single step, page 0 matches
     * the first test and gets Exit/Next.
     */
    fun showPage(page: Int, noHistory: Boolean = false) {
        if (Log2.enabled) Diagnostics.log(this, "going to page $page, noHistory: $noHistory", null)

        if (titlePresenter.isAnimating() || contentPresenter.isAnimating()) return

        // Pages 1..steps.size-2 take the else branch. Negative pages call exitClosure and pages
        // past the end call finishClosure, and neither is shown.
        if (1 > page || steps.size - 1 <= page) {
            if (page == 0) {
                backButton.setText(Resources2.StringIds.wizardExit)
                nextButton.setText(Resources2.StringIds.wizardNext)
            } else if (page == steps.size - 1) {
                backButton.setText(Resources2.StringIds.wizardBack)
                nextButton.setText(Resources2.StringIds.wizardFinish)
            } else if (page < 0) {
                exitClosure()
                return
            } else if (page >= steps.size) {
                finishClosure()
                return
            } else if (page == pos) {
                return
            }
        } else {
            backButton.setText(Resources2.StringIds.wizardBack)
            nextButton.setText(Resources2.StringIds.wizardNext)
        }

        // Here page is in 0 until steps.size, because the out-of-range cases returned above.
        val step = steps[page]
        // pos is set to the refused page before back() or next() runs so they continue from it. Both
        // still check their button and the animations, so the skip stops if the matching button is
        // disabled.
        if (!step.canEnter(step)) {
            // the page refuses entry: skip it in the current direction
            if (page < pos) {
                pos = page
                back()
            } else {
                pos = page
                // next() then follows the refused step's own target or page + 1, and the refused
                // index is pushed as history. A later Back pops it, it refuses entry again, and
                // since it is below pos the skip continues backwards.
                next()
            }
            return

        } else {

            // The outgoing page is recorded only when something was shown before (pos >= 0) and
            // the caller did not ask for noHistory.
            if (pos >= 0 && !noHistory) {
                pageStack.push(pos)
                if (Log2.enabled) Diagnostics.log(this, "Writing page $pos to stack", null)
            }

            // Progress, button state and visibility are reset on every page change, so a step that
            // wants them otherwise must set them again in onShow.
            progressBar.setIndeterminate(false)
            progressBar.setProgress(0)

            backButton.setEnabled(true)
            nextButton.setEnabled(true)

            backButton.setVisibility(View.VISIBLE)
            nextButton.setVisibility(View.VISIBLE)

            val prev = if (pos >= 0) steps[pos] else null

            step.wizard = this

            // Views and onEnter are created once per Step instance; later visits reuse the same
            // views and skip onEnter.
            if (!step.isInflated) {
                step.apply {
                    titleView = layoutInflater.inflate(Resources2.layout.wizard_title, titlePresenter, false)!! as ViewGroup
                    contentView = layoutInflater.inflate(Resources2.layout.wizard_content, contentPresenter, false)!! as ViewGroup

                    // The factory receives the step, so setCustomViewLayout can inflate into this
                    // step's customView container.
                    val customView = customViewFactory(step)
                    if (customView != null) {
                        this.customView.addView(customView)
                    }

                    onEnter(step)
                    isInflated = true
                }
            }

            titlePresenter.resetAnimations()
            contentPresenter.resetAnimations()

            // This undoes an earlier hideText(); a step that keeps its text hidden has to call
            // hideText in onShow, which runs after this.
            step.textView.setVisibility(View.VISIBLE)

            // page < pos is passed as the backward flag, so a move to a lower index slides the
            // other way.
            titlePresenter.showView(
                    step.titleView,
                    {  },
                    page < pos,
                    LayoutParamsBuilder.frameParams(
                            LayoutParamsBuilder.FILL_PARENT,
                            LayoutParamsBuilder.WRAP_CONTENT).params)

            // The previous step's onLeave and onHide are handed to contentPresenter as a closure,
            // so SlidePresenter decides when they run.
            contentPresenter.showView(
                    step.contentView,
                    { prev?.let { it.onLeave(it); it.onHide(it) } },
                    page < pos, null)

            // Runs once the page's views are in the presenters, so onShow can find them by id.
            step.onShow(step)

            // Set last so every test above sees the page being left.
            pos = page
        }

    }

    /**
     * Holds one page's views, navigation targets and closures. The closures are receivers on Step,
     * so they can call setText, setNextEnabled and the like directly.
     */
    class Step {

        /**
         * Assigned by showPage, so any member that reaches wizard, including linkPages and the
         * string resource setters, throws IllegalStateException before the step is first shown.
         */
        var wizard: Wizard by Delegates.notNull()

        /**
         * Set when the step is first shown; the lazy lookups below read them, so they fail if read
         * earlier.
         */
        var titleView: ViewGroup by Delegates.notNull()
        var contentView: ViewGroup by Delegates.notNull()

        val textView by lazy(LazyThreadSafetyMode.NONE) { contentView.findViewById<View>(Resources2.id.wizardPageText)!! as TextSwitcher }
        val customView by lazy(LazyThreadSafetyMode.NONE) { contentView.findViewById<View>(Resources2.id.wizardPageCustomView)!! as ViewGroup }
        val titleTextView by lazy(LazyThreadSafetyMode.NONE) { titleView.findViewById<View>(Resources2.id.wizardPageTitle) as TextSwitcher }
        val helpTextView by lazy(LazyThreadSafetyMode.NONE) { titleView.findViewById<View>(Resources2.id.wizardHelpButton) as TextView }

        /**
         * Set once onEnter has run, and never reset.
         */
        var isInflated: Boolean = false

        /**
         * Passed by next() and by the showIndex/showTag defaults as the noHistory flag.
         */
        var keepHistory: Boolean = run { false }
            private set

        var tag: String? = null

        /**
         * Checked by next() before targetIndex; jumpToTag and linkPages clear targetIndex when
         * they set this.
         */
        var targetPage: String? = null
            private set

        var targetIndex = -1
            private set

        var canEnter: Step.() -> Boolean = run { { true } }
            private set

        var onEnter: Step.() -> Unit = {}
            private set

        var onLeave: Step.() -> Unit = {}
            private set

        var onShow: Step.() -> Unit = {}

        var onHide: Step.() -> Unit = {}
            private set

        var canGoBack: Step.() -> Boolean = run { { true } }
            private set

        var canGoForward: Step.() -> Boolean = run { { true } }
            private set

        /**
         * Returning null leaves the customView container empty.
         */
        var customViewFactory: Step.() -> View? = { null }
            private set

        /**
         * Replaces the previous closure; only the last doOnEnter or setTexts call is kept.
         */
        fun doOnEnter(closure: Step.() -> Unit) {
            onEnter = closure
        }

        fun doOnLeave(closure: Step.() -> Unit): Step.() -> Unit {
            onLeave = closure
            return closure
        }

        fun doOnShow(closure: Step.() -> Unit) {
            onShow = closure
        }

        fun doOnHide(closure: Step.() -> Unit) {
            onHide = closure
        }

        fun allowBack(closure: Step.() -> Boolean) {
            canGoBack = closure
        }

        fun allowForward(closure: Step.() -> Boolean) {
            canGoForward = closure
        }

        /**
         * Only runs onLeave; onHide is not called here.
         */
        fun runLeave() {
            onLeave()
        }

        fun hideText() {
            textView.setVisibility(View.GONE)
        }

        fun setLayout(layoutId: Int) = setCustomViewLayout(layoutId)

        /**
         * Title, text and help need the inflated views, so they are set when the step is entered.
         */
        fun setTexts(closure: Step.() -> Unit) = doOnEnter(closure)

        fun setCustomViewLayout(layoutId: Int) {
            // The layout is inflated when showPage first inflates the step, using the customView
            // container as parent for its layout params without attaching.
            customViewFactory = { LayoutInflater.from(customView.context!!).inflate(layoutId, customView, false) }
        }

        /**
         * Chains the named pages in order: linkPages("a", "b", "c") makes a's Next go to b and b's
         * Next go to c, leaving c unchanged. Each tag must exist or indexOfPage throws, and at
         * least one tag is required.
         */
        fun linkPages(vararg pages: String) {
            var step = wizard.steps [ wizard.indexOfPage(pages[0]) ]
            for (i in 1 until  pages.size) {
                step.targetPage = pages[i]
                step.targetIndex = -1
                step = wizard.steps[wizard.indexOfPage(pages[i])]
            }
        }

        /**
         * Direct call on the UI thread, otherwise posted; the text change itself then runs through
         * the TextSwitcher's animations.
         */
        fun setTitle(text: CharSequence) {
            UiHooks.beforeUiCall()
            if (Thread.currentThread() == ExFactory.getUiThread()) {
                titleTextView.setText(text)
            } else {
                ExFactory.post {
                    titleTextView.setText(text)
                }
            }
        }

        fun setTitle(textRes: Int) = setTitleRes(textRes)

        fun setTitleRes(textRes: Int) {
            UiHooks.beforeUiCall()
            if (Thread.currentThread() == ExFactory.getUiThread()) {
                titleTextView.setText(wizard.context!!.getString(textRes))
            } else {
                ExFactory.post {
                    titleTextView.setText(wizard.context!!.getString(textRes))
                }
            }
        }

        fun setHelp(titleRes: Int, messageRes: Int) = showHelp(titleRes, messageRes)

        /**
         * Only reveals the help view and sets its click listener; the dialog is built on each
         * click.
         */
        fun showHelp(titleRes: Int, messageRes: Int) {
            helpTextView.setVisibility(View.VISIBLE)
            helpTextView.setOnClickListener {
                UiHooks.beforeDialog()
                val builder = DialogBuilders.AlertBuilder()
                builder.setCancelable(true)
                builder.setTitle(titleRes)
                builder.setMessage(messageRes)
                builder.setPositiveText(Resources2.StringIds.close)
                builder.create().apply {
                    setCanceledOnTouchOutside(true)
                    show()
                }
            }
        }

        fun setText(text: CharSequence) {
            UiHooks.beforeUiCall()
            if (Thread.currentThread() == ExFactory.getUiThread()) {
                textView.setText(text)
            } else {
                ExFactory.post {
                    textView.setText(text)
                }
            }
        }

        fun setText(textRes: Int) = setTextRes(textRes)

        fun setTextRes(textRes: Int) {
            UiHooks.beforeUiCall()
            if (Thread.currentThread() == ExFactory.getUiThread()) {
                textView.setText(wizard.context!!.getString(textRes))
            } else {
                ExFactory.post {
                    textView.setText(wizard.context!!.getString(textRes))
                }
            }
        }

        /**
         * Applies to the text switcher only, and only to text changes made after this call.
         */
        fun setAnimations(inRes: Int, outRes: Int) {
            textView.setInAnimation(wizard.context!!, inRes)
            textView.setOutAnimation(wizard.context!!, outRes)
        }

        /**
         * The keepHistory default is read at call time, so it reflects any keepHistory() call made
         * earlier.
         */
        fun showIndex(index: Int, noHistory: Boolean = keepHistory) {
            UiHooks.beforeUiCall()
            if (Thread.currentThread() == ExFactory.getUiThread()) {
                wizard.showPage(index, noHistory)
            } else {
                ExFactory.post {
                    wizard.showPage(index, noHistory)
                }
            }
        }

        fun showTag(page: String, noHistory: Boolean = keepHistory) {
            UiHooks.beforeUiCall()
            if (Thread.currentThread() == ExFactory.getUiThread()) {
                wizard.showPageTag(page, noHistory)
            } else {
                ExFactory.post {
                    wizard.showPageTag(page, noHistory)
                }
            }
        }

        /**
         * Only affects the next press of Next from this step; it does not navigate now.
         */
        fun jumpToTag(tag: String) {
            targetIndex = -1
            targetPage = tag
        }

        fun setNextEnabled(enabled: Boolean) {
            UiHooks.beforeUiCall()
            if (Thread.currentThread() == ExFactory.getUiThread()) {
                wizard.nextButton.setEnabled(enabled)
            } else {
                ExFactory.post {
                    wizard.nextButton.setEnabled(enabled)
                }
            }
        }

        fun setBackEnabled(enabled: Boolean) {
            UiHooks.beforeUiCall()
            if (Thread.currentThread() == ExFactory.getUiThread()) {
                wizard.backButton.setEnabled(enabled)
            } else {
                ExFactory.post {
                    wizard.backButton.setEnabled(enabled)
                }
            }
        }

        fun setNextText(textRes: Int) {
            UiHooks.beforeUiCall()
            if (Thread.currentThread() == ExFactory.getUiThread()) {
                wizard.nextButton.setText(wizard.context!!.getString(textRes))
            } else {
                ExFactory.post {
                    wizard.nextButton.setText(wizard.context!!.getString(textRes))
                }
            }
        }

        fun setBackText(textRes: Int) {
            UiHooks.beforeUiCall()
            if (Thread.currentThread() == ExFactory.getUiThread()) {
                wizard.backButton.setText(wizard.context!!.getString(textRes))
            } else {
                ExFactory.post {
                    wizard.backButton.setText(wizard.context!!.getString(textRes))
                }
            }
        }

        /**
         * INVISIBLE keeps the button's space in the layout, so the other controls do not shift.
         */
        fun setNextVisible(visible: Boolean) {
            UiHooks.beforeUiCall()
            if (Thread.currentThread() == ExFactory.getUiThread()) {
                wizard.nextButton.setVisibility(if (visible) View.VISIBLE else View.INVISIBLE)
            } else {
                ExFactory.post {
                    wizard.nextButton.setVisibility(if (visible) View.VISIBLE else View.INVISIBLE)
                }
            }
        }

        fun setProgressIndeterminate(indeterminate: Boolean = true) {
            UiHooks.beforeUiCall()
            if (Thread.currentThread() == ExFactory.getUiThread()) {
                wizard.progressBar.setIndeterminate(indeterminate)
            } else {
                ExFactory.post {
                    wizard.progressBar.setIndeterminate(indeterminate)
                }
            }
        }

        /**
         * Calling with no argument sets it to true.
         */
        fun keepHistory(keep: Boolean = true) {
            keepHistory = keep
        }

    }

}
