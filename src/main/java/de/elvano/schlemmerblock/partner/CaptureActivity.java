package de.elvano.schlemmerblock.partner;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import de.elvano.schlemmerblock.PartnerActivity;
import de.elvano.schlemmerblock.R;

/**
 * Shows the camera preview and reads QR codes from its frames. A decoded text is opened as a
 * link (the manifest routes the app's own links), then the scanner closes.
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback
{
	public static PartnerActivity partnerActivity = null;
	
	private final QRCodeReader reader = new QRCodeReader();
	private Camera camera = null;
	private Camera.Size previewSize = null;
	private SurfaceHolder surfaceHolder = null;
	private boolean hasSurface = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.capture);
		
		surfaceHolder = ((SurfaceView)findViewById(R.id.previewView)).getHolder();
		surfaceHolder.addCallback(this);
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		
		camera = Camera.open();
		previewSize = camera.getParameters().getPreviewSize();
		camera.setPreviewCallback(this);
		// The surface outlives a pause that keeps the window visible; otherwise surfaceCreated starts the preview.
		if(hasSurface)
			startPreview();
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		
		// Release the camera while the screen is not in the foreground, so other apps can use it.
		camera.setPreviewCallback(null);
		camera.stopPreview();
		camera.release();
		camera = null;
	}
	
	private void startPreview()
	{
		try
		{
			camera.setPreviewDisplay(surfaceHolder);
			camera.startPreview();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	@Override
	public void surfaceCreated(SurfaceHolder holder)
	{
		hasSurface = true;
		if(camera != null)
			startPreview();
	}
	
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
	{
	}
	
	@Override
	public void surfaceDestroyed(SurfaceHolder holder)
	{
		hasSurface = false;
	}
	
	@Override
	public void onPreviewFrame(byte[] data, Camera camera)
	{
		// NV21: the first width * height bytes are the luminance the decoder needs.
		final PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, previewSize.width, previewSize.height,
				0, 0, previewSize.width, previewSize.height, false);
		try
		{
			final Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
			
			// No more frames: the camera keeps sending them until onPause.
			camera.setPreviewCallback(null);
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(result.getText())));
			finish();
		}
		catch(ReaderException e)
		{
			// No readable code in this frame: keep scanning.
		}
		finally
		{
			reader.reset();
		}
	}
}
