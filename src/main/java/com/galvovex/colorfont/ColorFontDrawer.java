/*
 * Renders each character of a string into its own bitmap from a color font loaded through
 * ColorFontParser, and keeps rendered glyphs in BitmapCache when caching is on. The setters edit
 * fontData.colorInfo, the default style that later renders read, together with the drawer's alpha
 * and stroke width. Because of that, a setter only affects glyphs drawn after it is called;
 * bitmaps already cached keep their old look. renderText loads each glyph's contour points and its
 * color entries, then hands them to renderGlyph. renderGlyph flattens the points, chooses a layer
 * layout from the texture and background settings, and passes the contours to drawAllGlyphs or
 * drawGlyphsMasked, which build Paths with appendPathSegment and choose a style for each contour.
 * Characters the font lacks go to drawCharBitmap, which draws them with the platform text renderer
 * instead.
 */
package com.galvovex.colorfont;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.text.TextUtils;
import android.util.Log;

import com.galvovex.colorfont.ModelFounderColorFontInfoColor.FillType;
import com.galvovex.colorfont.ModelFounderColorFontInfoPoints.PointInfo;

import java.util.ArrayList;

/**
 * 彩色字体绘制
 */
public class ColorFontDrawer {

	/**
	 * Parsed font data. Its colorInfo is the default style that the setters edit and every render
	 * falls back to, and its bitmap maps keep decoded textures, backgrounds and frames for reuse
	 * across glyphs.
	 */
	public ColorFontParser fontData;
	/**
	 * Pixel width of contour outlines in drawAllGlyphs; setStrokeWidth keeps it in step with
	 * colorInfo.strokeScale.
	 */
	private float strokeWidth = 0;
	/**
	 * Opacity from 0 to 255 used for backgrounds, textured layers and fallback text; contour
	 * paints in drawAllGlyphs only take it when applyAlpha is set.
	 */
	private int alpha = 255;
	private boolean applyAlpha = false;
	private static final String logTag = "after";

	/**
	 * Rendered glyph bitmaps keyed by character code, consulted only while cacheGlyphs is true.
	 */
	public BitmapCache bitmapCache; // 缓存对象
	public boolean cacheGlyphs;
	
	/**
	 * 构造函数
	 * @param fontFamily  彩色字体文件路径
	 * @param cacheEnabled 是否启用缓存  ，true代表开启缓存，false代表关闭缓存
	 */
	public ColorFontDrawer(String fontFamily, boolean cacheEnabled) {
		// The cache and the parser both take the same font path, and load is called once here
		// rather than on each render.
		bitmapCache = new BitmapCache(fontFamily);
		fontData = new ColorFontParser();
		fontData.load(fontFamily);
		this.cacheGlyphs = cacheEnabled;
	}

	
	/**
	 * 设置文字描边宽度
	 * @param newVal 描边宽度
	 */
	public void setStrokeWidth(float newVal) {
		// The two values change together: strokeScale in colorInfo decides whether a contour gets
		// an outline at all, while strokeWidth sets how many pixels wide drawAllGlyphs draws it; a
		// value of 0 turns off outlines from the default style.
		if (fontData != null) {
			fontData.colorInfo.strokeScale = newVal;
			strokeWidth = newVal;
		}
	}

	/**
	 * 设置透明度
	 *
	 * @param newVal 透明度（整数）
	 * @param applyAlphaToAll 为true时绘制路径的画笔也应用该透明度
	 */
	public void setAlpha(int newVal, boolean applyAlphaToAll) {
		// Takes effect on the next render only; bitmaps already in the cache keep the alpha they
		// were drawn with.
		alpha = newVal;
		applyAlpha = applyAlphaToAll;
	}

	/**
	 * 修改字体描边颜色
	 * @param newValue 颜色值
	 */
	public void setStrokeColor(int newValue) {
		if (fontData != null) {
			ModelFounderColorFontInfoColor colorInfo = fontData.colorInfo;

			// With strokeFillType set to Color the render passes read outlineColor, but an outline
			// still appears only when strokeScale is above 0.
			colorInfo.strokeFillType = FillType.Color;
			colorInfo.outlineColor = newValue;
		}
	}

	/**
	 * 修改字体描边为渐变色，起始颜色、结束颜色
	 * @param startValue 起始颜色
	 * @param endValue 结束颜色
	 * @param fillDirection  填充的渐变色，0是描边起始位置为上下渐变，1是描边起始位置为左右渐变
	 */
	public void setStrokeGradient(int startValue, int endValue, int fillDirection) {
		if (fontData != null) {
			ModelFounderColorFontInfoColor colorInfo = fontData.colorInfo;

			// The render passes read the four fields below as the gradient's start x, start y, end
			// x and end y in font units, with y counted from the bottom.
			colorInfo.strokeFillType = FillType.ColorChange; 
			// With sampleWidth and sampleDepth of 256 and a 256-pixel glyph, direction 0 runs from
			// (0, 96) to (0, 256), a vertical ramp; direction 1 runs from (260, 256) to (0, 256),
			// a horizontal ramp from right to left.
			if (fillDirection == 0) {
				colorInfo.offsetX = 0;
				colorInfo.offsetY = 160;
			} else {
				colorInfo.offsetX = 260;
				colorInfo.offsetY = 0;
			}
			colorInfo.scaleX = 0;
			colorInfo.scaleY = 0;

			// Two stops at positions 0 and 1 so LinearGradient spreads startValue to endValue over
			// the whole span; strokeWidths holds these stop positions here, not widths.
			colorInfo.strokeColors = new int[]{startValue, endValue};
			colorInfo.strokeWidths = new float[]{0, 1};
			Log.e("aaa", "a2");

		}
	}

	/**
	 * 修改填充颜色，为某种颜色
	 * @param newValue 颜色值
	 */
	public void setFillColor(int newValue) {
		if (fontData != null) {
			ModelFounderColorFontInfoColor colorInfo = fontData.colorInfo;

			// Every solid fill in this class reads shadowColor, so the new color is stored there.
			colorInfo.fillType = FillType.Color;
			colorInfo.shadowColor = newValue;
			
		}
	}
	/**
	 * 修改填充颜色为渐变色
	 * @param startValue 起始颜色
	 * @param endValue 终止颜色
	 * @param fillDirection  填充的渐变色，0是上下渐变，1是左右渐变
	 */
	public void setFillGradient(int startValue, int endValue, int fillDirection) {
		if (fontData != null) {
			ModelFounderColorFontInfoColor colorInfo = fontData.colorInfo;

			// gradientAngle, gradientX, gradientY and blurRadius serve as the fill gradient's
			// start x, start y, end x and end y, the same layout the stroke gradient uses, so both
			// directions map out the same way.
			colorInfo.fillType = FillType.ColorChange; 
			if (fillDirection == 0) {
				colorInfo.gradientAngle = 0;
				colorInfo.gradientX = 160;
			} else {
				colorInfo.gradientAngle = 260;
				colorInfo.gradientX = 0;
			}
			colorInfo.gradientY = 0;
			colorInfo.blurRadius = 0;

			colorInfo.colors = new int[]{startValue, endValue};
			colorInfo.colorPositions = new float[]{0, 1};
		}
	}

