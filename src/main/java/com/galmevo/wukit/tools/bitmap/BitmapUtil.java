package com.galmevo.wukit.tools.bitmap;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.galmevo.wukit.storage.FileHelper;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.system.SysUtils;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A bitmap tool that loads bitmaps from resources and local paths and keeps them in a memory cache.
 * <p/>
 * <p/>
 * Usage: BitmapUtil.getInstance(context).display(imageView, path);
 */
public class BitmapUtil {
	private static BitmapUtil mInstance = null;

	private Context mContext;

	private BitmapGlobalConfig mGlobalConfig;

	private BitmapDisplayConfig mDefaultDisplayConfig;

	private Pattern mPattern;
	
	private Pattern mIDPattern = Pattern.compile("[^0-9]");

	private BitmapUtil(Context context) {
		this(context, null);
	}

	private BitmapUtil(Context context, String diskCachePath) {
		// A null context is rejected here, before the application context is taken from it, which
		// keeps the instance from holding on to an Activity.
		if (context == null) {
			throw new IllegalArgumentException("mContext may not be null");
		}
		mContext = context.getApplicationContext();
		// The global config is built from the context that was passed in, not from the application
		// context stored just above.
		mGlobalConfig = new BitmapGlobalConfig(context);
		mDefaultDisplayConfig = new BitmapDisplayConfig();
		mPattern = Pattern.compile("^local://\\d*$");

	}

	public static BitmapUtil getInstance(Context context) {
		// Only the first call builds the instance; later calls just replace the context, so the
		// global config and its cache persist across callers.
		if (mInstance == null) {
			mInstance = new BitmapUtil(context);
		} else {
			mInstance.setContext(context);
		}
		return mInstance;
	}

	public void setContext(Context context) {
		mContext = context.getApplicationContext();
	}

	public <T extends View> boolean display(T container, int resId) {
		// getResourceUri turns -1 into a null URI, which the full display method treats as nothing
		// to do and answers with true.
		return display(container, getResourceUri(resId));
	};

	public <T extends View> boolean display(T container, String uri) {
		return display(container, uri, null);
	};

	public <T extends View> boolean display(T container, int resId, DecodeBitmapSize size) {
		return display(container, getResourceUri(resId), size);
	}

	public <T extends View> boolean display(T container, String uri, DecodeBitmapSize size) {
		return display(container, uri, null, size);
	}

	/**
	 * 
	 * 去除旧缓存方法（静态图标用）
	 *
	 * @param strName
	 */
	public void removeOldSameNameIcon(String strName){
		// A null name is ignored; otherwise that key is evicted from the memory cache.
		if (strName != null){
			mGlobalConfig.getBitmapCache().removeBitmap(strName);
		}
	}

	/**
	 * <p/>
	 * this is the actually display function.</p> .
	 *
	 * @param uri
	 * @param size
	 */
	@SuppressWarnings("rawtypes")
	private <T extends View> boolean display(T container, String uri,
			BitmapDisplayConfig config, DecodeBitmapSize size) {
		// A null container or an empty URI counts as success; false comes only from a decode
		// failure on a cache miss.
		if (container == null) {
			return true;
		}
		if (uri == null || uri.equals("")) {
			return true;
		}
		// The shared default config is swapped for the result of cloneNew, so the default instance
		// itself is never used for this lookup.
		if (config == null || config == mDefaultDisplayConfig) {
			config = mDefaultDisplayConfig.cloneNew();
		}
		Bitmap bitmap = null;
		// find bitmap from mem cache.
		bitmap = mGlobalConfig.getBitmapCache().getBitmapFromMemCache(uri,
				config);
		// Cache hit: ImageViews get the bitmap directly, and any other view gets it as a
		// background drawable built with the view's own resources.
		if (bitmap != null) {
			if (container instanceof ImageView) {
				((ImageView) container).setImageBitmap(bitmap);
			} else {
				container.setBackgroundDrawable(new BitmapDrawable(
						container.getResources(), bitmap));
			}
			// The animation is played only on the cache-hit path; freshly decoded bitmaps are
			// shown without it.
			Animation animation = config.getAnimation();
			if (animation != null) {
				container.clearAnimation();
				try {
					// Reflection calls Animation's clone so each view runs its own copy; if any
					// Throwable occurs, the shared animation object is started instead.
					Method m = Animation.class.getDeclaredMethod("clone");
					m.setAccessible(true);
					Animation clone = (Animation) m.invoke(animation);
					container.startAnimation(clone);
				} catch (Throwable e) {
					container.startAnimation(animation);
				}
			}
		} else {
			// Cache miss: decodes and caches the bitmap; a null result is logged and reported as
			// false.
			bitmap = addBitmapToMemCache(uri, config, container, size);
			if (bitmap == null){
				Log.Bitmap.e("read file bitmap error!");
				return false;
			}
			if (container instanceof ImageView) {
				((ImageView) container).setImageBitmap(bitmap);
			} else {
				// On this path the background drawable uses the stored context's resources, not
				// the container's.
				container.setBackgroundDrawable(new BitmapDrawable(mContext
						.getResources(), bitmap));
			}
		}
		return true;
	}

