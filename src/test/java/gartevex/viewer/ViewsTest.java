package gartevex.viewer;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;

import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.testng.annotations.BeforeClass;
import org.testng.annotations.Test;

import gartevex.common.config.Configuration;
import gartevex.common.config.PropertiesConfiguration;
import gartevex.common.util.DB;
import gartevex.viewer.Application.ViewType;
import gartevex.viewer.base.graphic.data.BasicImageStructure;
import gartevex.viewer.base.graphic.image.ImagePanel;
import gartevex.viewer.base.table.TablePanel;
import gartevex.viewer.base.table.TableTab;
import gartevex.viewer.base.table.TableTab.TabKind;
import gartevex.viewer.common.MainMenu;
import gartevex.viewer.common.config.ConfigPanel;

/**
 * Opens the viewer on the chain's Study1 results in the test database and, in each of the five
 * views, loads the tables of the item the view picks first (Samp1, Samp3 to Samp4, Group1, Group1
 * to Group2) and draws TST1 from a selected row; last, applies other databases in the configuration
 * panel. Needs a display.
 */
public class ViewsTest {

	@BeforeClass
	public void openViewer() throws Exception {
		Configuration config = new PropertiesConfiguration();
		config.setConfigurationName("SpliceSeq");
		config.loadFromJar(false);
		Configuration.setDefaultConfiguration(config);
		config = new PropertiesConfiguration();
		config.setConfigurationName("SpliceSeq.state");
		config.loadFromJar(false);
		Configuration.setConfiguration("state", config);
		config = new PropertiesConfiguration();
		config.setConfigurationName("DB");
		config.setString("DBURL", "jdbc:mysql://localhost");
		config.setString("SGDatabase", "test");
		config.setString("DBUser", "test");
		config.setString("DBPassword", "tpass");
		Configuration.setConfiguration("DB", config);
		DB.disconnectDB();

		SwingUtilities.invokeAndWait(() -> Application.get().run());
	}

	@Test
	public void graphView() throws Exception {
		view(ViewType.GRAPH, null);
		assert rows(TabKind.GENE) == 3;
		draw(TabKind.GENE, "TST1");
	}

	@Test
	public void sampleView() throws Exception {
		view(ViewType.SAMPLE, "Samp1");
		assert rows(TabKind.GENE) == 3;
		assert rows(TabKind.UNIPROT) == 1;
		assert rows(TabKind.SPLICE) == 3;
		// the splice tab shows the gene's RPKM as the gene tab does
		assert value(TabKind.SPLICE, "TST1", 1).equals(value(TabKind.GENE, "TST1", 2));
		// the exon skip event of TST1 highlights its cassette exon 2
		BasicImageStructure is = draw(TabKind.SPLICE, "TST1");
		assert is.getHighlightExons().size() == 1;
		assert is.getHighlightExons().get(0).getSGExon().name.equals("2");
	}

	@Test
	public void compareView() throws Exception {
		view(ViewType.COMPARE, "Samp3 to Samp4");
		assert rows(TabKind.GENE) == 3;
		// loads, though the default filters may leave no event of these samples
		rows(TabKind.SPLICE);
		draw(TabKind.GENE, "TST1");
	}

	@Test
	public void groupView() throws Exception {
		view(ViewType.GROUP, "Group1");
		assert rows(TabKind.GENE) == 3;
		assert rows(TabKind.SPLICE) > 0;
		draw(TabKind.SPLICE, "TST1");
	}

	@Test
	public void groupCompareView() throws Exception {
		view(ViewType.GROUP_COMPARE, "Group1 to Group2");
		assert rows(TabKind.GENE) == 3;
		// loads, though the default filters may leave no event of these samples
		rows(TabKind.SPLICE);
		draw(TabKind.GENE, "TST1");
	}

