/*
 * Callback interface that hands a saved email string to its implementer through onEmailSaved.
 */
package com.milario.prilelix;

public interface EmailPasser {
	public void onEmailSaved(String input);
}
