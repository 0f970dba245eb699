/*
 * The camera's lifetime follows onResume and onPause, while the preview surface arrives through
 * SurfaceHolder callbacks, and the two can come in either order. hasSurface and the camera null
 * check make whichever arrives second call startPreview. Frames are requested one at a time and
 * each is decoded as a QR code in the callback: a hit sets the result and finishes, and a miss
 * requests the next frame.
 */
package com.example.shoubiao.zbar;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.Window;
import android.widget.FrameLayout;

import com.example.shoubiao.R;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;

/**
 * 二维码扫描：摄像头预览上叠加MaskView，预览帧交给zxing解码，
 * 结果放在SCAN_RESULT中返回；打不开摄像头时返回ERROR_INFO。
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {
	private static final String TAG = "CaptureActivity";
	private Camera camera;
	private SurfaceHolder holder;
	private boolean hasSurface;
	private QRCodeReader reader = new QRCodeReader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_capture);
		MaskView mask = new MaskView(this);
		mask.setZOrderMediaOverlay(true);
		((FrameLayout) findViewById(R.id.capture_frame)).addView(mask);
		holder = ((SurfaceView) findViewById(R.id.capture_preview)).getHolder();
		holder.addCallback(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			camera = Camera.open();
		} catch (RuntimeException e) {
			Log.e(TAG, "open camera", e);
		}
		// Camera.open returns null when there is no back-facing camera and throws when the camera
		// cannot be opened. Both cases end here with the error extra.
		if (camera == null) {
			setResult(RESULT_CANCELED, new Intent().putExtra(ZBarConstants.ERROR_INFO, "无法打开摄像头"));
			finish();
			return;
		}
		Camera.Parameters p = camera.getParameters();
		if (p.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
			p.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
			camera.setParameters(p);
		}
		// 后置摄像头装成横向，按屏幕方向转正预览
		camera.setDisplayOrientation((450 - getWindowManager().getDefaultDisplay().getRotation() * 90) % 360);
		// Armed before the preview starts so that the first frame is delivered; onPreviewFrame
		// re-arms it after each miss.
		camera.setOneShotPreviewCallback(this);
		if (hasSurface) {
			startPreview();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (camera != null) {
			// The callback is cleared before the camera is stopped and released. camera is set to
			// null so that surfaceCreated won't start a preview on the released object.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	private void startPreview() {
		try {
			camera.setPreviewDisplay(holder);
			camera.startPreview();
		} catch (IOException e) {
			Log.e(TAG, "preview", e);
		}
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera c) {
		Camera.Size size = c.getParameters().getPreviewSize();
		try {
			// The luminance source covers the whole frame and reads only its first width*height
			// bytes, which are the Y plane of the default NV21 preview format.
			String text = reader.decode(new BinaryBitmap(new HybridBinarizer(new PlanarYUVLuminanceSource(
					data, size.width, size.height, 0, 0, size.width, size.height, false)))).getText();
			setResult(RESULT_OK, new Intent().putExtra(ZBarConstants.SCAN_RESULT, text));
			finish();
		} catch (ReaderException e) {
			// 这一帧没有二维码，等下一帧
			c.setOneShotPreviewCallback(this);
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		hasSurface = true;
		if (camera != null) {
			startPreview();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}
}
