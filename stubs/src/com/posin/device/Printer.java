// Stand-in for the posin (M11) device SDK's built-in receipt printer: what is written to its stream is recorded.
// Always ready. Tests: Printer.bytes() reads everything sent, Printer.reset() clears it.
package com.posin.device;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class Printer {

	private static final ByteArrayOutputStream RECORD = new ByteArrayOutputStream();

	public static synchronized byte[] bytes() {
		return RECORD.toByteArray();
	}

	public static synchronized void reset() {
		RECORD.reset();
	}

	public static Printer newInstance() {
		return new Printer();
	}

	private boolean closed;

	private final OutputStream out = new OutputStream() {
		@Override
		public void write(int b) throws IOException {
			write(new byte[] { (byte) b }, 0, 1);
		}

		@Override
		public void write(byte[] b, int off, int len) throws IOException {
			if (closed) {
				throw new IOException("printer closed");
			}
			synchronized (Printer.class) {
				RECORD.write(b, off, len);
			}
		}
	};

	public boolean ready() {
		return true;
	}

	public OutputStream getOutputStream() {
		return out;
	}

	public void close() {
		closed = true;
	}
}
