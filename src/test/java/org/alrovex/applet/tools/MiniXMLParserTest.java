/*
 * Checks how MiniXMLParser finds tags and attributes, including with case-insensitive names, and
 * how parseNextTag carries on from the last match; also checks StringCleanup's entity encoding and
 * decoding.
 */
package org.alrovex.applet.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class MiniXMLParserTest {

  @Test
  void tagsAttributesAndRepeatedTagsAreFound() {
    MiniXMLParser p = new MiniXMLParser();
    String xml = "<Answer><JID>bob@localhost</JID><Nick/><item jid='a@b' name=\"A\"/><ITEM jid='c@d'>x</ITEM></Answer>";
    // Tag names match regardless of case, so 'jid' finds the JID element.
    assertEquals("bob@localhost", p.parseTag(xml, "jid"));
    assertEquals("", p.parseTag(xml, "nick"));
    // With true, the whole element comes back, here with its name in lower case.
    assertEquals("<nick/>", p.parseTag(xml, "Nick", true));
    // No name element exists, so the name attribute of item is found instead.
    assertEquals("A", p.parseTag(xml, "name"));
    assertEquals("", p.parseTag(xml, "missing"));
    assertEquals("<item jid='a@b' name=\"A\"/>", p.parseTag(xml, "item", true));
    // parseNextTag starts after the previous match, so it finds the second, upper-case ITEM,
    // returned as written.
    assertEquals("<ITEM jid='c@d'>x</ITEM>", p.parseNextTag(xml, "item", true));
    assertEquals("", p.parseNextTag(xml, "item", true));
  }

  @Test
  void eachCallMovesOnFromTheLastMatch() {
    MiniXMLParser p = new MiniXMLParser();
    String roster = "<item jid='a'><group>A</group></item><item jid='b'><group/></item>";
    assertEquals("A", p.parseTag(roster, "group"));
    assertEquals("<group/>", p.parseNextTag(roster, "group", true));
    assertEquals("", p.parseNextTag(roster, "group", true));
    // parseTag starts again from the beginning, so the next item after the first group is the
    // second item.
    p.parseTag(roster, "group");
    assertEquals("<item jid='b'><group/></item>", p.parseNextTag(roster, "item", true));
    String open = "<a k='1'><b/><a k='2'><c/>";
    // An unclosed element runs up to the next element of the same name.
    assertEquals("<a k='1'><b/>", p.parseTag(open, "a", true));
    assertEquals("<a k='2'><c/>", p.parseNextTag(open, "a", true));
  }

  @Test
  void entitiesAreEncodedAndDecodedOnce() {
    StringCleanup sc = new StringCleanup();
    assertEquals("a &amp; &lt;b&gt; &apos;c&apos; &quot;d&quot;", sc.Cleanup("a & <b> 'c' \"d\"", false));
    // Decoding runs a single time, so '&amp;amp;' becomes '&amp;', not '&'.
    assertEquals("a & <b> 'c' \"d\" &amp;", sc.Cleanup("a &amp; &lt;b&gt; &apos;c&apos; &quot;d&quot; &amp;amp;"));
  }
}
