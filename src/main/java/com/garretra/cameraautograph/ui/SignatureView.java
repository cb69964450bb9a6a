/*
 * Draws a bitmap centred in the view with all recorded strokes over it and turns touches into new
 * strokes. onDraw and onTouchEvent share the same offset from left() and top(), so a stroke drawn
 * at bitmap point x,y appears where the finger was. The colour and width set through the setters
 * apply only to strokes started afterwards. The listener hears about the stroke count each time a
 * finger lifts.
 */
package com.garretra.cameraautograph.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.garretra.cameraautograph.common.Stroke;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the scaled photo centred and records finger strokes on it. Strokes are kept in the
 * bitmap's own coordinates (its top left corner is 0,0).
 */
public class SignatureView extends View {
	/**
	 * Public so the activity's clear and undo listeners can change it directly; each change needs
	 * invalidate to show.
	 */
	public List<Stroke> strokes = new ArrayList<Stroke>();
	private Bitmap bitmap;
	private int color;
	private float strokeWidth;
	private SignatureChangedListener listener;
	private Paint paint = new Paint();

	public SignatureView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeJoin(Paint.Join.ROUND);
	}

	public void setOnChangedListener(SignatureChangedListener listener) {
		this.listener = listener;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public void setStrokeWidth(float strokeWidth) {
		this.strokeWidth = strokeWidth;
	}

	public void setImageBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
		invalidate();
	}

	private float left() {
		// Centres the bitmap horizontally: a 1000 px wide view with an 800 px bitmap gives a left
		// edge of 100; a wider bitmap gives a negative offset.
		return bitmap == null ? 0 : (getWidth() - bitmap.getWidth()) / 2f;
	}

	private float top() {
		return bitmap == null ? 0 : (getHeight() - bitmap.getHeight()) / 2f;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// save and restore keep the translation from leaking into later drawing on the same
		// canvas.
		canvas.save();
		canvas.translate(left(), top());
		// A recycled bitmap is skipped so the strokes can still be drawn.
		if (bitmap != null && !bitmap.isRecycled()) {
			canvas.drawBitmap(bitmap, 0, 0, null);
		}
		for (Stroke stroke : strokes) {
			paint.setColor(stroke.getColor());
			paint.setStrokeWidth(stroke.getWidth());
			canvas.drawPath(stroke.getPath(), paint);
		}
		canvas.restore();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// No photo (it could not be decoded): nothing to sign, and the activity set up no buttons.
		if (bitmap == null) {
			return false;
		}
		// Converts the touch point into bitmap coordinates, the same frame onDraw translates into.
		float x = event.getX() - left();
		float y = event.getY() - top();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Each stroke captures the current colour and width, so later changes leave earlier
			// strokes as they were.
			Stroke stroke = new Stroke(color, strokeWidth);
			stroke.getPath().moveTo(x, y);
			strokes.add(stroke);
			break;
		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_UP:
			// Guards against a move or lift that arrives without a recorded down.
			if (strokes.size() > 0) {
				strokes.get(strokes.size() - 1).getPath().lineTo(x, y);
			}
			// The listener is told only when a finger lifts, not on every move.
			if (event.getAction() == MotionEvent.ACTION_UP && listener != null) {
				listener.setActionButtonsVisible(strokes.size() > 0);
			}
			break;
		default:
			// Other actions, such as cancel or a second pointer, are not consumed and draw
			// nothing.
			return false;
		}
		invalidate();
		return true;
	}
}
