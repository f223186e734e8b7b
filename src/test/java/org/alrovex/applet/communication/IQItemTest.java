/*
 * Checks the fields IQItem reads from roster item elements: a missing group defaults to Friends, a
 * missing name gives an empty nick, and a JID without '@' yields an empty name with the whole host
 * as the server.
 */
package org.alrovex.applet.communication;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class IQItemTest {

  @Test
  void rosterItemsAreReadWithTheirDefaults() {
    IQItem item = new IQItem("<item jid='bob@localhost' name='Bobby' subscription='none' ask='subscribe'/>");
    assertEquals("bob|localhost|Bobby|none|subscribe|Friends",
        String.join("|", item.getName(), item.getServer(), item.getNick(), item.getSubscription(), item.getAsk(), item.getGroup()));
    IQItem grouped = new IQItem("<item jid='carol@localhost' subscription='both'><group>Work</group></item>");
    assertEquals("carol||both|Work", String.join("|", grouped.getName(), grouped.getNick(), grouped.getSubscription(), grouped.getGroup()));
    IQItem gateway = new IQItem("<item jid='icq.localhost/registered' subscription='both'/>");
    // For this item, subscription and group are expected to be empty even though the element says
    // both.
    assertEquals("|icq.localhost||", String.join("|", gateway.getName(), gateway.getServer(), gateway.getSubscription(), gateway.getGroup()));
  }
}
