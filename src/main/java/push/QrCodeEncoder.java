/*
 * Packs a string into the pixels of a square PNG, three UTF-8 bytes per pixel as red, green and
 * blue, filled row by row. Characters in CJK and punctuation blocks are first rewritten as
 * backslash-u escapes, so each becomes six ASCII bytes. The PNG bytes come from bitmapToPng, which
 * recycles the bitmap.
 */
package push;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

public class QrCodeEncoder {
	public static byte[] encodeStringToPng(String sourceString) {
		sourceString = escapeUnicode(sourceString);
		byte[] utf8Bytes = sourceString.getBytes(StandardCharsets.UTF_8);
		byte[] pngBytes = null;
		int size = utf8Bytes.length;
		// Integer division of size plus 2 by 3 gives the pixel count rounded up, and the side is
		// its square root rounded up. For example, 10 bytes give 4 pixels and side 2, and 13 bytes
		// give 5 pixels and side 3. Empty input gives side 0, which createBitmap rejects, but the
		// server passes only non-empty strings.
		int heigth = (int) Math.ceil(Math.sqrt(Math.ceil((size + 2) / 3)));
		int i = 0;
		Bitmap bmp = Bitmap.createBitmap(heigth, heigth,
				Bitmap.Config.ARGB_8888);
		for (int y = 0; y < heigth; y++) {
			for (int x = 0; x < heigth; x++) {
				int color1 = bmp.getPixel(y, x);
				byte color2 = 0, color3 = 0, color4 = 0;

				// Byte slots past the end stay zero, so the image ends in black padding pixels.
				if (i < size)
					color2 = utf8Bytes[i++];
				if (i < size)
					color3 = utf8Bytes[i++];
				if (i < size)
					color4 = utf8Bytes[i++];
				// Masking with 0xff turns signed Java bytes back into 0 to 255 for each channel.
				bmp.setPixel(x, y, Color.rgb(color2 & 0xff, color3 & 0xff, color4 & 0xff));
			}
		}
		pngBytes = bitmapToPng(bmp, true);
		return pngBytes;
	}

	/**
	 * Returns null if compression throws. With forceRecycle the bitmap is recycled either way, so
	 * callers must not use it afterwards.
	 */
	public static byte[] bitmapToPng(Bitmap bitmap, boolean forceRecycle) {
		byte[] bitmapBytes = null;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
			bitmapBytes = baos.toByteArray();
		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			try {
				baos.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (forceRecycle) {
				bitmap.recycle();
			}
		}
		return bitmapBytes;

	}

	private static String escapeUnicode(String input) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < input.length(); i++) {
			char c = input.charAt(i);

			if (isCjkChar(c)) {
				b.append("\\u").append(Integer.toHexString(c));
			} else {
				b.append(c);
			}
		}
		return b.toString();
	}

	/**
	 * Surrogate halves of supplementary characters fall in none of these blocks and pass through
	 * unchanged.
	 */
	public final static boolean isCjkChar(char input) {
		Character.UnicodeBlock block = Character.UnicodeBlock.of(input);
		return block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
				|| block == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
				|| block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
				|| block == Character.UnicodeBlock.GENERAL_PUNCTUATION
				|| block == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION
				|| block == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS;
	}
}
