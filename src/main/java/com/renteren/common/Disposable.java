package com.renteren.common;

/**
 * Disposable protocol
 *
 */
public interface Disposable
{
	/**
	 * Disposes object, freeing allocated resources.
	 */
	void dispose();
}
