package fennevio.apps.undelete.ui.base;

import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * Defines the String state to display
 * 
 */
public final class TextState
{
	/**
	 * pending stays true until setText supplies the text.
	 */
	private boolean pending;
	private String text;
	private final boolean persistent;

	public TextState(boolean pending, String text, boolean persistent)
	{
		super();
		this.pending = pending;
		this.text = text;
		this.persistent = persistent;
	}

	/**
	 * Kotlin default-argument constructor: mask bit 2 means text is null, and bit 4 means
	 * persistent is false.
	 */
	public TextState(boolean pending, String text, boolean persistent, int mask, DefaultConstructorMarker marker)
	{
		this(pending, (mask & 2) != 0 ? null : text, (mask & 4) != 0 ? false : persistent);
	}

	/**
	 * @return the pending
	 */
	public boolean isPending()
	{
		return pending;
	}

	/**
	 * @return the text
	 */
	public String getText()
	{
		return text;
	}

	/**
	 * @param text
	 *            the text to set
	 */
	public void setText(String text)
	{
		this.text = text;
		// Supplying text always ends the pending state.
		this.pending = false;
	}
}
