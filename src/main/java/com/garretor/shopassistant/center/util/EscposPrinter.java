/*
 * Writes raw ESC/POS command bytes straight to a printer's output stream, which is obtained once
 * in the constructor. Each method lets IOException reach the caller, and close releases the
 * printer.
 */
package com.garretor.shopassistant.center.util;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.posin.device.Printer;

import java.io.IOException;
import java.io.OutputStream;

/**
 * M11 内置打印机的 ESC/POS 指令
 */
public class EscposPrinter {

	public enum ALIGNMENT {
		CENTER(1);
		private final int value;

		ALIGNMENT(int value) {
			this.value = value;
		}
	}

	private Printer printer;
	private OutputStream out;

	public EscposPrinter() {
		printer = Printer.newInstance();
		out = printer.getOutputStream();
	}

	/**
	 * ESC @
	 */
	public void init() throws IOException {
		out.write(new byte[] { 0x1b, 0x40 });
	}

	/**
	 * ESC a n
	 */
	public void selectAlignment(ALIGNMENT alignment) throws IOException {
		out.write(new byte[] { 0x1b, 0x61, (byte) alignment.value });
	}

	/**
	 * GS v 0：灰度小于 128 的点打黑，每字节 8 点，高位在左
	 */
	public void printImage(Bitmap bitmap) throws IOException {
		if (bitmap == null) {
			return;
		}
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		// Each row is packed into whole bytes. Width 300 needs 38 bytes per row, and the last byte
		// has 4 unused bits.
		int widthBytes = (width + 7) / 8;
		int[] pixels = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		byte[] data = new byte[8 + widthBytes * height];
		data[0] = 0x1d;
		data[1] = 0x76;
		data[2] = 0x30;
		data[3] = 0x00;
		// The width in bytes and the height in dots are each written as a low byte followed by a
		// high byte.
		data[4] = (byte) widthBytes;
		data[5] = (byte) (widthBytes >> 8);
		data[6] = (byte) height;
		data[7] = (byte) (height >> 8);
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				int c = pixels[y * width + x];
				// Luminance uses 0.299/0.587/0.114 weights, scaled by 1000 so the sum stays in
				// integer arithmetic.
				int gray = (Color.red(c) * 299 + Color.green(c) * 587 + Color.blue(c) * 114) / 1000;
				// 透明处当白纸
				gray = 255 - (255 - gray) * Color.alpha(c) / 255;
				if (gray < 128) {
					// Bit 7 is the leftmost dot. For example, x = 9 sets 0x40 in byte 1 of the
					// row.
					data[8 + y * widthBytes + x / 8] |= 0x80 >> (x % 8);
				}
			}
		}
		out.write(data);
	}

	/**
	 * ESC d n
	 */
	public void feedLine(int n) throws IOException {
		out.write(new byte[] { 0x1b, 0x64, (byte) n });
	}

	/**
	 * GS V 0 全切
	 */
	public void cutPaper() throws IOException {
		out.write(new byte[] { 0x1d, 0x56, 0x00 });
	}

	public void close() {
		printer.close();
	}
}
