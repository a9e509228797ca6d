/*
 * Callback that receives a response text and returns a boolean.
 */
package com.zalbevio.pet;

public interface HttpCallback {
	boolean call(String text);
}
