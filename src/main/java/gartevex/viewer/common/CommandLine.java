/*
 * Parses and validates one line of a study definition text against the state held by a
 * StudyDefinitionBuilderPanel.DefinitionEditor. The constructor collapses spaces, splits the line
 * into tokens and calls isValidCommand. That method decides the command id, fills errorMessage and
 * updates the editor's shared state: the study name flag, the sample and group lists, the loaded
 * annotation and the highest command level seen. The constructor then copies the positional tokens
 * into named fields and rebuilds text with the keyword in upper case. Because validation both
 * reads and writes the editor, a line can only refer to samples, groups and annotation attributes
 * that the editor already holds when that line is parsed.
 */
package gartevex.viewer.common;

import java.io.File;
import java.util.Vector;

/**
 * One instance per parsed line; the public fields hold the result and stay null where a command
 * does not use them.
 */
class CommandLine {
    /**
     * Keyword strings are matched against the upper-cased first token; WRONG_COMMAND is only the
     * label stored for rejected lines, and COMMENT is tested as a one-character prefix rather than
     * a whole word.
     */
    public static final String WRONG_COMMAND = "WRONG_COMMAND";
    public static final String COMMENT = "#";
    public static final String STUDY = "STUDY";
    public static final String SAMPLE = "SAMPLE";
    public static final String ANNOTATE = "ANNOTATE";
    public static final String COMPARE = "COMPARE";
    public static final String GROUP = "GROUP";
    public static final String COMPARE_GROUPS = "COMPARE_GROUPS";
    /**
     * Command ids returned by isValidCommand. They are also compared as levels, so their order
     * matters: a higher id raises parent.currentHighestCommandLevel.
     */
    public static final int ID_WRONG_COMMAND = -1;
    public static final int ID_COMMENT = 0;
    public static final int ID_STUDY = 1;
    public static final int ID_SAMPLE = 2;
    public static final int ID_ANNOTATE = 3;
    public static final int ID_COMPARE = 4;
    public static final int ID_GROUP = 5;
    public static final int ID_COMPARE_GROUPS = 6;
    /**
     * Each level equals the command id of the same name.
     */
    static final int COMMENT_COMMAND_LEVEL = 0;
    static final int STUDY_COMMAND_LEVEL = 1;
    static final int SAMPLE_COMMAND_LEVEL = 2;
    static final int ANNOTATE_COMMAND_LEVEL = 3;
    static final int COMPARE_COMMAND_LEVEL = 4;
    static final int GROUP_COMMAND_LEVEL = 5;
    static final int COMPARE_GROUPS_COMMAND_LEVEL = 6;
    /**
     * Grouping modes chosen from the first member token of a GROUP line; 7 and 8 lie outside the
     * command id range.
     */
    static final int ID_GROUP_SAMPLE = 7;
    static final int ID_GROUP_CONDITION = 8;
    /**
     * Bit flags for the comparison characters found in a condition token: '=' is 1, '>' is 2, '<'
     * is 4, and their sum identifies the operator.
     */
    static final int EQUAL_OPERATOR_EXIST = 1;
    static final int EQUAL_OPERATOR_NOT_EXIST = 0;
    static final int GREATER_THAN_OPERATOR_EXIST = 2;
    static final int GREATER_THAN_OPERATOR_NOT_EXIST = 0;
    static final int LESS_THAN_OPERATOR_EXIST = 4;
    static final int LESS_THAN_OPERATOR_NOT_EXIST = 0;
    /**
     * Sums that map to a supported operator; for example age>=30 contains '>' and '=', so 2 + 1 =
     * 3, GREATER_OR_EQUAL. A token with both '<' and '>' sums to 6 or 7, matches none of these and
     * ends in the syntax error.
     */
    static final int NO_COMPARISON_OPERATOR = 0;
    static final int EQUAL = 1;
    static final int GREATER = 2;
    static final int LESS = 4;
    static final int GREATER_OR_EQUAL = 3;  // GREATER + EQUAL;
    static final int LESS_OR_EQUAL = 5;  // LESS + EQUAL;
    /**
     * The constructor first stores the raw line here; isValidCommand and then the constructor
     * rebuild it from tokens joined by single spaces.
     */
    public String text = null;
    /**
     * Length of the raw line as given, before trimming and collapsing spaces.
     */
    public int textLen = -1;
    public String[] toks = null;
    public String command = null;
    public int idCommand = -1;
    public String name = null;
    public String species = null;
    public String readLength = null;
    public String colorSpace = null;
    public String filename = null;
    /**
     * Names given to COMPARE (two samples) or COMPARE_GROUPS (two groups).
     */
    public String comparison1 = null;
    public String comparison2 = null;
    /**
     * Every token after the group name, so for a condition group it holds condition fragments and
     * AND/OR words rather than sample names.
     */
    public String[] members = null;
    /**
     * Empty string whenever the line is accepted or is a comment. An unrecognized keyword also
     * leaves it empty while the id is ID_WRONG_COMMAND.
     */
    public String errorMessage = null;

