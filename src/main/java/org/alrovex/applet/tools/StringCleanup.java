package org.alrovex.applet.tools;

/**
 * Converts between the five predefined XML entities and their characters.
 */
public class StringCleanup {
    /**
     * Converts XML entities back to their characters. Example: &amp; becomes &
     */
    public String Cleanup(String sText) {
        return Cleanup(sText, true);
    }

    /**
     * Replaces XML entities with their characters (bCleanup == true) or characters with XML entities (bCleanup == false)
     */
    public String Cleanup(String sText, boolean bCleanup) {
        // Encoding processes the entries in array order, with & first, so an & produced by a later
        // entity is never re-encoded: "a<b" becomes "a&lt;b". Decoding processes them in reverse,
        // with &amp; last, so an entity it produces is never decoded again: "&amp;lt;" becomes "&lt;".
        String[] stringTest = new String[] { "&amp;", "&apos;", "&quot;", "&lt;", "&gt;" };
        String[] stringCleanup = new String[] { "&", "'", "\"", "<", ">" };
        String sPrefix = "";
        String sFind;
        String sReplace;
        boolean bTextChanged;
        int iPos = -1;
        for (int i = 0; i < stringTest.length; i++) {
            do {
                if (bCleanup) {
                    sFind = stringTest[stringTest.length - 1 - i];
                    sReplace = stringCleanup[stringTest.length - 1 - i];
                } else {
                    sFind = stringCleanup[i];
                    sReplace = stringTest[i];
                }
                // Moving one past the last hit skips the replacement's own first character, so an
                // "&" just written as "&amp;" is not matched again. Example: "a&b" becomes
                // "a&amp;b". A failed search leaves -1 here, so the next entity's search starts at
                // 0.
                iPos++;
                // Locate the text to replace
                iPos = sText.indexOf(sFind, iPos);
                if (iPos > -1) {
                    // Text found
                    bTextChanged = true;
                    // Remember any part of the text before the found position 
                    sPrefix += sText.substring(0, iPos); // Grab a copy of the previous string
                    // Strip the string from the position forward and add the
                    // replacement text to the prefix string
                    sText = sPrefix + sReplace + sText.substring(iPos + sFind.length(), sText.length());
                    // Reset the prefix string
                    sPrefix = "";
                } else {
                    bTextChanged = false;
                }
            } while (bTextChanged == true);
        }
        return sText;
    } // cleanup

} // StringCleanup