	public void clearCache() {
		mGlobalConfig.clearCache();
	}

	public void clearMemoryCache() {
		mGlobalConfig.clearMemoryCache();
	}

	public void clearCache(String uri) {
		mGlobalConfig.clearCache(uri);
	}

	public void clearMemoryCache(String uri) {
		mGlobalConfig.clearMemoryCache(uri);
	}

	public int getMemoryCacheSize() {
		return mGlobalConfig.getBitmapCache().getCacheSize();
	}

	public Bitmap getBitmapFromMemCache(String uri, BitmapDisplayConfig config) {
		// Unlike display, a null config falls back to the default instance itself, not a clone of
		// it.
		if (config == null) {
			config = mDefaultDisplayConfig;
		}
		return mGlobalConfig.getBitmapCache().getBitmapFromMemCache(uri,
				config);
	}

	/**
	 * 根据资源id从缓存读出
	 *
	 * @param resId
	 * @param config
	 * @return
	 */
	public Bitmap getBitmapFromMemCache(int resId, BitmapDisplayConfig config){
		// -1 stands for no resource, so the lookup is skipped and null is returned.
		if (resId == -1){
			return null;
		}
		return getBitmapFromMemCache(getResourceUri(resId), config);
	}

	public Bitmap addBitmapToMemCache(String uri, BitmapDisplayConfig config,
			View container, DecodeBitmapSize size) {
		Bitmap bitmap = null;
		if (uri == null)
			return null;
		try {
			if (config == null) {
				config = mDefaultDisplayConfig;
			}
			Matcher matcher = mPattern.matcher(uri);
			if (matcher.find()) {
				int resId = Integer.parseInt(mIDPattern.matcher(uri).replaceAll(""));
				// decode from resources.
				if (size != null) {
					bitmap = decodeOptionBitmap(resId, size);
				} else {
					bitmap = BitmapFactory.decodeResource(
							mContext.getResources(), resId);
				}
			} else if (FileHelper.isSDAvailable()) {
				String imageFullPath = uri;
				// If FileHelper.exitFile reports false for the URI and it is not already under the
				// SD root, it is treated as relative to that root, for example "img/a.png" becomes
				// SD root + "/img/a.png".
				if (!FileHelper.exitFile(uri) && !imageFullPath
						.startsWith(FileHelper.getSDPATH() + File.separator)) {
					imageFullPath = FileHelper.getSDPATH() + File.separator + uri;
				}
				// File decoding needs a container; the resource-id overload passes null, but its
				// local keys never reach this branch.
				if (container != null) {
					if (size != null) {
						bitmap = decodeOptionBitmap(imageFullPath, size);
					} else {
						bitmap = BitmapFactory.decodeFile(imageFullPath);
					}
				}
			}

			// Only successful decodes are cached, and under the original URI rather than the
			// expanded path, so later lookups with the same URI hit.
			if (bitmap != null)
				mGlobalConfig.getBitmapCache().addBitmapToMemoryCache(uri,
						config, bitmap);
		} catch (Exception e) {
			// Any Exception is printed and the bitmap decoded so far is returned, which is null
			// unless the cache insert itself threw.
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * 将一个bitmap以指定路径为键添加到缓存
	 * @param path
	 * @param bitmap
     */
	public void saveBitmapToCache(String path, Bitmap bitmap){
		// Stores the bitmap with the default config, so getBitmapFromCache with the same path
		// finds it.
		mGlobalConfig.getBitmapCache().addBitmapToMemoryCache(path, mDefaultDisplayConfig, bitmap);
	}

	/**
	 * 根据文件名从缓存读出
	 * @param path
	 * @return
     */
	public Bitmap getBitmapFromCache(String path) {
		return mGlobalConfig.getBitmapCache().getBitmapFromMemCache(path, mDefaultDisplayConfig);
	}

	public Bitmap resBitmapCacheManager(int resId, DecodeBitmapSize size) {
		String resUri = getResUri(resId);

		Bitmap map = mGlobalConfig.getBitmapCache().getBitmapFromMemCache(resUri, mDefaultDisplayConfig);
		// On a miss with a null size nothing is decoded and null is returned; on a hit the bitmap
		// is put into the cache again under the same key.
		if (map == null && size != null) {
			map = decodeOptionBitmap(resId, size);
		}

		if (map != null) {
			mGlobalConfig.getBitmapCache().addBitmapToMemoryCache(resUri, mDefaultDisplayConfig, map);
		}
		return map;
	}

	private String getResUri(int resId){
		StringBuffer strBuf = new StringBuffer("android.resource://");
		strBuf.append(mContext.getPackageName()).append("/").append(resId);
		return strBuf.toString();
	}

	/**
	 * 手机分辨率和高宽
	 */
	public static class  DecodeBitmapSize{
		/**
		 * Target bounds in pixels; both must be positive for the scale ratios in
		 * decodeOptionBitmap to come out finite.
		 */
		public  int width;
		public  int height;
	}
	
	/**
	 * 从本地根据id加载bitmap并设置分辨率缩小
	 * @param resId
	 * @param size 如果不为空，则判断为需要转换bitmap 分辨率
	 * @return
	 */
	public Bitmap decodeOptionBitmap(int resId,DecodeBitmapSize size){
		Bitmap optionsBitmap = null;
		Resources resources = mContext.getResources();
		// 如果加载图片时候需要设置分辨率
		if (size != null){
			BitmapFactory.Options options = new BitmapFactory.Options();
			// The first pass reads only the dimensions; non-positive sizes mean the resource
			// cannot be decoded, and null is returned.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeResource(resources, resId, options);
			if (options.outWidth <=0 || options.outHeight<=0){
				return optionsBitmap;
			}
			try{
				//如果源图比要求分辨率还小，则直接加载源图
				if (size.width >= options.outWidth && size.height >= options.outHeight){
					return BitmapFactory.decodeResource(resources, resId);
				}
				else{
					// Example: a 1000x800 image for a 300x300 target gives scaleX 3.33 and scaleY
					// 2.67, and the larger, 3.33, rounds to inSampleSize 3, which the decoder may
					// round down to a power of two. A ratio of 1.4 rounds to 1, so the result can
					// be larger than the target.
					float scaleX = (float)options.outWidth / (float)size.width;
					float scaleY = (float)options.outHeight / (float)size.height;
					float maxScale = Math.max(scaleX,scaleY);
					//下面这个数字就是你设定的缩小倍数
					float beScale = maxScale <=1.0f? 1.0f : maxScale;
					// 调整采样比例
					options.inJustDecodeBounds = false;
					options.inPreferredConfig = Bitmap.Config.ARGB_8888;
					options.inPurgeable = true;
					options.inDither = true;
					options.inSampleSize = Math.round(beScale);
					// Each decode through this path allocates a 5 MiB scratch buffer for the
					// decoder.
					options.inTempStorage = new byte[5*1024*1024];
				
				    //读取图片 
					return BitmapFactory.decodeResource(resources, resId,options);
				}
			}catch(OutOfMemoryError e){
				// An OutOfMemoryError is only logged, and the method returns null.
				Log.Bitmap.e("decode resId="+resId+" throw OOM Exception");
			}
		}
		else{
			// Without a size, the resource is decoded at full size.
			optionsBitmap = BitmapFactory.decodeResource(resources, resId);
		}
		return optionsBitmap;
	}
	
	
	/**
	 * 从资源流根据id和指定大小解码bitmap
	 * @param resId 资源id
	 * @param size 指定输出图像的宽高
	 * @return 解码的bitmap
	 */
	public Bitmap decodeOptionBitmap2(int resId, DecodeBitmapSize size) {
		Bitmap optionsBitmap = null;
		Resources resources = mContext.getResources();
		// Unlike the other resource overload, a null size returns null without decoding anything.
		if (size != null){
			// The stream is opened before the bounds pass, but that pass reads through
			// decodeResource, so the stream is still at its start for the final decode.
			InputStream oi =  resources.openRawResource(resId);
			BitmapFactory.Options options = new BitmapFactory.Options();
			// 设置这个值可以只读取图片的尺寸信息，而不加载完整图片
	        options.inJustDecodeBounds = true;
	        options.inTempStorage = new byte[5*1024*1024]; 
	        BitmapFactory.decodeResource(resources, resId, options);
	        options.inJustDecodeBounds = false;
	       
	        // With no readable dimensions nothing is decoded, but the stream is still closed
	        // below.
	        if (options.outWidth > 0 && options.outHeight > 0) {
	        	try{
	        		 // 如果源图比要求分辨率还小，则直接加载源图
	        		if (size.width >= options.outWidth && size.height >= options.outHeight) {
	        			// The image fits, so it is decoded with the same options, which now have
	        			// inJustDecodeBounds false and the default sample size.
	        			optionsBitmap = BitmapFactory.decodeStream(oi, null, options);
	        		}
	        		else{
	        			float scaleX = (float)options.outWidth / (float)size.width;
	 					float scaleY = (float)options.outHeight / (float)size.height;
	 					float maxScale = Math.max(scaleX,scaleY);
	 					//下面这个数字就是你设定的缩小倍数
	 					float beScale = maxScale <=1.0f? 1.0f : maxScale;
	 					// 调整采样比例
	        		    options.inJustDecodeBounds = false;
	                    options.inPreferredConfig = Bitmap.Config.ARGB_8888;
	                    options.inPurgeable = true;
	                    options.inDither = true;
	                    options.inSampleSize = Math.round(beScale);
			            optionsBitmap = BitmapFactory.decodeStream(oi, null, options);
	        		}
		        }catch(OutOfMemoryError e){
		        	Log.Bitmap.e("decode resId="+resId+" throw OOM Exception");
		        }
	        }
	        // The stream is also closed after a caught OutOfMemoryError.
	        SysUtils.Close.closeIO(oi);
		}
		return optionsBitmap;
	}

	/**
	 * 根据指定的图像路径和大小来获取缩略图
	 * @param path 图像的路径
	 * @param size 指定输出图像的宽高
	 * @return 生成的缩略图
	 */
	public Bitmap decodeOptionBitmap(String path, DecodeBitmapSize size) {
		Bitmap optionsBitmap = null;
		// A null size returns null here; the file is never decoded at full size without one.
		if (size != null){
			BitmapFactory.Options options = new BitmapFactory.Options();
			// 设置这个值可以只读取图片的尺寸信息，而不加载完整图片
	        options.inJustDecodeBounds = true;
	        // Bounds-only pass; an unreadable or missing file leaves the sizes at zero or below,
	        // and null is returned.
	        BitmapFactory.decodeFile(path, options);
	        if (options.outWidth <=0 || options.outHeight<=0){
	        	return optionsBitmap;
	        }
	      
	        try{
	        	// 如果源图比要求分辨率还小，则直接加载源图
	        	if (size.width >= options.outWidth && size.height >= options.outHeight){
	        		return BitmapFactory.decodeFile(path);
	        	}
	        	else{
	        		// Uses the same largest-ratio rounding as the resource version, so the decoded
	        		// bitmap can still exceed the target.
	        		float scaleX = (float)options.outWidth / (float)size.width;
					float scaleY = (float)options.outHeight / (float)size.height;
					float maxScale = Math.max(scaleX,scaleY);
					//下面这个数字就是你设定的缩小倍数
					float beScale = maxScale <=1.0f? 1.0f : maxScale;
					// 调整采样比例
	        		options.inJustDecodeBounds = false;
	                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
	                options.inPurgeable = true;
	                options.inDither = true;
	                options.inSampleSize = Math.round(beScale);
	                return BitmapFactory.decodeFile(path, options);
	        	}
	        }catch(OutOfMemoryError e){
	        	Log.Bitmap.e("decode path="+path+" throw OOM Exception");
	        }
		}
		return optionsBitmap;
	}

	// 调整资源图片大小辅助方法。
	private static int calculateInSampleSize(BitmapFactory.Options options,
											 int reqWidth, int reqHeight) {
		// 源图片的高度和宽度
		final int height = options.outHeight;
		final int width = options.outWidth;

		// Stays 1 when the image fits within the requested width and height.
		int inSampleSize = 1;

		if (height > reqHeight || width > reqWidth) {
			// 在保证解析出的bitmap大小大于目标View尺寸的前提下，取宽高比例中较小的一个
			final int heightRatio = Math.round((float) height
					/ (float) reqHeight);
			final int widthRatio = Math.round((float) width / (float) reqWidth);
			// Takes the smaller of the two rounded ratios, so the image does not fall below the
			// requested size on the side that needs the least shrinking.
			inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;

			// 一般来说inSampleSize越大，图片所占用的内存越小
			// 但是随着inSampleSize增大，所占内存大小的减少情况越来越不明显。
			// 而且若inSampleSize过大，无法保证图片质量
			// 当采样后图片的像素数不大于要求宽*高*2时，得到自认为较优的结果
			final float totalPixels = width * height;
			final float desirePixels = reqWidth * reqHeight * 2;
			// Example: a 1000x100 image with a 100x100 request starts at 1 because the height
			// ratio is 1; the pixel budget is 20,000, and 100,000 pixels divided by 1, 4 and 9
			// gives 100,000, 25,000 and 11,111, so the loop stops at 3.
			while (totalPixels / (inSampleSize * inSampleSize) > desirePixels) {
				inSampleSize++;
			}
		}

		return inSampleSize;
	}

	@Nullable
	public Bitmap decodeResBitmap(Context context, Bitmap bitmap, int reqWidth, int reqHeight, int drawableRes) {
		InputStream is = null;
		Bitmap inBitmap = null;
		try {
			// 解析Bitmap的配置， 这里是指定只获取真实的图片大小到outWidth，而不加载到内存中。
			BitmapFactory.Options options = new BitmapFactory.Options();

			int sampleSize = 1;
			// A zero width or height skips the bounds pass and keeps sampleSize 1, which also
			// keeps calculateInSampleSize from dividing by zero.
			if (!(reqWidth == 0 || reqHeight == 0)) {
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeResource(context.getResources(), drawableRes, options);

				// 计算缩小的比例
				sampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
				Log.Tools.v("decode res drawable original size (%d, %d), reqSize (%d, %d), sampleSize = %d.",
						options.outWidth, options.outHeight, reqWidth, reqHeight, sampleSize);
			}

			options.inPurgeable = true;
			options.inInputShareable = true;

			options.inJustDecodeBounds = false;
			options.inSampleSize = sampleSize;
			// A bitmap passed in is offered to the decoder as inBitmap for memory reuse, and the
			// result is then requested as mutable.
			options.inMutable = (bitmap != null);
			options.inBitmap = bitmap;
			// 使用RGB_565配置，每像素2字节，可以降低内存占用。
			options.inPreferredConfig = Bitmap.Config.RGB_565;

			is = context.getResources().openRawResource(drawableRes); // 获取资源图片
			// The raw resource stream is decoded with the sample size and the 565 config set
			// above.
			inBitmap = BitmapFactory.decodeStream(is, null, options);
			Log.Tools.d("decode res drawable bitmap size : %d.", (inBitmap == null ? 0 : inBitmap.getByteCount()));
		} catch (Error e) {
			// Any Error, not only an OutOfMemoryError, yields null; exceptions still reach the
			// caller, and the finally block closes the stream, which may still be null.
			e.printStackTrace();
			// 这里解析时偶尔会由于OutOfMemory而解析失败，这里只返回NULL。
			return null;
		} finally {
			SysUtils.Close.closeIO(is);
		}

		return inBitmap;
	}

	@Nullable
	public Bitmap decodeResBitmap(Context context, Bitmap bitmap, int drawableRes) {
		return decodeResBitmap(context, bitmap, 0, 0, drawableRes);
	}

	public BitmapDrawable decodeResDrawable(Context context, Bitmap bitmap, int drawableRes) {
		// Decodes at full size with no target dimensions; a failed decode gives null instead of an
		// empty drawable.
		Bitmap bmp = decodeResBitmap(context, bitmap, 0, 0, drawableRes);
		return bmp == null ? null : new BitmapDrawable(bmp);
	}

	@Nullable
	public Bitmap decodeResBitmap(Context context, int drawableRes) {
		return decodeResBitmap(context, null, drawableRes);
	}

	@Nullable
	public BitmapDrawable decodeResDrawable(Context context, int drawableRes) {
		Bitmap bmp = decodeResBitmap(context, drawableRes);
		return bmp == null ? null : new BitmapDrawable(bmp);
	}

	public Bitmap addBitmapToMemCache(int resId, BitmapDisplayConfig config, DecodeBitmapSize size){
		// -1 gives null; any other id becomes a local key with no container, so only the resource
		// branch of the main method can run.
		if (resId == -1){
			return null;
		}
		return addBitmapToMemCache(getResourceUri(resId), config, null, size);
	}

	public boolean containsKey(String key){
		return mGlobalConfig.getBitmapCache().containsKey(key);
	}

	public boolean containsKey(int resId){
		return mGlobalConfig.getBitmapCache().containsKey(getResourceUri(resId));
	}

	/**
	 * 根据路径检测是否为图片文件
	 * @param path 文件路径
	 * @return true 是图片, false 否定
	 */
	public boolean isPicture(String path){
		// The path is always joined to the SD root, unlike addBitmapToMemCache, which first tries
		// the path as given.
		String strPath = FileHelper.getSDPATH() + File.separator + path;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(strPath, options);
		// Only a bounds pass that reports positive dimensions counts as a picture, and no pixels
		// are loaded.
		if (options.outWidth <=0 || options.outHeight<=0){
			return false;
		}
		return true;
	}

	private String getResourceUri(int resId) {
		if (resId == -1)
			return null;
		StringBuffer sb = new StringBuffer("local://");
		sb.append(resId);
		return sb.toString();
	}

	public static int computeSampleSize(
			BitmapFactory.Options options, int dstWidth, int dstHeight) {
		// Passes no side limit (-1) and a budget of dstWidth * dstHeight pixels, so only the pixel
		// budget decides the initial size.
		int initialSize = computeInitialSampleSize(options, -1, dstWidth * dstHeight);
		int roundedSize;
		// Sizes up to 8 are rounded up to a power of two, and larger ones up to a multiple of 8.
		// Example: 4000x3000 for 500x400 gives sqrt(60) ≈ 7.75, which rounds to 8 and stays 8; an
		// initial 10 becomes 16; an initial 0 stays 1.
		if (initialSize <= 8) {
			roundedSize = 1;
			while (roundedSize < initialSize) {
				roundedSize <<= 1;
			}
		} else {
			roundedSize = (initialSize + 7) / 8 * 8;
		}
		return roundedSize;
	}

	private static int computeInitialSampleSize(
			BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {

		double w = options.outWidth;
		double h = options.outHeight;

		// The lower bound can round to 0 when the image is already within the budget; for example,
		// 100x100 with a budget of 200,000 gives round(0.22) = 0.
		int lowerBound = (maxNumOfPixels == -1) ? 1 :
				(int) Math.round(Math.sqrt(w * h / maxNumOfPixels));
		// Without a side limit, the upper bound is fixed at 128, so a lower bound above 128 is
		// returned by the check below.
		int upperBound = (minSideLength == -1) ? 128 :
				(int) Math.min(Math.floor(w / minSideLength),
						Math.floor(h / minSideLength));

		if (upperBound < lowerBound) {
			// return the larger one when there is no overlapping zone.
			return lowerBound;
		}

		if ((maxNumOfPixels == -1) && (minSideLength == -1)) {
			return 1;
		} else if (minSideLength == -1) {
			return lowerBound;
		} else {
			return upperBound;
		}
	}
}
