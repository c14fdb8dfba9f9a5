/*
 * Builds a study definition, one text line per command, inside a window with three parts: buttons
 * for the six command kinds, a parameter panel for the chosen kind, and an editable text area
 * holding the definition. The down-arrow button (transferRightCommand) checks the visible
 * parameter panel, forms one command line and lets the editor insert or replace it at the caret.
 * The up-arrow button (transferLeftCommand) parses the line under the caret and copies its tokens
 * back into the matching panel. On every caret move the editor parses the whole text again into
 * CommandLine objects. From that parse it enables the command buttons, marks error lines, shows
 * the caret line's error message and turns Save on or off. Save writes the parsed lines to
 * studyDir as <studyName>.def and passes the file name to the parent Application.
 */
package gartevex.viewer.common;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultHighlighter;
import javax.swing.text.Highlighter;

import org.apache.log4j.Logger;

import gartevex.common.config.Configuration;
import gartevex.common.config.ConfigurationException;
import gartevex.common.util.DB;
import gartevex.viewer.Application;

/**
 * The frame is the ActionListener for the command buttons, the two arrows, the study name field,
 * the species box, the file "Choose" buttons, Save and Cancel, so actionPerformed tells them apart
 * only by comparing the event source with these fields.
 */
public class StudyDefinitionBuilderPanel extends JFrame implements ActionListener
{
  private static final long serialVersionUID = 5588803682004488080L;
  
  /**
   * A text area that is also its own caret listener. It keeps commandLines parallel to the text,
   * one entry per "\n"-separated line, so the line number from getLineOfOffset can index the list
   * directly.
   */
  public class DefinitionEditor extends JTextArea implements CaretListener {
    private static final long serialVersionUID = 157283483243L;
    
    // Syntax highlighting
    Highlighter highlighter;

    /**
     * Three painters: pink for lines parsed as ID_WRONG_COMMAND, cyan for the single character at
     * the caret, and light gray for the current selection.
     */
    DefaultHighlighter.DefaultHighlightPainter errorHighlightPainter = null;
    DefaultHighlighter.DefaultHighlightPainter currentLineHighlightPainter = null;
    DefaultHighlighter.DefaultHighlightPainter selectedTextHighlightPainter = null;
    
    /**
     * Set to false by every parseText. addOrReplaceCommandLine reads it to decide whether a new
     * STUDY line replaces the existing one or is inserted like any other line.
     */
    public boolean studyNameDefinedFlag = false;
    /**
     * caretPos, lineNo and totalNumberOfLines start at -1 and stay there until the first parseText
     * and storeCaretPosLineNo. Code that indexes commandLines with lineNo therefore needs a caret
     * update or an explicit call to run first.
     */
    public int caretPos = -1;
    public int lineNo = -1;
    public int totalNumberOfLines = -1;
    /**
     * Rebuilt from scratch by parseText, with one CommandLine per line of text. When the text ends
     * in a newline, the last entry is an empty line.
     */
    public Vector<CommandLine> commandLines = null;
    public Vector<String> toks = new Vector<String>();
    /**
     * Filled by parseCommandLineAtCursor. The frame's transferLeft* methods read its idCommand,
     * toks and text to fill the parameter panels.
     */
    public CommandLine pulledCommandLine = null;
    
    /**
     * The constructor creates an empty vector for every id from CommandLine.getCommandIds(), so
     * makeCommandLinesByCommand can call get and add without null checks for those ids.
     */
    HashMap<Integer, Vector<CommandLine> > commandLinesByCommand = null;
    /**
     * Level on the scale in the comment above updateAvailableCommandLine. A button is enabled when
     * the level reaches that button's number.
     */
    public int availableCommandLevel = 0; 
    public int currentHighestCommandLevel = 0;
    
    /**
     * saveDefinition builds the output file name from studyName. The editor keeps the annotation,
     * species, samples and groups so the frame's panels can fill their combo boxes and lists from
     * them.
     */
    public String studyName = null;
    public Annotation annotation = null;
    public Vector<String> species = null;
    public Vector<String> samples = null;
    public Vector<String> groups = null;
    
    /**
     * Recomputed from scratch by updateSaveButton after each parse.
     */
    public boolean hasError = false;
    
    public DefinitionEditor() {
      // JTextArea(rows, columns) sets the preferred size to 20 text rows and 50 character columns.
      super (20, 50 );    // 20 rows 50 columns
      this.highlighter = getHighlighter();
      
      errorHighlightPainter = new DefaultHighlighter.DefaultHighlightPainter( Color.PINK );
      currentLineHighlightPainter = new DefaultHighlighter.DefaultHighlightPainter( Color.CYAN );
      selectedTextHighlightPainter = new DefaultHighlighter.DefaultHighlightPainter( Color.LIGHT_GRAY );
      
      commandLines = new Vector<CommandLine>();
      
      // The species vector must exist before loadSpecies runs, because loadSpecies clears it and
      // refills it.
      species = new Vector<String>();
      loadSpecies();
      
      samples = new Vector<String>();
      groups = new Vector<String>();
      
      // One bucket is made per known command id, so later calls only clear and refill the buckets
      // and never need to create them.
      commandLinesByCommand = new HashMap<Integer, Vector<CommandLine> >();
      for (int commandId : CommandLine.getCommandIds()) {
        commandLinesByCommand.put(commandId, new Vector<CommandLine>());
      }

      // From here on every caret change runs caretUpdate. caretUpdate reaches the frame's command
      // buttons and errorMessageArea, so the editor must not get caret events before the frame
      // constructor has created them.
      addCaretListener( this );
    }
    
    /**
     * This function transfers the text in the editor window to the commandLines list.
     * A STUDY command replaces an existing STUDY line if a study name is already defined.
     * Otherwise, if the cursor is in the last line, the new text replaces that line when it is
     * blank or is added after it, and a blank line is appended. If the cursor is in any other
     * line, the text in that line is replaced by the given new command line text.
     * 
     * @param newCommandLine new command line text to add or replace in the text editor
     */
    public void addOrReplaceCommandLine(String newCommandLine) {
      // The list is rebuilt from the live text first, so the line index computed next matches what
      // the user currently sees, including manual edits.
      parseText();  // update the book-keeping
      storeCaretPosLineNo(); // update the caret related book-keeping
      // The command word is the first space-separated token: "STUDY s1" gives "STUDY". An empty
      // string splits to [""], so index 0 always exists.
      String givenCommand = newCommandLine.split(" ")[0];
      // The boolean returned by replaceStudyCommandLineIfPossible is not used. When no STUDY line
      // is found, the list keeps its old lines and only the rewrite below runs.
      if (givenCommand.equals("STUDY") && studyNameDefinedFlag) {
        replaceStudyCommandLineIfPossible(newCommandLine);
      } else {
        // Example: for text "STUDY s\n" the list is ["STUDY s", ""] with two lines. With the caret
        // at the end, lineNo is 1, the last index. The empty entry is replaced by the new line and
        // "" is appended, which gives "STUDY s\nSAMPLE ...\n".
        if (lineNo == totalNumberOfLines-1) {
          // In this case, the cursor is in the last line.
          if (commandLines.get(lineNo).textLen==0) {
            // In this case, we are adding to a blank line at the end.
            // Replace the last line, and ensure that there is now a blank new line at the end of the last command line.
            commandLines.set(lineNo, new CommandLine(this, newCommandLine));
          } else {
            // In this case we are adding to the end, but the last line is not blank.
            // Hence, continue on to the next line, i.e. at the end, after the current last line.
            // ensure that there is now a blank new line at the end of the last command line.
            commandLines.add(new CommandLine(this, newCommandLine));
          }
          commandLines.add(new CommandLine(this, "")); // in any case, add a terminating new line
          // lineNo moves forward with the inserted line. caretPos keeps its old offset, and that
          // offset is what the caret is set back to after the rewrite.
          lineNo++;
        } else {
          // Case where we are here is that we are in the middle. In this case, replace the contents of the current line with the new text line.
          commandLines.set(lineNo, new CommandLine(this, newCommandLine));
        }
      }
      // The whole document is replaced by the list joined with "\n". This rewrite is what puts the
      // new or replaced line on screen.
      writeDefinitionTextFromCommandLines();
      // The old caret offset is clamped to the new text length, since a replaced line can be
      // shorter. Example: caret 40 and a new text of 30 characters puts the caret at 30.
      setCaretPosition(Math.min(caretPos, getText().length()));
    }
    
    @Override
    public void caretUpdate(CaretEvent e) {
      // The order matters. The parse must come first so the list matches the text. The caret line
      // comes next because each later step indexes the list with lineNo. The selection is
      // highlighted after the error highlights because highlightErrorCommandLines removes every
      // highlight first.
      parseText();
      storeCaretPosLineNo();
      updateAvailableCommandLine();
      highlightErrorCommandLines();
      highlightSelectedText();
      writeCurrentCommandLineErrorMessage();
      updateSaveButton();
    }
    
    /**
     * Gather the names of samples and groups from the SAMPLE and GROUP command lines.
     */
    void gatherSamplesAndGroups() {
      // Both vectors are emptied first, so calling this twice does not repeat names. A name
      // defined on two lines is still listed twice.
      samples.removeAllElements();
      groups.removeAllElements();
      for (CommandLine commandLine :this.commandLines ) {
        int idCommand = commandLine.idCommand;
        if (idCommand==CommandLine.ID_SAMPLE) {
          samples.add(commandLine.name);
        } else if (idCommand==CommandLine.ID_GROUP) {
          groups.add(commandLine.name);
        }        
      }
    }
    
    /**
     * Returns the editor's own vector rather than a new one, so the next parseText or gather
     * empties or changes what the caller holds.
     */
    Vector<String> getGroupNames() {
      return(groups);
    }
    
    Vector<String>getSampleNames() {
      return(samples);
    }
    
    /**
     * Rebuilds all highlights from commandLines. The caret line gets a one-character cyan mark at
     * caretPos, and every line parsed as ID_WRONG_COMMAND gets a pink span.
     */
    void highlightErrorCommandLines() {
      highlighter.removeAllHighlights();
      try {
        // highlight current line
        highlighter.addHighlight(caretPos,caretPos+1, currentLineHighlightPainter);
      
        // highlight error lines
        int tmpCaretPos = 0;
        // tmpCaretPos is the start offset of each line: the line length plus one for its "\n".
        // Example: "STUDY a" (7) then "BAD" (3) puts the second line at 8 and highlights 8 to 11.
        // This relies on textLen being the line's character count.
        for (CommandLine commandLine : this.commandLines) {
          int textLen = commandLine.textLen;
          if (commandLine.idCommand == CommandLine.ID_WRONG_COMMAND) {
            highlighter.addHighlight(tmpCaretPos, tmpCaretPos+textLen, errorHighlightPainter);
          }
          tmpCaretPos = tmpCaretPos + textLen + 1;
        }
      } catch (BadLocationException e1) {
        // The exception ends the loop. Highlights added before it stay, and later error lines in
        // the list are left unmarked.
        e1.printStackTrace();
        logger.error("Error in highlighting definition editor: " + e1.getMessage());
      }
    }
    
