/*
 * Writes bitmaps as scaled PNG data into the app's private "Profile" directory and gives back the
 * saved file or its name. Each method scales the bitmap (200x200 for own and pledge-wall images,
 * 100x100 for friend and group images), compresses it into memory, then writes those bytes to one
 * file. Write errors go to GoogleAnalyticsTracking and are not rethrown. saveImage and
 * saveImageBYSync then store the name through Userbl and MeSession's current user model, and
 * saveSocialGroupImage publishes it in PrileLixProperties.GroupProfileImage.
 */
package com.milario.prilelix.utilities;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.milario.prilelix.common.PrileLixProperties;
import com.milario.prilelix.user.bl.Userbl;
import com.milario.prilelix.utilities.functions.CurrentStatus;
import com.milario.prilelix.utilities.functions.MeSession;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;

public class ProfileImageFunctions {

	/**
	 * Returns null when the bitmap is null or the directory cannot be created. Otherwise it
	 * returns the File even if writing it threw. The name is built from a timestamp formatted by
	 * PrileLixProperties.dateFormatFiles.
	 */
	public static File savePledgeWallImage(Context context, Bitmap profileImage) {
		File profileImageFile = null;
		if (null != profileImage) {
			File profileDirectory = context.getDir("Profile",
					Context.MODE_PRIVATE);
			if (!profileDirectory.exists()) {
				if (!profileDirectory.mkdirs()) {
					return null;
				}
			}

			// save image
			ByteArrayOutputStream profileImageByteArrayOS = new ByteArrayOutputStream();
			// PNG is lossless, so the quality argument of 100 does not change the output.
			Bitmap.createScaledBitmap(profileImage, 200, 200, true).compress(
					Bitmap.CompressFormat.PNG, 100, profileImageByteArrayOS);
			byte[] profileImageByteArray = profileImageByteArrayOS
					.toByteArray();
			String imageFileName = "PledgeWall_Image_"
					+ PrileLixProperties.dateFormatFiles.format(new Date())
					+ ".jpg";
			String pathToFile = profileDirectory.getPath() + File.separator
					+ imageFileName;
			profileImageFile = new File(pathToFile);
			FileOutputStream profileImageFileOS = null;
			try {
				profileImageFileOS = new FileOutputStream(profileImageFile);
				profileImageFileOS.write(profileImageByteArray);
				// Closing here and again in finally is harmless; the finally call matters when
				// write throws before this close is reached.
				profileImageFileOS.close();
			} catch (Exception e) {
				new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context,e);
			} finally {
				closeQuietly(profileImageFileOS);
			}

		}

