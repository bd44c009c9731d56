package com.obnedor.addon.creditcard.tripos.signature;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.image.BufferedImage;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import javax.swing.DebugGraphics;

import org.junit.jupiter.api.Test;

/**
 * A signature in the little-endian points format (x and y as 2-byte shorts) is drawn from the
 * points it holds and nothing else; in the Ascii3Byte format every stroke that starts with
 * relative moves after a pen up starts from the origin.
 */
class TriPosSignatureTest {

	@Test
	void aPointsSignatureDrawsOnlyItsOwnPoints() {
		ByteBuffer points = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN);
		points.putShort((short) 100).putShort((short) 100).putShort((short) 200).putShort((short) 200);
		TriPosSignature signature = new TriPosSignature(Base64.getEncoder().encodeToString(points.array()),
				TriPosSignature.Format.POINTS_LITTLE_ENDIAN.toString());

		assertEquals(List.of("0,0-100,100"), drawnLines(signature));
	}

	@Test
	void ascii3ByteStrokesAfterAPenUpStartFromTheOrigin() {
		// "!! " is a relative move of (+8,+8); each stroke moves twice.
		TriPosSignature signature = new TriPosSignature(Base64.getEncoder().encodeToString("p!! !! p!! !! ".getBytes()),
				TriPosSignature.Format.ASCII3BYTE.toString());

		List<String> lines = drawnLines(signature);
		assertEquals(2, lines.size());
		assertEquals(lines.get(0), lines.get(1));
	}

	private static List<String> drawnLines(TriPosSignature signature) {
		List<String> lines = new ArrayList<String>();
		BufferedImage image = new BufferedImage(100, 100, BufferedImage.TYPE_INT_RGB);
		signature.drawSignature(new DebugGraphics(image.createGraphics()) {
			@Override
			public void drawLine(int x1, int y1, int x2, int y2) {
				lines.add(x1 + "," + y1 + "-" + x2 + "," + y2);
			}
		}, 100, 100);
		return lines;
	}
}