    /**
     * Uses the frame's definitionEditor field, which refers to this same editor. With no
     * selection, start equals end and the added highlight is empty.
     */
    void highlightSelectedText() {
      try {
        highlighter.addHighlight(definitionEditor.getSelectionStart(), definitionEditor.getSelectionEnd(), selectedTextHighlightPainter);
      } catch (BadLocationException e) {
        e.printStackTrace();
      }
    }
    

    
    public boolean loadAnnotation(String annotationFilename) {
      try {
        annotation = new Annotation(annotationFilename);
        return(true);
      } catch (Exception e) {
        logger.error("Error in reading annotation file [" + annotationFilename + "]: " + e.getMessage());
        e.printStackTrace();
        return(false);
      }
    }
    
    /**
     * Refills the editor's species vector from DB.getSpecies(). On an exception it only logs, and
     * the vector stays empty or holds the species added before the failure.
     */
    public void loadSpecies() {
      try {
        species.removeAllElements();
        ArrayList<String> dbSpecies = DB.getSpecies();
        for (String s : dbSpecies) {
          species.add(s);
        }
      } catch (Exception e) {
        logger.error("Error loading species: " + e.getMessage());
      }
    }


    /**
     * Empties each bucket and then files every parsed line under its idCommand. Each line's
     * idCommand must be one of the ids from getCommandIds, because get would return null for any
     * other id.
     */
    public void makeCommandLinesByCommand() {
      for (int commandId : CommandLine.getCommandIds()) {
        commandLinesByCommand.get(commandId).removeAllElements();
      }
      for (CommandLine commandLine : commandLines) {
        commandLinesByCommand.get(commandLine.idCommand).add(commandLine);
      }
    }
    
    public void parseCommandLineAtCursor() {
      // The text is parsed again, but lineNo is not recomputed here. It comes from the last
      // storeCaretPosLineNo, so a caret update must have run since the text last changed its line
      // count.
      parseText();
      pulledCommandLine = commandLines.get(lineNo);
    }
    
    /**
     * Replaces commandLines, clears samples and groups, resets the STUDY flag and counts the
     * lines. The result is always at least one entry, because an empty text splits to [""].
     */
    public void parseText() {
      commandLines.removeAllElements();
      samples.removeAllElements();
      groups.removeAllElements();
      studyNameDefinedFlag = false;
      String text = getText();
      // The limit -1 keeps trailing empty strings: "A\nB\n" gives ["A","B",""]. Three entries
      // match the three document lines that getLineOfOffset can report.
      String[] tmpCommandLines = text.split("\n", -1);
      for (String line : tmpCommandLines) {
        commandLines.add(new CommandLine(this, line));
      }
      totalNumberOfLines = commandLines.size();
    }
    
    /**
     * Replaces only the first STUDY line found, because the loop stops there. Returns false and
     * leaves the list unchanged when there is none.
     */
    boolean replaceStudyCommandLineIfPossible(String newCommandLine) {
      boolean studyCommandLineFoundFlag = false;
      for (int i=0; i < commandLines.size(); i++) {
        CommandLine commandLine = commandLines.get(i);
        if (commandLine.idCommand==CommandLine.ID_STUDY) {
          CommandLine newCommandLineObject = new CommandLine(this, newCommandLine);          
          commandLines.set(i, newCommandLineObject);
          studyCommandLineFoundFlag = true;
          break;
        }
      }
      return(studyCommandLineFoundFlag);        
    }

    /**
     * With the highest level at -1, updateAvailableCommandLine falls back to level 1 unless two or
     * more samples or groups raise it.
     */
    public void resetAvailableCommandLevel() {
      this.currentHighestCommandLevel = -1;
      this.availableCommandLevel = 0;
    }
    
    /**
     * Update the caret position and line number.
     * 
     * @return lineNo
     */
    public int storeCaretPosLineNo() {
      // The caret can briefly lie past the end of the text, so it is clamped first.
      // getLineOfOffset throws for an offset outside the document, and lineNo is then left at -1.
      caretPos = this.getCaretPosition();
      int textLen = this.getText().length();
      if (caretPos > textLen) caretPos = textLen;
      lineNo = -1;
      try {
        lineNo = this.getLineOfOffset(caretPos);
      } catch (BadLocationException e1) {
        e1.printStackTrace();
      }
      return(lineNo);
    }
    
    // Command levels: 1 STUDY, 2 SAMPLE, 3 ANNOTATE, 4 COMPARE, 5 GROUP, 6 COMPARE_GROUPS
    public void updateAvailableCommandLine() {
      // The level is chosen from the counts: two or more groups give 6, two or more samples give
      // 5, otherwise 3 once any command level has been reached, else 1. Example: one sample and
      // highest level 2 gives 3, which enables STUDY, SAMPLE and ANNOTATE only.
      if (groups.size() >= 2) {
        availableCommandLevel = 6;
      } else if (samples.size() >= 2) {
        availableCommandLevel = 5;          
      } else {
        if (currentHighestCommandLevel >= 1) {
          availableCommandLevel = 3;          
        } else {
          availableCommandLevel = 1;
        }
      }
      if (availableCommandLevel >= 1) {
        commandStudyButton.setEnabled(true);
      } else {
        commandStudyButton.setEnabled(false);
      }
      if (availableCommandLevel >= 2) {
        commandSampleButton.setEnabled(true);
      } else {
        commandSampleButton.setEnabled(false);
      }
      if (availableCommandLevel >= 3) {
        commandAnnotateButton.setEnabled(true);
      } else {
        commandAnnotateButton.setEnabled(false);
      }
      // COMPARE needs both level 4 and two samples. This method never sets level 4 itself, so
      // COMPARE turns on at level 5, or at level 6 when two samples also exist.
      if ((availableCommandLevel >= 4) && (samples.size() >= 2)) {
        commandCompareButton.setEnabled(true);
      } else {
        commandCompareButton.setEnabled(false);
      }
      if (availableCommandLevel >= 5) {
        commandGroupButton.setEnabled(true);
      } else {
        commandGroupButton.setEnabled(false);
      }
      // COMPARE GROUPS also checks the group count directly. Level 6 is only set when that count
      // is already two or more.
      if ((availableCommandLevel >= 6) && (groups.size() >= 2)) {
        commandCompareGroupsButton.setEnabled(true);
      } else {
        commandCompareGroupsButton.setEnabled(false);
      }
    }

    void updateSaveButton() {
      // Save is enabled only when no parsed line is ID_WRONG_COMMAND. A definition with no wrong
      // lines, even an empty one, enables it.
      hasError = false;
      for (CommandLine commandLine : this.commandLines) {
        if (commandLine.idCommand == CommandLine.ID_WRONG_COMMAND) {
          hasError = true;
        }
      }
      if (!hasError) {
        // mainPanel here is the frame field that refers to the frame itself, not the local JPanel
        // with the same name in the frame constructor.
        mainPanel.saveAndCloseButton.setEnabled(true);
      } else {
        mainPanel.saveAndCloseButton.setEnabled(false);
      }
    }
    

    
    void writeCurrentCommandLineErrorMessage() {
      // Shows the caret line's error text from its CommandLine. lineNo must be a valid index into
      // commandLines.
      mainPanel.errorMessageArea.setText(commandLines.get(lineNo).errorMessage);
    }
    
    /**
     * Joins the entries with "\n" and adds no trailing separator. This reverses parseText's split:
     * ["A","B",""] gives "A\nB\n" again. The list must hold at least one entry.
     */
    public void writeDefinitionTextFromCommandLines() {
      String text = commandLines.get(0).text;
      for(int i=1; i < commandLines.size(); i++) {
        text += "\n" + commandLines.get(i).text;
      }
      setText(text);
    }
    
    public void writeText() {
      String text = "";
      int noOfCommandLines = commandLines.size();
      if (noOfCommandLines > 0) {
        text += commandLines.get(0).text;
        for (int i = 1; i < noOfCommandLines; i++) {
          text = text + "\n" + commandLines.get(i).text;
        }
      }
    }
  }
  
  /**
   * One row of GROUP criteria: an attribute combo plus input widgets that are shown or hidden
   * according to the chosen attribute's type. "+" asks the frame for a new row, and "-" asks it to
   * remove this row.
   */
  class AttributeConditionPanel extends JPanel implements ItemListener, ActionListener {
    public static final long serialVersionUID = 1L;
    
    public final String[] numericComparisonOperators = {"=",">=","<=",">","<"};
    
    public static final String chooseAnAttributeText = "Choose an attribute:";
    
    /**
     * Set by the setUp* methods when an attribute is chosen. It stays -1 (ID_DEFAULT) until then,
     * and getConditional then returns "".
     */
    public int attributeType = -1;
    
    StudyDefinitionBuilderPanel parent = null;
    
    public Annotation annotation = null;
    JComboBox attributeNameComboBox = null;
    JComboBox choicesComboBox = null;
    JComboBox numericComparisonOperatorComboBox = null;
    JLabel isLabel = null;
    JTextField numericTextField = null;
    JTextField stringTextField = null;
    
    JButton plus = null;
    JButton minus = null;
    
    Font buttonFont = new Font("Tahoma", Font.PLAIN, 12);
    Insets buttonInsets = new Insets(0,0,0,0);
    
