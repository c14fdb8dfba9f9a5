/*
 * Shows a legend dialog of protein feature types, one panel per feature group, with a master check
 * box for each group and a coloured check box for each feature in it. Feature check boxes send
 * "LC:" commands and group check boxes send "LG:" commands straight to the owning image. This
 * dialog listens only to the group boxes: it copies a group box's state onto all of that group's
 * feature boxes and then asks the owner's canvas to redraw. Two static tables, built once, list
 * every feature abbreviation in sorted order and group every feature type by its group.
 */
package gartevex.viewer.base.graphic.image;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JPanel;

import gartevex.common.sciobject.FeatureGroup;
import gartevex.common.sciobject.FeatureType;
import gartevex.viewer.widgets.GridLayout2;

public class LegendPopUp extends JDialog implements ActionListener {
    private static final long serialVersionUID = 7090537693673815865L;
    ProteinSequenceImage mother;
    HashMap<JCheckBox, Boolean> savedCheckBoxStates = new HashMap<JCheckBox, Boolean>();

    public static final ArrayList<String> featureLetters = new ArrayList<String>();
    static {

        // Collects one abbreviation per FeatureType, then sorts them alphabetically.
        for (FeatureType featureType : FeatureType.values()) {
            String featureLetter = featureType.getAbbreviation();
            featureLetters.add(featureLetter);
        }
        Collections.sort(featureLetters);
    }

    public static final HashMap<FeatureGroup, ArrayList<FeatureType>> featuresByGroup = new HashMap<FeatureGroup, ArrayList<FeatureType>>();
    static {
        FeatureType[] featureTypes = FeatureType.values();

        // Each group gets its own list, empty when no type belongs to it, and types within a list
        // keep enum declaration order.
        for (FeatureGroup group : FeatureGroup.values()) {
            ArrayList<FeatureType> types = new ArrayList<FeatureType>();
            for (FeatureType type : featureTypes) {
                if (type.getGroup() == group) {
                    types.add(type);
                }
            }
            featuresByGroup.put(group, types);

        }
    }

    /**
     * Maps each group check box to the feature check boxes of its group; actionPerformed uses it
     * to find which boxes to toggle.
     */
    HashMap<JCheckBox, ArrayList<JCheckBox>> groupCheckMap = new HashMap<JCheckBox, ArrayList<JCheckBox>>();

    JPanel optionPanel;

    public LegendPopUp(ProteinSequenceImage mother) {
        this.mother = mother;
        setTitle("Legend: Protein Feature Types");

        optionPanel = new JPanel(new GridLayout2(2, 4, 10, 5));
        for (FeatureGroup group : FeatureGroup.values()) {
            JPanel groupPanel = new JPanel(new BorderLayout());

            JPanel checkPanel = new JPanel();
            checkPanel.setLayout(new BoxLayout(checkPanel, BoxLayout.Y_AXIS));
            JCheckBox groupCheck = new JCheckBox();
            // The "LG:" prefix with the group name lets the owning image tell group toggles from
            // feature toggles, which use "LC:".
            String groupCommand = "LG:" + group.getName();
            groupCheck.setActionCommand(groupCommand);
            groupCheck.addActionListener(this);
            // Both this dialog and the owner receive the group click: the dialog syncs the member
            // boxes and the owner gets the group command.
            groupCheck.addActionListener(mother);
            groupCheck.setSelected(true);
            checkPanel.add(groupCheck);
            groupPanel.add(checkPanel, BorderLayout.WEST);

            JPanel featurePanel = new JPanel();
            featurePanel.setLayout(new BoxLayout(featurePanel,
                    BoxLayout.Y_AXIS));
            featurePanel.setBorder(BorderFactory.createTitledBorder(group
                    .getName()));
            ArrayList<JCheckBox> groupCheckboxes = new ArrayList<JCheckBox>();

            ArrayList<FeatureType> features = featuresByGroup.get(group);
            if (features != null && features.size() > 0) {
                for (FeatureType feature : features) {
                    JPanel itemPanel = new JPanel(new BorderLayout());
                    JCheckBox checkBox = new JCheckBox("[ "
                            + feature.getAbbreviation() + " ] "
                            + feature.getName(), true);
                    checkBox.setActionCommand("LC:" + feature.getAbbreviation());
                    // Feature boxes notify only the owner; this dialog does not react to them
                    // directly.
                    checkBox.addActionListener(mother);
                    checkBox.setForeground(feature.getColor());
                    itemPanel.add(checkBox, BorderLayout.WEST);
                    groupCheckboxes.add(checkBox);

                    featurePanel.add(itemPanel);
                }
            }
            groupPanel.add(featurePanel, BorderLayout.CENTER);
            optionPanel.add(groupPanel);

            groupCheckMap.put(groupCheck, groupCheckboxes);
        }

        getContentPane().add(optionPanel, BorderLayout.NORTH);

        // Sizes to the panels, centres over the owner, fixes the size and stays above other
        // windows.
        pack();
        setLocationRelativeTo(mother);
        setResizable(false);
        setAlwaysOnTop(true);

    }

    @Override
    public void actionPerformed(ActionEvent event) {
        // The cast holds because this dialog is registered only on group check boxes.
        JCheckBox source = (JCheckBox) event.getSource();
        String command = event.getActionCommand();
        if (command != null) {
            ArrayList<JCheckBox> checkboxes = groupCheckMap.get(source);
            if (checkboxes != null) {
                for (JCheckBox checkbox : checkboxes) {
                    // setSelected does not fire ActionEvents, so the owner is not sent one command
                    // per feature; it sees only the group's own command.
                    checkbox.setSelected(source.isSelected());
                }

                // Redraws once after all member boxes are updated, not once per box.
                mother.imageCanvas.redraw();
            }
        }

    }
}
