/*
 * Robolectric tests of FullScreenViewActivity: each test writes a small PDF into a temporary
 * folder, starts the activity with that path in the media_path extra, and waits until the pager
 * holds a viewer or a toast appears. Helpers then reach into the view tree: the DocumentReaderView
 * sits inside the pager's first child, and the TouchPaintDrawView sits inside the paint overlay.
 * Private drawing fields are read by reflection. Strokes are made by dispatching down, move and up
 * events, and counted by drawing one frame onto a Canvas subclass that tallies drawPath calls.
 * open sets the activity field, so every helper except pdf needs open to have run first.
 */
package com.selmeria.popkorn.gujarati.ebook;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.artifex.mupdf.view.DocumentReaderView;
import com.selmeria.popkorn.gujarati.R;
import com.selmeria.popkorn.gujarati.TestSupport;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FullScreenViewActivityTest {

    /**
     * A fresh root for each test; pdf puts books under a PkGujarati subfolder of it, and the
     * missing-file test builds its path there as well.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Set by open and used by every helper that looks up views; when a test opens twice, the later
     * activity replaces the earlier one here.
     */
    private FullScreenViewActivity activity;

    /** A minimal PDF with the given number of page objects. */
    private File pdf(int pages) throws Exception {
        StringBuilder kids = new StringBuilder();
        StringBuilder objects = new StringBuilder();
        // Objects 1 and 2 are the catalog and the page tree, so page i gets object number i + 3;
        // for pages = 3 the Kids array reads "3 0 R 4 0 R 5 0 R " and Count is 3.
        for (int i = 0; i < pages; i++) {
            kids.append(i + 3).append(" 0 R ");
            objects.append(i + 3).append(" 0 obj\n<< /Type /Page /Parent 2 0 R /MediaBox [0 0 200 200] >>\nendobj\n");
        }
        // The text holds a header, the numbered objects and a trailer whose Root points at object
        // 1, with no cross-reference section.
        String text = "%PDF-1.4\n1 0 obj\n<< /Type /Catalog /Pages 2 0 R >>\nendobj\n"
                + "2 0 obj\n<< /Type /Pages /Kids [" + kids + "] /Count " + pages + " >>\nendobj\n"
                + objects + "trailer\n<< /Root 1 0 R >>\n%%EOF\n";
        // newFolder throws if the folder already exists, so pdf can be called only once per test,
        // and every test here calls it at most once.
        File file = new File(tmp.newFolder("PkGujarati"), "book.pdf");
        // ISO-8859-1 writes one byte per character, so the file's bytes match the string exactly.
        Files.write(file.toPath(), text.getBytes(StandardCharsets.ISO_8859_1));
        return file;
    }

    /** Starts the viewer as the Junior/Senior screens do and waits for the BackgroundTask's result. */
    private ViewGroup open(String path) throws Exception {
        Intent intent = new Intent(TestSupport.app(), FullScreenViewActivity.class).putExtra("media_path", path);
        // setup drives create, start, resume and visible, so the activity's loading work has begun
        // by the time get returns.
        activity = Robolectric.buildActivity(FullScreenViewActivity.class, intent).setup().get();
        ViewGroup pager = activity.findViewById(R.id.pager_pdf);
        // Either outcome ends the wait, so callers tell success from failure afterwards by the
        // pager's child count and the latest toast.
        TestSupport.waitFor(() -> pager.getChildCount() > 0 || ShadowToast.getTextOfLatestToast() != null);
        return pager;
    }

    private DocumentReaderView docView(ViewGroup pager) {
        // The viewer is one level down: the pager's first child is a container whose first child
        // is the DocumentReaderView; on an empty pager getChildAt returns null and the cast fails.
        return (DocumentReaderView) ((ViewGroup) pager.getChildAt(0)).getChildAt(0);
    }

    private TouchPaintDrawView drawView() {
        // The drawing view is the first child of the paint overlay layout.
        return (TouchPaintDrawView) ((ViewGroup) activity.findViewById(R.id.paint_linear_layout)).getChildAt(0);
    }

    private Object field(String name) throws Exception {
        // getDeclaredField sees only fields declared on TouchPaintDrawView itself, and a renamed
        // field makes it throw NoSuchFieldException.
        Field f = TouchPaintDrawView.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(drawView());
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    /** The tool whose layout shows the selection colour; the others are cleared. */
    private void assertSelected(int selected, int... others) {
        // The selection colour is read from resources, so the check follows the app's own value;
        // every other layout must have a ColorDrawable of colour 0, and any other background type
        // breaks the cast.
        int mark = activity.getResources().getColor(R.color.dark_yellow2);
        assertEquals(mark, ((ColorDrawable) activity.findViewById(selected).getBackground()).getColor());
        for (int id : others) {
            assertEquals(0, ((ColorDrawable) activity.findViewById(id).getBackground()).getColor());
        }
    }

    private int penAlpha() throws Exception {
        // parseColor gives alpha 0xFF for a six-digit code, so pen codes read 0xFF, while an
        // eight-digit highlighter code such as #80DF2E26 reads 0x80.
        return Color.alpha(Color.parseColor((String) field("color_code")));
    }

    private void stroke() {
        // All three events share one down time, and their event times step by 10 ms, so they form
        // one gesture from (10,10) to (60,40).
        long t = SystemClock.uptimeMillis();
        View view = drawView();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 60, 40, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 60, 40, 0));
    }

    /** Strokes the next frame draws, the stroke in progress left out (so none after a delete). */
    private int strokes() {
        // Starts at -1 so that the single drawPath call for the stroke in progress is not counted:
        // one finished stroke gives two calls and a result of 1.
        int[] drawn = {-1};
        // The anonymous Canvas has no bitmap, and only drawPath is overridden; other draw calls go
        // to Canvas itself.
        drawView().draw(new Canvas() {
            @Override
            public void drawPath(Path path, Paint paint) {
                drawn[0]++;
            }
        });
        return drawn[0];
    }

    @Test
    public void opensThePdfTurnsPagesAndDrawsWithTheTools() throws Exception {
        File book = pdf(3);
        ViewGroup pager = open(book.getAbsolutePath());
        // The latest dialog is the loading dialog; it must carry the wait message and be dismissed
        // once the viewer is in place.
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals("Please wait content is being loaded...", shadowOf(progress).getMessage().toString());
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals(1, pager.getChildCount());
        assertFalse(progress.isShowing());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR, activity.getRequestedOrientation());
        // decrypted (copied through) into the cache folder
        File copy = new File(activity.getCacheDir(), book.getAbsolutePath());
        // The copy lives at the cache directory with the book's absolute path appended beneath it,
        // and must match the source byte for byte.
        assertArrayEquals(Files.readAllBytes(book.toPath()), Files.readAllBytes(copy.toPath()));
        assertEquals("Total Page :: 3", ((TextView) activity.findViewById(R.id.totalpage)).getText().toString());
        EditText pageBox = activity.findViewById(R.id.pageno);
        assertEquals(View.VISIBLE, pageBox.getVisibility());

        DocumentReaderView docView = docView(pager);
        assertEquals(0, docView.getCurrentPage());
        // The page box counts from 1 and the viewer counts from 0, so typing 2 moves to index 1.
        pageBox.setText("2");
        assertEquals(1, docView.getCurrentPage());
        // The viewer's first child is the page view, whose text is the one-based page label.
        assertEquals("Page 2", ((TextView) docView.getChildAt(0)).getText().toString());

        View overlay = activity.findViewById(R.id.paint_linear_layout);
        assertEquals(View.GONE, overlay.getVisibility());
        // Picking a brush shows the hidden overlay, marks only that colour's layout, and sets the
        // pen code.
        click(R.id.btn_blue_brush);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        assertSelected(R.id.blue_layout, R.id.red_layout, R.id.yellow_layout, R.id.black_layout);
        assertEquals("#04309B", field("color_code"));
        stroke();
        assertEquals(1, strokes());

        // Delete removes every stroke and clears the colour mark, but leaves the overlay showing.
        click(R.id.btn_delete);
        assertEquals(0, strokes());
        assertEquals(View.VISIBLE, overlay.getVisibility());
        assertEquals(0, ((ColorDrawable) activity.findViewById(R.id.blue_layout).getBackground()).getColor());

        click(R.id.btn_black_brush);
        stroke();
        assertEquals(1, strokes());
        // close_layout1 clears the strokes and hides the overlay in one click.
        click(R.id.close_layout1);
        assertEquals(0, strokes());
        assertEquals(View.GONE, overlay.getVisibility());
    }

    @Test
    public void pageBoxStaysWithinTheDocument() throws Exception {
        ViewGroup pager = open(pdf(3).getAbsolutePath());
        DocumentReaderView docView = docView(pager);
        EditText pageBox = activity.findViewById(R.id.pageno);

        pageBox.setText("4"); // one past the end
        // With 3 pages, any number above 3 lands on the last page, index 2.
        assertEquals(2, docView.getCurrentPage());
        pageBox.setText("1");
        assertEquals(0, docView.getCurrentPage());
        pageBox.setText("250");
        assertEquals(2, docView.getCurrentPage());
        pageBox.setText("0"); // no page 0: stays
        assertEquals(2, docView.getCurrentPage());

        // the keyboard's Done takes the same bounds (after the page was turned by a swipe)
        pageBox.setText("4");
        // The swipe back to index 0 leaves the box still reading 4, so Done has to read the text
        // again and clamp it to index 2.
        docView.setDisplayedViewIndex(0);
        pageBox.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(2, docView.getCurrentPage());
    }

    @Test
    public void rotationShowsOneViewerOfTheDecryptedCopy() throws Exception {
        File book = pdf(3);
        ViewGroup pager = open(book.getAbsolutePath());
        Configuration landscape = new Configuration(activity.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // The activity handles the change itself, and must end with exactly one viewer rather than
        // adding a second.
        activity.onConfigurationChanged(landscape);
        assertEquals(1, pager.getChildCount());

        // the viewer opens the decrypted copy, not the original it was made from
        assertTrue(book.delete());
        // With the source deleted, the viewer can only come from the cached copy, so no toast
        // appears and the viewer still has three pages.
        activity.onConfigurationChanged(landscape);
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals(1, pager.getChildCount());
        assertEquals(3, docView(pager).getAdapter().getCount());
    }

    /** The colour the overlay paints under its strokes. */
    private int canvasColour() {
        // Starts at 1, which differs from Color.TRANSPARENT (0), so the first check fails if
        // drawColor is never called; if it is called more than once, the last colour wins.
        int[] drawn = {1};
        drawView().draw(new Canvas() {
            @Override
            public void drawColor(int color) {
                drawn[0] = color;
            }
        });
        return drawn[0];
    }

    @Test
    public void theOverlayStartsClearAndDrawsAChosenCanvasColour() throws Exception {
        open(pdf(1).getAbsolutePath());
        assertEquals(Color.TRANSPARENT, canvasColour());
        // changeCanvasColor stores its pick in canvas_color_code; the test requires only that the
        // colour is fully opaque and that it is the colour drawn next.
        drawView().changeCanvasColor();
        int chosen = Color.parseColor((String) field("canvas_color_code"));
        assertEquals(0xFF, Color.alpha(chosen));
        assertEquals(chosen, canvasColour());
    }

    @Test
    public void highlighterAndPenSwitchTheChosenColour() throws Exception {
        open(pdf(2).getAbsolutePath());

        click(R.id.btn_highlighter); // red is the colour at start
        assertSelected(R.id.highlighter_layout, R.id.pen_layout);
        // The highlighter prefixes the current colour's code with 80, half alpha, and widens the
        // stroke to 30.
        assertEquals("#80DF2E26", field("color_code"));
        assertEquals(0x80, penAlpha());
        assertEquals(30f, (Float) field("strokes_width"), 0f);

        // A colour picked while the highlighter is on keeps the 80 prefix.
        click(R.id.btn_yellow_brush);
        assertSelected(R.id.yellow_layout, R.id.red_layout, R.id.blue_layout, R.id.black_layout);
        assertEquals("#80FFFF01", field("color_code"));

        // Switching to pen drops the prefix and narrows the width to 6, keeping the colour.
        click(R.id.btn_pen);
        assertSelected(R.id.pen_layout, R.id.highlighter_layout);
        assertEquals("#FFFF01", field("color_code"));
        assertEquals(0xFF, penAlpha());
        assertEquals(6f, (Float) field("strokes_width"), 0f);

        click(R.id.btn_red_brush);
        assertSelected(R.id.red_layout, R.id.yellow_layout, R.id.blue_layout, R.id.black_layout);
        assertEquals("#DF2E26", field("color_code"));
        click(R.id.btn_highlighter);
        assertEquals("#80DF2E26", field("color_code"));

        // after delete the colours draw as pen again
        click(R.id.btn_delete);
        // Black after delete gives the plain six-digit code, so delete returns the tool to pen.
        click(R.id.btn_black_brush);
        assertEquals("#000000", field("color_code"));
    }

    @Test
    public void missingOrBrokenFileShowsAProblemAndNoViewer() throws Exception {
        // A path under the temporary root that is never created, so the file does not exist.
        ViewGroup pager = open(new File(tmp.getRoot(), "PkGujarati/none.pdf").getAbsolutePath());
        assertEquals("Problem with File", ShadowToast.getTextOfLatestToast());
        assertEquals(0, pager.getChildCount());
        // The loading dialog is dismissed on failure too, and the activity stays open.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(activity.isFinishing());

        // The toast is reset so the next check sees only the new one; the first activity is
        // finished before open replaces the activity field.
        ShadowToast.reset();
        activity.finish();
        // Made directly in the temporary root rather than under PkGujarati, and filled with text
        // that is not a PDF.
        File notPdf = tmp.newFile("notes.pdf");
        Files.write(notPdf.toPath(), "plain text".getBytes(StandardCharsets.ISO_8859_1));
        pager = open(notPdf.getAbsolutePath());
        // MuPDF cannot open it: a "Problem ..." toast (the text of the failure), no viewer
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Problem"));
        assertEquals(0, pager.getChildCount());
        assertFalse(activity.isFinishing());
    }
}
