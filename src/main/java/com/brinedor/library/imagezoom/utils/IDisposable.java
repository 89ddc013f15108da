/*
 * Single-method contract for objects that release what they hold in dispose.
 */
package com.brinedor.library.imagezoom.utils;

public interface IDisposable {

	void dispose();
}
