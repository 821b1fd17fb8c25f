/*
 * Callback through which a confirmation dialog reports the user's choice and validity.
 */
package com.selmeria.popkorn.gujarati.kyc;

public interface ScratchcradConfirmation {
    public void confirmationData(boolean isAgree, String validity);
}
