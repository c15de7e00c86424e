/*
 * Scans a barcode with the camera. onResume opens the camera and adds a fresh preview surface, and
 * surfaceCreated starts the preview once that surface exists. Every preview frame then goes to the
 * ZXing reader until one decodes, and the decoded text ends the activity. onPause releases the
 * camera each time, so the whole sequence starts again on the next resume.
 */
package de.quarotor.geile_karre.barcode;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import de.quarotor.geile_karre.R;

import java.io.IOException;

/**
 * Shows the camera's preview and reads a barcode from its frames. The first code read is handed
 * back under "url" with RESULT_OK; back cancels.
 */
public class BarcodeReaderView extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

	private Camera camera;
	private final MultiFormatReader reader = new MultiFormatReader();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.barcodereaderview);
	}

	@Override
	protected void onResume() {
		super.onResume();
		camera = Camera.open();
		camera.setPreviewCallback(this);
		SurfaceView preview = new SurfaceView(this);
		preview.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		preview.getHolder().addCallback(this);
		FrameLayout cameraPreview = (FrameLayout) findViewById(R.id.cameraPreview);
		// Previews from an earlier resume are removed, so only one surface is bound to the newly
		// opened camera.
		cameraPreview.removeAllViews();
		cameraPreview.addView(preview);
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (camera != null) {
			// The callback is cleared before the camera is released, so no frame arrives for a
			// released camera.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	public void surfaceCreated(SurfaceHolder holder) {
		try {
			// The camera is opened in onResume before this surface is added, so it is already set
			// when this runs.
			camera.setPreviewDisplay(holder);
			camera.startPreview();
		} catch (IOException e) {
			Log.i("SCANNER", "Keine Vorschau: " + e);
		}
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
	}

	public void onPreviewFrame(byte[] data, Camera camera) {
		Camera.Size size = camera.getParameters().getPreviewSize();
		// The whole frame is used as the crop rectangle and the image is not mirrored; only the
		// leading width × height luminance bytes are read.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0, size.width, size.height, false);
		try {
			Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
			// Unhooking the callback stops further frames from being decoded while the activity
			// finishes, so only one result is returned.
			camera.setPreviewCallback(null);
			Intent intent = new Intent();
			intent.putExtra("url", result.getText());
			setResult(RESULT_OK, intent);
			finish();
		} catch (ReaderException e) {
			// no code in this frame: wait for the next one
		} finally {
			// reset clears the reader's state from this frame after a hit and after a miss alike.
			reader.reset();
		}
	}
}
