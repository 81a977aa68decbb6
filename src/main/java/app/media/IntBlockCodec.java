package app.media;

/**
 * A block cipher helper that runs the Feistel rounds over a block given as two 32 bit halves.
 */
public final class IntBlockCodec
{
	/**
	 * Runs the Feistel rounds over a block given as two int halves and stores the two resulting halves.
	 *
	 * @param inputLeft         the left half of the block
	 * @param inputRight        the right half of the block
	 * @param encode            true to encrypt false to decrypt
	 * @param rounds            the number of rounds to perform
	 * @param pBox              the round subkeys, reversed for the duration of a decryption
	 * @param sBoxes            the array of s boxes
	 * @param result            the destination array to store the result
	 */
	public static void processBlock(
			int inputLeft,
			int inputRight,
			boolean encode,
			int rounds,
			int[] pBox,
			int[][] sBoxes,
			int[] result)
	{
		int xl = inputLeft;
		int xr = inputRight;

		if (!encode)
		{
			// Decryption runs the same rounds with the subkeys in reverse order. pBox is reversed
			// in place and restored at the end, so no other caller may use it in the meantime.
			reverseWords(pBox);
		}

		for (int round = 0; round < rounds; round++)
		{
			int xxr = xl ^ pBox[round];
			// Each index falls in 0 to 255, so every s-box needs 256 entries.
			xl =
					(((sBoxes[0][(xxr >>> 24)] + sBoxes[1][((xxr >>> 16) & 0xff)])
							^ sBoxes[2][((xxr >>> 8) & 0xff)]) + sBoxes[3][(xxr & 0xff)]) ^ xr;
			xr = xxr;
		}

		// The last two subkeys mask the output, so pBox needs at least rounds + 2 entries.
		xl = xl ^ pBox[pBox.length  - 2];
		xr = xr ^ pBox[pBox.length - 1];

		if (!encode)
		{
			reverseWords(pBox);
		}

		// Note that xl and xr are swapped in the result.
		result[0] = xr;
		result[1] = xl;
	}

	/**
	 * Reverses the words (int) in the supplied array.
	 *
	 * @param words all the words to reverse.
	 */
	private static void reverseWords(int[] words)
	{
		for (int i=0; i<(words.length/2); i++)
		{
			int temp = words[i];
			words[i] = words[words.length-i-1];
			words[words.length-i-1] = temp;
		}
	}
}
