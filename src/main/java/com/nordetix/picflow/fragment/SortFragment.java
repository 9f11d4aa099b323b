/*
 * Shows the selected photos in a drag-to-reorder grid and lets the user add photos, switch every
 * photo between fit and fill, open one in the editor, or duplicate it through a small popup
 * anchored on the tapped cell. setData hands in the path and bean lists that the handlers then
 * change in place, and the adapter draws from the bean list. The fit/fill toggle rebuilds each
 * photo's matrix, and when any bean is marked edited it starts ImageLoadTask to regenerate
 * thumbnails off the UI thread before telling SortActivity to refresh its edit fragment.
 */
package com.nordetix.picflow.fragment;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.nordetix.picflow.R;
import com.nordetix.picflow.activity.SortActivity;
import com.nordetix.picflow.adapter.SortGridAdapter;
import com.nordetix.picflow.bean.ImageEditBean;
import com.nordetix.picflow.constants.Constants;
import com.nordetix.picflow.util.EventUtil;
import com.nordetix.picflow.util.ImageDstUtils;
import com.nordetix.picflow.util.ImageManager2;
import com.nordetix.picflow.util.MatrixImageGestureOperationHelper;
import com.nordetix.picflow.widget.DragGridView;

import java.util.Collections;
import java.util.List;

public class SortFragment extends Fragment implements View.OnClickListener {
	private LayoutInflater inflater;
	private List<String> imagePath;// 排序后的图片路径
	private DragGridView mDragGridView;
	private ImageView addPhoto;
	private ImageView fitFill;
	private PopupWindow editPopupWindow;// 弹出普通编辑
	private List<ImageEditBean> beanList;
	public SortGridAdapter mAdapter;
	/**
	 * Index of the grid cell last tapped, read later by the popup's edit and copy actions.
	 */
	private int mPosition;
	private FrameLayout progressBarContainer;
	
	/**
	 * Top of the window's visible frame, added to popup coordinates so they land in window space
	 * rather than grid space.
	 */
	private int statusBarHeight;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Stored before initView because initEditPopupWindow inflates the popup layout with this
		// inflater.
		this.inflater = inflater;
		View view = inflater.inflate(R.layout.fragment_sort, container, false);
		initView(view);
		
		//获取状态栏高度，用于让编辑浮层在要操作的item居中显示
		Rect outRect = new Rect();  
		getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(outRect);  
		statusBarHeight = outRect.top;
		