	/**
	 * Configuration Panel, SGDatabase and Apply: Load Study Data follows the grants on the new
	 * database, disabled for one that does not exist, enabled for test, where user test holds all
	 */
	@Test(priority = 1)
	public void loadMenuAfterApply() throws Exception {
		ConfigPanel panel = new ConfigPanel(Configuration.get("DB"));
		JTable table = table(panel);
		int row = 0;
		while (!table.getValueAt(row, 0).equals("SGDatabase"))
			row++;
		int r = row;
		for (String database : new String[] {"no_such_database", "test"}) {
			boolean[] applied = new boolean[1];
			SwingUtilities.invokeLater(() -> {
				table.getModel().setValueAt(database, r, 1);
				panel.actionPerformed(new ActionEvent(panel, 0, "Apply"));
				applied[0] = true;
			});
			// the views' refresh reports a database it cannot reach in message dialogs: OK
			for (int i = 0; i < 300 && !applied[0]; i++) {
				Thread.sleep(100);
				onEDT(() -> {
					for (Window w : Window.getWindows())
						if (w instanceof JDialog && w.isShowing())
							w.dispose();
				});
			}
			assert applied[0] : "Apply of " + database + " not ended";
			JMenuItem load = null;
			for (int i = 0; i < Application.get().mainMenu_.getMenuCount(); i++)
				for (int j = 0; j < Application.get().mainMenu_.getMenu(i).getItemCount(); j++) {
					JMenuItem item = Application.get().mainMenu_.getMenu(i).getItem(j);
					if (item != null && item.getText().equals(MainMenu.Commands.MENU_STUDY_DEFINITION_LIST))
						load = item;
				}
			assert load.isEnabled() == database.equals("test") : "Load Study Data after Apply of " + database;
		}
	}

	private static JTable table(Container container) {
		for (Component c : container.getComponents()) {
			JTable table = c instanceof JTable ? (JTable) c : c instanceof Container ? table((Container) c) : null;
			if (table != null)
				return table;
		}
		return null;
	}

	/**
	 * Opens the view, which picks its first item (the graph view's species has no name here)
	 */
	private void view(ViewType type, String item) throws Exception {
		onEDT(() -> Application.get().changeViewType(type));
		assert item == null || item.equals(TablePanel.get().getSubViewName()) : TablePanel.get().getSubViewName();
	}

	/**
	 * Shows the tab of the view, waits until its rows are loaded and returns their number
	 */
	private int rows(TabKind kind) throws Exception {
		// a tab loads on selection only once the view's first load has ended
		for (int i = 0; i < 300 && !(TablePanel.get().readyToLoadIndividualTab_ && !TablePanel.get().updateDataBeingLoaded()); i++)
			Thread.sleep(100);
		onEDT(() -> TablePanel.get().setSelectedComponent(TablePanel.get().getTab(kind)));
		TableTab tab = TablePanel.get().getTab(kind);
		for (int i = 0; i < 300 && tab.isDataBeingLoaded(); i++)
			Thread.sleep(100);
		assert !tab.isDataBeingLoaded() : kind + " tab not loaded";
		// the rows reach the model on the event thread, which the tab hands them to and the model
		// posts them again
		onEDT(() -> {});
		onEDT(() -> {});
		return tab.getTable().getRowCount();
	}

	/**
	 * The model's value in the column for the first row of the gene in the tab
	 */
	private Object value(TabKind kind, String gene, int column) throws Exception {
		TableTab tab = TablePanel.get().getTab(kind);
		int symbol = tab.getTableModel().getGeneSymbolColumnNo();
		int row = 0;
		while (!gene.equals(tab.getTableModel().getValueAt(row, symbol)))
			row++;
		return tab.getTableModel().getValueAt(row, column);
	}

	/**
	 * Selects the first row of the gene in the tab and waits for the image structure of the gene
	 */
	private BasicImageStructure draw(TabKind kind, String gene) throws Exception {
		JTable table = TablePanel.get().getTab(kind).getTable();
		int column = TablePanel.get().getTab(kind).getTableModel().getGeneSymbolColumnNo();
		int row = 0;
		while (!gene.equals(table.getValueAt(row, column)))
			row++;
		int r = row;
		onEDT(() -> table.setRowSelectionInterval(r, r));
		BasicImageStructure is = null;
		for (int i = 0; i < 300 && (is == null || !gene.equals(is.getSpliceGraph().geneSymbol)); i++) {
			Thread.sleep(100);
			is = ImagePanel.get().getImageStructure();
		}
		assert is != null && gene.equals(is.getSpliceGraph().geneSymbol) : gene + " not drawn";
		assert is.getElements().size() > 0;
		return is;
	}

	private interface Step {
		void run() throws Exception;
	}

	private static void onEDT(Step step) throws Exception {
		Exception[] thrown = new Exception[1];
		SwingUtilities.invokeAndWait(() -> {
			try {
				step.run();
			} catch (Exception e) {
				thrown[0] = e;
			}
		});
		if (thrown[0] != null)
			throw thrown[0];
	}
}
