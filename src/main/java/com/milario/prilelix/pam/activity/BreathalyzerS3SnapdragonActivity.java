/*
 * Runs a breath alcohol test through a breathalyser on the headset jack: it plays an 18000 Hz tone
 * on the music stream while worker threads keep recording the microphone and take the loudest FFT
 * peak as the device's frequency. A headset-plug receiver starts the tone and deviceStateHandler,
 * whose loop waits for a steady 890–910 Hz tone and collects an ID from 585–795 Hz tones, then
 * hands over to getFrequency, which times the blow and turns the highest frequency recorded into a
 * BAC value. The UI thread and these loops share plain fields such as headsetPlugged,
 * microphoneAvailable, recordingPaused, resultShown and readyTimeout, and each screen state is set
 * by making one panel visible and the others gone. The result is drawn as a filled circle with
 * area limits, and a popup then stores the reading and may open the drink screen. onResume
 * registers the receivers, and onPause must clear the plug flags before stopAudioThread joins the
 * threads, or those joins would not return.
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
import android.graphics.PixelFormat;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.net.Uri;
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
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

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

/**
 * Implements AnimationListener so the Blow Now fade-in and fade-out can restart each other through
 * onAnimationEnd.
 */
public class BreathalyzerS3SnapdragonActivity extends ActivityBase implements AnimationListener {
	
	/**
	 * Button to reset
	 */
	Button resetButton;
	
	/**
	 * Text Frequency
	 */
	TypefacedTextView frequencyText;
	
	/**
	 * Texts for the BAC value and the BAC info
	 */
	TypefacedTextView bacValueText, bacInfoText;
	
	/**
	 * Volume info layout
	 */
	LinearLayout volumeInfoLayout;

	/**
	 * Layout to show user location
	 */
	LinearLayout userLocationLayout;
	
	/**
	 * Text for country name
	 */
	TypefacedTextView countryText;
	
	/**
	 * Text for country limit info
	 */
	TypefacedTextView bacLimitInfoText;
	
	/**
	 * Blow Now Text
	 */
	TypefacedTextView blowNowText;
	
	/**
	 * Logging tag
	 */
	String logTag = BreathalyzerS3SnapdragonActivity.class.getSimpleName();
	
	/**
	 * Created, started, read and released inside each recordAudio call, and set back to null at
	 * the end of that call.
	 */
	public AudioRecord audioRecord;
	
	/**
	 * Receiver for headset plug events
	 */
    private HeadsetStateNativeReceiver receiver = new HeadsetStateNativeReceiver();
   
    /**
     * Last headset event extras 
     */
    Bundle lastHeadsetExtras;
    
    /**
     * Audio manager to manage audio events from device
     */
	private AudioManager audioManager = null;
	
	/**
	 * Original volume of the device
	 */
	private int currentVolume = 0;
	
	/**
	 * Initial ring mode of the device
	 */
	int originalRingerMode;
	
	/**
	 * Loop guards shared with worker threads: the tone, device-state and blow loops run only while
	 * headsetPlugged and microphoneAvailable are true and threadsStopped is false, and the
	 * device-state and blow loops also stop on recordingPaused. The headset receiver sets the plug
	 * flags; onPause and an unplug clear them.
	 */
	boolean headsetPlugged = false,
			microphoneAvailable = false,
			threadsStopped = false,
			recordingPaused = false;
	
	/**
	 * Animation fade in to show blow now text
	 */
	Animation blowNowFadeIn;
	
	/**
	 * Animation fade out to disappear blow now text
	 */
	Animation blowNowFadeOut;
	
	/**
	 * Buttons
	 */
	TypefacedButton deviceAvailableButton,noDeviceButton,purchaseButton;
	
	/**
	 * Images
	 */
	ImageView jackPinImage,mobileAnimationImage,mobileNormalImage,initializingImage,initializingImageSecond;
	
	/**
	 * Relative layouts
	 */
	RelativeLayout breathalyzerDeviceLayout,mobileLayout,deviceReadyPanel,analysingPanel,blowingPanel;
	
	/**
	 * Linear layouts
	 */
	LinearLayout jackPinLayout,connectDeviceLayout,deviceInitializingLayout,deviceReadyLayout,progressLayout,deviceAvailabilityLayout;
	
	/**
	 * Shared preferences
	 */
	SharedPreferences preferences;
	
	/**
	 * deviceAvailabilityChosen is set when the user confirms owning a device; bacIndicationPending
	 * lets uiIndicationForBAC draw its result once per call even if layout runs again.
	 */
	boolean deviceAvailabilityChosen,bacIndicationPending;
	
	/**
	 * Top offset of the jack pin animation
	 */
	int mobileTopOffset;
	
	/**
	 * Bottom offset of the jack pin animation
	 */
	int mobileBottomOffset;
	
	/**
	 * Default parent layout slide offset
	 */
	int parentSlideOffset;
	
	/**
	 * Half of the mobile height
	 */
	int mobileHalfHeight;
	
	/**
	 * Start position of the mobile slide
	 */
	int mobileTopPosition;
	
	/**
	 * How far the ready device and phone images slide right, measured by readyAnimation; it stays
	 * 0 until that layout pass has run.
	 */
	int parentSlideRightOffset;
	
	/**
	 * Measured on each layout pass in blowAnimation and used as the start offsets of the face,
	 * pipe and air slides.
	 */
	int faceWidth,blowPipeWidth;
	
	/**
	 * blowAnimationStarted limits blowAnimation to one start per call; nothing in this class
	 * clears blowingAnimationRunning, so the bar animation starts only once.
	 */
	boolean blowAnimationStarted,blowingAnimationRunning;
	
