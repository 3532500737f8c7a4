// Stand-in for the gprinter SDK's LabelCommand: only its cash-drawer pin enum FOOT, used by EscCommand.addGeneratePlus.
package com.gprinter.command;

public class LabelCommand {

	public enum FOOT {
		F5(1);
		final int value;

		FOOT(int value) {
			this.value = value;
		}
	}
}
