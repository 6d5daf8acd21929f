package com.fd036.lidl.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/** The scan's name rule: a band whose system name is unknown is told by the local name in its advertising record. */
public class BandScanTest {

    @Test
    public void parserReadsTheLocalNameOrNothing() {
        ScannerServiceParser parser = ScannerServiceParser.getInstance();
        assertEquals("Ab", parser.decodeDeviceName(new byte[]{2, 0x01, 0x06, 3, 0x08, 'A', 'b', 0, 0}));
        assertNull(parser.decodeDeviceName(new byte[]{2, 0x01, 0x06, 0, 0}));
        assertNull(parser.decodeDeviceName(new byte[]{2, 0x01, 0x06, 9, 0x09, 'A'})); // cut short
        assertNull(parser.decodeDeviceName(null)); // connected devices come without a record
    }
}
