package org.alrovex.applet;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

/** Jobs 4 to 7: the contact list, adding and authorising, editing and removing contacts. */
class ContactsTest extends JobSupport {

  @Test
  void everyRosterEntryIsListed() throws Exception {
    Peer owner = peer("alice");
    for (String contact : new String[] {"b1", "b2", "b3", "b4"}) owner.comm.sendRosterSet(contact + "@localhost", contact, "Friends");
    owner.await("jid='b4@localhost'");
    logon("alice");
    waitFor("four contacts", () -> rows().containsAll(Arrays.asList("    b1", "    b2", "    b3", "    b4")));
    assertTrue(rows().contains(" - Friends"));
  }
}
