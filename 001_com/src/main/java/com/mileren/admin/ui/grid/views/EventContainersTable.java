package com.mileren.admin.ui.grid.views;

import javax.swing.table.TableModel;

public class EventContainersTable extends ServicesTableWithTooltip {

    public EventContainersTable(TableModel model) {
        super(model);
    }
}
