/*
 * Draws camera overlays on a SurfaceView: an optional rule-of-thirds grid, a zoom indicator, and,
 * while recording, a status banner and a timestamp styled from VideoSettings. The banner shows
 * elapsed time, file size and free space, with a blinking red dot. Callers push state through
 * setters; setDrawGrid, setDrawZoom, setZoom, setRecording and setElapsedSeconds invalidate the
 * view, and the rest take effect on the next redraw. onDraw reuses one Paint and a set of float
 * scratch fields across all sections. Call setBackCamera before setRecordingRotation, because the
 * rotation is converted using the camera flag at the time of the call.
 */
package com.garretra.videocamera.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.SurfaceView;

import com.garretra.middletier.util.IntPair;
import com.garretra.middletier.utility.BitmapUtils;
import com.garretra.videocamera.settings.VideoSettings;

public class DrawView extends SurfaceView {

	private boolean drawGrid = false;
	private boolean drawZoom = false;

	private float maxZoom = 4f;
	private float minZoom = 1f;
	private float zoom;

	private boolean recording = false;
	private long elapsedSeconds = 0;
	/**
	 * Banner text size in pixels. The timestamp uses its own size, derived from the canvas.
	 */
	private int textSize = 18;	// size in pixels
	private String freeDiskSpace;
	private String fileSize;

	/**
	 * Holds the value already converted by setRecordingRotation. onDraw acts only on 90, 180 and
	 * 270; any other value leaves the text unrotated.
	 */
	private int recordingRotation; // rotation to use for recording indicator
	
	
	private Rect cachedRectA = null;
	private Rect cachedRectB = null;

	/**
	 * Replaced in the constructor with a flagged Paint. Every drawing step shares it, so each step
	 * sets the style, stroke width and color it needs.
	 */
	private Paint paint = new Paint();

	private long frameCounter = 0; // counts elapsed-time updates; drives the blinking record indicator

	private String timeStamp;	// time stamp
	
	private int stampMargin; // margin in pixels that time stamp should keep from the frame borders

	private boolean backCamera = true;
	