		return view;
	}

	/**
	 * Must be called after onCreateView, since mAdapter is only created in initView. The lists are
	 * kept by reference, so the copy action's insertions also reach the caller.
	 */
	public void setData(List<String> imagePath,
			List<ImageEditBean> beanList) {
		this.imagePath = imagePath;
		this.beanList = beanList;
		mAdapter.setList(beanList);
	}

	private void initView(View view) {
		mDragGridView = (DragGridView) view.findViewById(R.id.mDragGridView);
		mAdapter = new SortGridAdapter(getActivity());
		mDragGridView.setAdapter(mAdapter);

		mDragGridView
				.setOnChangeListener(new DragGridView.OnChangeListener() {
					@Override
					public void onChange(int from, int to) {
						// Moves the dragged item from one index to another by bubbling it with
						// adjacent swaps. For example, [A,B,C,D] with from=1 and to=3 goes to
						// A,C,B,D and then A,C,D,B, and set(3, B) leaves B at the target.
						ImageEditBean temp = beanList.get(from);
						if (from < to) {
							for (int i = from; i < to; i++) {
								Collections.swap(beanList, i, i + 1);
							}
						} else if (from > to) {
							for (int i = from; i > to; i--) {
								Collections.swap(beanList, i, i - 1);
							}
						}
						beanList.set(to, temp);
						mAdapter.notifyDataSetChanged();
					}
				});
		mDragGridView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						mPosition = position;
						// With NO_GRAVITY the popup's top-left corner is put at the cell's centre,
						// shifted down by the action bar and status bar because the cell's bounds
						// are relative to the grid.
						editPopupWindow.showAtLocation(
								view,
								Gravity.NO_GRAVITY,
								(view.getLeft() + view.getRight()) / 2,
								(view.getTop() + view.getBottom()) / 2+
								getActivity().getActionBar().getHeight()+statusBarHeight);

						Log.e(
								"......" + (view.getLeft() + view.getRight())
										/ 2,
								"......."
										+ (view.getTop() + view.getBottom())
										/ 2);
					}
				});
		addPhoto = (ImageView) view.findViewById(R.id.addPhoto);
		addPhoto.setOnClickListener(this);
		fitFill = (ImageView) view.findViewById(R.id.fitFill);
		fitFill.setOnClickListener(this);
		initEditPopupWindow();
		progressBarContainer=(FrameLayout) view.findViewById(R.id.progressBarContainer);
	}

	// 编辑照片的浮层
	@SuppressWarnings("deprecation")
	private void initEditPopupWindow() {
		View v = inflater.inflate(R.layout.popupwindow_edit, null);
		TextView edit = (TextView) v.findViewById(R.id.edit);
		edit.setOnClickListener(this);
		TextView copy = (TextView) v.findViewById(R.id.copy);
		copy.setOnClickListener(this);
		editPopupWindow = new PopupWindow(v, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		// A background drawable, here fully transparent, is set so that with outside-touchable on,
		// a tap outside the popup dismisses it.
		editPopupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
		editPopupWindow.setFocusable(true);
		editPopupWindow.setOutsideTouchable(true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.addPhoto:
			((SortActivity) getActivity()).addPhoto();
			EventUtil.Sort.sort_addphotos(getActivity());
			break;
		case R.id.fitFill://画面适应填满
			// Stays -1 when beanList is empty. In Java -1 % 2 is -1, so an empty list takes the
			// fill branch below.
			int newFit=-1;
			boolean isEdit=false;
			for(ImageEditBean bean:beanList){
				if(newFit==-1)
					newFit=bean.getFit()+1;
				// Every bean's fit counter is incremented, so the parity of the first bean's new
				// value picks the icon and event for the whole batch.
				bean.setFit(bean.getFit()+1);
				if(!isEdit)
					isEdit=bean.isEdit();
				// Beans without a decoded source bitmap only get the counter change, with no new
				// matrix.
				if(bean.getSrcBitmap()==null)
					continue;
				float rotate=bean.getMatrixHelper().getRotate();
				// Builds a centre-fill matrix for a RESOLUTION-sized square, then reapplies the
				// old rotation so the toggle keeps the user's rotation. record() stores that state
				// in the new helper.
				MatrixImageGestureOperationHelper newMatrixImageGestureOperationHelper=new MatrixImageGestureOperationHelper(ImageDstUtils.getBitmapCenterFillMatrix(bean.getSrcBitmap(), new Rect(0, 0, Constants.RESOLUTION, Constants.RESOLUTION), 0.0f), bean);
				newMatrixImageGestureOperationHelper.rotate(rotate);
				bean.setMatrixHelper(newMatrixImageGestureOperationHelper);
				bean.getMatrixHelper().record();
			}
			if (newFit % 2 == 0) {
				fitFill.setImageResource(R.drawable.ic_fullscreen);
				EventUtil.Sort.sort_fit(getActivity());
			} else {
				fitFill.setImageResource(R.drawable.ic_fullscreen_back);
				EventUtil.Sort.sort_fill(getActivity());
			}
			// Edited beans need their thumbnails rebuilt in the background. Otherwise a redraw is
			// enough.
			if(isEdit){
				new ImageLoadTask(Constants.THUMBNAIL_LENGTH, Constants.THUMBNAIL_LENGTH)
				.execute();
			}else{
				mAdapter.notifyDataSetChanged();
			}
			break;
		case R.id.edit:
			((SortActivity) getActivity()).isSortRequestImageEdit(true);
			((SortActivity) getActivity()).showImageEditView(mPosition);
			editPopupWindow.dismiss();
			EventUtil.Sort.sort_edit(getActivity());
			break;
		case R.id.copy:
			// Duplicating is refused once the list has reached the maximum photo count.
			if(beanList.size()==Constants.MAX_SELECTED_ALBUM_PHOTO)
				Toast.makeText(getActivity(),
						getResources().getString(R.string.toast_to_max_photos,Constants.MAX_SELECTED_ALBUM_PHOTO),
						Toast.LENGTH_SHORT).show();
			else{
				// The duplicate goes in at the same index, so the copy takes mPosition and the
				// original moves to mPosition+1. The bean is cloned so later edits do not affect
				// both entries.
				imagePath.add(mPosition, imagePath.get(mPosition));
				try {
					beanList.add(mPosition, beanList.get(mPosition).clone());
				} catch (Exception e) {
					e.printStackTrace();
				}
				mAdapter.notifyDataSetChanged();
			}
			// The popup is dismissed and the event is logged whether or not the copy happened.
			editPopupWindow.dismiss();
			EventUtil.Sort.sort_duplicate(getActivity());
			break;
		default:
			break;
		}
	}

	/**
	 * Regenerates thumbnails for beans marked edited, publishing each one as it finishes so the
	 * grid updates step by step.
	 */
	class ImageLoadTask extends
			AsyncTask<Void, ImageEditBean, Void> {
		private ProgressDialog dialog;
		private int width;
		private int height;
		private Paint paint;
		public ImageLoadTask(int totalWidth, int totalHeight) {
			width = totalWidth;
			height = totalHeight;
			// Runs on the thread that creates the task, the UI thread from onClick, so the
			// progress overlay shows before execute.
			progressBarContainer.setVisibility(View.VISIBLE);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			for (ImageEditBean bean : beanList) {
				if(!bean.isEdit())
					continue;
				// Each rebuild starts from the file on disk at thumbnail size, so the filter,
				// flips and rotation are applied from scratch.
				Bitmap bitmap = ImageManager2.drawThumbnail(
						bean.getImagePath(), 0, width, height);
				if (bean.getFilter() != null) {
					// If the filter throws, including OutOfMemoryError, the unfiltered thumbnail
					// is kept.
					try {
						bitmap = bean
								.getFilter()
								.filterBitmap(
										getActivity(),
										bitmap,
										false);
					} catch (OutOfMemoryError e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				bean.setThumbnail(bitmap);
				if (bean.isImageHorizontalReverse())// 水平翻转
				{
					bean.setThumbnail(ImageManager2.reverseBitmap(
							bean.getThumbnail(), 0));
				}
				if (bean.isImageVerticalReverse())// 垂直翻转
				{
					bean.setThumbnail(ImageManager2.reverseBitmap(
							bean.getThumbnail(), 1));
				}
				if (bean.getMatrixHelper() != null
						&& bean.getMatrixHelper().getRotate() != 0.0) {
					Matrix matrix = new Matrix();
					matrix.setRotate(bean.getMatrixHelper().getRotate());
					bitmap = Bitmap.createBitmap(bean.getThumbnail(), 0, 0,
							bean.getThumbnail().getWidth(), bean.getThumbnail()
									.getHeight(), matrix, true);
					bean.setThumbnail(bitmap);
				}
				// Clearing the edit flag means a later fit/fill toggle will not rebuild this bean
				// again unless it is edited again.
				bean.setInitBitmap(false);
				bean.setEdit(false);
				publishProgress(bean);
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(ImageEditBean... values) {
			super.onProgressUpdate(values);
			// Runs on the UI thread once for each published bean.
			ImageEditBean bean=values[0];
			//有文字贴纸时，把文字图层缩放居中绘制到缩略图上
			if(bean.getTextStickerList().size()>0){
				// The thumbnail is copied into a mutable ARGB_8888 bitmap because a Canvas needs a
				// mutable target.
				Bitmap bitmap=bean.getThumbnail().copy(Bitmap.Config.ARGB_8888, true);
				Bitmap textBitmap=((SortActivity) getActivity()).getTextThumbnail(bean);
				Matrix m=new Matrix();
				// Scales the text layer uniformly to fit and centres it. For a 200x200 thumbnail
				// and a 400x200 text layer, value = min(0.5, 1) = 0.5, so the text is drawn at
				// 200x100 with offsets w=0 and h=50.
				float value = Math.min((float)bean.getThumbnail().getWidth()/ textBitmap.getWidth(),(float)bean.getThumbnail().getHeight()/textBitmap.getHeight());
	            m.postScale(value, value);
	            float w=(bean.getThumbnail().getWidth()-textBitmap.getWidth()*value)/2f;
	            float h=(bean.getThumbnail().getHeight()-textBitmap.getHeight()*value)/2f;
				m.postTranslate(w, h);
				Canvas canvas=new Canvas(bitmap);
				// The paint is created once per task and reused for every bean.
				if(paint==null){
					paint = new Paint();
					paint.setAntiAlias(true);
					paint.setDither(true);
					paint.setFilterBitmap(true);
				}
				canvas.drawBitmap(textBitmap, m, paint);
				bean.setThumbnail(bitmap);
				if(textBitmap!=null)
					textBitmap.recycle();
			}
			mAdapter.notifyDataSetChanged();
		}

		@Override
		protected void onPostExecute(Void result) {
			mAdapter.notifyDataSetChanged();
			// Called after the task has completed, and the overlay is then hidden before the
			// activity is notified.
			cancel(true);
			progressBarContainer.setVisibility(View.GONE);
			((SortActivity) getActivity()).notifyEditFragment();
		}
	}
}
