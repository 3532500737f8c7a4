// Stand-in for the gprinter SDK's GpPrintService: holds 20 printer ports; bytes sent to a connected port are recorded.
// Tests: GpPrintService.STATUS[id] = 3 marks port id connected, RECORD holds what was sent, reset() clears both.
package com.gprinter.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Base64;

import com.gprinter.aidl.GpService;
import com.gprinter.command.GpCom;

import java.io.ByteArrayOutputStream;

public class GpPrintService extends Service {

	public static final int CONNECTED = 3;
	public static final int[] STATUS = new int[20];
	public static final ByteArrayOutputStream RECORD = new ByteArrayOutputStream();

	public static void reset() {
		java.util.Arrays.fill(STATUS, 0);
		RECORD.reset();
	}

	private final GpService.Stub binder = new GpService.Stub() {
		@Override
		public void closePort(int printerId) {
			STATUS[printerId] = 0;
			Intent intent = new Intent("action.connect.status");
			intent.putExtra("connect.status", 0);
			intent.putExtra("printer.id", printerId);
			sendBroadcast(intent);
		}

		@Override
		public int getPrinterConnectStatus(int printerId) {
			return STATUS[printerId];
		}

		@Override
		public int sendEscCommand(int printerId, String data) {
			if (STATUS[printerId] != CONNECTED) {
				return GpCom.ERROR_CODE.PORT_IS_NOT_OPEN.ordinal();
			}
			byte[] bytes = Base64.decode(data, Base64.DEFAULT);
			RECORD.write(bytes, 0, bytes.length);
			return GpCom.ERROR_CODE.SUCCESS.ordinal();
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}
}
