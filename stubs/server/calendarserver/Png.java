/*
 * Part of the stand-in for the app's own server (see CalendarServer): the pictures it serves are
 * placeholders, a PNG of one solid colour built here, its colour picked from the picture's name.
 */
package calendarserver;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

final class Png {

	private static final int[] COLOURS = { 0xE57373, 0xF06292, 0xBA68C8, 0x9575CD, 0x7986CB, 0x64B5F6,
			0x4FC3F7, 0x4DD0E1, 0x4DB6AC, 0x81C784, 0xAED581, 0xFFB74D, 0xFF8A65, 0xA1887F };

	private Png() {
	}

	/** A w x h PNG (8-bit RGB) filled with the colour that belongs to name. */
	static byte[] solid(int w, int h, String name) {
		int rgb = COLOURS[Math.floorMod(name.hashCode(), COLOURS.length)];
		byte[] vRow = new byte[1 + 3 * w]; // filter byte 0, then the pixels
		for (int x = 0; x < w; x++) {
			vRow[1 + 3 * x] = (byte) (rgb >> 16);
			vRow[2 + 3 * x] = (byte) (rgb >> 8);
			vRow[3 + 3 * x] = (byte) rgb;
		}
		Deflater vDeflater = new Deflater(Deflater.BEST_COMPRESSION);
		ByteArrayOutputStream vPixels = new ByteArrayOutputStream();
		byte[] vBuf = new byte[8192];
		for (int y = 0; y < h; y++) {
			vDeflater.setInput(vRow);
			while (!vDeflater.needsInput()) {
				vPixels.write(vBuf, 0, vDeflater.deflate(vBuf));
			}
		}
		vDeflater.finish();
		while (!vDeflater.finished()) {
			vPixels.write(vBuf, 0, vDeflater.deflate(vBuf));
		}
		vDeflater.end();

		ByteArrayOutputStream vOut = new ByteArrayOutputStream();
		vOut.writeBytes(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
		byte[] vHeader = new byte[13];
		putInt(vHeader, 0, w);
		putInt(vHeader, 4, h);
		vHeader[8] = 8; // bit depth
		vHeader[9] = 2; // colour type RGB
		chunk(vOut, "IHDR", vHeader);
		chunk(vOut, "IDAT", vPixels.toByteArray());
		chunk(vOut, "IEND", new byte[0]);
		return vOut.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
		byte[] vLen = new byte[4];
		putInt(vLen, 0, data.length);
		out.writeBytes(vLen);
		byte[] vType = type.getBytes(StandardCharsets.US_ASCII);
		out.writeBytes(vType);
		out.writeBytes(data);
		CRC32 vCrc = new CRC32();
		vCrc.update(vType);
		vCrc.update(data);
		byte[] vSum = new byte[4];
		putInt(vSum, 0, (int) vCrc.getValue());
		out.writeBytes(vSum);
	}

	private static void putInt(byte[] b, int at, int v) {
		b[at] = (byte) (v >>> 24);
		b[at + 1] = (byte) (v >>> 16);
		b[at + 2] = (byte) (v >>> 8);
		b[at + 3] = (byte) v;
	}
}
