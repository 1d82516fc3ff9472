package com.mileren.admin.ui.jtreetable;

import java.lang.reflect.Method;

import javax.swing.tree.TreeNode;

/**
 * Reads each column of a node by calling the named getter on the node, and writes it through the
 * named setter (no setter names: read-only).
 */
public class DynamicTreeTableModel extends AbstractTreeTableModel {
    private final String[] _columnNames;
    private final String[] _getterNames;
    private final String[] _setterNames;
    private final Class[] _classes;

    public DynamicTreeTableModel(TreeNode root, String[] columnNames, String[] getterNames,
                                 String[] setterNames, Class[] classes) {
        super(root);
        _columnNames = columnNames;
        _getterNames = getterNames;
        _setterNames = setterNames;
        _classes = classes;
    }

    public int getColumnCount() {
        return _columnNames.length;
    }

    public String getColumnName(int column) {
        return _columnNames[column];
    }

    public Class getColumnClass(int column) {
        return _classes[column];
    }

    public Object getValueAt(Object node, int column) {
        try {
            return node.getClass().getMethod(_getterNames[column]).invoke(node);
        } catch (Exception e) {
            return null;
        }
    }

    public boolean isCellEditable(Object node, int column) {
        return super.isCellEditable(node, column) || _setterNames != null && _setterNames[column] != null;
    }

    public void setValueAt(Object value, Object node, int column) {
        if (_setterNames == null || _setterNames[column] == null)
            return;
        try {
            for (Method m : node.getClass().getMethods()) {
                if (m.getName().equals(_setterNames[column]) && m.getParameterTypes().length == 1) {
                    m.invoke(node, value);
                    nodeChanged((TreeNode) node);
                    return;
                }
            }
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }
}
