/*
 * Input verifier that accepts every component, so it never keeps focus from leaving.
 */
package com.obnedor.inputs;

import javax.swing.InputVerifier;
import javax.swing.JComponent;

public class InternalInputVerifier extends InputVerifier {

	@Override
	public boolean verify(JComponent ignore) {
		return true;
	}

}
