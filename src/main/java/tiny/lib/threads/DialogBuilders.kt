/*
 * Builders that collect a title, message, button texts and listeners, then hand them to
 * DialogHelper to build an AlertDialog or ProgressDialog. BaseBuilder resolves string resources
 * and attaches dismiss, cancel and show listeners after a subclass's createDialog returns.
 * AlertBuilder adds per-button and default click routing, and ChoiceBuilder adds a single-choice
 * item list and remembers the last picked index. ProgressBuilder stands alone and repeats the same
 * text and listener handling for progress dialogs. Every value is read only when create runs, so
 * all setters must be called before it.
 */
package tiny.lib.threads

import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.DialogInterface
import android.util.SparseArray
import tiny.lib.misc.app.DialogHelper
import tiny.lib.misc.context.AppContext

object DialogBuilders
{
	// Setters only record values, and subclasses read them through the protected getters once
	// createDialog runs.
	abstract class BaseBuilder
	{
		private var title: String? = null
		private var message: String? = null
		private var positiveText: String? = null
		private var negativeText: String? = null
		private var neutralText: String? = null
		private var dismissListener: ((DialogInterface) -> Unit)? = null
		private var cancelListener: ((DialogInterface) -> Unit)? = null
		private var showListener: ((DialogInterface) -> Unit)? = null

		val positiveId = AlertDialog.BUTTON_POSITIVE
		val negativeId = AlertDialog.BUTTON_NEGATIVE
		val neutralId = AlertDialog.BUTTON_NEUTRAL
		private var cancelable = true

		protected fun getTitle() : String? = title
		protected fun getMessage() : String? = message
		protected fun getPositiveText() : String? = positiveText
		protected fun getNegativeText() : String? = negativeText
		protected fun getNeutralText() : String? = neutralText
		protected fun isCancelable() : Boolean = cancelable

		fun setTitle(resourceId: Int)
		{
			// A resource id of 0 sets the title to null instead of resolving a string, and the
			// other text setters below follow the same rule.
			title = if (resourceId != 0) AppContext.getString(resourceId) else null
		}
		fun setMessage(resourceId: Int)
		{
			message = if (resourceId != 0) AppContext.getString(resourceId) else null
		}
		fun setMessageText(text: String?)
		{
			message = text
		}
		fun setPositiveText(resourceId: Int)
		{
			positiveText = if (resourceId != 0) AppContext.getString(resourceId) else null
		}
		fun setNegativeText(resourceId: Int)
		{
			negativeText = if (resourceId != 0) AppContext.getString(resourceId) else null
		}
		fun setNeutralText(resourceId: Int)
		{
			neutralText = if (resourceId != 0) AppContext.getString(resourceId) else null
		}
		fun setCancelable(value: Boolean)
		{
			cancelable = value
		}

		protected abstract fun createDialog() : AlertDialog

		// Calls the subclass's createDialog first, then attaches only the listeners that were set,
		// so the dialog keeps its own settings for the rest.
		fun create() : AlertDialog
		{
			val dialog = createDialog()
			val dismissListener = this.dismissListener
			if (dismissListener != null) dialog.setOnDismissListener(dismissListener)
			val cancelListener = this.cancelListener
			if (cancelListener != null) dialog.setOnCancelListener(cancelListener)
			val showListener = this.showListener
			if (showListener != null) dialog.setOnShowListener(showListener)
			return dialog
		}
	}

	open class AlertBuilder : BaseBuilder()
	{
		private var defaultClickListener: ((DialogInterface, Int) -> Unit)? = null
		/**
		 * Maps a button id such as positiveId to that button's closure, and a later set for the
		 * same button replaces the earlier one.
		 */
		private val itemListeners = SparseArray<(DialogInterface) -> Unit>()
		protected fun getDefaultClickListener() : ((DialogInterface, Int) -> Unit)? = defaultClickListener
		protected fun getItemListeners() : SparseArray<(DialogInterface) -> Unit> = itemListeners

		fun setDefaultClickListener(closure: (dialog: DialogInterface, which: Int) -> Unit)
		{
			defaultClickListener = closure
		}

