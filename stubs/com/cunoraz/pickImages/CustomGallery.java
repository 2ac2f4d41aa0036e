// Stand-in for cunoraz's multiple image picker (com.cunoraz.pickImages, not served by the
// registry): one picked image. Only the members the app calls.
package com.cunoraz.pickImages;

public class CustomGallery {

	/** the image file's path */
	public String sdcardPath;
}
