/*
 * A FlowLayout that reports the height of its wrapped rows. FlowLayout already wraps components
 * into rows when it lays them out, but its preferred and minimum sizes are a single row, so a
 * parent would not make room for the extra rows. Here the sizes are worked out row by row within
 * the width of the target, or of its first ancestor that has a width while the target has none.
 */
package gartevex.viewer.widgets;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;

import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

public class WrapLayout extends FlowLayout
{
	private static final long serialVersionUID = -4329781365413930275L;

	public WrapLayout()
	{
		super();
	}

	@Override
	public Dimension preferredLayoutSize(Container target)
	{
		return layoutSize(target, true);
	}

	@Override
	public Dimension minimumLayoutSize(Container target)
	{
		Dimension minimum = layoutSize(target, false);
		minimum.width -= getHgap() + 1;
		return minimum;
	}

	/**
	 * Size of the rows the visible components wrap into, with their preferred or minimum sizes
	 */
	private Dimension layoutSize(Container target, boolean preferred)
	{
		synchronized (target.getTreeLock())
		{
			Container sized = target;
			while (sized.getSize().width == 0 && sized.getParent() != null)
			{
				sized = sized.getParent();
			}
			int targetWidth = sized.getSize().width;
			if (targetWidth == 0)
			{
				targetWidth = Integer.MAX_VALUE;
			}

			Insets insets = target.getInsets();
			int hgap = getHgap();
			int vgap = getVgap();
			int maxWidth = targetWidth - (insets.left + insets.right + hgap * 2);

			Dimension dim = new Dimension(0, 0);
			int rowWidth = 0;
			int rowHeight = 0;
			for (Component c : target.getComponents())
			{
				if (!c.isVisible())
				{
					continue;
				}
				Dimension d = preferred ? c.getPreferredSize() : c.getMinimumSize();
				if (rowWidth > 0 && rowWidth + hgap + d.width > maxWidth)
				{
					addRow(dim, rowWidth, rowHeight);
					rowWidth = 0;
					rowHeight = 0;
				}
				if (rowWidth > 0)
				{
					rowWidth += hgap;
				}
				rowWidth += d.width;
				rowHeight = Math.max(rowHeight, d.height);
			}
			addRow(dim, rowWidth, rowHeight);

			dim.width += insets.left + insets.right + hgap * 2;
			dim.height += insets.top + insets.bottom + vgap * 2;

			// Inside a scroll pane, stay a bit narrower than the viewport so that it can shrink again
			if (SwingUtilities.getAncestorOfClass(JScrollPane.class, target) != null && target.isValid())
			{
				dim.width -= hgap + 1;
			}
			return dim;
		}
	}

	private void addRow(Dimension dim, int rowWidth, int rowHeight)
	{
		dim.width = Math.max(dim.width, rowWidth);
		if (dim.height > 0)
		{
			dim.height += getVgap();
		}
		dim.height += rowHeight;
	}
}
