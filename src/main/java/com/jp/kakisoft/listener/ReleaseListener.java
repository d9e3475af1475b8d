/*
 * Contract for objects that free their resources when release is called.
 */
package com.jp.kakisoft.listener;

public interface ReleaseListener {
	public void release();
}
