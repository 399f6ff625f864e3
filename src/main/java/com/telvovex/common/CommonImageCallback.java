/*
 * Two callbacks without arguments, one for each outcome, so the implementer learns only which one
 * was called.
 */
package com.telvovex.common;

/** Answer of the picture preview: keep the picture or drop it. */
public interface CommonImageCallback {
	void onSubmit();

	void onCancel();
}
