package org.alrovex.applet.tools;

/**
 * This class steps through all nodes within a XML String and enumerates a tag by returning the tag content
 */
public class MiniXMLParser {
  private int miMode = 0;
  /**
   * This is the position the next parseNextTag call starts from. It is reset to 0 at the start of
   * each call and set again only on a match. A failed search therefore makes the next call start
   * from the beginning.
   */
  private int miStart = 0;

  public MiniXMLParser() {
  }

  /**
  * Returns the first parsed tag
  */
  public String parseTag(String sText, String sTag) {
    // Reset the start index (just to be sure)
    miStart = 0;

    // Return the first instance of the tag
    return parseNextTag(sText, sTag, false);
  }

  /**
  * Returns the first parsed tag, including the tags themselves if bIncluding is TRUE
  */
  public String parseTag(String sText, String sTag, boolean bIncluding) {
    // Reset the start index (just to be sure)
    miStart = 0;

    // Return the first instance of the tag
    return parseNextTag(sText, sTag, bIncluding);
  }

  /**
  * Get the next parsed tag
  */
  public String parseNextTag(String sText, String sTag) {
    return parseNextTag(sText, sTag, false);
  }

  /**
  * Get the next parsed tag, including the tags themselves if bIncluding is TRUE
  */
  public String parseNextTag(String sText, String sTag, boolean bIncluding) {
    int iTagStart, iTagEnd, iStart;
    String sReturn = "";

    // Searching runs on a lowercased copy, so tags match regardless of case. Results are cut from
    // the original text, which keeps the original case.
    String sLCaseText = sText.toLowerCase();

    // Reset index if the stored index is incorrect
    if (miStart < 0 || miStart > sLCaseText.length()) {
      miStart = 0;
    }

    //Parse the first tag instance from the specified offset location
    if (sLCaseText.length() == 0) {
      return "";
    }
    iStart = miStart;
    miStart = 0;

    // Grab a copy of the tag string in lowercase
    String sLCaseTag = sTag.toLowerCase();
    // Locate the tag in the data. An empty tag <TAG/> counts only when no other form of the tag
    // comes before it.
    int iEmpty = sLCaseText.indexOf("<" + sLCaseTag + "/>", iStart);
    iTagStart = sLCaseText.indexOf("<" + sLCaseTag + ">", iStart);
    int iAttr = sLCaseText.indexOf("<" + sLCaseTag + " ", iStart);
    if (iEmpty != -1 && (iTagStart == -1 || iEmpty < iTagStart) && (iAttr == -1 || iEmpty < iAttr)) {
      // Case: Found a completly empty tag <TAG/>
      // Set the next parsing start location
      miStart = iEmpty + 1;
      if (bIncluding == true) {
        return "<" + sLCaseTag + "/>";
      } else {
        return "";
      }
    }
    if (iTagStart == -1) {
      // Case: Found a tag in the form <TAG Prop1='value' ...>
      iTagStart = iAttr;
      // If found, locate the end bracket (>)
      if (iTagStart != -1) {
        int iTemp;
        iTemp = sLCaseText.indexOf(">", iTagStart + 1);
        if (iTemp != -1) {
          // This handles `<tag attr='v'/>`, an attribute-form tag that closes itself.
          if (sLCaseText.charAt(iTemp - 1) == '/') {
            // Set the next parsing start location
            miStart = iTemp + 1;
            // The tag is completly empty
            try {
              if (bIncluding == true) {
                sReturn = sText.substring(iTagStart, iTemp + 1);
              } else {
                sReturn = "";
              }
            } catch (StringIndexOutOfBoundsException eiob) {
              // Resetting the return string
              sReturn = "";
            }
            return sReturn;
          }
          // Incremental skip past the start un-needed tag info
          // Only if the INCLUDING FLAG IS NOT SET!
          if (bIncluding == false) {
            iTagStart = iTemp + 1;
          }
        }
      }
    } else if (!bIncluding) // Skip past <TAG>
      iTagStart += sLCaseTag.length() + 2;

    // Found the initial tag
    if (iTagStart != -1) {
      // Note. The beginning and ending tag may be on the same line!
      String sEndPattern = "</" + sLCaseTag + ">";
      // The end tag is searched from the opening tag, so the first closing tag after it is used.
      iTagEnd = sLCaseText.indexOf(sEndPattern, iTagStart);
      if (iTagEnd != -1) {
        try {
          if (bIncluding == true) {
            // Return the tag and the value
            sReturn = sText.substring(iTagStart, iTagEnd + sEndPattern.length()); //
          } else {
            // Only the value is returned
            sReturn = sText.substring(iTagStart, iTagEnd);
          }
        } catch (StringIndexOutOfBoundsException eiob) {
          // Resetting the return string
          sReturn = "";
        }
        // Set the next parsing start location
        miStart = iTagEnd + 1;
      } else {
        // No end tag: return up to the closing />
        // TAG="VALUE" TAG2="VALUE2" />
        // Set the next parsing start location
        miStart = iTagStart + 1;
        try {
          if (bIncluding == true) {
            // If no "/>" follows, indexOf returns -1, so this substring starts at 1 and becomes an
            // unrelated slice or throws, which gives "".
            sReturn = sText.substring(iTagStart, sText.indexOf("/>", iTagStart + 1) + 2);
          } else {
            sReturn = "";
          }
        } catch (StringIndexOutOfBoundsException eib) {
          sReturn = "";
        }
      }
    } else {
      // Case: Found a tag in the form <TAG="Value">
      iTagStart = sLCaseText.indexOf(sLCaseTag + "=", iStart);
      // The quote character after '=' must be there.
      if (iTagStart != -1 && iTagStart + sLCaseTag.length() + 1 < sLCaseText.length()) {
        String sValueStart;
        // This handles the `tag='value'` form. The character after '=' is taken as the quote, and
        // the text up to the next identical character is returned: `name='x'` gives x.
        iTagStart += sLCaseTag.length() + 1;
        sValueStart = sLCaseText.substring(iTagStart, iTagStart + 1);
        // Locate the matching end mark of the value
        int iNextViaMark;
        iNextViaMark = sLCaseText.indexOf(sValueStart, iTagStart + 1);

        if (iNextViaMark != -1) {
          // Return the data between the two marks ("'
          iTagStart++;
          try {
            sReturn = sText.substring(iTagStart, iNextViaMark);
          } catch (StringIndexOutOfBoundsException eiob) {
            // Resetting the return string
            sReturn = "";
          }
          // Set the next parsing start location
          miStart = iNextViaMark + 1;
        }
      }
    }

    return sReturn;
  }
}
