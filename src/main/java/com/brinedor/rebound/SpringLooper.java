package com.brinedor.rebound;

/**
 * Drives a BaseSpringSystem: calls its loop with the time elapsed since start() while started.
 */
public abstract class SpringLooper {

  protected BaseSpringSystem mSpringSystem;

  public void setSpringSystem(BaseSpringSystem springSystem) {
    mSpringSystem = springSystem;
  }

  public abstract void start();

  public abstract void stop();
}
