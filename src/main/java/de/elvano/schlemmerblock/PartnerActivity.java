/*
 * Partner screen that fills the window and shows the scan button only when the device reports a
 * camera. The static instance field points to the live activity from onCreate until onDestroy
 * clears it. Tapping scan hands this activity to CaptureActivity through a static field, then
 * starts it.
 */
package de.elvano.schlemmerblock;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;

import de.elvano.schlemmerblock.partner.CaptureActivity;

public class PartnerActivity extends Activity
{
	public static PartnerActivity instance = null;
	public CaptureActivity captureActivity = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.partner);
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		
		instance = this;
		
		final Button buttonScan = (Button)findViewById(R.id.buttonScan);
		buttonScan.setVisibility(getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA) ? View.VISIBLE : View.GONE);
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		
		instance = null;
	}
	
	public void buttonScanClicked(View sender)
	{
		CaptureActivity.partnerActivity = this;
		
		final Intent newActivity = new Intent(this, CaptureActivity.class);
		startActivity(newActivity);
	}
}