	/**
	 * 读点输出
	 *
	 * @param strText 字符文本
	 * @param n 输出位图的高度
	 */
	public Bitmap[] renderText(String strText, int n) throws Exception {
		// 判断其有效性
		if (TextUtils.isEmpty(strText)){
			// Null and empty strings are both rejected before any bitmap is allocated.
			throw new Exception("input text error!");
		}

		// 检查字体数据
		if (fontData == null) {
			throw new Exception("please call FounderColorFont.getInstance().addFontDrawer  First!");
		}		
		
		
		// One bitmap per UTF-16 unit, so the result lines up with charAt positions; a character
		// outside the basic plane gets two entries, one per surrogate.
		Bitmap[] outputArray = new Bitmap[strText.length()];
		for (int index = 0; index < strText.length(); index++) {
			// Start time for the per-character log below; it does not affect the output.
			long start = System.currentTimeMillis();


			// The hex round trip yields the same number as the char value, for example 'A' becomes
			// "41" and then 65; that code is both the font lookup key and the cache key.
			int hex4Unicode = Integer.parseInt(Integer.toHexString(strText
					.charAt(index)), 16);
			Integer codepoint = hex4Unicode;
			Bitmap cached;
			// A cached bitmap is reused only if it has not been recycled; a recycled one falls
			// through, so the glyph is drawn again and cached again.
			if (cacheGlyphs && (cached = bitmapCache.getBitmap(codepoint)) != null
					&& !cached.isRecycled()) {
				outputArray[index] = cached;
				Logger.info("----","命中 " + strText.charAt(index));
			} else {

				if (outputArray[index] == null) {
					ArrayList<ModelFounderColorFontInfoColor> colors = new ArrayList<ModelFounderColorFontInfoColor>();
					ModelFounderColorFontInfoPoints points = new ModelFounderColorFontInfoPoints();

					// 在字体库里获取
					long drawShadowBitmapStart = System.currentTimeMillis();

					// 放入位图池				
					if (fontData.loadGlyph(codepoint, -1, colors, points)) {
						// The requested output height reaches renderGlyph as points.threshold,
						// which sets the bitmap height and the scale from font units to pixels.
						points.threshold = n;
							outputArray[index] = renderGlyph(colors, points);
						// Only glyphs found in the font are cached; fallback bitmaps from
						// drawCharBitmap are redrawn on every call.
						if (cacheGlyphs) {
							bitmapCache.putBitmap(codepoint, outputArray[index]); // 对于字符集中的字符均进行缓存
						}
					} else {
						Logger.error("-", "缺字");
						// Missing glyphs are drawn as plain text in the default style; this entry
						// is null when colorInfo is null.
						outputArray[index] = drawCharBitmap(n, strText.charAt(index) + "");
					}

				}
				Logger.info("----",index + "---" + strText.charAt(index) + "   ---   单字绘制耗时 "
						+ (System.currentTimeMillis() - start) + " 毫秒");

			}
		}

		// With caching on, several calls can return the same bitmap object; recycling one makes
		// the next renderText draw that character again.
		return outputArray;
	}

