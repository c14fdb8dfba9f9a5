/*
 * Builds an information window from packaged logo images and an HTML description, and sends clicks
 * on its links to the system browser. The constructor loads the images, places a white text panel
 * above an etched strip of two logos, attaches a hyperlink listener to the HTML pane, then packs
 * the frame and leaves it hidden. Callers must call setVisible(true) themselves, as main does. All
 * work happens in the constructor, and the fields only hold the components it creates.
 */
package gartevex.viewer.common;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Image;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

/**
 * Window showing information about SpliceSeq, with clickable links opened in the system browser
 */
public class AboutWindow extends JFrame
{
    /**
     * Outer container added to the frame; it holds horPanel in the center and the logo strip to
     * the south.
     */
    JPanel mainPanel;
    /**
     * Flow-laid row that wraps the HTML pane in its own etched border.
     */
    JPanel horPanel;
    /**
     * Read-only HTML pane holding the description and the clickable links; an editor pane is used
     * because it reports hyperlink events.
     */
    JEditorPane mainLabel;
    /**
     * Icon labels for the two logos in the bottom strip, each scaled to 110 pixels wide.
     */
    JLabel mdaLabel;
    JLabel issLabel;
  
    public AboutWindow()
    {
        setTitle("About SpliceSeq");
        try
        {
            // Resolved relative to this class's package, so the images folder must sit beside the
            // class on the classpath; the same URL is reused below as the HTML img source.
            URL titleLogoURL = this.getClass().getResource("images/spliceseq_logo_64.png");
                        
            // ImageIO.read throws IOException on an unreadable image, which jumps to the catch at
            // the end and skips the rest of the layout, leaving an empty frame.
            setIconImage(ImageIO.read(titleLogoURL));
            
            horPanel = new JPanel();
            horPanel.setLayout(new FlowLayout());
            JPanel logoPanel = new JPanel();
            logoPanel.setLayout(new FlowLayout());
            
            Image mdaLogoFull = ImageIO.read(this.getClass().getResource("images/mdalogo.gif"));
            // Scaled to fixed sizes, 110 by 66 here and 110 by 44 below, regardless of the source
            // aspect ratio; SCALE_SMOOTH favours quality over speed.
            ImageIcon mdaicon = new ImageIcon(mdaLogoFull.getScaledInstance(110, 66, Image.SCALE_SMOOTH),
                    "");
            mdaLabel = new JLabel(mdaicon, JLabel.CENTER);            
            
            Image issLogoFull = ImageIO.read(this.getClass().getResource("images/company_logo.png"));
            ImageIcon issicon = new ImageIcon(issLogoFull.getScaledInstance(110, 44, Image.SCALE_SMOOTH));
            issLabel = new JLabel(issicon, JLabel.CENTER);
            
            logoPanel.add(mdaLabel);
            
            // Four spaces of text act as a gap between the two logos in the flow layout.
            JLabel spacer = new JLabel("    ");
            spacer.setBackground(Color.white);
            logoPanel.add(spacer);
            logoPanel.add(issLabel);
            logoPanel.setBackground(Color.white);
            logoPanel.setBorder(javax.swing.BorderFactory.createEtchedBorder(javax.swing.border.EtchedBorder.RAISED));
            
            horPanel.setBackground(Color.white);
            
            mainPanel = new JPanel();
            mainPanel.setBorder(javax.swing.BorderFactory.createEtchedBorder(javax.swing.border.EtchedBorder.RAISED));
            mainPanel.setLayout(new BorderLayout());
            
            // The HTML is built once; the table puts the title logo beside the description, and
            // each anchor's href is what the listener later receives as the event URL.
            mainLabel = new
                    JEditorPane("text/html", new StringBuilder("<html>")
                    		.append("<table><tr><td valign=\"top\"><br/>")
                    		.append("<img src=\"").append(titleLogoURL).append("\"></td>")
                    		.append("<td><h3>SpliceSeq v2.1</h3>")
                    		.append("SpliceSeq is a Java application that allows researchers to investigate alternative mRNA ").append("<br/>")
                    		.append("splicing patterns in data from high-throughput mRNA sequencing studies.").append("<br/><br/>")
                    		.append("Sequence reads are mapped to splice graphs to quantify the inclusion level of each splice ").append("<br/>")
                    		.append("junction. The graphs are then traversed to predict the protein isoforms that are likely to ").append("<br/>")
                    		.append("result from the observed exon and splice junction reads.</td></tr></table>")
                    		
                    		.append("<br/><br/>")
                    		.append("For more information please visit:").append("<br/>")
                    		.append("<center><a href=\"http://research-center.example/main/SpliceSeq:Overview\">http://research-center.example/main/SpliceSeq:Overview</a></center>")
                    		.append("<br/>")
                    		.append("<b>Developed in a collaboration between </b>").append("<br/>")
                    		.append("<center>Example Research Center <br/>")
                    		.append("Example Research Department <br/>")
                    		.append("<a href=\"http://research-center.example\">http://research-center.example</a></center>")
                    		.append("<br/>")
                    		.append("<b>And </b><br/>")
                    		.append("<center>Example Software Partner<br/>")
                    		.append("<a href=\"http://software-partner.example\">http://software-partner.example</a></center>")
                    		.append("</html>")
                    		.toString());
            // A JEditorPane fires hyperlink events only while it is not editable, so the listener
            // below depends on this line; making it non-opaque lets the white panel show through.
            mainLabel.setEditable(false);
            mainLabel.setOpaque(false);
        
            mainLabel.addHyperlinkListener(new HyperlinkListener()
            {
                public void hyperlinkUpdate(HyperlinkEvent hle)
                {
                    // Only clicks are handled; ENTERED and EXITED events from mouse hover fall
                    // through with no effect.
                    if (HyperlinkEvent.EventType.ACTIVATED.equals(hle.getEventType()))
                    {
                        // Each unsupported case is reported on standard error instead of being
                        // thrown, so a click never disturbs the window.
                        if (java.awt.Desktop.isDesktopSupported())
                        {
                            java.awt.Desktop desktop = java.awt.Desktop.getDesktop();
                            // valueOf("BROWSE") yields the same constant as Desktop.Action.BROWSE.
                            if (desktop.isSupported(java.awt.Desktop.Action.valueOf("BROWSE")))
                            {
                                String url = hle.getURL().toString();
                                try
                                {
                                    URI uri;
                                    // The URL is converted through its string form because
                                    // Desktop.browse takes a URI; a malformed string lands in the
                                    // URISyntaxException branch.
                                    uri = new URI(url);
                                    desktop.browse(uri);
                                } catch (URISyntaxException urise)
                                {
                                    String msg = "Invalid URI syntax";
                                    System.err.println(msg);
                                } catch (IOException ioe)
                                {
                                    String msg = "Unable to open browser for " + url;
                                    System.err.println(msg);
                                }
                            } else
                            {
                                System.err.println("Desktop doesn't support the browse action");
                            }
                        } else
                        {
                            System.err.println("Desktop is not supported");
                        }
                    }
                }
            });
            
            horPanel.setBorder(javax.swing.BorderFactory.createEtchedBorder(javax.swing.border.EtchedBorder.RAISED));
            horPanel.add(mainLabel);
            mainPanel.add(horPanel, BorderLayout.CENTER);
            mainPanel.add(logoPanel, BorderLayout.SOUTH);
            mainPanel.setBackground(Color.white);

            add(mainPanel);

            // pack sizes the frame to the preferred sizes of the HTML pane and the logos; the
            // window stays hidden until a caller shows it.
            pack();
            setVisible(false);
        } catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    public static void main(String[] args)
    {
        // Standalone entry point for viewing the window; closing it only hides it, since JFrame
        // defaults to HIDE_ON_CLOSE and no other close operation is set.
        AboutWindow thiswin = new AboutWindow();
        thiswin.setVisible(true);
    }
}
