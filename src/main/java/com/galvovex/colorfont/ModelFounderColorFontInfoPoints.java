package com.galvovex.colorfont;

import android.graphics.Point;

import java.util.ArrayList;

/**
 * Sampled point data; the sample size defaults to 256 in each of the three dimensions and the
 * threshold to 50.
 */
public class ModelFounderColorFontInfoPoints {

    public int threshold = 50;

    public int sampleWidth = 256;
    public int sampleHeight = 256;
    public int sampleDepth = 256;
    
    public boolean smooth;
    public ArrayList<Integer> pointValues = new ArrayList<Integer>();

    public ArrayList<PointInfo> points = new ArrayList<PointInfo>();
    public ArrayList<Segment> segments = new ArrayList<Segment>();

    public int width;
    public int height;
    
    /**
     * Point carrying its own index; the no-argument constructor leaves index, x and y at zero.
     */
    public static class PointInfo extends Point{
    	public int index;
    	public PointInfo(int index, int x, int y) {
			this.index = index;
			this.x = x;
			this.y = y;
		}
    	public PointInfo() {			
		}
    }
    
    public static class Segment {
        public float startValue;
        public float endValue;
        public int startIndex;
        public int endIndex;

        public short kind;
        public int count;

        /**
         * Segments start hidden until something sets visible.
         */
        public boolean visible = false;
    }
}