	/**
	 * Starts the face and pipe slides once the ready panel is laid out, because the
	 * TranslateAnimation offsets need measured widths. The listener is not removed, so later
	 * layout passes only refresh faceWidth and blowPipeWidth, and the flag keeps the slides from
	 * restarting.
	 */
	private void blowAnimation() {
		blowAnimationStarted = false;
		View view = (View) findViewById(R.id.rlDeviceReady);
		view.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
			@SuppressLint("NewApi")
			@Override
			public void onGlobalLayout() {
				faceWidth = faceImage.getMeasuredWidth();
				blowPipeWidth = blowPipeImage.getMeasuredWidth();
				if (!blowAnimationStarted) {
					blowAnimationStarted = true;
					// The air image stays hidden until the face slide ends and airAnimation brings
					// it in.
					blowImage.setVisibility(View.GONE);
					blowPipeAnimation(blowPipeImage);
					faceAnimation(faceImage);
				}
			}
		});
		
	}
	
	/**
	 * Slides the face in from one face width to the left over 1 s and holds it there; e.g. with
	 * faceWidth 120 px it starts 120 px left of its place and ends at 0. Its end starts the air
	 * slide.
	 */
	public void faceAnimation(View view){
		TranslateAnimation animate = new TranslateAnimation(-faceWidth,0,0,0);
		animate.setDuration(1000);
		animate.setFillAfter(true);
		view.startAnimation(animate);
		view.setVisibility(View.VISIBLE);
		
		animate.setAnimationListener(new AnimationListener() {
			
			public void onAnimationStart(Animation animation) {
				
			}
			
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			public void onAnimationEnd(Animation a) {
				// Looked up again by the same id that onCreate used.
				blowImage = (ImageView) findViewById(R.id.ivBlow);
				airAnimation(blowImage);
			}
		});
	}
	
	/**
	 * Slides the air image in from one pipe width to the left over 2 s, twice as long as the face
	 * and pipe; nothing follows it.
	 */
	public void airAnimation(View view){
		TranslateAnimation animate = new TranslateAnimation(-blowPipeWidth,0,0,0);
		animate.setDuration(2000);
		animate.setFillEnabled(true);
		view.setVisibility(View.VISIBLE);
		view.startAnimation(animate);
		
		animate.setAnimationListener(new AnimationListener() {
			public void onAnimationStart(Animation animation) {
				
			}
			
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			public void onAnimationEnd(Animation a) {
				
			}
		});
	}
	
	/**
	 * Slides the pipe in from one pipe width to the right over 1 s, running at the same time as
	 * the face slide.
	 */
	public void blowPipeAnimation(View view){
		TranslateAnimation animate = new TranslateAnimation(blowPipeWidth,0,0,0);
		animate.setDuration(1000);
		animate.setFillAfter(true);
		view.startAnimation(animate);
		view.setVisibility(View.VISIBLE);
		animate.setAnimationListener(new AnimationListener() {
			
			public void onAnimationStart(Animation animation) {
				
			}
			
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			public void onAnimationEnd(Animation a) {
				
			}
		});
	}
	
	/**
	 * Follows the device state from the recorded frequency
	 */
	private void deviceStateHandler(){
		// Each call creates and starts a fresh thread and overwrites deviceStateThread;
		// resetAlcoMeter and the unplug branch of the headset receiver are where a running one is
		// joined.
		deviceStateThread = new Thread(new Runnable() {
			// Per-thread state: toneMatched, matchStart and matchDeadline time the 890–910 Hz
			// match, lastTick and readyDeadline time the 3 s start-up wait, and testDue says
			// whether a new test may run.
			boolean toneMatched = false;
			long matchDeadline = 0;
			long matchStart = 0;
			long lastTick = 0;
			long readyDeadline = 0;
			boolean testDue = false;
			
			public void run() {
				
				deviceInitializingLayout = (LinearLayout) findViewById(R.id.llDeviceInitializing);
				
				// Besides the plug and pause flags, the loop ends once a result is on screen, so a
				// finished test stops listening; the match branch below can also leave it with
				// break.
				while (headsetPlugged && microphoneAvailable && !threadsStopped && !recordingPaused && !resultShown) {
					
					// Each pass records one fresh buffer and reduces it to a single peak
					// frequency; see fft for why a quiet buffer repeats the last peak.
					recordedSamples = recordAudio();
					final double frequency = fft(buffersizebytes, SAMPPERSEC, recordedSamples);
					
					// The frequency is posted to the text view on the UI thread, because this loop
					// runs on a worker thread.
					uiHandler.post(new Runnable() {
						public void run() {
							frequencyText.setText(frequency+"");
						}
					});
					
					// For the first 3 s of the thread the loop only shows the spinner panel.
					// readyTimeout is shared with the delayed check in onResume, so it may already
					// be true and skip this phase.
					if (!readyTimeout) {
						
						long lastTime = lastTick;
						lastTick = System.currentTimeMillis();
						// lastTick is 0 only on the first pass, which sets the deadline; e.g. a
						// first pass at t=10000 ms gives readyDeadline 13000, and any pass at
						// 13000 or later sets readyTimeout.
						if (lastTime == 0) {
							readyDeadline = lastTick + 3000;
						}
						long timeLeft = readyDeadline - lastTick;
						if (timeLeft <= 0) {
							readyTimeout = true;
						} else {
							uiHandler.post(new Runnable() {
								public void run() {
									progressLayout.setVisibility(View.VISIBLE);
									connectDeviceLayout.setVisibility(View.GONE);
									deviceInitializingLayout.setVisibility(View.GONE);
									deviceReadyPanel.setVisibility(View.GONE);
									analysingPanel.setVisibility(View.GONE);
									resultLayout.setVisibility(View.GONE);
									blowingPanel.setVisibility(View.GONE);
									deviceAvailabilityLayout.setVisibility(View.GONE);
									AnimationDrawable animationDrawable = (AnimationDrawable) initializingImageSecond.getDrawable();
									animationDrawable.start();
								}
							});
						}
					} else {
						uiHandler.post(new Runnable() {
							public void run() {
								// The volume hint shows while the music stream is below its
								// maximum, the level startToneGeneration sets.
								if(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) < audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)){
									volumeInfoLayout.setVisibility(View.VISIBLE);
								}else{
									volumeInfoLayout.setVisibility(View.GONE);
								}
							}
						});
						
						// A test is due when none has run yet in this process, or when the date
						// helper reports a non-negative interval from the last test time to now.
						if (PrileLixProperties.ALCOMETER_LAST_TEST_TIME == null) {
							testDue = true;
						} else {
							if (PrileLixProperties.ALCOMETER_LAST_TEST_TIME != null) {
								DateFunctions df = new DateFunctions();
								int intervelinHR1 = df.intervelBetwen2DateInMin(
										PrileLixProperties.ALCOMETER_LAST_TEST_TIME, new Date());
								if (intervelinHR1 >= 0) {
									testDue = true;
								}
							}
						}
						
						// Snaps the frequency to the 20 Hz grid; a value that rounds to 500 (about
						// 490–510 Hz) clears lastMatchedFreq so the next ID tone can add a digit.
						// E.g. 505 Hz gives 25.25, rounded to 25, times 20 is 500.
						if (Math.round(frequency / freqStep) * freqStep == freqResetValue) {
							lastMatchedFreq = 0;
						}
						// Adds one ID digit per ID tone: the offset from 600 Hz is rounded to 20
						// Hz steps and the step count is appended as text. E.g. 663 Hz gives 63,
						// round(3.15) = 3, so "3" is appended. lastMatchedFreq then blocks more
						// digits until the 500 Hz reset tone.
						if (frequency >= minBreathFreq 
								&& frequency <=  maxBreathFreq && lastMatchedFreq == 0) {
								float value = (float) (frequency - freqBase);
								int roundVal = Math.round(value / freqStep);
								float val = roundVal * freqStep;
								float calibVal = val / freqStep;
								breathalyserId += ((int)calibVal);
								uiHandler.post(new Runnable() {
									
									public void run() {
										((TypefacedTextView) findViewById(R.id.txtBreathalyserID)).setText(breathalyserId);
									}
								});
								lastMatchedFreq = (float) frequency;
						}
						
						// The ready tone must stay within 890–910 Hz for more than 3 s. matchStart
						// is reused as the latest timestamp: the first in-band pass at T sets
						// matchDeadline to T+3000, each later in-band pass moves matchStart to
						// now, and the pass after one stamped past the deadline sets toneMatched.
						// Any reading outside the band, or a lost headset, restarts the wait.
						if (frequency < 910 && frequency > 890) {
							if (headsetPlugged && microphoneAvailable) {

								if (matchStart == 0) {
									matchStart = System.currentTimeMillis();
									matchDeadline = matchStart + 3000;
								} else {
									long timeLeft = matchStart - matchDeadline;
									if (timeLeft > 0) {
										toneMatched = true;
									} else {
										matchStart = System.currentTimeMillis();
									}
								}
							} else {
								toneMatched = false;
								matchStart = 0;
							}
							
						} else {
							toneMatched = false;
							matchStart = 0;
						}
						
						// With the tone held and a test due, the device is saved as available, the
						// ready slides and getFrequency start on the UI thread, and break ends
						// this thread so only the blow loop keeps recording. If the inner checks
						// fail, continue skips the initializing panel update below.
						if (toneMatched && testDue) {
							if (toneMatched && testDue && (890 < frequency)
									&& (frequency <= 910)) {
								if (headsetPlugged && microphoneAvailable) {
									Editor editor = preferences.edit();
									editor.putBoolean(PrileLixProperties.BREATHALYSER_AVAILABILITY, true);
									editor.commit();

									runOnUiThread(new Runnable() {
										public void run() {
											slideDeviceToParentRight(deviceReadyLayout);
											slideMobileToParentRight(mobileReadyImage);
											getFrequency();
										}
									});
									break;
								}
							}
							continue;
						} 
						
						// While no ready tone is held, the initializing panel and its frame
						// animation are shown; readyAnimation also measures the right-slide offset
						// used later.
						uiHandler.post(new Runnable() {
							public void run() {
								deviceInitializingLayout.setVisibility(View.VISIBLE);
								resultLayout.setVisibility(View.GONE);
								deviceAvailabilityLayout.setVisibility(View.GONE);
								connectDeviceLayout.setVisibility(View.GONE);
								deviceReadyPanel.setVisibility(View.GONE);
								blowingPanel.setVisibility(View.GONE);
								progressLayout.setVisibility(View.GONE);
								readyAnimation();
								AnimationDrawable animationDrawable = (AnimationDrawable) initializingImage.getDrawable();
								animationDrawable.start();
							}
						});
					}
				}
				
				// Runs after the loop ends; if it ended because a result is already shown, the
				// result panel is drawn again and the reset button disabled.
				if (resultShown) {
					uiHandler.post(new Runnable() {
						public void run() {
					deviceAvailabilityLayout.setVisibility(View.GONE);
					connectDeviceLayout.setVisibility(View.GONE);
					deviceInitializingLayout.setVisibility(View.GONE);
					deviceReadyPanel.setVisibility(View.GONE);
					analysingPanel.setVisibility(View.GONE);
					resultLayout.setVisibility(View.VISIBLE);
					blowingPanel.setVisibility(View.GONE);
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
	 * Measures after the next layout how far the ready device and phone slide right: half the
	 * container width minus half the phone width minus 20 dp. E.g. a 600 px container, a 200 px
	 * phone and density 2 give 300 − 100 − 40 = 160 px. The listener removes itself, so each call
	 * measures once.
	 */
	private void readyAnimation() {
		final View view = (View) findViewById(R.id.llBDeviceReady);
		view.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
			@SuppressLint("NewApi")
			public void onGlobalLayout() {
				view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				parentSlideRightOffset = (int) (view.getMeasuredWidth()/2 - mobileReadyImage.getMeasuredWidth()/2 - 20*CurrentStatus.displayDensity);
			}
		});
		
	}
	/**
	 * Measures the jack-pin and device offsets after layout, then starts the endless plug-in loop:
	 * slideToBottom leads to slideParentBottom and slideMobileToTop, and after 500 ms pauses
	 * slideParentTop and slideToTop lead back to slideToBottom.
	 */
	private void connectAnimation(final View imageView2) {
		final View view = (View) findViewById(R.id.llBDevice);
		view.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
			@SuppressLint("NewApi")
			public void onGlobalLayout() {
				view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				int offset = view.getMeasuredHeight() - imageView2.getMeasuredHeight();
				// The pin moves 10 dp: e.g. a 200 px jack-pin layout, an 80 px pin and density 2
				// give a top offset of 100 px and a bottom offset of 120 px.
				mobileTopOffset = (int) (jackPinLayout.getMeasuredHeight() - (jackPinImage.getMeasuredHeight() + 10*CurrentStatus.displayDensity));
				mobileBottomOffset = jackPinLayout.getMeasuredHeight() - jackPinImage.getMeasuredHeight();
				
				// The device layout drops by the gap between its container and its own height; the
				// phone moves by half its layout height.
				parentSlideOffset = offset;
				mobileHalfHeight = mobileLayout.getMeasuredHeight()/2;
				mobileTopPosition = 0;
				slideToBottom(jackPinImage);
			}
		});
	}
	
	/**
	 * Slides the ready device to the right
	 * @param view
	 */
	public void slideDeviceToParentRight(View view) {
		// setFillAfter(false) puts the view back at its layout position when the 1 s slide ends.
		TranslateAnimation animate = new TranslateAnimation(0,parentSlideRightOffset,0,0);
		animate.setDuration(1000);
		animate.setFillAfter(false);
		view.startAnimation(animate);
		view.setVisibility(View.VISIBLE);
		animate.setAnimationListener(new AnimationListener() {
			public void onAnimationStart(Animation animation) {
			}
			public void onAnimationRepeat(Animation animation) {
			}
			public void onAnimationEnd(Animation a) {
			}
		});
	}
	
	/**
	 * Slides the mobile down and shows the normal mobile image
	 * @param view
	 */
	public void slideMobileToBottom(View view) {
		// Moves the phone from the top position down by half the phone layout height, e.g. 0 to
		// 200 px for a 400 px layout, and holds it there.
		TranslateAnimation animate = new TranslateAnimation(0,0,mobileTopPosition,mobileHalfHeight);
		animate.setDuration(1000);
		animate.setFillAfter(true);
		view.startAnimation(animate);
		view.setVisibility(View.VISIBLE);
		animate.setAnimationListener(new AnimationListener() {
			public void onAnimationStart(Animation animation) {
			}
			public void onAnimationRepeat(Animation animation) {
			}
			public void onAnimationEnd(Animation a) {
				mobileAnimationImage.setVisibility(View.GONE);
				mobileNormalImage.setVisibility(View.VISIBLE);
			}
		});
	}
	
	/**
	 * Slides the ready mobile to the right and then shows the blow panel
	 * @param view
	 */
	public void slideMobileToParentRight(View view) {
		// Runs together with the device slide; this slide's end, not the device's, switches to the
		// ready panel and starts the Blow Now fade loop and the face and pipe slides.
		TranslateAnimation animate = new TranslateAnimation(0,parentSlideRightOffset,0,0);
		animate.setDuration(1000);
		animate.setFillAfter(false);
		view.startAnimation(animate);
		view.setVisibility(View.VISIBLE);
		animate.setAnimationListener(new AnimationListener() {
			public void onAnimationStart(Animation animation) {
			}
			public void onAnimationRepeat(Animation animation) {
			}
			public void onAnimationEnd(Animation a) {
				deviceAvailabilityLayout.setVisibility(View.GONE);
				connectDeviceLayout.setVisibility(View.GONE);
				deviceInitializingLayout.setVisibility(View.GONE);
				deviceReadyPanel.setVisibility(View.VISIBLE);
				textFadeAnim();
				blowAnimation();
			}
		});
	}
	
	/**
	 * Slides the mobile up, then back down
	 * @param view
	 */
	public void slideMobileToTop(final View view) {
		// The animated phone replaces the static one for the up leg; slideMobileToBottom swaps
		// them back when it ends.
		mobileAnimationImage.setVisibility(View.VISIBLE);
		mobileNormalImage.setVisibility(View.GONE);
		TranslateAnimation animate = new TranslateAnimation(0,0,mobileHalfHeight,mobileTopPosition);
		animate.setDuration(1000);
		animate.setFillAfter(true);
		view.startAnimation(animate);
		view.setVisibility(View.VISIBLE);
		animate.setAnimationListener(new AnimationListener() {
			public void onAnimationStart(Animation animation) {
			}
			public void onAnimationRepeat(Animation animation) {
			}
			public void onAnimationEnd(Animation a) {
				// The down leg is posted to start 500 ms after the up leg ends.
				view.postDelayed(new Runnable() {
					public void run() {
						slideMobileToBottom(view);
					}
				}, 500);
			}
		});
	}
	
	/**
	 * Slides the device layout down, then back up with the jack pin
	 * @param view
	 */
	public void slideParentBottom(final View view) {
		// Drops the device layout by parentSlideOffset and holds it there; 500 ms after it ends,
		// the device rises and the pin lifts at the same time.
		TranslateAnimation animate = new TranslateAnimation(0,0,0,parentSlideOffset);
		animate.setDuration(1000);
		animate.setFillAfter(true);
		view.startAnimation(animate);
		animate.setAnimationListener(new AnimationListener() {
			public void onAnimationStart(Animation animation) {
			}
			public void onAnimationRepeat(Animation animation) {
			}
			public void onAnimationEnd(Animation a) {
				view.postDelayed(new Runnable() {
					public void run() {
						slideParentTop(view);
						slideToTop(jackPinImage);
					}
				}, 500);
			}
		});
	}
	
	/**
	 * Slides the device layout back up
	 * @param view
	 */
	public void slideParentTop(View view) {
		// The reverse of slideParentBottom; the pin side of the loop, not this one, starts the
		// next cycle.
		TranslateAnimation animate = new TranslateAnimation(0,0,parentSlideOffset,0);
		animate.setDuration(1000);
		animate.setFillAfter(true);
		view.startAnimation(animate);
		animate.setAnimationListener(new AnimationListener() {
			public void onAnimationStart(Animation animation) {
			}
			public void onAnimationRepeat(Animation animation) {
			}
			public void onAnimationEnd(Animation a) {
			}
		});
	}
	
	/**
	 * Slides the jack pin down, then starts the device and mobile animations
	 * @param view
	 */
	public void slideToBottom(View view) {
		// Moves the pin from the top offset to the bottom offset in 500 ms; its end starts the
		// device drop and the phone rise together, and the loop has no stop condition.
		TranslateAnimation animate = new TranslateAnimation(0,0,mobileTopOffset,mobileBottomOffset);
		animate.setDuration(500);
		animate.setFillAfter(true);
		view.startAnimation(animate);
		view.setVisibility(View.VISIBLE);
		animate.setAnimationListener(new AnimationListener() {
			public void onAnimationStart(Animation animation) {
			}
			public void onAnimationRepeat(Animation animation) {
			}
			public void onAnimationEnd(Animation a) {
				slideParentBottom(breathalyzerDeviceLayout);
				slideMobileToTop(mobileAnimationImage);
			}
		});
	}
	
	/**
	 * Slides the jack pin up, then back down
	 * @param view
	 */
	public void slideToTop(final View view) {
		// Lifts the pin and, 500 ms after that ends, drops it again with slideToBottom, which
		// starts the next cycle.
		TranslateAnimation animate = new TranslateAnimation(0,0,mobileBottomOffset,mobileTopOffset);
		animate.setDuration(1000);
		animate.setFillAfter(true);
		view.startAnimation(animate);
		view.setVisibility(View.VISIBLE);
		animate.setAnimationListener(new AnimationListener() {
			public void onAnimationStart(Animation animation) {
			}
			public void onAnimationRepeat(Animation animation) {
			}
			public void onAnimationEnd(Animation a) {
				view.postDelayed(new Runnable() {
					public void run() {
						slideToBottom(view);
					}
				}, 500);
			}
		});
	}
	
	/**
	 * To animate the bar while it is raising
	 * @param view
	 */
	public void animateBarRaise(final View view) {
		
		// Starts barHeight below its place and rises over 0.9 s, then hands over to the bounce
		// chain: down to barHeight/5, back up, down to barHeight/3, back up, and repeat. E.g. a
		// 300 px bar bounces 60 px, then 100 px.
		TranslateAnimation animate = new TranslateAnimation(0,0,barHeight,0);
		animate.setDuration(900);
		animate.setFillAfter(false);
		view.startAnimation(animate);
		animate.setAnimationListener(new AnimationListener() {
			public void onAnimationStart(Animation animation) {
			}
			public void onAnimationRepeat(Animation animation) {
				
			}
			public void onAnimationEnd(Animation a) {
				animateBarRaiseDown(view);
				
			}
		});
	}
	
	/**
	 * To animate the bar while it is going down from its raised position
	 * @param view
	 */
	public void animateBarRaiseDown(final View view) {
		
		// Each leg is a separate 500 ms animation with setFillAfter(false), and the next leg
		// starts from its end listener.
		TranslateAnimation animate = new TranslateAnimation(0,0,0,barHeight/5);
		animate.setDuration(500);
		animate.setFillAfter(false);
		view.startAnimation(animate);
		animate.setAnimationListener(new AnimationListener() {
			public void onAnimationStart(Animation animation) {
			}
			public void onAnimationRepeat(Animation animation) {
				
			}
			public void onAnimationEnd(Animation a) {
				animateBarRaiseDown1(view);
			}
		});
	}
	
	/**
	 * To animate the bar while it is going up from its down's position
	 * in a small amount
	 * @param view
	 */
	public void animateBarRaiseDown1(final View view) {
		
		// Comes back up from the small drop and starts the larger drop.
		TranslateAnimation animate = new TranslateAnimation(0,0,barHeight/5,0);
		animate.setDuration(500);
		animate.setFillAfter(false);
		view.startAnimation(animate);
		animate.setAnimationListener(new AnimationListener() {
			public void onAnimationStart(Animation animation) {
			}
			public void onAnimationRepeat(Animation animation) {
				
			}
			public void onAnimationEnd(Animation a) {
				animateBarRaiseDown2(view);
			}
		});
	}
	
	/**
	 * To animate the bar while it is going down again.
	 * @param view
	 */
	public void animateBarRaiseDown2(final View view) {
		
		// The larger drop is a third of barHeight, against a fifth for the small one.
		TranslateAnimation animate = new TranslateAnimation(0,0,0,barHeight/3);
		animate.setDuration(500);
		animate.setFillAfter(false);
		view.startAnimation(animate);
		animate.setAnimationListener(new AnimationListener() {
			public void onAnimationStart(Animation animation) {
			}
			public void onAnimationRepeat(Animation animation) {
				
			}
			public void onAnimationEnd(Animation a) {
				animateBarRaiseDown3(view);
			}
		});
	}
	
	/**
	 * To animate the bar while it is going up from its down's position
	 * in a large amount
	 * @param view
	 */
	public void animateBarRaiseDown3(final View view) {
		
		// Returns to the bar's place and restarts the cycle at animateBarRaiseDown, so the bounce
		// does not stop by itself.
		TranslateAnimation animate = new TranslateAnimation(0,0,barHeight/3,0);
		animate.setDuration(500);
		animate.setFillAfter(false);
		view.startAnimation(animate);
		animate.setAnimationListener(new AnimationListener() {
			public void onAnimationStart(Animation animation) {
			}
			public void onAnimationRepeat(Animation animation) {
			}
			public void onAnimationEnd(Animation a) {
				animateBarRaiseDown(view);
			}
		});
	}
	
	/**
	 * Starts fading the Blow Now text
	 */
	private void textFadeAnim(){
		// Only the fade-out is started here; onAnimationEnd then alternates the two animations.
		blowNowText.startAnimation(blowNowFadeOut);
	}
	
	/**
	 * Alternates the fade out and fade in of the Blow Now text
	 */
	@Override
	public void onAnimationEnd(Animation animation) {
		// Both animations are loaded once in onCreate, so comparing identity shows which one
		// ended.
		if(animation == blowNowFadeOut){
			blowNowText.startAnimation(blowNowFadeIn);
		}else if(animation == blowNowFadeIn){
			blowNowText.startAnimation(blowNowFadeOut);
		}
		
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
		// no implementation
		
	}

	@Override
	public void onAnimationStart(Animation animation) {
		// no implementation
		
	}

	/**
	 * fft reports any peak frequency above this value as 0.
	 */
	public static int MAX_FREQ = 11000;
	
	/**
	 * FFT algorithm
	 * @param bufferSize
	 * @param samplingRate
	 * @param signal
	 * @return the peak frequency
	 */
	private double fft(int bufferSize, int samplingRate, float signal[]) {

		// Pads or cuts the recording to bufferSize samples, runs a forward FFT and checks bins 0
		// to bufferSize/2, taking the strongest bin above 120 dB as the peak.
		double x[] = new double[bufferSize];
		double[] y = new double[bufferSize];
		double[] freq = new double[bufferSize];
		double[] mag = new double[bufferSize];
		double[] db = new double[bufferSize];
		double pVal = 0.0;
		double pFreq = 0.0;
		float real[] = new float[bufferSize];
		for (int i = 0; i < bufferSize; i++) {
			// Positions past the end of the recording are filled with 0; a longer recording is cut
			// at bufferSize.
			real[i] = (i < signal.length) ? signal[i] : 0;
		}
		FFT fft = new FFT(bufferSize, samplingRate);
		fft.forward(real);
		float[] imag = fft.getImaginaryPart();
		float[] r = fft.getRealPart();

		for (int i = 0; i < bufferSize / 2 + 1; i++) {
			x[i] = r[i];
			y[i] = imag[i];
			// The bin frequency is computed with integer division before it is stored; e.g. at
			// 44100 Hz with 8192 samples, bin 167 gives 7364700 / 8192 = 899 Hz.
			freq[i] = i * samplingRate / bufferSize;
			// find the magnitude and convert to dB
			mag[i] = Math.sqrt(x[i] * x[i] + y[i] * y[i]);
			// A zero magnitude gives negative infinity dB, which never passes the comparison
			// below.
			db[i] = 20 * Math.log10(mag[i]);

			// A bin counts only if it is louder than every earlier counted bin and above 120 dB;
			// lastDetectedFreq follows each new peak.
			if (db[i] > pVal) {
				if (db[i] > 120) {
					pVal = db[i];
					pFreq = freq[i];
					lastDetectedFreq = pFreq;
				}
			}
		}
		// A peak above MAX_FREQ returns 0. If no bin reached 120 dB, pVal is still 0 and the peak
		// kept from an earlier call is returned, so a quiet buffer repeats the last result.
		if (pFreq > MAX_FREQ) {
			pFreq = 0;
		} else {
			if (pVal < 120) {
				pFreq = lastDetectedFreq;
			}
		}
		return pFreq;
	}

	/**
	 * Shows the popup after a result, over the reset button, with three choices; the two yes
	 * choices store the reading, and the not-drank choice is only shown when bacValue is exactly
	 * 0.
	 */
	public void alocmeterAlertDialog(){
		
		
		layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		alcometerAlertView = layoutInflater.inflate(R.layout.alcometer_alert, 
				(ViewGroup) findViewById(R.id.alcometer_widget));
		// Any earlier popup is dismissed first, so repeated results do not stack popups.
		if(alcometerPopup!=null)
			alcometerPopup.dismiss();
		// 300 × 150 dp, converted to pixels with the display density.
		alcometerPopup =new PopupWindow(alcometerAlertView,(int)(300*CurrentStatus.displayDensity), 
				(int)(150*CurrentStatus.displayDensity), true);

		alcometerPopup.setWindowLayoutMode(0, 0);
		
		CurrentStatus.checkNGetDisplayMetrics(BreathalyzerS3SnapdragonActivity.this);
		
		runOnUiThread(new Runnable() {
			public void run() {
				alcometerPopup.showAtLocation((View) findViewById(R.id.btnReset), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
		});
			
		LinearLayout LLyes = (LinearLayout) alcometerAlertView.findViewById(R.id.btnNo);
		// Closes without storing anything and clears resultShown, so the device-state loop may run
		// again on the next start.
		LLyes.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				resultShown = false;
				alcometerPopup.dismiss();
				SoftKeyboardStateHelper.enableDisableView(resetButton, true);
			}
		});
		
		
		final LinearLayout drank = (LinearLayout) alcometerAlertView.findViewById(R.id.btnYesNotDrank);
		drank.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				PrileLixProperties.ICE_ALERT_SENT=false;
				resultShown = false;
				// The consumption time is formatted with the app date format and parsed back, so
				// the stored time keeps only that format's precision.
				Date consumedTime = new Date();
				String consumed_location = null;
				String conDatetTime = PrileLixProperties.dateFormat.format(consumedTime);
				UserAlcoholConsumedLocationFunction userAlcoholConsumedLocationFunction = new UserAlcoholConsumedLocationFunction();
				try {
					// If the location lookup throws ParseException, the record is still stored
					// with a null location.
					consumed_location = userAlcoholConsumedLocationFunction.userAlcoholConsumedLocationId(
							conDatetTime, BreathalyzerS3SnapdragonActivity.this, null);
				} catch (ParseException e) {
					new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(
							BreathalyzerS3SnapdragonActivity.this, e);
				}
				try {
					// Stored with flag 1 here and 0 in the drank choice; both carry the area id
					// and the collected breathalyser ID.
					UserAlcometerBACModel model= new UserAlcometerBACModel(
							MeSession.currentUserModel.getU_id(), bacValue, 
							PrileLixProperties.dateFormat.parse(conDatetTime), consumed_location, 
							CurrentStatus.generateUuid(BreathalyzerS3SnapdragonActivity.this), null, 
							1,bacLimitAreaId, breathalyserId);
					int userAlcometerBACRIDe = new UserAlcometerBACBL(
							BreathalyzerS3SnapdragonActivity.this).insertUserAlcometerBAC(model);
					BACHelper.addBACrecords((float)bacValue, 1, BreathalyzerS3SnapdragonActivity.this,
							model.getUuid(),0);
					// A positive row id means the insert worked; a diary entry of type 3 is then
					// added unless one with this UUID exists, and the sync service is started.
					if(userAlcometerBACRIDe>0){
						AlcoDiaryDetailsModel alcoDiaryDetailsModel=new AlcoDiaryDetailsModel(
								3, model.getUuid(), model.getConsumed_time(), 
								model.getUser_id());
						AlcoDiaryBL alcoDiaryBL=new AlcoDiaryBL(BreathalyzerS3SnapdragonActivity.this);
						int alcoDiaryRowIDByUuid=alcoDiaryBL.getAlcoDiaryRowIDByUuid(model.getUuid());
						if (alcoDiaryRowIDByUuid == 0) {
							new AlcoDiaryBL(BreathalyzerS3SnapdragonActivity.this)
									.addAlcoDiaryDetails(alcoDiaryDetailsModel);
						}
						Intent i = new Intent(BreathalyzerS3SnapdragonActivity.this, PlatformSyncService.class);
						startService(i);
					}
				} catch (NumberFormatException e) {
					new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(
							BreathalyzerS3SnapdragonActivity.this, e);
				} catch (ParseException e) {
					new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(
							BreathalyzerS3SnapdragonActivity.this, e);
				}
				alcometerPopup.dismiss();
				SoftKeyboardStateHelper.enableDisableView(resetButton, true);
				
			}
		});
		// Any non-zero reading hides the not-drank choice.
		if(bacValue!=0){
			drank.setVisibility(View.GONE);
		}
		LinearLayout drank1 = (LinearLayout) alcometerAlertView.findViewById(R.id.btnYesDrank);
		drank1.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				PrileLixProperties.ICE_ALERT_SENT = false;
				resultShown = false;
				Date consumedTime = new Date();
				String consumed_location = null;
				String conDatetTime = PrileLixProperties.dateFormat.format(consumedTime);
				UserAlcoholConsumedLocationFunction userAlcoholConsumedLocationFunction = new UserAlcoholConsumedLocationFunction();
				try {
					consumed_location = userAlcoholConsumedLocationFunction.userAlcoholConsumedLocationId(
							conDatetTime, BreathalyzerS3SnapdragonActivity.this, null);
				} catch (ParseException e) {
					new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(
							BreathalyzerS3SnapdragonActivity.this, e);
				}
				try {
					// Same record as the not-drank choice, but with flag 0.
					UserAlcometerBACModel model= new UserAlcometerBACModel(
							MeSession.currentUserModel.getU_id(), bacValue, 
							PrileLixProperties.dateFormat.parse(conDatetTime), consumed_location, 
							CurrentStatus.generateUuid(BreathalyzerS3SnapdragonActivity.this), null, 
							0,bacLimitAreaId, breathalyserId);
					int userAlcometerBACRIDe = new UserAlcometerBACBL(
							BreathalyzerS3SnapdragonActivity.this).insertUserAlcometerBAC(model);
					BACHelper.addBACrecords((float)bacValue, 1, BreathalyzerS3SnapdragonActivity.this,
							model.getUuid(),0);
					// The inserted row id is kept in a static property; here it is set even when
					// the insert returned no row.
					PrileLixProperties.ALCOMETER_BAC_ROW_ID = userAlcometerBACRIDe;
					Intent i = new Intent(BreathalyzerS3SnapdragonActivity.this, PlatformSyncService.class);
					startService(i);
				} catch (NumberFormatException e) {
					new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(
							BreathalyzerS3SnapdragonActivity.this, e);
				} catch (ParseException e) {
					new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(
							BreathalyzerS3SnapdragonActivity.this, e);
				}	
				// After storing, a nudge runs, the drink screen opens with diary set to 1, and
				// this activity finishes.
				new NudgeFunctions().EmotionalNudge(BreathalyzerS3SnapdragonActivity.this, new Date());
				Intent drankIntent = new Intent(BreathalyzerS3SnapdragonActivity.this, AddDrinkSingleTouchActivity.class);
				drankIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				drankIntent.putExtra("diary", 1);
				startActivity(drankIntent);
				finish();
				alcometerPopup.dismiss();
				SoftKeyboardStateHelper.enableDisableView(resetButton, true);
			}
		});
	}
	
	public int channelConfiguration = AudioFormat.CHANNEL_IN_MONO;
	public int audioEncoding = AudioFormat.ENCODING_PCM_16BIT;
	private AudioTrack audioTrack = null;
	
	/**
	 * Passed to startToneGeneration; the wave itself is built from phaseIncrement below.
	 */
	private float currentFreq = 18000;
	private  Thread generateAudioThread = null;	
	private Thread deviceStateThread = null;
	/**
	 * Used both as the FFT length and as the AudioRecord buffer-size argument; each read asks for
	 * up to this many 16-bit samples.
	 */
	public final int buffersizebytes = 8192;
    /**
     * Holds the 1024-sample tone as 16-bit PCM; fillBuffer grows it when given a longer array.
     */
    short pcmBuffer[] = new short[1024]; // used for tone generation
    public int mSamplesRead;
    float[] recordedSamples = new float[0]; 
    /**
     * Both are static and shared across reads; sample keeps the last read that returned samples.
     */
    public static short[] buffers;
    public static float[] sample;
    /**
     * ID tones are read in 20 Hz steps from 600 Hz, within 585–795 Hz; freqResetValue is the gap
     * tone between ID digits.
     */
    float freqBase = 600,minBreathFreq = 585,maxBreathFreq = 795,freqStep = 20;
    float freqResetValue = 500;
	/**
	 * 0 means the next ID tone may add a digit.
	 */
	float lastMatchedFreq;
	String breathalyserId = "";
    /**
     * The device's native output rate for the music stream, used for both playback and recording.
     */
    private final int sampleRate = AudioTrack.getNativeOutputSampleRate(AudioManager.STREAM_MUSIC);
    public final int SAMPPERSEC = sampleRate;
    private final float freqOfTone = 18000; //hertz
    /**
     * Phase step per sample for the 18000 Hz wave; e.g. at 44100 Hz, 2π × 18000 / 44100 is about
     * 2.565 rad.
     */
    float phaseIncrement = (float) (2 * Math.PI) * freqOfTone / sampleRate;
	double lastDetectedFreq;
	boolean peakDetected = false;
	private Thread recordAudioThread = null;
	Handler uiHandler = new Handler();
	/**
	 * During the blow, firstToneTime holds the time of the latest reading and toneEndTime the
	 * moment 3 s after the first one.
	 */
	long firstToneTime,toneEndTime;
	/**
	 * Every reading taken during the blow; the highest one gives the BAC.
	 */
	List<FreqModel> frequencyModels;
    double bacValue;
    double roundedFreqStep;
    CharSequence[] freqListItems=null;
    
    /**
     * Filled from the stored user location when the result is shown; 0 when there is no location
     * or no matching area.
     */
    int bacLimitAreaId;
    String countryCode = "";
    boolean hasRecordedFreq = false;
    boolean breathalyserAvailable;
    
    /**
     * 
     * get the frequency of the device
     * 
     */
    private void getFrequency(){
    	// Resets the blow state and starts the blow-recording thread, which runs until a result, a
    	// low reading, a volume change or the loop flags end it.
    	blowSecondCount = 1;
		toneEndTime = 0;
		firstToneTime = 0;
		bacValue = 0;
    	peakDetected = false;
		frequencyModels = new ArrayList<FreqModel>();
    	blowTimeText = (TypefacedTextView)findViewById(R.id.txtBlowTime);
    	nextSecondTime = 0;
		blowingAnimationShown = false;
    	recordAudioThread =  new Thread(new Runnable() {
			
			public void run() {
				while (headsetPlugged && microphoneAvailable && !threadsStopped && !recordingPaused) {
					recordedSamples = recordAudio();
					final double frequency = fft(buffersizebytes, SAMPPERSEC, recordedSamples);
					uiHandler.post(new Runnable() {
						
						public void run() {
							frequencyText.setText(frequency+"");
						}
					});
					
					// # Detect Peak while blowing #
					if(frequency<860 && frequency>840){
						// The 840–860 Hz marker sets peakDetected; readings are only collected
						// after it, and it stays set until the next getFrequency call.
						peakDetected = true;
					}
					
					// # Check any adjustment by User #
					if (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) < audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)) {
						deviceStateHandler();
						break;
					//  # Peak Detection  #
					} else if(peakDetected){
						// The first pass after the marker opens a 3 s blow window; nextSecondTime
						// drives the seconds counter on screen.
						if (firstToneTime == 0) {
							firstToneTime = System.currentTimeMillis();
							nextSecondTime = firstToneTime + 1000;
							toneEndTime = firstToneTime + 3000;
						}
						// firstToneTime moves to each new reading below, so this fires on the
						// first pass after a reading stamped past the window. E.g. first reading
						// at t=0 gives toneEndTime 3000; a reading at 3050 makes the next pass
						// take this branch.
						if (firstToneTime  - toneEndTime > 0) {
							// Stopped blowing.
							if (hasRecordedFreq) {
								// frequencies were recorded while blowing.
								PrileLixProperties.ALCOMETER_LAST_TEST_TIME = new Date();
								runOnUiThread(new Runnable() {
									public void run() {
										blowingAnimationShown = false;
										blowSecondCount = 1;
										blowTimeText.setText(blowSecondCount+"");
										deviceAvailabilityLayout.setVisibility(View.GONE);
										connectDeviceLayout.setVisibility(View.GONE);
										deviceInitializingLayout.setVisibility(View.GONE);
										deviceReadyPanel.setVisibility(View.GONE);
										analysingPanel.setVisibility(View.VISIBLE);
										// resultShown is set on the UI thread here; the
										// device-state loop checks it to stop.
										resultShown = true;
										resultLayout.setVisibility(View.GONE);
										blowingPanel.setVisibility(View.GONE);
										animateOrange1(orangeFill1Image);
									}
								});
								// The highest reading of the blow sets the result; readings
								// between 990 and 1010 Hz count as exactly 1000.
								double maxFreq = 0;
								if (frequencyModels!= null) {
									if (frequencyModels.size()>0) {
										for (int i = 0; i < frequencyModels.size(); i++) {
											FreqModel frequencyModel = frequencyModels.get(i);
											if (frequencyModel.getFreq() > maxFreq) {
												maxFreq = frequencyModel.getFreq();
											}
										}
									}
								}
								if (maxFreq < 1010 && maxFreq > 990) {
									maxFreq = 1000;
								}
								// BAC is 0.0005 per whole 20 Hz step above 1000 Hz, rounded up
								// only when the remainder is over 10, then multiplied by 1.76;
								// values of 0.009 or less become 0. E.g. 1395 Hz: 395 is 19 steps
								// with remainder 15, so 20 steps, 400 Hz, 0.01, then 0.0176. 1390
								// Hz has remainder 10 and stays at 19 steps: 0.0095, then 0.01672.
								// Below 1000 Hz the result is 0.
								int Ratio = 20;
								int value = (int) (maxFreq - 1000);
								double freqHz = (value / Ratio) * 20;
								double freqHzDeci = value % Ratio;
								if (freqHzDeci > 10) {
									freqHz = (value / Ratio + 1) * 20;
								}
								roundedFreqStep = freqHz;
								bacValue = freqHz / 20 * 0.0005;
								if (bacValue > 0.009) {
									bacValue = bacValue + 0.76*bacValue;
								}else {
									bacValue = 0;
								}
								// Cleared so the same readings are not analysed again; the list
								// itself is kept until reset.
								hasRecordedFreq = false;
								if (frequencyModels!= null) {
									if (frequencyModels.size()>0) {
										freqListItems = new String[frequencyModels.size()];
										for (int i = 0; i < frequencyModels.size(); i++) {
											FreqModel frequencyModel = frequencyModels.get(i);
											freqListItems[i] = frequencyModel.getFreq()+"";
										}
									}
								}
								uiHandler.post(new Runnable() {
									public void run() {
										freqListDialogBuilder = new AlertDialog.Builder(BreathalyzerS3SnapdragonActivity.this);
										freqListDialogBuilder.setTitle("Freq List");
										freqListDialogBuilder.setCancelable(true);
										freqListDialogBuilder.setItems(freqListItems,new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int which) {
												
											}
										});
										freqListDialog = freqListDialogBuilder.create();
									}
								});
								// The analysing panel stays for 3 s before the result; the
								// location lookup and popup then follow on the UI thread.
								analysingPanel.postDelayed(new Runnable() {
									public void run() {
										deviceAvailabilityLayout.setVisibility(View.GONE);
										connectDeviceLayout.setVisibility(View.GONE);
										deviceInitializingLayout.setVisibility(View.GONE);
										deviceReadyPanel.setVisibility(View.GONE);
										analysingPanel.setVisibility(View.GONE);
										resultLayout.setVisibility(View.VISIBLE);
										blowingPanel.setVisibility(View.GONE);
										bacLimitAreaId = 0;
										// The area id is looked up from the stored location JSON
										// by country code, region code and region; a JSON error
										// leaves it at 0.
										SharedPreferences sp  = PreferenceManager.getDefaultSharedPreferences(
												BreathalyzerS3SnapdragonActivity.this);
										String userLocation=sp.getString("kUSER_LOCATION", null);
										if (userLocation!=null) {
											try {
												JSONObject jsonObject = new JSONObject(userLocation);
												countryCode = jsonObject
														.getString("countryCode");
												BacLimitArea bacLimitArea = new BacLimitArea(
														BreathalyzerS3SnapdragonActivity.this);
												String state = null, subAdministrativeArea = null; 
												if (jsonObject.has("region_code")) {
													state = jsonObject
															.getString("region_code");
												}
												if (jsonObject.has("region")) {
													subAdministrativeArea = jsonObject
															.getString("region");
												}
												bacLimitAreaId = bacLimitArea.getBacLimitAreaID(countryCode,state,subAdministrativeArea);
											} catch (JSONException e) {
												new GoogleAnalyticsTracking()
												.googleAnalyticsExceptionHandling(
														BreathalyzerS3SnapdragonActivity.this, e);
											}
										}
										uiIndicationForBAC();
										SoftKeyboardStateHelper.enableDisableView(resetButton, false);
										// The popup appears 2 s after the result, unless the
										// activity is finishing.
										resultLayout.postDelayed(new Runnable() {
		
											public void run() {
												if (!isFinishing()) {
													alocmeterAlertDialog();
												}
											}
										}, 2000);
									}
								}, 3000);
							}
							// break ends the thread after the window closes, whether or not
							// readings were recorded.
							break;
						} else {
							// Each reading inside the window is stored with its time and moves
							// firstToneTime forward.
							frequencyModels.add(
									new FreqModel(
										frequency, 
										PrileLixProperties.serverDateFormat.format(new Date())));
							firstToneTime = System.currentTimeMillis();
							hasRecordedFreq = true;
							// A reading below 810 Hz during the blow ends the test: with a lowered
							// volume the device-state loop restarts, otherwise the blow error
							// dialog is shown.
							if ((frequency < 810)) {
								runOnUiThread(new Runnable() {
									public void run() {
										deviceAvailabilityLayout.setVisibility(View.GONE);
										connectDeviceLayout.setVisibility(View.GONE);
										deviceInitializingLayout.setVisibility(View.VISIBLE);
										deviceReadyPanel.setVisibility(View.GONE);
										analysingPanel.setVisibility(View.GONE);
										resultLayout.setVisibility(View.GONE);
										blowingPanel.setVisibility(View.GONE);
										if (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) < audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)) {
											deviceStateHandler();
										}else {
											notificationAlertError	(getResources().getString(R.string.ERROR_IN_BLOW));
										}
									}
								});
								break;
							}
							// The blowing panel and bar animation are started once per blow.
							if(!blowingAnimationShown){
								runOnUiThread(new Runnable() {
								public void run() {
									deviceAvailabilityLayout.setVisibility(View.GONE);
									connectDeviceLayout.setVisibility(View.GONE);
									deviceInitializingLayout.setVisibility(View.GONE);
									deviceReadyPanel.setVisibility(View.GONE);
									analysingPanel.setVisibility(View.GONE);
									resultLayout.setVisibility(View.GONE);
									blowingPanel.setVisibility(View.VISIBLE);
									blowingAnimation();
									blowingAnimationShown = true;
								}
							});
							}
							// The counter goes up once for each second passed since the first
							// reading and is capped at 2.
							runOnUiThread(new Runnable() {
								public void run() {
									long currentTime = System
											.currentTimeMillis();
									if (currentTime > nextSecondTime) {
										blowSecondCount++;
										if (blowSecondCount >= 2) {
											blowSecondCount = 2;
										}
										blowTimeText.setText(blowSecondCount+"");
										nextSecondTime = nextSecondTime+1000;
									}
								}
							});
						}
					}
				}
			}

		
		}
		);
    	recordAudioThread.start();
    }
    
    /**
     * Records one buffer of audio from the microphone.
     * 
     * @return Audio samples represented in Float values
     */
    private float[] recordAudio() {
        // Opens a new recorder for every buffer, reads once and releases it, so each call pays for
        // a full start and stop.
        buffers = new short[buffersizebytes];
        audioRecord = 
             new AudioRecord(
                     MediaRecorder.AudioSource.VOICE_RECOGNITION,  
                     SAMPPERSEC, 
                     channelConfiguration,
                     audioEncoding, 
                     buffersizebytes);
        
        audioRecord.startRecording();
        
        mSamplesRead = audioRecord.read(
                buffers, // this is where the audio samples are written to
                0,
                buffersizebytes); 
        
        // When read returns zero or an error code, no new array is built and the samples from the
        // previous read are returned again.
        if(mSamplesRead>0){
        	sample = new float[mSamplesRead];
        	for (int i=0;i<buffersizebytes && i<mSamplesRead;i++){
                // Samples stay as raw 16-bit values (−32768 to 32767) stored as floats and are not
                // scaled.
                sample[i]=buffers[i];
            }
        }
        
        audioRecord.stop();
        audioRecord.release();
        audioRecord = null;
                
        return sample;
        
    }

	/**
	 * Writes the samples to the audio track.
	 * @param samples
	 */
    public void writeSamples(float[] samples) {
		// Only samples.length PCM values are written, even if pcmBuffer is larger.
		fillBuffer(samples);
		audioTrack.write(pcmBuffer, 0, samples.length);
	}

    /**
     * Puts the floating point array of audio into the PCM buffer 
     * @param samples
     */
    private void fillBuffer(float[] samples) {
		if (pcmBuffer.length < samples.length) {
			pcmBuffer = new short[samples.length];
		}
		int i = 0;
		for (float sample : samples) {
			// Maps the range ±1.0 to ±32767; e.g. 0.5 becomes 16383.
			pcmBuffer[i++] = (short) (sample * Short.MAX_VALUE);
		}
	}
    
    /**
     * Stops the tracks from playing
     */
	public void stopTrack(){
		// The track is stopped and released only while it is playing.
		if(audioTrack!=null && (audioTrack.getState() == AudioTrack.STATE_INITIALIZED)){
			if (audioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
				audioTrack.stop();
				audioTrack.release();
				audioTrack = null;
			}
			
		}
	}
	
	boolean blowingAnimationShown;
	
	AlertDialog.Builder freqListDialogBuilder;
	
	AlertDialog freqListDialog;
	
	/**
	 * Stops the frequency generator
	 */
	public void stopAudioThread(){
		// Joins the tone and recording threads, so callers must first clear the flags that keep
		// those loops running, as onPause and the unplug branch do.
		try {
			if(generateAudioThread!=null && generateAudioThread.isAlive()){
				generateAudioThread.join();
				generateAudioThread = null;
			}
			stopTrack();
			if(recordAudioThread!=null && recordAudioThread.isAlive()){
				recordAudioThread.join();
				recordAudioThread = null;
			}
		} catch (InterruptedException e) {
			new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(
					BreathalyzerS3SnapdragonActivity.this, e);
		}
		uiHandler.post(new Runnable() {
			public void run() {
				deviceAvailabilityLayout.setVisibility(View.GONE);
				deviceInitializingLayout.setVisibility(View.GONE);
				deviceReadyPanel.setVisibility(View.GONE);
				blowingPanel.setVisibility(View.GONE);
				blowImage.setVisibility(View.GONE);
				// With a result on screen it stays visible and recordingPaused is set; otherwise
				// the ringer is restored and the connect animation or the device question is
				// shown, based on the saved availability flag.
				if(resultLayout.getVisibility()==View.VISIBLE){
					resultLayout.setVisibility(View.VISIBLE);
					connectDeviceLayout.setVisibility(View.GONE);
					recordingPaused = true;
				}else{
					audioManager.setRingerMode(originalRingerMode);
					resultLayout.setVisibility(View.GONE);
					recordingPaused = false;
					breathalyserAvailable = preferences.getBoolean(PrileLixProperties.BREATHALYSER_AVAILABILITY, false);
					if(breathalyserAvailable){
						audioManager.setRingerMode(originalRingerMode);
						connectDeviceLayout.setVisibility(View.VISIBLE);
						connectAnimation(breathalyzerDeviceLayout);
					}else{
						deviceAvailabilityLayout.setVisibility(View.VISIBLE);
					}
				}
			}
		});
	}
	
	LayoutInflater layoutInflater=null;
	View alcometerAlertView=null;
	PopupWindow alcometerPopup=null;
	/**
	 * Blow seconds shown on screen, counted from 1 and capped at 2.
	 */
	int blowSecondCount = 1;
	long nextSecondTime;
	/**
	 * Text which shows number of seconds user has blown
	 */
	TypefacedTextView blowTimeText;
	
	/**
	 * Screens up to 480 px tall run fullscreen with no title; requestWindowFeature has to come
	 * before setContentView.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CurrentStatus.checkNGetDisplayMetrics (this);
        if (CurrentStatus.displayHeight <= 480) {
        	requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
       
		setContentView(R.layout.prilelix_breathalyzer);
		PrileLixProperties.APP_PACKAGE = getApplicationContext().getPackageName();
		// The purple header is used only when the package name matches APP_ID_SDAAT and not
		// APP_ID_PRILELIX (case ignored).
		if(!PrileLixProperties.APP_PACKAGE.equalsIgnoreCase(
				getResources().getString(R.string.APP_ID_PRILELIX))
				&&
				PrileLixProperties.APP_PACKAGE.equalsIgnoreCase(
						getResources().getString(R.string.APP_ID_SDAAT))){
			RelativeLayout headerLayout = (RelativeLayout)findViewById(R.id.rlDashboard);
			headerLayout.setBackgroundResource(R.color.purple_dashboard);
		}
		new GoogleAnalyticsTracking().googleAnalyticsActivityTracking(
				this, null, "BREATHALYSER SCREEN");
		// Lets the UI thread perform any operation without a StrictMode penalty.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);
		
		/** Keep the screen on during the test **/
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        CurrentStatus.checkNGetDisplayMetrics (this);
		
		getWindow().setFormat(PixelFormat.UNKNOWN);
		
		// # Initialize Buttons #
		ImageButton homeButton = (ImageButton)findViewById(R.id.ibHome);

		homeButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		// # Initialize Texts #
		frequencyText = (TypefacedTextView)findViewById(R.id.txtFrequecy); 
		
		audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		
		// # Initialize Layouts #
		jackPinLayout = (LinearLayout)findViewById(R.id.llJackPin);
		jackPinImage = (ImageView)findViewById(R.id.ivJackPin);
		breathalyzerDeviceLayout = (RelativeLayout)findViewById(R.id.rlBreathalyzerDevice);
		mobileAnimationImage = (ImageView)findViewById(R.id.ivMobileAnimation);
		mobileNormalImage = (ImageView)findViewById(R.id.ivMobileNormal);
		volumeInfoLayout = (LinearLayout)findViewById(R.id.llVolumeInfo);
		userLocationLayout = (LinearLayout)findViewById(R.id.llUserLocation);
		countryText = (TypefacedTextView)findViewById(R.id.txtLocation);
		bacLimitInfoText = (TypefacedTextView)findViewById(R.id.txtBACLimit);
		mobileLayout = (RelativeLayout)findViewById(R.id.rlMobile);
		deviceAvailabilityLayout = (LinearLayout)findViewById(R.id.llDeviceAvailability);
		connectDeviceLayout = (LinearLayout)findViewById(R.id.llConnectDevice);
		deviceAvailableButton = (TypefacedButton)findViewById(R.id.btnDeviceAvailable);
		noDeviceButton = (TypefacedButton)findViewById(R.id.btnNoDevice);
		purchaseButton = (TypefacedButton)findViewById(R.id.btnPurchase);
		deviceInitializingLayout = (LinearLayout)findViewById(R.id.llDeviceInitializing);
		initializingImage = (ImageView)findViewById(R.id.ivInitialyzing);
		initializingImageSecond = (ImageView)findViewById(R.id.ivInitialyzing1);
		RelativeLayout breathalyzerDeviceReadyLayout = (RelativeLayout) findViewById(R.id.rlBreathalyzerDeviceReady);
		mobileReadyImage = (ImageView) findViewById(R.id.ivMobileReady);
		faceImage = (ImageView)findViewById(R.id.ivFace);
		blowImage = (ImageView)findViewById(R.id.ivBlow);
		blowPipeImage = (ImageView)findViewById(R.id.ivBlowPipe);
		deviceReadyLayout = (LinearLayout)findViewById(R.id.llBreathalyzerDeviceReady);
		orangeFill1Image = (ImageView)findViewById(R.id.ivOrangeFill1);
		orangeFill2Image = (ImageView)findViewById(R.id.ivOrangeFill2);
		redFillImage = (ImageView)findViewById(R.id.ivRedFill);
		resultLayout = (LinearLayout)findViewById(R.id.llResult);
		RelativeLayout BACCircle = (RelativeLayout)findViewById(R.id.rlBACCircle);
		bacValueText = (TypefacedTextView) findViewById(R.id.txtBACVal);
		bacRedImage = (ImageView)findViewById(R.id.ivBACRed);
		bacInfoText = (TypefacedTextView) findViewById(R.id.txtBACInfo);
		RelativeLayout blowingAnimation = (RelativeLayout)findViewById(R.id.rlBlowingAnimation);
		barRaiseImage = (ImageView)findViewById(R.id.ivBarRaise);
		blowNowText = (TypefacedTextView)findViewById(R.id.txtBlowNow);
		progressLayout = (LinearLayout)findViewById(R.id.progressView);
		deviceReadyPanel = (RelativeLayout)findViewById(R.id.rlDeviceReady);
		analysingPanel = (RelativeLayout)findViewById(R.id.rlAnalysing);
		blowingPanel = (RelativeLayout)findViewById(R.id.rlBlowing);
		blowTimeText = (TypefacedTextView) findViewById(R.id.txtBlowTime);
		// Saved so every path that changes the ringer mode can put it back.
		originalRingerMode = audioManager.getRingerMode();
		
		// The activity listens to both fades so they can run as a loop.
		blowNowFadeIn = AnimationUtils.loadAnimation(this.getApplicationContext(), R.anim.blownow_fade_in);
		blowNowFadeOut = AnimationUtils.loadAnimation(this.getApplicationContext(), R.anim.blownow_fade_out);
		blowNowFadeIn.setAnimationListener(this);
		blowNowFadeOut.setAnimationListener(this);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Puts back the ringer mode changed when a headset with a mic is plugged in.
		audioManager.setRingerMode(originalRingerMode);
	}

	/*
	 * Consumes the menu key.
	 */
	@Override
	public boolean onKeyDown(int i, KeyEvent event) {
		
		if (i == KeyEvent.KEYCODE_MENU) {
			return true;
		}
		
		return super.onKeyDown(i, event);
	}
	
	/**
	 * This class is used to reset and restart the device state handling
	 */
	private class DeviceStateHandlerReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context con, Intent i) {
			// Joins both worker threads before starting a fresh device-state loop, so two loops do
			// not record at the same time.
			resetAlcoMeter();
			deviceStateHandler();
		}
	}
	
	/**
	 * Action of the broadcast sent by the reset button and by the blow error dialog.
	 */
	private String deviceStateReceiverIntent = "com.milario.liver.alco_zone.alcometer.DEVICE_STATE_HANDLER";
    private DeviceStateHandlerReceiver deviceStateReceiver = new DeviceStateHandlerReceiver();
	
	@Override
	public void onStop(){
		super.onStop();
	}
	
	@Override
	public void onPause() {

		Log.e(logTag, "Pause");
		super.onPause();
		// Clearing these first lets the tone, device-state and blow loops end, so the joins in
		// stopAudioThread return.
		headsetPlugged = false;
		microphoneAvailable = false;
		
		
		// Restores the music volume saved in onCreate.
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, 0);
		
		stopAudioThread();
		// Both receivers are paired with their registrations in onResume.
		unregisterReceiver(receiver);
		unregisterReceiver(deviceStateReceiver);
	}
	
	/**
	 * the boolean for showing the result 
	 */
	boolean resultShown,readyTimeout;	

	@Override
	protected void onResume() {
		super.onResume();
		hideMenuOnResume();
		// Loaded before the headset receiver is registered, because the device-state loop it
		// starts writes to these preferences.
		preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		breathalyserAvailable = preferences.getBoolean(PrileLixProperties.BREATHALYSER_AVAILABILITY, false);
		
		progressLayout.setVisibility(View.VISIBLE);
		
		AnimationDrawable animationDrawable = (AnimationDrawable) initializingImageSecond.getDrawable();
		animationDrawable.start();
		
		connectDeviceLayout.setVisibility(View.GONE);
		deviceInitializingLayout.setVisibility(View.GONE);
		deviceReadyPanel.setVisibility(View.GONE);
		analysingPanel.setVisibility(View.GONE);
		resultLayout.setVisibility(View.GONE);
		blowingPanel.setVisibility(View.GONE);
		deviceAvailabilityLayout.setVisibility(View.GONE);
		
		MeSession.checkNGetCurrentUser(getApplicationContext());
		
		 // The headset-plug broadcast is sticky, so registering delivers the current state at once
		 // and can start the tone and the device-state loop.
		 IntentFilter filter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
		 registerReceiver(receiver, filter);
		 
		 // register receiver for device state change.
		 IntentFilter deviceStateReceiverFilter = new IntentFilter(deviceStateReceiverIntent);
	     registerReceiver(deviceStateReceiver, deviceStateReceiverFilter);
		
		// A result from before the pause is drawn again instead of starting a test.
		if (resultShown) {
			deviceAvailabilityLayout.setVisibility(View.GONE);
			connectDeviceLayout.setVisibility(View.GONE);
			deviceInitializingLayout.setVisibility(View.GONE);
			deviceReadyPanel.setVisibility(View.GONE);
			analysingPanel.setVisibility(View.GONE);
			resultLayout.setVisibility(View.VISIBLE);
			blowingPanel.setVisibility(View.GONE);
			progressLayout.setVisibility(View.GONE);
			uiIndicationForBAC();
			SoftKeyboardStateHelper.enableDisableView(resetButton, false);
		} else {

			
			// If no headset has appeared after 3 s, the start-up wait ends and either the device
			// question or, for users who said they own a device, the connect animation is shown.
			if (!headsetPlugged && !microphoneAvailable) {
				deviceAvailabilityLayout.postDelayed(new Runnable() {
					public void run() {
						readyTimeout = true;
						if (!headsetPlugged && !microphoneAvailable) {
							if (!breathalyserAvailable) {
								progressLayout.setVisibility(View.GONE);
								deviceAvailabilityLayout.setVisibility(View.VISIBLE);
								connectDeviceLayout.setVisibility(View.GONE);
								deviceInitializingLayout.setVisibility(View.GONE);
								deviceReadyPanel.setVisibility(View.GONE);
								analysingPanel.setVisibility(View.GONE);
								resultLayout.setVisibility(View.GONE);
								blowingPanel.setVisibility(View.GONE);
							}else {
								resultShown = false;
								deviceAvailabilityLayout.setVisibility(View.GONE);
								connectDeviceLayout.setVisibility(View.VISIBLE);
								connectAnimation(breathalyzerDeviceLayout);
								deviceInitializingLayout.setVisibility(View.GONE);
								deviceReadyPanel.setVisibility(View.GONE);
								analysingPanel.setVisibility(View.GONE);
								resultLayout.setVisibility(View.GONE);
								blowingPanel.setVisibility(View.GONE);
								progressLayout.setVisibility(View.GONE);
							}
						}
					}
				}, 3000);
				
			}
		}
		
		resetButton = (Button)findViewById(R.id.btnReset);
		resetButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Clears the readings of the last blow; frequencyModels is created in
				// getFrequency.
				frequencyModels.clear();
				freqListItems = null;
				System.gc();
				if(!headsetPlugged || !microphoneAvailable || threadsStopped){
					deviceAvailabilityLayout.setVisibility(View.GONE);
					audioManager.setRingerMode(originalRingerMode);
					connectDeviceLayout.setVisibility(View.VISIBLE);
					connectAnimation(breathalyzerDeviceLayout);
					deviceInitializingLayout.setVisibility(View.GONE);
					deviceReadyPanel.setVisibility(View.GONE);
					analysingPanel.setVisibility(View.GONE);
					resultLayout.setVisibility(View.GONE);
					blowingPanel.setVisibility(View.GONE);
				}
				// The broadcast makes DeviceStateHandlerReceiver join the threads and start a new
				// device-state loop.
				Intent aRecieveTone = new Intent(deviceStateReceiverIntent);
				sendBroadcast(aRecieveTone);
			}
		});
		
		ImageButton menuButton = (ImageButton)findViewById(R.id.ibMenu);
		menuButton.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				toggleMenu();
			}
		});
		
		LinearLayout menuLayout = (LinearLayout)findViewById(R.id.llMenu);
		menuLayout.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				toggleMenu();
			}
		});
		
		purchaseButton.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				
				preferences = PreferenceManager.getDefaultSharedPreferences(BreathalyzerS3SnapdragonActivity.this);
				// Opens the store page only when the isNetwork preference is set, and the network
				// dialog otherwise.
				boolean isNetwork = preferences.getBoolean("isNetwork", false);
				if (isNetwork) {
					Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.store.example/pre-order/"));
					startActivity(browserIntent);
				} else {
					NetworkSettings.networkCheckingDialogBox(BreathalyzerS3SnapdragonActivity.this);
				}
								
			}
		});
		deviceAvailableButton.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				deviceAvailabilityChosen = true;
				Editor editor = preferences.edit();
				// Saving availability makes later resumes and stops show the connect animation
				// instead of this question.
				editor.putBoolean(PrileLixProperties.BREATHALYSER_AVAILABILITY, true);
				editor.commit();
				
				deviceAvailabilityLayout.setVisibility(View.GONE);
				connectDeviceLayout.setVisibility(View.VISIBLE);
				mobileAnimationImage.setVisibility(View.GONE);
				mobileNormalImage.setVisibility(View.VISIBLE);
    			analysingPanel.setVisibility(View.GONE);
    			connectAnimation(breathalyzerDeviceLayout);
    			blowingPanel.setVisibility(View.GONE);
			}
		});
		
		noDeviceButton.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				// Goes to the home screen and finishes this activity.
				Intent intent=new Intent(BreathalyzerS3SnapdragonActivity.this, ACHomeActivity.class);
				startActivity(intent);
				BreathalyzerS3SnapdragonActivity.this.finish();
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every touch on the activity is consumed.
		event.getAction();
		return true;
	}

	
	/**
	 * Called on the UI thread by the reset receiver; it blocks until both loops finish their
	 * current buffer, then clears recordingPaused so the next loop can run.
	 */
	public void resetAlcoMeter(){
		// recordingPaused makes both loops exit after their current buffer, so the joins return.
		recordingPaused = true;
		try {
			if(deviceStateThread!=null && deviceStateThread.isAlive()){
				deviceStateThread.join();
				deviceStateThread = null;
			}
			if(recordAudioThread!=null && recordAudioThread.isAlive()){
				recordAudioThread.join();
				recordAudioThread = null;
			}
			recordingPaused = false;
		} catch (InterruptedException e) {
			new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(
					BreathalyzerS3SnapdragonActivity.this, e);
		}
	}
	
	/**
	 * Draws the result after the next layout of the BAC circle, because the fill height needs the
	 * circle's measured height.
	 */
	public void uiIndicationForBAC(){
		bacIndicationPending = true;
		final View view = (View) findViewById(R.id.rlBACCircle);
		view.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
			@SuppressLint("NewApi")
			public void onGlobalLayout() {
				// The global-layout listener removes itself on its first pass. This flag lets the
				// result render only once per call.
				view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				if(bacIndicationPending){
					bacIndicationPending = false;
					
					bacValueText.setText(PrileLixProperties.alcometerBACformat.format(bacValue) + " %");
					
					userLocationLayout.setVisibility(View.VISIBLE);
					MeSession.checkNGetCurrentUser(BreathalyzerS3SnapdragonActivity.this);
					
					JSONObject address = new ICEMessageFunction().locationAddressForICE(
							BreathalyzerS3SnapdragonActivity.this);
			
					try {
						// The country text is hidden when the address has no entry; otherwise it
						// shows the country name, or countryCode when the name is empty.
						if (!address.has(PrileLixProperties.ICE_ADDRESS)
								|| address
										.getString(PrileLixProperties.ICE_ADDRESS) == null) {
							countryText.setVisibility(View.GONE);
						} else {
							countryText.setVisibility(View.VISIBLE);
							String country = "";
							if (address.has(PrileLixProperties.ICE_LOCATION_COUNTRY)) {

								if (address.getString(
										PrileLixProperties.ICE_LOCATION_COUNTRY).length() > 0) {
									country = address
											.getString(PrileLixProperties.ICE_LOCATION_COUNTRY);
									
								}
							}
							if (country.length() > 0) {
								countryText.setText(country);
								
							} else {
								countryText.setText(countryCode);
							}
						}
					} catch (JSONException e) {
						new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(
								BreathalyzerS3SnapdragonActivity.this, e);
					}
					// A known area replaces the country text with its region and adds the limits
					// for over 21 and under 21; with no area the location row is hidden and only
					// the reading is shown.
					BACLimitByAreaModel bacLimitByAreaModel = new BacLimitArea(BreathalyzerS3SnapdragonActivity.this).getBacLimitByID(bacLimitAreaId);
					if(bacLimitByAreaModel!=null){
						countryText.setText(bacLimitByAreaModel.getRegion());
						bacLimitInfoText.setText(
								getResources().getString(R.string.USER_BAC_LIMIT_INFO_1)
								+" "+PrileLixProperties.alcometerBACformat.format(bacValue)+"% "+
								getResources().getString(R.string.USER_BAC_LIMIT_INFO_2)
								+" "+bacLimitByAreaModel.getRegion()+" "+
								getResources().getString(R.string.USER_BAC_LIMIT_INFO_3)
								+" "+bacLimitByAreaModel.getBac_over_21()+" "+
								getResources().getString(R.string.USER_BAC_LIMIT_INFO_4)
								+" "+bacLimitByAreaModel.getBac_under_21()+" "+
								getResources().getString(R.string.USER_BAC_LIMIT_INFO_5));
					}else{
						userLocationLayout.setVisibility(View.GONE);
						bacLimitInfoText.setText(
								getResources().getString(R.string.USER_BAC_LIMIT_INFO_1)
								+" "+PrileLixProperties.alcometerBACformat.format(bacValue)+"% ");
					}
					
					// The fill treats 0.15 as full: e.g. 0.0176 gives 11%, and a 300 px circle at
					// density 2 gives 11 × (300 − 40) / 100 = 28 px. Heights under 10 px are
					// raised to 20 dp.
					int val = (int) ((bacValue/0.15) *100);
					
					if(val>100){
						val = 100;
					}
					float percentageFactor = val;
			     	int circleHeight = view.getHeight();
			     	int percentageValue = (int) (percentageFactor*(circleHeight-20*CurrentStatus.displayDensity)/100);
			     	if(percentageValue < 10){
			     		percentageValue = (int)(20*CurrentStatus.displayDensity);
			     	}
			     	LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT, percentageValue);
			     	bacRedImage.setLayoutParams(layoutParams);
			     	// Any positive reading gets the over-limit message, whatever the area limit
			     	// is.
			     	if(bacValue<=0){
			     		bacInfoText.setText(R.string.YOU_R_SOBER_MSG);
			     		bacInfoText.setTextColor(getResources().getColor(R.color.greenEnd));
			     	}else{
			     		bacInfoText.setText(R.string.EXCEED_BAC_LIMIT_MSG);
			     		bacInfoText.setTextColor(getResources().getColor(R.color.redEnd));
			     	}
			     	bacRedImage = (ImageView)findViewById(R.id.ivBACRed);
			     	animateBAC(bacRedImage);	
				}
			}
		});
	}
	
	/**
	 * Orange line1, when animates Completely, Red line animates
	 */
	public void animateOrange1(final View view){
		// Starts the fill cycle: orange, then red, then a second orange that hides itself and
		// starts red again, so red and the second orange alternate with no end.
		Animation animation = AnimationUtils.loadAnimation(this, R.anim.bottom_up);
		view.startAnimation(animation);
		view.setVisibility(View.VISIBLE);
		animation.setAnimationListener(new AnimationListener() {
			public void onAnimationStart(Animation animation) {
			}
			public void onAnimationRepeat(Animation animation) {
				
			}
			public void onAnimationEnd(Animation a) {
				animateRed(redFillImage);
			}
		});
	}
	
	/**
	 * Red line animates above an Orange line.
	 * @param view
	 */
	public void animateRed(final View view){
		Animation animation = AnimationUtils.loadAnimation(this, R.anim.bottom_up);
		view.startAnimation(animation);
		view.setVisibility(View.VISIBLE);
		animation.setAnimationListener(new AnimationListener() {
			public void onAnimationStart(Animation animation) {
			}
			public void onAnimationRepeat(Animation animation) {
				
			}
			public void onAnimationEnd(Animation a) {
				animateOrange2(orangeFill2Image);
			}
		});
	}
	
	/**
	 * Orange Line2 above Red line.
	 * @param view
	 */
	public void animateOrange2(final View view){
		Animation animation = AnimationUtils.loadAnimation(this, R.anim.bottom_up);
		view.startAnimation(animation);
		view.setVisibility(View.VISIBLE);
		animation.setAnimationListener(new AnimationListener() {
			public void onAnimationStart(Animation animation) {
				
			}
			public void onAnimationRepeat(Animation animation) {
				
			}
			public void onAnimationEnd(Animation a) {
				orangeFill2Image.setVisibility(View.GONE);
				animateRed(redFillImage);
			}
		});
	}
	/**
	 * Height of the blowing layout, measured once in blowingAnimation and used by every bar leg.
	 */
	int barHeight;
	LinearLayout resultLayout;
	ImageView orangeFill1Image,orangeFill2Image,barRaiseImage,redFillImage;
	ImageView faceImage,bacRedImage;
	ImageView mobileReadyImage,blowImage,blowPipeImage;
	
	public void animateBAC(final View view) {
		// Plays a shake on the red fill once the result is drawn.
		Animation animation = AnimationUtils.loadAnimation(this, R.anim.bac_shake);
		view.startAnimation(animation);
	}
	
	/**
	 * Starts the bar animation once the blowing layout is measured; the listener stays registered,
	 * but blowingAnimationRunning stops a second start.
	 */
	private void blowingAnimation() {
		final View view = (View) findViewById(R.id.rlBlowingAnimation);
		view.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
			@SuppressLint("NewApi")
			public void onGlobalLayout() {
				if (!blowingAnimationRunning) {
					blowingAnimationRunning = true;
					barHeight = view.getHeight();
					animateBarRaise(barRaiseImage);
				}
			}
		});
	}
	
	/**
	 * Starts the thread that plays the tone: it builds one 1024-sample sine buffer and writes that
	 * same buffer again and again until the plug flags clear or threadsStopped is set.
	 */
	void startToneGeneration(final float freqOfTone){
		generateAudioThread = new Thread(new Runnable(){
            public void run() 
            {    
            	android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_DISPLAY);
            	// The music stream is forced to maximum volume, with FLAG_SHOW_UI showing the
            	// volume panel. The blow and device-state loops check for exactly that maximum.
            	audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 
            			audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), AudioManager.FLAG_SHOW_UI);
            	// The track must be created and playing before the write loop below.
            	audioTrackInitialize();
            	float samples[] = new float[1024];
                float angle = 0;
                for (int i = 0; i < samples.length; i++)  {
                    // Calculate the next sample
                    samples[i] = (float) Math.sin(angle);
                    angle += phaseIncrement;
                }
                fillBuffer(samples);
                while(headsetPlugged && microphoneAvailable && !threadsStopped){
                	// In stream mode each write blocks until the track has taken the buffer, which
                	// paces the loop to playback.
                	audioTrack.write(pcmBuffer, 0,1024 );
                }
            }
        }); 

        generateAudioThread.start();
	}
	
	/**
	 * To notify if the user has blown or not
	 * @param notifyDelay
	 */
	public void notificationAlertError(String notifyDelay) {
		// The failed blow counts as the last test time.
		PrileLixProperties.ALCOMETER_LAST_TEST_TIME = new Date();
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(
				notifyDelay).setCancelable(
				true).setPositiveButton(getResources().getString(R.string.OK), 
						new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// OK clears the readings and sends the broadcast that restarts the
						// device-state loop.
						frequencyModels.clear();
						freqListItems = null;
						System.gc();
						Intent aRecieveTone = new Intent(deviceStateReceiverIntent);
						sendBroadcast(aRecieveTone);
						dialog.cancel();
					}
				});
		builder.show();
	}
	 

	public void audioTrackInitialize(){
		Log.d(logTag, "Audio Track Initialized");
		// A streaming mono 16-bit track at the smallest buffer the platform allows for this rate;
		// play starts it before any data is written.
		int minSize =AudioTrack.getMinBufferSize(sampleRate, 
				AudioFormat.CHANNEL_OUT_MONO, 
				AudioFormat.ENCODING_PCM_16BIT);
		 audioTrack = new AudioTrack(
        		 AudioManager.STREAM_MUSIC, //streamType
        		 sampleRate, //sampleRate
        		 AudioFormat.CHANNEL_OUT_MONO,  //channelConfig
        		 AudioFormat.ENCODING_PCM_16BIT,   //audioFormat
        		 minSize, //bufferSizeInBytes
        		 AudioTrack.MODE_STREAM);  //mode - determines how buffers are fed

		audioTrack.play();
	}
	
	/**
	 * This class is used to receive the state of the device
	 * such as whether the microphone is available or not
	 */
	private  class HeadsetStateNativeReceiver extends BroadcastReceiver {
    	@Override
    	public void onReceive(Context context, Intent intent) {
    		lastHeadsetExtras = intent.getExtras ();
    		// Plugged with a mic: both flags are set, a ringer louder than vibrate is set to
    		// vibrate, the tone starts and the code falls through to deviceStateHandler.
    		if ((lastHeadsetExtras.getInt ("state")==1) && 
    					(lastHeadsetExtras.getInt ("microphone")>0)) 
    		{
    			headsetPlugged = true;
    			microphoneAvailable = true;
    			// threadsStopped blocks the tone and device-state loop from starting.
    			if(threadsStopped){
    				return;
    			}
    			if(originalRingerMode>AudioManager.RINGER_MODE_VIBRATE){
    				audioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
    			}
    			startToneGeneration(currentFreq);
    		} else 
    		if ((lastHeadsetExtras.getInt ("state")==0) || 
    				(lastHeadsetExtras.getInt ("microphone")==0)) 
    		{
    			// Unplugged or no mic: ringer and volume are restored and the flags cleared so the
    			// loops end, then the device-state loop is joined and the rest is stopped.
    			audioManager.setRingerMode(originalRingerMode);
    			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, 0);
    			headsetPlugged = false;
    			microphoneAvailable = false;
    			if(deviceStateThread!=null && deviceStateThread.isAlive()){
    				try {
						deviceStateThread.join();
						deviceStateThread = null;
					} catch (InterruptedException e) {
						new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(
								BreathalyzerS3SnapdragonActivity.this, e);
					}
    				
    			}
    			frequencyText.setText("Freq");
    			stopAudioThread();
    			return;
    		} else
    		{
    			// Any other extras, such as a plugged state with a negative mic value, restore the
    			// ringer and still start the device-state loop.
    			frequencyText.setText("Freq");
    			audioManager.setRingerMode(originalRingerMode);
    		}
    		deviceStateHandler();
    	}
    }
	 
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	@Override
	public Class<?> setSlidingMenu() {
		// Supplies the sliding-menu builder class that ActivityBase uses for this screen.
		return SlidingMenuBuilderConcrete.class;
	}

	@Override
	public boolean enableHomeIconActionSlidingMenu() {
		return true;
	}
}
