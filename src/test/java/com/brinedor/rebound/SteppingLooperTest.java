package com.brinedor.rebound;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SteppingLooperTest {

  /**
   * Counts each listener callback so the test can check how often each fires.
   */
  private static class Counter implements SpringListener {
    int activates, updates, rests, endChanges;
    public void onSpringUpdate(Spring spring) { updates++; }
    public void onSpringAtRest(Spring spring) { rests++; }
    public void onSpringActivate(Spring spring) { activates++; }
    public void onSpringEndStateChange(Spring spring) { endChanges++; }
  }

  @Test
  public void stepsASpringToRestAndReportsIdle() {
    SteppingLooper looper = new SteppingLooper();
    BaseSpringSystem system = new BaseSpringSystem(looper);
    Spring spring = system.createSpring();
    Counter counter = new Counter();
    spring.addListener(counter);

    // As asserted here, step returns false while nothing has started and true on the step that
    // brings the system to rest.
    assertFalse("nothing started yet", looper.step(16));
    spring.setEndValue(100);
    assertFalse(system.getIsIdle());

    assertFalse(looper.step(16));
    double first = spring.getCurrentValue();
    assertTrue(first > 0 && first < 50);
    assertFalse(looper.step(16));
    assertTrue(spring.getCurrentValue() > first);

    // Starts at 2 for the two steps already taken. The final step that returns true adds one more
    // update, hence steps + 1.
    int steps = 2;
    double max = 0;
    while (!looper.step(16)) {
      max = Math.max(max, spring.getCurrentValue());
      assertTrue("spring never rests", ++steps < 200);
    }
    // Bounds the overshoot of the default spring config while it settles.
    assertTrue("a damped spring overshoots a little", max > 100 && max < 110);
    assertTrue(system.getIsIdle());
    assertTrue(spring.isAtRest());
    assertEquals(100, spring.getCurrentValue(), 0);
    assertEquals(1, counter.activates);
    assertEquals(1, counter.rests);
    assertEquals(1, counter.endChanges);
    assertEquals(steps + 1, counter.updates);
  }

  @Test
  public void sameTimeInOtherStepsGivesTheSameMotion() {
    SteppingLooper fine = new SteppingLooper();
    Spring a = new BaseSpringSystem(fine).createSpring();
    SteppingLooper coarse = new SteppingLooper();
    Spring b = new BaseSpringSystem(coarse).createSpring();
    a.setEndValue(1);
    b.setEndValue(1);
    // 12 × 10 ms and 3 × 40 ms both cover 120 ms, so the values must agree to 1e-9.
    for (int i = 0; i < 12; i++) {
      fine.step(10);
    }
    for (int i = 0; i < 3; i++) {
      coarse.step(40);
    }
    assertEquals(a.getCurrentValue(), b.getCurrentValue(), 1e-9);

    // a new end value while resting restarts the looper's clock
    SteppingLooper again = new SteppingLooper();
    Spring c = new BaseSpringSystem(again).createSpring();
    c.setEndValue(1);
    // After rest, a new end value must move only 10 ms' worth. Idle time counted in would move it
    // much further.
    while (!again.step(50)) { }
    c.setEndValue(0);
    again.step(10);
    assertTrue(c.getCurrentValue() < 1 && c.getCurrentValue() > 0.95);
  }
}
