package com.garretra.middletier.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Plays a decoded Movie on a white background while a stream is open, redrawing every frame so it
 * loops.
 */
public class MovieView extends View {

	/**
	 * The stream the movie is decoded from. This value is NULL while no file
	 * is open.
	 */
	InputStream inputStream = null;
	Movie movie;
	long startTime=0;

	public MovieView(Context context, AttributeSet attrs) {
        super(context, attrs);
        
    }
	public void open(String sFilePath)throws FileNotFoundException{
		inputStream = new FileInputStream(sFilePath);		
		movie = Movie.decodeStream(inputStream);		
	}
	
	public void close() throws IOException {
		if (inputStream != null) {

			inputStream.close();
			inputStream = null;
		}
	}

    @Override protected void onDraw(Canvas canvas) {
    	// Until open() succeeds, after close() clears the stream, or when the file held no movie,
    	// nothing is drawn and no further redraw is requested.
    	if(inputStream==null || movie==null){
    		super.onDraw(canvas);
    		return;
    	}
		canvas.drawColor(Color.WHITE);
		
		super.onDraw(canvas);
	    
		long now = SystemClock.uptimeMillis();

		// startTime stays 0 until the first draw, so playback starts from the first frame drawn
		// rather than from open().
		if (startTime == 0) {
			// first time
			startTime = now;
		}

		// Elapsed time wraps by the duration so the movie loops; e.g. 2500 ms elapsed with a 1000
		// ms movie gives 500. A single frame has a zero duration and stays at time 0.
		int relTime = movie.duration() > 0 ? (int) ((now - startTime) % movie.duration()) : 0;
		Log.e("", "time="+relTime+"\treltime=" +movie.duration());
		movie.setTime(relTime);	
		
		
		movie.draw(canvas, getWidth()/2-20, getHeight()/2-40);
		// Requests the next frame straight away, keeping the animation running.
		invalidate();
    }
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		
	}
}
