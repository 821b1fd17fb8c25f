/*
 * Wraps a single ActivationDetail, read and written through the ActivateScratchcardnewResult
 * accessor pair.
 */
package com.selmeria.registration;

public class ActivationDetailW {
	private ActivationDetail IsScratchcardValidResult;

	public ActivationDetail getActivateScratchcardnewResult() {
		return IsScratchcardValidResult;
	}

	public void setActivateScratchcardnewResult(
			ActivationDetail activateScratchcardnewResult) {
		this.IsScratchcardValidResult = activateScratchcardnewResult;
	}
}
