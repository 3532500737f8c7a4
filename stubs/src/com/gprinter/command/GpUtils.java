// Stand-in for the gprinter SDK's GpUtils: turns a command Vector<Byte> into a byte[].
package com.gprinter.command;

import java.util.Vector;

public class GpUtils {

	public static byte[] ByteTo_byte(Vector<Byte> vector) {
		byte[] bytes = new byte[vector.size()];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = vector.get(i);
		}
		return bytes;
	}
}
