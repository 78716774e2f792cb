/*
 * Pairs a picture's time with its image bytes. clone is shallow, so the copy shares mPic with the
 * original.
 */
package com.galmevo.camera2.data;

public class ClibVtapPicture implements Cloneable {
	public int mPicTime;
	public byte[] mPic;
	
	public static String[] memberSequence() {
		return new String[] {"mPicTime", "mPic", };
	}
	
	public int getPicTime() {
		return mPicTime;
	}

	public byte[] getPic() {
		return mPic;
	}
	
	@Override
	protected ClibVtapPicture clone() throws CloneNotSupportedException {
		return (ClibVtapPicture) super.clone();
	}
}