    /**
     * Validation runs before field extraction because the switch indexes toks by position and
     * relies on isValidCommand having checked the token count for each accepted id. parent is
     * changed as a side effect.
     */
    public CommandLine(StudyDefinitionBuilderPanel.DefinitionEditor parent, String line) {
        text = line;
        textLen = line.length();
        // Runs of spaces collapse to one so split yields no empty tokens between words; tabs
        // inside the line are not collapsed. An empty or all-space line becomes a single empty
        // token, which isValidCommand treats as a comment.
        line = line.trim().replaceAll(" +", " ");
        toks = line.split(" ");
        idCommand = isValidCommand(parent, toks);
        switch (idCommand) {
            case ID_WRONG_COMMAND:
                command = WRONG_COMMAND;
                break;
            case ID_COMMENT:
                command = COMMENT;
                break;
            case ID_STUDY:  // STUDY study_name
                command = STUDY;
                name = toks[1];
                break;
            // A seventh token, the paired-end file, is not copied to a field and stays only in
            // toks.
            case ID_SAMPLE:  // SAMPLE species sample_name read_length color_space(Y or N) filename (optional)paired-end_filename
                command = SAMPLE;
                species = toks[1];
                name = toks[2];
                readLength = toks[3];
                colorSpace = toks[4];
                filename = toks[5];
                break;
            case ID_ANNOTATE:  // ANNOTATE filename
                command = ANNOTATE;
                filename = toks[1];
                break;
            case ID_COMPARE:  // COMPARE sample_name_1 sample_name_2
                command = COMPARE;
                comparison1 = toks[1];
                comparison2 = toks[2];
                break;
            case ID_GROUP:  // GROUP group_name sample_names... OR GROUP group_name conditions
                command = GROUP;
                name = toks[1];
                // isValidCommand accepts GROUP only with at least three tokens, so members has at
                // least one entry.
                members = new String[toks.length - 2];
                for (int i = 2; i < toks.length; i++) {
                    members[i - 2] = toks[i];
                }
                break;
            case ID_COMPARE_GROUPS:  // COMPARE_GROUPS group_name_1 group_name_2
                command = COMPARE_GROUPS;
                comparison1 = toks[1];
                comparison2 = toks[2];
                break;
            default:

        }
        // For accepted commands the keyword is replaced by its upper-case form, so a line starting
        // with sample is stored as SAMPLE. Comments and rejected lines keep the text rebuilt by
        // isValidCommand with the keyword as written.
        if (idCommand != ID_WRONG_COMMAND && idCommand != ID_COMMENT) {
            toks[0] = command;
            text = toks[0];
            for (int i = 1; i < toks.length; i++) {
                text += " " + toks[i];
            }
        }
    }

