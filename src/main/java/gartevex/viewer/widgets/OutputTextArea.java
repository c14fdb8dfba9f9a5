/*
 * Shows appended output in a read-only, monospaced, scrollable window of 800 by 240 pixels. Both
 * write methods ignore null text. Every append runs under one static lock, so appends from any
 * instance or thread are serialised against each other.
 */
package gartevex.viewer.widgets;

import java.awt.BorderLayout;
import java.awt.Font;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class OutputTextArea extends JFrame
{
    private static final long serialVersionUID = -8314063722398013554L;
	
	protected JScrollPane scrollPane_ = null;
    protected JTextArea textArea_ = null; 
    protected static class Lock {}
    /**
     * Static, so every OutputTextArea in the process shares this one lock.
     */
    protected static Lock mutex_ = new Lock();

	public OutputTextArea()
	{
		super();
		
		super.setLayout(new BorderLayout());
		
		this.textArea_ = new JTextArea();
		this.textArea_.setEditable(false);
		
		Font f = new Font("Courier", Font.PLAIN, 12);
		this.textArea_.setFont(f);
				
		this.scrollPane_ = new JScrollPane( this.textArea_ ); 
				
		this.scrollPane_.setViewportView( this.textArea_ );
		
		this.add( scrollPane_, BorderLayout.CENTER );
					
        this.pack();
        this.setSize(800,240);	
	}
	
	/**
	 * Appends a newline after the text, whereas writeText appends exactly what it is given.
	 */
	public void writeLine( String text )
	{
		if ( textArea_ != null && text != null )
		{
			synchronized ( mutex_ )
			{
				textArea_.append( text + "\n" );
			}
		}
	}
	
	public void writeText( String text )
	{
		if ( textArea_ != null && text != null )
		{
			synchronized ( mutex_ )
			{
				textArea_.append( text );
			}
		}
	}	
}