    // constructor of the AttributeConditionPanel
    public AttributeConditionPanel(int width, int height, Vector<String> attributeNames, StudyDefinitionBuilderPanel parent) {
      this.parent = parent;
      // Holds the Annotation the editor had when this row was created. Loading another annotation
      // into the editor later does not change this reference.
      this.annotation = parent.definitionEditor.annotation;
      setLayout(new FlowLayout(FlowLayout.LEFT));
      
      attributeNameComboBox = new JComboBox(attributeNames);
      isLabel = new JLabel("is");
      stringTextField = new JTextField(15);
      numericComparisonOperatorComboBox = new JComboBox(numericComparisonOperators);
      numericTextField = new JTextField(15);
      choicesComboBox = new JComboBox();
      plus = new JButton("+"); minus = new JButton("-");
      
      plus.setPreferredSize(new Dimension(40,25)); minus.setPreferredSize(new Dimension(40,25));
      plus.setFont(buttonFont); minus.setFont(buttonFont);
      plus.setMargin(buttonInsets); minus.setMargin(buttonInsets);
      
      // Every input widget is added once, in display order, and only its visibility changes later.
      // Switching attribute types never adds or removes components.
      add(attributeNameComboBox);
      add(isLabel);
      add(stringTextField); 
      add(numericComparisonOperatorComboBox); add(numericTextField);
      add(choicesComboBox);
      add(plus); add(minus);
      isLabel.setVisible(false);
      stringTextField.setVisible(false);
      numericComparisonOperatorComboBox.setVisible(false); numericTextField.setVisible(false);
      choicesComboBox.setVisible(false);
      
      // Only the attribute combo is watched. Typing in the text fields or changing the operator
      // does nothing until getConditional reads the widgets.
      attributeNameComboBox.addItemListener(this);
      plus.addActionListener(this);
      minus.addActionListener(this);
    }
    
    /**
     * Returns "" for the placeholder. Otherwise it returns name='text' for strings, the name,
     * operator and number for numeric attributes, and name='choice' for choices. A value prefixed
     * with "!" is an error message that checkAndGetGroupCommand strips and shows.
     */
    public String getConditional() {
      String conditional = "";
      String attributeName = (String)attributeNameComboBox.getSelectedItem();
      switch (attributeType) {
      case (Annotation.ID_DEFAULT):
        conditional = "";
        break;
      case (Annotation.ID_STRING):
        String matchString = stringTextField.getText();
        conditional = attributeName + "=" + "'" + matchString + "'";
        break;
      case (Annotation.ID_NUMERIC):
        String numericStr = numericTextField.getText();
        try {
          // Parsing is only a check and its result is discarded. Example: age, ">=" and "30" gives
          // "age>=30", while "abc" gives "!age should be a number.".
          Double.parseDouble(numericStr);
          conditional = attributeName + (String)numericComparisonOperatorComboBox.getSelectedItem() + numericTextField.getText();
        } catch (Exception e) {
          conditional = "!" + attributeName + " should be a number.";
        }
        break;
      case (Annotation.ID_CHOICES):
        conditional = attributeName + "=" + "'" + choicesComboBox.getSelectedItem() + "'";
        break;
      default:
        conditional = "";
        break;
      }
      
      return(conditional);
    }
    
    /**
     * Refills the choice combo from attributeChoicesByName for the selected name. Annotation
     * stores a list for every ID_CHOICES attribute, so the lookup finds one for names of that
     * type.
     */
    public void setUpChoicesAttributeParameterInput() {
      attributeType = Annotation.ID_CHOICES;
      isLabel.setVisible(true);
      stringTextField.setVisible(false);
      numericComparisonOperatorComboBox.setVisible(false);
      numericTextField.setVisible(false);
      choicesComboBox.removeAllItems();
      
      for (String choice : this.annotation.attributeChoicesByName.get(attributeNameComboBox.getSelectedItem())) {
        choicesComboBox.addItem(choice);
      }
      choicesComboBox.setVisible(true);
    }
    
    
    /**
     * Each setUp method records the type and shows exactly the widgets for it. The default type
     * hides all of them, so only the attribute combo is visible.
     */
    public void setUpDefaultParameterInput() {
      attributeType = Annotation.ID_DEFAULT;
      isLabel.setVisible(false);
      stringTextField.setVisible(false);
      numericComparisonOperatorComboBox.setVisible(false);
      numericTextField.setVisible(false);
      choicesComboBox.setVisible(false);
    }
    
    /**
     * Numeric attributes hide the "is" label, because the operator combo stands in its place.
     */
    public void setUpNumericAttributeParameterInput() {
      attributeType = Annotation.ID_NUMERIC;
      isLabel.setVisible(false);
      stringTextField.setVisible(false);
      numericComparisonOperatorComboBox.setVisible(true);
      numericTextField.setVisible(true);
      choicesComboBox.setVisible(false);
    }
    
    public void setUpStringAttributeParameterInput() {
      attributeType = Annotation.ID_STRING;
      isLabel.setVisible(true);
      stringTextField.setVisible(true);
      numericComparisonOperatorComboBox.setVisible(false);
      numericTextField.setVisible(false);
      choicesComboBox.setVisible(false);
    }
    
    @Override
    public void itemStateChanged(ItemEvent e) {
      // Combo names and type entries both come from the same Annotation, so the lookup finds an
      // entry for each name the combo offers. If an attribute name appears twice, the map keeps
      // the type of the later line. The event fires for both the deselected and the selected item,
      // and both runs read the current selection.
      int attributeType = this.annotation.attributeTypeByName.get(attributeNameComboBox.getSelectedItem());
      
      switch (attributeType) {
      case (Annotation.ID_DEFAULT):
        setUpDefaultParameterInput();
        break;
      case (Annotation.ID_STRING):
        setUpStringAttributeParameterInput();
        break;
      case (Annotation.ID_NUMERIC):
        setUpNumericAttributeParameterInput();
        break;
      case (Annotation.ID_CHOICES):
        setUpChoicesAttributeParameterInput();
        break;
      default:
        setUpDefaultParameterInput();
        break;
      }
      // Revalidation makes the FlowLayout lay out the row again after widgets were shown or
      // hidden.
      revalidate();
    }
    
    @Override
    public void actionPerformed(ActionEvent e) {
      Object source = e.getSource();
      if (source == plus) {
        // The new row is appended at the end of the criteria panel, not next to the row whose "+"
        // was pressed.
        parent.addAttributeConditionPanel();
      } else if (source == minus) {
        parent.destroyAttributeConditionPanel(this);
      }
    }
  }
  
  class Annotation
  {
    public static final int ID_DEFAULT = -1;
    public static final int ID_STRING = 1;
    public static final int ID_NUMERIC = 2;
    public static final int ID_CHOICES = 3;
    
    public Vector<String> attributeNames = null;
    public HashMap<String, Integer> attributeTypeByName = null;
    public HashMap<String, Vector<String> > attributeChoicesByName = null;
    public Annotation(String annotationFilename) throws Exception {
      attributeNames = new Vector<String>();
      attributeTypeByName = new HashMap<String, Integer>();
      attributeChoicesByName = new HashMap<String, Vector<String> >();
      
      String line;
      // The same text as AttributeConditionPanel.chooseAnAttributeText. Mapping it to ID_DEFAULT
      // makes the placeholder produce an empty conditional.
      attributeNames.add("Choose an attribute:");
      attributeTypeByName.put("Choose an attribute:", ID_DEFAULT);
      
      BufferedReader f = new BufferedReader(new FileReader(annotationFilename));
      try {
      for (line = f.readLine(); line != null; line = f.readLine()) {
        if (line.equals("")) continue;
        // Lines of 10 characters or fewer are skipped. A shorter line cannot hold the 10-character
        // prefix checked next, and a bare "@ATTRIBUTE" has no name after it.
        if (line.length()<=10) continue;
        
        if (line.substring(0,10).equals("@ATTRIBUTE")) {
          
          // Runs of whitespace become single spaces before splitting: "@ATTRIBUTE  age \t NUMERIC"
          // gives ["@ATTRIBUTE","age","NUMERIC"]. A line with fewer than three tokens throws here,
          // and the exception leaves the constructor.
          String[] toks = line.replaceAll("\\s+"," ").split(" ");
          String attributeName = toks[1];
          attributeNames.add(attributeName);
          // Only the first character of the third token decides the type: S for string, N for
          // numeric, { for choices, and anything else gives ID_DEFAULT.
          String attributeTypeStr = toks[2].substring(0, 1);
          
          int attributeType = ID_DEFAULT;
          if (attributeTypeStr.equals("S")) {
            attributeType = ID_STRING;
          } else if (attributeTypeStr.equals("N")) {
            attributeType = ID_NUMERIC;
          } else if (attributeTypeStr.equals("{")) {
            attributeType = ID_CHOICES;
          }
          attributeTypeByName.put(attributeName, attributeType);
          
          if (attributeType==ID_CHOICES) {
            // The text between the line's first '{' and first '}' is split on commas and trimmed:
            // "{red, green ,blue}" gives red, green and blue.
            String choices[] = line.substring(line.indexOf('{')+1,line.indexOf('}')).split(",");
            Vector<String> attributeChoices = new Vector<String>();
            for (String choice : choices) {
              attributeChoices.add(choice.trim());
            }
            attributeChoicesByName.put(attributeName, attributeChoices);
          }
        } else {
          // at this point, the line is @DATA or something else.
          if (!line.substring(0,1).equals("@")) {
            
          }
        }
      }
      } finally {
        // The reader is closed even when a malformed line throws partway through the file.
        f.close();
      }
    }
  }
  
  
  boolean quit = false;
  /**
   * The Application that opened this frame. saveDefinition tells it the saved file name.
   */
  Application parent = null;
  
  // all within the panel
  int studyDefinitionBuilderPanelWidth = 1000;
  int buildPaneWidth = 950;  // contains below and the rest
  
  int commandPanelWidth = 150;  // within buildPane
  int parameterPanelWidth = 700; 
  
  int definitionPaneWidth = 950;  // contains below
  int definitionEditorWidth = 720;
  int arrowAndErrorMessagePanelWidth = 240;
  int arrowPaneWidth = 950;
                            // within arrowAndErrorMessagePanel:
                            // errorMessagePanelWidth is the width of the outer JPanel 
                            // errorMessageAreaWidth is the width of the inner JTextArea
  int errorMessagePanelWidth = 230;
  int errorMessageAreaWidth = 220;
  
  int studyDefinitionBuilderPanelHeight = 700;
  int buildPaneHeight = 250;  // contains below
  int arrowPaneHeight = 40;
  int definitionPaneHeight = 400; // contains second row.
  int commandPanelHeight = 250;
  int parameterPanelHeight = 250;
  int compareParameterPanelHeight = 100;
  
  int definitionEditorHeight = 330;
  int arrowAndErrorMessagePanelHeight = 350;
  int errorMessagePanelHeight = 330;
  int errorMessageAreaHeight = 310;

  
  int commandButtonWidth = 160;
  int commandButtonHeight = 20;
  
  /**
   * Tracks which of the six parameter panels is shown. transferRightCommand picks its check method
   * by comparing against it.
   */
  JScrollPane currentParameterPanel = null;
  
