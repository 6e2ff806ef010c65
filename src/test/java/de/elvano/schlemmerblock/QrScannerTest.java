/*
 * Drives the QR scanner under Robolectric. One test opens the scanner from the main menu and feeds
 * the shadow camera NV21 preview frames, built by frame(). Only a frame holding a coupon link
 * makes the scanner start the coupon details and finish, and pausing it releases the camera. The
 * other test checks that the partner screen shows its scan button only when the package manager
 * reports a camera.
 */
package de.elvano.schlemmerblock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.view.View;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import de.elvano.schlemmerblock.partner.CaptureActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;


@RunWith(RobolectricTestRunner.class)
public class QrScannerTest
{
	// ShadowCamera's default preview size
	private static final int WIDTH = 640, HEIGHT = 480;

	// the main screen loads its counts from the stand-in server
	@Rule
	public final AppServer server = new AppServer();

	/** An NV21 frame: white luminance with the QR code of text in it (or none for null), neutral chroma. */
	private static byte[] frame(String text) throws Exception
	{
		// NV21 is a full-size luminance plane followed by interleaved chroma at a quarter of the
		// samples per channel, so 640 x 480 gives 307200 + 153600 = 460800 bytes.
		final byte[] nv21 = new byte[WIDTH * HEIGHT * 3 / 2];
		Arrays.fill(nv21, (byte)255);
		// Only the chroma bytes from index 307200 on get 128, the neutral value, so the picture
		// stays plain white and the decoder works on luminance alone.
		Arrays.fill(nv21, WIDTH * HEIGHT, nv21.length, (byte)128);
		if(text != null)
		{
			// The 300 x 300 code is offset by 170 columns and 90 rows, which centres it: (640 -
			// 300) / 2 = 170 and (480 - 300) / 2 = 90. Its dark modules become luminance 0.
			final BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
			for(int y = 0; y < code.getHeight(); y++)
				for(int x = 0; x < code.getWidth(); x++)
					if(code.get(x, y))
						nv21[(90 + y) * WIDTH + 170 + x] = 0;
		}
		return nv21;
	}

	@Test
	public void qrCodeFromMainMenuOpensCouponDetails() throws Exception
	{
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(main).clickMenuItem(2);
		// Menu item 2 leads to the scanner; the recorded intent is passed on so the scanner starts
		// with exactly what the main screen sent.
		final Intent toScanner = shadowOf(main).getNextStartedActivity();

		final ActivityController<CaptureActivity> controller = Robolectric.buildActivity(CaptureActivity.class, toScanner).setup();
		final CaptureActivity scanner = controller.get();
		// The camera is read from the scanner's private field so the test can push frames into its
		// preview callback.
		final Camera camera = ReflectionHelpers.getField(scanner, "camera");

		// a frame without a code: the scanner stays open
		shadowOf(camera).invokePreviewCallback(frame(null));
		assertFalse(scanner.isFinishing());
		assertNull(shadowOf(scanner).getNextStartedActivity());

		shadowOf(camera).invokePreviewCallback(frame("sblapp://couponbyid?coupon_id=4711"));
		final Intent link = shadowOf(scanner).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals("4711", link.getData().getQueryParameter("coupon_id"));
		// The link has to resolve inside the app to the coupon details screen, not merely carry
		// the id.
		assertEquals(CouponDetailsActivity.class.getName(), link.resolveActivity(scanner.getPackageManager()).getClassName());
		assertTrue(scanner.isFinishing());

		// leaving the foreground releases the camera
		controller.pause();
		assertTrue(shadowOf(camera).isReleased());
	}

	@Test
	public void partnerScanButtonOnlyWithCamera()
	{
		final PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();

		// Each PartnerActivity is built after the feature is set, because the button's visibility
		// is checked right after setup.
		shadowOf(pm).setSystemFeature(PackageManager.FEATURE_CAMERA, false);
		PartnerActivity partner = Robolectric.buildActivity(PartnerActivity.class).setup().get();
		assertEquals(View.GONE, partner.findViewById(R.id.buttonScan).getVisibility());

		shadowOf(pm).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		partner = Robolectric.buildActivity(PartnerActivity.class).setup().get();
		final View buttonScan = partner.findViewById(R.id.buttonScan);
		assertEquals(View.VISIBLE, buttonScan.getVisibility());
		buttonScan.performClick();
		assertEquals(CaptureActivity.class.getName(), shadowOf(partner).getNextStartedActivity().getComponent().getClassName());
		// The click leaves the partner screen in a static field of CaptureActivity, where the
		// scanner can reach it.
		assertSame(partner, CaptureActivity.partnerActivity);
	}
}