    /**
     * Returns the command id for toks, or ID_WRONG_COMMAND with errorMessage set. Each command
     * checks its token count first, then its references against parent. Accepted STUDY and GROUP
     * lines register their names in parent, so validating the same line twice makes the second
     * call fail as a duplicate.
     */
    public int isValidCommand(StudyDefinitionBuilderPanel.DefinitionEditor parent, String[] toks) {
        int idCommand = ID_WRONG_COMMAND;
        errorMessage = "";
        // An empty token list, a single empty token and any first token starting with '#' are all
        // comments.
        if (toks.length == 0) {
            idCommand = ID_COMMENT;
        } else if (toks.length == 1 && toks[0].length() == 0) {
            idCommand = ID_COMMENT;
        } else if (toks[0].substring(0, 1).equals(COMMENT)) {
            idCommand = ID_COMMENT;
        } else {
            // Keywords are case-insensitive; arguments keep their case.
            String command = toks[0].toUpperCase();
            if (command.equals(STUDY)) {
                if (toks.length == 2) {
                    // Only the first STUDY line is accepted; it stores the name in parent and sets
                    // the flag that rejects later ones.
                    if (!parent.studyNameDefinedFlag) {
                        idCommand = ID_STUDY;
                        parent.studyName = toks[1];
                        parent.studyNameDefinedFlag = true;
                    } else {
                        errorMessage = "There can be only one " + STUDY + " command in a study definition file.";
                    }
                } else {
                    errorMessage = "Usage: " + STUDY + " study_name";
                }
            } else if (command.equals(SAMPLE)) {
                // Six tokens without a paired-end file, seven with one.
                if (toks.length == 6 || toks.length == 7) {
                    String sampleName = toks[2];
                    // gatherSamplesAndGroups is called before parent.samples is searched for a
                    // duplicate name.
                    parent.gatherSamplesAndGroups();
                    if (!parent.samples.contains(sampleName)) {
                        String species = toks[1];
                        if (parent.species.contains(species)) {
                            // The flag is compared case-insensitively, so y is accepted, while the
                            // colorSpace field keeps the token as written.
                            String colorSpace = toks[4].toUpperCase();
                            if (colorSpace.equals("Y") || colorSpace.equals("N")) {
                                idCommand = ID_SAMPLE;
                                // Registering the name here lets later COMPARE and GROUP lines
                                // refer to it.
                                parent.samples.add(sampleName);
                            } else {
                                errorMessage = "Color space flag (column 5) should be either Y or N.";
                            }
                        } else {
                            errorMessage = "Species [" + species + "] does not exist.";
                        }
                    } else {
                        errorMessage = "Duplicate sameple name [" + sampleName + "]";
                    }
                } else {
                    errorMessage = "Usage: " + SAMPLE + " species_name sample_name read_length color_space(Y or N) read_file_name (optional)paired-end_read_file_name";
                }
            } else if (command.equals(ANNOTATE)) {
                if (toks.length == 2) {
                    String annotationFilename = toks[1];
                    // The file must exist on disk and then load through parent.loadAnnotation;
                    // attribute conditions in later GROUP lines are checked against
                    // parent.annotation.
                    File f = new File(annotationFilename);
                    if (f.exists()) {
                        if (parent.loadAnnotation(annotationFilename)) {
                            idCommand = ID_ANNOTATE;
                        } else {
                            errorMessage = "Error while loading annotation file [" + annotationFilename + "]";
                        }
                    } else {
                        errorMessage = "Annotation file [" + annotationFilename + "] does not exist.";
                    }
                } else {
                    errorMessage = "Usage: " + ANNOTATE + " sample_annotation_file_name";
                }
            } else if (command.equals(COMPARE)) {
                if (toks.length == 3) {
                    String sample1 = toks[1];
                    String sample2 = toks[2];
                    // Both names must already be in parent.samples and must differ. sample1 is
                    // checked first, so when both are missing only sample1 is reported.
                    if (parent.samples.contains(sample1)) {
                        if (parent.samples.contains(sample2)) {
                            if (!sample1.equals(sample2)) {
                                idCommand = ID_COMPARE;
                            } else {
                                errorMessage = "The first and second sample names should be different";
                            }
                        } else {
                            errorMessage = "There is no sample [" + sample2 + "]";
                        }
                    } else {
                        errorMessage = "There is no sample [" + sample1 + "]";
                    }
                } else {
                    errorMessage = "Usage: " + COMPARE + " sample_name_1 sample_name_2";
                }
            } else if (command.equals(GROUP)) {
                if (toks.length >= 3) {
                    String groupName = toks[1];
                    // Group names are unique; the name is added only at the end, once every member
                    // or condition has passed.
                    if (!parent.groups.contains(groupName)) {
                        int groupBySampleOrCondition = -1;
                        String tok = toks[2];
                        // The first member token alone picks the mode: no '=', '>' or '<' means a
                        // list of sample names, otherwise a condition expression. Mixing is then
                        // rejected, since a condition in sample mode fails the sample lookup and a
                        // bare name in condition mode has no operator.
                        if (tok.indexOf("=") == -1 && tok.indexOf(">") == -1 && tok.indexOf("<") == -1) {
                            groupBySampleOrCondition = ID_GROUP_SAMPLE;
                        } else {
                            groupBySampleOrCondition = ID_GROUP_CONDITION;
                        }
                        boolean groupErrorFlag = false;
                        if (groupBySampleOrCondition == ID_GROUP_SAMPLE) {
                            // Sample mode stops at the first name not in parent.samples and
                            // reports only that one.
                            for (int tokNo = 2; tokNo < toks.length; tokNo++) {
                                tok = toks[tokNo];
                                if (!parent.samples.contains(tok)) {
                                    errorMessage = "Sample [" + tok + "] has not been defined.";
                                    groupErrorFlag = true;
                                    break;
                                }
                            }
                        } else if (groupBySampleOrCondition == ID_GROUP_CONDITION) {
                            // Condition mode is a small state machine. readyForAndOrFlag is true
                            // right after a complete condition. quotationStartedFlag is true while
                            // a quoted value continues across space-split tokens, with
                            // quotedString collecting it and currentAttributeName and
                            // currentAttributeType remembering whose value it is.
                            boolean readyForAndOrFlag = false;
                            boolean quotationStartedFlag = false;
                            String quotedString = null;
                            String currentAttributeName = null;
                            int currentAttributeType = -1;
                            for (int tokNo = 2; tokNo < toks.length; tokNo++) {
                                tok = toks[tokNo];
                                // Inside a quote, tokens without a quote mark are appended after
                                // one space. The token that contains a quote must end with it, and
                                // it closes the value. For example city='New York' arrives as the
                                // tokens city='New and York' and yields quotedString New York.
                                if (quotationStartedFlag) {
                                    if (!tok.contains("'")) {
                                        quotedString = quotedString + " " + tok;
                                    } else {
                                        if (!tok.substring(tok.length() - 1).equals("'")) {
                                            errorMessage = "Condition value should be enclosed by single quotation marks.";
                                            groupErrorFlag = true;
                                            break;
                                        } else {
                                            quotedString = quotedString + " " + tok.substring(0, tok.length() - 1);
                                            quotationStartedFlag = false;
                                            readyForAndOrFlag = true;
                                            // A multi-token value of an enumeration attribute is
                                            // checked against the allowed choices only once its
                                            // closing quote is seen.
                                            if (currentAttributeType == StudyDefinitionBuilderPanel.Annotation.ID_CHOICES) {  // enumeration attribute
                                                Vector<String> availableChoices = parent.annotation.attributeChoicesByName.get(currentAttributeName);
                                                if (!availableChoices.contains(quotedString)) {
                                                    // The error lists every allowed choice, separated by
                                                    // commas.
                                                    String availableChoicesStr = availableChoices.get(0);
                                                    for (int choiceNo = 1; choiceNo < availableChoices.size(); choiceNo++) {
                                                        availableChoicesStr += ", " + availableChoices.get(choiceNo);
                                                    }
                                                    errorMessage = "Choices for the attribute [" + currentAttributeName + "] are: " + availableChoicesStr;
                                                    groupErrorFlag = true;
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                } else {
                                    // AND and OR are case-insensitive and are accepted only right
                                    // after a complete condition. Accepting one clears the flag,
                                    // so another condition must follow.
                                    if (tok.toUpperCase().equals("AND") || tok.toUpperCase().equals("OR")) {
                                        if (readyForAndOrFlag) {
                                            readyForAndOrFlag = false;
                                        } else {
                                            errorMessage = "AND or OR operator should be between two conditionals.";
                                            groupErrorFlag = true;
                                            break;
                                        }
                                    } else {
                                        // A condition directly after another condition, with no
                                        // AND or OR between them, is rejected.
                                        if (readyForAndOrFlag) {
                                            errorMessage = "AND or OR operator should be between two conditionals.";
                                            groupErrorFlag = true;
                                            break;
                                        }
                                        // find the operator
                                        int equalIndex = tok.indexOf("=") == -1 ? NO_COMPARISON_OPERATOR : EQUAL_OPERATOR_EXIST;
                                        int greaterThanIndex = tok.indexOf(">") == -1 ? NO_COMPARISON_OPERATOR : GREATER_THAN_OPERATOR_EXIST;
                                        int lessThanIndex = tok.indexOf("<") == -1 ? NO_COMPARISON_OPERATOR : LESS_THAN_OPERATOR_EXIST;
                                        int operatorIndex = equalIndex + greaterThanIndex + lessThanIndex;
                                        if (operatorIndex == NO_COMPARISON_OPERATOR) {
                                            errorMessage = "Group by only sample names or only conditionals.";
                                            groupErrorFlag = true;
                                            break;
                                        }
                                        String[] conditionToks = null;
                                        // Splitting on the operator must leave exactly two parts,
                                        // the attribute name and the match string. a=b=c gives
                                        // three parts and a= gives one, and both end in the syntax
                                        // error.
                                        if (operatorIndex == EQUAL) {
                                            conditionToks = tok.split("=");
                                        } else if (operatorIndex == GREATER) {
                                            conditionToks = tok.split(">");
                                        } else if (operatorIndex == LESS) {
                                            conditionToks = tok.split("<");
                                        } else if (operatorIndex == GREATER_OR_EQUAL) {
                                            conditionToks = tok.split(">=");
                                        } else if (operatorIndex == LESS_OR_EQUAL) {
                                            conditionToks = tok.split("<=");
                                        }
                                        if (conditionToks != null && conditionToks.length == 2) {
                                            String attributeName = conditionToks[0];
                                            String matchStr = conditionToks[1];
                                            // The attribute must be declared in the loaded
                                            // annotation; its type decides which operators and
                                            // value forms are allowed.
                                            if (parent.annotation.attributeNames.contains(attributeName)) {
                                                int attributeTypeId = parent.annotation.attributeTypeByName.get(attributeName);
                                                if (attributeTypeId == StudyDefinitionBuilderPanel.Annotation.ID_STRING) {  // string attribute
                                                    // Recorded before the checks so that a value
                                                    // continuing into later tokens is tied to this
                                                    // attribute.
                                                    currentAttributeName = attributeName;
                                                    currentAttributeType = attributeTypeId;
                                                    if (operatorIndex != EQUAL) {
                                                        errorMessage = "Only '=' operator can be used for a string attribute.";
                                                        groupErrorFlag = true;
                                                        break;
                                                    }
                                                    // A single-token value such as 'x' is complete. One
                                                    // that does not end in a quote starts a multi-token
                                                    // value with its opening quote removed. A lone quote
                                                    // mark counts as both start and end and is rejected
                                                    // by the length check.
                                                    if (!matchStr.substring(0, 1).equals("'")) {
                                                        errorMessage = "The match string for the attribute [" + attributeName + "] should be enclosed by single quotation marks.";
                                                        groupErrorFlag = true;
                                                        break;
                                                    }
                                                    if (!matchStr.substring(matchStr.length() - 1, matchStr.length()).equals("'")) {
                                                        quotedString = matchStr.substring(1);
                                                        quotationStartedFlag = true;
                                                    } else {
                                                        if (matchStr.length() <= 1) {
                                                            errorMessage = "The match string for the attribute [" + attributeName + "] should be enclosed by single quotation marks.";
                                                            groupErrorFlag = true;
                                                            break;
                                                        }
                                                    }
                                                } else if (attributeTypeId == StudyDefinitionBuilderPanel.Annotation.ID_NUMERIC) {  // numeric attribute
                                                    currentAttributeName = attributeName;
                                                    currentAttributeType = attributeTypeId;
                                                    // Any of =, <, >, <= or >= is allowed, and the value
                                                    // must parse as a double: age>=30 passes while
                                                    // age>=thirty fails. The parsed number is only used
                                                    // as a check and is not kept.
                                                    if (matchStr.length() < 1) {
                                                        errorMessage = "A number should be used for the criterion for the attribute [" + attributeName + "].";
                                                        groupErrorFlag = true;
                                                        break;
                                                    }
                                                    try {
                                                        Double.parseDouble(conditionToks[1]);
                                                    } catch (Exception e) {
                                                        errorMessage = "A number should be used for the criterion for the attribute [" + attributeName + "].";
                                                        groupErrorFlag = true;
                                                        break;
                                                    }
                                                } else if (attributeTypeId == StudyDefinitionBuilderPanel.Annotation.ID_CHOICES) {  // enumeration attribute
                                                    currentAttributeName = attributeName;
                                                    currentAttributeType = attributeTypeId;
                                                    if (operatorIndex != EQUAL) {
                                                        errorMessage = "Only '=' operator can be used for an enumeration attribute.";
                                                        groupErrorFlag = true;
                                                        break;
                                                    }
                                                    // A complete single-token value has its quotes
                                                    // stripped, so tissue='liver' checks liver against
                                                    // the attribute's choices. An unfinished value
                                                    // continues as for strings and is checked when its
                                                    // quote closes.
                                                    if (!matchStr.substring(0, 1).equals("'")) {
                                                        errorMessage = "The match string for the attribute [" + attributeName + "] should be enclosed by single quotation marks.";
                                                        groupErrorFlag = true;
                                                        break;
                                                    } else {
                                                        if (!matchStr.substring(matchStr.length() - 1).equals("'")) {
                                                            quotedString = matchStr.substring(1);
                                                            quotationStartedFlag = true;
                                                        } else {
                                                            if (matchStr.length() <= 1) {
                                                                errorMessage = "The match string for the attribute [" + attributeName + "] should be enclosed by single quotation marks.";
                                                                groupErrorFlag = true;
                                                                break;
                                                            } else {
                                                                String choice = matchStr.substring(1, matchStr.length() - 1);
                                                                Vector<String> availableChoices = parent.annotation.attributeChoicesByName.get(attributeName);
                                                                if (!availableChoices.contains(choice)) {
                                                                    String availableChoicesStr = availableChoices.get(0);
                                                                    for (int choiceNo = 1; choiceNo < availableChoices.size(); choiceNo++) {
                                                                        availableChoicesStr += ", " + availableChoices.get(choiceNo);
                                                                    }
                                                                    errorMessage = "Choices for the attribute [" + attributeName + "] are: " + availableChoicesStr;
                                                                    groupErrorFlag = true;
                                                                    break;
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            } else {
                                                errorMessage = "There is no attribute [" + attributeName + "].";
                                                groupErrorFlag = true;
                                                break;
                                            }
                                        } else {
                                            errorMessage = "Group condition syntax: attribute_name followed by =, <, >, <=, or >= followed by a match string enclosed by single quotation marks or a number";
                                            groupErrorFlag = true;
                                            break;
                                        }
                                        // Reached after every accepted condition, including one
                                        // whose quoted value is still open; the quote branch sets
                                        // the flag again when the value closes.
                                        readyForAndOrFlag = true;
                                    }
                                }
                            }
                            // After the last token the expression must not end inside an open
                            // quote or right after AND or OR.
                            if (!groupErrorFlag) {
                                if (quotationStartedFlag) {
                                    errorMessage = "Condition value should be enclosed by single quotation marks.";
                                    groupErrorFlag = true;
                                } else if (!readyForAndOrFlag) {
                                    errorMessage = "AND or OR operator should be between two conditionals.";
                                    groupErrorFlag = true;
                                }
                            }
                        }
                        // Registering the group here lets later COMPARE_GROUPS lines name it.
                        if (!groupErrorFlag) {
                            idCommand = ID_GROUP;
                            parent.groups.add(groupName);
                        }
                    } else {
                        errorMessage = "Duplicate group name [" + groupName + "]";
                    }
                } else {
                    errorMessage = "Usage: " + GROUP + " group_name sample_name_1 sample_name_2 ... (at least two sample names)" + " OR " + GROUP + " group_name criteria_in_MySQL_style";
                }
            } else if (command.equals(COMPARE_GROUPS)) {
                // Same checks as COMPARE, but the names are looked up in parent.groups.
                if (toks.length == 3) {
                    String group1 = toks[1];
                    String group2 = toks[2];
                    if (parent.groups.contains(group1)) {
                        if (parent.groups.contains(group2)) {
                            if (!group1.equals(group2)) {
                                idCommand = ID_COMPARE_GROUPS;
                            } else {
                                errorMessage = "The first and second group names should be different";
                            }
                        } else {
                            errorMessage = "There is no group [" + group2 + "]";
                        }
                    } else {
                        errorMessage = "There is no group [" + group1 + "]";
                    }
                } else {
                    errorMessage = "Usage: " + COMPARE_GROUPS + " group_name_1 group_name_2";
                }
            }
        }
        // The editor keeps the highest id of any line parsed so far. Rejected lines have id -1 and
        // never raise it.
        if (idCommand > parent.currentHighestCommandLevel) {
            parent.currentHighestCommandLevel = idCommand;
        }
        // text is rebuilt with single spaces for every line, including comments and rejected ones.
        text = toks[0];
        for (int i = 1; i < toks.length; i++) {
            text += " " + toks[i];
        }
        return idCommand;
    }

    /**
     * Returns a new array on each call, listing the command ids in level order and then the
     * comment and wrong-command ids.
     */
    public static int[] getCommandIds() {
        int[] CommandIds = {ID_STUDY, ID_SAMPLE, ID_ANNOTATE, ID_COMPARE, ID_GROUP, ID_COMPARE_GROUPS, ID_COMMENT, ID_WRONG_COMMAND};
        return CommandIds;
    }
}
