/*
 * Hooks receiving the spring system before and after it integrates.
 */
package com.brinedor.rebound;

public interface SpringSystemListener {

  public void onBeforeIntegrate(final BaseSpringSystem springSystem);

  public void onAfterIntegrate(final BaseSpringSystem springSystem);

}
