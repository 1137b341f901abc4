/*
 * Holds the color styling of one glyph layer as public fields: fill and stroke types with their
 * colors, gradient stops and angle, shadow, blur, offsets, scales and position and size arrays.
 * copy() duplicates it field by field, with the arrays shared.
 */
package com.galvovex.colorfont;

public class ModelFounderColorFontInfoColor {
	/**
	 * Chooses how the fill or stroke is painted; both fillType and strokeFillType default to None.
	 */
	public enum FillType {
        /**
         * Fill form bitmap resource
         */
        Bitmap,
        ColorChange,
        /**
         * Fill form color value
         */
        Color,
        /**
         * No fill
         */
        None
    }

    public boolean enabled;
    public boolean shadow;
    public boolean outline;

    public int strokeWidth;
    public FillType strokeFillType = ModelFounderColorFontInfoColor.FillType.None;
    /**
     * Color ints are ARGB, so 0xFFFFFFFF is opaque white, and 0xFF000000, used for shadowColor and
     * outlineColor, is opaque black.
     */
    public int strokeColor = 0xFFFFFFFF;

    public int colors[];
    public float[] colorPositions;
    public int gradientAngle;
    public int gradientX, gradientY;
    public int blurRadius;
    
    public int shadowColor = 0xFF000000;
    public int backgroundColor = 0xFFFFFFFF;
    public int alpha;
    
    public float strokeScale;
    public FillType fillType = ModelFounderColorFontInfoColor.FillType.None;
    public int fillColor = 0xFFFFFFFF;
    
    public int[] strokeColors;
    public float strokeWidths[];
    public int offsetX, offsetY;
    public int scaleX, scaleY;
    public int outlineColor = 0xFF000000;
    public int opacity;
    
    public int[] startOffsets;
    public float [] startPositions;
    public float [] endPositions;
    public float [] widths;
    public float [] heights;
    
    /**
     * Shallow copy: primitives and enum values are copied, but every array field, such as colors
     * or widths, is the same array as in this object, so writing an element through either model
     * changes both; assign a new array to keep them apart.
     */
    public ModelFounderColorFontInfoColor copy(){
    	ModelFounderColorFontInfoColor model = new ModelFounderColorFontInfoColor();
    	model.enabled = this.enabled; 
    	model.shadow = this.shadow; 
    	model.outline = this.outline; 
    	model.strokeWidth= this.strokeWidth;
    	model.strokeFillType = this.strokeFillType;
    	model.strokeColor = this.strokeColor;
    	model.colors = this.colors;
    	model.colorPositions = this.colorPositions;
    	model.gradientAngle = this.gradientAngle;
    	model.gradientX = this.gradientX;
    	model.gradientY = this.gradientY;
    	model.blurRadius = this.blurRadius;
    	model.shadowColor = this.shadowColor; 
    	model.backgroundColor = this.backgroundColor;
    	model.alpha = this.alpha;
    	model.strokeScale = this.strokeScale;
    	model.fillType = this.fillType;
    	model.fillColor = this.fillColor;
    	model.strokeColors = this.strokeColors;
    	model.strokeWidths = this.strokeWidths;
    	model.offsetX = this.offsetX;
    	model.offsetY = this.offsetY;
    	model.scaleX = this.scaleX;
    	model.scaleY = this.scaleY;
    	model.outlineColor = this.outlineColor;
    	model.opacity = this.opacity;
    	
    	model.startOffsets = this.startOffsets;
    	model.startPositions = this.startPositions;
    	model.endPositions = this.endPositions;
    	model.widths = this.widths;
    	model.heights = this.heights;
    	
    	return model;
    }
}
