/*
 * Turns a text into one bitmap drawn with a colour font. prepareFontAndDraw loads the font into
 * ColorFontManager on a worker thread, first copying it from the app assets to external storage if
 * it is missing. It reports 1000 to the handler when loading finishes, or 1001 when the
 * copy-and-load branch throws. drawText then, on its own thread, fetches the loaded entry and
 * applies the alpha, fill and stroke settings recorded by the setters. It renders the glyphs,
 * wraps them into centred rows no wider than 250 dp and posts the finished bitmap as message 1002.
 * drawText does nothing while the entry is missing, so loading has to finish first.
 */
package me.myfont.show.ui.expression;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.galvovex.colorfont.ColorFontDrawer;
import com.galvovex.colorfont.ColorFontLog;
import com.galvovex.colorfont.ColorFontManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import me.myfont.show.util.DensityUtil2;
import me.myfont.show.util.Logger;

public class TextBitmapRenderer {

	/**
	 * Static, so all instances share it and the latest constructor call sets it; it is both the
	 * render size and the fixed row height in layout.
	 */
	private static int glyphSize;
	private static final int lineSpacing = 4;
	private static final int DEFAULT_FONT_SIZE = 20;

	private ProgressDialog progressDialog;
	private Context context;
	private Handler callbackHandler;

	// The external storage's own path (the device's /sdcard), so the folder lies where the system puts it.
	private String fontDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/FounderColorTTF-Demo/";
	private String fontFileName = "pinshangheiV7.0.ttf";
	private String fontPath = fontDir + fontFileName;

	/**
	 * Colours default to opaque white and reach the drawer only after a setter has turned
	 * effectEnabled on.
	 */
	private int fillColor = 0xffffffff;
	private int gradientStartColor = 0xffffffff;
	private int gradientEndColor = 0xffffffff;
	private int shadowColor = 0xffffffff;
	private int outlineColor = 0xffffffff;
	private int outlineShadowColor = 0xffffffff;
	private float strokeWidth = 0;
	private int alpha = 0xff;

	private boolean alphaFlag = false;
	private int gradientAngle = 0;
	private int shadowOffset = 0;

	/**
	 * Choose between solid and gradient fill, and between solid stroke and stroke gradient; the
	 * most recent setter of each pair decides.
	 */
	private boolean useSolidFill = true;
	private boolean useSolidShadow = true;
	private boolean effectEnabled = false;
	/**
	 * Fill settings reach the drawer only while this is true, and only the fill setters set it.
	 */
	private boolean effectChanged = false;

	public TextBitmapRenderer(Context context, Handler h) {
		this.context = context;
		this.callbackHandler = h;
		glyphSize = DensityUtil2.sp2px(context, 26);
	}

	public boolean isEffectEnabled() {
		return effectEnabled;
	}

	public void setEffectEnabled(boolean effectEnabled) {
		this.effectEnabled = effectEnabled;
	}

	void setAlphaAndFlag(int alpha, boolean flag) {
		this.alpha = alpha;
		this.alphaFlag = flag;
	}

	public void setFillColor(int fillColor) {
		this.fillColor = fillColor;
		this.useSolidFill = true;
		this.effectEnabled = true;
		this.effectChanged = true;
	}

	void setGradientStartColor(int gradientStartColor) {
		this.gradientStartColor = gradientStartColor;
		this.useSolidFill = false;
		this.effectEnabled = true;
		this.effectChanged = true;
	}

	void setGradientEndColor(int gradientEndColor) {
		this.gradientEndColor = gradientEndColor;
		this.useSolidFill = false;
		this.effectEnabled = true;
		this.effectChanged = true;
	}

	/**
	 * Stroke setters switch the stroke mode but leave effectChanged alone, because stroke settings
	 * are sent on every draw while effects are on.
	 */
	public void setShadowColor(int shadowColor) {
		this.shadowColor = shadowColor;
		this.useSolidShadow = true;
		this.effectEnabled = true;
	}

