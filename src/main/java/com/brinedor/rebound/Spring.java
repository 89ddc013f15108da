/*
 * Each Spring holds a position, a velocity and a target. setEndValue changes the target and
 * registers the spring with its system, which then calls advance with the real elapsed time.
 * advance banks that time and runs as many fixed 1 ms semi-implicit Euler steps as it covers. It
 * snaps to the target once speed and distance are both within 0.005, and tells listeners of
 * activation, every update and rest.
 */
package com.brinedor.rebound;

import java.util.concurrent.CopyOnWriteArraySet;

/**
 * A damped spring pulling its value towards the end value (Hooke's law with friction),
 * integrated in fixed 1 ms steps.
 */
public class Spring {

  // origami tension 40 and friction 7, the default spring config
  private static final double TENSION = 230.2;
  private static final double FRICTION = 22;
  private static final double REST_SPEED_THRESHOLD = 0.005;
  private static final double REST_DISPLACEMENT_THRESHOLD = 0.005;
  private static final double SOLVER_TIMESTEP_SEC = 0.001;
  /**
   * Frames longer than 64 ms count as 64 ms, so one long pause runs at most 64 steps.
   */
  private static final double MAX_DELTA_TIME_SEC = 0.064;
  // rounding slack, so that 10 ms are always 10 steps
  private static final double EPSILON = 1e-9;

  private final BaseSpringSystem mSpringSystem;
  private final CopyOnWriteArraySet<SpringListener> mListeners = new CopyOnWriteArraySet<SpringListener>();
  private double mPosition;
  private double mVelocity;
  private double mEndValue;
  private double mTimeAccumulator;
  private boolean mWasAtRest = true;

  Spring(BaseSpringSystem springSystem) {
    mSpringSystem = springSystem;
  }

  public double getCurrentValue() {
    return mPosition;
  }

  public Spring setEndValue(double endValue) {
    // Setting the same target on a resting spring does nothing and notifies no listener.
    if (mEndValue == endValue && isAtRest()) {
      return this;
    }
    mEndValue = endValue;
    mSpringSystem.activateSpring(this);
    for (SpringListener listener : mListeners) {
      listener.onSpringEndStateChange(this);
    }
    return this;
  }

  public boolean isAtRest() {
    return Math.abs(mVelocity) <= REST_SPEED_THRESHOLD
        && Math.abs(mEndValue - mPosition) <= REST_DISPLACEMENT_THRESHOLD;
  }

  public Spring addListener(SpringListener listener) {
    mListeners.add(listener);
    return this;
  }

  void advance(double realDeltaTime) {
    boolean isAtRest = isAtRest();
    // A spring that was at rest and still is skips stepping and listeners.
    if (isAtRest && mWasAtRest) {
      return;
    }
    // Time under 1 ms stays in the accumulator for the next call; e.g. 16.5 ms runs 16 steps and
    // keeps 0.5 ms.
    mTimeAccumulator += Math.min(realDeltaTime, MAX_DELTA_TIME_SEC);
    while (mTimeAccumulator >= SOLVER_TIMESTEP_SEC - EPSILON) {
      mTimeAccumulator -= SOLVER_TIMESTEP_SEC;
      // Spring force toward the target minus friction on speed; velocity is updated first and the
      // new velocity moves the position.
      double acceleration = TENSION * (mEndValue - mPosition) - FRICTION * mVelocity;
      mVelocity += acceleration * SOLVER_TIMESTEP_SEC;
      mPosition += mVelocity * SOLVER_TIMESTEP_SEC;
    }
    isAtRest = isAtRest();
    if (isAtRest) {
      // Snapping makes the final value exactly the end value, so listeners see no leftover within
      // the threshold.
      mPosition = mEndValue;
      mVelocity = 0;
      mTimeAccumulator = 0;
    }
    // onSpringActivate fires on the first advance after rest, before that update; onSpringAtRest
    // follows the update that reached rest.
    boolean notifyActivate = mWasAtRest;
    mWasAtRest = isAtRest;
    for (SpringListener listener : mListeners) {
      if (notifyActivate) {
        listener.onSpringActivate(this);
      }
      listener.onSpringUpdate(this);
      if (isAtRest) {
        listener.onSpringAtRest(this);
      }
    }
  }
}
