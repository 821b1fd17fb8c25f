/*
 * Builds the card a user would type from plain 20-digit codes by running ContentActivation's
 * decode backwards with LookUpTable and Jumbling. It then checks that decoding returns the plain
 * digits for all 100 pairs of table rows, and that the sample card's fields come out right.
 */
package com.selmeria.registration;

import com.selmeria.popkorn.gujarati.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ContentActivationTest {

    /** The plain digits of a made-up card: product 034, subjects 000263, validity 365. */
    public static final String PLAIN = "03400002633654567892";

    /**
     * The card a user would type for these plain digits: the decode of ContentActivation run
     * backwards with the shipped tables (Jumbling row = digit 12, LookUpTable row = digit 19).
     */
    public static String card(String plain) {
        // The substitution row is plain digit 19: for PLAIN that is 2, so position 1, holding '3',
        // becomes lookup[3] of row 2.
        char[] lookup = new LookUpTable().getLookup(plain.charAt(19) - '0');
        char[] jumbled = plain.toCharArray();
        // Positions 12 and 19 are never substituted, so both row digits stay as they are.
        for (int p : new int[]{1, 3, 5, 7, 9, 11, 13, 16, 17}) {
            jumbled[p] = lookup[plain.charAt(p) - '0'];
        }
        int[] order = new Jumbling().getJumbalingArray(plain.charAt(12) - '0');
        char[] card = new char[20];
        for (int i = 0; i < 20; i++) {
            // Card position i takes the substituted char at order[i], where order is the Jumbling
            // row named by digit 12 (5 for PLAIN).
            card[i] = jumbled[order[i]];
        }
        return new String(card);
    }

    @Before
    public void setUp() {
        UserPublicData.getInstance().setInternalDataBase(null);
        IdealLicense.initialization(TestSupport.app(), "");
    }

    private ContentActivation activation(String card, ActivationService service) throws Exception {
        return new ContentActivation(TestSupport.app(), card,
                UserPublicData.getInstance().getInternalDataBase(), service);
    }

    @Test
    public void madeUpCardsDecodeWithEveryTableRow() throws Exception {
        // Only digits 12 and 19 vary, each over 0 to 9; the card is the assertion message, so a
        // failure shows which input broke.
        for (int row = 0; row < 10; row++) {
            for (int lookup = 0; lookup < 10; lookup++) {
                String plain = PLAIN.substring(0, 12) + row + PLAIN.substring(13, 19) + lookup;
                String card = card(plain);
                assertEquals(card, plain, activation(card, null).conversionToPlainText());
            }
        }
        // The licence number is the last ten plain digits, so it includes both row digits, 5 and
        // 2.
        ContentActivation activation = activation(card(PLAIN), null);
        activation.conversionToPlainText();
        ScretchCardDecorder decoded = activation.getDecorder();
        assertEquals(34, decoded.getProductIDInt());
        assertEquals("000263", decoded.getSubjectStandardID());
        assertEquals(365, decoded.getValidityInt());
        assertEquals("3654567892", decoded.getLicenedNumber());
    }
}
