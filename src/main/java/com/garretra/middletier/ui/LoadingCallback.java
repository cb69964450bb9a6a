/*
 * LoadingDialog calls onComplete when its check succeeds and onTimeout when the time limit passes.
 */
package com.garretra.middletier.ui;

public interface LoadingCallback {
	
	
	public void onTimeout();
	
	
	public void onComplete();
	
	
	
}
