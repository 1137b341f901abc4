/*
 * Animates a string by showing a random substitute glyph at each position and revealing the real
 * characters one by one over a cycle of ticks, optionally capturing each tick as a frame and
 * encoding the frames into a looping GIF. A TickRunnable thread, started by the constructor, posts
 * message 101 to the handler about every 170 ms while timerActive is set and shotCount has not
 * passed maxTicks; render draws the state for the current shotCount. At the last tick render shows
 * the real text, may start GifEncodeThread, and a helper thread zeroes shotCount after 800 ms to
 * begin the next cycle. shotCount, recording and shootPending are shared between these threads;
 * initFrameCapturer must run before any recorded render, and start2 turns ticking on.
 */
package me.myfont.show.ui.dynamic;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import com.bumptech.glide.gifencoder.AnimatedGifEncoder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.myfont.show.ShowApplication;
import me.myfont.show.config.StoragePaths;
import me.myfont.show.util.BitmapUtils2;
import me.myfont.show.util.FileUtil;
import me.myfont.show.view.animatetext.HTextView;

public class TextShootGenerator {
    /**
     * Both arrays hold one index per character of text and are regenerated on every render.
     */
    private int[] glyphIndexes; //随机字体
    private int[] digitIndexes; //随机数字


    private char[] text;
    private HTextView textView;
    private FrameCapturer frameCapturer;
    private View targetView;
    private Handler handler;


