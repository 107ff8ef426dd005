/*
 * Renders meme-style caption text onto a copy of a bitmap, as white letters with a black outline
 * in a font loaded from the app's assets, centred horizontally at the top or bottom.
 * createTextOnImage hands the stored state to writeTextOnImage, which upper-cases the text, wraps
 * it to the bitmap width with getLineDrawTextV2 and draws at most
 * Definications.MEME_MAX_NUMBER_OF_LINES lines. getLineDrawText wraps by character count instead.
 */
package com.landevik.app.ui.meme;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.Log;
import android.util.TypedValue;
import android.widget.TextView;

import com.landevik.app.Definications;

import java.util.ArrayList;

public class MergeTextImage {
	private Bitmap bitmapDraw = null;
	private String textDraw = "Some text";
	private int charNumPerLine = 20;
	private Context appContext = null;
	/**
	 * Static, so setTextSize changes the pixel size used by every instance, for both the Paint and
	 * the TextView.
	 */
	private static int textSize = 28;
	private static final float strokeSize = 1.2f;

	public MergeTextImage(Bitmap myBitmap, String text, Context contextApp) {
		bitmapDraw = myBitmap;
		// Empty text keeps the default caption; text must not be null because length() is called
		// on it.
		if (text.length() > 0) {
			textDraw = text;
		}
		appContext = contextApp;
	}

	public String getTextDraw() {
		return textDraw;
	}

	public void setTextDraw(String textDraw) {
		this.textDraw = textDraw;
	}

	public int getCharNumPerLine() {
		return charNumPerLine;
	}

	public void setCharNumPerLine(int charNumPerLine) {
		this.charNumPerLine = charNumPerLine;
	}

	public int getTextSize() {
		return textSize;
	}

	public void setTextSize(int textSize) {
		MergeTextImage.textSize = textSize;
	}

	public Context getAppContext() {
		return appContext;
	}

	public void setAppContext(Context appContext) {
		this.appContext = appContext;
	}

	public Bitmap createTextOnImage(int direct) {
		return writeTextOnImage(bitmapDraw, textDraw, textSize, charNumPerLine, direct, appContext);
	}

	private Bitmap writeTextOnImage(Bitmap bitmap, String text, int textSize, int charPerLine, int direct, Context myContext) {
		text = text.toUpperCase();
		// Drawing goes onto a mutable RGB_565 copy, so the caller's bitmap is not drawn on and the
		// result has no alpha channel.
		Bitmap bm = bitmap.copy(Bitmap.Config.RGB_565, true);
		
		//settings for text 
		TextView myTextView = new TextView(myContext); 
		myTextView.setText(text); 
		myTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		//normal text
		Paint paint = new Paint();
		paint.setColor(Color.WHITE);
		paint.setTextSize(textSize);
		paint.setTextSkewX(0);
		paint.setAntiAlias(true);
		Typeface tf = Typeface.createFromAsset(getAppContext().getAssets(), "fonts/font.ttf");
		paint.setTypeface(tf);
		//stroke text
		Paint strokePaint = new Paint();
		strokePaint.setColor(Color.BLACK);
		strokePaint.setTextSize(textSize);
		strokePaint.setTextSkewX(0);
		strokePaint.setAntiAlias(true);
		strokePaint.setTypeface(tf);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeWidth(strokeSize);
		Canvas canvas = new Canvas(bm);
		int textLine = (int) (paint.getTextSize());
		//if is top, else is bot 
		int heightStartDraw = textSize;
		ArrayList<String> lines = getLineDrawTextV2(text, paint, bm.getWidth());
		int numberOfLines;
		//number line 
		if (lines.size() < Definications.MEME_MAX_NUMBER_OF_LINES) {
			numberOfLines = lines.size();
		} else {
			numberOfLines = Definications.MEME_MAX_NUMBER_OF_LINES;
		}
		// 1 means the text goes at the bottom
		if (direct == 1) {
			// Line spacing equals the text size, and this puts the last baseline half a line above
			// the bottom edge; e.g. height 500, size 28 and 3 lines give 500 - 14 - 56 = 430, so
			// baselines are 430, 458 and 486. Any other direct value puts the first baseline at
			// textSize, at the top.
			heightStartDraw = bm.getHeight() - textLine / 2 - (numberOfLines - 1) * textLine;
		}
		for (int index = 0; index < numberOfLines; index++) {
			String line_i = lines.get(index);
			Rect bounds = new Rect();
			paint.getTextBounds(line_i, 0, line_i.length(), bounds);
			float startPoint = (bm.getWidth() - bounds.width()) / 2;
			//draw stroke, then draw normal
			canvas.drawText(line_i, startPoint, index * textLine + heightStartDraw, strokePaint);
			canvas.drawText(line_i, startPoint, index * textLine + heightStartDraw, paint);
		}
		return bm;
	}