	/**
	 * 绘制单个字形
	 *
	 * @param colors
	 *            字体颜色
	 * @param points
	 *            字点阵
	 * @throws Exception
	 */
	private Bitmap renderGlyph(ArrayList<ModelFounderColorFontInfoColor> colors,
                               ModelFounderColorFontInfoPoints points) throws Exception {
		// Flat list of every contour's points in canvas orientation. Each contour ends with an
		// extra copy of its first point, and that copy is how the draw passes tell where one
		// contour stops.
		ArrayList<PointInfo> pathPoints = new ArrayList<PointInfo>();
		// Stays null for plain glyphs. In smooth mode it holds, for each segment, how many
		// contours that segment's sub-glyph adds, so a contour number can be mapped back to its
		// segment.
		int[] nPointValues = null;

		// 生成依照points修改后的point List
		if (points.smooth) {
			// A smooth glyph is built from segments. Each segment names another glyph by index,
			// which is loaded on its own and placed using the segment's scale and offset.
			nPointValues = new int[points.segments.size()];
			for (int i = 0; i < points.segments.size(); i++) {
				ModelFounderColorFontInfoPoints pointsTemp = new ModelFounderColorFontInfoPoints();
				ArrayList<ModelFounderColorFontInfoColor> pointsColor = new ArrayList<ModelFounderColorFontInfoColor>();
				fontData.loadGlyph(-1, points.segments.get(i).glyphIndex, pointsColor,
						pointsTemp);
				// pointValues has one entry per contour giving its point count, and points holds
				// all contours back to back, so nTempCount always marks the first point of contour
				// j.
				nPointValues[i] = pointsTemp.pointValues.size();
				int nTempCount = 0;
				for (int j = 0; j < pointsTemp.pointValues.size(); j++) {
					// pointEnd is the contour's first point, transformed the same way; it is
					// appended after the contour's points to close it.
					PointInfo pointEnd = new PointInfo();
					pointEnd.x = pointsTemp.points.get(nTempCount).x;
					pointEnd.y = pointsTemp.points.get(nTempCount).y;
					pointEnd.index = pointsTemp.points.get(nTempCount).index;
					// Example: an x of 100 with segment scaleX 0.5 and offsetX 10 becomes 60
					// before the y flip.
					pointEnd.x = scaleCoord(pointEnd.x,
							points.segments.get(i).offsetX,
							points.segments.get(i).scaleX);

					pointEnd.y = scaleCoord(pointEnd.y,
							points.segments.get(i).offsetY,
							points.segments.get(i).scaleY);

					// Flips the vertical axis: a y of 0 becomes sampleDepth and sampleDepth
					// becomes 0, so larger font y values land higher on the canvas.
					pointEnd.y = points.sampleDepth - pointEnd.y;

					for (int k = nTempCount; k < nTempCount + pointsTemp.pointValues.get(j); k++) {
						PointInfo pointTemp = new PointInfo();
						pointTemp.x = pointsTemp.points.get(k).x;
						pointTemp.y = pointsTemp.points.get(k).y;
						pointTemp.index = pointsTemp.points.get(k).index;
						pointTemp.x = scaleCoord(pointTemp.x,
								points.segments.get(i).offsetX,
								points.segments.get(i).scaleX);

						pointTemp.y = scaleCoord(pointTemp.y,
								points.segments.get(i).offsetY,
								points.segments.get(i).scaleY);

						pointTemp.y = points.sampleDepth - pointTemp.y;
						pathPoints.add(pointTemp);
					}
					pathPoints.add(pointEnd);
					nTempCount += pointsTemp.pointValues.get(j);
				}
			}
		} else {
			int index = 0;
			// Same layout as the smooth case, but the glyph's own points are used unscaled and
			// only flipped on y; pointValues {4, 3} gives points 0 to 3, a copy of point 0, points
			// 4 to 6 and a copy of point 4, nine entries in all.
			for (int i = 0; i < points.pointValues.size(); i++) {
				PointInfo pointEnd = new PointInfo();
				pointEnd.x = points.points.get(index).x;
				pointEnd.index = points.points.get(index).index;
				pointEnd.y = points.sampleDepth - points.points.get(index).y;
				for (int j = index; j < index + points.pointValues.get(i); j++) {
					PointInfo point = new PointInfo();
					point.x = points.points.get(j).x;
					point.index = points.points.get(j).index;
					point.y = points.sampleDepth - points.points.get(j).y;
					pathPoints.add(point);
				}
				pathPoints.add(pointEnd);
				index += points.pointValues.get(i);
			}
		}

		// do draw bitmap	
		ModelFounderColorFontInfoColor colorInfo = null;
		// Picks the last non-null enabled entry in colors. That entry decides the texture,
		// background and frames for the whole glyph, while the style of each contour is chosen
		// later.
		if (colors != null) {
			for (ModelFounderColorFontInfoColor colorChanged : colors) {
				colorInfo = colorChanged != null && colorChanged.enabled ? colorChanged
						: colorInfo;
			}
		}
		Paint myPaint = new Paint();
		myPaint.setAntiAlias(true);
		myPaint.setDither(true);
		myPaint.setFilterBitmap(true);

		// Width keeps the design aspect ratio: threshold 64, sampleWidth 320 and sampleDepth 256
		// give 80 by 64, and integer division drops any fraction.
		int myWidth = points.threshold * points.sampleWidth / points.sampleDepth;
		int myHeight = points.threshold;

		// mat is the numeric ID of a texture image; -1 means there is no texture layer.
		int mat = -1;
		Bitmap output = Bitmap.createBitmap(myWidth, myHeight,
				Bitmap.Config.ARGB_8888);
		Canvas g = new Canvas(output);
		// A Bitmap fill on the chosen entry takes priority; otherwise the default style's Bitmap
		// fill is used.
		if (colorInfo != null
				&& colorInfo.fillType == FillType.Bitmap) {
			// 当下使用粒子颜色
			mat = colorInfo.fillColor;				
		} else {
			// 使用原始的颜色
			if (fontData.colorInfo.fillType == FillType.Bitmap) {
				mat = fontData.colorInfo.fillColor;
			}
		}
		// Texture case: the texture is painted through the contour shapes by drawGlyphsMasked, on
		// a layer separate from the fills and outlines.
		if (mat != -1) {
			// -1 means no background image; the entry's background wins over the default only when
			// it is not -1.
			int backgroundColor = -1;

			if (colorInfo != null
					&& colorInfo.backgroundColor != -1) {
				// 当下使用粒子背景
				backgroundColor = colorInfo.backgroundColor;
			} else {
				// 使用原始的背景
				backgroundColor = fontData.colorInfo.backgroundColor;
			}
			// 存在底纹情况
			if (backgroundColor!= -1) {
				// 画出当前背景
				drawImage(fontData, backgroundColor, g, myWidth, myHeight);
				// Textures are read from shadeDir as <id>.png, scaled once to this glyph's pixel
				// size and kept in smallPicBitmaps by ID, so later glyphs reuse the copy scaled
				// for the first glyph that needed it.
				if (!fontData.smallPicBitmaps.containsKey(mat)) {
					Bitmap map = BitmapFactory.decodeFile(fontData.shadeDir
							+ mat + ".png");

					Matrix scaleMatrix = new Matrix();
					scaleMatrix.setScale((float) myWidth / (float) map.getWidth(),
							(float) myHeight / (float) map.getHeight());
					map = Bitmap.createBitmap(map, 0, 0, map.getWidth(),
							map.getHeight(), scaleMatrix, true);
					fontData.smallPicBitmaps.put(mat, map);
				}

				// source receives the texture masked by each contour, and outLineBitmap receives
				// the fills and outlines; in drawGlyphsMasked, g is outLineBitmap and g2 is
				// source.
				Bitmap source = Bitmap.createBitmap(myWidth, myHeight,
						Bitmap.Config.ARGB_8888);
				Canvas g2 = new Canvas(source);

				Bitmap outLineBitmap = Bitmap.createBitmap(myWidth, myHeight,
						Bitmap.Config.ARGB_8888);
				Canvas g3 = new Canvas(outLineBitmap);

				// 绘制字体内部图像（图像路径）
				drawGlyphsMasked(pathPoints, nPointValues, this.fontData, g3,
						colors, this.fontData.colorInfo, points,
						fontData.smallPicBitmaps.get(mat), g2);
				g3.save();
				g2.save();

				// 先绘制纹理图层，再绘制轮廓图层
				myPaint.setAlpha(alpha);
				g.drawBitmap(source, 0, 0, myPaint);

				g.drawBitmap(outLineBitmap, 0, 0, myPaint);

				g.save();
				
				// The intermediate layers are freed right after compositing, since output no
				// longer needs them.
				source.recycle();
				outLineBitmap.recycle();
				
			} else {			
				// No background: the same texture cache as above.
				if(!fontData.smallPicBitmaps.containsKey(mat)){
					Bitmap map = BitmapFactory.decodeFile(fontData.shadeDir + mat + ".png");

					Matrix scaleMatrix = new Matrix();				  
					scaleMatrix.setScale((float) myWidth / (float) map.getWidth(),
							(float) myHeight / (float) map.getHeight());
					
					map = Bitmap.createBitmap(map, 0, 0, map.getWidth(),
							map.getHeight(), scaleMatrix, true);
					fontData.smallPicBitmaps.put(mat, map);
				}
				
				Bitmap source = Bitmap
						.createBitmap(myWidth, myHeight, Bitmap.Config.ARGB_8888);
				Canvas g2 = new Canvas(source);
				// Here the roles swap: fills and outlines go to source while the masked texture is
				// drawn straight onto output, and source is then composited above it.
				drawGlyphsMasked(pathPoints, nPointValues, fontData, g2,
						colors, fontData.colorInfo, points, fontData.smallPicBitmaps.get(mat), g);
				
				g2.save();
				g.drawBitmap(source, 0, 0, myPaint);
				
				g.save();	
				source.recycle();
			}	
		} else {			

			// No texture: only a background, if there is one, needs its own layer.
			int backgroundColor = -1;

			if (colorInfo != null
					&& colorInfo.backgroundColor != -1) {
				// 当下使用粒子背景
				backgroundColor = colorInfo.backgroundColor;
			} else {
				// 使用原始的背景
				backgroundColor = fontData.colorInfo.backgroundColor;
			}
			// 存在底纹情况
			if (backgroundColor != -1) {
				// 画出当前背景
				drawImage(fontData, backgroundColor, g, myWidth, myHeight);
				// 绘制字体内部图像（图像路径）
				Bitmap source = Bitmap
						.createBitmap(myWidth, myHeight, Bitmap.Config.ARGB_8888);
				// The contours go on a separate layer so that XOR compositing in drawAllGlyphs
				// acts only among the contours and does not erase the background already on
				// output.
				Canvas g2 = new Canvas(source);
				drawAllGlyphs(pathPoints, nPointValues, this.fontData, g2,
						colors, this.fontData.colorInfo, points);
				g2.save();
				
				g.drawBitmap(source, 0, 0, myPaint);
				
				source.recycle();
				
			} else {
				// Without a background the contours go straight onto output, where XOR only
				// interacts with the glyph's own earlier contours.
				drawAllGlyphs(pathPoints, nPointValues, fontData, g,
						colors, fontData.colorInfo, points);
			} 		
		}
		// Frames are drawn last so they sit above every other layer; they come only from the
		// chosen enabled entry, never from the default style.
		if (colorInfo != null) {
			// 最后绘制BitmapFrame
			if (colorInfo.startOffsets != null
					&& colorInfo.startOffsets.length > 0) {					
				for (int i = 0; i < colorInfo.startOffsets.length; i++) {
					if (!this.fontData.frameBitmaps.containsKey(colorInfo.startOffsets[i])) {										
			   			// Frame images are read from smallPicDir as <id>.png and kept unscaled in
			   			// frameBitmaps; each draw scales them with a matrix instead.
			   			Bitmap frameMap = BitmapFactory.decodeFile(this.fontData.smallPicDir + colorInfo.startOffsets[i]+".png");
			   						 
			   			this.fontData.frameBitmaps.put((int)colorInfo.startOffsets[i], frameMap);
					}
					if (this.fontData.frameBitmaps.get(colorInfo.startOffsets[i]) != null) {
						Matrix mScale = new Matrix();
						// Scales the frame to widths[i] by heights[i] font units, both converted
						// with threshold / sampleWidth; a width of 128 with threshold 64 and
						// sampleWidth 256 gives 32 pixels, whatever the image's own size.
						mScale.postScale((float)colorInfo.widths[i] * points.threshold / points.sampleWidth / (float)this.fontData.frameBitmaps.get(colorInfo.startOffsets[i]).getWidth(), 	
								(float)colorInfo.heights[i] * points.threshold / points.sampleWidth / (float)this.fontData.frameBitmaps.get(colorInfo.startOffsets[i]).getHeight());	 		
						// Places the frame's top-left corner at startPositions[i] across and
						// sampleWidth minus endPositions[i] down, converted to pixels, so
						// endPositions is measured from the bottom.
						mScale.postTranslate(points.threshold * colorInfo.startPositions[i] / points.sampleWidth, 
								points.threshold * (points.sampleWidth - colorInfo.endPositions[i]) / points.sampleWidth);
						g.drawBitmap(this.fontData.frameBitmaps.get(colorInfo.startOffsets[i]), mScale, myPaint);						
					}
				}			 
			}

		}		
		g.save();
		return output;
	}

