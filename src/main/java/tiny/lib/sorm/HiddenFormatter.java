/*
 * ValueFormatter that ignores its argument and always returns the fixed text "<hidden>".
 */
package tiny.lib.sorm;

public class HiddenFormatter implements ValueFormatter {

	public String format(Object arg) {
		return "<hidden>";
	}

}
