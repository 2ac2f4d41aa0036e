/*
 * Shows a certificate with the user's first name and the number of drink-free days in the previous
 * month, and can share it as an image. onCreate binds the views and fills in the count and the
 * month labels. shareCertificate, reached from the share button, snapshots the certificate layout,
 * writes it as a JPEG through MediaStore, and opens a share chooser with a pluralised message
 * built from the same count. Without write-storage permission, it asks the hosting activity for
 * that permission instead of sharing.
 */
package com.milario.prilelix;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore.Images.Media;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.milario.prilelix.common.PrileLixProperties;
import com.milario.prilelix.utilities.GoogleAnalyticsTracking;
import com.milario.prilelix.utilities.PermissionManager;
import com.milario.prilelix.utilities.functions.MeSession;
import com.milario.dryjanuary.R;

import java.io.OutputStream;
import java.util.Calendar;
import java.util.Date;

public class DryDaysCertificateDialog extends Dialog implements android.view.View.OnClickListener {

	private Button shareBtn;
	private Button cancelBtn;
	TextView dryDaysCountView;
	TextView nameView;
	RelativeLayout certLayout;
	TextView certMonthView;
	TextView presentedMonthView;

	/**
	 * Stays 0 if counting fails in onCreate. It drives both the displayed count and the plural
	 * form of the share text.
	 */
	int dryDaysCount = 0;

	public Activity context;
	
	private final String[] requiredPermissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

	public DryDaysCertificateDialog(Activity context) {

		super(context, R.style.WideDialog);
		this.context = context;
	}

	@SuppressLint("NewApi")
	private void shareCertificate() {
		
		if (PermissionManager.hasPermissions(context, requiredPermissions)) {
			
			shareBtn.setVisibility(View.GONE);
			cancelBtn.setVisibility(View.GONE);
	
			certLayout.setDrawingCacheEnabled(true);
			// The cache is copied before caching is switched off, because switching it off
			// destroys the cached bitmap.
			Bitmap certBitmap = Bitmap.createBitmap(certLayout.getDrawingCache(true));
	
			certLayout.setDrawingCacheEnabled(false); // clear drawing cache
	
			Intent intent = new Intent(android.content.Intent.ACTION_SEND);
			intent.setType("image/jpeg");
	
			ContentValues values = new ContentValues();
			values.put(Media.TITLE, "title");
			values.put(Media.MIME_TYPE, "image/jpeg");
	
			// A new MediaStore image row is created, and its URI is both written to and attached
			// to the share intent.
			Uri uri = context.getContentResolver().insert(Media.EXTERNAL_CONTENT_URI, values);
	
			try (OutputStream outstream = context.getContentResolver().openOutputStream(uri)) {
				certBitmap.compress(Bitmap.CompressFormat.JPEG, 100, outstream);
			} catch (Exception e) {
				System.err.println(e.toString());
				GoogleAnalyticsTracking tracking = new GoogleAnalyticsTracking();
				tracking.googleAnalyticsExceptionHandling(context, e);
				// If the image cannot be written, the error is reported to analytics and nothing
				// is shared.
				return;
			}
			intent.putExtra(android.content.Intent.EXTRA_STREAM, uri);
			try {
				// The count is passed twice, once to pick the plural form and once as the format
				// argument. A failure here is logged, and the image is shared without text.
				intent.putExtra(
						android.content.Intent.EXTRA_TEXT,
						context.getResources().getQuantityString(R.plurals.SOCIAL_SHARING_MESSAGE, dryDaysCount,
								dryDaysCount));
	
			} catch (Exception e) {
	
				e.printStackTrace();
				GoogleAnalyticsTracking tracking = new GoogleAnalyticsTracking();
				tracking.googleAnalyticsExceptionHandling(context, e);
			}
	
			context.startActivity(Intent.createChooser(intent, "Share Image"));
		}else{
			
            // The result goes to the activity's onRequestPermissionsResult with request code PermissionManager.REQUEST_ID.
            // This call needs API 23, which is why NewApi is suppressed.
            context.requestPermissions(requiredPermissions, PermissionManager.REQUEST_ID);
		}

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.uddc_cancel_btn:
			dismiss();
			break;

		case R.id.uddc_share_btn:
			shareCertificate();
			break;
		}
		// Every click ends by dismissing the dialog, after any share chooser or permission request
		// has been started.
		dismiss();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.user_dry_days_certificate);

		shareBtn = (Button) findViewById(R.id.uddc_share_btn);
		cancelBtn = (Button) findViewById(R.id.uddc_cancel_btn);

		dryDaysCountView = (TextView) findViewById(R.id.uddc_dd_cnt_tv);
		nameView = (TextView) findViewById(R.id.uddc_name_tv);

		certLayout = (RelativeLayout) findViewById(R.id.uddc_cert_rl);

		certMonthView = (TextView) findViewById(R.id.uddc_cert_month_tv);
		presentedMonthView = (TextView) findViewById(R.id.uddc_presented_month_tv);

		// Reads the first name from the user model held in MeSession, so a current user model must
		// be set before the dialog is created.
		nameView.setText(MeSession.currentUserModel.getU_fname().toUpperCase());

		// First day of the previous month
		Calendar cal = Calendar.getInstance();
		// In January the month becomes -1, which the lenient calendar resolves to December of the
		// previous year. Setting the day to 1 before getTime is called also keeps a date such as
		// 31 March from overflowing into March when the month moves back to February.
		cal.set(Calendar.MONTH, cal.get(Calendar.MONTH) - 1);
		cal.set(Calendar.DAY_OF_MONTH, 1);
		Date monthDate = cal.getTime();

		Calendar now = Calendar.getInstance();
		// The presented date is the first day of the current month.
		now.set(Calendar.DAY_OF_MONTH, 1);
		Date now_date = now.getTime();

		try {
			dryDaysCount = DrinkDaysCalendarActivity.getDrinkFreeDaysForMonth(context, monthDate);
			dryDaysCountView.setText(String.valueOf(dryDaysCount));
			certMonthView.setText("IN " + PrileLixProperties.monthDisplayFormat.format(monthDate));
			presentedMonthView.setText(PrileLixProperties.simpleDateDisplayFormat.format(now_date));

		} catch (Exception e) {

			e.printStackTrace();
		}

		shareBtn.setOnClickListener(this);
		cancelBtn.setOnClickListener(this);

	}
}
