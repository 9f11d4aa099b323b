/*
 * Wraps the global Universal Image Loader with two alternative configurations: a general one with
 * a size-limited disk cache, and a sticker one with an unlimited disk cache in the sticker
 * directory. Every loading method first calls config() or stickerConfig(). These destroy and
 * re-initialise the shared loader whenever it was last set up with the other configuration, so
 * alternating plain and sticker loads rebuilds it each time. configType records which
 * configuration is active, and each configuration object is built once and reused. Local paths
 * become file URIs, shown through a view wrapper that reports a caller-given size.
 */
package com.nordetix.picflow.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.disc.impl.TotalSizeLimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nordetix.picflow.MyApplication;
import com.nordetix.picflow.R;
import com.nordetix.picflow.constants.Constants;

import java.io.File;

public class ImageLoaderHelper {
	private static ImageLoaderHelper instance;

	/**
	 * Records which configuration this helper last initialised the global loader with; config()
	 * and stickerConfig() compare against it to decide whether to tear the loader down.
	 */
	private enum ConfigType {
		/**
		 * 默认的配置，最常规的配置
		 */
		defaultConfig,
		/**
		 * 贴纸的配置，对贴纸的缓存更为持久
		 */
		stickerConfig
	}

	/**
	 * The fallback whenever a caller passes null options to displayImage or loadImageSync. RGB_565
	 * stores two bytes per pixel instead of four, and IN_SAMPLE_INT decodes with an integer
	 * subsampling factor.
	 */
	private static DisplayImageOptions options = new DisplayImageOptions.Builder()
			 .cacheInMemory(true).cacheOnDisc(true).imageScaleType(ImageScaleType.IN_SAMPLE_INT)
					.bitmapConfig(Bitmap.Config.RGB_565).build();
	/**
	 * Template for local files: displayLocalImage clones it and replaces the loading and failure
	 * drawables per call, while loadLocalImageSync uses it unchanged.
	 */
	private static DisplayImageOptions localOptions = new DisplayImageOptions.Builder()
	// local images can not cache in memory
	.cacheInMemory(false).cacheOnDisc(false)
	// downsample
	.imageScaleType(ImageScaleType.IN_SAMPLE_INT).bitmapConfig(Bitmap.Config.RGB_565)
			// image for an empty uri
			.showImageForEmptyUri(R.drawable.ic_local_image_load_failed)
			// configuration for show before loading finish
			.showImageOnLoading(R.drawable.ic_local_image_loading)
			// configuration for loading failed
			.showImageOnFail(R.drawable.ic_local_image_load_failed)
			// extract EXIF parameters
			.considerExifParams(true).build();

	private static DisplayImageOptions optionsForLargeImage = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisc(true)
			.bitmapConfig(Bitmap.Config.RGB_565).build();

	private static DisplayImageOptions optionImageSelected = new DisplayImageOptions.Builder()
			.cacheInMemory(true).bitmapConfig(Bitmap.Config.RGB_565).showImageOnLoading(android.R.color.transparent)
			.showImageOnFail(android.R.color.transparent).build();

	// We can create configuration for ImageLoader only once time
	private ImageLoaderConfiguration config = null;
	/**
	 * Built on the first sticker load and reused on every later switch back.
	 */
	private ImageLoaderConfiguration stickerConfig = null;

	private ConfigType configType = ConfigType.defaultConfig;

	/**
	 * 1 << 30 is 1,073,741,824 bytes, the total size limit given to the default disk cache.
	 */
	private static final int DISK_CACHE_SIZE = 1 << 30; // 1 GB

	private ImageLoaderHelper() {
	}

	public static synchronized ImageLoaderHelper getInstance() {
		if (instance == null) {
			instance = new ImageLoaderHelper();
		}
		return instance;
	}
	