	/**
	 * Draws background image bitmapID over the whole canvas: the image is read from frameDir as
	 * <id>.png, scaled once to width by height, kept in shadeBitmaps by ID, and drawn at the
	 * drawer's alpha.
	 */
	private void drawImage(ColorFontParser fontData, int bitmapID,
			Canvas g, int width, int height) {
		if (!fontData.shadeBitmaps.containsKey(bitmapID)) {
			Bitmap map = BitmapFactory.decodeFile(fontData.frameDir
					+ bitmapID + ".png");
			Matrix scaleMatrix = new Matrix();
			scaleMatrix.setScale((float) width / (float) map.getWidth(),
					(float) height / (float) map.getHeight());
			map = Bitmap.createBitmap(map, 0, 0, map.getWidth(),
					map.getHeight(), scaleMatrix, true);
			fontData.shadeBitmaps.put(bitmapID, map);	
		}
		if (fontData.shadeBitmaps.get(bitmapID) != null) {
			Paint paint = new Paint();
			paint.setAlpha(alpha);
			paint.setAntiAlias(true);
			paint.setDither(true);
			paint.setFilterBitmap(true);
			g.drawBitmap(fontData.shadeBitmaps.get(bitmapID), 0, 0, paint);
		}
		g.save();
	}

	/**
	 * 绘制所有字形
	 *
	 * @param g
	 *            画布
	 */
	private void drawAllGlyphs(ArrayList<PointInfo> pathPoints,
			int[] nPointValues, ColorFontParser fontData, Canvas g,
                               ArrayList<ModelFounderColorFontInfoColor> colors,
                               ModelFounderColorFontInfoColor colorInfo, ModelFounderColorFontInfoPoints points) {


		Logger.info(logTag, "drawTextAll");
		// Walks pathPoints once and builds one Path per contour. When a point returns to the
		// contour's start, the contour is closed, filled and outlined in the style chosen for it,
		// and a new contour begins. Null or empty input draws nothing.
		if (pathPoints != null && pathPoints.size() > 0) {
			// 填充内部可镂空并且透明
			Paint fillPaint = new Paint();
			fillPaint.setAntiAlias(true);
			fillPaint.setDither(true);
			fillPaint.setFilterBitmap(true);
			// XOR makes a contour clear the pixels already drawn by an earlier overlapping contour
			// on this canvas, which is how inner contours cut holes in filled shapes.
			fillPaint.setXfermode(new PorterDuffXfermode(
					PorterDuff.Mode.XOR));

			Paint strokePaint = new Paint();
			strokePaint.setAntiAlias(true);
			strokePaint.setDither(true);
			strokePaint.setFilterBitmap(true);
			strokePaint
					.setStyle(Paint.Style.STROKE);
			// The pixel width comes from the drawer field, not from the strokeScale of whichever
			// color entry is chosen below.
			strokePaint.setStrokeWidth(strokeWidth);
			strokePaint.setStrokeJoin(Paint.Join.ROUND);
			strokePaint.setStrokeCap(Paint.Cap.ROUND);

			// 计算比例尺寸
			float sx, sy;
			// Scale from font units to pixels, with x divided by sampleHeight and y by
			// sampleDepth; on a 64-pixel canvas with both at 256, font unit 128 maps to pixel 32.
			sx = ((float) g.getWidth()) / points.sampleHeight;
			sy = ((float) g.getHeight()) / points.sampleDepth;

			Path path = null;
			int nPath = 0;
			boolean isPathStart = true;
			// Start of the current contour, used to detect closure; any later point with exactly
			// the start's coordinates ends the contour, not only the appended copy.
			PointInfo startPoint = pathPoints.get(0);
			for (int i = 0; i < pathPoints.size(); i++) {
				// 遍历点信息 换行画点
				if (isPathStart) {
					startPoint = pathPoints.get(i);
					path = new Path();
					path.moveTo(sx * pathPoints.get(i).x, sy
							* pathPoints.get(i).y);
					isPathStart = false;
					// nPath counts the contours started so far, so nPath - 1 is the 0-based number
					// of the current one.
					nPath++;
				} else {					
					if (pathPoints.get(i).x == startPoint.x
							&& pathPoints.get(i).y == startPoint.y) {


						// The closing point is still appended so the path returns to its start,
						// possibly along a curve, before it is rendered.
						appendPathSegment(pathPoints, i, path, sx, sy);
						// do render
						int[] ranges = nPointValues;
						// colorIndex is the segment this contour came from in a smooth glyph; for
						// a plain glyph it is -1, so a shadow entry matches only if its
						// strokeWidth is -1.
						int colorIndex = contourIndexOf(nPath - 1, ranges);
						// 先为颜色计算确定一种去色
						ModelFounderColorFontInfoColor appliedColor = colorInfo
								.copy();

						// 默认颜色不使用位图填充
						if(appliedColor != null && appliedColor.fillType == FillType.Bitmap)
						{
							// The default style starts from colorInfo.copy(), and a Bitmap fill
							// there is turned to None so the default never tiles a texture into
							// each contour here.
							appliedColor.fillType = FillType.None;
						}

						// Later entries override earlier ones, and within one entry the checks run
						// in the order enabled, shadow by segment, then outline by contour, so the
						// last rule that matches wins. Example: an enabled Color entry followed by
						// an outline entry whose strokeWidth is 2 and whose fill is not None gives
						// the third contour the outline entry's style.
						if (colors != null) {
							for (ModelFounderColorFontInfoColor color : colors) {
								if (color == null)
									continue;
								appliedColor = (color.enabled && !(color.fillType == FillType.None || color.fillType == FillType.Bitmap)) ? color
										: appliedColor;

								appliedColor = (color.shadow && color.strokeWidth == colorIndex 
										&& (!(color.fillType == FillType.None))) ? color : appliedColor;
								// Outline entries here match on strokeWidth == nPath - 1, the
								// 0-based contour number. The stroke pass below matches on the
								// same contour number.
								appliedColor = (color.outline && color.strokeWidth - nPath + 1 == 0 && (!(color.fillType == FillType.None))) ? color : appliedColor;
							}
						}


						// 渲染此处使用colorInfo和appliedColor对象
						if (appliedColor.fillType == FillType.ColorChange) {

							// 渐变填充
							float startX, startY, endX, endY;
							// The gradient endpoints go from font units to pixels: x through
							// threshold / sampleWidth, and y flipped against sampleDepth to match
							// the flip applied to the points.
							startX = (float) (appliedColor.gradientAngle * points.threshold) / points.sampleWidth;

							startY = (float) ((points.sampleDepth - appliedColor.gradientX) * points.threshold) / points.sampleDepth;
							endX = (float) (appliedColor.gradientY * points.threshold) / points.sampleWidth;

							endY = (float) ((points.sampleDepth - appliedColor.blurRadius) * points.threshold)
									/ points.sampleDepth;
							fillPaint.setShader(new LinearGradient(startX,
									startY, endX, endY, appliedColor.colors,
									appliedColor.colorPositions,
									Shader.TileMode.CLAMP));

							// Alpha is applied again for each contour; without applyAlpha the
							// paints keep whatever alpha their last color or earlier setting left.
							if (applyAlpha) {
								strokePaint.setAlpha(alpha);
							}
							if (applyAlpha) {
								fillPaint.setAlpha(alpha);
							}

							g.drawPath(path, fillPaint);
						} else if (appliedColor.fillType == FillType.Color) {							
							// 单色
							fillPaint.setColor(appliedColor.shadowColor);
							fillPaint.setShader(null);

							// This comes after setColor because Paint.setColor also overwrites the
							// alpha channel; the stroke paint gets the same alpha for the outline
							// drawn next.
							if (applyAlpha) {
								strokePaint.setAlpha(alpha);
							}
							if (applyAlpha) {
								fillPaint.setAlpha(alpha);
							}
							// 渲染填充颜色
							g.drawPath(path, fillPaint);

						} else if (appliedColor.fillType == FillType.Bitmap) {

							if (applyAlpha) {
								strokePaint.setAlpha(alpha);
							}
							if (applyAlpha) {
								fillPaint.setAlpha(alpha);
							}

							// 位图名称
							int mat = appliedColor.fillColor;
							if (mat > -1) {
								if (!fontData.smallPicBitmaps
										.containsKey(mat)) {
									Bitmap map = BitmapFactory
											.decodeFile(fontData.shadeDir
													+ mat + ".png");
									Matrix scaleMatrix = new Matrix();
									// Scales these textures to a threshold by threshold square,
									// unlike the width by height scaling in renderGlyph; both
									// share smallPicBitmaps by ID, so whichever runs first fixes
									// the cached size.
									scaleMatrix.setScale(
											(float) points.threshold
													/ (float) map.getWidth(),
											(float) points.threshold
													/ (float) map.getHeight());
									map = Bitmap.createBitmap(map, 0, 0,
											map.getWidth(), map.getHeight(),
											scaleMatrix, true);
									fontData.smallPicBitmaps.put(mat, map);
								}

								if (fontData.smallPicBitmaps.get(mat) != null) {
									fillPaint.setXfermode(new PorterDuffXfermode(
											PorterDuff.Mode.XOR));
									// REPEAT tiles horizontally and MIRROR flips alternate tiles
									// vertically wherever the path is larger than the texture.
									fillPaint
									.setShader(new BitmapShader(
											fontData.smallPicBitmaps
											.get(mat),
											Shader.TileMode.REPEAT,
											Shader.TileMode.MIRROR));

									g.drawPath(path, fillPaint);
									g.save();
									// Clears the shader so the texture does not carry over to a
									// later contour.
									fillPaint.setShader(null);								
								}
							}
						}
						
						// The outline style is chosen on its own, in the same override order but
						// gated on strokeScale > 0 rather than fill type, so a contour can take
						// its fill from one entry and its outline from another.
						appliedColor = colorInfo.copy();

						if (colors != null) {
							for (ModelFounderColorFontInfoColor color : colors) {
								if (color == null)
									continue;

								appliedColor = (color.enabled && color.strokeScale > 0) ? color
										: appliedColor;

								appliedColor = (color.shadow && color.strokeWidth == colorIndex && color.strokeScale > 0) ? color
										: appliedColor;											
								// This compares against nPath - 1, the same as the fill pass above.
								// Keep the two in step when changing either.
								appliedColor = (color.outline && color.strokeWidth - nPath + 1 == 0 && color.strokeScale > 0) ? color
										: appliedColor;														
							}									
						}

						// Every branch below sets isPathStart, so the next point opens a new
						// contour whether or not an outline was drawn.
						if (appliedColor.strokeScale > 0) {
							// 绘制描边

							if (appliedColor.strokeFillType == FillType.ColorChange) {
								float startX, startY, endX, endY;

								// Same conversion as the fill gradient, with offsetX and offsetY
								// as the start and scaleX and scaleY as the end.
								startX = (float) (appliedColor.offsetX * points.threshold)
										/ points.sampleWidth;
								startY = (float) ((points.sampleDepth - appliedColor.offsetY) * points.threshold)
										/ points.sampleDepth;
								endX = (float) (appliedColor.scaleX * points.threshold)
										/ points.sampleWidth;
								endY = (float) ((points.sampleDepth - appliedColor.scaleY) * points.threshold)
										/ points.sampleDepth;
								strokePaint.setShader(new LinearGradient(
										startX, startY, endX, endY,
										appliedColor.strokeColors,
										appliedColor.strokeWidths,
										Shader.TileMode.CLAMP));

							

								g.drawPath(path, strokePaint);
								isPathStart = true;

							} else if (appliedColor.strokeFillType == FillType.Color) {								
								// 单色
								int contourColor = appliedColor.outlineColor;
								strokePaint.setColor(contourColor);
								strokePaint.setShader(null);



								g.drawPath(path, strokePaint);

								isPathStart = true;
							} else if (appliedColor.strokeFillType == FillType.Bitmap) {								
								// 位图名称
								int mat = appliedColor.strokeColor;
								if (mat > -1) {
									if (!fontData.smallPicBitmaps
											.containsKey(mat)) {
										Bitmap map = BitmapFactory
												.decodeFile(fontData.shadeDir
														+ mat + ".png");
										Matrix scaleMatrix = new Matrix();
										scaleMatrix
										.setScale(
												(float) points.threshold
												/ (float) map.getWidth(),
												(float) points.threshold
												/ (float) map.getHeight());
										map = Bitmap.createBitmap(map, 0,
												0, map.getWidth(), map.getHeight(),
												scaleMatrix, true);
										fontData.smallPicBitmaps.put(mat, map);
									}
									if (fontData.smallPicBitmaps.get(mat) != null) {
										strokePaint
										.setXfermode(new PorterDuffXfermode(
												PorterDuff.Mode.XOR));
										strokePaint
										.setShader(new BitmapShader(
												fontData.smallPicBitmaps
												.get(mat),
												Shader.TileMode.REPEAT,
												Shader.TileMode.MIRROR));								

										g.drawPath(path, strokePaint);
										g.save();
										strokePaint.setShader(null);
									
									}
								}
								isPathStart = true;								
							} else {
								isPathStart = true;
							}
						} else {
							isPathStart = true;
						}
						
					} else {
						appendPathSegment(pathPoints, i, path, sx, sy);
					}
				}	
			}	
			fillPaint.setXfermode(null);
		}
	}

