/*
 * Advances the spring system by hand, feeding it a clock that start resets to zero and that each
 * step adds to.
 */
package com.brinedor.rebound;

public class SteppingLooper extends SpringLooper {

  private long mLastTime;
  private boolean mStarted;


  @Override
  public void start() {
    mStarted = true;
    mLastTime = 0;
  }

  public boolean step(long timeStep) {
    boolean isIdle = false;
    // Before start or with no system attached, returns false.
    if (mSpringSystem == null || !mStarted) {
      return isIdle;
    }
    long time = mLastTime + timeStep;
    mSpringSystem.loop(time);
    mLastTime = time;
    return mSpringSystem.getIsIdle();
  }

  @Override
  public void stop() {
    mStarted = false;
  }

}
