package com.obnedor.orderentry.wip.dao;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.obnedor.EDynArray;
import com.obnedor.orderentry.wip.FieldMeta;

import org.junit.jupiter.api.Test;

/**
 * A work order's step and line fields read back what the host sent and what was written.
 */
class WipDataTest {

    private static FieldMeta field(int id) {
        FieldMeta meta = new FieldMeta("F" + id, "text");
        meta.setFieldId(id);
        return meta;
    }

    @Test
    void stepFieldsReadTheIdDisplayAndAdditionalTextOfTheirStep() {
        FieldMeta vendor = field(3);
        EDynArray genData = new EDynArray();
        genData.set(1, 3, 1, "V100");
        genData.set(1, 3, 2, "Acme Plating");
        genData.set(1, 3, 3, "Acme Plating Inc.");
        genData.set(2, 3, 1, "V200");

        WipData data = new WipData(null, null, genData, new EDynArray());

        assertEquals(2, data.getGenCount());
        WipItem first = data.getField(vendor, 1);
        assertEquals("V100", first.getId());
        assertEquals("Acme Plating", first.getDisplay());
        assertEquals("Acme Plating Inc.", first.getAdditional());
        WipItem second = data.getField(vendor, 2);
        assertEquals("V200", second.getId());
        assertEquals("V200", second.getDisplay());
    }

    @Test
    void aLineFieldReadsBackWhatWasWritten() {
        FieldMeta qtyOut = field(50);
        FieldMeta product = field(52);
        WipData data = new WipData(null, new EDynArray(), new EDynArray());

        data.setLineField(qtyOut, 1, 1, new WipItem("12", "12"));
        data.setLineField(product, 1, 1, new WipItem("P-77", "Copper pipe 1/2\"", "EA"));
        data.setLineField(qtyOut, 1, 2, new WipItem("5", "5"));

        assertEquals(2, data.getLineCount(1));
        assertEquals("12", data.getLineField(qtyOut, 1, 1).getId());
        WipItem p = data.getLineField(product, 1, 1);
        assertEquals("P-77", p.getId());
        assertEquals("Copper pipe 1/2\"", p.getDisplay());
        assertEquals("EA", p.getAdditional());
        assertEquals("5", data.getLineField(qtyOut, 1, 2).getDisplay());
        // The written values are in the line data the host is sent back
        assertEquals("12", data.getLineData().toString(1, 1, 50));
    }

    @Test
    void aStepIsViewOnlyWhenTheHostSaysSoOrTheOrderWasOpenedViewOnly() {
        WipData data = new WipData(null, new EDynArray("A\u00FEB"), new EDynArray());
        data.setGenViewData(new EDynArray("\u00FE1\u00FDWIP.INPROC\u00FDStep in process"));

        assertEquals(false, data.isGenViewOnly(1, null));
        assertEquals(true, data.isGenViewOnly(2, null));
        data.setForcedViewOnly(true);
        assertEquals(true, data.isGenViewOnly(1, null));
    }
}
