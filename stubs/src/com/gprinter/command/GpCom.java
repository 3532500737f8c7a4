// Stand-in for the gprinter SDK's GpCom: the result codes of GpService calls (by ordinal) and their texts.
package com.gprinter.command;

public class GpCom {

	public enum ERROR_CODE {
		SUCCESS, FAILED, PORT_IS_NOT_OPEN
	}

	public static String getErrorText(ERROR_CODE code) {
		switch (code) {
			case SUCCESS:
				return "Success";
			case PORT_IS_NOT_OPEN:
				return "Port is not open";
			default:
				return "Failed";
		}
	}
}