	/**
	 * 绘制字形边框
	 * @param pathPoints
	 * @param nPointValues
	 * @param fontData
	 * @param g
	 * @param colors
	 * @param colorInfo
	 * @param points
	 * @param maskBmp 路径图
	 * @param g2
	 */
	private void drawGlyphsMasked(ArrayList<PointInfo> pathPoints,
			int[] nPointValues, ColorFontParser fontData, Canvas g,
			ArrayList<ModelFounderColorFontInfoColor> colors,
			ModelFounderColorFontInfoColor colorInfo, ModelFounderColorFontInfoPoints points,
			Bitmap maskBmp, Canvas g2) {

		// Same contour walk and style choice as drawAllGlyphs, with two differences: fills always
		// use the drawer's alpha, and each closed contour is also drawn onto g2 with a paint
		// shaded by maskBmp, which paints the texture through the contour shapes.
		if (pathPoints != null && pathPoints.size() > 0) {

			// 填充路径
			Paint fillPaint = new Paint();
			fillPaint.setAntiAlias(true);
			fillPaint.setDither(true);
			fillPaint.setStyle(Paint.Style.STROKE);
			fillPaint.setFilterBitmap(true);
			fillPaint.setXfermode(new PorterDuffXfermode(
					PorterDuff.Mode.XOR));

			Paint strokePaint = new Paint();
			strokePaint.setAntiAlias(true);
			strokePaint.setDither(true);	
			strokePaint.setAlpha(alpha);
			strokePaint.setFilterBitmap(true);
			strokePaint.setStyle(Paint.Style.STROKE);
			strokePaint.setStrokeJoin(Paint.Join.ROUND);
			strokePaint.setStrokeCap(Paint.Cap.ROUND);

			Paint canvasPaint = new Paint();
			canvasPaint.setAntiAlias(true);
			canvasPaint.setDither(true);
			// At full opacity the mask paint gets an opaque black base color; either way, the
			// shader supplies the visible texture.
			if (alpha == 255) {
				Log.e("aaa", "myAlpha:" + alpha);
				canvasPaint.setColor(Color.BLACK);
			}
			canvasPaint.setFilterBitmap(true);
			canvasPaint.setXfermode(new PorterDuffXfermode(
					PorterDuff.Mode.XOR));
			// maskBmp is the texture from smallPicBitmaps, already scaled to the glyph; REPEAT and
			// MIRROR cover paths wider or taller than it.
			canvasPaint.setShader(new BitmapShader(maskBmp,
					Shader.TileMode.REPEAT, Shader.TileMode.MIRROR));		

			// 计算比例尺寸
			float sx, sy;
			// The scale uses g's size, so g and g2 must have the same size for the texture to line
			// up with the outlines; renderGlyph creates every layer at myWidth by myHeight.
			sx = ((float) g.getWidth()) / points.sampleHeight;
			sy = ((float) g.getHeight()) / points.sampleDepth;

			Path path = null;
			int nPath = 0;
			boolean isPathStart = true;
			PointInfo startPoint = pathPoints.get(0);
			for (int i = 0; i < pathPoints.size(); i++) {
				// 遍历点信息 换行画点
				if (isPathStart) {
					startPoint = pathPoints.get(i);
					path = new Path();					
					path.moveTo(sx * pathPoints.get(i).x, sy
							* pathPoints.get(i).y);				
					isPathStart = false;
					nPath++;
				} else {
					if (pathPoints.get(i).x == startPoint.x
							&& pathPoints.get(i).y == startPoint.y) {
						appendPathSegment(pathPoints, i, path, sx, sy);
						// do render
						int[] ranges = nPointValues;
						int colorIndex = contourIndexOf(nPath - 1, ranges);
						// 先为颜色计算确定一种去色
						ModelFounderColorFontInfoColor appliedColor = colorInfo
								.copy();
						
						// 默认颜色不使用位图填充
						if(appliedColor != null && appliedColor.fillType == FillType.Bitmap){
							appliedColor.fillType = FillType.None;
						}

						// 遍历颜色，忽略位图填充的整体颜色
						if (colors != null) {
							for (ModelFounderColorFontInfoColor color : colors) {
								if (color == null)
									continue;
								appliedColor = (color.enabled && !(color.fillType == FillType.None || color.fillType == FillType.Bitmap)) ? color
										: appliedColor;

								appliedColor = (color.shadow && color.strokeWidth == colorIndex && (!(color.fillType == FillType.None))) ? color : appliedColor;

								appliedColor = (color.outline && color.strokeWidth - nPath + 1 == 0 && (!(color.fillType == FillType.None))) ? color : appliedColor;
							}
						}

						// 渲染此处使用colorInfo和appliedColor对象
						if (appliedColor.fillType == FillType.ColorChange) {
							Logger
							.error(logTag,
									"渐变============================startX="
											+ appliedColor.gradientAngle
											+ "  startY="
											+ appliedColor.gradientX
											+ "    endx="
											+ appliedColor.gradientY
											+ "    endy="
											+ appliedColor.blurRadius);
							// 渐变填充
							float startX, startY, endX, endY;

							startX = (float) (appliedColor.gradientAngle * points.threshold) / points.sampleWidth;
							startY = (float) ((points.sampleDepth - appliedColor.gradientX) * points.threshold)
									/ points.sampleDepth;
							endX = (float) (appliedColor.gradientY * points.threshold)
									/ points.sampleWidth;
							endY = (float) ((points.sampleDepth - appliedColor.blurRadius) * points.threshold)
									/ points.sampleDepth;
							fillPaint.setShader(new LinearGradient(startX,
									startY, endX, endY, appliedColor.colors,
									appliedColor.colorPositions,
									Shader.TileMode.CLAMP));

							fillPaint.setAlpha(alpha);
							g.drawPath(path, fillPaint);
						} else if (appliedColor.fillType == FillType.Color) {
							// 单色
							fillPaint.setColor(appliedColor.shadowColor);
							Logger.error(logTag,
									"纯色============================Color = "
											+ appliedColor.shadowColor);
							fillPaint.setShader(null);
							fillPaint.setAlpha(alpha);
							g.drawPath(path, fillPaint);
						} else if (appliedColor.fillType == FillType.Bitmap) {
							Logger.error(logTag,
									"纹理============================Color = "
											+ appliedColor.fillColor);
							// 位图名称
							int mat = appliedColor.fillColor;
							if (mat > -1) {
								if (!fontData.smallPicBitmaps
										.containsKey(mat)) {
									Bitmap map = BitmapFactory
											.decodeFile(fontData.shadeDir
													+ mat + ".png");
									Matrix scaleMatrix = new Matrix();
									scaleMatrix.setSkew(1, 0);
									scaleMatrix
									.setScale(
											(float) points.threshold
											/ (float) map.getWidth(),
											(float) points.threshold
											/ (float) map.getHeight());
									map = Bitmap.createBitmap(map, 0, 0,
											map.getWidth(), map.getHeight(),
											scaleMatrix, true);
									fontData.smallPicBitmaps.put(mat, map);
								}

								if (fontData.smallPicBitmaps.get(mat) != null) {
									fillPaint.setXfermode(new PorterDuffXfermode(
											PorterDuff.Mode.XOR));
									fillPaint
									.setShader(new BitmapShader(
											fontData.smallPicBitmaps
											.get(mat),
											Shader.TileMode.REPEAT,
											Shader.TileMode.MIRROR));

									fillPaint.setAlpha(alpha);
									g.drawPath(path, fillPaint);
									g.save();
									fillPaint.setShader(null);
								}
							}
						}
						appliedColor = colorInfo.copy();

						if (colors != null) {
							for (ModelFounderColorFontInfoColor color : colors) {
								if (color == null)
									continue;

								appliedColor = (color.enabled && color.strokeScale > 0) ? color
										: appliedColor;

								appliedColor = (color.shadow && color.strokeWidth == colorIndex && color.strokeScale > 0) ? color
										: appliedColor;												
								appliedColor = (color.outline && color.strokeWidth - nPath + 1 == 0 && color.strokeScale > 0) ? color
										: appliedColor;
							}									
						}

						if (appliedColor.strokeScale > 0) {							
							// 绘制描边

							Logger
							.info(logTag,
									"有描边============================粗细="
											+ appliedColor.strokeScale);
							if (appliedColor.strokeFillType == FillType.ColorChange) {
								float startX, startY, endX, endY;

								startX = (float) (appliedColor.offsetX * points.threshold)
										/ points.sampleWidth;
								startY = (float) ((points.sampleDepth - appliedColor.offsetY) * points.threshold)
										/ points.sampleDepth;
								endX = (float) (appliedColor.scaleX * points.threshold)
										/ points.sampleWidth;
								endY = (float) ((points.sampleDepth - appliedColor.scaleY) * points.threshold)
										/ points.sampleDepth;						
								strokePaint.setShader(new LinearGradient(
										startX, startY, endX, endY,
										appliedColor.strokeColors,
										appliedColor.strokeWidths,
										Shader.TileMode.CLAMP));
								g.drawPath(path, strokePaint);
								isPathStart = true;
								Logger.info(logTag, "描边=================渐变");
							} else if (appliedColor.strokeFillType == FillType.Color) {
								// 单色
								int contourColor = appliedColor.outlineColor;
								strokePaint.setColor(contourColor);
								strokePaint.setShader(null);
								g.drawPath(path, strokePaint);
								isPathStart = true;
								Logger.info(logTag, "描边=================纯色");
							} else if (appliedColor.strokeFillType == FillType.Bitmap) {
								Logger.info(logTag, "描边=================纹理");
								// 位图名称
								int mat = appliedColor.strokeColor;
								if (mat > -1) {
									if (!fontData.smallPicBitmaps
											.containsKey(mat)) {
										Bitmap map = BitmapFactory
												.decodeFile(fontData.shadeDir
														+ mat + ".png");
										Matrix scaleMatrix = new Matrix();
										scaleMatrix
										.setScale(
												(float) points.threshold
												/ (float) map.getWidth(),
												(float) points.threshold
												/ (float) map.getHeight());
										map = Bitmap.createBitmap(map, 0,
												0, map.getWidth(), map.getHeight(),
												scaleMatrix, true);
										fontData.smallPicBitmaps.put(mat, map);
									}
									if (fontData.smallPicBitmaps.get(mat) != null) {
										strokePaint
										.setXfermode(new PorterDuffXfermode(
												PorterDuff.Mode.XOR));
										strokePaint
										.setShader(new BitmapShader(
												fontData.smallPicBitmaps
												.get(mat),
												Shader.TileMode.REPEAT,
												Shader.TileMode.MIRROR));								

										g.drawPath(path, strokePaint);
										g.save();
										strokePaint.setShader(null);
									}
								}
								isPathStart = true;
							}else{
								Logger.info(logTag, "无描边=================");
								isPathStart = true;
							}
						}else{
							isPathStart = true;
						}
						// Alpha is set on every contour because the mask paint is reused; for each
						// contour, the draw on g2 comes after the fill and outline on g.
						canvasPaint.setAlpha(alpha);					
						
						// With XOR, overlapping contours cancel the texture, so holes stay empty
						// in the textured layer too.
						g2.drawPath(path, canvasPaint);

					} else {										
						appendPathSegment(pathPoints, i, path, sx, sy);
					}
				}
			}			

			fillPaint.setXfermode(null);
		}
	}

