/*
 * Robolectric tests of the BalBhavan screen, built on the static helpers of JuniourActivityTest:
 * an e-book button either opens the viewer on a PDF already in internal storage or starts its
 * download, and a play button opens TopicActivity with the chapter statics set.
 */
package com.selmeria.popkorn.gujarati;

import com.selmeria.popkorn.gujarati.storage.StorageUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.selmeria.popkorn.gujarati.JuniourActivityTest.assertDownload;
import static com.selmeria.popkorn.gujarati.JuniourActivityTest.assertTopic;
import static com.selmeria.popkorn.gujarati.JuniourActivityTest.assertUnwritableCardLeavesTheBookDownloadable;
import static com.selmeria.popkorn.gujarati.JuniourActivityTest.file;
import static com.selmeria.popkorn.gujarati.JuniourActivityTest.open;
import static com.selmeria.popkorn.gujarati.JuniourActivityTest.tapEbook;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** BalBhavanActivity is declared but nothing in the app starts it: it is started directly. */
@RunWith(RobolectricTestRunner.class)
public class BalBhavanActivityTest {

    @Test
    public void ebookAndVideoButtonsOfTheBalBhavanScreen() throws Exception {
        // This class has no @Before, so each test calls reset itself to get the permissions,
        // cleared statics and internal storage choice that the helpers expect.
        JuniourActivityTest.reset();
        BalBhavanActivity activity = open(BalBhavanActivity.class, R.string.balbhavan_text);
        String internal = StorageUtil.getInternalStoragePath() + "PkGujarati/";

        // No pa pa pagali demo exists yet, so no viewer opens and the tap starts the download;
        // once the sarjan demo is written, its tap opens the viewer on exactly that path.
        assertNull(tapEbook(activity, R.id.btn_level_02_pa_pa_pagali));
        assertDownload(activity, "pa_pa_pagali_balbhavan_demo.pdf", internal);
        file(internal + "chalo_sarjan_balbhavan_demo.pdf");
        assertEquals(internal + "chalo_sarjan_balbhavan_demo.pdf", tapEbook(activity, R.id.btn_level_02_sarjan_kariye));

        // after a game button elsewhere, both still open the videos
        AppConstant.IsGame = true;
        // IsGame is set to true before each tap so that the expected false shows the button clears
        // it; chapters 2466 and 2467 go with subject-standard ids 273 and 274.
        assertTopic(activity, R.id.btn_level_02_sarjan_kariye_play, false, 2466, 273, "BALBHAVAN -> CHALO SARJAN KAYIYE");
        AppConstant.IsGame = true;
        assertTopic(activity, R.id.btn_level_02_pa_pa_pagali_play, false, 2467, 274, "BALBHAVAN -> Pa pa pagli");
    }

    @Test
    public void ebookOnAnUnwritableCardCanBeDownloadedOnceInternalIsChosen() throws Exception {
        JuniourActivityTest.reset();
        BalBhavanActivity activity = open(BalBhavanActivity.class, R.string.balbhavan_text);
        // The shared helper checks the same two-step card scenario that JuniourActivityTest runs
        // for its maths button.
        assertUnwritableCardLeavesTheBookDownloadable(activity, R.id.btn_level_02_pa_pa_pagali, "pa_pa_pagali_balbhavan_demo.pdf");
    }
}