    /**
     * Exactly 50 entries, matching the 1..49 index range used for glyphIndexes, so entry 0 is
     * never drawn.
     */
    private String[] chineseChars = {"鸡", "年", "吉", "祥", "如", "意", "心", "想", "事", "成",
                                     "财", "源", "广", "进", "梦", "中", "国", "家", "天", "下",
                                     "快", "乐", "人", "生", "和", "美", "道", "雅", "颂", "德",
                                     "风", "雨", "同", "舟", "至", "诚", "众", "灵", "秀", "字",
                                     "手", "迹", "方", "正", "圆", "妙", "语", "联", "珠", "长"
    };
    /**
     * generateRandomArray(0, 9, ...) yields 0..8, so "9" never appears as a substitute.
     */
    private String[] digits = {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9"};
    /**
     * Also 50 entries; the letters repeat every 15, so different positions can draw the same
     * glyph.
     */
    private String[] latinChars = {
            "a","b","C","d","e","f","g","h","i","j","k","l","M","z","Q",
            "a","b","C","d","e","f","g","h","i","j","k","l","M","z","Q",
            "a","b","C","d","e","f","g","h","i","j","k","l","M","z","Q",
            "a","b","C","d","s"};
    /**
     * Maps each character position to the tick at which it is revealed; insertion order keeps
     * positions 0..n-1 in sequence.
     */
    private LinkedHashMap<Integer, Integer> charDurations = new LinkedHashMap<Integer, Integer>(); //需要替换文字的时间长度
    /**
     * -1 means the position is still hidden; once revealed it holds the position itself.
     */
    private LinkedHashMap<Integer, Integer> replacedChars = new LinkedHashMap<Integer, Integer>(); //已经替换文字的位置
    /**
     * Keeps TickRunnable's loop alive; once false the loop and its thread end.
     */
    private boolean running = true;
    /**
     * While false, TickRunnable idles and shotCount does not advance.
     */
    private boolean timerActive = false;
    /**
     * Tick within the current cycle; raised by TickRunnable, zeroed by start2 and by the helper
     * thread after each cycle.
     */
    private int shotCount;
    private int elapsedTicks = 0;
    private int thumbHeight = 80;


    private int maxTicks = 12;
    private boolean recording = false;
    /**
     * Set only after a full cycle ends while recording, so capturing always begins at tick 0 of
     * the next cycle rather than mid-cycle.
     */
    private boolean shootPending = false;
    private String outputFileName = "";


    /**
     * The tick thread starts at once but only idles until start2 sets timerActive.
     */
    TextShootGenerator(String text, Handler handler, HTextView textView, View targetView) {
        this.text = text.toCharArray();
        this.handler = handler;
        this.textView = textView;
        this.targetView = targetView;
        //渲染文字
        new Thread(new TickRunnable()).start();
    }


    public String getOutputFileName() {
        return this.outputFileName;
    }

    private void resetRandomTables() {
        glyphIndexes = uniqueRandomIndexes(1, 50, text.length);
        digitIndexes = generateRandomArray(0, 9, text.length);
        charDurations.clear();
        replacedChars.clear();
        for (int i = 0; i < text.length; i++) {
            // Math.random() * 12 truncates to 0..11, plus 5 gives 5..16; a position drawn above
            // maxTicks still appears at the end because render shows the full text when shotCount
            // reaches maxTicks.
            int rand = (int) (Math.random() * maxTicks) + 5;
            charDurations.put(i, rand);
            replacedChars.put(i, -1);
        }
    }

    private int[] generateRandomArray(int nMin, int nMax, int count) {
        int[] result = new int[count];
        for (int i = 0; i < count; i++) {
            // nMax is exclusive: (0, 9) gives 0..8 and (1, 50) gives 1..49; values may repeat.
            result[i] = (int) (Math.random() * (nMax - nMin)) + nMin;
        }
        return result;
    }


    public void setText(String text) {
        // Only the characters change; the timing tables keep the old length until
        // resetRandomTables runs.
        this.text = text.toCharArray();
    }

    void setRecording(boolean rec) {
        recording = rec;
        // Each call picks a new name from the current epoch milliseconds followed by "_show.gif".
        outputFileName = System.currentTimeMillis() + "_show.gif";
    }


    void stop() {
        running = false;
        timerActive = false;
        textView.setText(String.valueOf(text));
    }

    void reset() {
        running = true;
        timerActive = false;
        resetRandomTables();
        textView.setText(String.valueOf(text));
    }

    /**
     * Begins a cycle from tick 0 with fresh random tables.
     */
    void start2() {
        resetRandomTables();
        shotCount = 0;
        running = true;
        timerActive = true;
    }


    /**
     * Returns null when count exceeds nMax - nMin. nMax is exclusive, so (1, 50) yields values
     * 1..49. The duplicate check scans the zero-filled array, which works only because nMin > 0
     * means a real value is never 0.
     */
    private int[] uniqueRandomIndexes(int nMin, int nMax, int count) {
        int[] result = null;
        if (count > nMax - nMin || nMax < nMin) {
            return result;
        }
        result = new int[count];
        int repeatIndex = 0;
        int data;
        // Retries until count distinct values are drawn; the closer count is to nMax - nMin, the
        // more draws are rejected.
        while (repeatIndex < count) {
            data = (int) (Math.random() * (nMax - nMin)) + nMin;
            boolean repeat = false;
            for (int i = 0; i < count; i++) {
                if (data == result[i]) {
                    repeat = true;
                    break;
                }
            }
            if (!repeat) {
                result[repeatIndex] = data;
                repeatIndex++;
            }
        }
        return result;
    }

    private boolean isDigits(String digi) {
        // 利用正则表达式判断字符串是否是数字
        Pattern pattern = Pattern.compile("[0-9]*");
        Matcher isNum = pattern.matcher(digi);
        return isNum.matches();
    }

    private boolean isLetters(String letter) {
        // 利用正则表达式判断字符串是否是字母
        String regex = "^[a-zA-Z]*";
        // ASCII letters only; Chinese characters fall through to the chineseChars branch.
        return Pattern.matches(regex, letter);
    }

    private boolean isPunctuation(String pun) {
        // matches() needs the whole input to be one character from this set; a space is not in it,
        // so a space gets a Chinese substitute.
        String regex = "[`~!@#$^&*()=|{}':;',\\[\\].<>/?~！@#￥……&*（）——|{}【】‘；：”“'。，、？]";
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(pun);
        return m.matches();
    }

    /**
     * Builds the scrambled string afresh on every call and then restores revealed positions, so
     * what is shown depends only on shotCount and the tables. For one-character text "好" with
     * duration 7, ticks 0..6 show a random Chinese glyph and tick 7 onward shows "好".
     */
    void render() {
        StringBuilder stringBuilder = new StringBuilder();
        // Indexes 1..49 stay inside the 50-entry chineseChars and latinChars tables. Text of more
        // than 49 characters falls back to indexes that may repeat.
        glyphIndexes = uniqueRandomIndexes(1, 50, text.length);
        if (glyphIndexes == null) {
            glyphIndexes = generateRandomArray(1, 50, text.length);
        }
        digitIndexes = generateRandomArray(0, 9, text.length);
        for (int i = 0; i < text.length; i++) {
            // Newlines are kept so the line layout matches the real text.
            if (String.valueOf(text[i]).equals("\n")) {
                stringBuilder.append("\n");
            } else if (isDigits(String.valueOf(text[i]))) {
                Log.e("aaa", "text:" + text[i]+"_"+i);
                stringBuilder.append(digits[digitIndexes[i]]);
            } else if (isLetters(String.valueOf(text[i])) || isPunctuation(String.valueOf(text[i]))) {
                stringBuilder.append(latinChars[glyphIndexes[i]]);
            } else {
                stringBuilder.append(chineseChars[glyphIndexes[i]]);
            }
        }
        String p5 = stringBuilder.toString();
        // Reveals only the first position, in order, whose tick equals shotCount; because of the
        // break, two positions sharing a tick yield a single reveal.
        for (int i : charDurations.keySet()) {
            int duration = charDurations.get(i);
            if (shotCount == duration) {
                if (i != -1&&i<p5.length()) {
                    // String.replace(char, char) swaps every occurrence of that glyph, so other
                    // positions that drew the same substitute also turn into text[i].
                    p5 = p5.replace(p5.charAt(i), text[i]);
                    replacedChars.put(i, i);
                }
                break;
            }
        }
        // p5 was rebuilt with new random glyphs, so every earlier reveal must be applied again.
        for (int i : replacedChars.keySet()) {
            if (replacedChars.get(i) != -1) {
                p5 = p5.replace(p5.charAt(i), text[i]);
            }
        }
        Log.e("aaa", "res:" + p5 + "_" + shotCount);
        textView.setAdaptText(p5);
        if (recording && shootPending) {
            frameCapturer.capture(targetView, textView);
        }
        // At the final tick the real text is shown and, if recording, one last frame is captured
        // before encoding starts.
        if (shotCount == maxTicks) {
            textView.setAdaptText(String.valueOf(text));
            if (recording && shootPending && shotCount == maxTicks) {
                frameCapturer.capture(targetView, textView);
                startEncoding();
                shootPending = false;
                // Clearing both flags stops further captures, and the helper thread below then
                // leaves shootPending false as well.
                recording = false;
            }
            // Runs off the calling thread so the 800 ms pause does not block it; meanwhile
            // shotCount stays at or past maxTicks, so TickRunnable sends nothing and the full text
            // stays visible.
            new Thread() {
                @Override
                public void run() {
                    try {
                        resetRandomTables();
                        Thread.sleep(800);
                        shotCount = 0;
                        elapsedTicks = -1;
                        if (recording) shootPending = true;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }.start();
        }
    }


    void initFrameCapturer() {
        // Replaces any earlier capturer and so drops its frames; frameCapturer is null until this
        // runs.
        frameCapturer = new FrameCapturer();
    }


    class TickRunnable implements Runnable {
        @Override
        public void run() {
            while (running) {
                // Messages go out for shotCount 0 through maxTicks, up to 13 per cycle, and
                // shotCount advances only after the 170 ms sleep.
                if (shotCount < maxTicks + 1 && timerActive) {
                    handler.sendEmptyMessage(101);
                    try {
                        Thread.sleep(120 + 50);
                        shotCount++;
                        elapsedTicks++;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } else {
                    // Idle between cycles without spinning a core.
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }


    /**
     * Alternative capture loop: once a recording cycle reaches maxTicks it takes maxTicks + 1
     * frames 190 ms apart and starts encoding; i stays at maxTicks + 1, so the outer loop then
     * ends and each instance runs only once.
     */
    class ShootRunnable implements Runnable {
        private int i = 0;

        @Override
        public void run() {
            while (i < maxTicks) {
                if (recording && shootPending && shotCount == maxTicks) {
                    while (i <= maxTicks) {
                        Log.e("aaa", "shoot::" + i);
                        try {
                            Thread.sleep(120 + 70);
                            frameCapturer.capture(targetView, textView);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        i++;
                    }
                    startEncoding();
                }
            }
        }
    }

    private void startEncoding() {
        new GifEncodeThread().start();
    }


    private class GifEncodeThread extends Thread {
        @Override
        public void run() {
            File dir = new File(StoragePaths.shareThumbJpegDir + "/tmep");
            if (!dir.exists()) dir.mkdirs();
            File file = new File(dir, outputFileName);
            // Any earlier file with the same name is deleted so the new GIF starts empty.
            if (file.exists()) file.delete();
            try {
                FileOutputStream fileOutputStream = new FileOutputStream(file);
                AnimatedGifEncoder animatedGifEncoder = new AnimatedGifEncoder();
                animatedGifEncoder.start(fileOutputStream);
                // 8 frames per second gives 125 ms per frame; setRepeat(0) makes the GIF loop
                // forever.
                animatedGifEncoder.setFrameRate(8.0f);
                animatedGifEncoder.setRepeat(0);
                animatedGifEncoder.setQuality(5);
                if (!ShowApplication.isFirstLaunch) {
                    // Colour value 0 is marked transparent, matching the ARGB_4444 canvas that
                    // stays empty around the text in this mode.
                    animatedGifEncoder.setTransparent(0);
                }
                List<Integer> heights = new ArrayList<>();
                List<Integer> widths = new ArrayList<>();
                for (int n = 0; n < frameCapturer.getTextFrames().size(); n++) {
                    Bitmap bitmap = frameCapturer.getTextFrames().get(n);
                    int h = bitmap.getHeight();
                    int w = bitmap.getWidth();
                    heights.add(h);
                    widths.add(w);
                    Log.e("aaa", "h:" + h + "_" + w);
                }
                // After sorting, the last elements are the largest width and height, which may
                // come from different frames.
                Collections.sort(heights);
                Collections.sort(widths);
                for (int n = 0; n < frameCapturer.getTextFrames().size(); n++) {
                    Bitmap bitmap = frameCapturer.getTextFrames().get(n);
                    Bitmap newBitmap = null;
                    Canvas canvas = null;
                    if (ShowApplication.isFirstLaunch) {
                        newBitmap = Bitmap.createBitmap(widths.get(widths.size() - 1), heights.get(heights.size() - 1), Bitmap.Config.RGB_565);
                        canvas = new Canvas(newBitmap);
                        // Pairs text frame n with view frame n, so both lists must have the same
                        // length and order.
                        Bitmap bmcc = frameCapturer.getViewFrames().get(n);
                        Bitmap bmm = Bitmap.createScaledBitmap(bmcc, widths.get(widths.size() - 1), heights.get(heights.size() - 1), true);
                        ByteArrayOutputStream bos = new ByteArrayOutputStream();
                        bmm.compress(Bitmap.CompressFormat.JPEG, 20, bos);
                        byte[] bytes = bos.toByteArray();
                        Bitmap mm = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                        canvas.drawBitmap(mm, 0, 0, null);
                    } else {
                        newBitmap = Bitmap.createBitmap(widths.get(widths.size() - 1), heights.get(heights.size() - 1), Bitmap.Config.ARGB_4444);
                        canvas = new Canvas(newBitmap);
                    }
                    // Centres each frame: on a 300x120 canvas a 280x100 frame is drawn at (10,
                    // 10).
                    canvas.drawBitmap(bitmap, (widths.get(widths.size() - 1) - bitmap.getWidth()) / 2,
                            (heights.get(heights.size() - 1) - bitmap.getHeight()) / 2, null);
                    animatedGifEncoder.addFrame(newBitmap);
                    if (n == frameCapturer.getTextFrames().size() - 1) {
                        // The last frame is added six times in all, so at 8 frames per second the
                        // final text holds for 750 ms before the loop restarts.
                        for (int j = 0; j < 5; j++) {
                            animatedGifEncoder.addFrame(newBitmap);
                        }
                    }
                }
                Log.e("aaa", "sort" + heights.get(0));
                Bitmap bitmap = frameCapturer.getTextFrames().get(frameCapturer.getTextFrames().size() - 1);
                // Thumbnail is always 100x80, whatever the frame's aspect ratio.
                Bitmap cliped = Bitmap.createScaledBitmap(bitmap, 100, 80, true);
                BitmapUtils2.saveJpegToPath(cliped, FileUtil.prepareFile(StoragePaths.shareThumbPath));
                cliped.recycle();
                animatedGifEncoder.finish();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Message 1000 is sent whether encoding worked or not; with no captured frames
            // heights.get(0) throws, the exception is only printed, and this line still runs.
            handler.sendEmptyMessage(1000);
        }
    }
}