  Font commandButtonFont = new Font("Tahoma", Font.PLAIN, 12);
  Insets commandButtonInsets = new Insets(0,0,0,0);
  EtchedBorder commandPanelBorder = new EtchedBorder();
  
  JFileChooser fileChooser = null;
  /**
   * Read from the STUDY_DIR configuration key, with "." as the default. If reading the
   * configuration throws, it stays null, and saving then fails inside saveDefinition's try block
   * and is reported with alert.
   */
  String studyDir = null;
  
  /**
   * Lets the inner classes reach saveAndCloseButton and errorMessageArea on the frame through a
   * plain field.
   */
  StudyDefinitionBuilderPanel mainPanel = this;
  JPanel buildPane = null;
  JPanel commandPanel = null;
  JButton commandStudyButton = null;
  JButton commandSampleButton = null;
  JButton commandAnnotateButton = null;
  JButton commandCompareButton = null;
  JButton commandGroupButton = null;
  JButton commandCompareGroupsButton = null;
  JSeparator commandParameterSeparator = null;

  JScrollPane studyParameterPanel = null;
  JTextField studyParameterNameField = null;

  JScrollPane sampleParameterPanel = null;
  JComboBox sampleParameterSpeciesBox = null;
  JTextField sampleParameterSampleNameField = null;
  JTextField sampleParameterReadLengthField = null;
  JComboBox sampleParametercolorSpaceBox = null;
  JTextField sampleParameterReadFileField = null;
  JButton sampleParameterReadFileButton = null;
  JTextField sampleParameterPairedFileField = null;
  JButton sampleParameterPairedFileButton = null;
  JButton samplePairedFileButton = null;
  
  JScrollPane annotateParameterPanel = null;
  JTextField annotateParameterAnnotateFilenameField = null;
  JButton annotateParameterAnnotateFilenameButton = null;
  
  JScrollPane compareParameterPanel = null;
  JComboBox compareParameterSample1ComboBox = null;
  JComboBox compareParameterSample2ComboBox = null;
  
  JScrollPane groupParameterPanel = null;
  JTextField groupParameterGroupNameField = null;
  JList groupParameterSampleNamesList = null;
  DefaultListModel groupParameterSampleNamesListModel = null;
  JPanel groupParameterCriteriaPanel = null;  // high level panel for the criteria section of GROUP
  /**
   * Kept in the same order as the children of groupParameterCriteriaPanel. checkAndGetGroupCommand
   * reads them by index, starting at 0.
   */
  Vector<AttributeConditionPanel> attributeConditionPanels = null;  // the lower level criteria panels
  
  JScrollPane compareGroupsParameterPanel = null;
  JComboBox compareGroupsParameterGroupName1ComboBox = null;
  JComboBox compareGroupsParameterGroupName2ComboBox = null;
  
  JPanel arrowPane = null;  // arrows and save/cancel buttons
  JButton transferRightCommandButton = null;
  JButton transferLeftCommandButton = null;

  JPanel definitionPane = null;
  public DefinitionEditor definitionEditor = null;
  public JButton saveAndCloseButton = null;
  public JButton cancelButton = null;
  public JTextArea errorMessageArea = null;
  
  protected static Logger logger = Logger.getRootLogger();
  
