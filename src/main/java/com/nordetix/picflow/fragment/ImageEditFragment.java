/*
 * Runs the single-image editing screen for a sequence of ImageEditBean items. A horizontal gallery
 * picks a bean, and showView draws that bean's source bitmap, gesture matrix and flip state inside
 * editArea, with mStickerView layered on top for text stickers. editBean, mPosition and the
 * record* fields are shared state. showEditImage opens an image and snapshots it, save commits the
 * edits into that snapshot, and recover rolls back to it, so moving through the gallery or the
 * arrows stores the current image first. Background tasks load a source bitmap, re-filter the
 * current image, or prepare every bean before each one is rendered with a watermark into numbered
 * JPEG files passed to SortActivity.makeVideo.
 */
package com.nordetix.picflow.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nordetix.filter.opengl.Filter;
import com.nordetix.picflow.R;
import com.nordetix.picflow.activity.SortActivity;
import com.nordetix.picflow.adapter.GalleryAdapter;
import com.nordetix.picflow.bean.ImageEditBean;
import com.nordetix.picflow.constants.Constants;
import com.nordetix.picflow.sticker.StickerView;
import com.nordetix.picflow.sticker.text.SystemUtil;
import com.nordetix.picflow.sticker.text.TextEditActivity;
import com.nordetix.picflow.util.DialogUtil;
import com.nordetix.picflow.util.EventUtil;
import com.nordetix.picflow.util.ImageDstUtils;
import com.nordetix.picflow.util.ImageManager2;
import com.nordetix.picflow.util.MatrixImageGestureOperationHelper;
import com.nordetix.picflow.util.Utils;
import com.nordetix.picflow.widget.EditView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class ImageEditFragment extends Fragment implements View.OnClickListener,
		AdapterView.OnItemClickListener, OnFilterSelectedListener,
		StickerView.OnStickerClickListener {

	private FrameLayout galleryContainer;// 编辑图片显示列表
	private RecyclerView mGallery;// 编辑图片显示列表

	private FrameLayout editArea;// 编辑区显示图片
	/**
	 * Draws the current bean's source bitmap through its matrix helper; mStickerView is added
	 * above it in editArea.
	 */
	private EditView showView;


	private LinearLayout toolsBar;// 工具栏
	private ImageView rotate;// 旋转
	private ImageView text;// 文字
	private ImageView flip;// 翻转
	private ImageView filter;// 滤镜

	/**
	 * fitForDiffResolution sizes this to full width and a height equal to the screen width, and
	 * scales and shifts editArea inside it.
	 */
	private FrameLayout editAreaContainer; // 编辑图片区域容器

	private ImageView previous;// 上图标
	private ImageView next;// 下图标
	
	private LinearLayoutManager linearLayoutManager;

	private FrameLayout progressBarShow;// 加载图片的进度条

	private GalleryAdapter mAdapter;
	/**
	 * Null until setData runs; positions passed to showEditImage, editTargetImage and the tasks
	 * index into it.
	 */
	private List<ImageEditBean> beanList;

	/**
	 * Set by showEditImage to beanList.get(mPosition); most handlers dereference it, so an image
	 * must have been opened first.
	 */
	private ImageEditBean editBean;// 当前编辑项

	/**
	 * Kept so makeImage can refuse to start a second export while one is still running.
	 */
	private MakeImageTask makeImageTask;

	private StickerView mStickerView;

	/**
	 * Index of editBean in beanList; the previous and next arrows step from it.
	 */
	private int mPosition;

	/**
	 * The FilterListFragment in the child container, or null after dismissFilterFragment;
	 * isFilterFragmentShow reads it.
	 */
	private Fragment fragment;
	private Fragment filterFragment;
	/**
	 * Source bitmap as it was when the image was opened or last saved; recover puts it back when a
	 * flip or filter has replaced it.
	 */
	private Bitmap recordBitmap;

	private final String TAG = "ImageEditFragment";
	
	/**
	 * Bound to the looper of the thread that constructs the fragment; saveBitmap() posts its
	 * capture through it.
	 */
	private Handler mHandler = new Handler();

	/**
	 * Flip flags captured together with recordBitmap, so recover can return the bean to the same
	 * orientation.
	 */
	private boolean recordIsImageHorizontalReverse = false;
	private boolean recordIsImageVerticalReverse = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.fragment_image_edit,
				container, false);

		galleryContainer = (FrameLayout) view
				.findViewById(R.id.galleryContainer);
		mGallery = (RecyclerView) view.findViewById(R.id.mGallery);

		linearLayoutManager = new LinearLayoutManager(getActivity());
		linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		mGallery.setLayoutManager(linearLayoutManager);
		
		editArea = (FrameLayout) view.findViewById(R.id.editArea);
		showView = (EditView) view.findViewById(R.id.showView);
		toolsBar = (LinearLayout) view.findViewById(R.id.toolsBar);
		// The sizing needs toolsBar's measured height, which is known only after a layout pass, so
		// it runs from a global layout listener.
		ViewTreeObserver vto = toolsBar.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			
			@Override
			public void onGlobalLayout() {
				// Removed before resizing, so the layout passes requested by the new layout params
				// do not run the sizing again.
				toolsBar.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				fitForDiffResolution(view);
			}
		});
		
		rotate = (ImageView) view.findViewById(R.id.rotate);
		rotate.setOnClickListener(this);
		text = (ImageView) view.findViewById(R.id.text);
		text.setOnClickListener(this);
		flip = (ImageView) view.findViewById(R.id.filp);
		flip.setOnClickListener(this);
		filter = (ImageView) view.findViewById(R.id.filter);
		filter.setOnClickListener(this);

		editAreaContainer = (FrameLayout) view
				.findViewById(R.id.editAreaContainer);

		previous = (ImageView) view.findViewById(R.id.previous);
		previous.setOnClickListener(this);

		next = (ImageView) view.findViewById(R.id.next);
		next.setOnClickListener(this);

		progressBarShow = (FrameLayout) view
				.findViewById(R.id.progressBarShow);
		progressBarShow.setOnClickListener(this);
		// 拦截触摸，加载时阻止操作下层控件
		progressBarShow.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		
		// Created in code and added to editArea last, so it draws above showView and gets touches
		// before it.
		mStickerView = new StickerView(getActivity());
		mStickerView.setOnStickerClickListener(this);
		
		editAreaContainer.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		editArea.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		mStickerView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		
		editArea.addView(mStickerView);

		return view;
	}
	
	/**
	 * Lays editArea out at a fixed RESOLUTION square, then scales and translates it visually to
	 * fit the screen. All captures and exports therefore work in RESOLUTION pixels, whatever the
	 * display.
	 */
	private void fitForDiffResolution(View view){//适配不同分辨率
		
		
		DisplayMetrics dm = new DisplayMetrics();  
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm); 
		float w = dm.widthPixels;
		float h; 
		
		Rect frame = new Rect();       
		getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);       
		int top = frame.top;   
		
		// On API 11 and up the usable height also subtracts the action bar and, when SortActivity
		// holds one, the height of its extra layout.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			h = dm.heightPixels - getActivity().getActionBar().getHeight() - toolsBar.getMeasuredHeight() - (((SortActivity)getActivity()).admobLayout== null ? 0 : ((SortActivity)getActivity()).admobLayout.getHeight());
		} else {
			h = dm.heightPixels - toolsBar.getMeasuredHeight();
		}
		
		int screenWidth = SystemUtil.getScreenWidth(getActivity());
		
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, screenWidth);
		editAreaContainer.setLayoutParams(layoutParams);

		// editArea, showView and mStickerView all get the same RESOLUTION square, so sticker and
		// matrix coordinates match the captured bitmaps.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(Constants.RESOLUTION,
				Constants.RESOLUTION);
		editArea.setLayoutParams(params);
		showView.setLayoutParams(params);
		mStickerView.setLayoutParams(params);
		
		float scale;
		float translateX;
		float translateY;
		// Scaling uses the default centre pivot, so each translation moves the centre of editArea.
		// If RESOLUTION were 720 on a 1080-wide portrait screen, scale is 1.5 and both
		// translations are 180, which centres the area in the 1080-square container.
		if(w<=h){//竖屏
			scale = w/Constants.RESOLUTION;
			translateX = (w - Constants.RESOLUTION)/2f;
			translateY = (w - Constants.RESOLUTION)/2f;
		}else{//横屏
			scale = h/Constants.RESOLUTION;
			translateX = (w - Constants.RESOLUTION)/2f;
			translateY = (h - Constants.RESOLUTION)/2f;
		}
		
		editArea.setScaleX(scale);
		editArea.setScaleY(scale);
		editArea.setTranslationX(translateX);
		editArea.setTranslationY(translateY);
	}

	/**
	 * Builds a new adapter on each call and must run before showEditImage or notifyDataChanged.
	 */
	public void setData(List<ImageEditBean> beanList) {

		this.beanList = beanList;
		mAdapter = new GalleryAdapter(getActivity(), beanList);
		mAdapter.setOnItemClickListener(new GalleryAdapter.OnItemClickListener()
	        {
	            @Override
	            public void onItemClick(View view, int position)
	            {
	            	
	            	// A thumbnail tap stores the current image's edits and thumbnail, then opens
	            	// the tapped image.
	            	saveBitmap(position);
	            }
	
	        });
		mGallery.setAdapter(mAdapter);
		
	}

	/**
	 * Needs setData to have run first; mAdapter is null before that.
	 */
	public void notifyDataChanged() {
		mAdapter.notifyDataSetChanged();
	}

	public boolean isDataEmpty() {
		return beanList == null;
	}
	

	/**
	 * Makes beanList.get(position) the image being edited. It shows the image at once or after
	 * loading, rebuilds its stickers, snapshots it for recover, and syncs the gallery and the
	 * filter panel.
	 */
	public void showEditImage(int position) {
		this.mPosition = position;
		editBean = beanList.get(position);
		

		// No bitmap yet, so it is decoded off the main thread. ImageLoadTask sets the matrix
		// helper and fills showView when it finishes.
		if (editBean.getSrcBitmap() == null) {
			editBean.setInitBitmap(true);
			new ImageLoadTask(Constants.RESOLUTION,Constants.RESOLUTION).executeOnExecutor(
					AsyncTask.THREAD_POOL_EXECUTOR, editBean);
		} else {
			// The matrix helper is built lazily: the bitmap is centre-filled into the RESOLUTION
			// square at rotation 0.
			if (editBean.getMatrixHelper() == null) {
				MatrixImageGestureOperationHelper matrixHelper = new MatrixImageGestureOperationHelper(ImageDstUtils.getBitmapCenterFillMatrix(
						editBean.getSrcBitmap(), new Rect(0, 0, Constants.RESOLUTION,
								Constants.RESOLUTION), 0), editBean);
				editBean.setMatrixHelper(matrixHelper);
			}

			showView.setImageEditBean(editBean);
			showView.invalidate();

		}
		// Sticker views belong to the single shared StickerView, so each open clears it and makes
		// fresh TextViews from the bean's sticker infos.
		mStickerView.clearAllStickers();
		if (editBean.getTextStickerList().size() > 0) {

			for (StickerView.ViewImage image : editBean.getTextStickerList()) {
				View view = createTextView(image.getTextStickerInfo());
				image.setView(view);
				mStickerView.resetSticker(view, Constants.RESOLUTION, Constants.RESOLUTION, image);
			}

		}
		

		// In the loading case this stores a null bitmap; ImageLoadTask then sets recordBitmap once
		// decoding is done.
		recordIsImageHorizontalReverse = editBean.isImageHorizontalReverse();
		recordIsImageVerticalReverse = editBean.isImageVerticalReverse();
		recordBitmap = editBean.getSrcBitmap();

		// Highlights the opened item and scrolls the gallery so it stays in view.
		mAdapter.setPosition(position);
		Log.e("....a", "....."  + "position" + position);
		mAdapter.notifyDataSetChanged();
        mAdapter.notifyItemChanged(position);
		linearLayoutManager.scrollToPosition(position);
		// Keeps an open filter panel's selection in step with the newly opened image's filter.
		if(isFilterFragmentShow()&&fragment instanceof FilterListFragment){
			((FilterListFragment)fragment).setCurrentFilterPosition(editBean.getFilterPosition());
		}

	}


	/**
	 * Commits the current edits as the new baseline for recover: the matrix state, added stickers,
	 * deletions, flip flags and source bitmap.
	 */
	public void save() {//保存
		editBean.getMatrixHelper().record();
		editBean.setEdit(true);
		// Emptying the temporary list makes the stickers added since the last save permanent,
		// because recover removes only the ones still listed there.
		editBean.getTempStickerList().clear();
		
		// recordBitmap is the source bitmap as it was when this image was opened. A flip replaces
		// srcBitmap with a new bitmap, so once the edit is kept the old snapshot is recycled. It
		// is left alone when it is still the current source. The kept edit is the new snapshot
		// that recover goes back to.
		if(recordBitmap!=null&&recordBitmap!=editBean.getSrcBitmap()){
			recordBitmap.recycle();
		}
		recordBitmap = editBean.getSrcBitmap();
		recordIsImageHorizontalReverse = editBean.isImageHorizontalReverse();
		recordIsImageVerticalReverse = editBean.isImageVerticalReverse();
		
		// Deletions confirmed in the dialog are applied to the permanent sticker list only here.
		for (StickerView.ViewImage image : editBean.getTempRemoveStickerList()) {
			editBean.getTextStickerList().remove(image);
		}
		editBean.getTempRemoveStickerList().clear();
	}

	/**
	 * Rolls editBean back to the baseline taken at open or at the last save. Stickers added since
	 * then are removed, pending deletions are dropped, and the flip flags and source bitmap are
	 * restored.
	 */
	public void recover() {//恢复
		editBean.getMatrixHelper().recover();
		
		for (StickerView.ViewImage image : editBean.getTempStickerList()) {
			editBean.getTextStickerList().remove(image);
		}
		// Clearing pending deletions without applying them keeps the deleted stickers in
		// textStickerList, so they return on the next open.
		editBean.getTempRemoveStickerList().clear();
		editBean.getTempStickerList().clear();
		
		// The flip handler calls these setters once per flip. Here they run only when the current
		// flag differs from the snapshot.
		if(editBean.isImageHorizontalReverse()!=recordIsImageHorizontalReverse){
			editBean.setImageHorizontalReverse();
		}
		
		if(editBean.isImageVerticalReverse()!=recordIsImageVerticalReverse){
			editBean.setImageVerticalReverse();
		}
		
		if(recordBitmap!=null&&recordBitmap!=editBean.getSrcBitmap()){
			editBean.setSrcBitmap(recordBitmap);
		}
		

	}

	/**
	 * Used by confirm. It captures editArea at its laid-out size with no scaling, keeps the same
	 * image open, then refreshes the sort list. setSave(false) runs right away, before the posted
	 * capture.
	 */
	public void saveBitmap() {
		mStickerView.clearSelected();
		// The capture runs as a later message on the handler's thread, not inside this call after
		// clearSelected.
		mHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				Bitmap bitmap = null;
				try{
					bitmap = Bitmap.createBitmap(editArea.getWidth(), editArea.getHeight(), Bitmap.Config.ARGB_8888);
					Canvas canvas = new Canvas(bitmap);
					editArea.draw(canvas);
				}catch (Exception e) {
					e.printStackTrace();
				}catch (OutOfMemoryError e) {
					e.printStackTrace();
				}

				// A failed capture keeps the old thumbnail.
				if (bitmap != null) {
					if (editBean.getFilter() != null) {
						editBean.getFilter().filterBitmap(getActivity(), bitmap, false);
					}

					editBean.setThumbnail(bitmap);
				}
				editBean.setEdit(true);
				
				save();
				
				((SortActivity)getActivity()).refreshSort();
			}
		}, 1);
		((SortActivity)getActivity()).setSave(false);

	}
	
	/**
	 * Used by the gallery and the arrows: stores the current image's thumbnail and edits, then
	 * opens position, which must be a valid index.
	 */
	public void saveBitmap(int position) {
		mStickerView.clearSelected();
		Bitmap bitmap = null;
		try{
			// getWidth and getHeight give the laid-out size before the scale transform, so the
			// capture is in editArea's own pixels.
			bitmap = Bitmap.createBitmap(editArea.getWidth(), editArea.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			editArea.draw(canvas);
		}catch (Exception e) {
			e.printStackTrace();
		}catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
		
		// The saved thumbnail is the captured edit area scaled down to a square of
		// THUMBNAIL_LENGTH. The filter is applied to this small copy only. A failed capture keeps
		// the old thumbnail.
		if (bitmap != null) {
			Bitmap tmpBitmap = Bitmap.createScaledBitmap(bitmap, Constants.THUMBNAIL_LENGTH, Constants.THUMBNAIL_LENGTH, false);

			if (editBean.getFilter() != null) {
				editBean.getFilter().filterBitmap(getActivity(), tmpBitmap, false);
			}

			editBean.setThumbnail(tmpBitmap);
		}
		editBean.setEdit(true);
		
		// save must come before showEditImage, which replaces editBean and takes a new snapshot
		// from the next image.
		save();
		
		showEditImage(position);
		((SortActivity)getActivity()).setSave(false);

	}
	
	/**
	 * Closes the filter panel, which also hides the arrows, and then saves the current image with
	 * a full-size thumbnail.
	 */
	public void confirm(){//确认并保存当前编辑
		dismissFilterFragment();
		saveBitmap();
	
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.previous:
			// The arrows are visible only while the filter panel is open. controlIndicator reads
			// mPosition after showEditImage has moved it, so it checks the new image's bounds.
			saveBitmap(mPosition - 1);
			controlIndicator(mPosition);
			break;

		case R.id.next:
			saveBitmap(mPosition + 1);
			controlIndicator(mPosition);
			break;
			
		case R.id.rotate:
			dismissFilterFragment();
			// Rotation goes into the matrix helper only; the source bitmap is left as it is.
			editBean.getMatrixHelper().rotate(90);
			showView.invalidate();
			
			EventUtil.EditPhoto.editphoto_rotate(getActivity());
			break;
		case R.id.filp:
			dismissFilterFragment();
			// The cast applies to getRotate before the division. For a rotation of 270: 270/90 = 3
			// and 3 % 4 = 3, so mode 1 and the vertical flag are used. Rotations of 0 and 180 use
			// mode 0 with the horizontal flag.
			int i = (int) editBean.getMatrixHelper().getRotate()/90 %4;
			switch (i) {
			case 0:
				editBean.setSrcBitmap(ImageManager2.reverseBitmap(editBean.getSrcBitmap(), 0));
				editBean.setImageHorizontalReverse();
				break;
			case 1:
				editBean.setSrcBitmap(ImageManager2.reverseBitmap(editBean.getSrcBitmap(), 1));
				editBean.setImageVerticalReverse();
				break;
			case 2:
				editBean.setSrcBitmap(ImageManager2.reverseBitmap(editBean.getSrcBitmap(), 0));
				editBean.setImageHorizontalReverse();
				break;
			case 3:
				editBean.setSrcBitmap(ImageManager2.reverseBitmap(editBean.getSrcBitmap(), 1));
				editBean.setImageVerticalReverse();
				break;

			default:
				break;
			}
			showView.invalidate();
			
			EventUtil.EditPhoto.editphoto_flip(getActivity());
			break;
		// Toggles the filter panel. A new panel is opened at the bean's stored filter position,
		// reports back through onFilterSelected, and shows the arrows.
		case R.id.filter:
			if (isFilterFragmentShow()) {
				dismissFilterFragment();
			} else {
				FilterListFragment filterFragment = new FilterListFragment();
				Bundle filterBundle = new Bundle();
				filterBundle.putInt("filter_position", editBean.getFilterPosition());
				filterFragment.setArguments(filterBundle);
				filterFragment.setOnFilterSelectedListener(this);
				fragment = filterFragment;
				changeFragment(fragment);
				controlIndicator(mPosition);
						
				
			}
			break;
		case R.id.text:
			// Stickers are created through SortActivity; the result comes back as addTextSticker
			// on this fragment.
			dismissFilterFragment();
			((SortActivity) (getActivity())).addTextSticker();
			
			EventUtil.EditPhoto.editphoto_text(getActivity());
			break;

		default:
			break;
		}

	}

	/**
	 * Shows the arrows allowed at position. At 0 previous is hidden and next is shown unless the
	 * list has one item, in which case next keeps its visibility. At the last index next is
	 * hidden.
	 */
	private void controlIndicator(int position) {
		
		if (position <= 0) {
			previous.setVisibility(View.GONE);
			if(beanList.size()!=1){
				next.setVisibility(View.VISIBLE);
			}else{
				previous.setVisibility(View.GONE);
			}
		} else if (position >= beanList.size() - 1) {
			previous.setVisibility(View.VISIBLE);
			next.setVisibility(View.GONE);
		} else {
			previous.setVisibility(View.VISIBLE);
			next.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 改变FragMent
	 */
	private void changeFragment(Fragment targetFragment) {
		// A non-null target replaces whatever is in the container. A null target removes the
		// current child, if any.
		FragmentManager fragmentManager = getChildFragmentManager();
		Fragment currentFragment = fragmentManager
				.findFragmentById(R.id.fragmet_content);

		FragmentTransaction transaction = fragmentManager.beginTransaction();
		if (null != targetFragment) {
			transaction.replace(R.id.fragmet_content, targetFragment)
					.commitAllowingStateLoss();
		} else {
			if (null != currentFragment) {
				transaction.remove(currentFragment).commit();
			}
		}
	}

	/**
	 * Builds the TextView used as a sticker from the stored info. A font file path, when present,
	 * replaces the default typeface.
	 */
	public View createTextView(TextEditActivity.TextStickerInfo textStickerInfo) {
		TextView text = new TextView(getActivity());
		text.setText(textStickerInfo.text);
		text.setGravity(textStickerInfo.gravity);
		text.setTextColor(textStickerInfo.textColor);
		text.setBackgroundColor(textStickerInfo.background);
		text.setTextSize(Utils.sp2px(getActivity(), 16));
		
		if(textStickerInfo.fontPath!=null){
			Typeface tf = Typeface.createFromFile(textStickerInfo.fontPath);
			text.setTypeface(tf);
		}else{
			text.setTypeface(Typeface.DEFAULT);
		}
		return text;
	}

	/**
	 * Adds a new text sticker for editBean at the RESOLUTION square size, then asks for a redraw
	 * from any thread.
	 */
	public void addTextSticker(TextEditActivity.TextStickerInfo textStickerInfo) {
		mStickerView.addSticker(createTextView(textStickerInfo), Constants.RESOLUTION,
				Constants.RESOLUTION, editBean, textStickerInfo);
		mStickerView.postInvalidate();
	}
	
	/**
	 * Stores the new info on the sticker and refreshes its TextView in place. Text size is not
	 * touched, so the size from createTextView stays.
	 */
	public void updateTextSticker(StickerView.ViewImage image,TextEditActivity.TextStickerInfo textStickerInfo){
		image.setTextStickerInfo(textStickerInfo);
		if (image.getView() instanceof TextView) {
			TextView text = (TextView) image.getView();
			text.setText(textStickerInfo.text);
			text.setGravity(textStickerInfo.gravity);
			text.setTextColor(textStickerInfo.textColor);
			text.setBackgroundColor(textStickerInfo.background);
			if(textStickerInfo.fontPath!=null){
				Typeface tf = Typeface.createFromFile(textStickerInfo.fontPath);
				text.setTypeface(tf);
			}else{
				text.setTypeface(Typeface.DEFAULT);
			}
		}
	}

	@Override
	public void onStickerSelected(StickerView.ViewImage sticker) {
		
	}



	/**
	 * Asks for confirmation, then removes the sticker from the view and queues it in the temporary
	 * removal list. save applies that removal and recover drops it.
	 */
	@Override
	public void onStickerDeletePressed(final StickerView.ViewImage sticker) {
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(which==DialogInterface.BUTTON_POSITIVE){
					mStickerView.deleteSticker(sticker);
					editBean.getTempRemoveStickerList().add(sticker);
				}
			}
		};
		
		new AlertDialog.Builder(getActivity())
		.setMessage(R.string.delete_content)
		.setPositiveButton(R.string.dialog_sure, listener)
		.setNegativeButton(R.string.dialog_cancel, null)
		.create().show();
	
	}
	
	@Override
	public void onTextDoubleClick(StickerView.ViewImage sticker) {
		((SortActivity)getActivity()).updateTextSticker(sticker);
	}

	/**
	 * Renders any bean offscreen into its thumbnail, reusing showView and mStickerView without
	 * changing editBean or mPosition. The shared views then show that bean until another image is
	 * opened.
	 */
	public synchronized void editTargetImage(int position) {

		ImageEditBean bean = beanList.get(position);

		if (bean.getMatrixHelper() == null) {
			MatrixImageGestureOperationHelper matrixHelper = new MatrixImageGestureOperationHelper(ImageDstUtils.getBitmapCenterFillMatrix(
					bean.getSrcBitmap(), new Rect(0, 0, Constants.RESOLUTION,
							Constants.RESOLUTION), 0), bean);
			bean.setMatrixHelper(matrixHelper);
		}
		
		// The bean's stickers are rebuilt in the shared StickerView so they are part of the
		// capture.
		mStickerView.clearAllStickers();
		
		if (bean.getTextStickerList().size() > 0) {

			for (StickerView.ViewImage image : bean.getTextStickerList()) {
				View view = createTextView(image.getTextStickerInfo());
				image.setView(view);
				mStickerView.resetSticker(view, Constants.RESOLUTION, Constants.RESOLUTION, image);
			}

		}

		showView.setImageEditBean(bean);
		showView.invalidate();

		Bitmap bitmap = null;
		try{
			
			// When editArea has not been laid out yet, measuring and laying it out at exactly
			// RESOLUTION gives the offscreen capture a real size.
			if(editArea.getWidth()==0||editArea.getHeight()==0){
				editArea.measure(                                                       
		                View.MeasureSpec.makeMeasureSpec(Constants.RESOLUTION, View.MeasureSpec.EXACTLY), 
		                View.MeasureSpec.makeMeasureSpec(Constants.RESOLUTION, View.MeasureSpec.EXACTLY));
				editArea.layout(0, 0, editArea.getMeasuredWidth(), editArea.getMeasuredHeight());
			}
			
			bitmap = Bitmap.createBitmap(editArea.getMeasuredWidth(), editArea.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			editArea.draw(canvas);
		}catch (Exception e) {
			e.printStackTrace();
		}catch (OutOfMemoryError e) {
			e.printStackTrace();
		}

		// The filter is applied to the captured bitmap, so the thumbnail shows the filtered
		// composite.
		if (bean.getFilter() != null) {
			try{
				bean.getFilter().filterBitmap(getActivity(), bitmap, false);		
			}catch (Exception e) {
				e.printStackTrace();
			}catch (OutOfMemoryError e) {
				e.printStackTrace();
			}
		}

		bean.setThumbnail(bitmap);
	}

	/**
	 * Renders every bean synchronously on the calling thread and writes each one to
	 * Constants.SAVE_PATH_TEMP as index.jpg at JPEG quality 100. A bean whose rendering or writing
	 * throws is skipped, so the returned list can be shorter than beanList.
	 */
	public List<File> makeImageFile() {
		List<File> fileList = new ArrayList<File>();
		for (int i = 0; i < beanList.size(); i++) {
			ImageEditBean bean = beanList.get(i);
			
			// Beans never opened are decoded here at RESOLUTION.
			if (bean.getSrcBitmap() == null) {
				Bitmap srcBitmap = ImageManager2.drawThumbnail(bean.getImagePath(), 1, Constants.RESOLUTION, Constants.RESOLUTION);
				bean.setSrcBitmap(srcBitmap);
			}

			// The filter and the flips run only for beans not yet marked filtered;
			// setFiltered(true) stops a later pass from repeating them.
			if (bean.getFilter() != null&&!bean.isFiltered()) {
				try{
					bean.setSrcBitmap(bean.getFilter().filterBitmap(
							getActivity(), bean.getSrcBitmap(), false));
				}catch (Exception e) {
					e.printStackTrace();
				}catch (OutOfMemoryError e) {
					e.printStackTrace();
				}


				if (bean.isImageHorizontalReverse()) {
					bean.setSrcBitmap(ImageManager2.reverseBitmap(bean.getSrcBitmap(), 0));
				}

				if (bean.isImageVerticalReverse()) {
					bean.setSrcBitmap(ImageManager2.reverseBitmap(bean.getSrcBitmap(), 1));
				}
				
				bean.setFiltered(true);

			}

			if (bean.getMatrixHelper() == null) {
				MatrixImageGestureOperationHelper matrixHelper = new MatrixImageGestureOperationHelper(ImageDstUtils.getBitmapCenterFillMatrix(
						bean.getSrcBitmap(), new Rect(0, 0, Constants.RESOLUTION,
								Constants.RESOLUTION), 0), bean);
				bean.setMatrixHelper(matrixHelper);
			}
			// Each bean's stickers are rebuilt in the shared StickerView before capture, so the
			// file includes its text.
			mStickerView.clearAllStickers();
			if (bean.getTextStickerList().size() > 0) {

				for (StickerView.ViewImage image : bean.getTextStickerList()) {
					View view = createTextView(image.getTextStickerInfo());
					image.setView(view);
					mStickerView.resetSticker(view, Constants.RESOLUTION, Constants.RESOLUTION, image);
				}

			}
			
			showView.setImageEditBean(bean);
			showView.invalidate();
			try{
				if(editArea.getWidth()==0||editArea.getHeight()==0){
					editArea.measure(                                                       
			                View.MeasureSpec.makeMeasureSpec(Constants.RESOLUTION, View.MeasureSpec.EXACTLY), 
			                View.MeasureSpec.makeMeasureSpec(Constants.RESOLUTION, View.MeasureSpec.EXACTLY));
					editArea.layout(0, 0, editArea.getMeasuredWidth(), editArea.getMeasuredHeight());
				}
				
				
				Bitmap bitmap = Bitmap.createBitmap(editArea.getMeasuredWidth(), editArea.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(bitmap);
				editArea.draw(canvas);
				
				File dir = new File(Constants.SAVE_PATH_TEMP);

				if (!dir.exists()) {
					dir.mkdirs();
				}
				
				// Files are named by list index, so a later run overwrites the files of an earlier
				// one.
				File file = new File(Constants.SAVE_PATH_TEMP,i+".jpg");
				try (FileOutputStream fos = new FileOutputStream(file)) {
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
					fos.flush();
				}
				fileList.add(file);
			
			}catch (Exception e) {
				e.printStackTrace();
			}catch (OutOfMemoryError e) {
				e.printStackTrace();
			}

		}
		return fileList;

	}

	/**
	 * Starts an export only when none exists or the last one has finished, so repeated taps do not
	 * run two at once.
	 */
	public synchronized void makeImage() {
		if (makeImageTask == null
				|| makeImageTask.getStatus() == AsyncTask.Status.FINISHED) {
			makeImageTask = new MakeImageTask();
			makeImageTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	/**
	 * Renders only the sticker layer of a bean onto a transparent ARGB bitmap, using the shared
	 * StickerView, which keeps this bean's stickers afterwards.
	 */
	public Bitmap drawTextThumbnail(ImageEditBean bean) {
		mStickerView.clearAllStickers();
		if (bean.getTextStickerList().size() > 0) {

			for (StickerView.ViewImage image : bean.getTextStickerList()) {
				View view = createTextView(image.getTextStickerInfo());
				image.setView(view);
				mStickerView.resetSticker(view, Constants.RESOLUTION, Constants.RESOLUTION, image);
			}

		}
		
		// Gives an unlaid-out sticker view the RESOLUTION square size so the bitmap has non-zero
		// dimensions.
		if(mStickerView.getWidth()==0||mStickerView.getHeight()==0){
			mStickerView.measure(                                                       
	                View.MeasureSpec.makeMeasureSpec(Constants.RESOLUTION, View.MeasureSpec.EXACTLY), 
	                View.MeasureSpec.makeMeasureSpec(Constants.RESOLUTION, View.MeasureSpec.EXACTLY));
			mStickerView.layout(0, 0, mStickerView.getMeasuredWidth(), mStickerView.getMeasuredHeight());
		}
		
		Bitmap bitmap = Bitmap.createBitmap(mStickerView.getMeasuredWidth(), mStickerView.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		mStickerView.draw(canvas);
		
		return bitmap;
	}

	/**
	 * Decodes one bean's source bitmap off the main thread and sets its matrix helper, while
	 * progressBarShow blocks touches.
	 */
	class ImageLoadTask extends AsyncTask<ImageEditBean, Void, ImageEditBean> {
		
		private int width;
		private int height;

		/**
		 * Bounds passed to ImageManager2.drawThumbnail when decoding.
		 */
		public ImageLoadTask(int width, int height) {
			this.width = width;
			this.height = height;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressBarShow.setVisibility(View.VISIBLE);
		}

		@Override
		protected ImageEditBean doInBackground(ImageEditBean... params) {
			ImageEditBean bean = params[0];
			Bitmap thumbnail = ImageManager2.drawThumbnail(bean.getImagePath(), 1,
					width, height);
			bean.setSrcBitmap(thumbnail);

			MatrixImageGestureOperationHelper matrixHelper = new MatrixImageGestureOperationHelper(ImageDstUtils.getBitmapCenterFillMatrix(
					bean.getSrcBitmap(), new Rect(0, 0, Constants.RESOLUTION,
							Constants.RESOLUTION), 0), bean);
			bean.setMatrixHelper(matrixHelper);
			bean.setInitBitmap(false);
			// Completes the snapshot that showEditImage left null while the bitmap was loading.
			recordBitmap = bean.getSrcBitmap();
			return bean;
		}

		@Override
		protected void onPostExecute(ImageEditBean bean) {
			// Shows the loaded bean and removes the touch-blocking overlay.
			showView.setImageEditBean(bean);
			showView.invalidate();
			progressBarShow.setVisibility(View.GONE);
		}

	}

	/**
	 * Exports every bean as a watermarked JPEG. doInBackground prepares the bitmaps, and each
	 * publishProgress hands an index to onProgressUpdate, which renders on the main thread.
	 * fileList is touched only on the main thread.
	 */
	class MakeImageTask extends AsyncTask<Void, Integer, Void> {

		private List<File> fileList = new ArrayList<File>();
		private int x;
		private int y;
		private String watermark_string = "";
		
		/**
		 * Field initializers, including the dialog, run before the constructor body, so the task
		 * must be created on the main thread with the fragment attached.
		 */
		long start = System.currentTimeMillis();
		private boolean isRunning = true;
		private Paint paint;
		private ProgressDialog mDialog = DialogUtil
				.saveImageDialog(getActivity());

		public MakeImageTask() {
			mDialog.show();
			Log.e(TAG, "....dialog" + mDialog.isShowing());
			SharedPreferences preferences = getActivity()
					.getSharedPreferences("WatermarkInfo", Context.MODE_PRIVATE);
			int type = preferences.getInt("type", Constants.WATERMARK_DEFAULT);
			// The default watermark type uses a fixed string; otherwise the text is read from the
			// same preferences file.
			if (type == Constants.WATERMARK_DEFAULT) {
				watermark_string = "PicsFlow";
			} else {
				watermark_string = preferences.getString(
						"watermark", "");
			}
			
			Typeface typeface = Typeface.createFromAsset(getActivity().getAssets(), "BUBBLEGUMSANS-REGULAR.TTF");

			paint = new Paint();
			paint.setAntiAlias(true);
			paint.setDither(true);
			paint.setFilterBitmap(true);
			paint.setTextSize(Constants.WATERMARKTEXTSIZE);
			paint.setShadowLayer(1, 1, 1, Color.BLACK);
			paint.setColor(Color.WHITE);
			paint.setTypeface(typeface);
		
			
			// 水印放在右下角，留出8dp边距
			Rect bounds = new Rect();
			// x places the text's right edge 8dp from the right side, and y places its lowest
			// pixel 8dp above the bottom. For bounds with top -30 and height 38 and a margin of
			// 16, y = RESOLUTION + 30 - 38 - 16 = RESOLUTION - 24, so the text bottom at y + 8 is
			// RESOLUTION - 16.
			paint.getTextBounds(watermark_string, 0, watermark_string.length(),bounds);
			x = Constants.RESOLUTION-bounds.left-bounds.width()-Utils.dip2px(getActivity(),8);
			y = Constants.RESOLUTION-bounds.top-bounds.height()-Utils.dip2px(getActivity(),8);
		}

		/**
		 * Dismisses the dialog, stops the loop before the next bean, and keeps makeVideo from
		 * being called.
		 */
		public void stopTask() {
			isRunning = false;
			mDialog.dismiss();
			cancel(true);
		}

		@Override
		protected Void doInBackground(Void... params) {
			for (int i = 0; i < beanList.size(); i++) {
				if (!isRunning)
					break;
				ImageEditBean bean = beanList.get(i);
				if (bean.getSrcBitmap() == null) {
					Bitmap srcBitmap = ImageManager2.drawThumbnail(bean.getImagePath(), 1, Constants.RESOLUTION, Constants.RESOLUTION);
					bean.setSrcBitmap(srcBitmap);
				}

				// Same single-pass filter and flip preparation as makeImageFile, guarded by
				// isFiltered.
				if (bean.getFilter() != null&&!bean.isFiltered()) {
					try{
						bean.setSrcBitmap(bean.getFilter().filterBitmap(
								getActivity(), bean.getSrcBitmap(), false));
					}catch (Exception e) {
						e.printStackTrace();
					}catch (OutOfMemoryError e) {
						e.printStackTrace();
					}


					if (bean.isImageHorizontalReverse()) {
						bean.setSrcBitmap(ImageManager2.reverseBitmap(
								bean.getSrcBitmap(), 0));
					}

					if (bean.isImageVerticalReverse()) {
						bean.setSrcBitmap(ImageManager2.reverseBitmap(
								bean.getSrcBitmap(), 1));
					}
					bean.setFiltered(true);

				}

				if (bean.getMatrixHelper() == null) {
					MatrixImageGestureOperationHelper matrixHelper = new MatrixImageGestureOperationHelper(ImageDstUtils.getBitmapCenterFillMatrix(
							bean.getSrcBitmap(), new Rect(0, 0, Constants.RESOLUTION,
									Constants.RESOLUTION), 0), bean);
					bean.setMatrixHelper(matrixHelper);
				}

				// Drawing touches views, so rendering and file writing for bean i happen on the
				// main thread in onProgressUpdate.
				publishProgress(i);
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			ImageEditBean bean = beanList.get(values[0]);
			mStickerView.clearAllStickers();
			if (bean.getTextStickerList().size() > 0) {

				for (StickerView.ViewImage image : bean.getTextStickerList()) {
					View view = createTextView(image.getTextStickerInfo());
					image.setView(view);
					mStickerView.resetSticker(view, Constants.RESOLUTION, Constants.RESOLUTION, image);
				}

			}
			
			showView.setImageEditBean(bean);
			showView.invalidate();
			try{
				
				if(editArea.getWidth()==0||editArea.getHeight()==0){
					editArea.measure(                                                       
			                View.MeasureSpec.makeMeasureSpec(Constants.RESOLUTION, View.MeasureSpec.EXACTLY), 
			                View.MeasureSpec.makeMeasureSpec(Constants.RESOLUTION, View.MeasureSpec.EXACTLY));
					editArea.layout(0, 0, editArea.getMeasuredWidth(), editArea.getMeasuredHeight());
				}
				
				
				Bitmap bitmap = Bitmap.createBitmap(editArea.getMeasuredWidth(), editArea.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(bitmap);
				editArea.draw(canvas);
				// The watermark is drawn after the edit area, so it sits above the image and its
				// stickers.
				canvas.drawText(watermark_string, x, y, paint);
				
				File dir = new File(Constants.SAVE_PATH_TEMP);

				if (!dir.exists()) {
					dir.mkdirs();
				}
				
				// Named by bean index, so the files for one export are 0.jpg, 1.jpg and so on,
				// overwriting earlier runs.
				File file = new File(Constants.SAVE_PATH_TEMP,values[0]+".jpg");
				try (FileOutputStream fos = new FileOutputStream(file)) {
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
					fos.flush();
				}
				// Files are added in progress order, which follows beanList order; a bean that
				// fails is left out.
				fileList.add(file);
			
			}catch (Exception e) {
				e.printStackTrace();
			}catch (OutOfMemoryError e) {
				e.printStackTrace();
			}
			
		}

		@Override
		protected void onPostExecute(Void res) {
			super.onPostExecute(res);
			mDialog.dismiss();
			Log.e(TAG, "....delay" + (System.currentTimeMillis() - start));
			// A stopped export dismisses the dialog without starting the video.
			if (isRunning) {
				((SortActivity) getActivity()).makeVideo(fileList);
			}
		}
	}

	/**
	 * Re-filters editBean in the background after a filter is picked, while progressBarShow blocks
	 * touches, then redraws and refreshes the sort list.
	 */
	class FilterImageCurrentTask extends AsyncTask<Void, Void, Void> {

		private Filter filter;
		private boolean isFromUser;
		private int currentFilterPosition;

		public FilterImageCurrentTask(Filter filter, boolean isFromUser,int currentFilterPosition) {
			this.filter = filter;
			this.isFromUser = isFromUser;
			this.currentFilterPosition = currentFilterPosition;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressBarShow.setVisibility(View.VISIBLE);
		}

		@Override
		protected Void doInBackground(Void... params) {
 
			// Reads editBean when the task runs, so it changes whichever image is open at that
			// moment.
			ImageEditBean bean = editBean;
			bean.setFiltered(false);
			bean.setFilter(filter);
			// Decoding again from the image path means the new filter is applied to the original
			// pixels, so filters do not stack.
			Bitmap srcBitmap = ImageManager2.drawThumbnail(bean.getImagePath(), 1, Constants.RESOLUTION, Constants.RESOLUTION);
			bean.setFilterPosition(currentFilterPosition);
			
			if (bean.getFilter() != null) {
				try{
					srcBitmap = bean.getFilter().filterBitmap(getActivity(), srcBitmap, false);
				}catch (Exception e) {
					e.printStackTrace();
				}catch (OutOfMemoryError e) {
					e.printStackTrace();
				}


			}
			bean.setSrcBitmap(srcBitmap);

			// The freshly decoded bitmap is unflipped, so the bean's flip flags are applied again
			// to match what was shown.
			if (bean.isImageHorizontalReverse()) {
				bean.setSrcBitmap(ImageManager2.reverseBitmap(bean.getSrcBitmap(), 0));
			}

			if (bean.isImageVerticalReverse()) {
				bean.setSrcBitmap(ImageManager2.reverseBitmap(bean.getSrcBitmap(), 1));
			}

			// Marking the bean filtered keeps the export tasks from filtering it a second time.
			bean.setEdit(true);
			bean.setFiltered(true);
			bean.setInitBitmap(false);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			progressBarShow.setVisibility(View.GONE);
			editArea.invalidate();
			((SortActivity)getActivity()).refreshSort();
		}

	}

	/**
	 * Runs the filter off the main thread and marks the sequence unsaved in SortActivity.
	 */
	@Override
	public void onFilterSelected(Filter filter, boolean isFromUser,int currentFilterPosition) {
		new FilterImageCurrentTask(filter, isFromUser,currentFilterPosition).execute();
		((SortActivity)getActivity()).setSave(false);
	}

	@Override
	public Bitmap getFilterPreviewBitmap() {
		return null;
	}
	

	/**
	 * True only while a filter panel is held and attached and visible.
	 */
	public boolean isFilterFragmentShow(){
		return fragment!=null&&fragment.isVisible();
	}

	/**
	 * Removes the filter panel and hides both arrows; the arrows appear again only when the panel
	 * reopens.
	 */
	public void dismissFilterFragment() {
		fragment = null;
		changeFragment(fragment);
		previous.setVisibility(View.GONE);
		next.setVisibility(View.GONE);
	}
}
