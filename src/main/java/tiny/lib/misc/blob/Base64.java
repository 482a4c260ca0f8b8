package tiny.lib.misc.blob;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.Arrays;

/**
 * Utility class for Base64 encoding and decoding.
 */
public class Base64 {

	/**
	 * Alphabet to use for encoding and decoding.
	 */
	private static final char[] ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/"
			.toCharArray();

	/** Decode table to translate encoded values to original values. */
	private static final int[] DECODE_TABLE = new int[256];

	static {

		// Initialize decode table.
		Arrays.fill(DECODE_TABLE, -1); // Fill with invalid value.
		for (int i = 0, alphabetLength = ALPHABET.length; i < alphabetLength; i++) {
			// Maps each alphabet char back to its 6-bit value. Every other entry stays -1 and is
			// skipped when decoding.
			DECODE_TABLE[ALPHABET[i]] = i;
		}
		// '=' decodes as 0 so padded groups can be read like full ones. The padding count trims
		// the extra bytes later.
		DECODE_TABLE['='] = 0; // Padding character is zero.
	}

	/**
	 * Encodes byte array into its native form.
	 * 
	 * @param data
	 *            The byte array to encode.
	 * @param newLine
	 *            TRUE to create new lines every 76 characters.
	 * @return A char array which represents the encoded byte array.
	 */
	@NonNull
	public final static char[] encode(@Nullable byte[] data, boolean newLine) {
		// Null and empty input both give an empty array.
		final int dataLength = data != null ? data.length : 0;
		final char[] res;

		if (dataLength == 0) {
			res = new char[0];
		} else {

			/*
			 * Bulk part of the input. Remainder will be the last 1 or 2 bytes
			 * (same as: = dataLength % 3).
			 */
			final int bulk = dataLength / 3 * 3;

			// Calculate the desired length of the encoded data.
			final int resultLength = dataLength - 1;
			// Included padding, one-based.
			final int p = (resultLength / 3 + 1) << 2;
			// Calculate final length with/without newLine.
			final int length = p
					+ (newLine ? ((p - 1) / 76 << 1) : 0);

			// For example, 5 bytes give p = (4/3+1)*4 = 8 chars with no line breaks. 60 bytes give
			// p = 80, plus 2 chars for one CRLF, so length = 82.
			res = new char[length];

			int dataIndex = 0; // Bulk data index.
			int charsCount = 0; // Chars counter in i.e. if newLine is enabled.
			int resultIndex = 0; // Result char array index.

			// Encode bulk part.
			while (dataIndex < bulk) {

				// One block is 3 bytes.
				// Convert three bytes to four characters.
				int value = (data[dataIndex++] & 0xFF) << 16
						| (data[dataIndex++] & 0xFF) << 8
						| (data[dataIndex++] & 0xFF);

				res[resultIndex++] = ALPHABET[value >>> 18 & 0x3F];
				res[resultIndex++] = ALPHABET[value >>> 12 & 0x3F];
				res[resultIndex++] = ALPHABET[value >>> 6 & 0x3F];
				res[resultIndex++] = ALPHABET[value & 0x3F];

				// Do we have to add a new line?
				if (newLine && ++charsCount == 19
						&& resultIndex < length - 2) {
					// 19 groups of 4 chars make a 76-char line. No break is written when it would
					// land at the very end of the output.
					res[resultIndex++] = '\r';
					res[resultIndex++] = '\n';
					charsCount = 0;
				}
			}

			// Is last remainder?
			int remainder = dataLength - bulk;
			// One or two leftover bytes always fill the last 4 chars, which the length above
			// already reserves.
			if (remainder > 0) {
				// =============================================
				// Remainder has only one or two bytes.
				// 0: => 0000 0000 0000 0000 0000 0000
				// 1: => 0000 0000 ---- ---- ---- ----
				// 2: => ---- ---- ---- ---- 0000 0000
				// ---- is the remaining value for each char case.
				// =============================================

				// Pad at the rightmost bit position.
				int value = (data[bulk] & 0xFF) << 10
						| (remainder == 2 ? (data[dataLength - 1] & 0xFF) << 2
								: 0);

				// 0: => --pp pppp ---- ---- ---- ----
				// 1: => --pp pppp ---- ---- ---- ----
				// 2: => ---- ---- ---- -pp pppp ----
				// For 1 remaining, -pp pppp results in zero.
				res[length - 4] = ALPHABET[value >> 12]; // 12
				res[length - 3] = ALPHABET[value >>> 6 & 0x3F]; // 6

				// =============================================
				// -pp pppp ---- ---- ---- ----
				// Only for case 2 add value (else let it be
				// padding).
				// =============================================
				res[length - 2] = remainder == 2 ? ALPHABET[value & 0x3F]
						: '=';
				res[length - 1] = '='; // Always add padding.
			}
		}
		return res;
	}

	/**
	 * Encodes byte array into String.
	 */
	@NonNull
	public final static String encodeToString(byte[] data, boolean newLine) {
		return new String(encode(data, newLine));
	}

	/**
	 * Decodes string into its native byte array
	 * 
	 * @param encoded
	 *            The string to decode.
	 * @return The byte array if string can be encoded, or null if failed.
	 */
	@Nullable
	public final static byte[] decode(@Nullable String encoded) {
		// Null and empty input give an empty array, not null.
		final int ll = encoded != null ? encoded.length() : 0;
		final byte[] res;

		if (ll == 0) {
			res = new byte[0];
		} else {

			// Determine how many chars from input need to be cut off.
			int invalid = 0;
			for (int i = 0; i < ll; i++) {
				// Chars outside the alphabet, such as line breaks, are counted so the length check
				// can leave them out.
				if (encoded.charAt(i) >= DECODE_TABLE.length)
					return null; // No valid encoded format.
				if (DECODE_TABLE[encoded.charAt(i)] < 0) {
					invalid++;
				}
			}
			int l = ll - invalid;

			// Input must always be a sequence of four chars (padded).
			if (l % 4 != 0)
				return null; // No valid encoded format.

			// Get number of padding '=' chars.
			int padding = 0;
			// Counts '=' among the trailing chars that decode to zero or are skipped.
			for (int i = ll; i > 1 && DECODE_TABLE[encoded.charAt(--i)] <= 0;) {
				if (encoded.charAt(i) == '=') {
					padding++;
				}
			}

			// Calculate data length.
			final int length = ((l * 6) >> 3) - padding;

			// For example, "TWE=" has l = 4 and padding = 1, so (4*6 >> 3) - 1 = 2 bytes.
			res = new byte[length];

			// Decode all four chars into three bytes.
			for (int encodedIndex = 0, dataIndex = 0; dataIndex < length;) {

				// Read four chars into one int.
				int l0 = 0;
				for (int i = 0; i < 4; i++) {
					int value = DECODE_TABLE[encoded.charAt(encodedIndex++)];
					if (value >= 0) {
						int shift = 18 - i * 6; // 18, 12, 6, 0
						l0 |= value << shift;
					} else {
						// Retries this slot with the next char, so skipped chars never shift the
						// 6-bit groups.
						i--; // Continue with next read char.
					}
				}

				/*
				 * Write out the remaining bytes.
				 */

				res[dataIndex++] = (byte) (l0 >> 16);
				// The last group may give only 1 or 2 bytes. The length bound drops the bytes that
				// came from padding.
				if (dataIndex < length) {
					res[dataIndex++] = (byte) (l0 >> 8);
					if (dataIndex < length) {
						res[dataIndex++] = (byte) l0;
					}
				}
			}
		}
		return res;
	}

}
