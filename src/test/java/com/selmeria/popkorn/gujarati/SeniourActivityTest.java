/*
 * Tests the senior screen with the helpers of JuniourActivityTest: it resets state, opens the
 * activity under its title string, taps ebook buttons to check downloads, and taps game buttons to
 * check topic launches.
 */
package com.selmeria.popkorn.gujarati;

import com.selmeria.popkorn.gujarati.storage.StorageUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static com.selmeria.popkorn.gujarati.JuniourActivityTest.assertDownload;
import static com.selmeria.popkorn.gujarati.JuniourActivityTest.assertTopic;
import static com.selmeria.popkorn.gujarati.JuniourActivityTest.assertUnwritableCardLeavesTheBookDownloadable;
import static com.selmeria.popkorn.gujarati.JuniourActivityTest.file;
import static com.selmeria.popkorn.gujarati.JuniourActivityTest.open;
import static com.selmeria.popkorn.gujarati.JuniourActivityTest.tapEbook;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class SeniourActivityTest {

    @Test
    public void ebookVideoAndGameButtonsOfTheSeniorScreen() throws Exception {
        JuniourActivityTest.reset();
        SeniourActivity activity = open(SeniourActivity.class, R.string.senior_kg_text);
        String internal = StorageUtil.getInternalStoragePath() + "PkGujarati/";

        // A missing book returns null from the tap and starts a download into
        // internal/PkGujarati/, which assertDownload then checks.
        assertNull(tapEbook(activity, R.id.btn_level_02_math));
        assertDownload(activity, "maths_sr_kg_demo.pdf", internal);
        // A second tap while that download is still in progress starts nothing and only shows the
        // toast.
        assertNull(tapEbook(activity, R.id.btn_level_02_math));
        assertEquals("Downloading is already in Progress", ShadowToast.getTextOfLatestToast());
        // Creating the English book beforehand makes its tap return the local path instead of
        // downloading.
        file(internal + "english_sr_kg_demo.pdf");
        assertEquals(internal + "english_sr_kg_demo.pdf", tapEbook(activity, R.id.btn_level_02_english));

        // Topic titles are expected to begin with the screen title followed by " -> ".
        String senior = activity.getString(R.string.senior_kg_text) + " -> ";
        assertTopic(activity, R.id.btn_level_02_english_game, true, 2443, 271, senior + "My 2nd step to english");
        assertTopic(activity, R.id.btn_level_02_math_play, false, 2441, 270, senior + activity.getString(R.string.maths_text));
    }

    @Test
    public void ebookOnAnUnwritableCardCanBeDownloadedOnceInternalIsChosen() throws Exception {
        JuniourActivityTest.reset();
        SeniourActivity activity = open(SeniourActivity.class, R.string.senior_kg_text);
        // The same scenario as the junior screen, run here with the senior maths book.
        assertUnwritableCardLeavesTheBookDownloadable(activity, R.id.btn_level_02_math, "maths_sr_kg_demo.pdf");
    }
}