	public DrawView(Context context, AttributeSet attrs) {
		super(context, attrs);

		paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG
				| Paint.DITHER_FLAG);
		paint.setStrokeWidth(1);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.WHITE);

		setWillNotDraw(false); // SurfaceView skips onDraw unless this is cleared
	}
	
	/**
	 * Scratch values recomputed on every onDraw pass. pivotX, pivotY, textX and textY are reused
	 * in turn by the zoom, banner and stamp steps.
	 */
	float canvasWidth;
	float canvasHeight;
	float pivotX;
	float pivotY;
	float innerLeft;
	float innerTop;
	float halfWidth;
	float halfHeight;
	float quarterWidth;
	float quarterHeight;
	float zoomFraction;
	float textX;
	float textY;

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		canvasWidth = canvas.getWidth();
		canvasHeight = canvas.getHeight();

		if (drawGrid) {
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(1);
			paint.setColor(Color.WHITE);

			canvas.drawLine(0, canvasHeight / 3, canvasWidth, canvasHeight / 3,
					paint);
			canvas.drawLine(0, canvasHeight * 2 / 3, canvasWidth, canvasHeight * 2 / 3,
					paint);
			canvas.drawLine(canvasWidth / 3, 0, canvasWidth / 3, canvasHeight, paint);
			canvas.drawLine(canvasWidth * 2 / 3, 0, canvasWidth * 2 / 3, canvasHeight,
					paint);
		}

		if (drawZoom) {
			// This range check prevents a division by zero in zoomFraction.
			if (maxZoom > minZoom) {
				// The outer box is the centered half-size rectangle, from 1/4 to 3/4 of each side.
				// The inner box is the centered quarter-size rectangle, from 3/8 to 5/8.
				pivotX = canvasWidth / 4;
				pivotY = canvasHeight / 4;
				innerLeft = canvasWidth * 3 / 8;
				innerTop = canvasHeight * 3 / 8;
				halfWidth = canvasWidth / 2;
				halfHeight = canvasHeight / 2;
				quarterWidth = canvasWidth / 4;
				quarterHeight = canvasHeight / 4;

				// zoomFraction is 1 at minZoom and 0 at maxZoom, so the highlighted box moves from
				// the inner box to the outer one. For example, with width 800, range 1..4 and zoom
				// 2.5, the fraction is 0.5. The left edge is then 300*0.5 + 200*0.5 = 250, and the
				// width is 200*0.5 + 400*0.5 = 300.
				zoomFraction = (maxZoom - zoom) / (maxZoom - minZoom);
				textX = innerLeft * zoomFraction + pivotX
						* (1 - zoomFraction);
				textY = innerTop * zoomFraction + pivotY
						* (1 - zoomFraction);

				paint.setStyle(Paint.Style.STROKE);
				paint.setStrokeWidth(4);
				paint.setColor(Color.WHITE);

				canvas.drawRect(pivotX, pivotY, pivotX + halfWidth, pivotY
						+ halfHeight, paint);

				canvas.drawRect(innerLeft, innerTop, innerLeft + quarterWidth,
						innerTop + quarterHeight, paint);

				paint.setColor(0xFF17BEF7);

				canvas.drawRect(textX, textY, textX + quarterWidth
						* zoomFraction + halfWidth * (1 - zoomFraction), textY
						+ quarterHeight * zoomFraction + halfHeight
						* (1 - zoomFraction), paint);
			}
		}

		if (recording) {
			// formatElapsedTime gives, for example, "01:15" for 75 seconds. Size and free space
			// are appended only when a file size has been set.
			String timeText = DateUtils.formatElapsedTime(elapsedSeconds);
			String fullText = timeText;

			if (fileSize != null) {
				fullText += "  " + fileSize + "/" + freeDiskSpace;
			}

			paint.setTextSize(textSize);
			paint.setStyle(Paint.Style.FILL);

			// The first value is used as the text width and the second as its height. The banner
			// is centered horizontally, with its baseline two text heights from the top.
			IntPair stringBounds = BitmapUtils.measureText(fullText, paint);
			textX = canvasWidth / 2 - stringBounds.getFirst() / 2;
			textY = stringBounds.getSecond() * 2;

			// For each non-zero angle, the canvas is rotated about a pivot near an edge and then
			// translated so that drawing at (textX, textY) lands on that pivot. For 90 and 270,
			// the back camera turns by the negative angle and the front camera by the positive
			// one. At 0 the canvas is left unchanged.
			if (recordingRotation == 90) {
				if (backCamera) {
					pivotX = stringBounds.getSecond() * 2;
					pivotY = canvasHeight / 2 + stringBounds.getFirst() / 2;
					canvas.rotate(-recordingRotation, pivotX, pivotY);
				} else {
					pivotX = canvasWidth - stringBounds.getSecond() * 2;
					pivotY = canvasHeight / 2 - stringBounds.getFirst() / 2;
					canvas.rotate(recordingRotation, pivotX, pivotY);
				}
				canvas.translate(pivotX - textX, pivotY - textY);
			} else if (recordingRotation == 180) {
				pivotX = textX + stringBounds.getFirst();
				pivotY = canvasHeight - stringBounds.getSecond() * 2;
				canvas.rotate(-recordingRotation, pivotX, pivotY);
				canvas.translate(pivotX - textX, pivotY - textY);
			} else if (recordingRotation == 270) {
				if (backCamera) {
					pivotX = canvasWidth - stringBounds.getSecond() * 2;
					pivotY = canvasHeight / 2 - stringBounds.getFirst() / 2;
					canvas.rotate(-recordingRotation, pivotX, pivotY);
				} else {
					pivotX = stringBounds.getSecond() * 2;
					pivotY = canvasHeight / 2 + stringBounds.getFirst() / 2;
					canvas.rotate(recordingRotation, pivotX, pivotY);
				}
				canvas.translate(pivotX - textX, pivotY - textY);
			}

			// The background box runs from two text heights left of the text, which leaves room
			// for the dot, to half a height past the end of the text.
			paint.setColor(0x33000000);
			canvas.drawRect(textX - stringBounds.getSecond() * 2,
					stringBounds.getSecond() / 2, textX
							+ stringBounds.getFirst()
							+ stringBounds.getSecond() / 2, textY
							+ stringBounds.getSecond() / 2, paint);

			paint.setColor(Color.WHITE);
			canvas.drawText(fullText, textX, textY, paint);

			// frameCounter changes on each setElapsedSeconds call, so the dot appears on every
			// other update.
			if (frameCounter % 2 == 0) {
				paint.setColor(Color.RED);
				canvas.drawCircle(textX - stringBounds.getSecond(), textY
						- stringBounds.getSecond() / 2, stringBounds.getSecond()
						/ 2, paint);
			}

			// Resets the canvas to the identity transform so the stamp below is not drawn with the
			// banner's rotation.
			canvas.setMatrix(null);

			
			
			// The stamp is drawn only while recording and only once a timestamp string has been
			// set.
			if (timeStamp == null)
				return;


			paint.setStrokeWidth(1);
			paint.setStyle(Paint.Style.FILL);

			paint.setColor(VideoSettings.getTextColor());

			// This local size shadows the banner's textSize field: the shorter canvas side times
			// the VideoSettings ratio, for example 1080 * 0.05 = 54 px.
			final float textSize = Math.min(canvasWidth, canvasHeight) *
					VideoSettings.getTextSizeRatio();
			paint.setTextSize(textSize);

			IntPair timeStampBounds = BitmapUtils.measureText(timeStamp, paint);

			// Both branches place the text stampMargin from the edges and rotate about the
			// matching corner, using the same rotate-then-translate scheme as the banner.
			if (VideoSettings.getStampPosition() == 0) { // lower left
				textX = stampMargin;
				textY = canvasHeight - stampMargin;

				if (recordingRotation == 90) {
					if (backCamera) {
						pivotX = canvasWidth - stampMargin;
						pivotY = canvasHeight - stampMargin;
						canvas.rotate(-recordingRotation, pivotX, pivotY);
					}
					else {
						pivotX = stampMargin;
						pivotY = stampMargin;
						canvas.rotate(recordingRotation, pivotX, pivotY);
					}
					canvas.translate(pivotX - textX, pivotY - textY);
				} else if (recordingRotation == 180) {
					pivotX = canvasWidth - stampMargin;
					pivotY = stampMargin;
					canvas.rotate(-recordingRotation, pivotX, pivotY);
					canvas.translate(pivotX - textX, pivotY - textY);
				} else if (recordingRotation == 270) {
					if (backCamera) {
						pivotX = stampMargin;
						pivotY = stampMargin;
						canvas.rotate(-recordingRotation, pivotX, pivotY);
					} else {
						pivotX = canvasWidth - stampMargin;
						pivotY = canvasHeight - stampMargin;
						canvas.rotate(recordingRotation, pivotX, pivotY);
					}
					canvas.translate(pivotX - textX, pivotY - textY);
				}

			} else { //lower right
				// Right alignment subtracts the measured width, so a longer timestamp shifts left
				// to keep the same margin.
				textX = canvasWidth - timeStampBounds.getFirst() - stampMargin;
				textY = canvasHeight - stampMargin;

				if (recordingRotation == 90) {
					if (backCamera) {
						pivotX = canvasWidth - stampMargin;
						pivotY = stampMargin + timeStampBounds.getFirst();
						canvas.rotate(-recordingRotation, pivotX, pivotY);
					}
					else {
						pivotX = stampMargin;
						pivotY = canvasHeight - stampMargin
								- timeStampBounds.getFirst();
						canvas.rotate(recordingRotation, pivotX, pivotY);
					}
					canvas.translate(pivotX - textX, pivotY - textY);
				} else if (recordingRotation == 180) {
					pivotX = stampMargin + timeStampBounds.getFirst();
					pivotY = stampMargin;
					canvas.rotate(-recordingRotation, pivotX, pivotY);
					canvas.translate(pivotX - textX, pivotY - textY);
				} else if (recordingRotation == 270) {
					if (backCamera) {
						pivotX = stampMargin;
						pivotY = canvasHeight - stampMargin
								- timeStampBounds.getFirst();
						canvas.rotate(-recordingRotation, pivotX, pivotY);
					}
					else {
						pivotX = canvasWidth - stampMargin;
						pivotY = stampMargin + timeStampBounds.getFirst();
						canvas.rotate(recordingRotation, pivotX, pivotY);
					}
					canvas.translate(pivotX - textX, pivotY - textY);
				}

			}

			// The fill is drawn first and the optional stroke over the same glyphs, so the border
			// outlines the filled text instead of being covered by it.
			canvas.drawText(timeStamp, textX, textY, paint);

			if (VideoSettings.isUseTextBorder()) {
				paint.setStyle(Paint.Style.STROKE);
				paint.setStrokeWidth(VideoSettings.getTextBorderWidth());
				// Join and cap are never reset, so they stay set on the shared paint for later
				// frames.
				paint.setStrokeJoin(Paint.Join.ROUND);
				paint.setStrokeCap(Paint.Cap.ROUND);
				paint.setColor(VideoSettings.getTextBorderColor());

				canvas.drawText(timeStamp, textX, textY, paint);
			}

			canvas.setMatrix(null);
		}

	}

	public boolean isDrawGrid() {
		return drawGrid;
	}

	public void setDrawGrid(boolean drawGrid) {
		this.drawGrid = drawGrid;
		invalidate(); // mark the view as dirty and needing to be drawn again
	}

	public void setDrawZoom(boolean drawZoom) {
		this.drawZoom = drawZoom;
		invalidate(); // mark the view as dirty and needing to be drawn again
	}

	public float getMaxZoom() {
		return maxZoom;
	}

	public void setMaxZoom(float maxZoom) {
		this.maxZoom = maxZoom;
	}

	public float getMinZoom() {
		return minZoom;
	}

	public void setMinZoom(float minZoom) {
		this.minZoom = minZoom;
	}

	public float getZoom() {
		return zoom;
	}

	public void setZoom(float zoom) {
		this.zoom = zoom;
		invalidate(); // mark the view as dirty and needing to be drawn again
	}

	/**
	 * Stopping also zeros the elapsed time and the blink counter, so the next recording starts
	 * from 00:00.
	 */
	public void setRecording(boolean recording) {
		this.recording = recording;
		invalidate(); // mark the view as dirty and needing to be drawn again

		if (!this.recording) {
			elapsedSeconds = 0;
			frameCounter = 0;

			cachedRectA = null;
			cachedRectB = null;
		}
	}

	public long getElapsedSeconds() {
		return elapsedSeconds;
	}

	public void setElapsedSeconds(long elapsedSeconds) {
		this.elapsedSeconds = elapsedSeconds;
		invalidate(); // mark the view as dirty and needing to be drawn again

		frameCounter++;
	}

	public int getTextSize() {
		return textSize;
	}

	/**
	 * Changes here and in the other non-invalidating setters appear at the next redraw, usually
	 * triggered by setElapsedSeconds.
	 */
	public void setTextSize(int textSize) {
		this.textSize = textSize;
	}

	public String getFreeDiskSpace() {
		return freeDiskSpace;
	}

	public void setFreeDiskSpace(String freeDiskSpace) {
		this.freeDiskSpace = freeDiskSpace;
	}

	public String getFileSize() {
		return fileSize;
	}

	public void setFileSize(String fileSize) {
		this.fileSize = fileSize;
	}

	public int getRecordingRotation() {
		return recordingRotation;
	}

	/**
	 * Converts the rotation according to the camera: back adds 270 and front adds 90, modulo 360.
	 * For example, back 90 becomes 0, back 0 becomes 270, and front 270 becomes 0. The result
	 * depends on backCamera at call time, and the view is not invalidated.
	 */
	public void setRecordingRotation(int recordingRotation) {
		if (backCamera)
			this.recordingRotation = (recordingRotation + 270) % 360;
		else
			this.recordingRotation = (recordingRotation + 90) % 360;
	}

	public String getTimeStamp() {
		return timeStamp;
	}

	public void setTimeStamp(String timeStamp) {
		this.timeStamp = timeStamp;
	}

	public int getStampMargin() {
		return stampMargin;
	}

	public void setStampMargin(int stampMargin) {
		this.stampMargin = stampMargin;
	}

	public void setBackCamera(boolean backCamera) {
		this.backCamera = backCamera;
	}
}
