/*
 * A GridLayout whose columns and rows take their own sizes: each column is as wide as its widest
 * component and each row as high as its highest, instead of every cell getting the size of the
 * largest one. Rows and columns are counted as GridLayout counts them. When the container is
 * larger or smaller than the preferred size, the columns and rows are scaled to fit.
 */
package gartevex.viewer.widgets;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Insets;

public class GridLayout2 extends GridLayout
{
	private static final long serialVersionUID = 2759136810452731984L;

	public GridLayout2(int rows, int cols, int hgap, int vgap)
	{
		super(rows, cols, hgap, vgap);
	}

	@Override
	public Dimension preferredLayoutSize(Container parent)
	{
		return layoutSize(parent, true);
	}

	@Override
	public Dimension minimumLayoutSize(Container parent)
	{
		return layoutSize(parent, false);
	}

	@Override
	public void layoutContainer(Container parent)
	{
		synchronized (parent.getTreeLock())
		{
			int[][] sizes = cellSizes(parent, true);
			if (sizes == null)
			{
				return;
			}
			int[] widths = sizes[0];
			int[] heights = sizes[1];
			Insets insets = parent.getInsets();
			Dimension preferred = layoutSize(parent, true);
			Dimension borders = new Dimension(insets.left + insets.right + (widths.length - 1) * getHgap(),
					insets.top + insets.bottom + (heights.length - 1) * getVgap());
			double scaleX = (double) (parent.getWidth() - borders.width) / Math.max(preferred.width - borders.width, 1);
			double scaleY = (double) (parent.getHeight() - borders.height) / Math.max(preferred.height - borders.height, 1);

			int y = insets.top;
			for (int r = 0; r < heights.length; r++)
			{
				int x = insets.left;
				int h = (int) (heights[r] * scaleY);
				for (int c = 0; c < widths.length; c++)
				{
					int w = (int) (widths[c] * scaleX);
					int i = r * widths.length + c;
					if (i < parent.getComponentCount())
					{
						parent.getComponent(i).setBounds(x, y, w, h);
					}
					x += w + getHgap();
				}
				y += h + getVgap();
			}
		}
	}

	private Dimension layoutSize(Container parent, boolean preferred)
	{
		synchronized (parent.getTreeLock())
		{
			Insets insets = parent.getInsets();
			Dimension dim = new Dimension(insets.left + insets.right, insets.top + insets.bottom);
			int[][] sizes = cellSizes(parent, preferred);
			if (sizes != null)
			{
				for (int w : sizes[0])
				{
					dim.width += w;
				}
				for (int h : sizes[1])
				{
					dim.height += h;
				}
				dim.width += (sizes[0].length - 1) * getHgap();
				dim.height += (sizes[1].length - 1) * getVgap();
			}
			return dim;
		}
	}

	/**
	 * Column widths and row heights from the components' preferred or minimum sizes,
	 * null when there are no components
	 */
	private int[][] cellSizes(Container parent, boolean preferred)
	{
		int n = parent.getComponentCount();
		if (n == 0)
		{
			return null;
		}
		int rows = getRows();
		int cols = getColumns();
		if (rows > 0)
		{
			cols = (n + rows - 1) / rows;
		}
		else
		{
			rows = (n + cols - 1) / cols;
		}

		int[] widths = new int[cols];
		int[] heights = new int[rows];
		for (int i = 0; i < n; i++)
		{
			Component comp = parent.getComponent(i);
			Dimension d = preferred ? comp.getPreferredSize() : comp.getMinimumSize();
			widths[i % cols] = Math.max(widths[i % cols], d.width);
			heights[i / cols] = Math.max(heights[i / cols], d.height);
		}
		return new int[][] { widths, heights };
	}
}