	/**
	 * Adds the segment ending at pathPoints[index]. A point whose index field is 1 is on the curve
	 * and gets a straight line. Any other point starts a cubic: through prev, current and next
	 * when both neighbours are on the curve, or through current, next and afterNext when two
	 * off-curve points sit between on-curve ones. Any other pattern adds nothing here.
	 */
	private void appendPathSegment(ArrayList<PointInfo> pathPoints, int index,
			Path pathOfPatten, float sx, float sy) {
		int x, y;
		PointInfo currentPoint = pathPoints.get(index);
		if (currentPoint.index == 1) {
			pathOfPatten
			.lineTo(sx * currentPoint.x, sy * currentPoint.y);
		} else {
			// index is at least 1 here because the caller only appends after a contour's first
			// point, so prev always exists.
			PointInfo prev = pathPoints.get(index - 1);
			PointInfo next = index < pathPoints.size() - 1 ? pathPoints
					.get(index + 1) : null;
					PointInfo afterNext = index < pathPoints.size() - 2 ? pathPoints
							.get(index + 2) : null;
							// For on, off, on this calls cubicTo(prev, current, next): prev and
							// current are the control points and next is the end; the next point
							// later adds a zero-length line to the same place.
							if (next != null
									&& (next.index == 1 && prev.index == 1)) {
								int x1 = prev.x;
								int y1 = prev.y;
								x = currentPoint.x;
								y = currentPoint.y;
								int x2 = next.x;
								int y2 = next.y;
								pathOfPatten.cubicTo(sx * x1, sy * y1, sx * x,
										sy * y, sx * x2, sy * y2);
							} else if (next != null
									&& afterNext != null
									&& (next.index == 0 && afterNext.index == 1 && prev.index == 1)) {
								// Two off-curve points in a row: current and next are the controls
								// and afterNext is the end; when the walk reaches next, its prev
								// is off the curve, so it adds nothing.
								x = currentPoint.x;
								y = currentPoint.y;
								int x2 = next.x;
								int y2 = next.y;
								int x3 = afterNext.x;
								int y3 = afterNext.y;
								pathOfPatten.cubicTo(sx * x, sy * y, sx * x2,
										sy * y2, sx * x3, sy * y3);
							}
		}
	}

