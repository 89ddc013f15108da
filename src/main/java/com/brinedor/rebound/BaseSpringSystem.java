/*
 * Keeps the springs that are moving and advances them whenever its SpringLooper calls loop with
 * the time since the looper started. activateSpring adds a spring and, if the system was idle,
 * starts the looper. Each loop steps every active spring by the time since the previous call,
 * drops those at rest, and stops the looper once none are left. Listeners are told before and
 * after each pass.
 */
package com.brinedor.rebound;

import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Keeps the moving springs and advances them on each loop of its looper; idle when all rest.
 */
public class BaseSpringSystem {

  /**
   * Copy-on-write sets let loop remove springs while iterating over them.
   */
  private final CopyOnWriteArraySet<Spring> mActiveSprings = new CopyOnWriteArraySet<Spring>();
  private final CopyOnWriteArraySet<SpringSystemListener> mListeners = new CopyOnWriteArraySet<SpringSystemListener>();
  private final SpringLooper mSpringLooper;
  private boolean mIdle = true;
  private long mLastTime;

  public BaseSpringSystem(SpringLooper springLooper) {
    mSpringLooper = springLooper;
    mSpringLooper.setSpringSystem(this);
  }

  public boolean getIsIdle() {
    return mIdle;
  }

  public Spring createSpring() {
    return new Spring(this);
  }

  public void addListener(SpringSystemListener listener) {
    mListeners.add(listener);
  }

  /**
   * @param ellapsedMillis time on the looper's clock, which starts at 0 when the looper starts
   */
  public void loop(long ellapsedMillis) {
    for (SpringSystemListener listener : mListeners) {
      listener.onBeforeIntegrate(this);
    }
    // E.g. calls at 16 and 33 ms advance the springs by 0.016 s and then 0.017 s.
    double deltaSeconds = (ellapsedMillis - mLastTime) / 1000.0;
    mLastTime = ellapsedMillis;
    for (Spring spring : mActiveSprings) {
      spring.advance(deltaSeconds);
      if (spring.isAtRest()) {
        mActiveSprings.remove(spring);
      }
    }
    if (mActiveSprings.isEmpty()) {
      mIdle = true;
    }
    for (SpringSystemListener listener : mListeners) {
      listener.onAfterIntegrate(this);
    }
    if (mIdle) {
      mSpringLooper.stop();
    }
  }

  void activateSpring(Spring spring) {
    mActiveSprings.add(spring);
    if (mIdle) {
      mIdle = false;
      // The looper's clock restarts at 0 on start, so mLastTime is reset to match; otherwise the
      // first delta after a restart would be negative.
      mLastTime = 0;
      mSpringLooper.start();
    }
  }
}
