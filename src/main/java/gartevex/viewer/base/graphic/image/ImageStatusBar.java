/*
 * Shows a single-line summary of the gene behind the owning ImagePanel's image structure: its
 * symbol, species, chromosome and coordinates. The panel calls update after each new image
 * structure, and update reads the structure back from the panel rather than taking it as an
 * argument.
 */
package gartevex.viewer.base.graphic.image;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JToolBar;

import org.apache.log4j.Logger;

import gartevex.common.sciobject.SpliceGraph;
import gartevex.viewer.base.graphic.data.BasicImageStructure;

public class ImageStatusBar
    extends JToolBar
{
    private static final long serialVersionUID = 3240402368204322100L;

    protected static Logger logger_ =
        Logger.getRootLogger();

    /**
     * Owning panel; update dereferences it without a check, so it must not be null.
     */
    protected ImagePanel panel_ = null;

    protected JLabel label_ =
        new JLabel("");

    /**
     * Constructor
     *
     * @param panel the ImagePanel to which the ImageStatusBar
     *   applies
     */
    public ImageStatusBar(ImagePanel panel)
    {
        super();
        panel_ = panel;
        
        build();
    }

    /**
     * Builds the text only when both the structure and its splice graph exist, and otherwise
     * clears the label. For example, symbol abc on chromosome 7 spanning 100 to 900 in human reads
     * "Gene Symbol: ABC  (Species: human,  Chromosome: 7, Coordinates: 100-900)". geneSymbol must
     * be non-null because it is upper-cased.
     */
    public void update()
    {
        BasicImageStructure imageStructure =
            panel_.getImageStructure();
        SpliceGraph sg =
            (imageStructure != null) ? imageStructure.getSpliceGraph() : null;

        if(imageStructure != null &&
           sg != null)
        {
            String text =
                "Gene Symbol: "    +
                sg.geneSymbol.toUpperCase()                  +
                "  ("                +
                "Species: "       +
                sg.species   +
                ",  "                +
                "Chromosome: "        +
                sg.chr           +
                ", "               +
                "Coordinates: "   +
                sg.geneStartPos    +
                "-"               +
                sg.geneStopPos     +
                ")";
                
            label_.setText(text);
        }
        else
        {
            label_.setText("");
        }

        setVisible(true);
    }

    protected void initialize()
    {
        BorderLayout layout =
            new BorderLayout();
        super.setLayout(layout);
    }
    
    /**
     * Adds the single label; this constructor calls it, and ImagePanel's constructor calls it
     * again on its status bar.
     */
    protected void build()
    {
        super.add(label_, BorderLayout.SOUTH);
    }
    
}
