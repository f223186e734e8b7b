/*
 * Hashes 'abc' fed in two updates and compares the hex digest with its known value, showing that
 * successive updates join their input.
 */
package org.alrovex.applet.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class SHA1Test {
  @Test
  void digestOfKnownText() throws Exception {
    SHA1 sha = new SHA1();
    sha.init();
    sha.updateASCII("ab");
    sha.updateASCII("c");
    sha.finish();
    assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", sha.digout());
  }
}
