package tiny.lib.phone.contacts;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.Locale;
import java.util.regex.Pattern;

import tiny.lib.misc.annotation.marker.Generated;
import tiny.lib.misc.blob.TextUtils2;
import tiny.lib.sorm.ValueFormatter;

public class NumberUtils {

	private static boolean disabled = false;

	public interface Masker {
	}

	public static class NoMasker implements Masker {
	};

	public static class FullMasker implements Masker {
	};
	public static final Masker noMask = new NoMasker();
	public static final Masker fullMask = new FullMasker();

	private static final Pattern phonePattern = Pattern.compile("^\\+?[\\d()\\[\\] .,-]+(;.*)?$");

	/**
	 * Normalizes a phone number to digits and '+', '*', '#', dropping anything from ';' on.
	 * Empty input and the special values "-1" and "-2" are returned unchanged; input that
	 * does not look like a phone number is returned trimmed and lower-cased.
	 */
	public static String normalizeNumber(@Nullable String original) {
		if (TextUtils2.isEmpty(original) || original.equals("-2") || original.equals("-1")) {
			return original;
		}

		original = original.trim().toLowerCase(Locale.getDefault());
		int originalLength = original.length();

		if (phonePattern.matcher(original).matches()) {

			final StringBuilder result = new StringBuilder();

			for (int i = 0; i < originalLength; ++i) {
				char ch = original.charAt(i);
				if (ch >= '0' && ch <= '9' || '+' == ch || '*' == ch || '#' == ch) {
					result.append(ch);
				} else if (';' == ch) {
					break;
				}
			}

			return result.toString();
		}
		return original;
	}

	@Generated
	public static class NumberMasker implements ValueFormatter {

		@Override
		public String format(Object arg) {
			return maskPhoneNumber(String.valueOf(arg));
		}

	}

	@Generated
	public static class TextMasker implements ValueFormatter {

		@Override
		public String format(Object arg) {
			return maskText(String.valueOf(arg));
		}

	}

	public static @NonNull
	String maskPhoneNumber(@Nullable String arg) {
		return maskText(normalizeNumber(arg));
	}

	public static @NonNull
	String maskText(@Nullable String arg) {

		if (TextUtils2.isNotEmpty(arg)) {
			final int length = arg.length();
			final int start = length > 3 ? Math.min(length - 3, 2) : 0;
			final int end = length > 3 ? length - 3 : 0;

			StringBuilder sb = new StringBuilder();

			for (int i = 0; i < length; i++) {
				char ch = arg.charAt(i);
				if (i >= start && i <= end) {
					if (ch != ' ' && ch != '-' && ch != '\n' && ch != '\r') {
						sb.append("*");
					} else {
						sb.append(ch);
					}
				} else {
					sb.append(arg.charAt(i));
				}

			}
			return sb.toString();
		} else {
			return (arg == null) ? "<null>" : "<empty>";
		}
	}

}
