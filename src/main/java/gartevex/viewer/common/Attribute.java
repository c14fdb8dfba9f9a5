/*
 * Holds one parsed condition, made of an attribute name, its type code, a comparison operator and
 * a value, and turns the condition part of a group definition line into a list of them. Tokens
 * from the third onward are scanned, and each one containing =, > or < becomes an Attribute. A
 * value that opens with a single quote is collected across the following space-separated tokens
 * until one ends with a quote. Names and types come from the annotation reached through the given
 * panel, which must be non-null.
 */
package gartevex.viewer.common;

import java.util.Vector;

/**
 * This class represents a condition (defines a set of queries)
 */
class Attribute
{
    /**
     * Bit flags for the comparison operators found in a token
     */
    static final int EQUAL_OPERATOR_EXIST = 0x1;
    /**
     * Each operator has its own bit, so adding the flags of a token gives a distinct code; a token
     * with both = and > sums to 1 + 2 = 3, which equals GREATER_OR_EQUAL.
     */
    static final int GREATER_THAN_OPERATOR_EXIST = 0x2;
    static final int LESS_THAN_OPERATOR_EXIST = 0x4;
    /**
     * The NOT_EXIST values are all zero so that an absent operator adds nothing to the sum.
     */
    static final int EQUAL_OPERATOR_NOT_EXIST = 0x0;
    static final int GREATER_THAN_OPERATOR_NOT_EXIST = 0x0;
    static final int LESS_THAN_OPERATOR_NOT_EXIST = 0x0;
    static final int NO_COMPARISON_OPERATOR = 0x0;
    static final int EQUAL = EQUAL_OPERATOR_EXIST;
    static final int GREATER = GREATER_THAN_OPERATOR_EXIST;
    static final int LESS = LESS_THAN_OPERATOR_EXIST;
    /**
     * The combined codes are 3 here and 5 for LESS_OR_EQUAL; these are the only two-flag codes
     * with a branch in the parser.
     */
    static final int GREATER_OR_EQUAL = EQUAL_OPERATOR_EXIST | GREATER_THAN_OPERATOR_EXIST;
    static final int LESS_OR_EQUAL = LESS_THAN_OPERATOR_EXIST | EQUAL_OPERATOR_EXIST;
    
    /**
     * String identifier
     */
    static final int ID_STRING = 1;
    
    /**
     * Numeric identifiers
     */
    static final int ID_NUMERIC = 2;
    
    /**
     * Identifier with restricted choices
     */
    static final int ID_CHOICES = 3;
    
    /**
     * Attribute name
     */
    public String attributeName = null;
    
    /**
     * Attribute name type: string, numeric or choices
     */
    public int attributeType = -1;
            
    /**
     * Comparison operators: =, >, <, >=, and <=
     */
    public String operator = null;
  
    /**
     * Condition
     */
    public String condition = null;

