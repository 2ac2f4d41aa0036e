/*
 * Runs a breath test through a headset-jack accessory: while a headset with microphone is in,
 * playTone streams an 18 kHz wave at full music volume, and worker loops repeatedly record one
 * microphone buffer and take its strongest FFT bin as the accessory's answer. deviceStateHandler
 * waits for about 3 s of a tone near 900 Hz, collecting ID digits on the way; then getFrequency
 * waits for a tone near 850 Hz, records readings for about 3 s and turns the highest into
 * bacValue. Both loops use the shared plug, suspend, stop and result flags as run conditions, post
 * screen changes to the main thread, and are started or stopped by the two receivers.
 */
package com.milario.prilelix.pam.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import com.badlogic.gdx.audio.analysis.FFT;
import com.milario.prilelix.ACHomeActivity;
import com.milario.prilelix.common.PrileLixProperties;
import com.milario.prilelix.pam.bl.AlcoDiaryBL;
import com.milario.prilelix.pam.bl.BacLimitArea;
import com.milario.prilelix.pam.model.AlcoDiaryDetailsModel;
import com.milario.prilelix.pam.model.BACLimitByAreaModel;
import com.milario.prilelix.pam.model.FreqModel;
import com.milario.prilelix.pam.model.UserAlcometerBACModel;
import com.milario.prilelix.user.bl.UserAlcometerBACBL;
import com.milario.prilelix.utilities.BACHelper;
import com.milario.prilelix.utilities.CountryFlag;
import com.milario.prilelix.utilities.DateFunctions;
import com.milario.prilelix.utilities.GoogleAnalyticsTracking;
import com.milario.prilelix.utilities.ICEMessageFunction;
import com.milario.prilelix.utilities.NudgeFunctions;
import com.milario.prilelix.utilities.SoftKeyboardStateHelper;
import com.milario.prilelix.utilities.TypefacedButton;
import com.milario.prilelix.utilities.TypefacedTextView;
import com.milario.prilelix.utilities.functions.CurrentStatus;
import com.milario.prilelix.utilities.functions.MeSession;
import com.milario.prilelix.utilities.functions.NetworkSettings;
import com.milario.prilelix.utilities.functions.UserAlcoholConsumedLocationFunction;
import com.milario.prilelix.utilities.slidingmenu.ActivityBase;
import com.milario.prilelix.utilities.slidingmenu.SlidingMenuBuilderConcrete;
import com.milario.prilelix.webservice.PlatformSyncService;
import com.milario.dryjanuary.R;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BreathalyzerActivitySquareWave extends ActivityBase implements AnimationListener{
	String logTag = "BreathalyzerActivity";

	TypefacedTextView frequencyText;
	TypefacedTextView locationText;
	TypefacedTextView bacLimitText;
	TypefacedTextView bacValueText;
	TypefacedTextView bacLimitByLocationText;
	TypefacedTextView bacInfoText;

	ImageView faceImage;
	ImageView blowImage;
	ImageView blowPipeImage;
	ImageView initializingImage;
	ImageView initializingImageAlt;
	ImageView barRaiseImage;
	ImageView jackPinImage;
	ImageView mobileAnimationImage;
	ImageView mobileNormalImage;
	ImageView mobileReadyImage;
	ImageView orangeFill1Image;
	ImageView orangeFill2Image;
	ImageView redFillImage;
	ImageView bacRedImage;

	RelativeLayout deviceRelativeLayout;
	RelativeLayout blowingLayout;
	RelativeLayout deviceReadyView;
	RelativeLayout analysingLayout;

	LinearLayout volumeInfoLayout;
	LinearLayout deviceAvailabilityLayout;
	LinearLayout connectDeviceLayout;
	LinearLayout deviceInitializingLayout;
	LinearLayout deviceReadyLayout;
	LinearLayout resultLayout;
	LinearLayout progressLayout;
	LinearLayout userLocationLayout;
	LinearLayout jackPinLayout;

	TypefacedButton deviceAvailableButton;
	TypefacedButton noDeviceButton;
	TypefacedButton purchaseButton;
	TypefacedButton resetButton;

	RelativeLayout mobileLayout;

	View lineView;
	Animation blowNowFadeIn;
	Animation blowNowFadeOut;
	TypefacedTextView blowNowText;
	TypefacedTextView blowTimeText;
	Bundle headsetExtras;

	/**
	 * Media volume as read in onCreate. playTone raises the music stream to its maximum, and both
	 * the unplug branch of the headset receiver and onPause write this value back.
	 */
	private int currentVolume = 0;
	boolean headsetPlugged;
	boolean microphoneAvailable;
	/**
	 * Ringer mode read in onCreate. The headset receiver lowers a louder mode to vibrate while the
	 * accessory is in, and unplug, reset, stopAudioThread and onDestroy put this value back.
	 */
	int originalRingerMode;

	boolean audioSuspended = false;
	/**
	 * Extra exit condition for both worker loops. resetAlcoMeter raises it while it joins them,
	 * and stopAudioThread's main-thread step leaves it raised when a result is on screen, so no
	 * loop runs again until it is cleared.
	 */
	boolean stopRequested = false;
	boolean deviceAvailable;
	boolean deviceAvailableSelected;
	int slideRightDistance;

	public int mSamplesRead;
	/**
	 * Static, so every instance shares the last recorded buffer. recordAudio replaces both arrays
	 * on each successful read and returns sample, which keeps its old contents when a read yields
	 * no samples.
	 */
	public static short[] buffers;
	public static float[] sample;

	/**
	 * Built by fillBufferSin or fillBufferSquare at twice the tone-sample count, but only the
	 * first half is filled. playTone writes only that half, so the zero tail is never played.
	 */
	short[] playBuffer = null;

	int amplitude = 1;
	float[] samples = new float[0];
	private AudioManager audioManager = null;

	/**
	 * The device's native output rate is used for both playback and recording (SAMPPERSEC), so the
	 * FFT bin width is this rate divided by 8192, about 5.4 Hz at 44100 Hz.
	 */
	private final int sampleRate = AudioTrack.getNativeOutputSampleRate (AudioManager.STREAM_MUSIC);
	/**
	 * Frequency of the tone played to the accessory. Its FFT peak lies above MAX_FREQ, so fft
	 * reports 0 whenever this tone is the strongest component.
	 */
	private final float freqOfTone = 18000;
	private AudioTrack audioTrack = null;

	private HeadsetStateNativeReceiver receiver = new HeadsetStateNativeReceiver();
	/**
	 * Custom action sent by the reset button and by the error dialog. DeviceStateHandlerReceiver
	 * answers it by stopping both loops and starting the device-state loop again.
	 */
	private String deviceStateReceiverIntent = "com.milario.liver.alco_zone.alcometer.DEVICE_STATE_HANDLER";

	private Thread generateAudioThread = null;
	private Thread deviceStateThread = null;
	private DeviceStateHandlerReceiver deviceStateReceiver = new DeviceStateHandlerReceiver();

	/**
	 * Slide geometry in pixels, measured in connectAnimation's first layout pass and read by the
	 * looping jack-pin, device and phone animations.
	 */
	int parentSlideDistance;
	int slideStartY;	
	int slideEndY;
	int halfParentHeight;
	int zeroOffset;

	/**
	 * tonePrimed is set by a reading near 850 Hz. blowStartTime and blowDeadline then bound the
	 * roughly three-second recording window in getFrequency's loop.
	 */
	boolean tonePrimed;
	long blowStartTime;
	long blowDeadline;
	int faceWidth;
	int blowPipeWidth;
	boolean blowAnimationStarted;

	private Thread recordAudioThread = null;
	/**
	 * Created on the main thread during construction, so every post from the worker loops runs on
	 * the UI thread.
	 */
	Handler handler = new Handler();
	private float currentFreq = 18000f;

	public final int SAMPPERSEC = sampleRate;
	public int channelConfiguration = AudioFormat.CHANNEL_IN_MONO;
	public int audioEncoding = AudioFormat.ENCODING_PCM_16BIT;
	/**
	 * Passed to AudioRecord as its buffer size, and also used as the number of shorts read per
	 * call, which fills the 8192-entry buffers array.
	 */
	public final int buffersizebytes = 8192;

	/**
	 * Holds one entry per reading during a blow; the finishing step takes the highest frequency
	 * from here. Cleared by the reset button and the error dialog.
	 */
	List<FreqModel> freqModels;
	CharSequence[] freqItems=null;
	AlertDialog.Builder freqDialogBuilder;
	AlertDialog freqDialog;

	double bacValue = 0.0;
	/**
	 * Limit-area id resolved from the stored user location when the result appears. It stays 0
	 * when there is no location or the JSON fails to parse, and it is both looked up for display
	 * and saved with the reading.
	 */
	int bacLimitAreaId = 0;

	boolean blowRecorded = false;
	PopupWindow alcometerPopup = null;
	LayoutInflater popupInflater = null;
	View alcometerPopupView = null;
	/**
	 * blowSeconds is the counter shown while blowing, from 1 to 3. nextBlowTickTime is when it
	 * next advances, and blowingStarted keeps the blowing layout from being set up again on every
	 * reading.
	 */
	int blowSeconds = 1;
	long nextBlowTickTime = 0L;
	boolean blowingStarted = false;

	/**
	 * bacResultShown ends the device-state loop and makes onResume show the stored result again;
	 * the popup buttons clear it. deviceWaitExpired ends the three-second progress phase of the
	 * device-state loop.
	 */
	boolean bacResultShown = false;
	boolean bacIndicationPending;
	boolean deviceWaitExpired = false;

	/**
	 * barAnimating keeps blowingAnimation's layout listener from restarting the bar cycle, and
	 * getFrequency clears it each time the blowing screen appears. barHeight is the measured
	 * height of the blowing view.
	 */
	boolean barAnimating = false;
	int barHeight;

	SharedPreferences prefs;
	int audioBufferSize;

	/**
	 * fft reports peaks above this frequency as 0, so the 18 kHz output tone never counts as a
	 * reading.
	 */
	public static int MAX_FREQ = 11000;

	public AudioRecord audioRecord;
	
	/**
	 * Chooses the wave shape when playTone builds its buffer. The toggle in onCreate changes it,
	 * and the change takes effect the next time a tone thread starts.
	 */
	boolean useSineWave = true;

	/**
	 * Readings that round to 500 Hz re-arm the ID capture. Readings from minToneFreq to
	 * maxToneFreq each give one ID digit: the count of 20 Hz steps above baseFreq.
	 */
	float resetFreq = 500;
	float baseFreq = 600;
	float minToneFreq = 585f;
	float maxToneFreq = 795f;

	float freqStep = 20.0f;
	/**
	 * Last reading accepted as an ID digit, or 0 when the next digit may be accepted.
	 */
	float lastMatchedFreq;

	/**
	 * Highest blow reading minus 1000 Hz, rounded to a multiple of 20; it is kept after the BAC
	 * calculation.
	 */
	double roundedFreqOffset;
	/**
	 * ID digits appended in the order their tones arrive; saved with each stored reading.
	 */
	String breathalyserId = "";
	
	
	/**
	 * Starts the face and blow-pipe slide-ins once the ready view has been laid out, so their
	 * measured widths are known. The listener stays attached and each call adds another. Every
	 * later layout pass refreshes faceWidth and blowPipeWidth, but blowAnimationStarted lets only
	 * the first pass start the animations.
	 */
	private void blowAnimation() {
		blowAnimationStarted = false;
		findViewById(R.id.rlDeviceReady).getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
			@SuppressLint("NewApi")
			@Override
			public void onGlobalLayout() {
				faceWidth  = faceImage.getMeasuredWidth();
				blowPipeWidth = blowPipeImage.getMeasuredWidth();

				if(!blowAnimationStarted) {
					blowAnimationStarted = true;
					blowImage.setVisibility(View.GONE);
					blowPipeAnimation(blowPipeImage);
					faceAnimation(faceImage);	
				}
			}
		});
	}

	/**
	 * Measures the blowing view on layout and starts the bar cycle with that height. The listener
	 * stays attached, and barAnimating makes only the first pass after getFrequency clears it call
	 * animateBarRaise.
	 */
	private void blowingAnimation() {
		final View blowingView = findViewById(R.id.rlBlowingAnimation);
		blowingView.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
			@SuppressLint("NewApi")
			@Override
			public void onGlobalLayout() {
				if(!barAnimating) {
					barAnimating = true;
					barHeight = blowingView.getHeight();
					animateBarRaise(barRaiseImage);
				}
			}
		});
	}

	/**
	 * Measures the connect screen and then starts the endless jack-pin loop; the listener removes
	 * itself first, so one call starts one loop. Example: a jack-pin layout 300 px high, a pin
	 * image 100 px high and density 2 give slideStartY = 300 - (100 + 20) = 180 and slideEndY =
	 * 200, so the pin moves 20 px down.
	 */
	private void connectAnimation(final View view) {
		final View connectLayout = findViewById(R.id.llBDevice);
		connectLayout.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
			@SuppressLint("NewApi")
			@Override
			public void onGlobalLayout() {
				connectLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				int  childParentDistance = connectLayout.getMeasuredHeight() - view.getMeasuredHeight();
				slideStartY = (int) (jackPinLayout.getMeasuredHeight() - (jackPinImage.getMeasuredHeight() + 10 * CurrentStatus.displayDensity));
				slideEndY = jackPinLayout.getMeasuredHeight() - jackPinImage.getMeasuredHeight();	
				parentSlideDistance = childParentDistance;
				halfParentHeight = mobileLayout.getMeasuredHeight() / 2;
				zeroOffset = 0;
				slideToBottom(jackPinImage);
			}
		});
	}

	/**
	 * Starts the device-state thread. It runs while a headset with microphone is in, audio is not
	 * suspended, no stop is requested and no result is on screen. For its first three seconds it
	 * only shows the progress layout; after that, each reading is checked for ID digits and for a
	 * held tone near 900 Hz, which ends the loop and hands over to getFrequency. The six fields
	 * below belong to this one thread and start fresh on each call.
	 */
	private void deviceStateHandler() {
		deviceStateThread = new Thread(new Runnable() {
			boolean toneHeld = false;
			long toneDeadline = 0L;
			long toneStartTime = 0L;
			long lastCheckTime = 0L;
			long freqWindowEnd = 0L;
			boolean deviceAvailableCheck = false;

			@Override
			public void run() {
				deviceInitializingLayout = (LinearLayout) findViewById(R.id.llDeviceInitializing);

				while(headsetPlugged && microphoneAvailable && !audioSuspended && !stopRequested && !bacResultShown) {
					// One blocking record-and-analyse cycle per pass; recordAudio builds and
					// releases its own AudioRecord each time.
					samples = recordAudio();
					final double measuredFreq = fft(8192, SAMPPERSEC , samples);

					handler.post(new Runnable() {
						public void run() {
							frequencyText.setText(""+measuredFreq);
						}
					});

					// Progress phase. The first pass fixes a window ending 3000 ms later, and
					// while it lasts only the progress spinner shows. Once the window runs out, or
					// onResume's delayed check sets deviceWaitExpired, the checks below take over.
					if(!deviceWaitExpired) {
						long previousCheckTime = lastCheckTime;
						lastCheckTime = System.currentTimeMillis();

						if(previousCheckTime == 0)
							freqWindowEnd = lastCheckTime + 3000;

						long timeEllapsed = freqWindowEnd - lastCheckTime;
						if (timeEllapsed <= 0) {
							deviceWaitExpired = true;
							continue;
						}

						handler.post(new Runnable() {
							@Override
							public void run() {
								progressLayout.setVisibility(View.VISIBLE);
								connectDeviceLayout.setVisibility(View.GONE);
								deviceInitializingLayout.setVisibility(View.GONE);
								deviceReadyView.setVisibility(View.GONE);
								analysingLayout.setVisibility(View.GONE);
								resultLayout.setVisibility(View.GONE);
								blowingLayout.setVisibility(View.GONE);
								deviceAvailabilityLayout.setVisibility(View.GONE);
								((AnimationDrawable)initializingImageAlt.getDrawable()).start();
							}
						});
					} else {
						// A music volume below maximum shows the volume hint; getFrequency also
						// leaves its loop in that case, which brings control back here.
						handler.post(new Runnable() {
							@Override
							public void run() {
								if(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) < audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)) {
									volumeInfoLayout.setVisibility(View.VISIBLE);
								} else {
									volumeInfoLayout.setVisibility(View.GONE);
								}
							}
						});

						// Availability is allowed when there was no previous test, or when the
						// helper's minute interval from the last test to now is zero or more.
						if(PrileLixProperties.ALCOMETER_LAST_TEST_TIME == null)
							deviceAvailableCheck = true;
						else if(PrileLixProperties.ALCOMETER_LAST_TEST_TIME != null) {
							int timeDiff = new DateFunctions().intervelBetwen2DateInMin(PrileLixProperties.ALCOMETER_LAST_TEST_TIME, new Date());
							if(timeDiff >= 0)
								deviceAvailableCheck = true;
						}

						// Rounds the reading to the nearest 20 Hz step. 505 Hz gives 25.25, which
						// rounds to 25, and 25 times 20 is 500, so readings from 490 Hz up to but
						// not including 510 Hz re-arm the ID capture.
						float freqCount = Math.round(measuredFreq/freqStep);

						if(freqCount*freqStep == resetFreq)
							lastMatchedFreq = 0;

						// Accepts one digit per tone: after a match lastMatchedFreq is non-zero,
						// so the same tone held over many passes is not appended again until a
						// reset reading arrives. Example: 645 Hz gives (645 - 600) / 20 = 2.25,
						// rounded to 2, so "2" is appended; multiplying and then dividing by
						// freqStep leaves the step count unchanged.
						if(measuredFreq >= minToneFreq && measuredFreq <= maxToneFreq && lastMatchedFreq == 0) {
							int freqStepper = Math.round((float)(measuredFreq - baseFreq)/freqStep);
							breathalyserId = breathalyserId + ((int)(freqStepper * freqStep/freqStep));
							handler.post(new Runnable() {
								@Override
								public void run() {
									((TypefacedTextView) findViewById(R.id.txtBreathalyserID)).setText(breathalyserId);
								}
							});				
							lastMatchedFreq = (float)measuredFreq;
						}

						// Held-tone timing. The first in-band reading starts a 3000 ms deadline,
						// each later in-band pass moves toneStartTime to now, and the pass after
						// one taken past the deadline sets toneHeld. Any reading outside 890 to
						// 910 Hz restarts the wait, so the tone must stay in band for about three
						// seconds.
						if(measuredFreq < 910.0 && measuredFreq > 890.0 && headsetPlugged && microphoneAvailable) {
							if(toneStartTime == 0) {
								toneStartTime = System.currentTimeMillis();
								toneDeadline = toneStartTime + 3000;
							}
							else {
								if(toneStartTime - toneDeadline > 0) {
									toneHeld = true;
								} else {
									toneStartTime = System.currentTimeMillis();
								}
							}
						} else {
							toneHeld = false;
							toneStartTime = 0;
						}

						// A held tone also needs availability allowed by the last-test check, and
						// the current reading is checked again, this time including 910 Hz itself.
						// On success the accessory is stored as available, the ready screen slides
						// in, getFrequency starts its own loop, and this loop breaks.
						if(toneHeld && deviceAvailableCheck) {
							if(890.0 < measuredFreq && measuredFreq <= 910.0 && headsetPlugged && microphoneAvailable) {
								Editor editor = prefs.edit();
								editor.putBoolean(PrileLixProperties.BREATHALYSER_AVAILABILITY, true);
								editor.commit();

								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										slideDeviceToParentRight(deviceReadyLayout);
										slideMobileToParentRight(mobileReadyImage);
										getFrequency();
									}
								});
								break;
							}
							continue;
						}

						// While still waiting for the held tone, the initializing layout is shown
						// and the ready view is measured again, so slideRightDistance is known
						// when the slide starts.
						handler.post(new Runnable() {
							@Override
							public void run() {
								deviceInitializingLayout.setVisibility(View.VISIBLE);
								resultLayout.setVisibility(View.GONE);
								progressLayout.setVisibility(View.GONE);
								connectDeviceLayout.setVisibility(View.GONE);
								deviceReadyView.setVisibility(View.GONE);
								blowingLayout.setVisibility(View.GONE);
								deviceAvailabilityLayout.setVisibility(View.GONE);
								readyAnimation();
								AnimationDrawable frameAnimation = (AnimationDrawable)initializingImage.getDrawable();
								frameAnimation.start();
							}
						});
					}
				}
				// The loop ended because a result is on screen: show that result and keep the
				// reset button disabled until a popup choice enables it again.
				if (bacResultShown) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							deviceAvailabilityLayout.setVisibility(View.GONE);
							connectDeviceLayout.setVisibility(View.GONE);
							deviceInitializingLayout.setVisibility(View.GONE);
							deviceReadyView.setVisibility(View.GONE);
							analysingLayout.setVisibility(View.GONE);
							resultLayout.setVisibility(View.VISIBLE);
							blowingLayout.setVisibility(View.GONE);
							uiIndicationForBAC();
							SoftKeyboardStateHelper.enableDisableView(resetButton, false);
						}
					});
				}					
			}
		});

		deviceStateThread.start();
	}

	/**
	 * Returns the frequency of the strongest FFT bin in the lower half of the spectrum, or 0.
	 * Input shorter than fftSize is zero-padded. Bin i maps to i * samplingRate / fftSize in
	 * integer arithmetic: at 44100 Hz, bin 167 gives 7364700 / 8192 = 899. Magnitudes are in
	 * decibels and the running maximum starts at 0, so a buffer whose bins are all at or below 0
	 * dB returns 0; a peak above MAX_FREQ also returns 0.
	 */
	private double fft(int fftSize, int samplingRate, float[] floatSamples)
	{
		double x_re[] = new double[fftSize];
		double x_im[] = new double[fftSize];
		double[] freqs = new double[fftSize];

		double[] magnitudes = new double[fftSize];
		double[] spectrum_ins = new double[fftSize];

		float samples[] = new float[fftSize];
		for(int i=0; i < fftSize; i++) {
			samples[i] = (i < floatSamples.length) ? floatSamples[i]: 0f ;
		}

		FFT fft = new FFT(fftSize, samplingRate);
		fft.forward(samples);

		float[] imag = fft.getImaginaryPart();
		float[] real = fft.getRealPart();

		double baseFreq = 0.0;
		double maxMagnitude = 0;

		for (int i = 0; i <= fftSize / 2; i++) {
			x_re[i] = real[i];
			x_im[i] = imag[i]; // imag and real array has a symmetry of results.
			// The result frequency is only in the first 0 to N/2 elements. All
			// other values are just the reflection (that's how FFT works)
			freqs[i] = (double) (i * samplingRate / fftSize); // the frequency of
			// the component is
			// i*sampleRate/fftSize
			magnitudes[i] = Math.log10(Math.sqrt(x_re[i] * x_re[i] + x_im[i] * x_im[i])) * 20;

			if (magnitudes[i] > maxMagnitude) {
				maxMagnitude = magnitudes[i];
				baseFreq = freqs[i]; // frequency with largest magnitude presumably is the base
			}
		}
		if(baseFreq > MAX_FREQ)
			return 0;		
		return baseFreq;
	}

	/**
	 * Scales each sample in the range -1 to 1 to a 16-bit value, so 1.0 becomes 32767.
	 */
	private void fillBufferSin(float[] samples) {
		playBuffer = new short[samples.length * 2];
		for (int i = 0; i < samples.length; i++)
			playBuffer[i] = (short) (samples[i] * 32767);		
	}
	
	/**
	 * Sets each sample to full scale by its sign; samples that are exactly zero, such as the first
	 * one, stay 0.
	 */
	private void fillBufferSquare(float[] samples) {
		playBuffer = new short[samples.length * 2];
		for (int i = 0; i < samples.length; i++) {
			if(samples[i] > 0f)
				playBuffer[i] = (short) (32767);
			else if(samples[i] < 0f)
				playBuffer[i] = (short) (-32767);
		}		
	}

	/**
	 * Runs the blow measurement once the device-state loop has seen its held tone. It resets the
	 * per-test state and then loops. Nothing is recorded until a reading between 840 and 860 Hz
	 * primes it; from then on each reading is stored and must be at least 810 Hz. About three
	 * seconds after priming, the highest stored reading is turned into bacValue.
	 */
	private void getFrequency() {	
		blowSeconds = 1;
		blowDeadline = 0;
		blowStartTime = 0L;
		bacValue = 0.0;
		tonePrimed = false;
		freqModels = new ArrayList<FreqModel>();
		blowTimeText = (TypefacedTextView) findViewById(R.id.txtBlowTime);
		nextBlowTickTime = 0L;
		blowingStarted = false;

		recordAudioThread = new Thread(new Runnable() {
			@Override
			public void run() {
				while(headsetPlugged && microphoneAvailable && !audioSuspended && !stopRequested) {
					samples = recordAudio();
					final double measuredFreq = fft(8192, SAMPPERSEC , samples);
					handler.post(new Runnable() {
						public void run() {
							frequencyText.setText(""+measuredFreq);
						}
					});	
					
					if(measuredFreq < 860.0 && measuredFreq > 840.0) 
						tonePrimed = true;
					
					// Checked on every pass, before and after priming. Returning here ends this
					// thread, and the new device-state thread shows the volume hint.
					if(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) < audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)) {
						deviceStateHandler();
						return;
					}
					
					// The first primed pass fixes a 3000 ms deadline. Each stored reading moves
					// blowStartTime to now, so the finish branch runs on the first pass after a
					// reading taken past the deadline.
					if(tonePrimed) {
						if(blowStartTime == 0) {
							blowStartTime = System.currentTimeMillis();
							nextBlowTickTime = blowStartTime + 1000L;
							blowDeadline = blowStartTime + 3000;
						}
						if(blowStartTime - blowDeadline > 0) {
							// Finishing. The test time is recorded, and the device-state loop
							// checks it next time. The analysing screen appears, and setting
							// bacResultShown there also ends any running device-state loop.
							if(blowRecorded) {
								PrileLixProperties.ALCOMETER_LAST_TEST_TIME = new Date();

								runOnUiThread( new Runnable() {
									@Override
									public void run() {
										blowingStarted = false;
										blowSeconds = 1;
										blowTimeText.setText(""+blowSeconds);

										deviceAvailabilityLayout.setVisibility(View.GONE);
										connectDeviceLayout.setVisibility(View.GONE);
										deviceInitializingLayout.setVisibility(View.GONE);
										deviceReadyView.setVisibility(View.GONE);
										analysingLayout.setVisibility(View.VISIBLE);
										bacResultShown = true;
										resultLayout.setVisibility(View.GONE);
										blowingLayout.setVisibility(View.GONE);
										animateOrange1(orangeFill1Image);
									}
								});

								// Highest stored reading; it stays 0 when there are none.
								double maxFreq = 0;
								if(freqModels != null && freqModels.size() > 0) {
									for(int i=0; i< freqModels.size(); i++) {
										FreqModel model = freqModels.get(i);
										if(model.getFreq() > maxFreq)
											maxFreq = model.getFreq();
									}
								}

								// BAC from the highest reading: readings within 10 Hz of 1000
								// count as 1000, and the offset above 1000 is rounded to the
								// nearest 20 Hz step, with a remainder of exactly 10 rounding
								// down. Each step is worth 0.0005. Example: 1215 Hz gives 215,
								// which is 10 steps with remainder 15, so 11 steps, 220 Hz and
								// 0.0055.
								if(maxFreq < 1010 && maxFreq > 990) 
									maxFreq = 1000.0;
								maxFreq = maxFreq - 1000.0;
								int diff = (int)(maxFreq/20);

								if((int)maxFreq%20 > 10)
									diff = diff + 1;

								maxFreq = (double) (diff * 20);

								roundedFreqOffset = maxFreq;								
								bacValue = (maxFreq/20) * 0.0005;
								
								// Values up to 0.009 become 0, and larger ones are multiplied by
								// 1.76. Example: 1390 Hz gives 380 Hz, 19 steps and 0.0095, then
								// 0.0095 * 1.76 = 0.01672.
								if(bacValue > 0.009)
									bacValue = bacValue + 0.76 * bacValue;
								else
									bacValue = 0.0;

								blowRecorded = false;

								// Lists every stored reading as text for the frequency dialog
								// built next; that dialog's item clicks do nothing.
								if(freqModels != null && freqModels.size() > 0) {
									freqItems = new String[freqModels.size()];
									for(int i=0; i< freqModels.size(); i++) {
										FreqModel model = freqModels.get(i);
										freqItems[i] = ""+model.getFreq();
									}
								}

								handler.post(new Runnable() {
									@Override
									public void run() {
										freqDialogBuilder = new AlertDialog.Builder(BreathalyzerActivitySquareWave.this);
										freqDialogBuilder.setTitle("Freq List");
										freqDialogBuilder.setCancelable(true);
										freqDialogBuilder.setItems(freqItems, new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
											}
										});	
										freqDialog = freqDialogBuilder.create();
									}
								});

								// After 3 s on the analysing screen, the result is shown. The
								// limit area comes from the JSON location stored under
								// kUSER_LOCATION, using countryCode and, when present, region_code
								// and region; bad JSON leaves the area at 0. The save popup
								// follows 2 s later unless the activity is finishing.
								analysingLayout.postDelayed(new Runnable() {
									@Override
									public void run() {
										deviceAvailabilityLayout.setVisibility(View.GONE);
										connectDeviceLayout.setVisibility(View.GONE);
										deviceInitializingLayout.setVisibility(View.GONE);
										deviceReadyView.setVisibility(View.GONE);
										analysingLayout.setVisibility(View.GONE);
										resultLayout.setVisibility(View.VISIBLE);
										blowingLayout.setVisibility(View.GONE);

										bacLimitAreaId = 0;
										String location = PreferenceManager.getDefaultSharedPreferences(BreathalyzerActivitySquareWave.this).getString("kUSER_LOCATION", null);
										if(location != null) {
											try {
												JSONObject jsonObject = new JSONObject(location);
												bacLimitAreaId = new BacLimitArea(BreathalyzerActivitySquareWave.this)
												.getBacLimitAreaID(jsonObject.getString("countryCode"), jsonObject.has("region_code") ? 
														jsonObject.getString("region_code") : "", jsonObject.has("region") ? jsonObject.getString("region") : ""); 
											} catch (JSONException e) {
												new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(BreathalyzerActivitySquareWave.this, e);
											}
										}

										uiIndicationForBAC();
										SoftKeyboardStateHelper.enableDisableView(resetButton, false);
										resultLayout.postDelayed(new Runnable() {
											@Override
											public void run() {
												if (!isFinishing()) {
													alocmeterAlertDialog();										
												}
											}
										}, 2000);									
									}
								}, 3000);
							}
							return;
						} else {
							// Each in-window reading is stored with a server-format timestamp, and
							// blowRecorded marks that the finishing step has data to work with.
							freqModels.add(new FreqModel(measuredFreq, PrileLixProperties.serverDateFormat.format(new Date())));
							blowStartTime = System.currentTimeMillis();
							blowRecorded = true;
							// Readings of 810 Hz and above keep the test going. The first such
							// reading shows the blowing screen and the bar cycle, and each one may
							// advance the seconds counter.
							if(measuredFreq >= 810.0) {
								if(!blowingStarted)
									runOnUiThread( new Runnable() {
										@Override
										public void run() {
											deviceAvailabilityLayout.setVisibility(View.GONE);
											connectDeviceLayout.setVisibility(View.GONE);
											deviceInitializingLayout.setVisibility(View.GONE);
											deviceReadyView.setVisibility(View.GONE);
											analysingLayout.setVisibility(View.GONE);
											resultLayout.setVisibility(View.GONE);
											blowingLayout.setVisibility(View.VISIBLE);
											barAnimating = false;
											blowingAnimation();
											blowingStarted = true;
										}
									});
								// Advances the counter by at most one second per pass, counted
								// from the first deadline, and caps it at 3. If passes lag,
								// nextBlowTickTime trails the clock and the counter catches up on
								// later passes.
								runOnUiThread( new Runnable() {
									@Override
									public void run() {
										long currentTime = System.currentTimeMillis();
										if ( currentTime > nextBlowTickTime )
										{
											blowSeconds ++;

											if(blowSeconds>=3)
												blowSeconds = 3;

											blowTimeText.setText(""+blowSeconds); 
											nextBlowTickTime += 1000;
										}
									}
								});
							} else {
								// Reading fell below the blow threshold: abort this test
								runOnUiThread( new Runnable() {
									@Override
									public void run() {
										deviceAvailabilityLayout.setVisibility(View.GONE);
										connectDeviceLayout.setVisibility(View.GONE);
										deviceInitializingLayout.setVisibility(View.VISIBLE);
										deviceReadyView.setVisibility(View.GONE);
										analysingLayout.setVisibility(View.GONE);
										resultLayout.setVisibility(View.GONE);
										blowingLayout.setVisibility(View.GONE);
										blowSeconds = 0;
										// With the volume below maximum, the device-state loop is
										// started again. Otherwise an error dialog appears, and
										// its OK button restarts the loop through the reset
										// broadcast.
										if(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) < audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)) {
											deviceStateHandler();
										} else {
											notificationAlertError(getResources().getString(R.string.ERROR_IN_BLOW));
										}
									}
								});
								// This thread ends here in both cases.
								return;
							}
						}
					}
				}
			}
		});	
		recordAudioThread.start();
	}

	/**
	 * Records one buffer with a fresh AudioRecord from the voice-recognition source and releases
	 * it before returning, so no recorder is held between passes. Samples are converted to floats
	 * without scaling and stay in the 16-bit range. When the read returns 0 or an error code, the
	 * static sample array keeps its previous contents and is returned as it is.
	 */
	private float[] recordAudio() {
		buffers   = new short[8192];

		audioRecord = new AudioRecord(MediaRecorder.AudioSource.VOICE_RECOGNITION, 
				SAMPPERSEC, 
				channelConfiguration,
				audioEncoding,
				buffersizebytes);

		audioRecord.startRecording();
		mSamplesRead = audioRecord.read(buffers, 0, buffersizebytes);
		if (mSamplesRead > 0)
		{
			sample = new float[mSamplesRead];
			for(int i=0 ; i < buffersizebytes && i < mSamplesRead; i++) 
			{
				sample[i] = (float)(buffers[i]);
			}					
		}	
		audioRecord.stop();
        audioRecord.release();
        audioRecord = null;
		return sample;	
	}

	/**
	 * Computes slideRightDistance on the next layout: half the ready view's width, less half the
	 * phone image's width, less 20 dp. Example: 720 px, 200 px and density 2 give 360 - 100 - 40 =
	 * 220 px.
	 */
	private void readyAnimation() {
		final View readyView = findViewById(R.id.llBDeviceReady);
		readyView.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
			@SuppressLint("NewApi")
			@Override
			public void onGlobalLayout() {
				readyView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				slideRightDistance = (int) ((readyView.getMeasuredWidth()/2) - 
						(mobileReadyImage.getMeasuredWidth()/2) - (20* CurrentStatus.displayDensity));
			}
		});
	}

	/**
	 * Shows the flag bitmap that CountryFlag builds for this context.
	 */
	@SuppressLint({ "NewApi", "NewApi" })
	private void setFlag(){
		final ImageView ivCountryFlag = (ImageView) findViewById(R.id.ivCountryFlag);
		Bitmap countryFlagBitmap = new CountryFlag().setFlag(BreathalyzerActivitySquareWave.this); 
		ivCountryFlag.setImageBitmap(countryFlagBitmap);
	}

	/**
	 * Starts the endless blow-now fade cycle, in which onAnimationEnd swaps fade-out and fade-in.
	 */
	private void textFadeAnim() {
		blowNowText.startAnimation(blowNowFadeOut);
	}

	/**
	 * Slides the blow image in from the left by the pipe's width over 2 s, ending at its laid-out
	 * position.
	 */
	public void airAnimation(View blowImage) {
		TranslateAnimation anim = new TranslateAnimation( -this.blowPipeWidth, 0, 0, 0);
		anim.setDuration(2000);
		anim.setFillEnabled(true);
		blowImage.setVisibility(View.VISIBLE);
		blowImage.startAnimation(anim);

		anim.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation arg0) {
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {
			}

			@Override
			public void onAnimationEnd(Animation arg0) {	
			}
		});
	}

	/**
	 * Shows the save popup at the bottom centre of the screen. btnNo just closes it.
	 * btnYesNotDrank, offered only when bacValue is 0, stores the reading with flag 1 and a diary
	 * entry. btnYesDrank stores it with flag 0 and moves to the add-drink screen. Each path clears
	 * bacResultShown and enables the reset button again.
	 */
	public void alocmeterAlertDialog(){
		popupInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		alcometerPopupView = popupInflater.inflate(R.layout.alcometer_alert, (ViewGroup)this.findViewById(R.id.alcometer_widget));
		// A popup left over from an earlier result is dismissed before the new one replaces it.
		if(alcometerPopup !=  null)
			alcometerPopup.dismiss();
		alcometerPopup = new PopupWindow(alcometerPopupView, (int)(300 * CurrentStatus.displayDensity),(int)(150 *  CurrentStatus.displayDensity), true);
		alcometerPopup.setWindowLayoutMode(0, 0);
		CurrentStatus.checkNGetDisplayMetrics(this);
		// runOnUiThread runs the show at once when called on the main thread, as it is from the
		// delayed result step.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				alcometerPopup.showAtLocation((View) BreathalyzerActivitySquareWave.this.findViewById(R.id.btnReset), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
		});

		LinearLayout btnNo = (LinearLayout) alcometerPopupView.findViewById(R.id.btnNo);
		btnNo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				bacResultShown = false;
				alcometerPopup.dismiss();
				SoftKeyboardStateHelper.enableDisableView(resetButton, true);
			}
		});

		LinearLayout btnNotDrank = (LinearLayout) alcometerPopupView.findViewById(R.id.btnYesNotDrank);
		btnNotDrank.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				PrileLixProperties.ICE_ALERT_SENT = false;
				bacResultShown = false;
				// The timestamp is formatted and then parsed back with dateFormat, so the stored
				// time keeps only what that format holds. A ParseException from the location
				// lookup leaves locationId null, and the save still goes on.
				Date userConsumedTime = new Date();
				String userConsumedDate = PrileLixProperties.dateFormat.format(userConsumedTime);
				UserAlcoholConsumedLocationFunction userAlcoLocation = new UserAlcoholConsumedLocationFunction();
				String locationId = null;
				try {
					locationId = userAlcoLocation.userAlcoholConsumedLocationId(userConsumedDate, BreathalyzerActivitySquareWave.this, null);
				} catch (ParseException e) {
					e.printStackTrace();
				}
				try{
					UserAlcometerBACModel model = new UserAlcometerBACModel(MeSession.currentUserModel.getU_id(), bacValue, PrileLixProperties.dateFormat.parse(userConsumedDate), 
							locationId, CurrentStatus.generateUuid(BreathalyzerActivitySquareWave.this), null, 1, bacLimitAreaId, breathalyserId);
					UserAlcometerBACBL BACbl = new UserAlcometerBACBL(BreathalyzerActivitySquareWave.this);
					int alcoMeterBACid = BACbl.insertUserAlcometerBAC(model);
					BACHelper.addBACrecords((float)bacValue, 1, BreathalyzerActivitySquareWave.this, model.getUuid(), 0);
					// A diary entry of type 3 is added only when the insert returned a positive
					// row id and no diary row exists yet for the reading's UUID; the sync service
					// starts only in that case too.
					if (alcoMeterBACid > 0){
						AlcoDiaryDetailsModel alcoDiaryModel = new AlcoDiaryDetailsModel(3, model.getUuid(), model.getConsumed_time(), model.getUser_id());
						int alcoDiaryRowID = new AlcoDiaryBL(BreathalyzerActivitySquareWave.this).getAlcoDiaryRowIDByUuid(model.getUuid());  
						if(alcoDiaryRowID == 0)
							new AlcoDiaryBL(BreathalyzerActivitySquareWave.this).addAlcoDiaryDetails(alcoDiaryModel);
						Intent intent = new Intent(BreathalyzerActivitySquareWave.this, PlatformSyncService.class);
						startService(intent);
					}
				}catch (NumberFormatException | ParseException e) {
					new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(BreathalyzerActivitySquareWave.this, e);
				}
				alcometerPopup.dismiss();
				SoftKeyboardStateHelper.enableDisableView(resetButton, true);
			}
		});

		// btnYesNotDrank is hidden for any non-zero reading.
		if (bacValue != 0.0)
			btnNotDrank.setVisibility(View.GONE);

		LinearLayout btnDrank = (LinearLayout) alcometerPopupView.findViewById(R.id.btnYesDrank);
		btnDrank.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stores the reading with flag 0, keeps its row id in ALCOMETER_BAC_ROW_ID and
				// starts the sync service. A parse failure skips the save, but the nudge still
				// runs and AddDrinkSingleTouchActivity still opens with diary=1 while this screen
				// closes.
				PrileLixProperties.ICE_ALERT_SENT = false;
				bacResultShown = false;
				Date userConsumedTime = new Date();
				String userConsumedDate1 = PrileLixProperties.dateFormat.format(userConsumedTime);
				
				UserAlcoholConsumedLocationFunction userAlcoLocation = new UserAlcoholConsumedLocationFunction();
				String locationId = null;
				try {
					locationId = userAlcoLocation.userAlcoholConsumedLocationId(userConsumedDate1, BreathalyzerActivitySquareWave.this, null);
				} catch (ParseException e) {
					e.printStackTrace();
				}
				try{
					UserAlcometerBACModel model = new UserAlcometerBACModel(MeSession.currentUserModel.getU_id(), bacValue, PrileLixProperties.dateFormat.parse(userConsumedDate1), 
							locationId, CurrentStatus.generateUuid(BreathalyzerActivitySquareWave.this), null, 0, bacLimitAreaId, breathalyserId);
					UserAlcometerBACBL BACbl = new UserAlcometerBACBL(BreathalyzerActivitySquareWave.this);
					int row_id = BACbl.insertUserAlcometerBAC(model);
					BACHelper.addBACrecords((float)bacValue, 1, BreathalyzerActivitySquareWave.this, model.getUuid(), 0);
					PrileLixProperties.ALCOMETER_BAC_ROW_ID = row_id;
					Intent intent = new Intent(BreathalyzerActivitySquareWave.this, PlatformSyncService.class);
					startService(intent);
				} catch (NumberFormatException | ParseException e) {
					new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(BreathalyzerActivitySquareWave.this, e);
				}
				new NudgeFunctions().EmotionalNudge(BreathalyzerActivitySquareWave.this, new Date());
				Intent intent = new Intent(BreathalyzerActivitySquareWave.this, AddDrinkSingleTouchActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.putExtra("diary", 1);
				startActivity(intent);
				finish();
				alcometerPopup.dismiss();
				SoftKeyboardStateHelper.enableDisableView(resetButton, true);
			}
		});	
	}

	@Override
	public boolean enableHomeIconActionSlidingMenu() {
		return true;
	}

	@Override
	public Class<?> setSlidingMenu() {
		return SlidingMenuBuilderConcrete.class;
	}

	/**
	 * Slides the pipe in from the right by its own width over 1 s and holds it at rest.
	 */
	public void blowPipeAnimation(View blowPipeImage) {
		TranslateAnimation anim = new TranslateAnimation( this.blowPipeWidth, 0, 0, 0);
		anim.setDuration(1000);
		anim.setFillAfter(true);
		blowPipeImage.startAnimation(anim);
		blowPipeImage.setVisibility(View.VISIBLE);

		anim.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation arg0) {
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {
			}

			@Override
			public void onAnimationEnd(Animation arg0) {
			}
		});
	}

	/**
	 * Slides the face in from the left by its own width. When that ends, the air stream starts
	 * through airAnimation after ivBlow is looked up again.
	 */
	public void faceAnimation(View faceImage) {
		TranslateAnimation anim = new TranslateAnimation( -this.faceWidth, 0, 0, 0);
		anim.setDuration(1000);
		anim.setFillAfter(true);
		faceImage.startAnimation(anim);
		faceImage.setVisibility(View.VISIBLE);

		anim.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation arg0) {
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {
			}

			@Override
			public void onAnimationEnd(Animation arg0) {		
				blowImage = (ImageView) findViewById(R.id.ivBlow);
				airAnimation(blowImage);
			}
		});		
	}

	/**
	 * Alternates the two blow-now animations: the end of each one starts the other.
	 */
	@Override
	public void onAnimationEnd(Animation animation) {
		if(animation == blowNowFadeOut) {
			blowNowText.startAnimation(blowNowFadeIn);
		} else if (animation == blowNowFadeIn) {
			blowNowText.startAnimation(blowNowFadeOut);
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {	
	}

	@SuppressLint("NewApi")
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Binds every view once; listeners that depend on prefs are attached in onResume.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		CurrentStatus.checkNGetDisplayMetrics(this);
		// On screens up to 480 px high, the title bar and status bar are dropped;
		// requestWindowFeature has to come before setContentView.
		if (CurrentStatus.displayHeight <= 480){
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}

		setContentView(R.layout.prilelix_breathalyzer);

		PrileLixProperties.APP_PACKAGE = getApplicationContext().getPackageName();
		// Switches the dashboard to purple only when the package name differs from APP_ID_PRILELIX
		// and matches APP_ID_SDAAT, ignoring case.
		if(!PrileLixProperties.APP_PACKAGE.equalsIgnoreCase(getResources().getString(R.string.APP_ID_PRILELIX))
				&& PrileLixProperties.APP_PACKAGE.equalsIgnoreCase(getResources().getString(R.string.APP_ID_SDAAT))) {
			((RelativeLayout) findViewById(R.id.rlDashboard)).setBackgroundResource(R.color.purple_dashboard);
		}
		
		new GoogleAnalyticsTracking().googleAnalyticsActivityTracking(this, null, "BREATHALYSER SCREEN");   	

		// Lifts StrictMode's thread checks, so disk and network calls on the main thread are not
		// flagged.
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());

		// The screen stays on for the whole test.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		CurrentStatus.checkNGetDisplayMetrics(this);
		getWindow().setFormat(PixelFormat.UNKNOWN);  

		ImageButton backButton=(ImageButton)findViewById(R.id.ibHome);
		backButton.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v){
				onBackPressed();					
			}
		});

		frequencyText = (TypefacedTextView) findViewById(R.id.txtFrequecy);

		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		jackPinLayout = (LinearLayout) findViewById(R.id.llJackPin);
		jackPinImage = (ImageView) findViewById(R.id.ivJackPin);

		deviceRelativeLayout = (RelativeLayout) findViewById(R.id.rlBreathalyzerDevice);
		mobileAnimationImage = (ImageView) findViewById(R.id.ivMobileAnimation);
		mobileNormalImage = (ImageView) findViewById(R.id.ivMobileNormal);
		volumeInfoLayout = (LinearLayout) findViewById(R.id.llVolumeInfo);

		locationText = (TypefacedTextView) findViewById(R.id.txtLocation);
		bacLimitText = (TypefacedTextView) findViewById(R.id.txtBACLimit);
		bacLimitByLocationText = (TypefacedTextView) findViewById(R.id.txtBACLimitByLocation);
		lineView = (View) findViewById(R.id.lineView);

		mobileLayout = (RelativeLayout) findViewById(R.id.rlMobile);
		deviceAvailableButton = (TypefacedButton) findViewById(R.id.btnDeviceAvailable);
		noDeviceButton = (TypefacedButton) findViewById(R.id.btnNoDevice);
		purchaseButton = (TypefacedButton) findViewById(R.id.btnPurchase);
		initializingImage = (ImageView) findViewById(R.id.ivInitialyzing);
		initializingImageAlt = (ImageView) findViewById(R.id.ivInitialyzing1);
		RelativeLayout rlMobileReady = (RelativeLayout) findViewById(R.id.rlBreathalyzerDeviceReady);
		mobileReadyImage = (ImageView) findViewById(R.id.ivMobileReady);

		faceImage = (ImageView) findViewById(R.id.ivFace);
		blowImage = (ImageView) findViewById(R.id.ivBlow);
		blowPipeImage = (ImageView) findViewById(R.id.ivBlowPipe);
		deviceReadyLayout = (LinearLayout) findViewById(R.id.llBreathalyzerDeviceReady);
		orangeFill1Image = (ImageView) findViewById(R.id.ivOrangeFill1);
		orangeFill2Image = (ImageView) findViewById(R.id.ivOrangeFill2);
		redFillImage = (ImageView) findViewById(R.id.ivRedFill);

		resultLayout = (LinearLayout) findViewById(R.id.llResult);
		RelativeLayout rlBACCircle = (RelativeLayout) findViewById(R.id.rlBACCircle);
		bacValueText = (TypefacedTextView) findViewById(R.id.txtBACVal);
		bacRedImage = (ImageView) findViewById(R.id.ivBACRed);
		bacInfoText = (TypefacedTextView) findViewById(R.id.txtBACInfo);

		RelativeLayout rlBlowingAnimation = (RelativeLayout) findViewById(R.id.rlBlowingAnimation);
		barRaiseImage = (ImageView) findViewById(R.id.ivBarRaise);

		blowNowText = (TypefacedTextView) findViewById(R.id.txtBlowNow);

		progressLayout = (LinearLayout) findViewById(R.id.progressView);
		userLocationLayout = (LinearLayout) findViewById(R.id.llUserLocation);

		deviceAvailabilityLayout = (LinearLayout) findViewById(R.id.llDeviceAvailability);
		connectDeviceLayout = (LinearLayout) findViewById(R.id.llConnectDevice);
		deviceInitializingLayout = (LinearLayout) findViewById(R.id.llDeviceInitializing);
		deviceReadyView = (RelativeLayout) findViewById(R.id.rlDeviceReady);

		analysingLayout = (RelativeLayout) findViewById(R.id.rlAnalysing);
		blowingLayout = (RelativeLayout) findViewById(R.id.rlBlowing);
		blowTimeText = (TypefacedTextView) findViewById(R.id.txtBlowTime);

		originalRingerMode = audioManager.getRingerMode();
		blowNowFadeIn = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.blownow_fade_in);
		blowNowFadeOut = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.blownow_fade_out);
		blowNowFadeIn.setAnimationListener(this);
		blowNowFadeOut.setAnimationListener(this);
		
		new loadLocation().execute();
		final ToggleButton tglBreathalyser = (ToggleButton) findViewById(R.id.toggleButton1);
		final ImageView ivConnect = (ImageView) findViewById(R.id.ivConnectIcon);
		tglBreathalyser.setVisibility(View.VISIBLE);
		ivConnect.setVisibility(View.GONE);
		tglBreathalyser.setChecked(false);
		tglBreathalyser.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					useSineWave = false;
				} else {
					useSineWave = true;
				}
			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Restores the ringer mode recorded in onCreate.
		audioManager.setRingerMode(originalRingerMode);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The menu key is consumed and does nothing; other keys go to the base class.
		switch (keyCode) {
		case KeyEvent.KEYCODE_MENU:
			return true;
		default:
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void onPause() {
		Log.e(logTag, "Pause");
		super.onPause();
		// Clearing the plug flags first lets the tone and record loops end, so stopAudioThread's
		// joins can return. The join runs on the main thread and waits for the current record pass
		// to finish.
		headsetPlugged = false;
		microphoneAvailable = false;
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, 0);
		stopAudioThread();
		// Both receivers are registered in onResume.
		unregisterReceiver(receiver);
		unregisterReceiver(deviceStateReceiver);
	}

	/**
	 * Each resume resets the screen to the progress spinner, reloads the stored availability and
	 * registers both receivers. ACTION_HEADSET_PLUG is a sticky broadcast, so registering delivers
	 * the current plug state at once; when the accessory is already in, that starts the tone and
	 * the device-state loop.
	 */
	@Override
	protected void onResume() {
		super.onResume();	
		hideMenuOnResume();

		prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());	
		deviceAvailable = prefs.getBoolean(PrileLixProperties.BREATHALYSER_AVAILABILITY, false);

		progressLayout.setVisibility(View.VISIBLE);
		((AnimationDrawable)initializingImageAlt.getDrawable()).start();
		connectDeviceLayout.setVisibility(View.GONE);
		deviceInitializingLayout.setVisibility(View.GONE);
		deviceReadyView.setVisibility(View.GONE);
		analysingLayout.setVisibility(View.GONE);
		resultLayout.setVisibility(View.GONE);
		blowingLayout.setVisibility(View.GONE);
		deviceAvailabilityLayout.setVisibility(View.GONE);
		MeSession.checkNGetCurrentUser(this.getApplicationContext());

		IntentFilter intenFilterReceiver = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
		registerReceiver(receiver, intenFilterReceiver);
		IntentFilter deviceStateReceiverFilter = new IntentFilter(deviceStateReceiverIntent);
		registerReceiver(deviceStateReceiver, deviceStateReceiverFilter);

		// A result shown before the pause is shown again with its values instead of starting a new
		// test.
		if(bacResultShown) {
			deviceAvailabilityLayout.setVisibility(View.GONE);
			connectDeviceLayout.setVisibility(View.GONE);
			deviceInitializingLayout.setVisibility(View.GONE);
			deviceReadyView.setVisibility(View.GONE);
			analysingLayout.setVisibility(View.GONE);
			resultLayout.setVisibility(View.VISIBLE);
			blowingLayout.setVisibility(View.GONE);
			progressLayout.setVisibility(View.GONE);
			uiIndicationForBAC();
			SoftKeyboardStateHelper.enableDisableView(resetButton, false);
		} else if(!headsetPlugged && !microphoneAvailable){
			deviceAvailabilityLayout.postDelayed(new Runnable() {
				@Override
				public void run() {
					deviceWaitExpired = true;
					if(!headsetPlugged && !microphoneAvailable){
						if(!deviceAvailable) {
							progressLayout.setVisibility(View.GONE);
							deviceAvailabilityLayout.setVisibility(View.VISIBLE);
							connectDeviceLayout.setVisibility(View.GONE);
							deviceInitializingLayout.setVisibility(View.GONE);
							deviceReadyView.setVisibility(View.GONE);
							analysingLayout.setVisibility(View.GONE);
							resultLayout.setVisibility(View.GONE);
							blowingLayout.setVisibility(View.GONE);
						} else {
							bacResultShown = false;
							deviceAvailabilityLayout.setVisibility(View.GONE);
							connectDeviceLayout.setVisibility(View.VISIBLE);
							connectAnimation(deviceRelativeLayout);
							deviceInitializingLayout.setVisibility(View.GONE);
							deviceReadyView.setVisibility(View.GONE);
							analysingLayout.setVisibility(View.GONE);
							resultLayout.setVisibility(View.GONE);
							blowingLayout.setVisibility(View.GONE);	
							progressLayout.setVisibility(View.GONE);
						}
					}
				}
			}, 3000);
		}

		// Reset clears the readings and shows the connect screen if the accessory is out or audio
		// is suspended. It always broadcasts the restart action, so the loops are joined and the
		// device-state loop starts again.
		resetButton = (TypefacedButton) findViewById(R.id.btnReset);
		resetButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				freqModels.clear();
				freqItems=null;
				System.gc();

				if(!headsetPlugged || !microphoneAvailable || audioSuspended) {
					deviceAvailabilityLayout.setVisibility(View.GONE);
					audioManager.setRingerMode(originalRingerMode);
					connectDeviceLayout.setVisibility(View.VISIBLE);
					connectAnimation(deviceRelativeLayout);
					deviceInitializingLayout.setVisibility(View.GONE);
					deviceReadyView.setVisibility(View.GONE);
					analysingLayout.setVisibility(View.GONE);
					resultLayout.setVisibility(View.GONE);
					blowingLayout.setVisibility(View.GONE);
				}
				Intent intent = new Intent(deviceStateReceiverIntent);
				sendBroadcast(intent);
			}
		});

		ImageButton menuButton=(ImageButton)findViewById(R.id.ibMenu);
		menuButton.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v){
				toggleMenu();
			}
		});

		LinearLayout llMenu=(LinearLayout)findViewById(R.id.llMenu);
		llMenu.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v){
				toggleMenu();
			}
		});

		// Opens the store page only when the isNetwork preference is true; otherwise it shows the
		// network settings dialog.
		purchaseButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				prefs = PreferenceManager.getDefaultSharedPreferences(BreathalyzerActivitySquareWave.this);
				if (prefs.getBoolean("isNetwork", false)){
					Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.breathalyser-store.example/pre-order/"));
					startActivity(webIntent);
				}else{
					NetworkSettings.networkCheckingDialogBox(BreathalyzerActivitySquareWave.this);
				}
			}
		});

		// Stores that the user has an accessory, so later resumes and stopAudioThread go straight
		// to the connect animation.
		deviceAvailableButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				deviceAvailableSelected = true;
				Editor editor = prefs.edit();
				editor.putBoolean(PrileLixProperties.BREATHALYSER_AVAILABILITY, true);
				editor.commit();				

				deviceAvailabilityLayout.setVisibility(View.GONE);
				connectDeviceLayout.setVisibility(View.VISIBLE);
				mobileAnimationImage.setVisibility(View.GONE);
				mobileNormalImage.setVisibility(View.VISIBLE);
				analysingLayout.setVisibility(View.GONE);
				connectAnimation(deviceRelativeLayout);
				blowingLayout.setVisibility(View.GONE);
			}
		});

		// Returns to ACHomeActivity and closes this screen.
		noDeviceButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {				
				Intent intent = new Intent(BreathalyzerActivitySquareWave.this, ACHomeActivity.class);
				startActivity(intent);
				finish();
			}
		});		
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * Every touch is consumed.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		event.getAction();
		return true;
	}

	/**
	 * Sets stopRequested so that both loops exit, and waits on the calling thread for them.
	 * stopRequested is cleared afterwards so the next loop can run.
	 */
	public void resetAlcoMeter() {
		stopRequested = true;
		try {
			// Only a live thread is joined and its reference dropped; a finished one is left as it
			// is. Both joins block the caller, which is the main thread when called from
			// DeviceStateHandlerReceiver, until the loops notice the flag at the end of a record
			// pass.
			if(deviceStateThread != null) {
				if(deviceStateThread.isAlive()) {
					deviceStateThread.join();
					deviceStateThread = null;
				}	
			}			

			if(recordAudioThread != null) {
				if(recordAudioThread.isAlive()) {
					recordAudioThread.join();
					recordAudioThread = null;
				}	
			}
			stopRequested = false;
		} catch (InterruptedException e) {
			// If interrupted, stopRequested stays set and both loops keep exiting at once until
			// something clears it.
			new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(this, e);
		}
	}

	/**
	 * Slides the view right by slideRightDistance over 1 s without holding the end position.
	 */
	public void slideDeviceToParentRight(View parentLayout) {
		TranslateAnimation anim = new TranslateAnimation( 0, slideRightDistance, 0, 0);
		anim.setDuration(1000);
		anim.setFillAfter(false);

		parentLayout.startAnimation(anim);
		parentLayout.setVisibility(View.VISIBLE);

		anim.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {		
			}
		});
	}

	/**
	 * Second half of the phone bob: the phone moves down by halfParentHeight, then the normal
	 * phone image replaces the animated one.
	 */
	public void slideMobileToBottom(View mobileImage) {
		TranslateAnimation anim = new TranslateAnimation( 0, 0, zeroOffset, halfParentHeight);
		anim.setDuration(1000);
		anim.setFillAfter(true);

		mobileImage.startAnimation(anim);
		mobileImage.setVisibility(View.VISIBLE);

		anim.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				mobileAnimationImage.setVisibility(View.GONE);
				mobileNormalImage.setVisibility(View.VISIBLE);

			}
		});
	}

	/**
	 * Same slide as slideDeviceToParentRight. When it ends, the ready screen appears and the
	 * blow-now fade and the face and pipe animations start.
	 */
	public void slideMobileToParentRight(View parentLayout) {
		TranslateAnimation anim = new TranslateAnimation( 0, slideRightDistance, 0, 0);
		anim.setDuration(1000);
		anim.setFillAfter(false);

		parentLayout.startAnimation(anim);
		parentLayout.setVisibility(View.VISIBLE);

		anim.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {		
				deviceAvailabilityLayout.setVisibility(View.GONE);
				connectDeviceLayout.setVisibility(View.GONE);
				deviceInitializingLayout.setVisibility(View.GONE);
				deviceReadyView.setVisibility(View.VISIBLE);
				textFadeAnim();
				blowAnimation();
			}
		});
	}

	/**
	 * Shows the animated phone and slides it up from halfParentHeight to its place; 500 ms later
	 * it calls slideMobileToBottom.
	 */
	public void slideMobileToTop(final View view) {
		mobileAnimationImage.setVisibility(View.VISIBLE);
		mobileNormalImage.setVisibility(View.GONE);
		TranslateAnimation anim = new TranslateAnimation( 0, 0, halfParentHeight, zeroOffset);
		anim.setDuration(1000);
		anim.setFillAfter(true);

		view.startAnimation(anim);
		view.setVisibility(View.VISIBLE);

		anim.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						slideMobileToBottom(view);
					}
				}, 500);
			}
		});
	}

	/**
	 * Part of the connect loop: slideToBottom leads to slideParentBottom and slideMobileToTop; 500
	 * ms later come slideParentTop and slideToTop, and 500 ms after that slideToBottom runs again.
	 * The cycle has no end condition.
	 */
	public void slideParentBottom(final View relativeLayout) {
		TranslateAnimation anim = new TranslateAnimation( 0, 0, 0, parentSlideDistance);
		anim.setDuration(1000);
		anim.setFillAfter(true);
		relativeLayout.startAnimation(anim);
		anim.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {		
				// Waits 500 ms before the return slide.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						slideParentTop(relativeLayout);
						slideToTop(jackPinImage);
					}
				}, 500);
			}
		});
	}

	public void slideParentTop(View relativeLayout) {
		TranslateAnimation anim = new TranslateAnimation( 0, 0, parentSlideDistance, 0);
		anim.setDuration(1000);
		anim.setFillAfter(true);

		relativeLayout.startAnimation(anim);

		anim.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {
			}
		});
	}

	/**
	 * Drops the pin from slideStartY to slideEndY in 500 ms, then moves the device down and starts
	 * the phone bob.
	 */
	public void slideToBottom(View view) {
		TranslateAnimation anim = new TranslateAnimation( 0, 0, slideStartY, slideEndY);
		anim.setDuration(500);
		anim.setFillAfter(true);

		view.startAnimation(anim);
		view.setVisibility(View.VISIBLE);

		anim.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {		
				slideParentBottom(deviceRelativeLayout);
				slideMobileToTop(mobileAnimationImage);
			}
		});
	}

	public void slideToTop(final View view) {
		TranslateAnimation anim = new TranslateAnimation( 0, 0, slideEndY, slideStartY);
		anim.setDuration(1000);
		anim.setFillAfter(true);

		view.startAnimation(anim);
		view.setVisibility(View.VISIBLE);

		anim.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						slideToBottom(view);
					}
				}, 500);
			}
		});
	}

	/**
	 * Joins the tone thread, stops the track and joins the record thread on the calling thread;
	 * the shown callers clear headsetPlugged or microphoneAvailable first so the tone loop can
	 * end. The UI is then reset on the main thread. A visible result stays and stopRequested is
	 * raised. Otherwise the ringer mode is restored, stopRequested is cleared, and the connect
	 * animation or the availability question appears, depending on the stored availability.
	 */
	public void stopAudioThread() {
		try {
			if(generateAudioThread != null) {
				if(generateAudioThread.isAlive()) {
					generateAudioThread.join();
					generateAudioThread = null;
				}
				stopTrack();
			}			

			if(recordAudioThread != null) {
				if(recordAudioThread.isAlive()) {
					recordAudioThread.join();
					recordAudioThread = null;
				}	
			}	
		} catch (InterruptedException e1) {
			new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(this, e1);
		}	

		handler.post(new Runnable() {		
			@Override
			public void run() {
				deviceAvailabilityLayout.setVisibility(View.GONE);
				deviceInitializingLayout.setVisibility(View.GONE);
				deviceReadyView.setVisibility(View.GONE);
				blowingLayout.setVisibility(View.GONE);
				blowImage.setVisibility(View.GONE);

				if(resultLayout.getVisibility() == View.VISIBLE) {
					resultLayout.setVisibility(View.VISIBLE);
					connectDeviceLayout.setVisibility(View.GONE);
					stopRequested = true;				
				} else {
					audioManager.setRingerMode(originalRingerMode);
					resultLayout.setVisibility(View.GONE);
					stopRequested = false;
					deviceAvailable = prefs.getBoolean(PrileLixProperties.BREATHALYSER_AVAILABILITY, false);
					if(deviceAvailable) {
						audioManager.setRingerMode(originalRingerMode);
						connectDeviceLayout.setVisibility(View.VISIBLE);
						connectAnimation(deviceRelativeLayout);
					} else {
						deviceAvailabilityLayout.setVisibility(View.VISIBLE);
					}	
				}
			}
		});
	}

	/**
	 * Stops and releases the track only while it is initialized and playing; a paused or stopped
	 * track is left as it is.
	 */
	public void stopTrack() {
		if (audioTrack != null) {			
			if (audioTrack.getState() == AudioTrack.STATE_INITIALIZED && audioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
				audioTrack.stop();
				audioTrack.release();		        
				audioTrack = null;
			}
		}
	}
	
	/**
	 * The global layout listener removes itself on its first pass, and bacIndicationPending makes
	 * each call act only once.
	 */
	public void uiIndicationForBAC() {
		bacIndicationPending = true;
		final View circleView = findViewById(R.id.rlBACCircle);
		circleView.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
			@SuppressLint("NewApi")
			@Override
			public void onGlobalLayout() {
				circleView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				if(bacIndicationPending){
					bacIndicationPending = false;
					bacValueText.setText(PrileLixProperties.alcometerBACformat.format(bacValue) + " %");	
					userLocationLayout.setVisibility(View.VISIBLE);
					setFlag();
					MeSession.checkNGetCurrentUser(BreathalyzerActivitySquareWave.this);

					BacLimitArea bacLimitAreaObj = new BacLimitArea(BreathalyzerActivitySquareWave.this);
					BACLimitByAreaModel bacLimitByAreaModel = bacLimitAreaObj.getBacLimitByID(bacLimitAreaId);
					// When a limit area is found, its region and its over-21 and under-21 limits
					// are shown. Otherwise the location row and line are hidden and only the
					// reading is shown.
					if(bacLimitByAreaModel != null) {
						locationText.setText(bacLimitByAreaModel.getRegion());
						lineView.setVisibility(View.VISIBLE);
						bacLimitText.setText(getResources().getString(R.string.USER_BAC_LIMIT_INFO_1) + " " + PrileLixProperties.alcometerBACformat.format(bacValue) + "% ");
						bacLimitByLocationText.setVisibility(View.VISIBLE); 
						bacLimitByLocationText.setText(getResources().getString(R.string.USER_BAC_LIMIT_INFO_2) + " " + bacLimitByAreaModel.getRegion() + " " + 
								getResources().getString(R.string.USER_BAC_LIMIT_INFO_3) + " " + bacLimitByAreaModel.getBac_over_21()  + " " +
								getResources().getString(R.string.USER_BAC_LIMIT_INFO_4) + " " + bacLimitByAreaModel.getBac_under_21() + " " + getResources().getString(R.string.USER_BAC_LIMIT_INFO_5));
					} else {
						userLocationLayout.setVisibility(View.GONE);
						bacLimitByLocationText.setVisibility(View.GONE);
						lineView.setVisibility(View.GONE);
						bacLimitText.setText(getResources().getString(R.string.USER_BAC_LIMIT_INFO_1) + " " + PrileLixProperties.alcometerBACformat.format(bacValue) + "% ");
					}
					
					// The red fill height is the BAC as a share of 0.15, capped at 100 %, applied
					// to the circle height less 20 dp. Example: 0.01672 gives 11 %, and a 400 px
					// circle at density 2 gives 360 px, so the fill is 39 px. Heights under 10 px
					// are raised to 20 dp.
					int percent = (int) ((bacValue/0.15)*100);
					percent = percent > 100 ? 100 : percent;

					float circleHeight = circleView.getHeight() - 20*CurrentStatus.displayDensity;
					int percentHeight = (int) (percent*circleHeight/100);

					if(percentHeight < 10)
						percentHeight = (int) (20 * CurrentStatus.displayDensity);

					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, percentHeight);
					bacRedImage.setLayoutParams(lp);

					// bacValue is either 0 or at least 0.01672 after the cut-off in getFrequency,
					// so any reading that survives the cut-off shows the over-limit message.
					if(bacValue > 0.000f){
						bacInfoText.setText(R.string.EXCEED_BAC_LIMIT_MSG);
						bacInfoText.setTextColor(getResources().getColor(R.color.redEnd));
					} else{
						bacInfoText.setText(R.string.YOU_R_SOBER_MSG);
						bacInfoText.setTextColor(getResources().getColor(R.color.greenEnd));
					}
					bacRedImage = (ImageView) findViewById(R.id.ivBACRed);
					animateBAC(bacRedImage);
				}
			}
		});
	}

	/**
	 * Bar cycle: the bar rises from barHeight to rest in 900 ms, dips by a fifth of the height,
	 * returns, dips by a third, returns, and repeats from the first dip. Example: a barHeight of
	 * 300 px gives dips of 60 and 100 px.
	 */
	public void animateBarRaise(final View view) {

		TranslateAnimation anim = new TranslateAnimation( 0, 0, barHeight, 0);
		anim.setDuration(900);
		anim.setFillAfter(false);

		view.startAnimation(anim);

		anim.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				animateBarRaiseDown(view);
			}
		});		
	}

	public void animateBarRaiseDown(final View view) {
		TranslateAnimation anim = new TranslateAnimation( 0, 0, 0, barHeight/5);
		anim.setDuration(500);
		anim.setFillAfter(false);

		view.startAnimation(anim);

		anim.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				animateBarRaiseDown1(view);
			}
		});
	}

	public void animateBarRaiseDown1(final View view) {
		TranslateAnimation anim = new TranslateAnimation( 0, 0, barHeight/5, 0);
		anim.setDuration(500);
		anim.setFillAfter(false);

		view.startAnimation(anim);

		anim.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				animateBarRaiseDown2(view);
			}
		});
	}

	public void animateBarRaiseDown2(final View view) {
		TranslateAnimation anim = new TranslateAnimation( 0, 0, 0, barHeight/3);
		anim.setDuration(500);
		anim.setFillAfter(false);

		view.startAnimation(anim);

		anim.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				animateBarRaiseDown3(view);
			}
		});
	}

	public void animateBarRaiseDown3(final View view) {
		TranslateAnimation anim = new TranslateAnimation( 0, 0, barHeight/3, 0);
		anim.setDuration(500);
		anim.setFillAfter(false);

		view.startAnimation(anim);

		anim.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				animateBarRaiseDown(view);
			}
		});
	}

	/**
	 * Analysing fill cycle: the first orange fill leads to the red fill, which then alternates
	 * with the second orange fill. The second orange hides itself each time before red runs again.
	 */
	public void animateOrange1(final View view) {
		Animation fillAnimation = AnimationUtils.loadAnimation(this, R.anim.bottom_up);
		view.startAnimation(fillAnimation);
		view.setVisibility(View.VISIBLE);

		fillAnimation.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				animateRed(redFillImage);
			}
		});
	}

	public void animateOrange2(final View view) {
		Animation fillAnimation = AnimationUtils.loadAnimation(this, R.anim.bottom_up);
		view.startAnimation(fillAnimation);
		view.setVisibility(View.VISIBLE);

		fillAnimation.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				orangeFill2Image.setVisibility(View.GONE);
				animateRed(redFillImage);
			}
		});
	}

	public void animateRed(final View view) {
		Animation fillAnimation = AnimationUtils.loadAnimation(this, R.anim.bottom_up);
		view.startAnimation(fillAnimation);
		view.setVisibility(View.VISIBLE);

		fillAnimation.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				animateOrange2(orangeFill2Image);
			}
		});
	}

	/**
	 * Plays the shake animation once on the red fill.
	 */
	public void animateBAC(View bacImage) {
		Animation shake = AnimationUtils.loadAnimation(this, R.anim.bac_shake);
		bacImage.startAnimation(shake);
	}

	/**
	 * Opens a streaming mono 16-bit track at the native rate with the minimum buffer size and
	 * starts it. playTone then uses that same size as its sample count.
	 */
	public void audioTrackInitialize() {
		Log.d(logTag, "Audio Track Initialized");

		audioBufferSize = AudioTrack.getMinBufferSize(
				sampleRate, AudioFormat.CHANNEL_OUT_MONO,
				AudioFormat.ENCODING_PCM_16BIT);

		audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate,
				AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT,
				audioBufferSize, AudioTrack.MODE_STREAM);
		audioTrack.play();		
	}

	/**
	 * Starts the tone thread. It raises the music volume to maximum, builds one buffer of the
	 * output wave, and writes that buffer repeatedly.
	 */
	void playTone(final float toneFreq) {
		generateAudioThread = new Thread(new Runnable() {
			public void run() {
				android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_DISPLAY);
				// Forces media volume to maximum, with FLAG_SHOW_UI showing the volume UI. currentVolume
				// is put back on unplug and in onPause.
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC),AudioManager.FLAG_SHOW_UI);
				audioTrackInitialize();
				int bufferSize = audioBufferSize;
				float samples[] = new float[bufferSize];
				// Each sample advances 2π·18000/sampleRate radians. At 48000 Hz that is about 2.36
				// rad per sample, so one cycle spans about 2.67 samples.
				for (int i = 0; i < bufferSize; i++){
					samples[i] = (float) (amplitude * Math.sin(2 * Math.PI * i / (sampleRate/freqOfTone)));
				}

				if(useSineWave)
					fillBufferSin(samples);
				else
					fillBufferSquare(samples);

				// Blocking writes pace the loop. It ends only when the plug flags are cleared or
				// audio is suspended, not on stopRequested.
				while(headsetPlugged && microphoneAvailable && !audioSuspended) {
					audioTrack.write(playBuffer, 0, bufferSize);
				}
			}
		});
		generateAudioThread.start();
	}

	/**
	 * Reacts to headset plug broadcasts. State 1 with a microphone starts the tone and the
	 * device-state loop and lowers a ringer louder than vibrate. State 0, or no microphone,
	 * restores ringer and volume, clears the plug flags, joins the device-state thread on the main
	 * thread, and resets through stopAudioThread. Any other combination restarts the device-state
	 * loop.
	 */
	private class HeadsetStateNativeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			headsetExtras = intent.getExtras();		
			if (headsetExtras.getInt("state") == 1 && headsetExtras.getInt("microphone") > 0) {
				headsetPlugged = true;
				microphoneAvailable = true;

				if(!audioSuspended) {
					if(originalRingerMode > AudioManager.RINGER_MODE_VIBRATE )
						audioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
					playTone(currentFreq);
					deviceStateHandler();
				}
			} else if (headsetExtras.getInt("state") == 0 || headsetExtras.getInt("microphone") == 0) {
				audioManager.setRingerMode(originalRingerMode);
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, 0);
				headsetPlugged = false;
				microphoneAvailable = false;

				if(deviceStateThread != null)
					if(deviceStateThread.isAlive()) {
						try {
							deviceStateThread.join();
							deviceStateThread = null;
						} catch (InterruptedException e) {
							new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(BreathalyzerActivitySquareWave.this, e);
						}
					}

				frequencyText.setText("Freq");
				stopAudioThread();		
			} else {
				frequencyText.setText("Freq");
				audioManager.setRingerMode(originalRingerMode);
				deviceStateHandler();
			}
		}
	}

	/**
	 * Runs on the main thread for the reset broadcast: it stops and joins both loops, then starts
	 * a fresh device-state loop.
	 */
	private class DeviceStateHandlerReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			resetAlcoMeter();
			deviceStateHandler();
		}
	}

	/**
	 * Stamps the last-test time before showing the message. OK clears the readings and broadcasts
	 * the reset action, which restarts the device-state loop.
	 */
	public void notificationAlertError(String message){

		PrileLixProperties.ALCOMETER_LAST_TEST_TIME = new Date();
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(message)
		.setCancelable(true)
		.setPositiveButton(getResources().getString(R.string.OK),
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				freqModels.clear();
				freqItems=null;
				System.gc();
				Intent intent = new Intent(deviceStateReceiverIntent);
				sendBroadcast(intent);
				dialog.cancel();
			}
		});

		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Runs ICEMessageFunction.userLocation on a background thread; the result is not used.
	 */
	private class loadLocation extends AsyncTask<String, Integer, Integer> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(String... params) {
			new ICEMessageFunction().userLocation(BreathalyzerActivitySquareWave.this);
			return null;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
		}

		@Override 
		protected void onCancelled() {  
		}  
	}
}
