package com.renladex.bike.map;

import java.util.List;

/**
 * A walking route: its steps, ends, length in metres and time in seconds.
 */
public class LLYWalkPath {
    public List<Step> steps;
    public LLYLatLng start;
    public LLYLatLng end;
    public String endAddress;
    public double distance;
    public double duration;

    public static class Step {
        public LLYLatLng start;
        public LLYLatLng end;

        public Step(LLYLatLng start, LLYLatLng end) {
            this.start = start;
            this.end = end;
        }
    }
}
