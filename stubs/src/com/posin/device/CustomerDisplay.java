// Stand-in for the posin (M11) device SDK's customer display: 4 text rows or a 320x240 1-bit image; keeps the rows it shows.
// Tests: CustomerDisplay.row(i) reads the screen, CustomerDisplay.reset() blanks it.
package com.posin.device;

public class CustomerDisplay {

	private static final String[] ROWS = { "", "", "", "" };

	public static synchronized String row(int i) {
		return ROWS[i];
	}

	public static synchronized void reset() {
		java.util.Arrays.fill(ROWS, "");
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
		}
		col += text.length();
	}

	// 320x240 dots, 40 bytes a row, MSB first; the image takes the place of the rows
	public void displayImage(byte[] data) {
		reset();
	}

	public void close() {
	}
}
