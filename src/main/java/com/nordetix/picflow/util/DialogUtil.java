/*
 * Builds the app's dialogs. Most methods return a configured dialog for the caller to show, and
 * button callbacks act on the calling activity, preferences or analytics. The rating prompt keeps
 * an int under "type" in the "EvaluationInfo" preferences. The watermark editor reads and writes
 * the text under "watermark" in "WatermarkInfo". editWatermarkDialog differs from the rest: it
 * shows its dialog itself before filling in the layout.
 */
package com.nordetix.picflow.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.nordetix.moreapp.util.RCAppUtils;
import com.nordetix.picflow.R;
import com.nordetix.picflow.activity.SortActivity;
import com.nordetix.picflow.bean.ImageEditBean;
import com.nordetix.picflow.constants.Constants;
import com.nordetix.picflow.fragment.WatermarkFragment;

/**
 * Dialog Tool Class
 * 
 */
public class DialogUtil {
	/**
	 * The only button ends the whole process with System.exit(0). Outside touches cannot dismiss
	 * it, but setCancelable is left at its default.
	 */
	public static AlertDialog noSdcardDialog(Context context) {
		AlertDialog noSdcardDialog = new AlertDialog.Builder(context)
				.setMessage(R.string.no_sdcard_dialog_string)
				.setPositiveButton(R.string.dialog_exit_string,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								System.exit(0);
							}
						}).create();
		noSdcardDialog.setCanceledOnTouchOutside(false);
		return noSdcardDialog;
	}

	/**
	 * Confirming finishes the activity only when the context is a SortActivity. "No" just lets the
	 * dialog dismiss.
	 */
	public static AlertDialog saveDialog(final Context context) {

		AlertDialog saveDialog = new AlertDialog.Builder(context)
				.setMessage(R.string.save_content)
				.setPositiveButton(R.string.dialog_sure,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								if (context instanceof SortActivity) {
									SortActivity activity = (SortActivity) context;
									activity.finish();
								}

							}
						})
				.setNegativeButton(R.string.dialog_no,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {

							}
						}).create();
		saveDialog.setCanceledOnTouchOutside(false);
		return saveDialog;
	}
	
	/**
	 * The confirm callback casts the context to SortActivity, so callers must pass one. The given
	 * bean is handed to deletePhoto.
	 */
	public static AlertDialog deleteDialog(final Context context,final ImageEditBean bean) {

		AlertDialog deleteDialog = new AlertDialog.Builder(context)
				.setMessage(R.string.delete_content)
				.setPositiveButton(R.string.dialog_sure,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								 ((SortActivity) context).deletePhoto(bean);
							}
						})
				.setNegativeButton(R.string.dialog_no,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {

							}
						}).create();
		deleteDialog.setCanceledOnTouchOutside(false);
		return deleteDialog;
	}

	/**
	 * Three choices update the "type" counter. Cancel increments it, so the first cancel stores 1
	 * and the next 2. "Improve" and "like it" both store 2. Each choice also reports a Home
	 * rate-tip event.
	 */
	public static AlertDialog evaluationDialog(final Context context) {

		AlertDialog evaluationDialog = new AlertDialog.Builder(context)
				.setMessage(R.string.evaluation_content)
				.setNegativeButton(R.string.dialog_cancel,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {

								SharedPreferences sp = context
										.getSharedPreferences("EvaluationInfo",
												Context.MODE_PRIVATE);
								int type = sp.getInt("type", 0);
								Log.e(".....", ".....type=" + type);
								SharedPreferences.Editor editor = sp.edit();
								editor.putInt("type", ++type);
								editor.commit();

								EventUtil.Home.home_ratetip_cancel(context);
							}
						})
				.setNeutralButton(R.string.improve, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						SharedPreferences sp = context.getSharedPreferences(
								"EvaluationInfo", Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = sp.edit();
						editor.putInt("type", 2);
						editor.commit();

						// Opens a chooser for an email SENDTO intent with a fixed subject and an
						// empty body.
						Uri uri = Uri.parse("mailto:feedback@mail.example");
						Intent it = new Intent(Intent.ACTION_SENDTO, uri);
						String subject = "PicFlow Feedback";
						it.putExtra(Intent.EXTRA_SUBJECT, subject);
						it.putExtra(Intent.EXTRA_TEXT, "");
						context.startActivity(Intent.createChooser(it, context.getString(R.string.app_name)));

						EventUtil.Home.home_ratetip_improve(context);

					}
				})
				.setPositiveButton(R.string.likeit, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						SharedPreferences sp = context.getSharedPreferences(
								"EvaluationInfo", Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = sp.edit();
						editor.putInt("type", 2);
						editor.commit();

						// Passes the app's own package name, so the listing opened is this app's.
						RCAppUtils.searchAppInGooglePlay(context,context.getPackageName());

						EventUtil.Home.home_ratetip_like(context);

					}
				}).create();
		evaluationDialog.setCanceledOnTouchOutside(false);
		return evaluationDialog;
	}

	/**
	 * Fully non-cancelable, including the back key. The waiting layout is sized to wrap its
	 * content.
	 */
	public static Dialog initBitmapDialog(Context context) {
		Dialog  initBitmapDialog = new Dialog(context, R.style.Dialog_loading);
		initBitmapDialog.setCancelable(false);
		View view = View.inflate(context, R.layout.dialog_waiting, null);
		initBitmapDialog.setContentView(view, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		return initBitmapDialog;
	}

	public static ProgressDialog saveImageDialog(Context context) {
		ProgressDialog saveImageDialog = new ProgressDialog(context);
		saveImageDialog.setCanceledOnTouchOutside(false);
		saveImageDialog.setMessage(context.getString(R.string.saveing_image));
		return saveImageDialog;
	}

	public static AlertDialog editWatermarkDialog(final Context context,
			final WatermarkFragment fragment) {
		// show() comes before setContentView because AlertDialog installs its own layout when
		// first shown, which would replace content set earlier.
		final AlertDialog updateDialog = new AlertDialog.Builder(context)
				.create();
		updateDialog.setCanceledOnTouchOutside(false);
		updateDialog.show();
		Window window = updateDialog.getWindow();
		window.setContentView(R.layout.edit_watermar_dialog);
		// lets the soft keyboard show for the EditText inside the AlertDialog
		window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		
		// The EditText is capped at MAXWATERMARKTEXTNUM (40) characters. The counter reads like "12/40".
		final TextView nums = (TextView) window.findViewById(R.id.nums);
		final EditText mEditText = (EditText) window
				.findViewById(R.id.mEditText);
		final SharedPreferences preferences = context.getSharedPreferences(
				"WatermarkInfo", Context.MODE_PRIVATE);
		// Pre-filled with the saved text, or empty when none is saved. The counter starts at that
		// length.
		String watermark_string = preferences.getString("watermark", "");
		mEditText.setText(watermark_string);
		nums.setText(mEditText.getText().toString().length() + "/" + Constants.MAXWATERMARKTEXTNUM);
		mEditText.addTextChangedListener(new TextWatcher() {
			private CharSequence temp;
			private int editStart;
			private int editEnd;
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				temp = s;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				editStart = mEditText.getSelectionStart();
				editEnd = mEditText.getSelectionEnd();
				// temp is set by onTextChanged, which runs before this. With 40 allowed and the
				// caret at the end, typing a 41st character removes the range 40–41, leaving 40.
				if (temp.length() > Constants.MAXWATERMARKTEXTNUM) {
					s.delete(editStart - 1, editEnd);
					// The delete runs this watcher again, which sets editStart to the caret after the
					// delete, so the cursor is put back there.
					int tempSelection = editStart;
					mEditText.setText(s);
					mEditText.setSelection(tempSelection);
				}
				// Refreshed after every edit, trimmed or not.
				nums.setText(s.length() + "/" + Constants.MAXWATERMARKTEXTNUM);
			}
		});

		TextView ok = (TextView) window.findViewById(R.id.ok);
		ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// commit() writes synchronously, so the saved text is in place before
				// fragment.setWatermark() runs.
				SharedPreferences.Editor editor = preferences.edit();
				editor.putString("watermark", mEditText.getText().toString());
				editor.commit();
				fragment.setWatermark();

				updateDialog.dismiss();

			}
		});

		// Dismisses without saving; the stored text is left unchanged.
		TextView cancel = (TextView) window.findViewById(R.id.cancel);
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				updateDialog.dismiss();

			}
		});

		// Returned already showing.
		return updateDialog;
	}

}
