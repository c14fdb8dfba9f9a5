/*
 * A text field that takes only number text: digits with an optional decimal point and exponent,
 * as Double.toString writes them, and a leading minus sign when negative values are allowed.
 * Typed or set text that would not fit is refused and the field keeps its text.
 */
package gartevex.viewer.widgets;

import javax.swing.JTextField;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

public class IntegerTextField extends JTextField
{
	private static final long serialVersionUID = 6120948563371290152L;

	/**
	 * @param negative whether a leading minus sign is allowed
	 * @param columns the number of columns of the field
	 */
	public IntegerTextField(boolean negative, int columns)
	{
		super(columns);
		final String pattern = (negative ? "-?" : "") + "\\d*(\\.\\d*)?(E-?\\d*)?";

		((AbstractDocument) getDocument()).setDocumentFilter(new DocumentFilter()
		{
			@Override
			public void insertString(FilterBypass fb, int offset, String text, AttributeSet attrs) throws BadLocationException
			{
				replace(fb, offset, 0, text, attrs);
			}

			@Override
			public void replace(FilterBypass fb, int offset, int length, String text, AttributeSet attrs) throws BadLocationException
			{
				String current = fb.getDocument().getText(0, fb.getDocument().getLength());
				String next = current.substring(0, offset) + (text == null ? "" : text) + current.substring(offset + length);
				if (next.matches(pattern))
				{
					super.replace(fb, offset, length, text, attrs);
				}
			}
		});
	}
}
