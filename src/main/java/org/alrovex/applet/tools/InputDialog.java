package org.alrovex.applet.tools;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.List;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Builds a modal AWT dialog from questions, lists and buttons. When a button is chosen, it calls a
 * public method on the callback object by reflection and passes the answers as an XML string.
 */
public class InputDialog
	implements Runnable, ActionListener, WindowListener, KeyListener, FocusListener {

	private ActionListener moListener;
	private Object moCallback;
	private Dialog moDialog;
	/**
	 * Escape and window closing send this as the action command. The callback runs only if a
	 * button has a label equal to it.
	 */
	private String msCloseWindowCommand = "CloseRequested";
	private Frame moFrame;
	private boolean mbframeNotProvided;
	private Panel moButtonPanel = new Panel();
	private Panel moInputPanel = new Panel();
	private Panel moListPanel = null;
	private Color moColor;
	private Font moFont, boldFont;
	private String msTitle;
	private int miQNbr = 0;
	private int mX = -1;
	private int mY = -1;
	private Vector mvQuestions = null;
	private Vector mvButtons = null;
	private Vector mvListValues = null;
	private String msButtonWithFocus = "";
	private String msDefaultButton = "";

	public InputDialog(Object oCallback, Color oColor, Font oFont, String sTitle) {

		moCallback = oCallback;

		// If the caller passed in a Frame object, set it as the parent frame:
		if (oCallback instanceof Frame) {
			setFrame((Frame) oCallback);
		}

		// Set the specified callback object as the ActionListener
		// (If similar to the Frame object, this can be null)
		if (oCallback instanceof ActionListener) {
			setActionListener((ActionListener) oCallback);
		}

		moFont = oFont;
		// moFont must be non-null, because the bold variant is derived from its name and size
		// here.
		boldFont = new Font(moFont.getName(), Font.BOLD, moFont.getSize());
		moColor = oColor;
		msTitle = sTitle;

		// Setup the Input dialog panel

		GridLayout oInputLayout = new GridLayout(1, 0);
		moInputPanel.setLayout(oInputLayout);
		moInputPanel.setBackground(moColor);

		// Setup the Button dialog panel layout
		GridLayout oLayout = new GridLayout(2, 2, 5, 0);
		moButtonPanel.setLayout(oLayout);
		moButtonPanel.setBackground(moColor);
		// Leading empty cell of the button panel
		Label oFirstLabel = new Label();
		oFirstLabel.setBackground(moColor);
		moButtonPanel.add(oFirstLabel);

		mvQuestions = new Vector(20, 10);
		mvButtons = new Vector(10, 10);
		mvListValues = new Vector(20, 10);
	}

	/**
	 * setVisible on a modal dialog blocks until the dialog is hidden. It runs on its own thread so
	 * that displayDialog returns at once.
	 */
	public void run() {
		// Activate the dialog box (so it can collect all the information)
		moDialog.setVisible(true);
	}

	public void focusGained(FocusEvent arg0) {
		// The cast holds because focus listeners are registered only on buttons, in addButton.
		Button oBut = (Button) arg0.getComponent();
		msButtonWithFocus = oBut.getLabel();
	}

	public void focusLost(FocusEvent arg0) {
		msButtonWithFocus = "";
	}

	/**
	 * Every action closes the dialog. The extra listener is told first, so it sees the event
	 * before the dialog is disposed.
	 */
	public void actionPerformed(ActionEvent evt) {
		// Pass the event back to the actionlistener object (if set)
		if (moListener != null) {
			moListener.actionPerformed(evt);
		}

		// Collect all the input data into an XML string
		// and return it back to the caller
		closeDialogAndCallBack(evt.getActionCommand());
	}

	public void keyTyped(KeyEvent keyEvent) {
		Object eventSource = keyEvent.getSource();
		if ((eventSource instanceof TextField) == true) {
			TextField oText = (TextField) eventSource;
			// An input field's name holds the characters that may not be typed. A null name means
			// there is no restriction.
			String sNoTypeChars = oText.getName();
			if (sNoTypeChars == null)
				return;
			if (sNoTypeChars.indexOf(String.valueOf(keyEvent.getKeyChar())) > -1) {
				// We have found the not allowed char
				// Remove the char from the field again (if it still exists)
				String sTempText = oText.getText();
				if (sTempText != null) {
					// Only a trailing forbidden character is removed. The check assumes the
					// character was just appended at the end.
					if (sTempText.endsWith(String.valueOf(keyEvent.getKeyChar()))) {
						// Remove the not allowed char from the text field
						sTempText = sTempText.substring(0, sTempText.length() - 1);
						oText.setText(sTempText);
						oText.setCaretPosition(oText.getText().length());
					}
				}
				keyEvent.consume();
				// The error box is a separate dialog with no callback, placed at the same stored
				// position. If none is set (-1), it is centered.
				InputDialog oMsgBox = new InputDialog(null, moColor, moFont, "ERROR");
				oMsgBox.setLocation(mX, mY);
				oMsgBox.msgboxOK("Cannot use the characters " + sNoTypeChars + " in this field.");
			}
		}
	}

	public void keyPressed(KeyEvent keyEvent) {
		if (keyEvent.getKeyCode() == KeyEvent.VK_ESCAPE) {
			fireCloseRequested();
		} else if (keyEvent.getKeyCode() == KeyEvent.VK_ENTER) {
			// Enter picks the focused button before the default button. If neither is set, it does
			// nothing.
			if (msButtonWithFocus.length() > 0) {
				closeDialogAndCallBack(msButtonWithFocus);
			} else if (msDefaultButton.length() > 0) {
				closeDialogAndCallBack(msDefaultButton);
			}
		}
	}

	public void keyReleased(KeyEvent keyEvent) {
	}

	private void fireCloseRequested() {
		actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, msCloseWindowCommand));
	}

	public void windowClosing(WindowEvent evt) {
		fireCloseRequested();
	}// windowClosing

	public void windowClosed(WindowEvent evt) {
	}// windowClosed

	public void windowDeiconified(WindowEvent evt) {
	}// windowDeiconified

	public void windowIconified(WindowEvent evt) {
	}// windowIconified

	public void windowOpened(WindowEvent evt) {
	}// windowOpened

	public void windowActivated(WindowEvent evt) {
	}// windowActivated

	public void windowDeactivated(WindowEvent evt) {
	}// windowDeactivated

	// Sets the ActionListener
	public void setActionListener(ActionListener oListener) {
		moListener = oListener;
	}// setActionListener

	// Sets the title
	public void setTitle(String sTitle) {
		msTitle = sTitle;
	}// setTitle

	// Sets the frame (This allows the dialog to be tied to a parent frame)
	public void setFrame(Frame aFrame) {
		moFrame = aFrame;
	}// setframe

	// set the close command
	public void setCloseWindowCommand(String sCommand) {
		msCloseWindowCommand = sCommand;
	}// close window command

	// Sets the frame position to the passed in (x,y) coodinates
	public void setLocation(int X, int Y) {
		// Store the position for later use
		mX = X;
		mY = Y;
	}

	// Adds a button to the dialog [No callback]
	public void addButton(String sName) {
		// With an empty method name, getMethod fails in callbackMethod and, unlike a named
		// callback's failure, this is not reported, so no callback is made.
		addButton(sName, "");
	}// addButton

	// Adds a button to the dialog
	public void addButton(String sName, String sCallbackMethod) {
		Button oButton = new Button(sName);
		// The action command is the label, so callbacks are looked up by label. With duplicate
		// labels, the first ButtonAction wins.
		oButton.setActionCommand(sName);
		oButton.addActionListener(this);
		oButton.addKeyListener(this);
		oButton.addFocusListener(this);

		// Manage the button layout
		// Get the current grid layout
		GridLayout oLayout = (GridLayout) moButtonPanel.getLayout();
		// Increment the column count
		oLayout.setColumns(oLayout.getColumns() + 1);
		// Set the new grid layout settings
		moButtonPanel.setLayout(oLayout);
		// Add the button in the panel
		moButtonPanel.add(oButton);

		// Add the button to the vector
		ButtonAction oButtonAction;
		oButtonAction = new ButtonAction(sName, sCallbackMethod);
		mvButtons.addElement(oButtonAction);
	}// addButton

	// Sets the button that is triggered by Enter when no button has the focus
	public void setDefaultButton(String sButtonName) {
		msDefaultButton = sButtonName;

	}

	// Adds a Question to the dialog (QuestionTitle == Key)
	public void addQuestion(String sQuestion) {
		addQuestion(sQuestion, sQuestion, "", true, false, null);
	}// addQuestion

	// Adds a question to the dialog [No Answer]
	public void addQuestion(String sQuestion, String sKey) {
		addQuestion(sQuestion, sKey, "", true, false, null);
	}// addQuestion

	// Adds a question to the dialog [Answer]
	public void addQuestion(String sQuestion, String sKey, String sAnswer) {
		addQuestion(sQuestion, sKey, sAnswer, true, false, null);
	}// addQuestion

	// Adds a question to the dialog. If !bInput, the answer is a label and not
	// a text input
	public void addQuestion(String sQuestion, String sKey, String sAnswer, boolean bInput, boolean bPassword) {
		addQuestion(sQuestion, sKey, sAnswer, bInput, bPassword, null);
	}// addQuestion

	// Adds a question to the dialog. If !bInput, the answer is a label and not
	// a text input
	public void addQuestion(String sQuestion, String sKey, String sAnswer, boolean bInput, boolean bPassword, String sNoTypeChars) {
		TextField oText;
		Label oQuestion;
		Label oAnswer;

		oQuestion = new Label(" " + sQuestion);
		oAnswer = new Label(" " + sAnswer);

		oQuestion.setBackground(moColor);

		oText = new TextField(sAnswer, 50);
		if (bInput == true) {
			// Input fields are named textfield0, textfield1 and so on, in the order they are
			// added.
			Question oQ = new Question(sQuestion, sAnswer, sKey, "textfield" + miQNbr++, false, oText);
			mvQuestions.addElement(oQ);

			oText.setBackground(Color.white);

			// Add keylistener
			oText.addKeyListener(this);
			// Used to restrict characters in text fields
			oText.setName(sNoTypeChars);

			if (bPassword == true)
				oText.setEchoChar('*');
		} else {
			oAnswer.setBackground(moColor);
			// A read-only answer is also stored as a hidden question, so it still appears in the
			// answer XML.
			addHidden(sKey, sAnswer);
		}

		// The single starting row of the empty panel takes the first cell, so the first question
		// needs only one extra row. For example, rows go from 1 to 2, then 2 to 4. Later questions
		// need one row for the label and one for the field.
		GridLayout oLayout = (GridLayout) moInputPanel.getLayout();

		// If empty -> add just one more row
		if (oLayout.getRows() == 1)
			oLayout.setRows(oLayout.getRows() + 1);
		else
			oLayout.setRows(oLayout.getRows() + 2);
		moInputPanel.setLayout(oLayout);

		// Add one row for the Question and one row for the answer :)

		// Add label
		moInputPanel.add(oQuestion);

		if (bInput == true) {
			// Add textfield
			moInputPanel.add(oText);
		} else {
			// Add label
			moInputPanel.add(oAnswer);
		}

	}// addQuestion

	// Adds a question caption (with left indentation)
	public void addCaption(String sQuestion) {
		addCaption(sQuestion, false);
	}// addQuestion

	// Adds a question caption (with left indentation)
	public void addCaption(String sQuestion, boolean bBold) {
		Label oQuestion;

		oQuestion = new Label(" " + sQuestion);
		if (bBold == true) {
			oQuestion.setFont(boldFont);
		}
		oQuestion.setBackground(moColor);

		GridLayout oLayout = (GridLayout) moInputPanel.getLayout();

		// Add one cell for the label
		oLayout.setRows(oLayout.getRows() + 1);

		moInputPanel.setLayout(oLayout);

		moInputPanel.add(oQuestion);

	}

	// Adds a question to the dialog [List]
	// Notes: sXML is in the following form:
	// <CHILDREN>
	// <Item>
	// <Display></Display>
	// <Value></Value>
	// </Item>
	// <Item>
	// <Display></Display>
	// <Value></Value>
	// </Item>
	// </CHILDREN>
	//
	public void addList(String sQuestion, String sKey, String sXML, int iLen) {
		addList(sQuestion, sKey, sXML, iLen, false);
	}

	public void addList(String sQuestion, String sKey, String sXML, int iLen, boolean bMulitpleMode) {
		List OList;
		Question oQ;

		addCaption(sQuestion);

		// Create a list object and populate it from the XML string
		OList = new List(iLen);
		if (bMulitpleMode == true) {
			OList.setMultipleMode(true);
		}

		// A second parser is used for the inner tags because parseTag resets the stored position.
		// Sharing one parser would restart the Item scan.
		MiniXMLParser oXMLParser = new MiniXMLParser();
		MiniXMLParser oXMLParser2 = new MiniXMLParser();
		// This list's values start after those of the lists added before it
		int iFirstValue = mvListValues.size();
		String sTempXML = oXMLParser.parseTag(sXML, "Item");
		String sDisplay;
		String sValue;
		while (sTempXML.length() > 0) {
			sDisplay = oXMLParser2.parseTag(sTempXML, "Display");
			OList.addItem(sDisplay);

			sValue = oXMLParser2.parseTag(sTempXML, "Value");
			if (sValue.length() > 0) {
				// Values are appended in item order, and Question.getAnswer looks them up by the
				// list's first value plus the selected index. Display text is used when Value is empty.
				mvListValues.addElement(sValue);
			} else {
				mvListValues.addElement(sDisplay);
			}

			// This continues from the position stored by the outer parser's previous match. It
			// returns "" when no further Item exists, which ends the loop.
			sTempXML = oXMLParser.parseNextTag(sXML, "Item");
		}// while more items to process

		moListPanel = new Panel();
		moListPanel.setLayout(new GridLayout(1, 1));
		moListPanel.setBackground(moColor);
		moListPanel.add(OList);

		// Add the question to the _DATA_ vector :)
		oQ = new Question(sQuestion, "", sKey, "list", false, OList);
		oQ.miFirstValue = iFirstValue;
		mvQuestions.addElement(oQ);

		// The first item is preselected only when there are at least two items.
		if (OList.getItemCount() > 1) {
			// Select the first item
			OList.select(0);
		}
	}

	// Add a hidden question :)
	public void addHidden(String sKey, String sAnswer) {
		Question oQ;

		oQ = new Question("", sAnswer, sKey, "Hidden", true, null);
		mvQuestions.addElement(oQ);
	}// addHidden

	// Displays an inputbox
	public void inputbox() {
		displayDialog("", true);
	}// inputbox

	// Displays a msgbox
	public void msgbox(String sMQuestion) {
		displayDialog(sMQuestion, false);
	}// msgbox

	// Displays a msgbox (OK button)
	public void msgboxOK(String sMQuestion) {
		addButton("OK", "");
		// Setting OK as the default lets Enter close the box without moving focus to the button.
		msDefaultButton = "OK";
		msgbox(sMQuestion);
	}

	// Displays a msgbox (Yes and No button)
	public void msgboxYesNo(String sMQuestion) {
		addButton("Yes", "");
		addButton("No", "");
		msgbox(sMQuestion);
	}

	// Gets an answer from a question (using the key)
	public String getAnswer(String sKey) {
		// Scroll through all the questions and get the answer that matches the key
		Question oQ;
		// The first question with a matching key wins. An unknown key gives "".
		Enumeration enumeration = mvQuestions.elements();
		while (enumeration.hasMoreElements() == true) {
			oQ = (Question) enumeration.nextElement();
			if (oQ.getKey().equals(sKey)) {
				return oQ.getAnswer();
			}
		}
		return "";
	} // getAnswer

	// Displays the dialog in modal mode, optionally with an input dialog
	private void displayDialog(String sMQuestion, boolean bInput) {

		Label oLabel;
		int i;

		// If no parent frame is supplied, a private one is created here and disposed in
		// closeDialogAndCallBack.
		if (moFrame == null) {
			moFrame = new Frame();
			mbframeNotProvided = true;
		} else {
			mbframeNotProvided = false;
		}

		moDialog = new Dialog(moFrame, true);
		// Add listeners
		moDialog.addWindowListener(this);
		moDialog.addKeyListener(this);

		// Set properties
		moDialog.setTitle(msTitle);
		moDialog.setLayout(new BorderLayout(5, 5));
		moDialog.setBackground(moColor);
		moDialog.setFont(moFont);

		// Add an empty label after the buttons
		Label oFirstLabel = new Label();
		oFirstLabel.setBackground(moColor);
		// This is the trailing cell of the first button row.
		moButtonPanel.add(oFirstLabel);

		// Fill the second row of the button panel with empty labels
		GridLayout oLayout = (GridLayout) moButtonPanel.getLayout();
		i = oLayout.getColumns();
		while (i-- > 0) {
			// Add an empty cell in the panel
			oLabel = new Label();
			oLabel.setBackground(moColor);
			moButtonPanel.add(oLabel);
		}

		// Add panels
		if (bInput == true) {
			if (moListPanel != null) {
				moDialog.add(BorderLayout.NORTH, moInputPanel);
				moDialog.add(BorderLayout.CENTER, moListPanel);
			} else {
				// An empty caption adds one spare row below the questions when there is no list.
				addCaption("");
				moDialog.add(BorderLayout.CENTER, moInputPanel);
			}
		} else {

			// Message Panel
			Panel oMessagePanel = createMultiLinePanel(" " + sMQuestion);
			oMessagePanel.setBackground(moColor);
			moDialog.add("Center", oMessagePanel);
		}

		moDialog.add(BorderLayout.SOUTH, moButtonPanel);

		// Pack the dialog (defines the width and height) and enforce some defaults
		moDialog.pack();
		moDialog.setBackground(moColor);
		enforceMinimumSize(moDialog, 200, 100);

		// Position the dialog
		centerWindow(moDialog);

		// Activate the dialog box (so it can collect all the information)
		new Thread(this).start();
	}// displayDialog

	// Closes the dialog and calls the caller if the callback method is defined
	private void closeDialogAndCallBack(String sCommand) {
		moDialog.setVisible(false);
		// The dialog (and any private frame) is disposed before the callback, so the callback sees
		// the dialog already closed.
		moDialog.dispose();

		if (mbframeNotProvided == true) {
			moFrame.dispose();
		}

		// Let the caller know what happened if a callback method was supplied
		if (moCallback != null) {
			callbackMethod(sCommand);
		}
	}// closeDialogAndCallBack

	// Calls back the client using the callback information defined
	private void callbackMethod(String sCommand) {
		Method oMethod;
		Class[] oParamTypes;
		Object[] oParams;
		ButtonAction oButtonAction;

		// Scroll through the button list until we have a match between sCommand and a
		// button action
		Enumeration enumeration = mvButtons.elements();
		while (enumeration.hasMoreElements() == true) {
			oButtonAction = (ButtonAction) enumeration.nextElement();
			if (oButtonAction.getLabel().equals(sCommand)) {
				// Match found

				// Invoke the callback method

				try {

					oParamTypes = new Class[1];

					oParamTypes[0] = String.class;

					oParams = new Object[1];
					// The XML is built at callback time, so it reflects the current contents of
					// text fields and lists.
					oParams[0] = constructAnswerXML(sCommand);

					oMethod = moCallback.getClass().getMethod(oButtonAction.getCallbackMethod(), oParamTypes);

					oMethod.invoke(moCallback, oParams);

				} catch (Exception e) {
					// A button without a callback has none to report
					if (oButtonAction.getCallbackMethod().length() > 0) {
						e.printStackTrace();
					}
				}

				// Finished
				return;
			}
		}// while more buttons to process

	} // callbackMethod

	// Constructs an Answer XML string (as defined by the dialog)
	private String constructAnswerXML(String sCommand) {
		Question oQ;
		String sOutput = "<Answer>";
		StringCleanup oSC = new StringCleanup();

		Enumeration enumeration = mvQuestions.elements();
		// Collect all the input data and construct an XML string
		while (enumeration.hasMoreElements() == true) {
			// Get a question object
			oQ = (Question) enumeration.nextElement();

			// Ensure the Answer text is XML safe (no tags etc.)
			sOutput += "<" + oQ.getKey() + ">" + oSC.Cleanup(oQ.getAnswer(), false) + "</" + oQ.getKey() + ">";
		}// while more questions to process

		// Add the button pressed
		sOutput += "<Button>" + sCommand + "</Button>";

		// End the XML
		sOutput += "</Answer>";

		// Return the concatenated string
		return sOutput;
	}// constructAnswerXML

	// Create a multiline panel (used in the Message dialog box)
	private Panel createMultiLinePanel(String sMessage) {
		Panel aContainer = new Panel();
		aContainer.setBackground(moColor);
		aContainer.setLayout(new GridBagLayout());
		addMultilineString(sMessage, aContainer);
		return aContainer;

	}// createMultiLinePanel

	private void addMultilineString(String sMessage, Container aContainer) {
		GridBagConstraints oConstraints = getDefaultConstraints();
		// REMAINDER puts each label on its own row. For example, "a\nb" gives the labels "", "a",
		// "b", "".
		oConstraints.gridwidth = GridBagConstraints.REMAINDER;
		oConstraints.insets = new Insets(0, 0, 0, 0);

		GridBagLayout oLayout = (GridBagLayout) aContainer.getLayout();
		Label oLabel = new Label();
		oLabel.setBackground(moColor);
		oLayout.setConstraints(oLabel, oConstraints);
		aContainer.add(oLabel);

		oConstraints.anchor = GridBagConstraints.CENTER;
		String sLabel;
		int idx;

		// An empty message adds no text lines, leaving only the two blank labels.
		while (sMessage.length() > 0) {
			// Locate line break
			idx = sMessage.indexOf('\n');
			// Grab string
			if (idx >= 0) {
				sLabel = sMessage.substring(0, idx);
				sMessage = sMessage.substring(idx + 1);
			} else {
				sLabel = sMessage;
				sMessage = "";
			}
			// Make label
			oLabel = new Label(sLabel);
			oLabel.setBackground(moColor);

			oLayout.setConstraints(oLabel, oConstraints);
			aContainer.add(oLabel);
		}

		// Fill labels
		oLabel = new Label();
		oLabel.setBackground(moColor);
		oLayout.setConstraints(oLabel, oConstraints);
		aContainer.add(oLabel);
	}// addMultilineString

	private GridBagConstraints getDefaultConstraints() {
		GridBagConstraints oConstraints = new GridBagConstraints();
		oConstraints.weightx = 1.0;
		oConstraints.weighty = 1.0;
		oConstraints.gridheight = 1;
		oConstraints.insets = new Insets(4, 4, 4, 4);
		oConstraints.fill = GridBagConstraints.NONE;
		oConstraints.anchor = GridBagConstraints.WEST;
		return oConstraints;
	}// getDefaultConstraints

	// Positions the window at the stored (x,y) coordinates, or in the center
	// of the screen if none have been set
	private void centerWindow(Window aWindow) {
		// Take into account the screen resolution also
		Dimension oSize = Toolkit.getDefaultToolkit().getScreenSize();

		// Adjust window to match the screen resolution
		if (oSize.width < aWindow.getSize().width) {
			// The window is clamped to the screen size before it is positioned, so centering never
			// gives negative offsets.
			aWindow.setSize(oSize.width, aWindow.getSize().height);
		}
		if (oSize.height < aWindow.getSize().height) {
			aWindow.setSize(aWindow.getSize().width, oSize.height);
		}

		// Only mX is checked. Any negative x means the window is centered, whatever mY is.
		if (mX < 0) {
			// No (x,y) coordinates have been defined - so position in the
			// center of the screen
			aWindow.setLocation((oSize.width - aWindow.getSize().width) / 2, (oSize.height - aWindow.getSize().height) / 2);
		} else {
			aWindow.setLocation(mX, mY);
		}
	}// centerWindow

	private void enforceMinimumSize(Component aComponent, int iMinX, int iMinY) {
		if (aComponent.getSize().width < iMinX) {
			aComponent.setSize(iMinX, aComponent.getSize().height);
		}
		if (aComponent.getSize().height < iMinY) {
			aComponent.setSize(aComponent.getSize().width, iMinY);
		}
	}// enforceMinimumSize

	public class Question {

		String msQuestion, msAnswer, msKey;
		String msName;
		// Not set by the constructor, always false
		boolean mbHidden;
		// For a list, the index of its first value in mvListValues
		int miFirstValue;
		Object theObject;

		public Question(String sQuestion, String sAnswer, String sKey, String sName, boolean bHidden, Object oObj) {
			msQuestion = "";
			msAnswer = "";
			msKey = "";
			msName = "";
			mbHidden = false;
			theObject = null;

			msQuestion = sQuestion;
			msAnswer = sAnswer;
			msKey = sKey;
			msName = sName;
			theObject = oObj;
		}

		public String getQuestion() {
			return msQuestion;
		}

		/**
		 * The answer is read live from the component, so edits after construction are returned.
		 * Hidden questions have no component and keep their stored answer.
		 */
		public String getAnswer() {
			// May have changed since the creation of the question ;
			if (theObject instanceof TextField) {
				msAnswer = ((TextField) theObject).getText();
			} else if (theObject instanceof List) {
				int iIndex;
				String sTemp = "";
				int aiIndex[] = ((List) theObject).getSelectedIndexes();
				for (int i = 0; i < aiIndex.length; i++) {
					iIndex = aiIndex[i];
					// Separate each selected item value with :
					if (i > 0) {
						// Multiple selections are joined with ':'. For example, selected indexes 0
						// and 2 give "v0:v2".
						sTemp += ":";
					}
					sTemp += mvListValues.elementAt(miFirstValue + iIndex);
				}
				msAnswer = sTemp;
			}
			return msAnswer;
		}

		public String getKey() {
			return msKey;
		}

		public String getName() {
			return msName;
		}

		public boolean hidden() {
			return mbHidden;
		}

		// Resets the answer
		public void setAnswer(String sAnswer) {
			msAnswer = sAnswer;
		}
	}

	public class ButtonAction {
		private String msLabel;
		private String msCallbackMethod;

		public ButtonAction(String sLabel, String sCallbackMethod) {
			msLabel = sLabel;
			msCallbackMethod = sCallbackMethod;
		}// constructor

		public String getLabel() {
			return msLabel;
		}

		public String getCallbackMethod() {
			return msCallbackMethod;
		}

	}
}
