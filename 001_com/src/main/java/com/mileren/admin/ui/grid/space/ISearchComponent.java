package com.mileren.admin.ui.grid.space;

/**
 * A table model that filters its rows by the text typed in a SearchEditor.
 */
public interface ISearchComponent
{
    void search(String searchedText);
}
