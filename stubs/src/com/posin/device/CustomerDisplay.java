// Stand-in for the posin (M11) device SDK's customer display: 4 text rows or a 320x240 1-bit image; keeps what it shows.
// Tests: CustomerDisplay.row(i) / image() read the screen, CustomerDisplay.reset() blanks it.
package com.posin.device;

public class CustomerDisplay {

	private static final String[] ROWS = { "", "", "", "" };
	private static byte[] image;

	public static synchronized String row(int i) {
		return ROWS[i];
	}

	public static synchronized byte[] image() {
		return image;
	}

	public static synchronized void reset() {
		java.util.Arrays.fill(ROWS, "");
		image = null;
	}

	public static CustomerDisplay newInstance() {
		return new CustomerDisplay();
	}

	private int row;
	private int col;

	public void clear() {
		reset();
	}

	public void setCursorPos(int row, int col) {
		this.row = row;
		this.col = col;
	}

	// text goes in at the cursor, over what was there
	public void write(String text) {
		synchronized (CustomerDisplay.class) {
			StringBuilder line = new StringBuilder(ROWS[row]);
			while (line.length() < col) {
				line.append(' ');
			}
			line.replace(col, Math.min(line.length(), col + text.length()), text);
			ROWS[row] = line.toString();
			image = null;
		}
		col += text.length();
	}

	// 320x240 dots, 40 bytes a row, MSB first
	public void displayImage(byte[] data) {
		synchronized (CustomerDisplay.class) {
			image = data.clone();
			java.util.Arrays.fill(ROWS, "");
		}
	}

	public void close() {
	}
}
