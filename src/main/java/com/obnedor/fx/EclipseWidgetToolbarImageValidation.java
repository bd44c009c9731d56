/*
 * Builds a validation string from the file name of every EclipseIconImages value, appended one by
 * one into an EDynArray. The result is prefixed with "D:," and passed to setValidationString.
 */
package com.obnedor.fx;

import com.obnedor.EDynArray;
import com.obnedor.imaging.fx.EclipseIconImages;
import com.obnedor.inputs.Validation;

public class EclipseWidgetToolbarImageValidation extends Validation {
	
	public EclipseWidgetToolbarImageValidation() {
		EDynArray widgetImages = new EDynArray("");
		
		for(EclipseIconImages icon : EclipseIconImages.values()) {
			try {
				widgetImages.append(1, icon.getFileName());
			} catch(Exception ignored) {
				// Skip any icon whose file name cannot be appended
			}
		}

		setValidationString("D:," + widgetImages);
	}
}
