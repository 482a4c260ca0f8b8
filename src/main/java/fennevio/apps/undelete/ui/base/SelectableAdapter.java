/*
 * Keeps a set of selected items beside a RecyclerView adapter. setSelected and toggleSelected add
 * or remove an item, call the change listener with that item, then redraw the whole list.
 */
package fennevio.apps.undelete.ui.base;

import android.support.v7.widget.RecyclerView;

import java.util.HashSet;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * An adapter that can have selectable items
 * 
 */
public abstract class SelectableAdapter<V, P extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<P>
{
	/**
	 * Hash set, so equality follows the items' equals and hashCode, and each item is held once.
	 */
	private final HashSet<V> selected = new HashSet<V>();

	/**
	 * @return the selected items
	 */
	public final HashSet<V> getSelected()
	{
		return selected;
	}

	private Function1<? super V, Unit> onChangedListener = NoOpListener.INSTANCE;

	/**
	 * @param listener
	 *            the onChangedListener to set
	 */
	public final void setOnChangedListener(Function1<? super V, Unit> listener)
	{
		onChangedListener = listener;
	}

	public SelectableAdapter()
	{

	}

	public static void setSelected$default(SelectableAdapter adapter, Object item, boolean selected, boolean byUser, int mask, Object superCall)
	{
		if (superCall != null)
			throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: setSelected");

		// Mask bit 2 defaults selected to true, and mask bit 4 defaults byUser to true.
		adapter.setSelected(item, (mask & 2) != 0 ? true : selected, (mask & 4) != 0 ? true : byUser);
	}

	public void setSelected(V item, boolean selected, boolean byUser)
	{
		if (selected)
			this.selected.add(item);
		else
			this.selected.remove(item);

		onChangedListener.invoke(item);
		this.notifyDataSetChanged();
	}

	public boolean isSelected(V item)
	{
		return this.selected.contains(item);
	}

	public void clearSelection()
	{
		// Redraws the list without calling the change listener.
		selected.clear();
		this.notifyDataSetChanged();
	}

	public final void toggleSelected(V item)
	{
		// Mask 4 means byUser arrives as true.
		setSelected$default(this, item, !isSelected(item), false, 4, null);
	}
}