	/**
	 * Maps a 0-based contour number to the segment that holds it by summing the contour counts of
	 * each segment. Counts {2, 3} send contours 0 and 1 to segment 0 and contours 2 to 4 to
	 * segment 1; contour 5 or higher returns 2, one past the last segment. Null counts return -1.
	 */
	private int contourIndexOf(int nPath, int[] nPointValues) {
		if (nPointValues != null) {
			int i = 0;
			int n = 0; // 总计数据
			int colorIndex = 0; // 颜色索引
			while (i < nPointValues.length) {
				n += nPointValues[i];
				if (nPath < n) {
					break;
				}
				colorIndex++;
				i++;
			}
			return colorIndex;
		}
		return -1;
	}

	/**
	 * Applies the scale, then the offset, and truncates toward zero: 100 with scale 0.5 and offset
	 * 10 gives 60, and -3 with scale 0.5 and offset 0 gives -1.
	 */
	private int scaleCoord(int coord, int offset, float scale) {
		return (int) (coord * scale + offset);
	}

	// draw char bitmap
	private Bitmap drawCharBitmap(int threshold, String str) {

		// Fallback for characters the font lacks: draws str with the platform text renderer, using
		// only the default style, into a square bitmap threshold pixels on a side. Returns null
		// when colorInfo is null.
		ModelFounderColorFontInfoColor colorInfo = this.fontData.colorInfo;
		if (colorInfo == null)
			return null;
		// The text size is 80% of the box and the offset centres it: threshold 100 gives size 80
		// and offset 10.
		int fontSize = (threshold * 8) / 10;
		int textOffset = (threshold - fontSize) / 2;
		Bitmap output = Bitmap
				.createBitmap(threshold, threshold, Bitmap.Config.ARGB_8888);
		Canvas g2 = new Canvas(output);

		// 填充内部可镂空并且透明
		Paint fillPaint = new Paint();
		fillPaint.setAntiAlias(true);
		fillPaint.setDither(true);
		fillPaint.setFilterBitmap(true);
		fillPaint.setAlpha(alpha);
		fillPaint.setTextSize(fontSize);
		// Black is used when no fill type matches; a Color fill replaces it, and gradients and
		// textures supply their color through the shader.
		fillPaint.setColor(Color.BLACK);

		g2.save();
		int mat = -1;
		// 渐变色
		if (colorInfo.fillType == FillType.ColorChange) {
			// Gradient coordinates use a fixed 256-unit design space here, not the font's
			// sampleWidth and sampleDepth.
			fillPaint.setShader(new LinearGradient(
					colorInfo.gradientAngle * threshold / 256.0F,
					(256.0F - colorInfo.gradientX) * threshold / 256.0F,
					colorInfo.gradientY * threshold / 256.0F,
					(256.0F - colorInfo.blurRadius) * threshold / 256.0F,
					colorInfo.colors, colorInfo.colorPositions,
					Shader.TileMode.CLAMP));

			// Ascent is negative on Android, so this sum is usually negative: ascent -60 and
			// descent 16 give -44, and with threshold 100 the baseline lands at 50 + 22 + 10 = 82.
			float height = fillPaint.descent() + fillPaint.ascent();
			g2.drawText(str + "", 0 + textOffset, (int) (threshold / 2.0F - height / 2)
					+ textOffset, fillPaint);
		} else if (colorInfo.fillType == FillType.Color) {
			// 纯色
			fillPaint.setColor(colorInfo.shadowColor);
			fillPaint.setShader(null);
			float height = fillPaint.descent() + fillPaint.ascent();
			g2.drawText(str + "", 0 + textOffset, (int) (threshold / 2.0F - height / 2)
					+ textOffset, fillPaint);

		} else if (colorInfo.fillType == FillType.Bitmap) {
			// 位图名称
			mat = colorInfo.fillColor;
			if (mat > -1) {
				if (!fontData.smallPicBitmaps.containsKey(mat)) {
					Bitmap map = BitmapFactory.decodeFile(fontData.shadeDir
							+ mat + ".png");

					Matrix scaleMatrix = new Matrix();
					// Scaled to the square box; the shared cache keeps whichever size was stored
					// first.
					scaleMatrix.setScale((float) threshold
							/ (float) map.getWidth(), (float) threshold
							/ (float) map.getHeight());
					map = Bitmap.createBitmap(map, 0, 0, map.getWidth(),
							map.getHeight(), scaleMatrix, true);
					fontData.smallPicBitmaps.put(mat, map);

				}

				if (fontData.smallPicBitmaps.get(mat) != null) {

					// Text is drawn only when the texture is available; with an ID of -1 the fill
					// stays empty, while the outline below can still be drawn.
					fillPaint.setShader(new BitmapShader(
							fontData.smallPicBitmaps.get(mat),
							Shader.TileMode.REPEAT, Shader.TileMode.MIRROR));
					float height = fillPaint.descent() + fillPaint.ascent();

					g2.drawText(str + "", 0 + textOffset, (int) (threshold / 2.0F - height / 2)
							+ textOffset, fillPaint);
					g2.save();
					fillPaint.setShader(null);
				}
			}
		} else {
			float height = fillPaint.descent() + fillPaint.ascent();
			g2.drawText(str + "", 0 + textOffset, (int) (threshold / 2.0F - height / 2)
					+ textOffset, fillPaint);
			g2.save();
		}

		// Outlines are drawn over the fill, with strokeScale converted from the 256-unit design
		// space to pixels: strokeScale 4 at threshold 128 gives a 2-pixel stroke.
		if (colorInfo.strokeScale > 0) {
			Paint strokePaint = new Paint();
			strokePaint.setAntiAlias(true);
			strokePaint.setDither(true);
			strokePaint.setFilterBitmap(true);
			strokePaint.setStyle(Paint.Style.STROKE);
			strokePaint.setStrokeJoin(Paint.Join.ROUND);
			strokePaint.setStrokeCap(Paint.Cap.ROUND);
			strokePaint.setTextSize(fontSize);
			strokePaint.setStrokeWidth((colorInfo.strokeScale * threshold / 256.0F));
			// 绘制描边
			if (colorInfo.strokeFillType == FillType.ColorChange) {
				float startX, startY, endX, endY;

				startX = (float) (colorInfo.offsetX * threshold) / 256.0F;
				startY = (float) ((256.0F - colorInfo.offsetY) * threshold) / 256.0F;
				endX = (float) (colorInfo.scaleX * threshold) / 256.0F;
				endY = (float) ((256.0F - colorInfo.scaleY) * threshold) / 256.0F;
				strokePaint.setShader(new LinearGradient(startX, startY, endX,
						endY, colorInfo.strokeColors, colorInfo.strokeWidths,
						Shader.TileMode.CLAMP));
				float height = strokePaint.descent() + strokePaint.ascent();
				g2.drawText(str + "", 0 + textOffset, (int) (threshold / 2.0F - height / 2)
						+ textOffset, strokePaint);
				g2.save();

			} else if (colorInfo.strokeFillType == FillType.Color) {
				// 单色
				int contourColor = colorInfo.outlineColor;

				strokePaint.setColor(contourColor);
				strokePaint.setShader(null);

				float height = strokePaint.descent() + strokePaint.ascent();
				g2.drawText(str + "", 0 + textOffset, (int) (threshold / 2.0F - height / 2)
						+ textOffset, strokePaint);
				g2.save();

			} else if (colorInfo.strokeFillType == FillType.Bitmap) {
				// 位图名称
				mat = colorInfo.strokeColor;
				if (mat > -1) {
					if (!fontData.smallPicBitmaps.containsKey(mat)) {
						Bitmap map = BitmapFactory.decodeFile(fontData.shadeDir
								+ mat + ".png");

						Matrix scaleMatrix = new Matrix();
						scaleMatrix.setScale((float) threshold
								/ (float) map.getWidth(), (float) threshold
								/ (float) map.getHeight());
						map = Bitmap.createBitmap(map, 0, 0, map.getWidth(),
								map.getHeight(), scaleMatrix, true);
						fontData.smallPicBitmaps.put(mat, map);

					}

					if (fontData.smallPicBitmaps.get(mat) != null) {
						// Only the texture outline uses XOR, so where it overlaps the filled text,
						// those pixels are cleared.
						strokePaint.setXfermode(new PorterDuffXfermode(
								PorterDuff.Mode.XOR));
						strokePaint
						.setShader(new BitmapShader(
								fontData.smallPicBitmaps.get(mat),
								Shader.TileMode.REPEAT,
								Shader.TileMode.MIRROR));

						float height = strokePaint.descent() + strokePaint.ascent();

						g2.drawText(str + "", 0 + textOffset, (int) (threshold / 2.0F - height / 2)
								+ textOffset, strokePaint);
						g2.save();
						strokePaint.setShader(null);
					}
				}
			}

		}

		// This bitmap is not cached, so renderText draws it again on each call.
		return output;
	}

}