	/**
	 * Returns a new options object on each call, caching in memory and on disk with builder
	 * defaults for everything else.
	 */
	public DisplayImageOptions getDefaultImageOptions(){
		return new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true).build();
	}

	// 是否显示图片
	private boolean showBitmap() {
		return true;
	}

	/**
	 * DisplayImageOptions options为null时使用默认的options
	 */
	public void displayImage(String imageUrl, ImageView imageView,
			DisplayImageOptions options) {
		// Switches the shared loader back to the default configuration if a sticker load set it up
		// last, so these options apply under the default caches.
		config();
		if (options == null)
			options = ImageLoaderHelper.options;
		ImageLoader imageLoader = ImageLoader.getInstance();

		imageLoader.displayImage(imageUrl, imageView, options);
	}

	public void displayImage(String imageUrl, ImageView imageView) {
		config();
		ImageLoader imageLoader = ImageLoader.getInstance();
		imageLoader.displayImage(imageUrl, imageView, ImageLoaderHelper.options);
	}

	/**
	 * 加载本地图片
	 * 
	 * @param imagePath
	 *            本地图片路径
	 * @param imageView
	 *            目标ImageView
	 * @param targetSize
	 *            ImageView尺寸，或者目标显示的尺寸
	 * @param loadingDrawableId
	 *            loading时的图片资源
	 * @param failedDrawableId
	 *            路径为空时的图片资源
	 */
	public void displayLocalImage(String imagePath, ImageView imageView,
			ImageSize targetSize, int loadingDrawableId, int failedDrawableId) {
		config();

		if (TextUtils.isEmpty(imagePath)) {
			// An empty or null path shows the failure drawable directly and starts no load.
			imageView.setImageResource(failedDrawableId);
			return;
		}

		imagePath = buildLocalImagePath(imagePath);
		// The tag holds the same URI the loader receives, which is what LocalImageLoadingListener
		// compares against when a callback arrives.
		imageView.setTag(imagePath);
		ImageLoader imageLoader = ImageLoader.getInstance();
		// Options are cloned so the shared localOptions keeps its own drawables. LocalImageAware
		// makes decoding size to targetSize rather than to the view's measured size.
		imageLoader.displayImage(imagePath, new LocalImageAware(
				imageView, targetSize), new DisplayImageOptions.Builder().cloneFrom(localOptions)
				.showImageOnLoading(loadingDrawableId).showImageOnFail(failedDrawableId).build());
	}

	private String buildLocalImagePath(String imagePath) {
		return "file:///" + imagePath;
	}

	public void displayLargeImage(String imageUrl, ImageView imageView) {
		config();
		ImageLoader imageLoader = ImageLoader.getInstance();
		imageLoader.displayImage(imageUrl, imageView, optionsForLargeImage);
	}

	public void displayImage(String imageUrl, ImageView imageView,
			DisplayImageOptions options, ImageLoadingListener listener) {
		config();
		if (options == null)
			options = ImageLoaderHelper.options;
		ImageLoader imageLoader = ImageLoader.getInstance();
		imageLoader.displayImage(imageUrl, imageView, options, listener);
	}

	/**
	 * 加载贴纸专用方法
	 */
	public void displaySticker(String imageUrl, ImageView imageView,
			DisplayImageOptions options) {
		// Ensures the sticker configuration is active before loading, destroying a
		// default-configured loader first.
		stickerConfig();

		if (options == null)
			options = this.stickerOptions;
		ImageLoader imageLoader = ImageLoader.getInstance();
		imageLoader.displayImage(imageUrl, imageView, options);
	}

	public void displaySticker(String imageUrl, ImageView imageView,
			DisplayImageOptions options, ImageLoadingListener listener) {
		stickerConfig();
		if (options == null)
			options = this.stickerOptions;
		ImageLoader imageLoader = ImageLoader.getInstance();
		imageLoader.displayImage(imageUrl, imageView, options, listener);
	}

	public Bitmap loadImageSync(String imageUrl, ImageSize size,
			DisplayImageOptions options) {
		// Blocks the calling thread until the image is decoded at the requested size.
		config();
		ImageLoader imageLoader = ImageLoader.getInstance();
		return imageLoader.loadImageSync(imageUrl, size, options == null ? ImageLoaderHelper.options
				: options);
	}

	public Bitmap loadLocalImageSync(String imagePath, ImageSize size) {
		config();
		ImageLoader imageLoader = ImageLoader.getInstance();
		// Unlike displayLocalImage, there is no empty-path check here, so an empty path is passed
		// on as the bare prefix.
		return imageLoader.loadImageSync(
				buildLocalImagePath(imagePath), size, localOptions);
	}

	/**
	 * Shows the sticker background while loading, ignores EXIF orientation, and caches in memory
	 * and on disk.
	 */
	private DisplayImageOptions stickerOptions = new DisplayImageOptions.Builder()
			.resetViewBeforeLoading(false).cacheInMemory(true)
			.cacheOnDisc(true).considerExifParams(false)
			.showImageOnLoading(R.drawable.sticker_background)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.build();

	private void stickerConfig() {
		ImageLoader loader = ImageLoader.getInstance();
		boolean inited = loader.isInited();

		// A loader set up by config() is destroyed so it can be re-initialised with the sticker
		// caches; a loader already in sticker mode is left untouched.
		if (inited && this.configType == ConfigType.defaultConfig) {
			ImageLoader.getInstance().destroy();
			inited = false;
		}

		if (!inited) {
			// The disk cache is a directory, made at this path if nothing exists there; a failure
			// is only logged and setup continues.
			File stickerCacheDir = new File(Constants.STICKER_PATH);
			if (!stickerCacheDir.exists()) {
				if (!stickerCacheDir.mkdirs()) {
					Log.e("image loader", "cache disk error!");
				}
			}

			// Memory-cached bitmaps are capped at 200x200, and disk copies are re-encoded as
			// 400x400 PNG at quality 100. The loader runs three threads and names files by hash
			// code.
			if (this.stickerConfig == null) {
				stickerConfig = new ImageLoaderConfiguration.Builder(
						MyApplication.getInstance())
						.denyCacheImageMultipleSizesInMemory()
						.memoryCache(new WeakMemoryCache())
						.memoryCacheExtraOptions(200, 200)
						.discCache(new UnlimitedDiscCache(stickerCacheDir))
						.discCacheExtraOptions(400, 400,
								Bitmap.CompressFormat.PNG, 100, null)
						.discCacheFileCount(10000)
						.discCacheSize(1000000000)
						.threadPoolSize(3)
						.discCacheFileNameGenerator(
								new HashCodeFileNameGenerator())
						.threadPriority(Thread.NORM_PRIORITY - 1)
						.defaultDisplayImageOptions(
								DisplayImageOptions.createSimple()).build();
			}
			loader.init(stickerConfig);

			this.configType = ConfigType.stickerConfig;
		}
	}

	public void displayWatermarkSelectImages(String imageUrl,
			ImageView imageView) {
		config();
		ImageLoader imageLoader = ImageLoader.getInstance();
		imageLoader.displayImage(imageUrl, imageView, optionImageSelected);
	}

	/**
	 * configration for ImageLoader
	 */
	private void config() {
		ImageLoader loader = ImageLoader.getInstance();
		boolean inited = loader.isInited();

		// Mirrors stickerConfig(): a sticker-mode loader is destroyed before being re-initialised
		// with the default configuration.
		if (inited && this.configType == ConfigType.stickerConfig) {
			ImageLoader.getInstance().destroy();
			inited = false;
		}

		if (!inited) {
			// Built once and reused on later switches, so a cache directory that was unavailable
			// at the first build is not looked for again.
			if (config == null) {
				Context context = MyApplication.getInstance();
				// A single low-priority thread processes tasks in FIFO order, so images load one
				// at a time in request order.
				ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(
						context)
						.threadPriority(Thread.NORM_PRIORITY - 2)
						.denyCacheImageMultipleSizesInMemory()
						.memoryCache(new WeakMemoryCache()).threadPoolSize(1)
						.discCacheFileNameGenerator(new Md5FileNameGenerator())
						.tasksProcessingOrder(QueueProcessingType.FIFO);

				File cacheDir = createImageCacheDir();

				// A null directory, returned when external storage is not mounted, leaves the disk
				// cache unset on the builder.
				if (cacheDir != null) {
					// cache files on disk
					builder.discCache(new TotalSizeLimitedDiscCache(cacheDir,
							DISK_CACHE_SIZE));
				}

				config = builder.build();
			}
			loader.init(config);
			this.configType = ConfigType.defaultConfig;
		}
	}

	/**
	 * After destroy the loader reports not initialised, so the next load re-initialises it
	 * whatever configType says. Exceptions from either call are swallowed.
	 */
	public void destroyCache() {
		try {
			ImageLoader.getInstance().clearMemoryCache();
			ImageLoader.getInstance().destroy();
		} catch (Exception e) {
		}
	}

	/**
	 * Drops only the memory cache; the loader and its disk cache stay in place.
	 */
	public static void clearCache() {
		try {
			ImageLoader.getInstance().clearMemoryCache();
		} catch (Exception e) {
		}
	}

	private File createImageCacheDir() {
		File outDir = null;
		// Returns null unless external storage reports MEDIA_MOUNTED; otherwise the directory is
		// returned whether or not mkdirs succeeded.
		final String sdState = Environment.getExternalStorageState();
		if (sdState.equals(Environment.MEDIA_MOUNTED)) {

			// 获取sd卡下的cache目录

			outDir = new File(Constants.STICKER_PATH);
			if (!outDir.exists()) {
				outDir.mkdirs();
			}
		}
		return outDir;
	}

	public ImageLoader getImageLoader() {
		config();
		return ImageLoader.getInstance();
	}

	/**
	 * Reports the given ImageSize as the view's size so decoding is sized to it; size must not be
	 * null.
	 */
	class LocalImageAware extends ImageViewAware {

		private ImageSize size;

		public LocalImageAware(ImageView imageView, ImageSize size) {
			super(imageView);
			this.size = size;
		}

		@Override
		public int getHeight() {
			return size.getHeight();
		}

		@Override
		public int getWidth() {
			return size.getWidth();
		}

	}

	/**
	 * Applies a drawable or bitmap only while the view's tag still equals the callback's URI. A
	 * view reused for another path therefore ignores late callbacks from an earlier load; a null
	 * or empty tag never matches.
	 */
	class LocalImageLoadingListener extends SimpleImageLoadingListener {
		private ImageView iv;
		private int loadingDrawableId;
		private int failedDrawableId;

		public LocalImageLoadingListener(ImageView iv, int loadingDrawableId,
				int failedDrawableId) {
			this.iv = iv;
			this.loadingDrawableId = loadingDrawableId;
			this.failedDrawableId = failedDrawableId;
		}

		@Override
		public void onLoadingStarted(String imageUri, View view) {
			super.onLoadingStarted(imageUri, view);
			if (isTargetImageView(imageUri)) {
				iv.setImageResource(loadingDrawableId);
			}
		}

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			super.onLoadingComplete(imageUri, view, loadedImage);
			if (isTargetImageView(imageUri)) {
				iv.setImageBitmap(loadedImage);
			}
		}

		@Override
		public void onLoadingFailed(String imageUri, View view,
				FailReason failReason) {
			super.onLoadingFailed(imageUri, view, failReason);
			if (isTargetImageView(imageUri)) {
				iv.setImageResource(failedDrawableId);
			}
		}

		private boolean isTargetImageView(String imageUri) {
			String tag = (String) iv.getTag();
			if (!TextUtils.isEmpty(tag) && tag.equals(imageUri)) {
				return true;
			}
			return false;
		}

	}
}
