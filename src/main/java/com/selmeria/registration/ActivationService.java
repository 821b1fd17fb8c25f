package com.selmeria.registration;

/**
 * Callback of a scratch card activation: receives a status text ("Valid", "NotValid", "Exists",
 * "DontExist", "ALL", ...) or the activated data.
 */
public interface ActivationService {
	void activationComplete(Object data);
}
