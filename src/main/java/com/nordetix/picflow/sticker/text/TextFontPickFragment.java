/*
 * Shows a grid of fonts for text stickers and reports the chosen one to the host activity. Font
 * data comes from the shared FontCacheManager list or, when that has none, from a background load
 * of local custom fonts. Because the data may arrive before or after the view exists, both
 * onCreate and onCreateView go through initData, which waits until both are present. initData
 * builds the rows, which start with a default entry at position 0, and binds FontListAdapter to
 * the grid. A tap stores the font name, forwards name, path and typeface to the activity, and
 * redraws so the selected row is recolored; the download hint opens FontActivity, and a successful
 * return forces a reload.
 */
package com.nordetix.picflow.sticker.text;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.nordetix.picflow.R;
import com.nordetix.picflow.bean.FontBean;
import com.nordetix.picflow.bean.FontList;
import com.nordetix.picflow.constants.TypefaceResource;

import java.util.ArrayList;
import java.util.Map;

/**
 * A fragment use to choose font.
 */
public class TextFontPickFragment extends Fragment implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Argument key under which newInstance stores the initially selected font name; onCreate reads
	 * it back.
	 */
	private static final String PARAM_KEY_SELECTED_FONT = "selected_font_name";
	/**
	 * use to display the font in item
	 */
	public interface TypefaceListener {
		void onTypefaceClick(Typeface typeface);
	}

	/**
	 * notify activity font resource change.
	 */
	public interface OnTextFontChangedListener {
		void onTextFontChanged(String fontName, String fontPath,
				Typeface typeface);
	}

	/**
	 * Rows shown in the grid, rebuilt by buildFontList: index 0 is the default font and index i is
	 * entry i-1 of the loaded FontList.
	 */
	private ArrayList<FontBean> fontList = new ArrayList<FontBean>();

	private GridView fontLisView;

	private View fontHintNew, fontHintDownload;

	private ViewGroup fontTitleParent;

	private FontListAdapter adapter;

	/**
	 * Set only when the attached activity implements the interface; otherwise it stays null and
	 * invokeListener drops the event.
	 */
	private OnTextFontChangedListener mListener;
	/** store selected font name */
	private String mSelectedFont;

	/**
	 * Request code that onActivityResult matches to recognise the return from FontActivity.
	 */
	static final int REQ_FONT = 999999;

	private FontList data;

	private TypefaceListener mFontListener;

	public static TextFontPickFragment newInstance(final String fontName) {
		TextFontPickFragment f = new TextFontPickFragment();
		Bundle b = new Bundle();
		b.putString(PARAM_KEY_SELECTED_FONT, fontName);
		f.setArguments(b);
		return f;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		if (activity instanceof OnTextFontChangedListener) {
			mListener = (OnTextFontChangedListener) activity;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initDefaultFont();
		// Runs before the view exists, so a list that is already cached reaches initData while
		// fontLisView is still null; it is bound later, when onCreateView calls initData.
		loadFontList();
		mSelectedFont = getArguments().getString(PARAM_KEY_SELECTED_FONT);
	}

	/**
	 * Uses the cached list when FontCacheManager has one; otherwise it reads custom fonts off the
	 * main thread and passes the result to initData in onPostExecute, which runs on the main
	 * thread.
	 */
	private void loadFontList() {
		FontCacheManager mgr = FontCacheManager.getInstance();
		FontList fontList = mgr.getFontList();
		if (fontList == null) {
			new AsyncTask<Void, Void, FontList>() {
				@Override
				protected FontList doInBackground(Void... params) {
					LocalFontManager mgr = LocalFontManager.instance();
					return mgr.getCustomFontList();
				}

				protected void onPostExecute(FontList result) {
					data = result;
					initData();
				};
			}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			data = fontList;
			initData();
		}
	}

	private void initDefaultFont() {
		for (int i = TypefaceResource.DEFAULT_TYPEFACES.length - 1; i >= 0; i--) {
			FontBean bean = new FontBean();
			bean.setDisplayName(TypefaceResource.DEFAULT_TYPEFACES[i]);
			bean.setFilePath("typefaces/en_font/"
					+ TypefaceResource.DEFAULT_TYPEFACES[i] + ".ttf");
			bean.setDownload(false);
		}
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_text_tool_font, container, false);
		fontTitleParent = (ViewGroup) v.findViewById(R.id.font_title_layout);
		fontHintNew = fontTitleParent.findViewById(R.id.font_hint_new);
		fontHintDownload = fontTitleParent.findViewById(R.id.font_hint_download);
		fontLisView = (GridView) v.findViewById(R.id.text_font_list);
		fontLisView.setEmptyView(v.findViewById(R.id.text_font_list_empty));
		// Binds the list here if it was already loaded; if not, the async load's onPostExecute
		// does it.
		initData();
		return v;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// With the grid reference cleared, initData skips binding until onCreateView runs again.
		fontLisView = null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	private void initData() {
		// Needs both the loaded list and a live grid; whichever of loadFontList and onCreateView
		// finishes last does the binding.
		if (data == null || fontLisView == null) return;
		// The adapter is created once and reused; the rows are built first so getCount sees the
		// default entry plus the loaded fonts.
		if (adapter == null) {
			buildFontList(data);
			adapter = new FontListAdapter();
		}
		fontTitleParent.setOnClickListener(this);
		fontHintDownload.setOnClickListener(this);
		// The adapter is attached only while the grid has none; on later calls, such as a reload
		// after onActivityResult, the rows are rebuilt from the new data and the grid is
		// refreshed.
		if (fontLisView.getAdapter() == null
				&& fontLisView.getAdapter() != adapter) {
			fontLisView.setAdapter(adapter);
		} else {
			buildFontList(data);
			adapter.notifyDataSetChanged();
		}
		fontLisView.setOnItemClickListener(this);
		if (data.isShowNew()) {
			this.fontHintNew.setVisibility(View.VISIBLE);
		} else {
			fontHintNew.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Example: a FontList with three fonts yields four rows, the localized default at 0 and the
	 * three fonts at 1 to 3; no file path is set on the default entry.
	 */
	private void buildFontList(FontList data) {
		fontList.clear();
		FontBean defaultFont = new FontBean();
		defaultFont.setName(getString(R.string.font_default_name));
		defaultFont.setDisplayName(getString(R.string.font_default_name));
		fontList.add(defaultFont);
		fontList.addAll(data.getList());
	}

	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		FontBean item = fontList.get(position);
		String filePath = item.getFilePath();
		String name = item.getName();
		Typeface typeface;
		// Row 0 maps to the system default typeface. Other rows take what the adapter's cache
		// holds for the path, which is null if the background load has not stored it yet.
		if (position == 0) {
			typeface = Typeface.DEFAULT;
		} else {
			typeface = adapter.getTypeface(filePath);
		}
		// Stored by name because getView colors rows by comparing mSelectedFont with each bean's
		// name; notifyDataSetChanged redraws both the old and the new selection.
		mSelectedFont = name;
		invokeListener(name, filePath, typeface);
		adapter.notifyDataSetChanged();
	}

	private void invokeListener(String name, String path, Typeface typeface) {
		if (mListener != null) {
			mListener.onTextFontChanged(name, path, typeface);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.font_hint_download) {
			fontHintNew.setVisibility(View.GONE);
			Intent intent = new Intent(getActivity(), FontActivity.class);
			startActivityForResult(intent, REQ_FONT);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (REQ_FONT == requestCode) {
			if (resultCode == Activity.RESULT_OK) {
				FontCacheManager mgr = FontCacheManager.getInstance();
				// A successful return means the font set may have changed, so the shared list is
				// dropped and loadFontList fetches it again before rebinding through initData.
				mgr.clearFontList();
				loadFontList();
			}
			backDefault();
		}
	}

	/**
	 * back default font
	 */
	public void backDefault() {
		fontLisView.setItemChecked(-1, true);
	}

	/**
	 * Renders fontList rows, each previewed in its own typeface. Typefaces are kept in
	 * FontCacheManager's map keyed by file path, which is also where onItemClick takes the
	 * typeface it sends to the activity.
	 */
	class FontListAdapter extends BaseAdapter {
		private Map<String, Typeface> fontCache = null;
		private Context context = getActivity();

		@Override
		public int getCount() {
			return fontList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		private FontCacheManager mgr;

		public FontListAdapter() {
			super();
			fontCache = FontCacheManager.getInstance().getFontCache();
			context = getActivity();
			mgr = FontCacheManager.getInstance();
			fontCache = mgr.getFontCache();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final FontBean fontBean = fontList.get(position);

			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.font_list_item, null);
			}
			TextView tv = (TextView) convertView.findViewById(R.id.listview_item_font_name);
			tv.setText(fontBean.getDisplayName());
			final String filePath = fontBean.getFilePath();
			loadFont(position, fontBean, tv);
			boolean isSelected = false;
			if (mSelectedFont != null
					&& mSelectedFont.equals(fontBean.getName())) {
				Log.d("font list", "is selected");
				isSelected = true;
			}
			if (mSelectedFont != null
					&& mSelectedFont.equals(fontBean.getName())) {
				Log.d("font list", "is selected");
				isSelected = true;
			}
			// Unselected rows are reset to the normal color because convertView may be a recycled
			// row that was highlighted before.
			if (isSelected) {
				tv.setTextColor(getResources().getColor(R.color.listitem_text_font_selected));
			} else {
				tv.setTextColor(getResources().getColor(R.color.tv_font_shample_normal));
			}
			return convertView;
		}

		public Typeface getTypeface(String path) {
			return fontCache.get(path);
		}

		public void clearCache() {
			fontCache.clear();
			fontCache = null;
		}

		/**
		 * apply the cached typeface, or load it in the background when not cached.
		 */
		private void loadFont(int position, final FontBean bean,
				final TextView tv) {
			Typeface typeface;
			if (position == 0) {
				typeface = Typeface.DEFAULT;
			} else {
				typeface = fontCache.get(bean.getFilePath());
			}
			if (typeface != null) {
				tv.setTypeface(typeface);
			} else {
				new AsyncTask<Void, Void, Typeface>() {
					String originalText = null;

					protected void onPreExecute() {
						super.onPreExecute();
						// Captured on the main thread before loading, so onPostExecute can tell
						// whether the row still shows this font.
						originalText = tv.getText().toString();
					}

					protected Typeface doInBackground(Void... params) {
						Typeface tf = FontCacheManager.getTypeface(bean
								.getFilePath());
						return tf;
					}

					protected void onPostExecute(Typeface result) {
						if (result != null) {
							// The typeface is cached even if the row has since been reused, so the
							// next getView for this path applies it without another load.
							fontCache.put(bean.getFilePath(), result);
							// If the recycled TextView now shows another font's name, applying
							// this typeface would preview the wrong font, so it is skipped.
							if (originalText.equals(tv.getText().toString())) {
								tv.setTypeface(result);
							}
						}
					}
				}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		}

	}

}
