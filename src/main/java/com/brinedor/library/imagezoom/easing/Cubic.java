package com.brinedor.library.imagezoom.easing;

public class Cubic implements Easing {
    @Override
    public double easeOut(double time, double start, double end, double duration) {
        return end * ((time = time / duration - (double) 1) * time * time + (double) 1) + start;
    }

    @Override
    public double easeIn(double time, double start, double end, double duration) {
        return end * (time /= duration) * time * time + start;
    }

    @Override
    public double easeInOut(double time, double start, double end, double duration) {
        if ((time /= duration / (double) 2) < (double) 1) {
            return end / (double) 2 * time * time * time + start;
        }
        return end / (double) 2 * ((time -= (double) 2) * time * time + (double) 2) + start;
    }
}
