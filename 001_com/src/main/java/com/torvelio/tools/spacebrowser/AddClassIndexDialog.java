/*
 * Modal "Create Index" dialog around a ClassIndexesDefinitionPanel that receives the class
 * properties and existing index names. OK is enabled only while the panel holds at least one row.
 * That state is set once in init and then on each row-count callback from the panel. OK turns each
 * row's path and type into a SpaceIndex through SpaceIndexFactory.createPathIndex, but only when
 * the panel reports valid data, then hides the dialog. Cancel just hides it. The caller reads
 * getSpaceIndexes after the dialog closes.
 */
package com.torvelio.tools.spacebrowser;

import com.mileren.admin.ui.util.EscapeDialog;
import com.mileren.metadata.index.SpaceIndex;
import com.mileren.metadata.index.SpaceIndexFactory;
import com.mileren.metadata.index.SpaceIndexType;
import com.torvelio.tools.spacebrowser.utils.TableChangedListener;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;

public class AddClassIndexDialog
    extends EscapeDialog
    implements ActionListener, TableChangedListener
{
    private JButton _okButton;
    private JButton _cancelButton;
    /**
     * Stays null until OK is accepted with valid data, so a dialog cancelled before any accepted
     * OK returns null.
     */
    private SpaceIndex _resultSpaceIndexes [];

    private ClassIndexesDefinitionPanel _classIndexesDefinitionPanel;

    private final int COMPONENT_HEIGHT = 22;


    public AddClassIndexDialog(JFrame parentFrame, String[] classProperties, String[] existingIndexes)
    {
        super(parentFrame,"Create Index",true);

        _classIndexesDefinitionPanel = new ClassIndexesDefinitionPanel(this, classProperties, existingIndexes);
        // Lets the panel report row-count changes through rowsNumChanged.
        _classIndexesDefinitionPanel.addTableChangeListener(this);

        init();
        setSize(450, 350);
        setResizable(true);
        setLocationRelativeTo(parentFrame);
    }

    public SpaceIndex[] getSpaceIndexes()
    {
        return _resultSpaceIndexes;
    }

    private void init()
    {
        Box buttonsBox = createButtonsBox();
        Container contentPane = getContentPane();
        contentPane.setLayout(new BoxLayout(contentPane, BoxLayout.Y_AXIS));
        contentPane.add(Box.createVerticalStrut(10));
        contentPane.add(_classIndexesDefinitionPanel);
        contentPane.add(Box.createVerticalStrut(7));
        contentPane.add(new JSeparator(SwingConstants.HORIZONTAL));
        contentPane.add(Box.createVerticalStrut(5));
        contentPane.add(buttonsBox);
        contentPane.add(Box.createVerticalStrut(5));

        // Must run after createButtonsBox, which creates _okButton. The starting state comes from
        // the rows the panel already holds.
        handleOkButtonState(_classIndexesDefinitionPanel.getClassIndexes().size());
    }

    private void handleOkButtonState(int numOfIndexes)
    {
        _okButton.setEnabled(numOfIndexes > 0);
    }

    private Box createButtonsBox()
    {
        _okButton = new JButton("OK");
        _cancelButton = new JButton("Cancel");

        // All buttons get the same 75 by 22 size, with minimum equal to preferred so BoxLayout
        // does not shrink them.
        Dimension buttonSize = new Dimension(75,COMPONENT_HEIGHT);
        _okButton.setPreferredSize(buttonSize);
        _okButton.setMinimumSize(buttonSize);

        _cancelButton.setPreferredSize(buttonSize);
        _cancelButton.setMinimumSize(buttonSize);

        _okButton.addActionListener(this);
        _cancelButton.addActionListener(this);

        Box hBox = new Box(BoxLayout.X_AXIS);
        hBox.add(Box.createHorizontalGlue());
        hBox.add(_okButton);
        hBox.add(Box.createHorizontalStrut(10));
        hBox.add(_cancelButton);
        hBox.add(Box.createHorizontalGlue());
        return hBox;
    }

    public void actionPerformed(ActionEvent e)
    {
        // Both buttons share this listener, so the event source decides the action.
        if(e.getSource().equals(_okButton))
        {
            okButtonPressed();
        }
        else if(e.getSource().equals(_cancelButton))
        {
            this.setVisible(false);
        }
    }

    private void okButtonPressed()
    {
        // Invalid data leaves the dialog open and the earlier result untouched.
        if(_classIndexesDefinitionPanel.isDataValid())
        {
            createSpaceIndexes();
            this.setVisible(false);
        }
    }

    private void createSpaceIndexes()
    {
        List<ClassIndexesDefinitionPanel.ClassIndexWrapper> classIndexes = _classIndexesDefinitionPanel.getClassIndexes();
        List<SpaceIndex> spaceIndexesList = new ArrayList<SpaceIndex>(classIndexes.size());

        for (ClassIndexesDefinitionPanel.ClassIndexWrapper classIndexWrapper : classIndexes)
        {
            String path = classIndexWrapper.getPath();
            SpaceIndexType type = classIndexWrapper.getType();
            spaceIndexesList.add(SpaceIndexFactory.createPathIndex(path, type));
        }

        // Holds one index per panel row, in panel order. Two rows give an array of length two.
        _resultSpaceIndexes = spaceIndexesList.toArray(new SpaceIndex[0]);
    }

    public void rowsNumChanged(int rowsCount)
    {
        // Applies the same rule as handleOkButtonState, to the count the panel reports.
        _okButton.setEnabled(rowsCount > 0);
    }
}
