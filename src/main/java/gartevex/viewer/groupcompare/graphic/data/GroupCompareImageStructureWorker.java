/*
 * Builds a group-comparison image structure on a background thread from the splice graph held in
 * graph_, which must be set before execute(). The build runs in doInBackground; done then takes
 * the result with get() and installs it, along with the same graph, in the shared image panel.
 */
package gartevex.viewer.groupcompare.graphic.data;

import gartevex.common.sciobject.GroupCompareSpliceGraph;
import gartevex.viewer.base.graphic.data.BasicImageStructure;
import gartevex.viewer.base.graphic.data.BasicImageStructureWorker;
import gartevex.viewer.base.graphic.image.ImageException;
import gartevex.viewer.base.graphic.image.ImagePanel;
import gartevex.viewer.base.table.TablePanel;
import gartevex.viewer.base.table.TableTab;
import gartevex.viewer.groupcompare.graphic.image.GroupCompareImagePanel;

public class GroupCompareImageStructureWorker extends BasicImageStructureWorker
{
	public GroupCompareImageStructureWorker(TableTab.SpliceEventDrawInfo sedi)
	{
		sedi_ = sedi;
	}

	@Override
	protected BasicImageStructure doInBackground()
	throws Exception
	{
		// The cast needs graph_ to be a GroupCompareSpliceGraph.
		imageStructure_ = new GroupCompareImageStructure(
			(GroupCompareSpliceGraph)graph_, sedi_);
		
		return imageStructure_;
	}
	
	@Override
	public void done()
	{
		try {

			// get() rethrows any build failure as ExecutionException, which the generic catch
			// below only logs.
			GroupCompareImageStructure is = (GroupCompareImageStructure)get();
			// Assumes the current image panel is a GroupCompareImagePanel.
			GroupCompareImagePanel cp 	  = (GroupCompareImagePanel)ImagePanel.get();

			cp.setImageStructure(is);
			cp.setSpliceGraph(graph_);

			// Now adjust the table tab width to match the image tab width
			TablePanel.get().getTab().getTableGeneInfoPanel().setWidth(cp.getGeneImageLegendLabel().getWidth() + 2);
			

		} catch(ImageException ie) {

			String msg = "Error building compare image instance";
			logger_.error(msg, ie);

		} catch(Exception e) {

			String msg = "Generic Exception caught while setting processing image structure";
			logger_.error(msg, e);
		}
	}
}
