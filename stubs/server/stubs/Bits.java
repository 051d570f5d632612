// Part of the stand-in trading server (stubs/): the bit-level writer and reader for the quote
// socket's packets, and the value encodings that the app's SystemUtils.PriceBitReader decodes.
package stubs;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

final class Bits {
	private Bits() {
	}

	/** date16 as the app packs it: (year - 1960) << 9 | month << 5 | day. */
	static int date16(int year, int month, int day) {
		return ((year - 1960) << 9) | (month << 5) | day;
	}

	/** Grows as bits are written, most significant bit first. */
	static final class Out {
		private byte[] data = new byte[256];
		private int position;

		Out bits(int count, long value) {
			ensure(position + count);
			for (int i = count - 1; i >= 0; i--) {
				if (((value >>> i) & 1) != 0)
					data[position >> 3] |= (byte) (0x80 >>> (position & 7));
				position++;
			}
			return this;
		}

		/** An 8-bit length, then the UTF-8 bytes (readUtf8String). */
		Out str(String s) {
			byte[] b = s.getBytes(StandardCharsets.UTF_8);
			int n = Math.min(b.length, 255);
			bits(8, n);
			for (int i = 0; i < n; i++)
				bits(8, b[i] & 0xFF);
			return this;
		}

		/** A 16-bit length, then the UTF-8 bytes (the login reply's texts). */
		Out str16(String s) {
			byte[] b = s.getBytes(StandardCharsets.UTF_8);
			bits(16, b.length);
			for (byte x : b)
				bits(8, x & 0xFF);
			return this;
		}

		/** Exactly n bytes, zero padded (readUtf8Fixed). */
		Out fixed(String s, int n) {
			byte[] b = s.getBytes(StandardCharsets.UTF_8);
			for (int i = 0; i < n; i++)
				bits(8, i < b.length ? b[i] & 0xFF : 0);
			return this;
		}

		/** An absolute value in readPriceDelta's form (heads 0 to 2 and a 3-bit scale). */
		Out price(double x) {
			if (Double.isNaN(x) || x < 0)
				x = 0;
			int scale = decimals(x, 4);
			long v = Math.round(x * Math.pow(10, scale));
			if (v < 256)
				bits(3, 0).bits(8, v);
			else if (v < 65792)
				bits(3, 1).bits(16, v - 256);
			else
				bits(3, 2).bits(24, Math.min(v - 65792, 0xFFFFFF));
			return bits(3, scale);
		}

		/** readFloat / readDouble's widest form: prefix 11, a negative exponent, a raw 56-bit mantissa. */
		Out flt(double x) {
			bits(1, 1).bits(1, 1);
			if (Double.isNaN(x))
				return bits(3, 0).bits(1, 0).bits(1, 1).bits(1, 1).bits(56, 0);
			double a = Math.abs(x);
			int d = decimals(a, 7);
			return bits(3, d).bits(1, 0).bits(1, 1).bits(1, x < 0 ? 1 : 0).bits(56, Math.round(a * Math.pow(10, d)));
		}

