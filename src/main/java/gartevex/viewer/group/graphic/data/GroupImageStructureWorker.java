package gartevex.viewer.group.graphic.data;

import gartevex.common.sciobject.GroupSpliceGraph;
import gartevex.viewer.base.graphic.data.BasicImageStructure;
import gartevex.viewer.base.graphic.data.BasicImageStructureWorker;
import gartevex.viewer.base.graphic.image.ImageException;
import gartevex.viewer.base.graphic.image.ImagePanel;
import gartevex.viewer.base.table.TableTab;
import gartevex.viewer.group.graphic.image.GroupImagePanel;

/**
 * Worker that converts a splice graph into an image structure object.
 */
public class GroupImageStructureWorker extends BasicImageStructureWorker {

	/**
	 * Constructor for instances of this class.
	 */
	public GroupImageStructureWorker(TableTab.SpliceEventDrawInfo sedi) {
		super();
		sedi_ = sedi;
	}

	/**
	 * Create an object that can be used for lower-level painting of the group
	 * splice graph.
	 */
	@Override
	protected BasicImageStructure doInBackground() throws Exception {
		imageStructure_ = new GroupImageStructure((GroupSpliceGraph) graph_, sedi_);
		return imageStructure_;
	}

	/**
	 * Pass the resultant image structure to the panel used for viewing.
	 */
	@Override
	public void done() {
		try {
			GroupImageStructure is = (GroupImageStructure) get();
			GroupImagePanel sp = (GroupImagePanel) ImagePanel.get();
			sp.setImageStructure(is);
			sp.setSpliceGraph(graph_);
		} catch (ImageException ie) {
			String msg = "Error building group image instance";
			logger_.error(msg, ie);
		} catch (Exception e) {
			String msg = "Generic Exception caught while setting processing image structure";
			logger_.error(msg, e);
		}
	}
}
