/*
 * Lets the user edit a text sticker's text, text color, background color, font and alignment, then
 * hands the edited TextStickerInfo back to the calling activity. The starting info comes from the
 * launching intent or, when there is none, from the style TextPreference last saved. A RadioGroup
 * of tabs switches between typing in the EditText with the soft keyboard and picker fragments
 * placed in the content frame. The pickers call back into this activity, which updates both the
 * EditText preview and the shared mInfo. The tabs are kept above the keyboard or the open picker
 * by changing their bottom margin, driven either by a global layout listener or by the content
 * frame's size changes.
 */
package com.nordetix.picflow.sticker.text;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;

import com.nordetix.moreapp.util.RCAppUtils;
import com.nordetix.picflow.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Activity to allow user to edit text sticker
 */
public class TextEditActivity extends Activity implements OnClickListener, OnCheckedChangeListener,
		SizeChangeListenableFrameLayout.OnSizeChangeListener, TextBgColorPickFragment.OnTextBgColorPickedListener,
		TextColorPickFragment.OnTextColorPickedListener, TextFontPickFragment.OnTextFontChangedListener {

	private final String TAG = TextEditActivity.class.getSimpleName();
	private EditText mEditText;

	private RadioGroup mTabsEdit;

	private InputMethodManager mInputMethodManager;
	private View mRootView;

	private static final String PARAM_KEY_TEXT_STICKER_INFO = "text_sticker_info";

	public static final String RESULT_KEY_TEXT_STICKER_INFO = "result_key_text_sticker_info";
	private ImageButton mIbGravity;
	private TextStickerInfo mInfo;
	/**
	 * True while the global layout listener should move the tabs; onSizeChanged clears it when a
	 * picker gives the content frame a height and sets it again when the frame shrinks to zero.
	 */
	private boolean mIsListeningLayoutChange = true;

	/**
	 * Cycle order for the alignment button, filled in initData as LEFT, CENTER, RIGHT;
	 * setNextGravity steps through it and wraps around.
	 */
	private List<Integer> mGravities = new ArrayList<Integer>();

	/**
	 * Starts the editor with an existing sticker's info, which initData uses instead of the saved
	 * preferences.
	 */
	public final static void startActivityForResult(Activity activity, TextStickerInfo info, int requestCode) {
		Intent intent = new Intent(activity, TextEditActivity.class);
		intent.putExtra(PARAM_KEY_TEXT_STICKER_INFO, info);
		activity.startActivityForResult(intent, requestCode);
	}

	/**
	 * Starts the editor without info, so initData builds it from the values TextPreference stored.
	 */
	public final static void startActivityForResult(Activity activity, int requestCode) {
		Intent intent = new Intent(activity, TextEditActivity.class);
		activity.startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_text);
		mInputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// initData must run before initViews because initEditText and setTextGravity both read
		// mInfo.
		initData();
		initViews();
	}

	private void initViews() {
		mEditText = (EditText) findViewById(R.id.et_text);

		initEditText();

		mIbGravity = (ImageButton) findViewById(R.id.ib_text_gravity);
		mIbGravity.setOnClickListener(this);
		// Runs only after mIbGravity is found, since it sets that button's icon.
		setTextGravity();

		SizeChangeListenableFrameLayout frameLayout = (SizeChangeListenableFrameLayout) findViewById(R.id.content);
		frameLayout.setOnSizeChangeListener(this);

		mTabsEdit = (RadioGroup) findViewById(R.id.tabs_edit);
		mRootView = findViewById(R.id.root);
		// The layout listener is in place before the first tab check, so the tabs can follow the
		// keyboard that the edit-text tab opens.
		addGlobalOnLayoutListener();
		mTabsEdit.setOnCheckedChangeListener(this);
		// Checking the edit-text tab fires onCheckedChanged, which focuses the EditText and shows
		// the keyboard at startup.
		mTabsEdit.check(R.id.rb_edit_text);

		findViewById(R.id.ib_text_confirm).setOnClickListener(this);
		findViewById(R.id.ib_edit_cancel).setOnClickListener(this);
	}

	private void initEditText() {
		mEditText.setHorizontallyScrolling(true);
		mEditText.setVerticalScrollBarEnabled(true);
		mEditText.setVerticalFadingEdgeEnabled(true);
		// The size is in raw pixels, so it stays 100px whatever the screen density.
		mEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 100);
		mEditText.setMaxHeight(300);
		// Touch focus and clicks start off; onEditTextSelected turns focus on only while the
		// edit-text tab is checked.
		mEditText.setFocusableInTouchMode(false);
		mEditText.setClickable(false);
		mEditText.setTextColor(mInfo.textColor);
		mEditText.setBackgroundColor(mInfo.background);
		mEditText.setGravity(mInfo.gravity);
		// Info loaded from preferences has no text, so a fresh start leaves the EditText blank.
		if (!TextUtils.isEmpty(mInfo.text)) {
			mEditText.setText(mInfo.text);
		}
		if (!TextUtils.isEmpty(mInfo.fontPath)) {
			// fontPath names a font file on disk; a null or empty path keeps the default typeface.
			Typeface typeface = Typeface.createFromFile(mInfo.fontPath);
			mEditText.setTypeface(typeface);
		}
	}

	/**
	 * moves the tabs above the soft keyboard by the height it covers
	 */
	private ViewTreeObserver.OnGlobalLayoutListener mGlobalLayoutListener = new OnGlobalLayoutListener() {
		@Override
		public void onGlobalLayout() {
			if (mIsListeningLayoutChange) {
				Rect r = new Rect();
				mRootView.getWindowVisibleDisplayFrame(r);
				int screenHeight = mRootView.getRootView().getHeight();
				// The visible frame's height subtracted from the root height gives the area the
				// keyboard covers, less the status bar; for example, a root height of 1920, a
				// frame from 100 to 1100 and a status bar of 60 give 1920 - 1000 - 60 = 860 as the
				// tabs' margin.
				int heightDifference = screenHeight - (r.bottom - r.top);
				heightDifference -= RCAppUtils.getStatusBarHeight(getApplicationContext());
				Log.e("GLOBAL", "height different is " + heightDifference);
				applyTabsWithHeight(heightDifference);
			}
		}
	};

	private void addGlobalOnLayoutListener() {
		mRootView.getViewTreeObserver().addOnGlobalLayoutListener(mGlobalLayoutListener);
	}

	@SuppressLint("NewApi")
	private void removeGlobalOnLayoutListener() {
		// removeOnGlobalLayoutListener exists from API 16; older releases use the deprecated name
		// for the same removal.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			mRootView.getViewTreeObserver().removeOnGlobalLayoutListener(mGlobalLayoutListener);
		} else {
			// deprecated
			mRootView.getViewTreeObserver().removeGlobalOnLayoutListener(mGlobalLayoutListener);
		}
	}

	private void applyTabsWithHeight(int marginBottom) {
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mTabsEdit.getLayoutParams();
		// The params are reapplied only when the margin changes, so repeated layout passes with
		// the same height do not request another layout.
		if (params.bottomMargin != marginBottom) {
			params.bottomMargin = marginBottom;
			mTabsEdit.setLayoutParams(params);
		}
	}

	private void initData() {
		if (getIntent().hasExtra(PARAM_KEY_TEXT_STICKER_INFO)) {
			mInfo = (TextStickerInfo) getIntent().getSerializableExtra(PARAM_KEY_TEXT_STICKER_INFO);
		} else {
			mInfo = TextPreference.getTextStickerInfo(getApplicationContext());
			try {
				// When isBirthday returns true, alignment is centered and the text preset to a
				// fixed greeting; any exception is printed and the loaded info kept as is.
				if (RCAppUtils.isBirthday()) {
					mInfo.gravity = Gravity.CENTER;
					mInfo.text = "Happy Birthday \nTo Kim !!! :)";
				}
			} catch (Exception e) {

				e.printStackTrace();
			}

		}

		// This order sets the sequence the alignment button steps through.
		mGravities.add(Gravity.LEFT);
		mGravities.add(Gravity.CENTER);
		mGravities.add(Gravity.RIGHT);
	}

	@Override
	public void onBackPressed() {
		// Finishes without setting a result, so the caller gets the default canceled result.
		finish();
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// The fragment swap and focus change happen before the keyboard call, so the EditText
		// already holds focus when the text tab shows the keyboard.
		changeTabContent(checkedId);
		switch (checkedId) {
		case R.id.rb_edit_text:
			showSoftInputKeyBoard();
			break;
		default:
			hideSoftInputKeyBoard();
		}
	}

	/**
	 * if text input selected,remove existed fragment otherwise change content to related fragment base on checkedId
	 */
	private void changeTabContent(int checkedId) {
		FragmentTransaction transaction = getFragmentManager().beginTransaction();

		boolean isSelectedEditText = checkedId == R.id.rb_edit_text;
		if (isSelectedEditText) {
			Fragment currentFragment = getFragmentManager().findFragmentById(R.id.content);
			if (currentFragment != null) {
				// Removing the open picker leaves only the EditText and keyboard;
				// commitAllowingStateLoss lets this run even after the activity's state was saved.
				transaction.remove(currentFragment).commitAllowingStateLoss();
			}

		} else {
			// Ids other than the three picker buttons give null and leave the current fragment in
			// place.
			Fragment fragment = createTextEditFragment(checkedId);
			if (fragment != null) {
				transaction.replace(R.id.content, fragment).commitAllowingStateLoss();
			}
		}
		// Runs in both branches, so leaving the text tab also drops focus and hides the cursor.
		onEditTextSelected(isSelectedEditText);
	}

	/**
	 * when text input selected, 1.set embed text clickable 2.set cursor visible 3.set cursor location on text end
	 */
	private void onEditTextSelected(boolean selected) {
		mEditText.setFocusable(selected);
		mEditText.setFocusableInTouchMode(selected);
		mEditText.setCursorVisible(selected);
		if (selected) {
			// Puts the cursor after the last character; text "Hi" gives selection 2.
			mEditText.setSelection(getCursorLocation());
			mEditText.requestFocus();
		}
	}

	/**
	 * @return the text length
	 */
	private int getCursorLocation() {
		return mEditText.getText().length();
	}

	/**
	 * base on checkedId create text edit fragment
	 */
	private Fragment createTextEditFragment(int checkedId) {
		Fragment f = null;
		switch (checkedId) {
		case R.id.btn_edit_font:
			Log.e(TAG, "........" + mInfo.toString());
			// Each picker is created with the matching current value from mInfo.
			f = TextFontPickFragment.newInstance(mInfo.fontName);
			break;
		case R.id.btn_edit_color:
			Log.e(TAG, "........" + mInfo.toString());
			f = TextColorPickFragment.newInstance(mInfo.textColor);
			break;
		case R.id.btn_edit_bg:
			Log.e(TAG, "........" + mInfo.toString());
			f = TextBgColorPickFragment.newBgColorInstance(mInfo.background);
			break;
		}
		return f;
	}

	public void showSoftInputKeyBoard() {
		// toggleSoftInput flips the keyboard's state, so it shows the keyboard only if it is
		// hidden when called.
		mInputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
	}

	public void hideSoftInputKeyBoard() {
		// Flag 0 hides the keyboard however it was shown.
		mInputMethodManager.hideSoftInputFromWindow(mRootView.getWindowToken(), 0);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Detaches the listener so the root view's observer stops calling into the finished
		// activity.
		removeGlobalOnLayoutListener();
	}

	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		// A zero height means no picker is shown: the tabs drop to the bottom and keyboard
		// tracking resumes. A nonzero height means a picker fills the frame, so tracking stops and
		// the tabs sit that height above the bottom; a 600px picker gives a 600px margin.
		if (h == 0) {
			applyTabsWithHeight(0);
			mIsListeningLayoutChange = true;
			addGlobalOnLayoutListener();
		} else {
			mIsListeningLayoutChange = false;
			removeGlobalOnLayoutListener();
			applyTabsWithHeight(h);
		}
	}

	@Override
	public void onTextBgColorPicked(int color) {
		// Each picker callback updates the preview and mInfo together, so the confirmed result
		// matches what is shown.
		mEditText.setBackgroundColor(color);
		mInfo.background = color;
	}

	@Override
	public void onTextColorPicked(int color) {
		mEditText.setTextColor(color);
		mInfo.textColor = color;
	}

	@Override
	public void onTextFontChanged(String name, String path, Typeface typeface) {
		mEditText.setTypeface(typeface);
		mInfo.fontName = name;
		// The path is kept so initEditText can rebuild the typeface from the file when the editor
		// reopens with this info or with the saved preferences.
		mInfo.fontPath = path;

	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		if (viewId == R.id.ib_text_confirm) {
			String text = mEditText.getText().toString();
			// Empty text closes with no result and no saved style; non-empty text becomes the
			// result and its style is stored for the next start without info.
			if (!TextUtils.isEmpty(text)) {
				mInfo.text = text;
				Intent data = new Intent();
				data.putExtra(RESULT_KEY_TEXT_STICKER_INFO, mInfo);
				setResult(Activity.RESULT_OK, data);
				TextPreference.setTextStickerInfo(getApplicationContext(), mInfo);
			}
			hideSoftInputKeyBoard();
			finish();

		} else if (viewId == R.id.ib_text_gravity) {
			setNextGravity();
		} else if (viewId == R.id.ib_edit_cancel) {
			hideSoftInputKeyBoard();
			finish();
		}
	}

	private void setTextGravity() {

		mEditText.setGravity(mInfo.gravity);
		int resId = R.drawable.ic_gravity_center;
		// Any gravity other than LEFT, RIGHT or CENTER keeps the center icon set above.
		switch (mInfo.gravity) {
		case Gravity.LEFT:
			resId = R.drawable.ic_gravity_left;
			break;

		case Gravity.RIGHT:
			resId = R.drawable.ic_gravity_right;
			break;
		case Gravity.CENTER:
			resId = R.drawable.ic_gravity_center;
			break;
		}
		mIbGravity.setImageResource(resId);
	}

	private void setNextGravity() {
		// A gravity missing from the list gives index -1, so the next one is index 0, LEFT; RIGHT
		// at index 2 also wraps to 0.
		int index = mGravities.indexOf(mInfo.gravity);
		int targetIndex = index + 1;
		if (targetIndex == mGravities.size()) {
			targetIndex = 0;
		}
		mInfo.gravity = mGravities.get(targetIndex);
		setTextGravity();
	}

	/**
	 * Serializable value passed through intent extras both ways; gravity defaults to LEFT and both
	 * colors to 0.
	 */
	public static class TextStickerInfo implements Serializable {
		private static final long serialVersionUID = 1L;
		public int background;
		public int textColor;
		public Integer gravity = Gravity.LEFT;
		public String fontName;
		public String text;
		public String fontPath;

		@Override
		public String toString() {
			return ("textColor=" + textColor + "....background=" + background + ".....fontName=" + fontName
					+ ".....text=" + text + ".....fontPath=" + fontPath + "....gravity" + gravity);
		}
	}

	/**
	 * Stores the sticker style, but not its text, in a private SharedPreferences file with one key
	 * per field.
	 */
	private static class TextPreference {

		private static final String PREF_NAME = "sticker_text.pref";
		private static final String PREF_KEY_BG_COLOR = "bg_color";
		private static final String PREF_KEY_TEXT_COLOR = "text_color";
		private static final String PREF_KEY_GRAVITY = "gravity";
		private static final String PREF_KEY_FONT_NAME = "font_name";
		private static final String PREF_KEY_FONT_PATH = "font_path";

		private static final SharedPreferences getPref(Context context) {
			return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		}

		public static String getFontName(Context context) {
			// Defaults when nothing is saved: font name from a string resource, a null font path,
			// background 0, text color 0xffffffff (opaque white) and LEFT gravity.
			return getPref(context).getString(PREF_KEY_FONT_NAME, context.getResources().getString(R.string.font_default_name));
		}

		public static String getFontPath(Context context) {
			return getPref(context).getString(PREF_KEY_FONT_PATH, null);
		}

		public static int getBackground(Context context) {
			return getPref(context).getInt(PREF_KEY_BG_COLOR, 0x0);
		}

		public static int getTextColor(Context context) {
			return getPref(context).getInt(PREF_KEY_TEXT_COLOR, 0xffffffff);
		}

		public static int getGravity(Context context) {
			return getPref(context).getInt(PREF_KEY_GRAVITY, Gravity.LEFT);
		}

		public static void setBackground(Context context, int color) {
			// commit writes synchronously, and each setter commits on its own, so
			// setTextStickerInfo does five separate writes.
			getPref(context).edit().putInt(PREF_KEY_BG_COLOR, color).commit();
		}

		public static void setTextColor(Context context, int color) {
			getPref(context).edit().putInt(PREF_KEY_TEXT_COLOR, color).commit();
		}

		public static void setGravity(Context context, int gravity) {
			getPref(context).edit().putInt(PREF_KEY_GRAVITY, gravity).commit();
		}

		public static void setFontName(Context context, String name) {
			getPref(context).edit().putString(PREF_KEY_FONT_NAME, name).commit();
		}

		public static void setFontPath(Context context, String path) {
			getPref(context).edit().putString(PREF_KEY_FONT_PATH, path).commit();
		}

		public static void setTextStickerInfo(Context context, TextStickerInfo info) {
			setBackground(context, info.background);
			setTextColor(context, info.textColor);
			setGravity(context, info.gravity);
			setFontName(context, info.fontName);
			setFontPath(context, info.fontPath);
		}

		public static TextStickerInfo getTextStickerInfo(Context context) {
			// A new info is built on each call, so its text stays null.
			TextStickerInfo info = new TextStickerInfo();

			info.background = getBackground(context);
			info.textColor = getTextColor(context);
			info.gravity = getGravity(context);
			info.fontName = getFontName(context);
			info.fontPath = getFontPath(context);

			return info;
		}

	}
}
