package com.obnedor.maintenance.control;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.obnedor.EDynArray;
import com.obnedor.maintenance.ControlBranchMaint;

import org.junit.jupiter.api.Test;

/**
 * The editor of a control record is named by its definition (the CMP record the host sends):
 * attribute 16 a Java class with a no-arg constructor, else attribute 10 an eterm control
 * subroutine, 11 an eterm validation subroutine, 6 (not "0") branch controls, 12 input windows,
 * and otherwise the generic editor.
 */
class ControlRecordEditorTest {

	/** a CMP record with the given attributes set, the others empty */
	private static EDynArray definition(Object... attributesAndValues) {
		EDynArray cmpRec = new EDynArray("Pass A/P freight to directs");
		for (int i = 0; i < attributesAndValues.length; i += 2)
			cmpRec.set((Integer) attributesAndValues[i], attributesAndValues[i + 1].toString());
		return cmpRec;
	}

	private static Class<?> editorOf(EDynArray cmpRec) {
		return ControlRecordEditor.getEditor(cmpRec).getDeclaringClass();
	}

	@Test
	void theClassInAttribute16WinsOverEveryOtherKind() {
		assertEquals(APPassFreightToDirect.class, editorOf(definition(16, APPassFreightToDirect.class.getName(), 10, "CTL.SUBR", 12, "1")));
	}

	@Test
	void withoutAClassTheFirstKindPresentChoosesTheEditor() {
		assertEquals(EtermControlSubr.class, editorOf(definition(10, "CTL.SUBR", 11, "VERF.SUBR", 6, "1")));
		assertEquals(EtermVerfSubr.class, editorOf(definition(11, "VERF.SUBR", 6, "1", 12, "1")));
		assertEquals(ControlBranchMaint.class, editorOf(definition(6, "1", 12, "1")));
		// a branch flag of 0 is no branch flag
		assertEquals(MultiInputEditor.class, editorOf(definition(6, "0", 12, "1")));
		assertEquals(GenericEditor.class, editorOf(definition(6, "0")));
	}
}