	void setOutlineColor(int outlineColor) {
		this.outlineColor = outlineColor;
		this.useSolidShadow = false;
		this.effectEnabled = true;
	}

	void setOutlineShadowColor(int outlineShadowColor) {
		this.outlineShadowColor = outlineShadowColor;
		this.useSolidShadow = false;
		this.effectEnabled = true;
	}

	void setStrokeWidth(float strokeWidth) {
		this.strokeWidth = strokeWidth;
	}

	public void setGradientAngle(int gradientAngle) {
		this.gradientAngle = gradientAngle;
	}

	public void setShadowOffset(int shadowOffset) {
		this.shadowOffset = shadowOffset;
	}

	/**
	 * fontPath has to be rebuilt here because load and getEntry key on the full path.
	 */
	void setFontFileName(String fontFileName) {
		this.fontFileName = fontFileName;
		this.fontPath = this.fontDir + this.fontFileName;
	}

	void prepareFontAndDraw() {
		// Only chooses between the copy-then-load branch and the load-only branch; neither branch
		// draws anything.
		final File f = new File(fontDir + fontFileName);
		if (progressDialog == null)
			progressDialog = new ProgressDialog(context);
		if (!f.exists()) {
			Thread t = new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						// Checked again inside the thread; if the file has appeared meanwhile,
						// nothing is loaded and no message is sent.
						if (!f.exists()) {
							copyAssetToSdcard(fontFileName, fontDir);
							// The font is loaded at glyphSize scaled again by scaledDensity, while
							// drawText renders at glyphSize itself.
							ColorFontManager.getInstance().load(fontPath,
									scaledPx(glyphSize), false,
									new ColorFontManager.LoadCallback() {

										@Override
										public void onLoadFinished(boolean arg0) {
											callbackHandler.sendEmptyMessage(1000);
										}
									});
						}
					} catch (Exception e) {
						e.printStackTrace();
						// Only this branch reports failure; an exception in the load-only branch
						// is not caught here.
						callbackHandler.sendEmptyMessage(1001);
					}
				}
			});
			t.start();
		} else {
			Thread t = new Thread(new Runnable() {

				@Override
				public void run() {
					ColorFontManager.getInstance().load(fontPath,
							scaledPx(glyphSize), false, new ColorFontManager.LoadCallback() {

								@Override
								public void onLoadFinished(boolean arg0) {
									callbackHandler.sendEmptyMessage(1000);
								}
							});
				}
			});
			t.start();
		}
	}

	/**
	 * Replaces any existing file with the asset of the same name, creating the folders first, and
	 * throws if they cannot be made.
	 */
	private void copyAssetToSdcard(String fileName, String savePath)
			throws Exception {
		String filePath = savePath + fileName;
		File file = new File(filePath);
		if (file.exists())
			file.delete();
		if (!file.getParentFile().exists()) {
			if (!file.getParentFile().mkdirs()) {
				Log.i("--CopyAssets--", "cannot create directory.");
				throw new Exception("存储卡写入失败！");
			}
		}

		InputStream is = context.getAssets().open(fileName);
		file.createNewFile();
		// Append mode starts at offset 0 here, since the file was just deleted and created empty.
		FileOutputStream fos = new FileOutputStream(file, true);
		byte[] temp = new byte[1024];
		int i = 0;
		// read returns -1 at the end of the asset, which ends the loop, and each pass writes only
		// the i bytes actually read.
		while ((i = is.read(temp)) > 0) {
			fos.write(temp, 0, i);
		}
		fos.flush();
		fos.close();
		is.close();
	}

	/**
	 * Converts with rounding half up: 25 at scaledDensity 1.5 gives 37.5 + 0.5 = 38.
	 */
	private int scaledPx(float px) {
		final float scale = context.getResources().getDisplayMetrics().scaledDensity;
		return (int) (px * scale + 0.5f);
	}

	void drawText(final String text) {
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				// The whole text is rendered into this array only so it can be recycled at the
				// end; layout renders each line again.
				Bitmap[] glyphs = new Bitmap[text.length()];
				try {
					long startTime = System.currentTimeMillis();
					ColorFontDrawer drawer = ColorFontManager.getInstance()
							.getEntry(fontPath);
					if (drawer != null) {
						// Alpha is applied before the effect switch, so it takes effect even with
						// effects off.
						drawer.setAlpha(alpha, alphaFlag);
						if (effectEnabled) {
							if (effectChanged) {
								if (useSolidFill) {
									drawer.setFillColor(fillColor);
								} else {
									drawer.setFillGradient(gradientStartColor,
											gradientEndColor, gradientAngle);
								}
							}
							drawer.setStrokeWidth(strokeWidth);
							if (useSolidShadow) {
								drawer.setStrokeColor(shadowColor);
							} else {
								drawer.setStrokeGradient(outlineColor,
										outlineShadowColor, shadowOffset);
							}
						}
						glyphs = drawer.renderText(text, glyphSize);
						long renderTime = System.currentTimeMillis() - startTime;
						 ColorFontLog.debug("----", "  --字数--" + text.length() + ",大小--" +
						 glyphSize + "----  本次绘制耗时 " + renderTime + " 毫秒");

						Paint paint = new Paint();
						paint.setAntiAlias(true);
						paint.setDither(true);
						paint.setFilterBitmap(true);

						// Row width limit in pixels; wrapped lines are held under it, and it
						// becomes the bitmap width once any line reaches it.
						int maxBitmapWidth = DensityUtil2.dip2px(context, 250);
						int columnNum = maxBitmapWidth / glyphSize;
						char[] chars = text.toCharArray();
						String[] groups;
						int longestWidth = 0, row = 0, xOff = 0;

						int newLineCount = 0;
						for (char c : chars) {
							if (c == '\n')
								newLineCount++;
						}

						// map of row -> glyph list
						HashMap<Integer, List<Bitmap>> rowGlyphMap = new HashMap<Integer, List<Bitmap>>();

						// String.split drops trailing empty strings, so trailing newlines add no
						// rows, while an empty line between two others becomes an empty row of
						// full height.
						if (newLineCount > 0) {
							// 有换行符
							groups = text.split("\n");
							for (int i = 0; i < groups.length; i++) {
								Bitmap[] rowGlyphs = drawer.renderText(groups[i], glyphSize);
								int rowTotalLen = 0;
								for (Bitmap glyph : rowGlyphs) {
									rowTotalLen += glyph.getWidth();
								}

								// 换行后的字符串长度超过单行最大容量
								if (rowTotalLen > maxBitmapWidth) {
									int position = 0;
									longestWidth = maxBitmapWidth > longestWidth ? maxBitmapWidth
											: longestWidth;
									// Rows the line needs, rounded up: width 1200 with a limit of
									// 500 leaves remainder 200, so 1200 / 500 + 1 = 3.
									int remainder = rowTotalLen % maxBitmapWidth;
									int rowCount = remainder > 0 ? rowTotalLen
											/ maxBitmapWidth + 1 : rowTotalLen
											/ maxBitmapWidth;
									// row is advanced first, so this line's keys run from row + 1
									// - rowCount to row, e.g. 1 to 3 when row was 0.
									row += rowCount;
									for (int j = row + 1 - rowCount; j <= row; j++) {
										int rowWidth = 0;
										if (j != row) {
											List<Bitmap> glyphList = new ArrayList<Bitmap>();
											for (int k = position; k < rowGlyphs.length; k++) {
												Bitmap glyph = rowGlyphs[k];
												rowWidth += glyph.getWidth();
												// The glyph that reaches or passes the limit is not
												// added; it opens the next row, so a non-final row
												// stays narrower than the limit.
												if (rowWidth >= maxBitmapWidth) {
													rowGlyphMap.put(j,
															glyphList);
													break;
												}
												position++;
												glyphList.add(glyph);
											}
										} else {
											// 最后一行
											List<Bitmap> glyphList = new ArrayList<Bitmap>();
											for (int k = position; k < rowGlyphs.length; k++) {
												glyphList.add(rowGlyphs[k]);
											}
											List<Bitmap> glyphRemark = new ArrayList<Bitmap>();
											List<Bitmap> previousGlyphs = rowGlyphMap
													.get(j - 1);
											int previousRowLength = previousGlyphs
													.size();
											int currentRowLength = glyphList
													.size();
											// If the last row holds more glyphs than the row
											// before it, the surplus moves to an extra row j + 1.
											// That extra row is then counted in row, so a later
											// line starts after it.
											int more = currentRowLength
													- previousRowLength;
											for (; more > 0; more--) {
												Bitmap remove = glyphList
														.remove(glyphList
																.size() - 1);
												glyphRemark.add(0, remove);
											}

											// Trace with glyphs 260 wide and a limit of 500: four
											// glyphs total 1040, so rowCount is 3. Rows 1 and 2
											// take one glyph each, and the last row gets two, one
											// more than row 2. One glyph therefore moves to row 4,
											// and the line ends as four one-glyph rows.
											rowGlyphMap.put(j, glyphList);
											if (glyphRemark.size() > 0) {
												// remark row
												rowGlyphMap.put(j + 1,
														glyphRemark);
												row++;
												break;
											}
										}
									}

								} else if (rowTotalLen == maxBitmapWidth) {
									longestWidth = maxBitmapWidth > longestWidth ? maxBitmapWidth
											: longestWidth;
									row++;
									rowGlyphMap.put(row, Arrays.asList(rowGlyphs));
								} else {
									// A line narrower than the limit takes one row and widens the
									// bitmap only if it is the widest line so far.
									longestWidth = rowTotalLen > longestWidth ? rowTotalLen
											: longestWidth;
									row++;
									rowGlyphMap.put(row, Arrays.asList(rowGlyphs));
								}
							}
						} else {
							// Same wrapping as the per-line path, with keys from 1 to rowCount and
							// a possible extra row at rowCount + 1.
							Bitmap[] rowGlyphs = drawer.renderText(text, glyphSize);
							int rowTotalLen = 0;
							for (Bitmap glyph : rowGlyphs) {
								rowTotalLen += glyph.getWidth();
							}
							// 一行容纳不下
							if (rowTotalLen > maxBitmapWidth) {
								longestWidth = maxBitmapWidth > longestWidth ? maxBitmapWidth
										: longestWidth;
								int remainder = rowTotalLen % maxBitmapWidth;
								int rowCount = remainder > 0 ? rowTotalLen
										/ maxBitmapWidth + 1 : rowTotalLen
										/ maxBitmapWidth;
								int position = 0;
								for (int i = row + 1; i <= rowCount; i++) {
									int rowWidth = 0;
									if (i != rowCount) {
										List<Bitmap> list = new ArrayList<Bitmap>();
										for (int j = position; j < rowGlyphs.length; j++) {
											Bitmap glyph = rowGlyphs[j];
											rowWidth += glyph.getWidth();
											if (rowWidth >= maxBitmapWidth) {
												rowGlyphMap.put(i, list);
												break;
											}
											position++;
											list.add(glyph);
										}
									} else {
										List<Bitmap> glyphList = new ArrayList<Bitmap>();
										for (int j = position; j < rowGlyphs.length; j++) {
											glyphList.add(rowGlyphs[j]);
										}
										List<Bitmap> glyphRemark = new ArrayList<Bitmap>();
										List<Bitmap> previousGlyphs = rowGlyphMap
												.get(i - 1);
										int previousRowLength = previousGlyphs
												.size();
										int currentRowLength = glyphList.size();
										int more = currentRowLength
												- previousRowLength;
										for (; more > 0; more--) {
											Bitmap remove = glyphList
													.remove(glyphList.size() - 1);
											glyphRemark.add(0, remove);
										}

										rowGlyphMap.put(i, glyphList);
										if (glyphRemark.size() > 0) {
											// remark row
											rowGlyphMap.put(i + 1, glyphRemark);
										}
									}
								}
							} else if (rowTotalLen == maxBitmapWidth) {
								longestWidth = maxBitmapWidth > longestWidth ? maxBitmapWidth
										: longestWidth;
								rowGlyphMap.put(1, Arrays.asList(rowGlyphs));
							} else {
								// 输入的内容就在一行(按回车输入的除外),不用换行
								longestWidth = rowTotalLen;
								rowGlyphMap.put(1, Arrays.asList(rowGlyphs));
							}
						}

						// Rows are read back by key from 1 to totalRow, so the keys must run from
						// 1 without gaps.
						int totalRow = rowGlyphMap.size();
						// Each row is glyphSize high, with 4 px between rows: three rows of 52
						// give 3 * 52 + 2 * 4 = 164.
						int bitmapTotalHeight = totalRow * glyphSize
								+ (totalRow - 1) * lineSpacing;
						// A width of zero, as when the glyph widths add up to nothing, makes
						// createBitmap throw; the catch logs it and no 1002 message is sent.
						Bitmap resultBitmap = Bitmap.createBitmap(longestWidth,
								bitmapTotalHeight, Bitmap.Config.ARGB_8888);
						Canvas canvas = new Canvas(resultBitmap);
						for (int currentRow = -1, i = 1; i <= totalRow; i++) {
							currentRow++;
							List<Bitmap> list = rowGlyphMap.get(i);
							int rowTotalWidth = 0;
							for (Bitmap glyph : list) {
								rowTotalWidth += glyph.getWidth();
							}
							// Centres each row: a longest width of 480 and a row of 300 give an
							// offset of (480 - 300) / 2 = 90.
							if (rowTotalWidth < longestWidth)
								xOff = (longestWidth - rowTotalWidth) / 2;
							else
								xOff = 0;
							for (Bitmap glyph : list) {
								if (glyph != null) {
									if (!glyph.isRecycled()) {
										// Row i is drawn at y = (i - 1) * (glyphSize +
										// lineSpacing), the top of its slot.
										canvas.drawBitmap(glyph, xOff,
												currentRow
														* (glyphSize + lineSpacing),
												paint);
										canvas.save();
										xOff += glyph.getWidth();
										// Each row glyph is recycled right after it is drawn,
										// unless the drawer caches glyphs. A
										// glyph that is null or already recycled still advances x
										// by glyphSize, which keeps the spacing intact.
										if (!drawer.cacheGlyphs)
											glyph.recycle();
									} else
										xOff += glyphSize;
								} else
									xOff += glyphSize;
							}
						}

						// Recycles the whole-text glyphs unless the drawer keeps glyphs cached;
						// row glyphs were handled while drawing.
						if (!ColorFontManager.getInstance().getEntry(fontPath).cacheGlyphs) {
							for (int i = 0; i < glyphs.length; i++) {
								if (glyphs[i] != null) {
									if (!glyphs[i].isRecycled()) {
										glyphs[i].recycle();
										glyphs[i] = null;
									}
								}
							}
						}

						// The result bitmap is passed to the handler and is not recycled here.
						Message msg = Message.obtain();
						msg.what = 1002;
						msg.obj = resultBitmap;
						callbackHandler.sendMessage(msg);
					}
				} catch (Exception e) {
					// Any failure while drawing is only logged, and the handler receives no
					// message in that case.
					Logger.error("cyl", "绘制时出错:" + e.getMessage());
				}
			}
		});
		thread.start();
	}
}