		/** readDecimal's form: integers in the ranged classes 0 to 4, others in classes 5 to 7 with an exponent. */
		Out dec(double x) {
			if (Double.isNaN(x))
				return bits(3, 0).bits(1, 1).bits(5, 0);
			int sign = x < 0 ? 1 : 0;
			double a = Math.abs(x);
			if (a == Math.rint(a) && a < 1082400L + (1L << 25)) {
				long v = (long) a;
				if (v < 32)
					return bits(3, 0).bits(1, sign).bits(5, v);
				if (v < 1056)
					return bits(3, 1).bits(1, sign).bits(10, v - 32);
				if (v < 33824)
					return bits(3, 2).bits(1, sign).bits(15, v - 1056);
				if (v < 1082400)
					return bits(3, 3).bits(1, sign).bits(20, v - 33824);
				return bits(3, 4).bits(1, sign).bits(25, v - 1082400);
			}
			// exponent codes: 1..3 -> 10^3, 10^6, 10^9; 4..7 -> 10^-1 .. 10^-4
			int code;
			long m;
			if (a < (1 << 20)) {
				int k = Math.max(1, decimals(a, 4));
				while (k > 1 && Math.round(a * Math.pow(10, k)) >= (1 << 20))
					k--;
				code = 3 + k;
				m = Math.round(a * Math.pow(10, k));
			} else {
				int e = 1;
				while (e < 3 && Math.round(a / Math.pow(10, 3 * e)) >= (1 << 20))
					e++;
				code = e;
				m = Math.min(Math.round(a / Math.pow(10, 3 * e)), (1 << 20) - 1);
			}
			if (m < (1 << 14))
				bits(3, 5).bits(1, sign).bits(14, m);
			else if (m < (1 << 17))
				bits(3, 6).bits(1, sign).bits(17, m);
			else
				bits(3, 7).bits(1, sign).bits(20, m);
			return bits(3, code);
		}

		/** readShort's form: 0..255, 256..1279, 1280..9471. */
		Out shrt(int n) {
			if (n < 256)
				return bits(1, 0).bits(8, n);
			if (n < 1280)
				return bits(1, 1).bits(1, 0).bits(10, n - 256);
			return bits(1, 1).bits(1, 1).bits(13, Math.min(n - 1280, 8191));
		}

		/** Pads to a whole byte. */
		Out align() {
			position = (position + 7) & ~7;
			ensure(position);
			return this;
		}

		byte[] toBytes() {
			return Arrays.copyOf(data, (position + 7) / 8);
		}

		private void ensure(int bitsNeeded) {
			int bytes = (bitsNeeded + 7) / 8;
			if (bytes > data.length)
				data = Arrays.copyOf(data, Math.max(bytes, data.length * 2));
		}

		private static int decimals(double x, int max) {
			for (int d = 0; d < max; d++) {
				double scaled = x * Math.pow(10, d);
				if (Math.abs(scaled - Math.rint(scaled)) < 1e-9 * Math.max(1, Math.abs(scaled)))
					return d;
			}
			return max;
		}
	}

	/** Reads a client packet's body, most significant bit first. */
	static final class In {
		private final byte[] data;
		private int position;

		In(byte[] data, int byteOffset) {
			this.data = data;
			this.position = byteOffset * 8;
		}

		int bits(int count) {
			int v = 0;
			for (int i = 0; i < count; i++) {
				int bit = position < data.length * 8 ? (data[position >> 3] >> (7 - (position & 7))) & 1 : 0;
				v = (v << 1) | bit;
				position++;
			}
			return v;
		}

		String str() {
			return fixed(bits(8));
		}

		String fixed(int n) {
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			for (int i = 0; i < n; i++) {
				int c = bits(8);
				if (c != 0)
					b.write(c);
			}
			return new String(b.toByteArray(), StandardCharsets.UTF_8);
		}

		/** The readShort / writeIndex form: 0..255, 256..1279, 1280..9471. */
		int shrt() {
			if (bits(1) == 0)
				return bits(8);
			if (bits(1) == 0)
				return bits(10) + 256;
			return bits(13) + 1280;
		}

		boolean more() {
			return position < data.length * 8;
		}
	}

	/** A server-to-client packet: 0x1B, type8, seq32, cmd8, flag8, len16 (whole packet), body. */
	static byte[] packet(int type, long seq, int cmd, int flag, byte[] body) {
		int len = 10 + body.length;
		byte[] p = new byte[len];
		p[0] = 0x1B;
		p[1] = (byte) type;
		p[2] = (byte) (seq >>> 24);
		p[3] = (byte) (seq >>> 16);
		p[4] = (byte) (seq >>> 8);
		p[5] = (byte) seq;
		p[6] = (byte) cmd;
		p[7] = (byte) flag;
		p[8] = (byte) (len >>> 8);
		p[9] = (byte) len;
		System.arraycopy(body, 0, p, 10, body.length);
		return p;
	}
}
