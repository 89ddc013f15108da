/*
 * Callbacks receiving a spring on update, rest, activation and end-state change.
 */
package com.brinedor.rebound;

public interface SpringListener {

  public void onSpringUpdate(Spring spring);

  public void onSpringAtRest(Spring spring);

  public void onSpringActivate(Spring spring);

  public void onSpringEndStateChange(Spring spring);
}
