/*
 * Shows a live camera preview on a SurfaceView and chooses preview and picture sizes for the
 * Camera it is given. The view registers itself as its holder's callback. surfaceCreated turns on
 * auto focus where the camera supports it, attaches the surface to the camera and asks for a
 * redraw on each preview frame. surfaceChanged then configures the sizes once through initPreview,
 * starts the preview rotated 90 degrees through startPreview, swaps in a frame callback that does
 * nothing and starts an auto focus pass. startPreview does nothing until initPreview has set
 * cameraConfigured, so the two must run in that order.
 */
package com.milario.prilelix.pam.bl;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Paint;
import android.hardware.Camera;
import android.hardware.Camera.AutoFocusCallback;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.PreviewCallback;
import android.hardware.Camera.Size;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;
import java.util.List;

public class UserPreviewAlcometer extends SurfaceView implements
		SurfaceHolder.Callback {
	SurfaceHolder surfaceHolder;
	public Camera camera;
	private boolean inPreview = false;
	private boolean cameraConfigured = false;
	
	private static final String TAG = "Preview";


	/**
	 * Constructor
	 */
	public UserPreviewAlcometer(Context context, Camera camera) {
		super(context);
		// initialize the local reference to Camera Object
		this.camera = camera;
		/*
		 * Set surface holder and callback holder is used to get notification
		 * from android and its components.
		 */
		surfaceHolder = getHolder();
		surfaceHolder.addCallback(this);
		// Push buffers are the surface type the camera preview needs on older Android releases;
		// newer releases set it on their own and ignore this call.
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}
	

	
	/**
	 * Prefers a size whose width-to-height ratio is within 0.05 of the target's and whose height
	 * is closest to the target height. For a 640x480 target (ratio 1.333) and the sizes 1280x720,
	 * 800x600 and 640x480, the first is skipped at ratio 1.778 and the other two pass; 640x480
	 * wins with a height difference of 0. If no size is within the ratio tolerance, the size with
	 * the closest height wins whatever its ratio. A null or empty list gives null.
	 */
	public static Size getOptimalPreviewSize(List<Size> sizes, int width, int height)
	{
	  double targetWidthValue = width;
	  double targetHeightValue = height;
	  
	  double targetRatio = targetWidthValue / targetHeightValue;
	  if (sizes == null) 
	    return null;
	  double minDiff = Double.MAX_VALUE;
	  double minHeightDiff = Double.MAX_VALUE;
	  Size optimalSize = null;
	  for (Size size : sizes)
	  {
	    double sizeWidth = size.width;
	    double sizeHeight = size.height;
	    double ratio = sizeWidth / sizeHeight;
	  
	    double dif = Math.abs(ratio - targetRatio);
	    if ((dif > 0.05D) || 
	      (!(Math.abs(size.height - height) < minHeightDiff)))
	      continue;
	    minHeightDiff = Math.abs(size.height - height);
	    optimalSize = size;
	  }
	  if (optimalSize == null)
	    for (Size size : sizes)
	    {
	    	if ((Math.abs(size.height - height) >= minDiff))
	          continue;
	        minDiff = Math.abs(size.height - height);
	        optimalSize = size;
	    }
	  
	  return optimalSize;
	}
	 @Override
	 public void draw(Canvas canvas)
	  {
	    super.draw(canvas);
	    Paint paint = new Paint();
	    paint.setColor(Color.RED);
	    // Draws the word PREVIEW in red, starting at the centre of the canvas.
	    canvas.drawText("PREVIEW", canvas.getWidth() / 2, canvas.getHeight() / 2, paint);
	  }
	 
	 /**
	  * Returns the supported preview size with the largest area that fits within both bounds, or
	  * null when none fits. When two sizes have the same area, the first one found is kept.
	  */
	 public android.hardware.Camera.Size getBestPreviewSize(int width, int height, Parameters parameters)
	  {
	    android.hardware.Camera.Size result=null;
	  
	    for (android.hardware.Camera.Size size : parameters.getSupportedPreviewSizes())
	      if ((size.width <= width) && (size.height <= height))
	      {
	        if (result == null)
	          result = size;
	        else
	        {
	          int resultArea=result.width*result.height;
	          int newArea=size.width*size.height;
	  
	          if (newArea > resultArea) result=size;
	        }
	      }
	  
	    return result;
	  }
	  
	  /**
	   * Returns the supported picture size with the smallest area. When two sizes have the same
	   * area, the first one listed is kept, and an empty list gives null.
	   */
	  public android.hardware.Camera.Size getSmallestPictureSize(Parameters parameters)
	  {
	    android.hardware.Camera.Size result=null;
	  
	    for (Size size : parameters.getSupportedPictureSizes()) {
	        if (result != null)
	        {
	          int resultArea=result.width*result.height;
	          int newArea=size.width*size.height;
	  
	          if (newArea >= resultArea) continue;
	        }
	        result=size;
	      }
	  
	    return result;
	  }
 
	  /**
	   * Configures the camera only once, guarded by cameraConfigured. The size is chosen for a
	   * fixed 640x480 target, not for the width and height passed in. If no preview size is found,
	   * cameraConfigured stays false and startPreview will not run. The surface is attached on
	   * every call, and a failure there is only logged.
	   */
	  public void initPreview(int width, int height)
	  {
	    if ((camera != null) && (surfaceHolder.getSurface() != null))
	    {	    
	    if (cameraConfigured == false)
	      {
	        Camera.Parameters parameters = camera.getParameters();
	        Camera.Size size = getOptimalPreviewSize(parameters.getSupportedPreviewSizes(),640,480);
	  
	        if (size != null)
	        {
	          // Preview and picture use the same size, the one chosen for 640x480, when the
	          // picture sizes include it; otherwise the smallest picture size is used.
	          parameters.setPreviewSize(size.width, size.height);
	          
	           Camera.Size pictureSize = parameters.getSupportedPictureSizes().contains(size) ? size : getSmallestPictureSize(parameters);
	           parameters.setPictureSize(pictureSize.width, pictureSize.height);
	           parameters.setPictureFormat(ImageFormat.JPEG);

	          camera.setParameters(parameters);
	          cameraConfigured = true;
	        }
	      }
	    
	      try 
	      {
	        camera.setPreviewDisplay(surfaceHolder);
	      } catch (Throwable t) {
	        Log.e("PreviewDemo-surfaceCallback", "Exception in setPreviewDisplay()", t); 
	      }
	    }
	  }
	 
	  /**
	   * Runs only after initPreview has configured the camera. The display is rotated before the
	   * preview starts, and inPreview records that the preview was started.
	   */
	  public void startPreview()
	  {
	    if ((cameraConfigured) && (camera != null))
	    {
	    camera.setDisplayOrientation(90);
	    camera.startPreview();
	    inPreview = true;
	    }  
	  }
	 
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		//Preview start.
		if (camera != null) {
			initPreview(width, height);
		    startPreview();
			try {
				camera.setPreviewDisplay(holder);
				// This empty callback replaces the one set in surfaceCreated, so preview frames
				// stop calling invalidate once the surface has changed.
				camera.setPreviewCallback(new PreviewCallback() {
					public void onPreviewFrame(byte[] data, Camera camera) {
						
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		 // With no camera the focus mode list is null, so no auto focus starts. Otherwise one auto
		 // focus pass starts when the camera supports auto mode.
		 List<String> focusModes = camera != null ? camera.getParameters().getSupportedFocusModes() : null;
		    if(focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO))
		    {
		    	camera.autoFocus(myAutoFocusCallback);
		    }
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		/*
		 * The Surface has been created, now tell the camera where to draw the
		 * preview.
		 */
		try {
			if (camera != null) {
				
				Camera.Parameters params = camera.getParameters();
				 if (params.getSupportedFocusModes().contains(
				            Camera.Parameters.FOCUS_MODE_AUTO)) {
				          params.setFocusMode(Parameters.FOCUS_MODE_AUTO);
				          camera.setParameters(params);
				        }
				 
				camera.setPreviewDisplay(holder);
				camera.getParameters().getSupportedPictureSizes();
				
				// Each preview frame invalidates the view so that draw runs again, until
				// surfaceChanged swaps in its own callback.
				camera.setPreviewCallback(new PreviewCallback() {
					@Override
					public void onPreviewFrame(byte[] data, Camera camera) {
						invalidate();
					}
				});
			}
		} catch (IOException exception) {
			exception.printStackTrace();
		}
		
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}
	
	/**
	 * Receives the result of the auto focus pass started in surfaceChanged and does nothing with
	 * it.
	 */
	public AutoFocusCallback myAutoFocusCallback = new AutoFocusCallback(){
	    public void onAutoFocus(boolean autoFocusSuccess, Camera camera) {
	    }
	};
	
	
}
