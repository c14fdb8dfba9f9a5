/*
 * Replaces the standard XY tooltip with the point's own label followed by its y value, for charts
 * backed by a LabeledXYDataset.
 */
package gartevex.viewer.common.charts;

import java.text.MessageFormat;

import org.jfree.chart.labels.StandardXYToolTipGenerator;
import org.jfree.data.xy.XYDataset;

public class LabeledXYToolTipGenerator extends StandardXYToolTipGenerator{

	private static final long serialVersionUID = 1959779414966028929L;

	public LabeledXYToolTipGenerator()
	{
		super();
	}
	
	public static void main(final String[] args) {
		
	}
	@Override
	public String generateToolTip(final XYDataset dataset, final int series, final int item) 
	{
		String result = null;
	    Object[] items = createItemArray(dataset, series, item);
	        // The cast requires a LabeledXYDataset. Element 0, normally the series key, becomes
	        // the point label, so "{0}:{2}" yields text such as "TCGA123:60".
	        items[0] = ((LabeledXYDataset)dataset).getLabel(series,item);
	    result = MessageFormat.format("{0}:{2}", items);
        return result;
    }
}