		return profileImageFile;

	}
	
	/**
	 * A null imageFileName is replaced by a generated UUID name, and a given name overwrites any
	 * existing file of that name. With a null bitmap the passed name is returned unchanged,
	 * possibly null.
	 */
	public String saveFriendImage(Context context, Bitmap profileImage,String imageFileName) {
		if (null != profileImage) {
			File profileDirectory = context.getDir("Profile",
					Context.MODE_PRIVATE);
			if (!profileDirectory.exists()) {
				if (!profileDirectory.mkdirs()) {
					return null;
				}
			}

			// save image
			ByteArrayOutputStream profileImageByteArrayOS = new ByteArrayOutputStream();
			Bitmap.createScaledBitmap(profileImage, 100, 100, true).compress(
					Bitmap.CompressFormat.PNG, 100, profileImageByteArrayOS);
			byte[] profileImageByteArray = profileImageByteArrayOS
					.toByteArray();
			if(imageFileName==null){
				imageFileName = CurrentStatus.generateUuid(context)+".jpg";
			}			
			String pathToFile = profileDirectory.getPath() + File.separator
					+ imageFileName;
			File profileImageFile = new File(pathToFile);
			FileOutputStream profileImageFileOS = null;
			try {
				profileImageFileOS = new FileOutputStream(profileImageFile);
				profileImageFileOS.write(profileImageByteArray);
				profileImageFileOS.close();
			} catch (Exception e) {
				new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context,e);
			} finally {
				closeQuietly(profileImageFileOS);
			}

		}

		return imageFileName;

	}
	


	/**
	 * With a null bitmap no file is written, and givenName stays null but is still passed to
	 * updateUserImage.
	 */
	public String saveImage(Context context, Bitmap profileImage) {
		String givenName=null;
		if (null != profileImage) {
			File profileDirectory = context.getDir("Profile",
					Context.MODE_PRIVATE);
			if (!profileDirectory.exists()) {
				if (!profileDirectory.mkdirs()) {
					return null;
				}
			}

			// save image
			ByteArrayOutputStream profileImageByteArrayOS = new ByteArrayOutputStream();
			Bitmap.createScaledBitmap(profileImage, 200, 200, true).compress(
					Bitmap.CompressFormat.PNG, 100, profileImageByteArrayOS);
			byte[] profileImageByteArray = profileImageByteArrayOS
					.toByteArray();
			givenName = "Profile_Image_"
					+ PrileLixProperties.dateFormatFiles.format(new Date())
					+ ".jpg";
			String pathToFile = profileDirectory.getPath() + File.separator
					+ givenName;
			Log.i("FBImage: ", "saveImage: "+pathToFile);
			File profileImageFile = new File(pathToFile);
			FileOutputStream profileImageFileOS = null;
			try {
				profileImageFileOS = new FileOutputStream(profileImageFile);
				profileImageFileOS.write(profileImageByteArray);
				profileImageFileOS.close();
			} catch (Exception e) {
				new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context,e);
			} finally {
				closeQuietly(profileImageFileOS);
			}

		}
		Userbl userbl = new Userbl(context);
		int result = userbl.updateUserImage(givenName);
		// The cached user model gets the new name only when updateUserImage returns a value above
		// zero.
		MeSession.checkNGetCurrentUser(context);
		if(result>0){
			MeSession.currentUserModel.setUser_image(givenName);
		}
		return givenName;
	}
	
	
	/**
	 * The caller supplies the file name. The mkdirs result is ignored, so a missing directory
	 * surfaces as an exception caught around the write.
	 */
	public void saveImageBYSync(Context context, Bitmap profileImage,String givenName) {
		
		if (null != profileImage) {
			File profileDirectory = context.getDir("Profile",
					Context.MODE_PRIVATE);
			if (!profileDirectory.exists()) {
				profileDirectory.mkdirs();
			}

			// save image
			ByteArrayOutputStream profileImageByteArrayOS = new ByteArrayOutputStream();
			Bitmap.createScaledBitmap(profileImage, 200, 200, true).compress(
					Bitmap.CompressFormat.PNG, 100, profileImageByteArrayOS);
			byte[] profileImageByteArray = profileImageByteArrayOS
					.toByteArray();
		
			// String concatenation turns a null givenName into a file named "null".
			String pathToFile = profileDirectory.getPath() + File.separator
					+ givenName;
			
			File profileImageFile = new File(pathToFile);
			FileOutputStream profileImageFileOS = null;
			try {
				profileImageFileOS = new FileOutputStream(profileImageFile);
				profileImageFileOS.write(profileImageByteArray);
				profileImageFileOS.close();
			} catch (Exception e) {
				new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context,e);
			} finally {
				closeQuietly(profileImageFileOS);
			}

		}
		Userbl userbl = new Userbl(context);
		int result = userbl.updateUserImageBySync(givenName);
		MeSession.checkNGetCurrentUser(context);
		if(result>0){
			MeSession.currentUserModel.setUser_image(givenName);
		}
	
	}
	
	/**
	 * Same as saveFriendImage, and also publishes the name through
	 * PrileLixProperties.GroupProfileImage.
	 */
	public String saveSocialGroupImage(Context context, Bitmap profileImage,String imageFileName) {
		if (null != profileImage) {
			File profileDirectory = context.getDir("Profile",
					Context.MODE_PRIVATE);
			if (!profileDirectory.exists()) {
				if (!profileDirectory.mkdirs()) {
					return null;
				}
			}

			// save image
			ByteArrayOutputStream profileImageByteArrayOS = new ByteArrayOutputStream();
			Bitmap.createScaledBitmap(profileImage, 100, 100, true).compress(
					Bitmap.CompressFormat.PNG, 100, profileImageByteArrayOS);
			byte[] profileImageByteArray = profileImageByteArrayOS
					.toByteArray();
			if(imageFileName==null){
				imageFileName = CurrentStatus.generateUuid(context)+".jpg";
			}			
			String pathToFile = profileDirectory.getPath() + File.separator
					+ imageFileName;
			File profileImageFile = new File(pathToFile);
			FileOutputStream profileImageFileOS = null;
			try {
				profileImageFileOS = new FileOutputStream(profileImageFile);
				profileImageFileOS.write(profileImageByteArray);
				profileImageFileOS.close();
			} catch (Exception e) {
				new GoogleAnalyticsTracking().googleAnalyticsExceptionHandling(context,e);
			} finally {
				closeQuietly(profileImageFileOS);
			}

		}
		// Assigned even when the bitmap is null, but not when directory creation fails, because
		// that path returns early.
		PrileLixProperties.GroupProfileImage = imageFileName;
		return imageFileName;

	}

	/**
	 * Any exception from close is dropped so it cannot replace the outcome of the write.
	 */
	private static void closeQuietly(FileOutputStream stream) {
		if (stream != null) {
			try {
				stream.close();
			} catch (Exception ignored) {
			}
		}

	}

}
