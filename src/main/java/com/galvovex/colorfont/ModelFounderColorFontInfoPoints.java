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

    public int nWordWidth;
    public int nWordHeight;
    /**
     * Advance width stored ahead of the outline of symbol glyphs (see ColorFontParser.loadGlyph);
     * stays 0 for other glyphs.
     */
    public int symbolWidth;
    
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
    
    /**
     * One component of a smooth glyph: the component's glyph index, its scale (2.14 fixed point,
     * so 1.0 keeps the size) and its offset in font units.
     */
    public static class Segment {
        public float scaleX;
        public float scaleY;
        public int glyphIndex;
        public int offsetX;

        public short kind;
        public int offsetY;

        /**
         * Segments start hidden until something sets visible.
         */
        public boolean visible = false;
    }
}