    /**
     * Parse all attributes in a definition of a group. This does not parse group or groupname attributes. The group
     * name is assumed to be the 2nd token in the hierarchy of a line separated by single spaces
     * @param parent panel whose annotation supplies the known attribute names and types
     * @param line
     * @return Vector of attributes
     */
    public static Vector<Attribute> parseAttributesInGroupLine(StudyDefinitionBuilderPanel parent, String line)
    {
        Vector<Attribute> attributes = new Vector<Attribute>();
        Vector<String> conditions = new Vector<String>();
        int equalIndex, greaterThanIndex, lessThanIndex, operatorIndex;
        // Splitting on single spaces breaks a quoted value containing spaces into several tokens,
        // which are rejoined below.
        String[] toksArr = line.split(" ");
        // True while a quoted value is still open; together with condition and attribute it
        // carries state from one token to the next.
        boolean quotationStarted = false;
        String tok;
        String condition = "";
        Attribute attribute = null;
        String conditionStr, attributeName;

        // Starts at index 2 to skip the first two tokens. Example: for "group g1 age>=30
        // tissue='lung tumor'" the token age>=30 gives operator >= and condition 30, tissue='lung
        // opens a quote with condition lung, and tumor' closes it, so the condition becomes lung
        // tumor.
        for (int tokNo = 2; tokNo < toksArr.length; tokNo++)
        {
            tok = toksArr[tokNo];
            if (quotationStarted)
            {
                // A token ending in a quote closes the value; the quote is dropped and the text is
                // appended after a single space, restoring the space lost in the split.
                if (tok.endsWith("'"))
                {
                    condition += " " + tok.substring(0, tok.length() - 1);
                    quotationStarted = false;
                }
                else
                {
                    condition += " " + tok;
                }
            }
            else
            {
                // Despite their names these hold flag values, not positions, and their sum is the
                // operator code.
                equalIndex = (tok.indexOf("=") == -1) ? NO_COMPARISON_OPERATOR : EQUAL_OPERATOR_EXIST;
                greaterThanIndex = (tok.indexOf(">") == -1) ? GREATER_THAN_OPERATOR_NOT_EXIST : GREATER_THAN_OPERATOR_EXIST;
                lessThanIndex = (tok.indexOf("<") == -1) ? LESS_THAN_OPERATOR_NOT_EXIST : LESS_THAN_OPERATOR_EXIST;
                operatorIndex = equalIndex + greaterThanIndex + lessThanIndex;
                if (operatorIndex != NO_COMPARISON_OPERATOR)
                {
                    attribute = new Attribute();
                    String[] operatorToks = null;
                    // Each branch splits on the full operator text, so age>=30 split on >= gives
                    // age and 30 rather than leaving a trailing > on the name.
                    if (operatorIndex == EQUAL)
                    {
                        // =
                        attribute.operator = "=";
                        operatorToks = tok.split("=");
                    }
                    else if (operatorIndex == GREATER)
                    {
                        // >
                        attribute.operator = ">";
                        operatorToks = tok.split(">");
                    }
                    else if (operatorIndex == LESS)
                    {
                        // <
                        attribute.operator = "<";
                        operatorToks = tok.split("<");
                    }
                    else if (operatorIndex == GREATER_OR_EQUAL)
                    {
                        // >=
                        attribute.operator = ">=";
                        operatorToks = tok.split(">=");
                    }
                    else if (operatorIndex == LESS_OR_EQUAL)
                    {
                        // <=
                        attribute.operator = "<=";
                        operatorToks = tok.split("<=");
                    }
                    attributeName = (operatorToks.length > 0) ? operatorToks[0] : "";
                    // Name and type are filled only for names known to the annotation; otherwise
                    // the attribute keeps a null name and type -1.
                    if (parent.definitionEditor.annotation.attributeNames.contains(attributeName))
                    {
                        attribute.attributeName = attributeName;
                        attribute.attributeType = parent.definitionEditor.annotation.attributeTypeByName.get(attributeName);
                    }
                    conditionStr = (operatorToks.length > 1) ? operatorToks[1] : "";
                    condition = conditionStr;
                    // A value beginning with a quote is unwrapped: if it also ends with a quote
                    // both quotes are removed, otherwise the text after the opening quote starts a
                    // value that later tokens continue.
                    if (conditionStr.startsWith("'"))
                    {
                        if (quotationStarted)
                        {
                            condition += " " + conditionStr.substring(0, conditionStr.indexOf("'"));
                            quotationStarted = false;
                        }
                        else
                        {
                            if (conditionStr.substring(conditionStr.length() - 1, conditionStr.length()).equals("'"))
                            {
                                condition = conditionStr.substring(1, conditionStr.length() - 1);
                                quotationStarted = false;
                            }
                            else
                            {
                                // Quoted condition continues in the following tokens
                                quotationStarted = true;
                                condition = conditionStr.substring(1, conditionStr.length());
                            }
                        }
                    }
                }
            }

            // An attribute is stored only once its value is complete, so a quoted value spanning
            // tokens is added at the token that closes it; resetting attribute to null keeps it
            // from being added twice.
            if (!quotationStarted && attribute != null)
            {
                attribute.condition = condition;
                attributes.add(attribute);
                attribute = null;
            }
        }

        return attributes;
    }
}
