/*
 * Turns any value into display text, as the masking and hiding formatters do.
 */
package tiny.lib.sorm;

public interface ValueFormatter {

	public String format(Object arg);

}
