/*
 * Contract for curves that map elapsed time over a duration to an eased value.
 */
package com.brinedor.library.imagezoom.easing;

public interface Easing {

	double easeOut(double time, double start, double end, double duration);

	double easeIn(double time, double start, double end, double duration);

	double easeInOut(double time, double start, double end, double duration);

}