		/**
		 * Passing 0 for the negative or neutral text leaves it null, and the closure becomes the
		 * default listener for any button without its own entry in itemListeners.
		 */
		fun setButtons(positiveButtonTextResourceId: Int, negativeButtonTextResourceId: Int = 0,
					   neutralButtonTextResourceId: Int = 0, closure: (dialog: DialogInterface, which: Int) -> Unit)
		{
			setPositiveText(positiveButtonTextResourceId)
			setNegativeText(negativeButtonTextResourceId)
			setNeutralText(neutralButtonTextResourceId)
			setDefaultClickListener(closure)
		}
		fun setPositiveButton(resourceId: Int, closure: (dialog: DialogInterface) -> Unit)
		{
			setPositiveText(resourceId)
			itemListeners.put(positiveId, closure)
		}
		fun setNegativeButton(resourceId: Int, closure: (dialog: DialogInterface) -> Unit)
		{
			setNegativeText(resourceId)
			itemListeners.put(negativeId, closure)
		}
		fun setNeutralButton(resourceId: Int, closure: (dialog: DialogInterface) -> Unit)
		{
			setNeutralText(resourceId)
			itemListeners.put(neutralId, closure)
		}

		// A button's own listener wins over the default click listener
		public override fun createDialog() : AlertDialog = DialogHelper.createLabelDialog(
				getTitle(), getMessage(), isCancelable(),
				DialogInterface.OnClickListener { dialog, which ->
					val listener = itemListeners[which]
					// Example: with setPositiveButton registered, a tap on positive (which =
					// positiveId) runs only that closure, while a tap on negative with no entry
					// falls through to defaultClickListener with which = negativeId.
					if (listener != null) listener.invoke(dialog)
					else defaultClickListener?.invoke(dialog, which)
				},
				getPositiveText(), getNegativeText(), getNeutralText()
		)
	}

	class ChoiceBuilder : AlertBuilder()
	{
		private var choiceListener: ((DialogInterface, Int) -> Unit)? = null
		private var initialSelection = 0
		/**
		 * The last picked list index, readable after the dialog is shown, and button taps leave it
		 * unchanged.
		 */
		var selectedIndex = 0
			private set
		private val items = ArrayList<CharSequence>()

		/**
		 * The first id is required, so each call adds at least one item, and repeated calls
		 * append. These ids are resolved without the check for 0 that the text setters make.
		 */
		fun addItems(firstResourceId: Int, vararg ress: Int)
		{
			items.add(AppContext.getString(firstResourceId))
			ress.mapTo(items) { AppContext.getString(it) }
		}
		fun setInitialSelection(index: Int)
		{
			initialSelection = index
		}

		public override fun createDialog() : AlertDialog
		{
			// Reset here so that a rebuilt dialog starts from the initial selection rather than
			// from a pick made in an earlier dialog.
			selectedIndex = initialSelection
			return DialogHelper.createSingleChoiceDialog(getTitle(), getMessage(), items.toTypedArray(), initialSelection,
					isCancelable(),
					DialogInterface.OnClickListener { dialog, which ->
						// Non-negative values are list items, negative ones are dialog buttons
						if (which >= 0) selectedIndex = which
						// Example: tapping item 2 sets selectedIndex to 2 and, with no item
						// listener keyed 2, calls choiceListener if it is set. Tapping a button
						// that has its own closure runs just that closure.
						val listener = getItemListeners()[which]
						if (listener != null) listener.invoke(dialog)
						else if (which >= 0) choiceListener?.invoke(dialog, which)
						else getDefaultClickListener()?.invoke(dialog, which)
					},
					getPositiveText(), getNegativeText(), getNeutralText())
		}
	}

	open class ProgressBuilder
	{
		private var title: String? = null
		private var message: String? = null
		private var indeterminate = true
		private var cancelable = true
		private var dismissListener: ((DialogInterface) -> Unit)? = null
		private var cancelListener: ((DialogInterface) -> Unit)? = null
		private var showListener: ((DialogInterface) -> Unit)? = null
		private var progressStyle = ProgressDialog.STYLE_SPINNER

		fun setTitle(resourceId: Int)
		{
			title = if (resourceId != 0) AppContext.getString(resourceId) else null
		}
		fun setMessage(resourceId: Int)
		{
			message = if (resourceId != 0) AppContext.getString(resourceId) else null
		}
		fun setIndeterminate(value: Boolean)
		{
			indeterminate = value
		}

		// The style is applied after DialogHelper builds the dialog, then listeners are attached
		// the same way as in BaseBuilder.create.
		open fun create() : ProgressDialog
		{
			val dialog : ProgressDialog = DialogHelper.createProgressDialog(title, message, indeterminate, cancelable)
			dialog.setProgressStyle(progressStyle)
			val dismissListener = this.dismissListener
			if (dismissListener != null) dialog.setOnDismissListener { di -> dismissListener(di) }
			val cancelListener = this.cancelListener
			if (cancelListener != null) dialog.setOnCancelListener(cancelListener)
			val showListener = this.showListener
			if (showListener != null) dialog.setOnShowListener(showListener)
			return dialog
		}
	}
}
