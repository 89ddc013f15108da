/*
 * Empty class with no fields or methods.
 */
package com.brinedor.photoselector;

public class PinQueryView  {
}
