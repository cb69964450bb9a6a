/*
 * LoadingDialog's handler polls isComplete while running to decide when loading has finished.
 */
package com.garretra.middletier.ui;

public interface CompletionCheck {
	boolean isComplete();
}
