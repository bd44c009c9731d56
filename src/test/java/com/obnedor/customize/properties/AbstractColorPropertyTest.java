package com.obnedor.customize.properties;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.obnedor.customize.EclipseCustomizableComponent;
import com.obnedor.customize.EclipsePickBasicCustomCaller;
import com.obnedor.customize.conditions.AlwaysCondition;
import com.obnedor.customize.rules.PropertyRule;

import java.awt.Color;

import org.junit.jupiter.api.Test;

/**
 * A colour asked of the user's colour program on each lookup.
 */
class AbstractColorPropertyTest {

	private static Color colorFor(String reply) {
		EclipsePickBasicCustomCaller program = new EclipsePickBasicCustomCaller("") {
			@Override
			public String callProgram(EclipseCustomizableComponent component, String property) {
				return reply;
			}
		};
		BackgroundColorProperty property = new BackgroundColorProperty(null, "BGC", "", program);
		PropertyRule always = new PropertyRule();
		always.addExecuteCondition(new AlwaysCondition());
		property.setExecuteRule(always);
		property.setExceptionRule(new PropertyRule());
		return property.getBackgroundColor(null);
	}

	@Test
	void aReplyThatIsNotASixDigitColourGivesWhite() {
		assertEquals(new Color(0xFF, 0x80, 0x00), colorFor("FF8000"));
		assertEquals(Color.white, colorFor("FFF"));
		assertEquals(Color.white, colorFor("GG0000"));
	}
}
