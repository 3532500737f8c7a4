/*
 * Scans codes from the camera preview. The camera opens in onResume once the camera permission is
 * granted and is released in onPause. The preview surface can become ready before or after the
 * camera opens, so hasSurface and the camera field let whichever of openCamera and surfaceCreated
 * runs second attach the display. Each frame goes to onPreviewFrame, and the first frame that
 * decodes closes the camera and ends the screen.
 */
package com.garretor.shopassistant.center.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.garretor.shopassistant.center.R;
import com.garretor.shopassistant.center.model.ScanModel;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

/**
 * 扫一扫：相机预览，逐帧（NV21，取 Y 平面）用 ZXing 识别二维码/条码。
 * 识别到后 setResult(100)，带回 "str"（扫到的文字）和 "model"（传进来的 ScanModel），关闭页面。
 * 传进来的 ScanModel 有 title/desc 时显示在页面上。
 */
public class OpenErWeiMaActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

	private static final int REQ_CAMERA = 1;
	private Camera camera;
	private SurfaceHolder holder;
	private boolean hasSurface = false;
	/**
	 * Read once when the camera opens; onPreviewFrame assumes every frame has exactly these
	 * dimensions.
	 */
	private int previewWidth, previewHeight;
	private MultiFormatReader reader = new MultiFormatReader();
	private ScanModel model;
	private Handler handler = new Handler();
	// 相机不支持连续对焦时，每 2 秒对焦一次
	private Runnable focusTask = new Runnable() {
		@Override
		public void run() {
			if (camera != null) {
				try {
					camera.autoFocus(null);
				} catch (RuntimeException e) {
					e.printStackTrace();
				}
				// Rescheduled only while a camera is open; closeCamera removes the pending run.
				handler.postDelayed(this, 2000);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.open_er_wei_ma_activity);
		model = (ScanModel) getIntent().getSerializableExtra("model");
		if (model != null) {
			if (!TextUtils.isEmpty(model.getTitle())) {
				((TextView) findViewById(R.id.title)).setText(model.getTitle());
			}
			if (!TextUtils.isEmpty(model.getDesc())) {
				((TextView) findViewById(R.id.desc)).setText(model.getDesc());
			}
		}
		findViewById(R.id.top_backs).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		holder = ((SurfaceView) findViewById(R.id.preview_view)).getHolder();
		holder.addCallback(this);
		// setHints(null) builds the default set of format readers once, and decodeWithState then
		// reuses them for every frame.
		reader.setHints(null);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (isFinishing()) {
			return;
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
			requestPermissions(new String[] { Manifest.permission.CAMERA }, REQ_CAMERA);
			// The camera opens later from onRequestPermissionsResult, once the user grants access.
			return;
		}
		openCamera();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (requestCode == REQ_CAMERA) {
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				openCamera();
			} else {
				Toast.makeText(this, "没有相机权限，无法扫码", Toast.LENGTH_SHORT).show();
				finish();
			}
		}
	}

	private void openCamera() {
		// Keeps a second open from happening when both onResume and the permission result reach
		// this method.
		if (camera != null) {
			return;
		}
		try {
			// Camera.open() opens the first back-facing camera and returns null when there is
			// none, so either a null result or an exception ends the screen.
			camera = Camera.open();
		} catch (RuntimeException e) {
			camera = null;
		}
		if (camera == null) {
			Toast.makeText(this, "打开相机失败", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		Camera.Parameters parameters = camera.getParameters();
		if (parameters.getSupportedFocusModes() != null
				&& parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
			parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
			camera.setParameters(parameters);
		} else {
			// The manual focus loop starts only on this branch, so cameras with continuous focus
			// never get autoFocus calls.
			handler.postDelayed(focusTask, 2000);
		}
		Camera.Size size = camera.getParameters().getPreviewSize();
		previewWidth = size.width;
		previewHeight = size.height;
		// Rotates only the on-screen preview; the byte frames passed to onPreviewFrame keep the
		// sensor's orientation.
		camera.setDisplayOrientation(90);
		camera.setPreviewCallback(this);
		if (hasSurface) {
			setDisplay();
		}
		camera.startPreview();
	}

	private void setDisplay() {
		try {
			camera.setPreviewDisplay(holder);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void closeCamera() {
		handler.removeCallbacks(focusTask);
		if (camera != null) {
			// The callback is cleared before stopping, so no frame arrives for a released camera.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	@Override
	protected void onPause() {
		closeCamera();
		super.onPause();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		hasSurface = true;
		if (camera != null) {
			// The preview is stopped and restarted around setPreviewDisplay so that the new
			// surface takes effect.
			camera.stopPreview();
			setDisplay();
			camera.startPreview();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		if (data == null || isFinishing()) {
			return;
		}
		// Reads the first width × height bytes as luminance, uncropped and not mirrored. NV21
		// stores luminance first, so the chroma bytes after it are ignored.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, previewWidth, previewHeight,
				0, 0, previewWidth, previewHeight, false);
		Result result;
		try {
			result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
		} catch (ReaderException e) {
			// No code was found in this frame; the next frame tries again.
			return;
		} finally {
			// Runs after both success and failure, so state from one decode does not carry into
			// the next.
			reader.reset();
		}
		// Clearing the callback here stops further frames, so the result is set only once.
		closeCamera();
		Intent intent = new Intent();
		intent.putExtra("str", result.getText());
		if (model != null) {
			intent.putExtra("model", model);
		}
		setResult(100, intent);
		finish();
	}
}
