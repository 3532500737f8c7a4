// Stand-in for the gprinter SDK's EscCommand: builds ESC/POS receipt bytes, one add... call at a time.
package com.gprinter.command;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.UnsupportedEncodingException;
import java.util.Vector;

public class EscCommand {

	public enum FONT {
		FONTA
	}

	public enum ENABLE {
		OFF, ON
	}

	public enum JUSTIFICATION {
		LEFT(0), CENTER(1);
		final int value;

		JUSTIFICATION(int value) {
			this.value = value;
		}
	}

	public enum HRI_POSITION {
		BELOW(2);
		final int value;

		HRI_POSITION(int value) {
			this.value = value;
		}
	}

	private final Vector<Byte> command = new Vector<Byte>();

	private void add(int... bytes) {
		for (int b : bytes) {
			command.add((byte) b);
		}
	}

	private void add(byte[] bytes) {
		for (byte b : bytes) {
			command.add(b);
		}
	}

	public Vector<Byte> getCommand() {
		return command;
	}

	// ESC @
	public void addInitializePrinter() {
		add(0x1b, 0x40);
	}

	// LF
	public void addPrintAndLineFeed() {
		add(0x0a);
	}

	// ESC d n
	public void addPrintAndFeedLines(byte n) {
		add(0x1b, 0x64, n);
	}

	// ESC ! n
	public void addSelectPrintModes(FONT font, ENABLE emphasized, ENABLE doubleHeight, ENABLE doubleWidth, ENABLE underline) {
		int n = font.ordinal();
		if (emphasized == ENABLE.ON) n |= 0x08;
		if (doubleHeight == ENABLE.ON) n |= 0x10;
		if (doubleWidth == ENABLE.ON) n |= 0x20;
		if (underline == ENABLE.ON) n |= 0x80;
		add(0x1b, 0x21, n);
	}

	// ESC a n
	public void addSelectJustification(JUSTIFICATION justification) {
		add(0x1b, 0x61, justification.value);
	}

	public void addText(String text) {
		addText(text, "GB2312");
	}

	public void addText(String text, String charsetName) {
		try {
			add(text.getBytes(charsetName));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	// GS P x y
	public void addSetHorAndVerMotionUnits(byte x, byte y) {
		add(0x1d, 0x50, x, y);
	}

	// ESC $ nL nH
	public void addSetAbsolutePrintPosition(short n) {
		add(0x1b, 0x24, n & 0xff, (n >> 8) & 0xff);
	}

	// GS H n
	public void addSelectPrintingPositionForHRICharacters(HRI_POSITION position) {
		add(0x1d, 0x48, position.value);
	}

	// GS h n
	public void addSetBarcodeHeight(byte height) {
		add(0x1d, 0x68, height);
	}

	// GS w n
	public void addSetBarcodeWidth(byte width) {
		add(0x1d, 0x77, width);
	}

	// code set B prefix for CODE128 data
	public String genCodeB(String content) {
		return "{B" + content;
	}

	// GS k 73 n d1...dn
	public void addCODE128(String content) {
		byte[] data = content.getBytes();
		add(0x1d, 0x6b, 73, data.length);
		add(data);
	}

	// GS ( k, QR code function 169: error correction level
	public void addSelectErrorCorrectionLevelForQRCode(byte n) {
		add(0x1d, 0x28, 0x6b, 0x03, 0x00, 0x31, 0x45, n);
	}

	// GS ( k, QR code function 167: module size
	public void addSelectSizeOfModuleForQRCode(byte n) {
		add(0x1d, 0x28, 0x6b, 0x03, 0x00, 0x31, 0x43, n);
	}

	// GS ( k, QR code function 180: store data
	public void addStoreQRCodeData(String content) {
		byte[] data = content.getBytes();
		int len = data.length + 3;
		add(0x1d, 0x28, 0x6b, len & 0xff, (len >> 8) & 0xff, 0x31, 0x50, 0x30);
		add(data);
	}

	// GS ( k, QR code function 181: print stored data
	public void addPrintQRCode() {
		add(0x1d, 0x28, 0x6b, 0x03, 0x00, 0x31, 0x51, 0x30);
	}

	// ESC p m t1 t2: pulse to the cash drawer pin
	public void addGeneratePlus(LabelCommand.FOOT foot, byte t1, byte t2) {
		add(0x1b, 0x70, foot.value, t1, t2);
	}

	// GS v 0 m xL xH yL yH d1...dk: the bitmap scaled to nWidth dots, gray, black below 128
	public void addRastBitImage(Bitmap bitmap, int nWidth, int nMode) {
		if (bitmap == null) {
			return;
		}
		int height = bitmap.getHeight() * nWidth / bitmap.getWidth();
		Bitmap scaled = Bitmap.createScaledBitmap(bitmap, nWidth, height, true);
		int widthBytes = (nWidth + 7) / 8;
		add(0x1d, 0x76, 0x30, nMode, widthBytes & 0xff, (widthBytes >> 8) & 0xff, height & 0xff, (height >> 8) & 0xff);
		int[] pixels = new int[nWidth * height];
		scaled.getPixels(pixels, 0, nWidth, 0, 0, nWidth, height);
		byte[] row = new byte[widthBytes];
		for (int y = 0; y < height; y++) {
			java.util.Arrays.fill(row, (byte) 0);
			for (int x = 0; x < nWidth; x++) {
				int c = pixels[y * nWidth + x];
				int gray = (Color.red(c) * 299 + Color.green(c) * 587 + Color.blue(c) * 114) / 1000;
				// transparent parts count as white paper
				gray = 255 - (255 - gray) * Color.alpha(c) / 255;
				if (gray < 128) {
					row[x / 8] |= 0x80 >> (x % 8);
				}
			}
			add(row);
		}
	}
}