  /**
   * Builds the command column, the six parameter panels, the arrow and Save/Cancel row and the
   * editor with its error area. It then stacks the build pane, the arrow row and the definition
   * pane vertically.
   */
  public StudyDefinitionBuilderPanel (Application parent) {
    this.parent = parent;
    
    setTitle("Study Definition Builder");
    setLayout(new FlowLayout());
    setPreferredSize(new Dimension(studyDefinitionBuilderPanelWidth,studyDefinitionBuilderPanelHeight));
    
    // The icon is looked up relative to this class's package.
    URL titleLogoURL = this.getClass().getResource("images/spliceseq_logo_16.png");
    try {
      setIconImage(ImageIO.read(titleLogoURL));
    } catch (IOException e1) {
      e1.printStackTrace();
    }
   
    fileChooser = new JFileChooser();
    try {
      studyDir = Configuration.getDefault().getString("STUDY_DIR", ".");
    } catch (ConfigurationException e) {
      e.printStackTrace();
    }

    // build stuff
    
    // commandPanel
    commandPanel = new JPanel();
    commandPanel.setPreferredSize(new Dimension(commandPanelWidth,commandPanelHeight));

    commandPanel.setLayout(new BoxLayout(commandPanel, BoxLayout.Y_AXIS));
    
    commandPanel.setBorder(new TitledBorder(new EtchedBorder(),"Add/replace a definition line:"));
    commandStudyButton = new JButton("STUDY");
    commandSampleButton = new JButton("SAMPLE");
    commandAnnotateButton = new JButton("ANNOTATE");
    commandCompareButton = new JButton("COMPARE SAMPLES");
    commandGroupButton = new JButton("GROUP");
    commandCompareGroupsButton = new JButton("COMPARE GROUPS");

    commandStudyButton.setFont(commandButtonFont);
    commandSampleButton.setFont(commandButtonFont);
    commandAnnotateButton.setFont(commandButtonFont);
    commandCompareButton.setFont(commandButtonFont);
    commandGroupButton.setFont(commandButtonFont);
    commandCompareGroupsButton.setFont(commandButtonFont);
    
    commandStudyButton.setMargin(commandButtonInsets);
    commandSampleButton.setMargin(commandButtonInsets);
    commandAnnotateButton.setMargin(commandButtonInsets);
    commandCompareButton.setMargin(commandButtonInsets);
    commandGroupButton.setMargin(commandButtonInsets);
    commandCompareGroupsButton.setMargin(commandButtonInsets);
    
    commandStudyButton.setPreferredSize(new Dimension(commandButtonWidth,commandButtonHeight));
    commandSampleButton.setPreferredSize(new Dimension(commandButtonWidth,commandButtonHeight));
    commandAnnotateButton.setPreferredSize(new Dimension(commandButtonWidth,commandButtonHeight));
    commandCompareButton.setPreferredSize(new Dimension(commandButtonWidth,commandButtonHeight));
    commandGroupButton.setPreferredSize(new Dimension(commandButtonWidth,commandButtonHeight));
    commandCompareGroupsButton.setPreferredSize(new Dimension(commandButtonWidth,commandButtonHeight));

    
    commandStudyButton.addActionListener(this);
    commandSampleButton.addActionListener(this);
    commandAnnotateButton.addActionListener(this);
    commandCompareButton.addActionListener(this);
    commandGroupButton.addActionListener(this);
    commandCompareGroupsButton.addActionListener(this);

    // Only STUDY starts enabled, which matches level 1 before the first caret update recomputes
    // the buttons.
    commandSampleButton.setEnabled(false);
    commandAnnotateButton.setEnabled(false);
    commandCompareButton.setEnabled(false);
    commandGroupButton.setEnabled(false);
    commandCompareGroupsButton.setEnabled(false);
    commandStudyButton.getInsets().set(0,0,0,0);
    commandSampleButton.getInsets().set(0,0,0,0);
    commandAnnotateButton.getInsets().set(0,0,0,0);
    commandCompareButton.getInsets().set(0,0,0,0);

    // one left-aligned sub-panel per command button
    JPanel commandPanelSubPanel2 = new JPanel();
    JPanel commandPanelSubPanel3 = new JPanel();
    JPanel commandPanelSubPanel4 = new JPanel();
    JPanel commandPanelSubPanel5 = new JPanel();
    JPanel commandPanelSubPanel6 = new JPanel();
    JPanel commandPanelSubPanel7 = new JPanel();
    
    commandPanelSubPanel2.setLayout(new FlowLayout(FlowLayout.LEFT));
    commandPanelSubPanel3.setLayout(new FlowLayout(FlowLayout.LEFT)); 
    commandPanelSubPanel4.setLayout(new FlowLayout(FlowLayout.LEFT));
    commandPanelSubPanel5.setLayout(new FlowLayout(FlowLayout.LEFT));
    commandPanelSubPanel6.setLayout(new FlowLayout(FlowLayout.LEFT));
    commandPanelSubPanel7.setLayout(new FlowLayout(FlowLayout.LEFT));  
    // The sub-panels are added in the order STUDY, ANNOTATE, SAMPLE, COMPARE, GROUP, COMPARE
    // GROUPS. On screen ANNOTATE therefore sits above SAMPLE, although its level number is higher.
    commandPanelSubPanel2.add(commandStudyButton);
    commandPanelSubPanel3.add(commandAnnotateButton);
    commandPanelSubPanel4.add(commandSampleButton);
    commandPanelSubPanel5.add(commandCompareButton);
    commandPanelSubPanel6.add(commandGroupButton);
    commandPanelSubPanel7.add(commandCompareGroupsButton);

    commandPanelSubPanel2.getInsets().set(0,0,0,0);
    commandPanelSubPanel3.getInsets().set(0,0,0,0);
    commandPanelSubPanel4.getInsets().set(0,0,0,0);
    commandPanelSubPanel5.getInsets().set(0,0,0,0);
    commandPanelSubPanel6.getInsets().set(0,0,0,0);
    commandPanelSubPanel7.getInsets().set(0,0,0,0);
    commandPanel.add(commandPanelSubPanel2);
    commandPanel.add(commandPanelSubPanel3);
    commandPanel.add(commandPanelSubPanel4);
    commandPanel.add(commandPanelSubPanel5);
    commandPanel.add(commandPanelSubPanel6);
    commandPanel.add(commandPanelSubPanel7);
    
    // studyParameterPanel
    studyParameterPanel = new JScrollPane();
    JPanel studyParameterInnerPanel = new JPanel();
    studyParameterPanel.setPreferredSize(new Dimension(parameterPanelWidth,parameterPanelHeight));
    studyParameterInnerPanel.setPreferredSize(new Dimension(parameterPanelWidth-20,parameterPanelHeight-20));
    studyParameterInnerPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
    studyParameterPanel.setBorder(new TitledBorder(new EtchedBorder(),"Set parameters for STUDY command:"));
    JLabel studyParameterNameLabel = new JLabel("Study name:");
    studyParameterNameField = new JTextField(10);
    studyParameterNameField.setEditable(true);
    // Pressing Enter in the study name field fires an action event, which actionPerformed handles
    // like the down arrow.
    studyParameterNameField.addActionListener(this);
    studyParameterInnerPanel.add(studyParameterNameLabel);
    studyParameterInnerPanel.add(studyParameterNameField);
    studyParameterPanel.getViewport().add(studyParameterInnerPanel);
    
    // sampleParameterPanel
    String[] colorSpaceOptions = {"N","Y"};
    sampleParameterPanel = new JScrollPane();
    JPanel sampleParameterInnerPanel = new JPanel();
    sampleParameterPanel.setPreferredSize(new Dimension(parameterPanelWidth,parameterPanelHeight));
    sampleParameterInnerPanel.setPreferredSize(new Dimension(parameterPanelWidth-20,parameterPanelHeight-100));
    sampleParameterPanel.setBorder(new TitledBorder(new EtchedBorder(),"Set parameters for SAMPLE command:"));
    sampleParameterInnerPanel.setLayout(new BoxLayout(sampleParameterInnerPanel, BoxLayout.Y_AXIS));
    JLabel sampleParameterSpeciesLabel = new JLabel("Species:");
    sampleParameterSpeciesBox = new JComboBox();
    JLabel sampleParameterSampleNameLabel = new JLabel("Sample name:");
    sampleParameterSampleNameField = new JTextField(10);
    JLabel sampleParameterReadLengthLabel = new JLabel("Read length (bp):");
    sampleParameterReadLengthField = new JTextField(3);
    JLabel sampleParametercolorSpaceLabel = new JLabel("Color space?");
    sampleParametercolorSpaceBox = new JComboBox(colorSpaceOptions);
    JLabel sampleParameterReadFileLabel = new JLabel("Reads file:");
    sampleParameterReadFileField = new JTextField(30);
    sampleParameterReadFileButton = new JButton("Choose");
    JLabel sampleParameterPairedFileLabel = new JLabel("Paired file:");
    sampleParameterPairedFileField = new JTextField(30);
    sampleParameterPairedFileButton = new JButton("Choose");
    sampleParameterSpeciesBox.addActionListener(this);
    sampleParameterReadFileButton.addActionListener(this);
    sampleParameterPairedFileButton.addActionListener(this);
    
    JPanel sampleParameterSubPanel1 = new JPanel();
    sampleParameterSubPanel1.setLayout(new FlowLayout(FlowLayout.LEFT));
    sampleParameterSubPanel1.add(sampleParameterSpeciesLabel);
    sampleParameterSubPanel1.add(sampleParameterSpeciesBox);
    sampleParameterSubPanel1.add(sampleParameterSampleNameLabel);
    sampleParameterSubPanel1.add(sampleParameterSampleNameField);
    sampleParameterInnerPanel.add(sampleParameterSubPanel1);
    JPanel sampleParameterSubPanel2 = new JPanel();
    sampleParameterSubPanel2.setLayout(new FlowLayout(FlowLayout.LEFT));
    sampleParameterSubPanel2.add(sampleParameterReadLengthLabel);
    sampleParameterSubPanel2.add(sampleParameterReadLengthField);
    sampleParameterSubPanel2.add(sampleParametercolorSpaceLabel);
    sampleParameterSubPanel2.add(sampleParametercolorSpaceBox);
    sampleParameterInnerPanel.add(sampleParameterSubPanel2);

    JPanel sampleParameterSubPanel3 = new JPanel();
    sampleParameterSubPanel3.setLayout(new FlowLayout(FlowLayout.LEFT));
    sampleParameterSubPanel3.add(sampleParameterReadFileLabel);
    sampleParameterSubPanel3.add(sampleParameterReadFileField);
    sampleParameterSubPanel3.add(sampleParameterReadFileButton);
    sampleParameterInnerPanel.add(sampleParameterSubPanel3);
    
    JPanel sampleParameterSubPanel4 = new JPanel();
    sampleParameterSubPanel4.setLayout(new FlowLayout(FlowLayout.LEFT));
    sampleParameterSubPanel4.add(sampleParameterPairedFileLabel);
    sampleParameterSubPanel4.add(sampleParameterPairedFileField);
    sampleParameterSubPanel4.add(sampleParameterPairedFileButton);
    sampleParameterInnerPanel.add(sampleParameterSubPanel4);
    
    sampleParameterPanel.getViewport().add(sampleParameterInnerPanel);
    
    // annotateParameterPanel
    annotateParameterPanel = new JScrollPane();
    JPanel annotateParameterInnerPanel = new JPanel();
    annotateParameterPanel.setPreferredSize(new Dimension(parameterPanelWidth,parameterPanelHeight));
    annotateParameterPanel.setBorder(new TitledBorder(new EtchedBorder(),"Set parameters for ANNOTATE command:"));
    annotateParameterInnerPanel.setLayout(new BoxLayout(annotateParameterInnerPanel, BoxLayout.Y_AXIS));
    
    JPanel annotateParameterAnnotateFilenamePanel = new JPanel();
    annotateParameterAnnotateFilenamePanel.setLayout(new FlowLayout(FlowLayout.LEFT));
    JLabel annotateParameterAnnotateFilenameLabel = new JLabel("Annotation filename:");
    annotateParameterAnnotateFilenameField = new JTextField(15);
    annotateParameterAnnotateFilenameButton = new JButton("Choose");
    annotateParameterAnnotateFilenameButton.addActionListener(this);
    annotateParameterAnnotateFilenamePanel.add(annotateParameterAnnotateFilenameLabel);
    annotateParameterAnnotateFilenamePanel.add(annotateParameterAnnotateFilenameField);
    annotateParameterAnnotateFilenamePanel.add(annotateParameterAnnotateFilenameButton);
    annotateParameterInnerPanel.add(annotateParameterAnnotateFilenamePanel);
    
    annotateParameterPanel.getViewport().add(annotateParameterInnerPanel);
    
    // compareParameterPanel
    compareParameterPanel = new JScrollPane();
    JPanel compareParameterInnerPanel = new JPanel();
    JPanel compareParameterSample1Panel = new JPanel();
    JPanel compareParameterSample2Panel = new JPanel();
    compareParameterPanel.setPreferredSize(new Dimension(parameterPanelWidth,parameterPanelHeight));
    compareParameterInnerPanel.setPreferredSize(new Dimension(parameterPanelWidth,compareParameterPanelHeight));
    compareParameterInnerPanel.setLayout(new BoxLayout(compareParameterInnerPanel, BoxLayout.Y_AXIS));
    compareParameterSample1Panel.setLayout(new FlowLayout(FlowLayout.LEFT));
    compareParameterSample2Panel.setLayout(new FlowLayout(FlowLayout.LEFT));
    compareParameterPanel.setBorder(new TitledBorder(new EtchedBorder(),"Set parameters for COMPARE command:"));
    compareParameterSample1ComboBox = new JComboBox();
    compareParameterSample2ComboBox = new JComboBox();
    compareParameterSample1Panel.add(new JLabel("Sample 1:"));
    compareParameterSample1Panel.add(compareParameterSample1ComboBox);
    compareParameterSample2Panel.add(new JLabel("Sample 2:"));
    compareParameterSample2Panel.add(compareParameterSample2ComboBox);
    compareParameterInnerPanel.add(compareParameterSample1Panel);
    compareParameterInnerPanel.add(compareParameterSample2Panel);
    compareParameterPanel.getViewport().add(compareParameterInnerPanel);
    
    // groupParameterPanel
    groupParameterPanel = new JScrollPane();
    groupParameterPanel.setPreferredSize(new Dimension(parameterPanelWidth,parameterPanelHeight));
    groupParameterPanel.setBorder(new TitledBorder(new EtchedBorder(),"Set parameters for GROUP command:"));
    
    JPanel groupParameterInnerPanel = new JPanel();
    groupParameterInnerPanel.setLayout(new BoxLayout(groupParameterInnerPanel, BoxLayout.Y_AXIS));
    JPanel groupParameterGroupNamePanel = new JPanel();
    groupParameterGroupNamePanel.setLayout(new FlowLayout(FlowLayout.LEFT));
    groupParameterGroupNamePanel.add(new JLabel("Group name:"));
    groupParameterGroupNameField = new JTextField(10);
    groupParameterGroupNamePanel.add(groupParameterGroupNameField);
    groupParameterInnerPanel.add(groupParameterGroupNamePanel);
    
    JPanel groupParameterDirectionLabelPanel = new JPanel();
    groupParameterDirectionLabelPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
    groupParameterDirectionLabelPanel.add(new JLabel("Choose samples from below:"));
    groupParameterInnerPanel.add(groupParameterDirectionLabelPanel);
    
    JPanel groupParameterSampleNamesPanel = new JPanel();
    groupParameterSampleNamesPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
    groupParameterSampleNamesListModel = new DefaultListModel(); 
    groupParameterSampleNamesList = new JList(groupParameterSampleNamesListModel);
    // Several samples can be selected. checkAndGetGroupCommand joins all selected names with
    // spaces.
    groupParameterSampleNamesList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
    groupParameterSampleNamesList.setFixedCellWidth(200);
    groupParameterSampleNamesList.setVisibleRowCount(5);
    JScrollPane groupParameterSampleNamesListScrollPane = new JScrollPane(groupParameterSampleNamesList, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
    groupParameterSampleNamesPanel.add(groupParameterSampleNamesListScrollPane);
    groupParameterInnerPanel.add(groupParameterSampleNamesPanel);
    
    JPanel groupParameterCriteriaDescriptionPanel = new JPanel();
    groupParameterCriteriaDescriptionPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
    groupParameterCriteriaDescriptionPanel.add(new JLabel("OR set up the attribute criteria for the group:"));
    groupParameterInnerPanel.add(groupParameterCriteriaDescriptionPanel);

    groupParameterCriteriaPanel = new JPanel();
    groupParameterCriteriaPanel.setLayout(new BoxLayout(groupParameterCriteriaPanel, BoxLayout.Y_AXIS));
    groupParameterInnerPanel.add(groupParameterCriteriaPanel);
    // Starts empty. The first criteria row appears only once an annotation is loaded and GROUP is
    // chosen, or when a GROUP line is pulled back.
    attributeConditionPanels = new Vector<AttributeConditionPanel>();
    
    groupParameterPanel.getViewport().add(groupParameterInnerPanel);

    // compareGroupParameterPanel
    compareGroupsParameterPanel = new JScrollPane();
    compareGroupsParameterPanel.setPreferredSize(new Dimension(parameterPanelWidth,parameterPanelHeight));
    compareGroupsParameterPanel.setBorder(new TitledBorder(new EtchedBorder(),"Set parameters for COMPARE_GROUPS command:"));

    JPanel compareGroupsParameterInnerPanel = new JPanel();
    compareGroupsParameterInnerPanel.setLayout(new BoxLayout(compareGroupsParameterInnerPanel, BoxLayout.Y_AXIS));

    JPanel compareGroupsParameterGroupName1Panel = new JPanel();
    compareGroupsParameterGroupName1Panel.setLayout(new FlowLayout(FlowLayout.LEFT));
    compareGroupsParameterGroupName1Panel.add(new JLabel("Group 1:"));
    compareGroupsParameterGroupName1ComboBox = new JComboBox();
    compareGroupsParameterGroupName1Panel.add(compareGroupsParameterGroupName1ComboBox);
    compareGroupsParameterInnerPanel.add(compareGroupsParameterGroupName1Panel);
    
    JPanel compareGroupsParameterGroupName2Panel = new JPanel();
    compareGroupsParameterGroupName2Panel.setLayout(new FlowLayout(FlowLayout.LEFT));
    compareGroupsParameterGroupName2Panel.add(new JLabel("Group 2:"));
    compareGroupsParameterGroupName2ComboBox = new JComboBox();
    compareGroupsParameterGroupName2Panel.add(compareGroupsParameterGroupName2ComboBox);
    compareGroupsParameterInnerPanel.add(compareGroupsParameterGroupName2Panel);
    
    compareGroupsParameterPanel.getViewport().add(compareGroupsParameterInnerPanel);
    
    // buildPane
    buildPane = new JPanel();
    buildPane.setPreferredSize(new Dimension(buildPaneWidth,buildPaneHeight));
    buildPane.setLayout(new BoxLayout(buildPane, BoxLayout.X_AXIS));  // horizontal
    
    buildPane.add(commandPanel);
    changeBuildInnerPanel(studyParameterPanel); // sets buildPane's second component to studyParameterPanel -- the first is the COMMAND panel
    
    // arrowPane
    arrowPane = new JPanel();
    arrowPane.setPreferredSize(new Dimension(arrowPaneWidth,arrowPaneHeight));
    arrowPane.setLayout(new FlowLayout());
    ImageIcon leftButtonImg
    = new ImageIcon(StudyDefinitionBuilderPanel.class.
                    getResource("images/down_arrow.png"));
    ImageIcon upButtonImg
    = new ImageIcon(StudyDefinitionBuilderPanel.class.
                    getResource("images/up_arrow.png"));

    // The button with the down-arrow image sends the panel's command down into the editor. The
    // up-arrow button pulls the caret line up into a panel.
    transferRightCommandButton = new JButton(leftButtonImg);
    transferLeftCommandButton = new JButton(upButtonImg);
    transferRightCommandButton.setPreferredSize(new Dimension(50,30));
    transferLeftCommandButton.setPreferredSize(new Dimension(50,30));
    transferRightCommandButton.setFont(commandButtonFont);
    transferLeftCommandButton.setFont(commandButtonFont);
    transferRightCommandButton.addActionListener(this);
    transferLeftCommandButton.addActionListener(this);
    
    saveAndCloseButton = new JButton("Save and Close");
    saveAndCloseButton.setFont(commandButtonFont);
    saveAndCloseButton.setMargin(commandButtonInsets);
    saveAndCloseButton.setPreferredSize(new Dimension(150,30));
    saveAndCloseButton.addActionListener(this);
    // Save starts disabled. updateSaveButton enables it after a caret update finds no wrong lines.
    saveAndCloseButton.setEnabled(false);
    
    cancelButton = new JButton("Cancel");
    cancelButton.setFont(commandButtonFont);
    cancelButton.setMargin(commandButtonInsets);
    cancelButton.setPreferredSize(new Dimension(100,30));
    cancelButton.addActionListener(this);
    cancelButton.setEnabled(true);
    
    arrowPane.add(transferLeftCommandButton);
    arrowPane.add(transferRightCommandButton);
    arrowPane.add(saveAndCloseButton);
    arrowPane.add(cancelButton);

    
    

    // definitionPane
    definitionPane = new JPanel();
    JScrollPane definitionTextScrollPane = new JScrollPane();
    JPanel arrowAndErrorMessagePanel = new JPanel();
    JPanel errorMessagePanel = new JPanel();
    
    // Custom Text Area
    definitionEditor = new DefinitionEditor();
    errorMessageArea = new JTextArea();

    definitionPane.setPreferredSize(new Dimension(definitionPaneWidth,definitionPaneHeight));
    definitionTextScrollPane.setPreferredSize(new Dimension(definitionEditorWidth+20,definitionEditorHeight+20));
    arrowAndErrorMessagePanel.setPreferredSize(new Dimension(arrowAndErrorMessagePanelWidth,arrowAndErrorMessagePanelHeight));
    errorMessagePanel.setPreferredSize(new Dimension(errorMessagePanelWidth,errorMessagePanelHeight));
    errorMessageArea.setPreferredSize(new Dimension(errorMessageAreaWidth,errorMessageAreaHeight));
    
    definitionPane.setLayout(new FlowLayout(FlowLayout.LEFT));  // horizontally: scroll pane, error message panel
    arrowAndErrorMessagePanel.setLayout(new BoxLayout(arrowAndErrorMessagePanel, BoxLayout.Y_AXIS));
    definitionTextScrollPane.setBorder(new TitledBorder(new EtchedBorder(),"View/edit study definition:"));
    errorMessagePanel.setBorder(new TitledBorder(new EtchedBorder(),"Error message:"));
    errorMessagePanel.getInsets().set(0,0,0,0);
    definitionTextScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
    definitionEditor.setEditable(true);
    errorMessageArea.setEditable(false);
    definitionEditor.setLineWrap(false);
    errorMessageArea.setLineWrap(true);

    definitionTextScrollPane.getViewport().add(definitionEditor);
    errorMessagePanel.add(errorMessageArea);
    arrowAndErrorMessagePanel.add(errorMessagePanel);
    definitionPane.add(definitionTextScrollPane);
    definitionPane.add(arrowAndErrorMessagePanel);
    
    // Now, add these panels.    
    final JPanel mainPanel = new JPanel();
    mainPanel.setPreferredSize(new Dimension(studyDefinitionBuilderPanelWidth,studyDefinitionBuilderPanelHeight));
    mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.Y_AXIS));