	/**
	 * divide the string to format and split with max charpercount words
	 */
	public ArrayList<String> getLineDrawText(String textDraw, int textPerLine) {
		// Greedy wrap by character count, adding one for a space even before the first word; e.g.
		// limit 10 and "aa bbb cccc dd" give "aa bbb" then "cccc dd", because 6 + 4 + 1 = 11
		// exceeds 10.
		String textInput = textDraw.trim();
		ArrayList<String> lines = new ArrayList<String>();
		// remove to single space ""
		while (textInput.contains("  ")) {
			textInput = textInput.replace("  ", " ");
		}
		String[] textWords = textInput.split(" ");
		String lineWord = "";
		for (int i = 0; i < textWords.length; i++) {
			int lengthWord = textWords[i].length();
			Log.i("#998 Lines", "word processing: " + textWords[i] + " lines: " + lineWord);
			int lengthLineWord = lineWord.length();
			if ((lengthLineWord + lengthWord + 1) <= textPerLine) {
				lineWord += " " + textWords[i];
				lineWord = lineWord.trim();
			} else {
				lines.add(lineWord);
				Log.i("#998 Lines", "word: " + lineWord);
				lineWord = textWords[i];
			}
			// The final line is added only here, so input with no words yields a single empty
			// line.
			if (i == textWords.length - 1) {
				lines.add(lineWord);
			}
		}
		return lines;
	}
	
	public ArrayList<String> getLineDrawTextV2(String textDraw, Paint paint, float widthBitmap) {
		// Wraps by measured pixel width: a word joins the current line if the line plus a space
		// and the word fits widthBitmap, otherwise the current line is stored and the word starts
		// a new one.
		String textInput = textDraw.trim();
		ArrayList<String> lines = new ArrayList<String>();
		// remove to single space ""
		while (textInput.contains("  ")) {
			textInput = textInput.replace("  ", " ");
		}
		String[] textWords = textInput.split(" ");
		String lineWord = "";
		for (int i = 0; i < textWords.length; i++) {
			//next word
			String nowLine  = lineWord + " " + textWords[i];
			if(paint.measureText(nowLine)<=widthBitmap) {
				//is have \n character break text line
				if(textWords[i].contains("\n")) {
					String[] splitLine = textWords[i].split("\n");
					for(int j=0;j<splitLine.length-1;j++) {
						lineWord += splitLine[j] + " ";
						lineWord = lineWord.trim();
						lines.add(lineWord);
						lineWord = "";
					}
					lineWord = splitLine[splitLine.length-1] + " ";
				} else {
					lineWord += textWords[i] + " ";
				}
			} else {
				lineWord = lineWord.trim();
				if (lineWord.length() > 0)
					lines.add(lineWord);
				lineWord = "";
				//is have \n character break text line
				if(textWords[i].contains("\n")) {
					String[] splitLine = textWords[i].split("\n");
					for(int j=0;j<splitLine.length-1;j++) {
						lineWord += splitLine[j] + " ";
						lineWord = lineWord.trim();
						lines.add(lineWord);
						lineWord = "";
					}
					lineWord = splitLine[splitLine.length-1] + " ";
				} else {
					lineWord += textWords[i] + " ";
				}
			}
			if (i == textWords.length - 1) {
				lineWord = lineWord.trim();
				lines.add(lineWord);
			}
		}
		return lines;
	}

	/**
	 * Returns fontSize and charPerRow as a two-element array; paint is not read.
	 */
	public int[] getStyleWriteText(int fontSize, int charPerRow, Paint paint) {
		return new int[] { fontSize, charPerRow };
	}

}
