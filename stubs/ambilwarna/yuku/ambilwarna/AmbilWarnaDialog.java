/*
 * Builds the picker in code around one shared hsv array. The given colour is split into hue,
 * saturation and brightness, and each seek bar writes its component back and repaints the preview.
 * Hue is in whole degrees from 0 to 360; the other two are percent, so a bar at 50 gives 0.5. OK
 * converts the array back into a colour, which is always opaque.
 */
package yuku.ambilwarna;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * Stand-in for the AmbilWarna colour picker library, which no registry here serves (see
 * README.md). Only the members the app calls. A working picker built in code: hue, saturation and
 * brightness bars over a preview of the colour; OK hands the colour to the listener, Cancel does
 * not.
 */
public class AmbilWarnaDialog {

	public interface OnAmbilWarnaListener {
		void onCancel(AmbilWarnaDialog dialog);

		void onOk(AmbilWarnaDialog dialog, int color);
	}

	private final AlertDialog dialog;
	private final float[] hsv = new float[3];
	private final View preview;

	public AmbilWarnaDialog(Context context, int color, final OnAmbilWarnaListener listener) {
		Color.colorToHSV(color, hsv);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(20, 20, 20, 20);
		preview = new View(context);
		layout.addView(preview, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 80));
		String[] labels = { "Hue", "Saturation", "Brightness" };
		int[] maxima = { 360, 100, 100 };
		for (int i = 0; i < labels.length; i++) {
			TextView label = new TextView(context);
			label.setText(labels[i]);
			layout.addView(label);
			final int component = i;
			final float unit = i == 0 ? 1f : 100f;
			SeekBar bar = new SeekBar(context);
			bar.setMax(maxima[i]);
			bar.setProgress(Math.round(hsv[i] * unit));
			bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					hsv[component] = progress / unit;
					showColor();
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
				}

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
				}
			});
			layout.addView(bar);
		}
		showColor();
		dialog = new AlertDialog.Builder(context).setView(layout)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						listener.onOk(AmbilWarnaDialog.this, getColor());
					}
				}).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						listener.onCancel(AmbilWarnaDialog.this);
					}
				}).setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface d) {
						listener.onCancel(AmbilWarnaDialog.this);
					}
				}).create();
	}

	private int getColor() {
		return Color.HSVToColor(hsv);
	}

	private void showColor() {
		preview.setBackgroundColor(getColor());
	}

	public void show() {
		dialog.show();
	}
}
