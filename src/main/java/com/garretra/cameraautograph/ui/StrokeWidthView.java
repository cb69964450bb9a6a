/*
 * Draws a preview line horizontally through the view's vertical middle, using the current stroke
 * width and round caps; setStrokeWidth changes the shared paint and asks for a redraw.
 */
package com.garretra.cameraautograph.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Shows the chosen stroke width as a line across the view.
 */
public class StrokeWidthView extends View {
	private Paint paint = new Paint();

	public StrokeWidthView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setAntiAlias(true);
		paint.setColor(Color.BLACK);
		paint.setStrokeCap(Paint.Cap.ROUND);
	}

	public void setStrokeWidth(float width) {
		paint.setStrokeWidth(width);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float y = getHeight() / 2f;
		// Half the stroke width is added to the left padding because round caps extend that far
		// past each end point. For example, width 20 and padding 4 put the ends at 14 and
		// getWidth() - 14; the same inset is used on the right.
		float margin = paint.getStrokeWidth() / 2 + getPaddingLeft();
		canvas.drawLine(margin, y, getWidth() - margin, y, paint);
	}
}
