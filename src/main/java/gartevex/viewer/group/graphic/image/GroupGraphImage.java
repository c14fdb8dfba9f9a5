/*
 * Draws a group splice graph and offers per-sample statistics plots for its elements. A left click
 * toggles zoom. A right click works only when the state setting GroupImage.showvalue selects
 * reads, RPKM or ratio labels: it finds the smallest element under the pointer, stores it in
 * chosenElement_ and shows a two-item popup menu. Choosing a menu item reaches actionPerformed,
 * which reads chosenElement_ and starts a GroupGraphWorker for the graph on screen and its
 * comparison group. Tooltips follow the same setting and show either the averaged value or the
 * element's name.
 */
package gartevex.viewer.group.graphic.image;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import gartevex.common.config.Configuration;
import gartevex.common.config.ConfigurationException;
import gartevex.common.sciobject.GroupExon;
import gartevex.common.sciobject.GroupSplice;
import gartevex.common.sciobject.GroupSpliceGraph;
import gartevex.viewer.base.graphic.GraphicException;
import gartevex.viewer.base.graphic.data.BasicImageStructure;
import gartevex.viewer.base.graphic.elements.Exon;
import gartevex.viewer.base.graphic.elements.ImageElement;
import gartevex.viewer.base.graphic.elements.Splice;
import gartevex.viewer.base.graphic.elements.SpliceElement;
import gartevex.viewer.base.graphic.image.GeneImage;
import gartevex.viewer.base.graphic.image.ImageException;
import gartevex.viewer.base.graphic.image.ImagePanel;

/**
 * Class that paints and draws the gene image and also allows for section zooms
 * and mouseover tooltips.
 */
public class GroupGraphImage extends GeneImage implements ActionListener {

	private static final long serialVersionUID = 3939769446632482585L;

	/**
	 * Built once in the constructor, and both of its items send their action command back to this
	 * instance.
	 */
	protected JPopupMenu menu_ = null;
	/**
	 * Set by the last right click and read by actionPerformed; it is null when the click hit no
	 * element, and then choosing a menu item does nothing.
	 */
	protected ImageElement chosenElement_ = null;
	
	/**
	 * Constructor for this class instance. Builds the popup menu used to
	 * launch the statistics plots.
	 * 
	 * @throws ConfigurationException
	 * @throws GraphicException
	 */

	public GroupGraphImage() throws ConfigurationException, GraphicException {
		super();
		
		menu_ = new JPopupMenu();
		JMenuItem bwItem = new JMenuItem("Show Box-and-Whiskers Plot");
		// These action command strings are what actionPerformed compares against to decide which
		// plot type to request.
		bwItem.setActionCommand("BoxPlot");
		bwItem.addActionListener(this);
		menu_.add(bwItem);
		JMenuItem spItem = new JMenuItem("Show Scatter Plot");
		spItem.setActionCommand("ScatterPlot");
		spItem.addActionListener(this);
		menu_.add(spItem);
	}

