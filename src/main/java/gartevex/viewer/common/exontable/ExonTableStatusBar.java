/*
 * A strip under the exon table holding one export button, which is enabled only while the model
 * reports at least one row. Each table change event updates the button and, when rows exist,
 * records the model that fired it. Clicking the button opens a save dialog that starts at the
 * configured export path and adds ".txt" if the name lacks it. It asks before overwriting, stores
 * the chosen file path back into configuration, and then has the recorded model write its
 * tab-separated header and rows to the file.
 */
package gartevex.viewer.common.exontable;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.apache.log4j.Logger;

import gartevex.common.config.Configuration;
import gartevex.common.config.ConfigurationException;

public class ExonTableStatusBar extends JPanel implements TableModelListener, ActionListener
{
	private static final long serialVersionUID = 1L;
	
	private JButton exportButton_ = null;	
	/**
	 * Set only by tableChanged when the model has rows. The button stays disabled until then, so
	 * actionPerformed can rely on it being set.
	 */
	private ExonTableModel exontablemodel_ = null;
	
	protected static Logger logger_ = Logger.getRootLogger();
	protected Font font11_ = new Font("San-Serif", Font.BOLD, 11);
	
	public ExonTableStatusBar()
	{
		super(new FlowLayout());
		
		// Replaces the layout passed to super with a leading-aligned one that has no gaps.
		FlowLayout layout = new FlowLayout(FlowLayout.LEADING, 0, 0);
		setLayout(layout);
		
		Box box2 = Box.createHorizontalBox();
		box2.setPreferredSize(new Dimension(110, 25));
		
		exportButton_ = new JButton("Export Table...");
		exportButton_.setFont(font11_);
		exportButton_.addActionListener(this);
		exportButton_.setEnabled(false);
		box2.add(exportButton_);
		add(box2);
	}
	
	public void tableChanged(TableModelEvent e) 
	{
		// The cast assumes this listener is only registered on an ExonTableModel, as
		// ExonTablePanel does.
		ExonTableModel model = (ExonTableModel)e.getSource(); // the model that fired this event
		int rowCount = model.getRowCount(); // get the row count to determine if the export button should be enabled		
				
		if (rowCount > 0)
		{
			exportButton_.setEnabled(true);
			// When the row count drops to zero, the previous model stays stored but the button is
			// disabled.
			exontablemodel_ = model;
		}
		else
		{
			exportButton_.setEnabled(false);				
		}
	}
	
	public void actionPerformed(ActionEvent ae) 
	{
		Object o = ae.getSource();	
		Configuration config = null;
		
		if (o == exportButton_)
		{
			Window w = SwingUtilities.windowForComponent(this);
			String path = "";
			
			try
			{
				config = Configuration.getDefault();
				// If getDefault throws, config stays null and nothing is saved later. If only this
				// lookup throws, config is set, so the chosen path is still stored after export.
				path = config.getString("Export.directory");
				logger_.trace("Using default path '" + path + "'");
			}
			catch(ConfigurationException ce)
			{
				String msg = "Export.directory not found in configuration";
				logger_.warn(msg);					
			}
			
			JFileChooser chooser = new JFileChooser(path);
			FileNameExtensionFilter filter = new FileNameExtensionFilter("Text (Tab-delimited)", "txt");
			
			chooser.setFileFilter(filter);
			chooser.setDialogType(JFileChooser.SAVE_DIALOG);
			chooser.setMultiSelectionEnabled(false);
			chooser.setDialogTitle("Export Table Data");
			chooser.setApproveButtonText("Save");
			
			int result = chooser.showSaveDialog(w);

			// 0 is JFileChooser.APPROVE_OPTION, so Cancel or closing the dialog does nothing.
			if (result == 0)
			{
				FileOutputStream fos = null;
				File f = chooser.getSelectedFile();
				
				// Append the appropriate file extension if it isn't already
				if (!f.getName().endsWith(".txt"))
				{
					// For example, "exons" becomes "exons.txt" and "data.csv" becomes
					// "data.csv.txt".
					f = new File(f.getAbsoluteFile() + ".txt");
				}
				
				try
				{
					boolean cont = true;
					
					// does file already exist?
					if (f.exists())
					{
						int r = JOptionPane.showConfirmDialog(w, "Overwrite existing file?");
						
						// 0 is JOptionPane.YES_OPTION, so No, Cancel or closing the dialog leaves
						// the file untouched.
						if (r != 0) // did they hit 'yes'
							cont = false;
					}
					
					// save the selection to file if the user didn't cancel
					if (cont)
					{
						// remember the path used
						path = f.getPath();
						
						// remember the path for later
						if (config != null)
							config.setString("Export.directory", path);
						
						//write data to file
						fos = new FileOutputStream(f);
						// The full file path is already saved under Export.directory at this point
						// and becomes the chooser's start path next time.
						exontablemodel_.exportData(fos);
					}
				}
				catch(ConfigurationException ce)
				{
					// Thrown by setString before the stream is opened, so the file is not written
					// and only a log entry results.
					String msg = "Internal error saving export data";
					logger_.error(msg, ce);					
				}
				catch(IOException ioe)
				{
					String msg = "IO error occured while saving export data";
					logger_.error(msg, ioe);
					// I/O failures, including failing to create the file, are also reported to the
					// user in a dialog.
					JOptionPane.showMessageDialog(
							this, msg, "Error", JOptionPane.ERROR_MESSAGE);
				}
				finally
				{
					if (fos != null)
					{
						// The stream is closed whether the export finished or threw, and any close
						// failure is ignored.
						try { fos.close(); } catch(Throwable t){}
					}					
				}				
			}
		}
	}	
}
