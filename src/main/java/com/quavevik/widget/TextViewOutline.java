/*
 * Draws a TextView's text twice when stroking is on: first as an outline in the stroke color and
 * width, then filled in the normal text color on top. The stroke settings come from XML attributes
 * or from setStroke.
 */
package com.quavevik.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import com.quavevik.highlights.R;

/**
 * TextView that can draw a stroke outline around its text.
 */
public class TextViewOutline extends TextView {

	private boolean strokeEnabled = false;
	private float   strokeWidth = 0.0f;
	private int   strokeColor;

	public TextViewOutline(Context context) {
		super(context);
	}

	public TextViewOutline(Context context, AttributeSet attrs) {
		super(context, attrs);
		readAttributes(context, attrs);
	}

	public TextViewOutline(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		readAttributes(context, attrs);
	}

	private void readAttributes(Context context, AttributeSet attrs)
	{
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TextViewOutline);
		// Defaults when an attribute is missing are stroking off, width 0 and white color. The
		// width is read as a plain float and used as pixels.
		strokeEnabled   = a.getBoolean(R.styleable.TextViewOutline_textStroke, false);
		strokeWidth = a.getFloat(R.styleable.TextViewOutline_textStrokeWidth, 0.0f);
		strokeColor = a.getColor(R.styleable.TextViewOutline_textStrokeColor, Color.WHITE);
	}

	public void setStroke(boolean strokeEnabled, float strokeWidth, int strokeColor)
	{
		this.strokeEnabled   = strokeEnabled;
		this.strokeWidth = strokeWidth;
		this.strokeColor = strokeColor;
	}

	/**
	 * @see android.widget.TextView#onDraw(android.graphics.Canvas)
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		if(strokeEnabled){
			// The current color is saved because setTextColor switches the paint to the stroke
			// color for the outline pass. The shadow layer is removed, and style and color are
			// restored before the normal fill pass.
			int textColor = this.getCurrentTextColor();
			getPaint().clearShadowLayer();
			getPaint().setStyle(Paint.Style.STROKE);
			getPaint().setStrokeWidth(strokeWidth);
			setTextColor(strokeColor);
			super.onDraw(canvas);
			getPaint().setStyle(Paint.Style.FILL);
			setTextColor(textColor);
		}
		super.onDraw(canvas);
	}
}
