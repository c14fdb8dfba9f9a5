/*
 * Supplies the tool bar for the graph image: build defers entirely to ImageToolBar, and the
 * action, item and update handlers return without doing anything, so only the base class's
 * controls and behaviour apply.
 */
package gartevex.viewer.graph.graphic.image;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import gartevex.viewer.base.graphic.image.ImageException;
import gartevex.viewer.base.graphic.image.ImageToolBar;

public class GraphImageToolBar extends ImageToolBar implements ItemListener, ActionListener
{
	private static final long serialVersionUID = 8515142604945499616L;

	public GraphImageToolBar() throws ImageException
	{
	}
	
	@Override
	public void build()
	{
		super.build();
	}
	
	@Override
	public void actionPerformed(ActionEvent event)
	{
	}
	
	@Override
	public void itemStateChanged(ItemEvent event)
	{
	}

	@Override
	public void update() throws ImageException
	{
	}
}
