package com.obnedor.addon.creditcard.epa.signature;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DebugGraphics;

import org.junit.jupiter.api.Test;

/**
 * In the Ascii3Byte format every stroke that starts with relative moves after a pen up ("p")
 * starts from the origin, so two strokes written alike are drawn in the same place.
 */
class EPASignatureTest {

	@Test
	void strokesAfterAPenUpStartFromTheOrigin() {
		// "!! " is a relative move of (+8,+8); each stroke moves twice.
		EPASignature signature = new EPASignature("p!! !! p!! !! ", EPASignature.Format.ASCII3BYTE.toString());

		List<String> lines = new ArrayList<String>();
		BufferedImage image = new BufferedImage(100, 100, BufferedImage.TYPE_INT_RGB);
		signature.drawSignature(new DebugGraphics(image.createGraphics()) {
			@Override
			public void drawLine(int x1, int y1, int x2, int y2) {
				lines.add(x1 + "," + y1 + "-" + x2 + "," + y2);
			}
		}, 100, 100);

		assertEquals(2, lines.size());
		assertEquals(lines.get(0), lines.get(1));
	}
}
