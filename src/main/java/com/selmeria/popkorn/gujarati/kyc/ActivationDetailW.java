/*
 * Holds two ActivationDetail slots and returns one through a single getter, so callers read one
 * result whichever setter filled it.
 */
package com.selmeria.popkorn.gujarati.kyc;

public class ActivationDetailW {

    private ActivationDetail IsScratchcardValidV3Result;
    private ActivationDetail ActivateScratchcardnewV3Result;

    public ActivationDetail getActivateScratchcardnewResult() {
        // The slot filled by setActivateScratchcardnewResult wins; the V3 slot is returned only
        // when that one is null.
        if(IsScratchcardValidV3Result==null) return ActivateScratchcardnewV3Result;
        return IsScratchcardValidV3Result;
    }

    public void setActivateScratchcardnewV3Result(ActivationDetail activateScratchcardnewResult) {
        this.ActivateScratchcardnewV3Result = activateScratchcardnewResult;
    }
    public void setActivateScratchcardnewResult(ActivationDetail activateScratchcardnewResult) {
        this.IsScratchcardValidV3Result = activateScratchcardnewResult;
    }

}