	@Override
	public void mouseClicked(MouseEvent event) {
		if (event.getButton() == MouseEvent.BUTTON1) {
			toggleZoom(event);
		} else if (event.getButton() == MouseEvent.BUTTON3) {
			try {
				// The menu is offered only for the three numeric label modes; with any other
				// setting a right click does nothing.
				if (Configuration.get("state").getInteger("GroupImage.showvalue") == SpliceElement.LabelType.READS.getValue() || 
					Configuration.get("state").getInteger("GroupImage.showvalue") == SpliceElement.LabelType.RPKM.getValue() ||
					Configuration.get("state").getInteger("GroupImage.showvalue") == SpliceElement.LabelType.RATIO.getValue()) {
					
					BasicImageStructure imageStructure = ImagePanel.get().getImageStructure();
					if (imageStructure != null) {
						// Widdle down elements to only the ones that
						// surround the clicked point.
						ArrayList<ImageElement> clickedElements = new ArrayList<ImageElement>();
						boolean showpopup = false;
						// Converts the click from screen to image coordinates by removing the
						// offset translation and then dividing by its scale, e.g. x 250 with
						// translate 50 and scale 2 gives 100.
						Point test = new Point((int) ((event.getX() - offset.getTranslateX()) / offset.getScaleX()),
								(int) ((event.getY() - offset.getTranslateY()) / offset.getScaleY()));
						// The hit test uses effective bounds, so overlapping elements, such as a
						// splice drawn over an exon, can all match one click.
						for (ImageElement element : imageStructure.getElements()) {
							Rectangle rect = element.getEffectiveBounds();
							if (rect.contains(test)) {
								showpopup = true;
								clickedElements.add(element);
							}
						}
						
						if (showpopup) {
							// Show popup menu for the smallest element under the click
							chosenElement_ = null;
							if (clickedElements.size() == 1) {
								chosenElement_ = clickedElements.get(0);
							} else {
								// Keeps the element with the smallest bounds area, with -1 meaning
								// no area has been seen yet. With areas 400 and 100 the element of
								// area 100 wins; on equal areas the first one listed is kept,
								// because only a strictly smaller area replaces it.
								double minArea = -1;
								for (ImageElement item : clickedElements) {
									double thisArea = (item.getBounds().getHeight()*item.getBounds().getWidth());
									if (minArea == -1) {
										minArea = thisArea;
										chosenElement_ = item;
									} else {
										if (thisArea < minArea) {
											minArea = thisArea;
											chosenElement_ = item;
										}
									}
								}
							}
							menu_.show(event.getComponent(), event.getX(), event.getY());
						} else {
							chosenElement_ = null;
						}
					} else
						chosenElement_ = null;
				}
			} catch (Exception e) {
				// Any failure, such as a configuration read, is logged and no menu is shown.
				String msg = "Error while showing statistics popup menu";
				logger_.error(msg, e);

			}
		}
	}

	
	@Override
	public void actionPerformed(ActionEvent event) {
		if (chosenElement_ != null) {
			try {
				if (ImagePanel.quietget() != null) {
					if (ImagePanel.get().getImageStructure() != null) {
						BasicImageStructure imageStructure = ImagePanel.get().getImageStructure();
						// The graph id and the comparison group id are taken from the structure
						// shown when the item is chosen, not from the moment of the click.
						int graphid = imageStructure.getSpliceGraph().id;
						// The label mode is read again here and passed to the worker, where it
						// picks which statistic is plotted.
						Integer type = Configuration.get("state").getInteger("GroupImage.showvalue");
						int compgpid = ((GroupSpliceGraph) imageStructure.getSpliceGraph()).compgp_id;
						if (event.getActionCommand().equals("BoxPlot")) {
							GroupGraphWorker dpw = new GroupGraphWorker(chosenElement_, compgpid, graphid, type, GroupGraphWorker.Plot.BoxPlot);
							// execute runs the database work off the event thread, and the worker
							// opens the plot window itself when it finishes.
							dpw.execute();
						} else if (event.getActionCommand().equals("ScatterPlot")) {
							GroupGraphWorker dpw = new GroupGraphWorker(chosenElement_, compgpid, graphid, type, GroupGraphWorker.Plot.ScatterPlot);
							dpw.execute();
						}
					}
				}
			} catch (ConfigurationException ce) {
				String msg = "Configuration error while launching statistics graph";
				logger_.error(msg, ce);
			} catch (ImageException ie) {
				String msg = "Image error while launching statistics graph";
				logger_.error(msg, ie);
			} catch (Exception e) {
				String msg = "Error while launching statistics graph";
				logger_.error(msg, e);
			}
		}
	}

	@Override
	protected String ImageElementTooltip(ImageElement chosenElement) {
		Integer type = 0;
		String output = "";
		try {
			// Falls back to 0 when the key is absent; on a configuration error the stack trace is
			// printed and 0 is kept for the comparisons below.
			type = Configuration.get("state").getInteger("GroupImage.showvalue", Integer.valueOf(0));
		} catch (ConfigurationException e) {
			e.printStackTrace();
		}
		if (type == SpliceElement.LabelType.READS.getValue()) {
			if (chosenElement instanceof Exon) {
				output = "" + formatAvgReads(((GroupExon) ((Exon) chosenElement).getSGExon()).avg_reads);
			} else if (chosenElement instanceof Splice) {
				output = "" + formatAvgReads(((GroupSplice) ((Splice) chosenElement).getSGSplice()).avg_reads);
			}
		} else if (type == SpliceElement.LabelType.RPKM.getValue()) {
			if (chosenElement instanceof Exon) {
				output = "" + formatOPKM(((GroupExon) ((Exon) chosenElement).getSGExon()).avg_opkm);
			} else if (chosenElement instanceof Splice) {
				output = "" + formatOPKM(((GroupSplice) ((Splice) chosenElement).getSGSplice()).avg_opkm);
			}
		} else if (type == SpliceElement.LabelType.RATIO.getValue()) {
			if (chosenElement instanceof Exon) {
				// Ratio values are formatted with the same OPKM formatter.
				output = "" + formatOPKM(((GroupExon) ((Exon) chosenElement).getSGExon()).avg_ratio);
			} else if (chosenElement instanceof Splice) {
				output = "" + formatOPKM(((GroupSplice) ((Splice) chosenElement).getSGSplice()).avg_ratio);
			}
		} else {
			// Any other mode shows the exon's name, or for a splice the name of the exon it leads
			// into.
			if (chosenElement instanceof Exon) {
				output = "Exon " + ((GroupExon) ((Exon) chosenElement).getSGExon()).name;
			} else if (chosenElement instanceof Splice) {
				output = "Splice into " + ((GroupSplice) ((Splice) chosenElement).getSGSplice()).exon.name;
			}
		}
		// The result stays empty when the element is neither an Exon nor a Splice.
		return output;
	}

}
