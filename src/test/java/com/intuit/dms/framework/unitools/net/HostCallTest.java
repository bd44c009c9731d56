package com.intuit.dms.framework.unitools.net;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.namespace.QName;
import javax.xml.transform.stream.StreamSource;

import org.junit.jupiter.api.Test;

class HostCallTest {

    private static final String BUSINESS_ID = "!EclipseSubroutine!Business Routine: JAVA.READ.RECORD!";

    private static final String IMAGES_ID = "!EclipseSubroutine!ImageCheck Routine: CHECK.FOR.IMAGES!";

    @Test
    void aBatchTravelsToTheHostAndItsResultsAreFoundByPosition() throws Exception {
        // Built as EclipseSubroutine builds a batch: a pre-routine, the business routine, the image check.
        UvSubroutine tty = new UvSubroutine("SOLAR.J2EE.SET.TTY.DATA", 2, new String[] {"T1", "tty"});
        UvSubroutine business = new UvSubroutine("JAVA.READ.RECORD", 5, new String[] {"CUSTOMER", "C100", null});
        business.setUsageId(BUSINESS_ID);
        business.installUvSubroutineListener(message -> "");
        UvSubroutine images = new UvSubroutine("CHECK.FOR.IMAGES", 3, new String[] {"C100", "CUST"});
        images.setUsageId(IMAGES_ID);
        UvSubroutine[] batch = {tty, business, images};

        assertArrayEquals(new String[] {"CUSTOMER", "C100", "", "", ""}, business.getParamaters());
        assertArrayEquals(new String[] {"C100", "CUST", ""}, images.getParamaters());

        // Over the wire (XML binding, as the SOAP call carries it).
        HostCallData sent = new HostCallData("-1", true, "uuid:1f", batch);
        HostCallData received = roundTrip(sent, HostCallData.class);
        assertEquals(3, received.getSubroutines().length);
        assertEquals("JAVA.READ.RECORD", received.getSubroutines()[1].getName());
        assertEquals(BUSINESS_ID, received.getSubroutines()[1].getUsageId());
        assertArrayEquals(business.getParamaters(), received.getSubroutines()[1].getParamaters());
        assertArrayEquals(images.getParamaters(), received.getSubroutines()[2].getParamaters());

        // The host answers one result per call, in order.
        List<UvSubroutineResults> answers = new ArrayList<UvSubroutineResults>();
        for (UvSubroutine sub : received.getSubroutines()) {
            String[] params = sub.getParamaters().clone();
            if (sub.getName().equals("JAVA.READ.RECORD")) {
                params[3] = "ACME";
            }
            if (sub.getName().equals("CHECK.FOR.IMAGES")) {
                params[2] = "1";
            }
            answers.add(new UvSubroutineResults(params, null));
        }
        UvSubroutineResults[] results = new UvSubroutineResults[answers.size()];
        for (int i = 0; i < results.length; i++) {
            results[i] = roundTrip(answers.get(i), UvSubroutineResults.class);
        }

        UvSubroutineResults businessResult = results[indexOf(BUSINESS_ID, batch)];
        assertFalse(businessResult.hasWarning());
        assertEquals(5, businessResult.getParamaters().length);
        assertEquals("ACME", businessResult.getParameter(3));
        assertEquals("1", results[indexOf(IMAGES_ID, batch)].getParamaters()[2]);
    }

    @Test
    void theInboxBodyDecodesToTypeAndMessagePairs() {
        UVDataStreamDecoder decoder = new UVDataStreamDecoder("7:MESSAGE11:hello\u00FEthere6:REPORT0:");

        List<String> items = new ArrayList<String>();
        while (decoder.hasNext()) {
            items.add(decoder.next().toString());
        }

        assertEquals(List.of("MESSAGE", "hello\u00FEthere", "REPORT", ""), items);
        assertFalse(new UVDataStreamDecoder("").hasNext());
    }

    /** As EclipseSubroutine.getIndexForSubroutineId finds a routine in the request. */
    private static int indexOf(String usageId, UvSubroutine[] batch) {
        for (int i = 0; i < batch.length; i++) {
            if (usageId.equals(batch[i].getUsageId())) {
                return i;
            }
        }
        return -1;
    }

    private static <T> T roundTrip(T value, Class<T> type) throws Exception {
        JAXBContext context = JAXBContext.newInstance(type);
        StringWriter xml = new StringWriter();
        context.createMarshaller().marshal(new JAXBElement<T>(new QName("call"), type, value), xml);
        return context.createUnmarshaller().unmarshal(new StreamSource(new StringReader(xml.toString())), type).getValue();
    }
}
