/*
 * Shows a horizontal list of image filters and reports the user's choice to an
 * OnFilterSelectedListener. Position 0 is a fixed "Origin" entry with no filter. Positions 1 and
 * up map to NoCropFilter objects built from a fixed table of filter indices, whose drawable and
 * name resources are looked up by name. Tapping a different entry sends its filter to the
 * listener, moves the highlight and logs a preview event; the confirm button only reaches
 * listeners that also implement OnFilterConfirmListener. FilterAdapter can render preview icons
 * from mPreviewSource and keeps them in an LruCache keyed by position, which is cleared when the
 * view is destroyed.
 */
package com.nordetix.picflow.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.util.LruCache;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ImageView;

import com.nordetix.picflow.R;
import com.nordetix.picflow.adapter.AbsNameIconAdapter;
import com.nordetix.picflow.bean.NoCropFilter;
import com.nordetix.picflow.util.EventUtil;

import it.sephiroth.android.library.widget.AdapterView;
import it.sephiroth.android.library.widget.HListView;

import java.io.IOException;

import org.json.JSONException;

@SuppressLint("ValidFragment")
public class FilterListFragment extends Fragment{

	private final static String FILTER_RES_NAME = "com_nordetix_filter_opengl_";
	public static final String PARAM_KEY_SOURCE_IMAGE_PATH = "source_image_path";
	private FilterAdapter mAdapter;
	private HListView listView;
	/**
	 * The cache holds at most 10 entries, since the default sizeOf counts each bitmap as 1. The
	 * constant is declared further down, but as a compile-time constant it can be used here.
	 */
	private LruCache<Integer, Bitmap> mPreviewBitmap = new LruCache<Integer, Bitmap>(PREVIEW_MAX_CACHE_COUNT);
	private OnFilterSelectedListener filterSelectedListener;
	private ImageView confirm;
	private final static int PREVIEW_IMAGE_SIZE = 200;
	private final static int PREVIEW_MAX_CACHE_COUNT = 10;
	private Bitmap mPreviewSource;
	private int currentFilterPosition;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The position defaults to 0, the Origin entry. The arguments bundle must be present.
		currentFilterPosition = getArguments().getInt("filter_position", 0);
	}

	private void initPreviewBitmap() {
	}

	public void setOnFilterSelectedListener(OnFilterSelectedListener filterSelectedListener) {
		this.filterSelectedListener = filterSelectedListener;

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View contentView = inflater.inflate(R.layout.fragment_filter_list, container, false);
		contentView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		listView = (HListView) contentView.findViewById(R.id.hlv_filters);
		confirm = (ImageView) contentView.findViewById(R.id.filterConfirm);
		confirm.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The confirm tap is forwarded only when the selection listener also implements
				// OnFilterConfirmListener; otherwise it does nothing.
				if (filterSelectedListener instanceof OnFilterConfirmListener) {
					((OnFilterConfirmListener) filterSelectedListener).filterConfirm();
				}
			}
		});
		// I/O or JSON failures while building the list are printed, and the view is still
		// returned, possibly without an adapter.
		try {
			initListView(listView);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return contentView;
	}

	/**
	 * Needs onCreateView to have run, since it uses mAdapter and listView. It moves the highlight
	 * and scrolls to the entry without notifying the selection listener.
	 */
	public void setCurrentFilterPosition(int currentFilterPosition) {
		this.currentFilterPosition = currentFilterPosition;
		mAdapter.setCurrentPosition(currentFilterPosition);
		mAdapter.notifyDataSetChanged();
		listView.setSelection(currentFilterPosition);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initPreviewBitmap();
	}

	private void initListView(HListView listView) throws IOException, JSONException {
		mAdapter = new FilterAdapter(getActivity(), getFilters(),currentFilterPosition);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A tap on the entry that is already highlighted is ignored, so the listener hears
				// of each selection only once.
				if(mAdapter.getCurrentPosition() != position){
					NoCropFilter filter = (NoCropFilter) ((Adapter) parent.getAdapter()).getItem(position);
					try {
						// Origin yields a null item and so a null Filter, and preview is always
						// true here. If this call throws, the highlight does not move, but the
						// event below is still logged.
						filterSelectedListener.onFilterSelected(filter == null ? null : filter.getFilter(getActivity()), true, position);
						mAdapter.setCurrentPosition(position);
						mAdapter.notifyDataSetChanged();
					} catch (Exception e) {
						e.printStackTrace();
					}
					// The analytics name is the filter's display string, or "origin" for position
					// 0.
					if(filter != null){
						EventUtil.Preview.preview_filter(getActivity(), getResources().getString(filter.getNameResId()));
					}else{
						EventUtil.Preview.preview_filter(getActivity(), "origin");
					}
				}
			}
		});
		
		// This scrolls the list to the highlighted entry, whether it came from the arguments or
		// the default.
		listView.setSelection(currentFilterPosition);
	}

	private NoCropFilter[] getFilters() throws IOException, JSONException {
		// These filter indices form the resource names, for example index 14 gives
		// com_nordetix_filter_opengl_14.
		int[] opglFilters = {
				2, 3, 4, 5, 6, 14, 23, 24, 42, 44, 50, 59, 63, 81, 82, 92, 96, 128, 131, 133, 134, 136, 140, 143, 144, 147, 149, 151, 157, 242
		};
		int[] filters = new int[opglFilters.length]; 
		// The copy keeps the table's order, so list position p shows opglFilters[p - 1]; for
		// example, position 1 is index 2.
		for(int i = 0; i < filters.length; i ++){
			filters[i] = opglFilters[i];
		}
		return buildFilters(filters);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Cached previews are dropped along with the view, so they are rendered again for the next
		// view.
		recyle();
	}

	private void recyle() {
		Log.e("filter", "recyled");
		mPreviewBitmap.evictAll();
		mPreviewSource = null;
	}

	private NoCropFilter[] buildFilters(int[] index){
		NoCropFilter[] filters = new NoCropFilter[index.length];
		String packageName = getActivity().getPackageName();
		int nameId;
		int drawableId;
		for (int i = 0; i < filters.length; i++) {
			String resName = FILTER_RES_NAME + index[i];
			// getIdentifier returns 0 when no resource has that name. Those cases fall back to the
			// launcher icon and the app name, so every filter still gets an entry it can display.
			drawableId = getResources().getIdentifier(resName, "drawable", packageName);
			nameId = getResources().getIdentifier(resName, "string", packageName);
			
			if(drawableId == 0){
				drawableId = R.drawable.ic_launcher;
			}
			if(nameId == 0){
				nameId = R.string.app_name;
			}
			filters[i] = new NoCropFilter(index[i], drawableId, nameId);
		}
		
		return filters;
	}
	
	/**
	 * Adapter over the filters with an extra leading Origin row. Each lookup subtracts 1 from the
	 * position to index filters, which is why getCount adds 1.
	 */
	class FilterAdapter extends AbsNameIconAdapter{

		private NoCropFilter[] filters;
		
		public FilterAdapter(Context context, NoCropFilter[] filters, int currentFilterPosition) {
			super(context, currentFilterPosition);
			this.filters = filters;
			setViewContentLayout(R.layout.listitem_filter);
			setIconScaleType(ImageView.ScaleType.CENTER_CROP);
		}

		@Override
		public int getCount() {
			return filters.length + 1;
		}

		@Override
		public NoCropFilter getItem(int position) {
			if(position == 0){
				return null;
			}else{
				return filters[position - 1];
			}
		}

		@Override
		public long getItemId(int position) {
			// Ids are the filter indices, with 0 for Origin; for example, position 3 returns 4.
			if(position == 0){
				return 0;
			}else
				return filters[position - 1].getFilterIndex();
		}

		@Override
		public String getName(int position) {
			if(position == 0){
				return "Origin";
			}else{
				return getResources().getString(filters[position - 1].getNameResId());
			}
		}

		@Override
		public Bitmap getIconBitmap(int position) {
			Bitmap iconBitmap = null;
			// Without a preview source no bitmap is rendered and null is returned.
			if(mPreviewSource != null){
				iconBitmap = mPreviewBitmap.get(position);
				if (iconBitmap == null) {
					try {
						// For position 0 getItem is null, so the Origin row never gets a rendered
						// bitmap. Rendering failures are printed and leave iconBitmap null, and a
						// null result is not cached.
						iconBitmap = getItem(position).filterBitmap(getActivity(), mPreviewSource);
					} catch (Throwable e) {
						e.printStackTrace();
					}
					if (iconBitmap != null) {
						cacheBitmap(position, iconBitmap);
					}
				}
			}
			return iconBitmap;
		}
		
		private void cacheBitmap(int position, Bitmap bitmap) {
			mPreviewBitmap.put(position, bitmap);
		}
		
		@Override
		public int getIconResId(int position) {
			// Origin uses its own drawable, and the other rows use the preview resource resolved
			// in buildFilters.
			if(position == 0){
				return R.drawable.origin;
			}else
				return filters[position - 1].getPreviewResId();
		}
	}
	
	/**
	 * An optional extra interface a selection listener may implement to receive taps on the
	 * confirm button.
	 */
	interface OnFilterConfirmListener{
		public void filterConfirm();
	}

}