    mainPanel.add(buildPane);
    mainPanel.add(arrowPane);
    mainPanel.add(definitionPane);
    add(mainPanel);
    
    setMinimumSize(new Dimension(studyDefinitionBuilderPanelWidth,studyDefinitionBuilderPanelHeight));
  }
    
  @Override
  public void actionPerformed(ActionEvent e) {
    e.getActionCommand();
    Object source = e.getSource();

    if (source == this.commandStudyButton) {
      changeBuildInnerPanel(studyParameterPanel);
    } else if (source == this.commandSampleButton) {
      // Species are fetched again from the database each time SAMPLE is chosen, so the combo
      // reflects the current database contents.
      loadSpecies();
      changeBuildInnerPanel(sampleParameterPanel);
    } else if (source == this.commandAnnotateButton) {
      changeBuildInnerPanel(annotateParameterPanel);
    } else if (source == this.commandCompareButton) {
      // The COMPARE and GROUP panels are refilled from the editor's current sample and group
      // vectors each time, so they show names from the latest parse.
      loadSamplesForCompare();
      changeBuildInnerPanel(compareParameterPanel);
    } else if (source == this.commandGroupButton) {
      loadSampleNamesForGroup();
      loadGroupAnnotateParameterPanel();
      changeBuildInnerPanel(groupParameterPanel);
    } else if (source == this.commandCompareGroupsButton) {
      loadGroupsForCompare();
      changeBuildInnerPanel(compareGroupsParameterPanel);
    } else if (source == this.transferRightCommandButton) {
      transferRightCommand();
    } else if (source == this.transferLeftCommandButton) {
      transferLeftCommand();
    } else if (source == this.studyParameterNameField) {
      transferRightCommand();
    } else if (source == this.sampleParameterReadFileButton) {
      sampleParameterReadFileField.setText(chooseFilename());
    } else if (source == this.sampleParameterPairedFileButton) {
      sampleParameterPairedFileField.setText(chooseFilename());
    } else if (source == this.annotateParameterAnnotateFilenameButton) {
      annotateParameterAnnotateFilenameField.setText(chooseFilename());
    } else if (source == this.saveAndCloseButton) {
      // The window is hidden only when the file was written. On failure it stays open and the
      // error has already been shown.
      if (saveDefinition()) {
        this.setVisible(false);
      }
    } else if (source == this.cancelButton) {
      // Cancel only hides the window. The editor's text and the panel fields keep their contents.
      this.setVisible(false);
    }
  }
  
  /**
   * Adds a new AttributeConditionPanel to the group criteria panel,
   * if an annotation has been loaded.
   */
  public void addAttributeConditionPanel() {
    if (definitionEditor.annotation != null) {
      AttributeConditionPanel attributeConditionPanel = 
          new AttributeConditionPanel(200, 50, definitionEditor.annotation.attributeNames, this);
      // Added to the vector and to the container together, so their orders stay the same.
      // revalidate makes the new row appear.
      attributeConditionPanels.add(attributeConditionPanel);
      groupParameterCriteriaPanel.add(attributeConditionPanel);
      groupParameterCriteriaPanel.revalidate();
      attributeConditionPanel.requestFocusInWindow();
    }
  }
  
  public void addCommandToStudyDefinition(String cmd) {
    // Appends the raw line and a newline to the text without rebuilding commandLines. The list
    // catches up on the next parseText.
    definitionEditor.setText(definitionEditor.getText() + cmd + "\n");
  }
  
  /**
   * Function for displaying simple alert messages.
   * 
   * @param message
   */
  void alert(String message) {
    JOptionPane.showMessageDialog(this, message);
  }

  void changeBuildInnerPanel(JScrollPane panel) {
    // The build pane always holds exactly two children: the command column and one parameter
    // panel. After removeAll, revalidate and repaint are needed for Swing to lay out and draw the
    // swap.
    buildPane.removeAll();
    buildPane.add(commandPanel);
    buildPane.add(panel);
    
    if ((panel == this.sampleParameterPanel) || 
        (panel == this.compareParameterPanel) ||
        (panel == this.groupParameterPanel) ||
        (panel == this.compareGroupsParameterPanel)) {
    }
    // From here on, the down arrow validates this panel.
    currentParameterPanel = panel;
    buildPane.revalidate();
    buildPane.repaint();
  }
  
  /**
   * Function for checking the input of the ANNOTATE panel
   * and forming the command, or alerting the user about the error
   * in the input and returning an empty string.
   * 
   * @return
   */
  public String checkAndGetAnnotateCommand() {
    // Each checkAndGet method returns "" to mean "invalid, already reported to the user".
    // transferRightCommand inserts nothing in that case.
    String command = "";

    String annotateFilename = annotateParameterAnnotateFilenameField.getText().trim();
    if (annotateFilename.equals("")) {
      alert("What is the annotation filename?");
      return(command);
    }

    command = "ANNOTATE " + annotateFilename;
    return(command);
  }

  /**
   * Function for checking the input in the COMPARE sub-panel
   * and forming the compare command line corresponding to the
   * input given, or an empty string after alerting the user.
   * 
   * @return
   */
  public String checkAndGetCompareCommand() {
    String command = "";

    // getSelectedItem() is dereferenced directly, so the combo must hold a selection.
    // loadSamplesForCompare fills it from the editor's samples before the panel is shown.
    String sampleName1 = compareParameterSample1ComboBox.getSelectedItem().toString();
    if (sampleName1.equals("")) {
      alert("What is the first sample name?");
      return(command);
    }

    String sampleName2 = compareParameterSample2ComboBox.getSelectedItem().toString();
    if (sampleName2.equals("")) {
      alert("What is the second sample name?");
      return(command);
    }

    // Example: samples s1 and s2 give "COMPARE s1 s2". The same name chosen twice is refused.
    if (sampleName1.equals(sampleName2)) {
      alert("The first and second sample names should be different.");
      return(command);
    }

    command = "COMPARE " + sampleName1 + " " + sampleName2;
    return(command);
  }

  public String checkAndGetCompareGroupsCommand() {
    String command = "";

    String groupName1 = compareGroupsParameterGroupName1ComboBox.getSelectedItem().toString();
    if (groupName1.equals("")) {
      alert("What is the group name 1?");
      return(command);
    }

    String groupName2 = compareGroupsParameterGroupName2ComboBox.getSelectedItem().toString();
    if (groupName2.equals("")) {
      alert("What is the group name 2?");
      return(command);
    }
    
    if (groupName1.equals(groupName2)) {
      alert("The first and second group names should be different.");
      return(command);
    }

    // Example: groups g1 and g2 give "COMPARE_GROUPS g1 g2".
    command = "COMPARE_GROUPS " + groupName1 + " " + groupName2;
    return(command);
  }

  public String checkAndGetGroupCommand() {
    String command = "";

    String groupName = groupParameterGroupNameField.getText().trim();
    if (groupName.equals("")) {
      alert("What is the group name?");
      return(command);
    }
    
    String sampleNames = "";
    // Selected sample names are joined by single spaces: s1 and s3 give "s1 s3".
    for (Object sampleName : groupParameterSampleNamesList.getSelectedValues()) {
      sampleNames += (String)sampleName + " ";
    }
    sampleNames = sampleNames.trim();
    
    String conditionals = "";
    if (attributeConditionPanels.size() > 0) {
      String conditional = attributeConditionPanels.get(0).getConditional();
      // further conditions are only read when the first one is set
      if (!conditional.equals("")) {
        // A leading "!" marks getConditional's error text. The text after it is shown and no
        // command is formed.
        if (conditional.substring(0, 1).equals("!")) {  // check if flagged with "!"
          alert(conditional.substring(1));  // if it is, print the error message and return.
          return(command);
        } else {
          conditionals += conditional;
        }
        for (int i = 1; i < attributeConditionPanels.size(); i++) {
          conditional = attributeConditionPanels.get(i).getConditional();
          if (!conditional.equals("")) {
            if (conditional.substring(0, 1).equals("!")) {  
              alert(conditional.substring(1));
              return(command);
            } else {
              // Rows after the first are joined with " AND ", and empty rows are skipped. Example:
              // age>=30 and sex='F' give "age>=30 AND sex='F'".
              conditionals += " AND " + conditional;
            }
          }
        }
      }
    }
    
    // Attribute criteria take precedence over selected samples. The sample list is used only when
    // no criteria were formed, and the user is asked to choose when both are empty.
    if (!conditionals.equals("")) {
      command = "GROUP " + groupName + " " + conditionals;
    } else if (sampleNames.equals("")) {
      alert("Choose samples or criteria for the group.");
      return(command);
    } else {
      command = "GROUP " + groupName + " " + sampleNames;
    }
    
    return(command);
  }

  /**
   * Method for checking the input of the SAMPLE panel, and returning
   * the command line corresponding to the input, or an empty string
   * after alerting the user in case of invalid input.
   * 
   * @return
   */
  public String checkAndGetSampleCommand() {
    String command = "";

    // Read from the combo with toString(), so a species must be selected. loadSpecies fills the
    // combo before the panel is shown.
    String species =  sampleParameterSpeciesBox.getSelectedItem().toString();
    if (species.equals("")) {
      alert("What is the species?");
      return(command);
    }

    String sampleName = sampleParameterSampleNameField.getText().trim();
    if (sampleName.equals("")) {
      alert("What is the sample name?");
      return(command);
    }

    String readLength = sampleParameterReadLengthField.getText().trim();
    if (readLength.equals("")) {
      alert("What is the read length?");
      return(command);
    }

    String colorSpaceFlag = sampleParametercolorSpaceBox.getSelectedItem().toString();

    String readFilename = sampleParameterReadFileField.getText().trim();
    if (readFilename.equals("")) {
      alert("What is the reads file name?");
      return(command);
    }
    
    String pairedFilename = sampleParameterPairedFileField.getText().trim();
    // For color-space reads ("Y") the paired file must be given. For "N" it may be empty.
    if (colorSpaceFlag.equals("Y") && pairedFilename.equals("")) {
      alert("Color-space reads?");
      return(command);
    }

    // Fields are joined by single spaces in the order transferLeftSampleCommand reads back.
    // Example: "SAMPLE sp s1 50 N reads.fq". An empty paired name leaves a trailing space.
    command = "SAMPLE " + species + " " + sampleName + " " + readLength + " " + colorSpaceFlag + " " + readFilename + " " + pairedFilename;
    return(command);
  }

  /**
   * Function for checking the input in the STUDY panel, and returning
   * the command line corresponding to the input given, or an empty
   * string after alerting the user.
   * 
   * @return
   */
  public String checkAndGetStudyCommand() {
    String command = "";

    String studyName = studyParameterNameField.getText().trim();
    if (studyName.equals("")) {
      JOptionPane.showMessageDialog(this, "What is the study name?");
      return(command);
    }

    command = "STUDY " + studyName;
    return(command);
  }

  
  /**
   * Returns the chosen path, or "" when the dialog is cancelled or closed. The calling button then
   * writes "" into its text field.
   */
  String chooseFilename() {
    String filename = "";
    int returnVal = fileChooser.showOpenDialog(this); 
    if (returnVal == JFileChooser.APPROVE_OPTION) {
      File file = fileChooser.getSelectedFile();
      filename = file.getPath();
    }
    return(filename);    
  }
  
  public void destroyAttributeConditionPanel(AttributeConditionPanel attributeConditionPanel) {
    // Removes the row from both the container and the vector, which keeps them aligned. The last
    // row cannot be removed, so the criteria section never becomes empty once it has a row.
    if (attributeConditionPanels.size() > 1) {  // destroy this only if there more than 1 panel
      groupParameterCriteriaPanel.remove(attributeConditionPanel);
      attributeConditionPanels.remove(attributeConditionPanel);
      groupParameterCriteriaPanel.revalidate();
    }
  }
  
 
  /**
   * Both combos get the same list of group names from the editor's current groups. A logged
   * exception leaves them partly filled.
   */
  void loadGroupsForCompare() {
    try {
      compareGroupsParameterGroupName1ComboBox.removeAllItems();
      compareGroupsParameterGroupName2ComboBox.removeAllItems();
      for (String groupName : definitionEditor.getGroupNames()) {
        compareGroupsParameterGroupName1ComboBox.addItem(groupName);
        compareGroupsParameterGroupName2ComboBox.addItem(groupName);
      }
    } catch (Exception e) {
      logger.error("Error loading group names: " + e.getMessage());
    }
  }
  
  void loadGroupAnnotateParameterPanel() {
    // Adds a first row only when an annotation exists and no rows do yet, so pressing GROUP again
    // does not stack extra rows.
    if ((definitionEditor.annotation!=null) && (attributeConditionPanels.size()==0)) {
      addAttributeConditionPanel();
    }
  }
  
  /**
   * Function to load names of samples defined so far for limited (samples) selection
   * into a group for command GROUP.
   * 
   */
  void loadSampleNamesForGroup() {
    try {
      groupParameterSampleNamesListModel.removeAllElements();
      for (String sampleName : definitionEditor.samples) {
        groupParameterSampleNamesListModel.addElement(sampleName);
      }
    } catch (Exception e) {
      logger.error("Error loading sample names: " + e.getMessage());
    }
  }
  
  /**
   * Function to load names of samples defined so far into the compare command
   * combo box.
   * 
   */
  void loadSamplesForCompare() {
    try {
      compareParameterSample1ComboBox.removeAllItems();
      compareParameterSample2ComboBox.removeAllItems();
      for (String sampleName : definitionEditor.getSampleNames()) {
        compareParameterSample1ComboBox.addItem(sampleName);
        compareParameterSample2ComboBox.addItem(sampleName);
      }
    } catch (Exception e) {
      logger.error("Error loading sample names: " + e.getMessage());
    }
  }
   
  /**
   * Function to fill out the species combo box with the species from the DB.
   * 
   */
  public void loadSpecies() {
    // Separate from the editor's loadSpecies. This one fills the SAMPLE panel's combo, and both
    // read DB.getSpecies().
    try {
      sampleParameterSpeciesBox.removeAllItems();
      ArrayList<String> species = DB.getSpecies();
      for (String s : species) {
        sampleParameterSpeciesBox.addItem(s);
      }
    } catch (Exception e) {
      logger.error("Error loading species: " + e.getMessage());
    }
  }

  
  boolean saveDefinition() {
    boolean saveSuccessfulFlag = false;
    try {
      // mkdir creates only the last directory of the path, and its result is not checked. If the
      // directory still does not exist, the FileWriter throws and the catch reports it.
      File studyDirFile = new File(studyDir);
      
      if (!studyDirFile.exists()) {
        studyDirFile.mkdir();
      }
    
      // Example: studyDir "." and study name s1 give ".\s1.def" or "./s1.def", depending on
      // File.separator.
      String studyFilename = studyDir + File.separator + definitionEditor.studyName + ".def";
      BufferedWriter wf = new BufferedWriter(new FileWriter(studyFilename));
      try {
        // Writes commandLines as parsed at the last caret update, joined by "\n" as
        // writeDefinitionTextFromCommandLines joins them, so the file matches the editor text as
        // last parsed. The list must hold at least one entry.
        wf.write(definitionEditor.commandLines.get(0).text);
        for (int i=1; i<definitionEditor.commandLines.size(); i++) {
          wf.write("\n" + definitionEditor.commandLines.get(i).text);
        }
      } finally {
        wf.close();
      }
      saveSuccessfulFlag = true;
      // Only the bare file name, without the directory, is passed to the parent.
      parent.updateStudyDefinitionListTableUponSaveFromStudyDefinitionBuilderPanel(new File(studyFilename).getName());
      // Save is disabled after a successful write, until the next caret update finds no wrong
      // lines again.
      saveAndCloseButton.setEnabled(false);
    } catch (Exception e) {
      // Any failure while creating the directory, writing, closing or notifying the parent lands
      // here. It is logged and shown, and false keeps the window open.
      saveSuccessfulFlag = false;
      logger.error("Error saving study definition: " + e.getMessage());
      alert("Error in saving: " + e.getMessage());
    }
    
    return(saveSuccessfulFlag);
  }
  
  void transferLeftAnnotateCommand() {
    // The second token of an ANNOTATE line is the file name, so the pulled line needs at least two
    // tokens.
    String annotateFilename = definitionEditor.pulledCommandLine.toks[1];
    annotateParameterAnnotateFilenameField.setText(annotateFilename);
    changeBuildInnerPanel(annotateParameterPanel);
  }
  
  // Command ids: 1 STUDY, 2 SAMPLE, 3 ANNOTATE, 4 COMPARE, 5 GROUP, 6 COMPARE_GROUPS
  void transferLeftCommand() {
    // Parses the text again and pulls the line at the lineNo stored by the last caret update.
    // Lines with any other id, such as blank or wrong lines, leave the panels as they are.
    definitionEditor.parseCommandLineAtCursor();
    int idCommand = definitionEditor.pulledCommandLine.idCommand;
    if (idCommand==CommandLine.ID_STUDY) {
      transferLeftStudyCommand();
    } else if (idCommand==CommandLine.ID_SAMPLE) {
      transferLeftSampleCommand();
    } else if (idCommand==CommandLine.ID_ANNOTATE) {
      transferLeftAnnotateCommand();
    } else if (idCommand==CommandLine.ID_COMPARE) {
      transferLeftCompareCommand();
    } else if (idCommand==CommandLine.ID_GROUP) {
      transferLeftGroupCommand();
    } else if (idCommand==CommandLine.ID_COMPARE_GROUPS) {
      transferLeftCompareGroupsCommand();
    }
  }
  
  void transferLeftCompareCommand() {
    // The combos are refilled first so setSelectedItem can find the two names. For these combos, a
    // name not in the list leaves the current selection in place.
    loadSamplesForCompare();
    String[] toks = definitionEditor.pulledCommandLine.toks;
    String sampleName1 = toks[1];
    String sampleName2 = toks[2];
    compareParameterSample1ComboBox.setSelectedItem(sampleName1);
    compareParameterSample2ComboBox.setSelectedItem(sampleName2);
    changeBuildInnerPanel(compareParameterPanel); 
  }
  
  void transferLeftCompareGroupsCommand() {
    // Same order as the COMPARE case: group names are loaded before tokens 1 and 2 are selected.
    loadGroupsForCompare();
    String[] toks = definitionEditor.pulledCommandLine.toks;
    String groupName1 = toks[1];
    String groupName2 = toks[2];
    compareGroupsParameterGroupName1ComboBox.setSelectedItem(groupName1);
    compareGroupsParameterGroupName2ComboBox.setSelectedItem(groupName2);
    changeBuildInnerPanel(compareGroupsParameterPanel); 
  }
  
  /**
   * Rebuilds the GROUP panel from the pulled line. Existing criteria rows are removed first. The
   * line either becomes attribute rows, when Attribute.parseAttributesInGroupLine finds any, or a
   * selection of sample names taken from tokens 2 onward.
   */
  void transferLeftGroupCommand() {
    loadSampleNamesForGroup();
    loadGroupAnnotateParameterPanel();
    String[] toks = definitionEditor.pulledCommandLine.toks;
    String groupName = toks[1];
    groupParameterGroupNameField.setText(groupName);
    
    loadSampleNamesForGroup();
    groupParameterSampleNamesList.clearSelection();
    // Rows are removed from the container before the vector is cleared, so no stale row stays on
    // screen.
    for (AttributeConditionPanel attributeConditionPanel : attributeConditionPanels) {
      groupParameterCriteriaPanel.remove(attributeConditionPanel);
    }
    attributeConditionPanels.clear();
    Vector<Attribute> attributes = Attribute.parseAttributesInGroupLine(this, definitionEditor.pulledCommandLine.text);
    AttributeConditionPanel attributeConditionPanel = null;

    if (attributes.size()>0) {
      for (Attribute attribute : attributes) {
        // Selecting the attribute name fires itemStateChanged, which sets attributeType and shows
        // the right widgets. The value fields are filled after that. This path reads
        // definitionEditor.annotation, so an annotation must be loaded.
        attributeConditionPanel = new AttributeConditionPanel(200, 50, definitionEditor.annotation.attributeNames, this);
        if (definitionEditor.annotation.attributeNames.contains(attribute.attributeName)) {  // valid attribute name
          attributeConditionPanel.attributeNameComboBox.setSelectedItem(attribute.attributeName);
          boolean errorFlag = false;
          if (attribute.attributeType == Annotation.ID_STRING) {
            attributeConditionPanel.stringTextField.setText(attribute.condition);
            attributeConditionPanel.stringTextField.setVisible(true);
          } else if (attribute.attributeType == Annotation.ID_NUMERIC) {
            attributeConditionPanel.numericComparisonOperatorComboBox.setSelectedItem(attribute.operator);
            attributeConditionPanel.numericTextField.setText(attribute.condition);
            attributeConditionPanel.numericComparisonOperatorComboBox.setVisible(true);
            attributeConditionPanel.numericTextField.setVisible(true);
          } else if (attribute.attributeType == Annotation.ID_CHOICES) {
            // A choice value missing from the annotation's list for that attribute drops the whole
            // row instead of showing a wrong selection.
            if (definitionEditor.annotation.attributeChoicesByName.get(attribute.attributeName).contains(attribute.condition)) {
              attributeConditionPanel.choicesComboBox.setSelectedItem(attribute.condition);
              attributeConditionPanel.choicesComboBox.setVisible(true);
            } else {
              errorFlag = true;
            }
          }
          if (!errorFlag) {
            attributeConditionPanels.add(attributeConditionPanel);
            groupParameterCriteriaPanel.add(attributeConditionPanel);
          }
        }
      }
      // If no attribute row survived, one blank row is added so the criteria section is not left
      // empty.
      if (attributeConditionPanels.size() == 0) {
        attributeConditionPanel = new AttributeConditionPanel(200, 50, definitionEditor.annotation.attributeNames, this);
        attributeConditionPanels.add(attributeConditionPanel);
        groupParameterCriteriaPanel.add(attributeConditionPanel);        
      }
    } else {
      // Without attributes, every token after the group name is looked up in the list model and
      // selected. Example: "GROUP g s1 s2" selects s1 and s2.
      for (int condTokNo=2; condTokNo<toks.length; condTokNo++) {
        String tok = toks[condTokNo]; 
        int selIdx = groupParameterSampleNamesListModel.indexOf(tok);
        groupParameterSampleNamesList.addSelectionInterval(selIdx,selIdx);
      }
      // A blank criteria row is offered only when an annotation exists, because
      // AttributeConditionPanel takes its names from it.
      if (definitionEditor.annotation != null) {
        attributeConditionPanel = new AttributeConditionPanel(200, 50, definitionEditor.annotation.attributeNames, this);
        attributeConditionPanels.add(attributeConditionPanel);
        groupParameterCriteriaPanel.add(attributeConditionPanel);
      }
    }
    changeBuildInnerPanel(groupParameterPanel);
  }

  void transferLeftSampleCommand() {
    // Token positions mirror checkAndGetSampleCommand: 1 species, 2 name, 3 read length, 4
    // color-space flag, 5 reads file, and an optional 6 paired file. The line needs at least six
    // tokens.
    String[] toks = definitionEditor.pulledCommandLine.toks;
    String species = toks[1];
    String sampleName = toks[2];
    String readLength = toks[3];
    String colorSpaceFlag = toks[4];
    String readFilename = toks[5];
    String pairedFilename = "";
    if (toks.length >= 7) {
      pairedFilename = toks[6];
    }
    // Species are reloaded before selecting, so the stored species can be matched in the combo.
    loadSpecies();
    sampleParameterSpeciesBox.setSelectedItem(species);
    sampleParameterSampleNameField.setText(sampleName);
    sampleParameterReadLengthField.setText(readLength);
    sampleParametercolorSpaceBox.setSelectedItem(colorSpaceFlag);
    sampleParameterReadFileField.setText(readFilename);
    sampleParameterPairedFileField.setText(pairedFilename);
    changeBuildInnerPanel(sampleParameterPanel);
  }
  
  void transferLeftStudyCommand() {
    String[] toks = definitionEditor.pulledCommandLine.toks;
    // The study name is token 1 of "STUDY <name>".
    String studyName = toks[1];
    
    changeBuildInnerPanel(studyParameterPanel);
    studyParameterNameField.setText(studyName);
  }
  
  void transferRightCommand() {
    String commandLine = null;
    // currentParameterPanel is always one of the six panels, because the constructor shows the
    // STUDY panel first, so commandLine gets a value here.
    if (currentParameterPanel == studyParameterPanel) {
      commandLine = checkAndGetStudyCommand();
    } else if (currentParameterPanel == sampleParameterPanel) {
      commandLine = checkAndGetSampleCommand();
    } else if (currentParameterPanel == annotateParameterPanel) {
      commandLine = checkAndGetAnnotateCommand();
    } else if (currentParameterPanel == compareParameterPanel) {
      commandLine = checkAndGetCompareCommand();
    } else if (currentParameterPanel == groupParameterPanel) {
      commandLine = checkAndGetGroupCommand();
    } else if (currentParameterPanel == compareGroupsParameterPanel) {
      commandLine = checkAndGetCompareGroupsCommand();
    }
    // An empty result means the check method has already alerted the user, so the editor is left
    // untouched.
    if (!commandLine.equals("")) {
      definitionEditor.addOrReplaceCommandLine(commandLine);
    }
  }
  
  
}
