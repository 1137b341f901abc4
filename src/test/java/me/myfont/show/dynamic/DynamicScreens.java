package me.myfont.show.dynamic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.bumptech.glide.gifdecoder.GifHeader;
import com.bumptech.glide.gifdecoder.GifHeaderParser;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import me.myfont.show.AppTestSupport;
import me.myfont.show.R;
import me.myfont.show.ui.dynamic.DynamicActivity;
import me.myfont.show.ui.dynamic.DynamicTextEditActivity;
import me.myfont.show.ui.notepaper.NotepaperShareActivity;
import me.myfont.show.view.LineColorPicker.LineColorPicker;
import me.myfont.show.view.animatetext.HTextView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

/** Drives the dynamic-text screens as a person does. */
final class DynamicScreens {

    private DynamicScreens() {
    }

    /**
     * Frames are drawn on the main thread's clock: the scroll effect repeats for ever, and an
     * unpaused choreographer moves the clock on with every frame it draws inside one idle.
     */
    static void framesOnTheClock() {
        // While paused, frames are drawn only as runFor moves the main looper's clock. The endless
        // scroll effect then cannot push the clock on by itself. Must be set before a screen
        // opens.
        ShadowChoreographer.setPaused(true);
    }

    /** The screen opened by the intent, once its opening picture has faded and the panels show. */
    static ActivityController<DynamicActivity> open(Intent intent) {
        ActivityController<DynamicActivity> screen = Robolectric.buildActivity(DynamicActivity.class, intent).setup();
        View panels = screen.get().findViewById(R.id.activity_dynamic_bg);
        // The panels show only once the opening picture has faded. The extra 300 ms lets the first
        // layout settle.
        AppTestSupport.waitUntil(() -> panels.getVisibility() == View.VISIBLE);
        AppTestSupport.runFor(Duration.ofMillis(300));
        return screen;
    }

    static HTextView text(Activity screen) {
        return screen.findViewById(R.id.activity_dynamic_show_text_rl);
    }

    /** Taps the screen's add-text button; the editor's intent it starts. */
    static Intent openEditor(DynamicActivity screen) {
        AppTestSupport.tap(screen.findViewById(R.id.activity_dynamic_add_text_edit_tv));
        // The editor is started for a result, so it is read from the for-result queue and not from
        // getNextStartedActivity.
        Intent edit = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(DynamicTextEditActivity.class.getName(), edit.getComponent().getClassName());
        return edit;
    }

    /** Types the text in the editor and taps complete; the editor's answer goes back to the screen. */
    static void enterText(DynamicActivity screen, String text) {
        Intent edit = openEditor(screen);
        DynamicTextEditActivity editor = Robolectric.buildActivity(DynamicTextEditActivity.class, edit).setup().get();
        EditText field = editor.findViewById(R.id.dynamic_text_edit_et);
        field.setText(text);
        AppTestSupport.tap(editor.findViewById(R.id.title_right_rl));
        AppTestSupport.runFor(Duration.ofMillis(200));
        assertTrue(editor.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        // The editor's result is handed to the screen here, with the same intent the screen
        // started it with.
        shadowOf(screen).receiveResult(edit, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
        AppTestSupport.runFor(Duration.ofMillis(300));
    }

    /** Taps the animation of the given place in the strip (0: scroll, 1: typing, 2: flash). */
    static void chooseAnimation(DynamicActivity screen, int place) {
        RecyclerView strip = screen.findViewById(R.id.fragment_dynamic_anim_rv);
        // place must be one of the strip's laid-out children.
        AppTestSupport.tap(strip.getChildAt(place));
        AppTestSupport.runFor(Duration.ofMillis(100));
    }

    /** Taps share and waits for the share page it opens; earlier started screens are passed over. */
    static Intent share(DynamicActivity screen) {
        AppTestSupport.tap(screen.findViewById(R.id.title_right_rl));
        Intent[] found = new Intent[1];
        AppTestSupport.waitUntil(() -> {
            Intent next;
            // Drains the whole queue on each check. Other started screens are dropped, and the
            // last share intent found is kept.
            while ((next = shadowOf(screen).getNextStartedActivity()) != null) {
                if (NotepaperShareActivity.class.getName().equals(next.getComponent().getClassName())) {
                    found[0] = next;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    static GifHeader gifHeader(String path) throws IOException {
        GifHeaderParser parser = new GifHeaderParser();
        parser.setData(Files.readAllBytes(Paths.get(path)));
        return parser.parseHeader();
    }

    /** A tap, then a moment: a second tap at the very same time is not taken. */
    static void press(View view) {
        AppTestSupport.tap(view);
        AppTestSupport.runFor(Duration.ofMillis(100));
    }

    /** A finger's tap on the picker's colour cell of the given index. */
    static void pick(LineColorPicker picker, int cell) {
        // Centre of the cell. For example, with 7 colours across 700 px, cell 2 is at x = 700 ×
        // 2.5 / 7 = 250.
        float x = picker.getWidth() * (cell + 0.5f) / picker.getColors().length;
        float y = picker.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        picker.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // Both events share one down time, and the up comes 50 ms after it, as in a short tap.
        picker.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }
}
