/*
 * Feeds ServerInfoXmlParser generated Config documents made of GameUrls blocks and checks which
 * URL comes back. The expected result is the 17th GameUrl of the last block, or an empty string
 * when that block has fewer than 17.
 */
package com.zenranex;

import static org.junit.Assert.assertEquals;

import com.zenranex.comm.http.parser.ServerInfoXmlParser;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ServerInfoXmlParserTest {

    /** A server list with one GameUrls block of each given size. */
    private static String parse(int... blocks) {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Config>");
        for (int block = 0; block < blocks.length; block++) {
            xml.append("<GameUrls>");
            for (int i = 1; i <= blocks[block]; i++) {
                // Each URL names its position and block, so a result such as s17.block1 shows
                // which entry and which block the parser took.
                xml.append("<GameUrl>http://s").append(i).append(".block").append(block).append("/</GameUrl>");
            }
            xml.append("</GameUrls>");
        }
        xml.append("</Config>");
        return new ServerInfoXmlParser<Object>().parseXml(
                new ByteArrayInputStream(xml.toString().getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    public void returnsTheSeventeenthGameUrl() {
        assertEquals("http://s17.block0/", parse(20));
    }

    @Test
    public void fewerThanSeventeenGiveNothingAndTheLastBlockCounts() {
        assertEquals("", parse(16));
        // With blocks of 17 and 18, the second block's 17th entry is returned. With (17, 3), the
        // result is empty even though the first block has 17, because the last block is short.
        assertEquals("http://s17.block1/", parse(17, 18));
        assertEquals("", parse(17, 3));
    }
}
