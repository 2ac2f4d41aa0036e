/*
 * Drives a USB breath-alcohol device from one screen and turns its reports into a BAC reading, a
 * location-based limit and a saved diary record. Permission broadcasts open the device and claim
 * its interface, then startDevice sends a single command and starts two 1 ms timers: one polls the
 * IN endpoint and posts each packet to the UI thread, the other keeps sending a repeat command.
 * deviceState maps the state byte of each 64-byte packet to one visible layout and its looping
 * animation. The final state computes the BAC once, shows it with the area limit and a flag, and
 * opens a popup whose buttons store the result and start the sync service.
 */
package com.milario.prilelix.pam.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.milario.prilelix.LoginActivity;
import com.milario.prilelix.common.PrileLixProperties;
import com.milario.prilelix.pam.bl.AlcoDiaryBL;
import com.milario.prilelix.pam.bl.BacLimitArea;
import com.milario.prilelix.pam.model.AlcoDiaryDetailsModel;
import com.milario.prilelix.pam.model.BACLimitByAreaModel;
import com.milario.prilelix.pam.model.UserAlcometerBACModel;
import com.milario.prilelix.user.activity.PersonalProfileActivity;
import com.milario.prilelix.user.bl.PersonalHealthInfobl;
import com.milario.prilelix.user.bl.UserAlcometerBACBL;
import com.milario.prilelix.utilities.BACHelper;
import com.milario.prilelix.utilities.DataSyncHelper;
import com.milario.prilelix.utilities.GoogleAnalyticsTracking;
import com.milario.prilelix.utilities.NudgeFunctions;
import com.milario.prilelix.utilities.SoftKeyboardStateHelper;
import com.milario.prilelix.utilities.TypefacedTextView;
import com.milario.prilelix.utilities.functions.CurrentStatus;
import com.milario.prilelix.utilities.functions.MeSession;
import com.milario.prilelix.utilities.functions.UserAlcoholConsumedLocationFunction;
import com.milario.prilelix.utilities.slidingmenu.ActivityBase;
import com.milario.prilelix.utilities.slidingmenu.SlidingMenuBuilderConcrete;
import com.milario.prilelix.webservice.PlatformSyncService;
import com.milario.dryjanuary.R;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class AlcoordiAPIActivity extends ActivityBase {

	String logTag = "AlcoordiAPI";

	/**
	 * Full scale of the result bar: a reading of 0.15 or more fills the circle, since the
	 * percentage is capped at 100.
	 */
	public static final double ALCOMETER_BAC_MAX = 0.15;

	TextView bacLimitText;
	TextView bacLimitByLocationText;
	View limitLineView;
	ImageView barRaiseImage;
	ImageView orangeFill1Image;
	ImageView orangeFill2Image;
	ImageView redFillImage;
	ImageView bacRedImage;
	ImageView initializingImage;
	ImageView closeImage;
	RelativeLayout countryBacLayout;
	/**
	 * Height of the blowing area, taken on the first layout pass and used as the travel distance
	 * of the bar animations.
	 */
	int barHeight;

	PendingIntent usbPermissionIntent;
	private static final String ACTION_USB_PERMISSION = "com.android.example.USB_PERMISSION";
	UsbManager usbManager;
	UsbDevice usbDevice;
	private UsbInterface usbInterface;
	private UsbEndpoint endPointRead;
	private UsbEndpoint endPointWrite;
	private UsbDeviceConnection connection;
	/**
	 * Max packet size of the read endpoint; packets are only interpreted when this is exactly 64.
	 */
	private int packetSize;

	Button startButton;
	Button restartButton;
	LinearLayout connectDeviceLayout;
	LinearLayout startDeviceLayout;
	LinearLayout initializingLayout;
	LinearLayout blowingLayout;
	LinearLayout analysingLayout;
	LinearLayout resultLayout;
	LinearLayout readyLayout;
	LinearLayout infoLayout;
	LinearLayout userLocationLayout;
	ImageButton infoButton;
	TextView bacValueText;
	TextView bacInfoText;
	TextView locationText;

	/**
	 * Reading from the last finished measurement, in the units calculateBAC returns; cleared by
	 * startDevice.
	 */
	double bac = 0;
	int bacLimitAreaId = 0;
	/**
	 * Set once a result is shown; while true, startDeviceView leaves the screen alone so a state-0
	 * packet cannot hide the result.
	 */
	boolean bacReported = false;
	boolean connectAnimating = false;
	boolean blowAnimationStarted = false;
	boolean analysingAnimationStarted = false;
	/**
	 * One-shot guard for uiIndicationForBAC's layout listener.
	 */
	boolean bacIndicationPending = false;
	boolean initAnimationStarted = false;
	/**
	 * Set on state 2 and required by state 6, so a result is only taken after a ready report in
	 * the current run.
	 */
	boolean deviceReadyFlag = false;
	boolean bacResultShown = false;
	public final DecimalFormat bacFormat = new DecimalFormat("0.000");

	/**
	 * Polls the read endpoint. A cancelled java.util.Timer cannot be scheduled again, so
	 * startDevice swaps in a new one rather than reusing it.
	 */
	private Timer myTimer = new Timer();
	/**
	 * Bound to the main thread; the timer threads post all view work through it.
	 */
	private final Handler uiHandler = new Handler();
	/**
	 * Sends the repeated command while a measurement runs; stopDevice and startDevice cancel it
	 * and replace it.
	 */
	private Timer myTimerSendCode = new Timer();

	@Override
	public boolean enableHomeIconActionSlidingMenu() {
		return true;
	}

	@Override
	public Class<?> setSlidingMenu() {
		return SlidingMenuBuilderConcrete.class;
	}

	// PopUp instant
	PopupWindow alertPopup = null;
	LayoutInflater alertInflater = null;
	View alertView = null;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alcoordi);

		// Keeps the display on while the user waits for and blows into the device.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		CurrentStatus.checkNGetDisplayMetrics(AlcoordiAPIActivity.this);
		MeSession.checkNGetCurrentUser(AlcoordiAPIActivity.this);

		// Without a signed-in user the screen hands over to login; with one but no health profile
		// it hands over to the profile screen.
		if (MeSession.currentUserModel == null) {
			Intent loginActivity = new Intent(AlcoordiAPIActivity.this,
					LoginActivity.class);
			loginActivity.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			loginActivity.putExtra("callingActivity",
					"PrileLixSpalshScreenActivity");
			loginActivity.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(loginActivity);
			// finish() only schedules the close, so the view setup below still runs in both
			// redirect cases.
			finish();
		} else {
			CurrentStatus.personalProfileFlag = new PersonalHealthInfobl(
					AlcoordiAPIActivity.this)
					.isUserPersonalHealthInfoExist(MeSession.currentUserModel
							.getU_id());
			if (CurrentStatus.personalProfileFlag == false) {
				Intent menuIntent = new Intent(AlcoordiAPIActivity.this,
						PersonalProfileActivity.class);
				menuIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				startActivity(menuIntent);
				finish();
			}
		}

		connectDeviceLayout = (LinearLayout) findViewById(R.id.llConnectDevice);
		startDeviceLayout = (LinearLayout) findViewById(R.id.llStartDevice);
		initializingLayout = (LinearLayout) findViewById(R.id.llInitializing);
		blowingLayout = (LinearLayout) findViewById(R.id.llBlowing);
		analysingLayout = (LinearLayout) findViewById(R.id.llAnalysing);
		resultLayout = (LinearLayout) findViewById(R.id.llResult);
		readyLayout = (LinearLayout) findViewById(R.id.llReady);
		LinearLayout deviceLayout = (LinearLayout) findViewById(R.id.llDevice);
		locationText = (TypefacedTextView) findViewById(R.id.txtLocation);
		bacLimitText = (TypefacedTextView) findViewById(R.id.txtBACLimit);
		bacLimitByLocationText = (TypefacedTextView) findViewById(R.id.txtBACLimitByLocation);
		limitLineView = findViewById(R.id.lineView);
		infoLayout = (LinearLayout) findViewById(R.id.llInfo);
		infoButton = (ImageButton) findViewById(R.id.ibInfo);
		infoLayout.setOnClickListener(infoClickListener);
		infoButton.setOnClickListener(infoClickListener);
		countryBacLayout = (RelativeLayout) findViewById(R.id.rlCountryBAC);
		closeImage = (ImageView) findViewById(R.id.ivClose);
		closeImage.setOnClickListener(closeInfoClickListener);
		userLocationLayout = (LinearLayout) findViewById(R.id.llUserLocation);
		startButton = (Button) findViewById(R.id.deviceStart);
		startButton.setOnClickListener(startClickListener);
		restartButton = (Button) findViewById(R.id.deviceReStart);
		restartButton.setOnClickListener(restartClickListener);
		bacValueText = (TextView) findViewById(R.id.txtBACVal);

		ImageView connectDeviceImage = (ImageView) findViewById(R.id.ivConectDevice);
		barRaiseImage = (ImageView) findViewById(R.id.ivBarRaise);
		orangeFill1Image = (ImageView) findViewById(R.id.ivOrangeFill1);
		orangeFill2Image = (ImageView) findViewById(R.id.ivOrangeFill2);
		redFillImage = (ImageView) findViewById(R.id.ivRedFill);
		bacRedImage = (ImageView) findViewById(R.id.ivBACRed);
		bacInfoText = (TextView) findViewById(R.id.txtBACInfo);
		initializingImage = (ImageView) findViewById(R.id.ivInitialyzing);

		// The PendingIntent broadcasts ACTION_USB_PERMISSION, which the receiver registered in
		// onResume turns into an open connection.
		usbManager = (UsbManager) getSystemService(Context.USB_SERVICE);
		usbPermissionIntent = PendingIntent.getBroadcast(this, 0, new Intent(
				ACTION_USB_PERMISSION), 0);

		((ImageButton) findViewById(R.id.ibHome))
				.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						onBackPressed();
					}
				});
		((ImageButton) findViewById(R.id.ibMenu))
				.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						toggleMenu();
					}
				});
		((LinearLayout) findViewById(R.id.llMenu))
				.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						toggleMenu();
					}
				});

		// Starts polling with the field timer. It does nothing until setDevice has set a
		// connection and read endpoint.
		setupReceiver();
		// No device is known yet at this point, so this normally shows the connect prompt and
		// starts its animation.
		startDeviceView();
	}

	@Override
	public void onResume() {
		super.onResume();
		IntentFilter filter = new IntentFilter(ACTION_USB_PERMISSION);
		filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
		filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
		registerReceiver(mUsbReceiver, filter);

		// The known device, or else a device passed in the launching intent, gets a permission
		// request. The answer arrives as ACTION_USB_PERMISSION, which is why the receiver is
		// registered first.
		if (usbDevice == null) {
			usbDevice = (UsbDevice) getIntent().getParcelableExtra(UsbManager.EXTRA_DEVICE);
		}
		if (usbDevice != null) {
			usbManager.requestPermission(usbDevice, usbPermissionIntent);
		}
	}

	@Override
	public void onPause() {
		// The receiver stays registered while paused and is only released in onStop.
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
		// Sends the stop command before the receiver goes; registration and unregistration pair
		// with onResume and onStop.
		if (usbDevice != null) {
			stopDevice();
		}
		unregisterReceiver(mUsbReceiver);
	}

	private final BroadcastReceiver mUsbReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (ACTION_USB_PERMISSION.equals(action)) {
				synchronized (this) {
					// A granted permission opens the connection and starts a measurement through
					// setDevice.
					setDevice(intent);
				}
			} else if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
				synchronized (this) {
					// Attach intents carry no permission extra, so setDevice only records the
					// device here and the request below triggers the later permission broadcast.
					setDevice(intent);
					if (usbDevice != null) {
						usbManager.requestPermission(usbDevice, usbPermissionIntent);
					}
				}
			} else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
				// Clears the device and the reported flag before closing; onStop then skips
				// stopDevice because the device is null.
				if (usbDevice != null) {
					usbDevice = null;
					bacReported = false;
					finish();
				}
			}
		}
	};

	OnClickListener startClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			startDevice();
		}
	};

	OnClickListener restartClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Sends the stop command, then resets every flag and timer through startDevice for a
			// fresh measurement.
			stopDevice();
			startDevice();
		}
	};

	OnClickListener infoClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Scales the limits chart to 512 px wide and keeps its aspect ratio; for a 1024 x 768
			// image the height is 768 * 0.5 = 384.
			countryBacLayout.setVisibility(View.VISIBLE);
			ImageView img = (ImageView) findViewById(R.id.ivBACInfo);
			Bitmap img_bmp = BitmapFactory.decodeResource(getResources(),
					R.drawable.county_bac);
			int targetWidth = 512;
			int targetHeight = (int) (img_bmp.getHeight()
					* (targetWidth / (double) img_bmp.getWidth()));
			Bitmap result = Bitmap.createScaledBitmap(img_bmp, targetWidth,
					targetHeight, true);
			img.setScaleType(ScaleType.CENTER_INSIDE);
			img.setImageBitmap(result);
		}
	};

	OnClickListener closeInfoClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			countryBacLayout.setVisibility(View.GONE);
		}
	};

	private void startDeviceView() {
		// With a device known it offers the start button; without one it shows the connect prompt
		// and its looping animation. Every step layout is hidden in both cases.
		if (!bacReported) {
			if (usbDevice != null) {
				connectDeviceLayout.setVisibility(View.GONE);
				startDeviceLayout.setVisibility(View.VISIBLE);
			} else {
				connectDeviceLayout.setVisibility(View.VISIBLE);
				startDeviceLayout.setVisibility(View.GONE);
				connectDevice();
			}
			initializingLayout.setVisibility(View.GONE);
			blowingLayout.setVisibility(View.GONE);
			analysingLayout.setVisibility(View.GONE);
			resultLayout.setVisibility(View.GONE);
			readyLayout.setVisibility(View.GONE);
		}
	}

	private void connectDevice() {
		// The layout listener is never removed, so this flag is what limits the animation to one
		// start per reset.
		connectAnimating = false;
		final View deviceLayout = findViewById(R.id.llDevice);
		deviceLayout.getViewTreeObserver().addOnGlobalLayoutListener(
				new OnGlobalLayoutListener() {
					@SuppressLint("NewApi")
					@Override
					public void onGlobalLayout() {
						if (!connectAnimating) {
							connectAnimating = true;
							View v = deviceLayout;
							// Read inside a layout pass because the width is 0 until the view has
							// been measured.
							int w = v.getMeasuredWidth();
							connectDeviceAnimation(v, w);
						}
					}
				});
	}

	private void connectDeviceAnimation(final View view, final int w) {
		// Slides the device image right by a quarter of its width over one second. Its end starts
		// disConnectDeviceAnimation, which slides it back and calls this again, so the two loop
		// until the view changes.
		TranslateAnimation connectDeviceAnimation = new TranslateAnimation(0,
				view.getMeasuredWidth() / 4, 0, 0);
		connectDeviceAnimation.setDuration(1000);
		connectDeviceAnimation.setFillAfter(true);
		view.startAnimation(connectDeviceAnimation);
		view.setVisibility(View.VISIBLE);
		connectDeviceAnimation.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				disConnectDeviceAnimation(view, w);
			}
		});
	}

	private void disConnectDeviceAnimation(final View view, final int w) {
		// Reverse leg of the connect loop: from a quarter of the width back to 0 over one second.
		TranslateAnimation disConnectDeviceAnimation = new TranslateAnimation(
				view.getMeasuredWidth() / 4, 0, 0, 0);
		disConnectDeviceAnimation.setDuration(1000);
		disConnectDeviceAnimation.setFillAfter(true);
		view.startAnimation(disConnectDeviceAnimation);
		view.setVisibility(View.VISIBLE);
		disConnectDeviceAnimation.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				connectDeviceAnimation(view, w);
			}
		});
	}

	private void deviceState(byte[] packet) {
		// The state byte is matched as is, so bytes 0 to 6 land on the case of the same number
		// and any other byte matches no case.
		switch (packet[26]) {
		// State 0 has no effect once a result is reported, because startDeviceView checks
		// bacReported.
		case 0:
			startDeviceView();
			break;
		case 1:
			deviceInitilizing();
			break;
		case 2:
			// Repeated ready packets only reshow the ready layout; the flag makes the next state-6
			// packet acceptable.
			deviceReady();
			deviceReadyFlag = true;
			break;
		case 3:
			deviceBlowDetected();
			break;
		case 4:
			deviceAnalysing();
			break;
		case 5:
			deviceBACCalculating();
			break;
		case 6:
			// bacResultShown allows a single result per run, even though state-6 packets keep
			// arriving every poll.
			if (!bacResultShown && deviceReadyFlag) {
				bacResultShown = true;
				bacReported = true;
				// Bytes 28 and 29 carry the reading in low-then-high order.
				bac = calculateBAC(packet[28], packet[29]);
				deviceBACResult();
			}
			break;
		}
	}

	private double calculateBAC(byte minorByte, byte majorByte) {
		// low byte is unsigned, high byte carries the upper part of the value
		double bacValue = majorByte * 256 + (minorByte & 0xff);
		double bacCalcValue = 0.001;
		return bacValue * bacCalcValue;
	}

	private void deviceInitilizing() {
		connectDeviceLayout.setVisibility(View.GONE);
		startDeviceLayout.setVisibility(View.GONE);
		initializingLayout.setVisibility(View.VISIBLE);
		// The frame animation is started once per run; later state-1 packets only refresh
		// visibility.
		if (!initAnimationStarted) {
			initAnimationStarted = true;
			((AnimationDrawable) initializingImage.getDrawable()).start();
		}
		blowingLayout.setVisibility(View.GONE);
		analysingLayout.setVisibility(View.GONE);
		resultLayout.setVisibility(View.GONE);
		readyLayout.setVisibility(View.GONE);
	}

	private void deviceReady() {
		connectDeviceLayout.setVisibility(View.GONE);
		startDeviceLayout.setVisibility(View.GONE);
		initializingLayout.setVisibility(View.GONE);
		blowingLayout.setVisibility(View.GONE);
		analysingLayout.setVisibility(View.GONE);
		resultLayout.setVisibility(View.GONE);
		readyLayout.setVisibility(View.VISIBLE);
	}

	private void deviceBlowDetected() {
		connectDeviceLayout.setVisibility(View.GONE);
		startDeviceLayout.setVisibility(View.GONE);
		initializingLayout.setVisibility(View.GONE);
		blowingLayout.setVisibility(View.VISIBLE);
		analysingLayout.setVisibility(View.GONE);
		resultLayout.setVisibility(View.GONE);
		readyLayout.setVisibility(View.GONE);
		// Called for every state-3 packet, but blowAnimationStarted lets only the first layout
		// pass start the bar loop.
		blowingAnimation();
	}

	private void blowingAnimation() {
		final View view = findViewById(R.id.rlBlowingAnimation);
		// The listener stays attached and fires on each layout pass; the flag keeps the bar loop
		// from being started twice.
		view.getViewTreeObserver().addOnGlobalLayoutListener(
				new OnGlobalLayoutListener() {
					@SuppressLint("NewApi")
					@Override
					public void onGlobalLayout() {
						if (!blowAnimationStarted) {
							blowAnimationStarted = true;
							int barRaiseHeight = view.getHeight();
							barHeight = barRaiseHeight;
							animateBarRaise(barRaiseImage);
						}
					}
				});
	}

	public void animateBarRaiseDown(final View image) {
		// With barHeight 300 this leg moves the bar down 60 px in 500 ms. The next three legs move
		// it back, down 100 px, and back again, and then the cycle repeats without end.
		TranslateAnimation anim = new TranslateAnimation(0, 0, 0, barHeight / 5);
		anim.setDuration(500);
		anim.setFillAfter(false);
		image.startAnimation(anim);
		anim.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation hideAnimation) {
			}

			@Override
			public void onAnimationRepeat(Animation hideAnimation) {
			}

			@Override
			public void onAnimationEnd(Animation hideAnimation) {
				animateBarRaiseDown1(image);
			}
		});
	}

	public void animateBarRaiseDown1(final View image) {
		// Second leg of the loop: from barHeight / 5 back to rest.
		TranslateAnimation anim = new TranslateAnimation(0, 0, barHeight / 5, 0);
		anim.setDuration(500);
		anim.setFillAfter(false);
		image.startAnimation(anim);
		anim.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation hideAnimation) {
			}

			@Override
			public void onAnimationRepeat(Animation hideAnimation) {
			}

			@Override
			public void onAnimationEnd(Animation hideAnimation) {
				animateBarRaiseDown2(image);
			}
		});
	}

	public void animateBarRaiseDown2(final View image) {
		// Third leg: a deeper dip of barHeight / 3.
		TranslateAnimation anim = new TranslateAnimation(0, 0, 0, barHeight / 3);
		anim.setDuration(500);
		anim.setFillAfter(false);
		image.startAnimation(anim);
		anim.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation hideAnimation) {
			}

			@Override
			public void onAnimationRepeat(Animation hideAnimation) {
			}

			@Override
			public void onAnimationEnd(Animation hideAnimation) {
				animateBarRaiseDown3(image);
			}
		});
	}

	public void animateBarRaiseDown3(final View image) {
		// Fourth leg. It hands control back to animateBarRaiseDown, which closes the loop.
		TranslateAnimation anim = new TranslateAnimation(0, 0, barHeight / 3, 0);
		anim.setDuration(500);
		anim.setFillAfter(false);
		image.startAnimation(anim);
		anim.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation hideAnimation) {
			}

			@Override
			public void onAnimationRepeat(Animation hideAnimation) {
			}

			@Override
			public void onAnimationEnd(Animation hideAnimation) {
				animateBarRaiseDown(image);
			}
		});
	}

	public void animateBarRaise(final View image) {
		// Entry animation: the bar rises from a full barHeight below to its rest position over 900
		// ms, then the dip loop takes over.
		TranslateAnimation anim = new TranslateAnimation(0, 0, barHeight, 0);
		anim.setDuration(900);
		anim.setFillAfter(false);
		image.startAnimation(anim);
		anim.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation hideAnimation) {
			}

			@Override
			public void onAnimationRepeat(Animation hideAnimation) {
			}

			@Override
			public void onAnimationEnd(Animation hideAnimation) {
				animateBarRaiseDown(image);
			}
		});
	}

	private void deviceAnalysing() {
		connectDeviceLayout.setVisibility(View.GONE);
		startDeviceLayout.setVisibility(View.GONE);
		initializingLayout.setVisibility(View.GONE);
		blowingLayout.setVisibility(View.GONE);
		analysingLayout.setVisibility(View.VISIBLE);
		// Only the first state-4 packet starts the fill chain, which then keeps itself going.
		if (!analysingAnimationStarted) {
			analysingAnimationStarted = true;
			animateOrange1(orangeFill1Image);
		}
		resultLayout.setVisibility(View.GONE);
		readyLayout.setVisibility(View.GONE);
	}

	public void animateOrange1(final View image) {
		// Starts the fill chain once: this orange fill leads to the red fill, which then
		// alternates with the second orange fill for as long as the views stay attached.
		Animation slide = AnimationUtils.loadAnimation(
				AlcoordiAPIActivity.this, R.anim.bottom_up);
		image.startAnimation(slide);
		image.setVisibility(View.VISIBLE);
		slide.setAnimationListener(new AnimationListener() {
			public void onAnimationEnd(Animation anim) {
				animateRed(redFillImage);
			}

			public void onAnimationRepeat(Animation anim) {
			}

			public void onAnimationStart(Animation anim) {
			}
		});
	}

	public void animateOrange2(final View image) {
		// Loop partner of animateRed. Hiding the second orange fill at its end lets the red fill
		// show through on the next pass.
		Animation slide = AnimationUtils.loadAnimation(
				AlcoordiAPIActivity.this, R.anim.bottom_up);
		image.startAnimation(slide);
		image.setVisibility(View.VISIBLE);
		slide.setAnimationListener(new AnimationListener() {
			public void onAnimationEnd(Animation anim) {
				orangeFill2Image.setVisibility(View.GONE);
				animateRed(redFillImage);
			}

			public void onAnimationRepeat(Animation anim) {
			}

			public void onAnimationStart(Animation anim) {
			}
		});
	}

	public void animateRed(final View image) {
		// Slides the red fill up, then hands over to animateOrange2, so red and the second orange
		// alternate.
		Animation slide = AnimationUtils.loadAnimation(
				AlcoordiAPIActivity.this, R.anim.bottom_up);
		image.startAnimation(slide);
		image.setVisibility(View.VISIBLE);
		slide.setAnimationListener(new AnimationListener() {
			public void onAnimationEnd(Animation anim) {
				animateOrange2(orangeFill2Image);
			}

			public void onAnimationRepeat(Animation anim) {
			}

			public void onAnimationStart(Animation anim) {
			}
		});
	}

	public void animateBAC(final View image) {
		// Plays the shake animation once on the result bar after it has been sized.
		Animation slide = AnimationUtils.loadAnimation(
				AlcoordiAPIActivity.this, R.anim.bac_shake);
		image.startAnimation(slide);
	}

	private void deviceBACResult() {
		connectDeviceLayout.setVisibility(View.GONE);
		startDeviceLayout.setVisibility(View.GONE);
		initializingLayout.setVisibility(View.GONE);
		blowingLayout.setVisibility(View.GONE);
		analysingLayout.setVisibility(View.GONE);
		resultLayout.setVisibility(View.VISIBLE);
		// Reset first so a missing or unreadable stored location falls back to area 0.
		bacLimitAreaId = 0;
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(AlcoordiAPIActivity.this);
		// The stored location is JSON; countryCode is required and throws if absent, while region
		// and region_code default to empty strings.
		String userLocation = sp.getString("kUSER_LOCATION", null);
		if (userLocation != null) {
			try {
				JSONObject l = new JSONObject(userLocation);
				String country_code = l.getString("countryCode");
				String region_code = "";
				String region = "";
				if (l.has("region")) {
					region = l.getString("region");
				}
				if (l.has("region_code")) {
					region_code = l.getString("region_code");
				}
				BacLimitArea bacLimitArea = new BacLimitArea(
						AlcoordiAPIActivity.this);
				bacLimitAreaId = bacLimitArea.getBacLimitAreaID(country_code,
						region_code, region);
			} catch (JSONException e) {
				new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(
						AlcoordiAPIActivity.this, e);
			}
		}
		
		// Order matters: the area id is set above before uiIndicationForBAC looks up the limit,
		// and the popup gets the same bac to store.
		setFlag();
		uiIndicationForBAC();
		alocmeterAlertDialog(AlcoordiAPIActivity.this, bac);

		readyLayout.setVisibility(View.GONE);
	}

	private void setFlag() {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(AlcoordiAPIActivity.this);
		// With the default "{}" getString throws, so no flag is drawn and the exception goes to
		// analytics.
		String userLoc = sp.getString("kUSER_LOCATION", "{}");
		try {
			JSONObject l = new JSONObject(userLoc);
			char[] countryCode = l.getString("countryCode").toCharArray();
			// Each letter is turned into a sprite-sheet index by subtracting 64. For "CA" that is
			// 3 and 1, so at density 2 the flag is cut at x = 3 * 2 * 16 = 96, y = 1 * 2 * 11 =
			// 22, size 32 x 22.
			int a = (countryCode[0] - 64);
			int b = (countryCode[1] - 64);
			Bitmap bit_map = BitmapFactory.decodeResource(getResources(),
					R.drawable.world_flags_2x);
			DisplayMetrics displaymetrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
			float density = displaymetrics.density;
			int unit = (int) (a * density * 16);
			int unit1 = (int) (b * density * 11);
			Bitmap flagBitmap = Bitmap.createBitmap(bit_map, unit, unit1,
					(int) (16 * density), (int) (11 * density));
			ImageView iv = (ImageView) findViewById(R.id.ivCountryFlag);
			iv.setImageBitmap(flagBitmap);
		} catch (JSONException e) {
			new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(
					AlcoordiAPIActivity.this, e);
		}
	}

	public void uiIndicationForBAC() {
		// Set before the listener is added. The listener removes itself on its first pass, and this
		// flag makes it fill in the result only once.
		bacIndicationPending = true;
		final View circleView = findViewById(R.id.rlBACCircle);
		circleView.getViewTreeObserver().addOnGlobalLayoutListener(
				new OnGlobalLayoutListener() {
					@SuppressLint("NewApi")
					@Override
					public void onGlobalLayout() {
						// Removed at once so later layout passes do not run the sizing again.
						circleView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
						if (bacIndicationPending) {
							bacIndicationPending = false;
							bacValueText.setText(bacFormat.format(bac) + " %");
							userLocationLayout.setVisibility(View.VISIBLE);
							MeSession
									.checkNGetCurrentUser(AlcoordiAPIActivity.this);
							BACLimitByAreaModel bacLimitByAreaModel = new BacLimitArea(
									AlcoordiAPIActivity.this)
									.getBacLimitByID(bacLimitAreaId);
							// A null model means the area id matched no stored limit, so only the
							// reading is shown and the location rows are hidden.
							if (bacLimitByAreaModel != null) {
								locationText.setText(bacLimitByAreaModel
										.getRegion());
								limitLineView.setVisibility(View.VISIBLE);
								bacLimitText
										.setText(getResources()
												.getString(
														R.string.USER_BAC_LIMIT_INFO_1)
												+ " "
												+ PrileLixProperties.alcometerBACformat
														.format(bac) + "% ");
								bacLimitByLocationText
										.setVisibility(View.VISIBLE);
								bacLimitByLocationText.setText(getResources()
										.getString(
												R.string.USER_BAC_LIMIT_INFO_2)
										+ " "
										+ bacLimitByAreaModel.getRegion()
										+ " "
										+ getResources()
												.getString(
														R.string.USER_BAC_LIMIT_INFO_3)
										+ " "
										+ bacLimitByAreaModel.getBac_over_21()
										+ " "
										+ getResources().getString(
												R.string.USER_BAC_LIMIT_INFO_4)
										+ " "
										+ bacLimitByAreaModel.getBac_under_21()
										+ " "
										+ getResources()
												.getString(
														R.string.USER_BAC_LIMIT_INFO_5));
							} else {
								userLocationLayout.setVisibility(View.GONE);
								bacLimitByLocationText.setVisibility(View.GONE);
								limitLineView.setVisibility(View.GONE);
								bacLimitText
										.setText(getResources()
												.getString(
														R.string.USER_BAC_LIMIT_INFO_1)
												+ " "
												+ PrileLixProperties.alcometerBACformat
														.format(bac) + "% ");
							}
							// Example: bac 0.05 gives (int)(0.05 / 0.15 * 100) = 33. With a 300 px
							// circle at density 2, the bar is 33 * (300 - 40) / 100 = 85 px.
							int percentage = (int) (bac / ALCOMETER_BAC_MAX * 100);
							if (percentage > 100) {
								percentage = 100;
							}
							float percentageFloat = percentage;
							float circleSize = circleView.getHeight();
							float density = CurrentStatus.displayDensity;
							int bacBarHeight = (int) (percentageFloat
									* (circleSize - (20 * density)) / 100);
							// A short bar is replaced by 20 dp, so a zero reading at density 2
							// still shows 40 px.
							if (bacBarHeight < 10) {
								bacBarHeight = (int) (density * 20);
							}
							LayoutParams lp = new LayoutParams(
									LayoutParams.FILL_PARENT, bacBarHeight);
							bacRedImage.setLayoutParams(lp);
							// Zero or less gets the green sober text; any reading above zero gets
							// the red message.
							if (bac <= 0) {
								bacInfoText
										.setText(R.string.YOU_R_SOBER_MSG);
								bacInfoText.setTextColor(getResources()
										.getColor(R.color.greenEnd));
							} else {
								bacInfoText
										.setText(R.string.EXCEED_BAC_LIMIT_MSG);
								bacInfoText.setTextColor(getResources()
										.getColor(R.color.redEnd));
							}
							animateBAC(bacRedImage);
						}
					}
				});
	}

	private void deviceBACCalculating() {
		// State 5 shows the analysing layout without restarting its fill chain.
		connectDeviceLayout.setVisibility(View.GONE);
		startDeviceLayout.setVisibility(View.GONE);
		initializingLayout.setVisibility(View.GONE);
		blowingLayout.setVisibility(View.GONE);
		analysingLayout.setVisibility(View.VISIBLE);
		resultLayout.setVisibility(View.GONE);
		readyLayout.setVisibility(View.GONE);
	}

	private void setupReceiver() {
		// Starts at once and runs every 1 ms. Each run blocks in bulkTransfer for up to 300 ms, so
		// the real rate depends on the device.
		myTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				try {
					if (connection != null && endPointRead != null) {
						// A new buffer for each read, so the UI-thread runnable keeps its own copy
						// while the next read is in flight.
						final byte[] packet = new byte[packetSize];
						final int bytesRead = connection.bulkTransfer(
								endPointRead, packet, packetSize, 300);
						uiHandler.post(new Runnable() {
							@Override
							public void run() {
								// A negative count means the read failed or timed out, and that
								// packet is dropped.
								if (bytesRead >= 0) {
									StringBuilder sb = new StringBuilder();
									sb.append("text");
									for (int i = 0; i < packetSize; i++) {
										if (i == 0 || i == 26 || i == 27) {
											sb.append(" ");
											sb.append(Integer
													.toHexString(packet[i]));
										}
										if (i == 28 || i == 29) {
											sb.append(" ");
											sb.append(packet[i]);
										}
									}
									sb.append("\nreceived ").append(bytesRead)
											.append(" bytes");
									// deviceState reads up to index 29, so it only runs for a
									// 64-byte packet size.
									if (packet.length > 0 && packetSize == 64) {
										deviceState(packet);
									}
								}
							}
						});
					}
				} catch (Exception e) {
					Log.w("setupReceiver", e);
				}
			}
		}, 0, 1);
	}

	public void startDevice() {
		// Clears every per-run flag so the next report sequence starts from the connect and ready
		// states again.
		bac = 0;
		bacReported = false;
		connectAnimating = false;
		blowAnimationStarted = false;
		analysingAnimationStarted = false;
		initAnimationStarted = false;
		deviceReadyFlag = false;
		bacResultShown = false;
		// If the single start command cannot be sent, the timers stay as they were and only a
		// toast is shown.
		if (signalToDevice("0x80") == false) {
			Toast.makeText(AlcoordiAPIActivity.this,
					"Error :  Device not responding", Toast.LENGTH_SHORT)
					.show();
		} else {
			// Both timers are cancelled and rebuilt because a cancelled java.util.Timer rejects
			// new tasks; this also ends tasks from an earlier run.
			myTimer.cancel();
			myTimerSendCode.cancel();
			myTimer = new Timer();
			myTimerSendCode = new Timer();
			setupReceiver();
			sendCode();
		}
	}

	public void stopDevice() {
		// Only the command timer is stopped; the polling timer keeps reading so the screen can
		// still react to the device.
		if (usbDevice != null) {
			myTimerSendCode.cancel();
			myTimerSendCode = new Timer();
			if (signalToDevice("0x81") == false) {
				Toast.makeText(AlcoordiAPIActivity.this,
						"Error :  Device not responding", Toast.LENGTH_SHORT)
						.show();
			}
		}
	}

	private void sendCode() {
		// Resends the repeat command every 1 ms. The first send that fails cancels this timer and
		// posts one toast to the UI thread.
		myTimerSendCode.schedule(new TimerTask() {
			@Override
			public void run() {
				try {
					if (connection != null && endPointRead != null) {
						if (!signalToDevice("0x30")) {
							myTimerSendCode.cancel();
							uiHandler.post(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(AlcoordiAPIActivity.this,
											"Error :  Device not responding",
											Toast.LENGTH_SHORT).show();
								}
							});
						}
					}
				} catch (Exception e) {
					Log.w("setupReceiver", e);
				}
			}
		}, 0, 1);
	}

	private void setDevice(Intent intent) {
		// Always overwrites usbDevice, even on a denied permission, so later checks use the device
		// from the most recent broadcast.
		usbDevice = (UsbDevice) intent
				.getParcelableExtra(UsbManager.EXTRA_DEVICE);
		if (usbDevice != null) {
			if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED,
					false)) {
				// Any earlier connection is closed before a new one is opened, so only one is held
				// at a time.
				if (connection != null) {
					connection.close();
				}
				connection = usbManager.openDevice(usbDevice);
				usbInterface = usbDevice.getInterface(0);
				if (connection != null) {
					// The true argument forces a claim even if a kernel driver holds the
					// interface.
					connection.claimInterface(usbInterface, true);
				}
				try {
					// Endpoint 1 becomes the write endpoint only if it points OUT; otherwise
					// endPointWrite keeps its old value and signalToDevice refuses to send.
					if (usbInterface.getEndpoint(1).getDirection() == UsbConstants.USB_DIR_OUT) {
						endPointWrite = usbInterface.getEndpoint(1);
					}
				} catch (Exception ex) {
					Log.e("endPointWrite", "Device have no endPointWrite", ex);
				}

				try {
					if (UsbConstants.USB_DIR_IN == usbInterface.getEndpoint(0)
							.getDirection()) {
						endPointRead = usbInterface.getEndpoint(0);
						// This size fixes the buffer length in the polling task and gates
						// deviceState on a value of 64.
						packetSize = endPointRead.getMaxPacketSize();
					}
				} catch (Exception ex) {
					Log.e("endPointWrite", "Device have no endPointRead", ex);
				}
				// A measurement starts as soon as permission is granted and the endpoints are set;
				// no button press is needed.
				startDevice();
			}
		}
	}

	private boolean signalToDevice(String message) {
		// Returns false without sending unless a device, a write endpoint, a granted permission
		// and a non-empty message are all present.
		if (usbDevice != null && endPointWrite != null
				&& usbManager.hasPermission(usbDevice) && !message.isEmpty()) {
			try {
				// The message is split on whitespace, and each token goes through Integer.decode,
				// which accepts the 0x prefix. "0x80" becomes one byte.
				String[] hex = message.split("[\\s]");
				byte[] array = new byte[hex.length];
				for (int i = 0; i < hex.length; i++) {
					int b = Integer.decode(hex[i]);
					array[i] = toByte(b);
				}
				// The count bulkTransfer returns is not checked: true means the bytes were handed
				// over without an exception.
				connection.bulkTransfer(endPointWrite, array, array.length, 250);
				return true;
			} catch (Exception e) {
				Log.i(logTag, "Please check your bytes, sent as text");
				return false;
			}
		}
		return false;
	}

	private static byte toByte(int b) {
		// Values 128 to 255 wrap to -128 to -1, the same as a byte cast: 0x80 gives 0 - 128 = -128
		// and 0xFF gives 127 - 128 = -1.
		return (byte) (b > 0x7F ? b % 128 - 128 : b);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.alco_change_main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// The settings item is consumed here and does nothing else.
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	public void alocmeterAlertDialog(final Context context,
			final double bacValue) {
		alertInflater = (LayoutInflater) context
				.getSystemService(LAYOUT_INFLATER_SERVICE);
		alertView = alertInflater.inflate(R.layout.alcometer_alert,
				(ViewGroup) ((Activity) context).findViewById(R.id.alcometer_widget));

		// Only one alert exists at a time; an earlier one is closed before the new one replaces
		// it.
		if (alertPopup != null)
			alertPopup.dismiss();

		// 300 x 150 dp, converted with the density that CurrentStatus holds.
		alertPopup = new PopupWindow(alertView,
				(int) (300 * CurrentStatus.displayDensity),
				(int) (150 * CurrentStatus.displayDensity), true);
		alertPopup.setWindowLayoutMode(0, 0);
		CurrentStatus.checkNGetDisplayMetrics((Activity) context);
		final Activity act = (Activity) context;

		act.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// Anchored to the restart button only to reach its window; the gravity puts the
				// popup at the bottom center.
				alertPopup.showAtLocation((View) ((Activity) context)
						.findViewById(R.id.deviceReStart),
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
		});

		LinearLayout btnNo = (LinearLayout) alertView.findViewById(R.id.btnNo);
		btnNo.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				alertPopup.dismiss();
			}
		});

		LinearLayout btnYesNotDrank = (LinearLayout) alertView
				.findViewById(R.id.btnYesNotDrank);
		btnYesNotDrank.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				// Records a zero reading as a check without a drink. The model gets 1 in the slot
				// where the drank path passes 0.
				PrileLixProperties.ICE_ALERT_SENT = false;
				Date addDate = new Date();
				String drink_date = PrileLixProperties.dateFormat
						.format(addDate);
				UserAlcoholConsumedLocationFunction funLocation = new UserAlcoholConsumedLocationFunction();
				String consumedLocationId = null;
				try {
					// A parse failure leaves the location id null, and the record is still saved.
					consumedLocationId = funLocation
							.userAlcoholConsumedLocationId(drink_date, context,
									null);
				} catch (ParseException e) {
					e.printStackTrace();
				}
				try {
					UserAlcometerBACModel userAlcometerBAC = new UserAlcometerBACModel(
							MeSession.currentUserModel.getU_id(), bacValue,
							PrileLixProperties.dateFormat.parse(drink_date),
							consumedLocationId,
							CurrentStatus.generateUuid(context), null, 1,
							bacLimitAreaId, null);

					UserAlcometerBACBL userAlcometerBACBL = new UserAlcometerBACBL(
							context);
					int id = userAlcometerBACBL
							.insertUserAlcometerBAC(userAlcometerBAC);

					BACHelper.addBACrecords((float) bacValue, 1, context,
							userAlcometerBAC.getUuid(), 0);

					// The diary entry and did-not-drink data are added only when the insert
					// returned a positive row id and no diary row has that uuid yet.
					if (id > 0) {
						AlcoDiaryDetailsModel alcoDiaryDetailsModel = new AlcoDiaryDetailsModel(
								3, userAlcometerBAC.getUuid(),
								userAlcometerBAC.getConsumed_time(),
								userAlcometerBAC.getUser_id());
						int alcoDiaryRowID = new AlcoDiaryBL(context)
								.getAlcoDiaryRowIDByUuid(userAlcometerBAC
										.getUuid());
						if (alcoDiaryRowID == 0) {

							new AlcoDiaryBL(context)
									.addAlcoDiaryDetails(alcoDiaryDetailsModel);

							DataSyncHelper dataSyncHelper = new DataSyncHelper();
							String data = dataSyncHelper.didNotDrinkData(0,
									PrileLixProperties.ACDidNotDrinkResponseType.Breathalyser.value,
									userAlcometerBAC.getUuid(), 1, new Date(),
									userAlcometerBAC.getConsumed_time(),
									CurrentStatus
											.generateUuid(AlcoordiAPIActivity.this));
							dataSyncHelper.getNudgeDidNotDrink(
									AlcoordiAPIActivity.this, data);

						}
						Intent syncIntent = new Intent(context,
								PlatformSyncService.class);
						context.startService(syncIntent);
					}
				} catch (NumberFormatException e) {
					new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(
							AlcoordiAPIActivity.this, e);
				} catch (ParseException e) {
					new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(
							AlcoordiAPIActivity.this, e);
				}

				alertPopup.dismiss();

				// Re-enables the restart button after the not-drank choice.
				SoftKeyboardStateHelper.enableDisableView(
						((Activity) context)
								.findViewById(R.id.deviceReStart), true);
			}
		});

		// The not-drank choice is offered only for a reading of exactly zero.
		if (bacValue != 0) {
			btnYesNotDrank.setVisibility(View.GONE);
		}
		LinearLayout btnYesDrank = (LinearLayout) alertView
				.findViewById(R.id.btnYesDrank);
		btnYesDrank.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				PrileLixProperties.ICE_ALERT_SENT = false;
				Date addDate = new Date();
				String drink_date = PrileLixProperties.dateFormat
						.format(addDate);
				UserAlcoholConsumedLocationFunction funLocation = new UserAlcoholConsumedLocationFunction();
				String consumedLocationId = null;
				try {
					consumedLocationId = funLocation
							.userAlcoholConsumedLocationId(drink_date, context,
									null);
				} catch (ParseException e) {
					e.printStackTrace();
				}
				try {
					final UserAlcometerBACModel userAlcometerBAC = new UserAlcometerBACModel(
							MeSession.currentUserModel.getU_id(), bacValue,
							PrileLixProperties.dateFormat.parse(drink_date),
							consumedLocationId,
							CurrentStatus.generateUuid(context), null, 0,
							bacLimitAreaId, null);

					UserAlcometerBACBL userAlcometerBACBL = new UserAlcometerBACBL(
							context);
					int id = userAlcometerBACBL
							.insertUserAlcometerBAC(userAlcometerBAC);

					BACHelper.addBACrecords((float) bacValue, 1, context,
							userAlcometerBAC.getUuid(), 0);

					// The inserted row id is handed on through a static field; the add-drink
					// screen opened below is the next step in this flow.
					PrileLixProperties.ALCOMETER_BAC_ROW_ID = id;
					Intent syncIntent = new Intent(context,
							PlatformSyncService.class);
					context.startService(syncIntent);
				} catch (NumberFormatException e) {
					new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(
							AlcoordiAPIActivity.this, e);
				} catch (ParseException e) {
					new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(
							AlcoordiAPIActivity.this, e);
				}

				new NudgeFunctions().EmotionalNudge(context, new Date());

				Intent addDrink = new Intent(context,
						AddDrinkSingleTouchActivity.class);
				// The diary extra opens the add-drink screen in its diary mode, and this screen is
				// closed behind it.
				addDrink.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				addDrink.putExtra("diary", 1);
				context.startActivity(addDrink);
				((Activity) context).finish();
				alertPopup.dismiss();
			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Timers stop first and pending UI posts are dropped, so no packet reaches views after
		// teardown; the interface is then released before the connection is closed.
		myTimer.cancel();
		myTimerSendCode.cancel();
		uiHandler.removeCallbacksAndMessages(null);
		if (connection != null) {
			if (usbInterface != null) {
				connection.releaseInterface(usbInterface);
			}
			connection.close();
		}
		if (usbDevice != null) {
			usbDevice = null;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware menu key is consumed so it does not open the options menu.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

}
