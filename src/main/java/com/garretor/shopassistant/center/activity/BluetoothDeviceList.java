/*
 * Lets the user pick a Bluetooth device. Bonded devices fill the first list once, and a receiver
 * adds each newly discovered device to the second list until discovery finishes. The result is
 * preset to cancelled, so leaving without tapping a row returns RESULT_CANCELED.
 */
package com.garretor.shopassistant.center.activity;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garretor.shopassistant.center.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择蓝牙打印机：上面是已配对的设备，下面是搜索到的设备（进入即搜索，可点“扫描设备”再搜）。
 * 点一个设备返回 RESULT_OK，带 "device_address" 和 "name"。
 */
public class BluetoothDeviceList extends Activity {

	private BluetoothAdapter mBluetoothAdapter;
	/**
	 * Each list keeps its devices in the same order as the labels in its adapter, so a tapped row
	 * position maps straight to its device. Always add to a list and its adapter together.
	 */
	private List<BluetoothDevice> pairedDevices = new ArrayList<BluetoothDevice>();
	private List<BluetoothDevice> newDevices = new ArrayList<BluetoothDevice>();
	private ArrayAdapter<String> pairedAdapter, newAdapter;
	private TextView button_scan;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.bluetooth_device_list);
		setResult(Activity.RESULT_CANCELED);
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

		pairedAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		newAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		ListView pairedList = (ListView) findViewById(R.id.paired_devices);
		ListView newList = (ListView) findViewById(R.id.new_devices);
		pairedList.setAdapter(pairedAdapter);
		newList.setAdapter(newAdapter);
		pairedList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				choose(pairedDevices.get(position));
			}
		});
		newList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				choose(newDevices.get(position));
			}
		});
		button_scan = (TextView) findViewById(R.id.button_scan);
		button_scan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doDiscovery();
			}
		});

		IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
		filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		// Registered before discovery starts, so no found-device broadcast is missed. onDestroy
		// unregisters it.
		registerReceiver(mReceiver, filter);

		for (BluetoothDevice device : mBluetoothAdapter.getBondedDevices()) {
			pairedDevices.add(device);
			pairedAdapter.add(label(device));
		}
		doDiscovery();
	}

	private String label(BluetoothDevice device) {
		String name = device.getName();
		// A device that reports no name shows the placeholder text, with its address on the next
		// line.
		return (name == null ? "未知设备" : name) + "\n" + device.getAddress();
	}

	private void doDiscovery() {
		button_scan.setText("正在搜索...");
		// Any running scan is cancelled first. Both lists are then cleared before startDiscovery,
		// so results from the earlier scan are gone before new broadcasts arrive.
		if (mBluetoothAdapter.isDiscovering()) {
			mBluetoothAdapter.cancelDiscovery();
		}
		newDevices.clear();
		newAdapter.clear();
		mBluetoothAdapter.startDiscovery();
	}

	private void choose(BluetoothDevice device) {
		// Discovery is heavy work for the adapter and slows any connection made right after, so it
		// is stopped before returning.
		mBluetoothAdapter.cancelDiscovery();
		Intent intent = new Intent();
		intent.putExtra("device_address", device.getAddress());
		// May be null for a device that reported no name.
		intent.putExtra("name", device.getName());
		setResult(Activity.RESULT_OK, intent);
		finish();
	}

	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (BluetoothDevice.ACTION_FOUND.equals(intent.getAction())) {
				BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				// Skips a device already listed as bonded or already found, since one scan can
				// report the same device more than once.
				if (device != null && !pairedDevices.contains(device) && !newDevices.contains(device)) {
					newDevices.add(device);
					newAdapter.add(label(device));
				}
			} else {
				button_scan.setText("扫描设备");
			}
		}
	};

	@Override
	protected void onDestroy() {
		mBluetoothAdapter.cancelDiscovery();
		unregisterReceiver(mReceiver);
		super.onDestroy();
	}
}
