package com.mileren.internal.utils.excel;

/**
 * Thrown when an Excel workbook file cannot be opened or written.
 */
public class ExcelWorkbookException extends RuntimeException {
    /**
     * Unchecked; the original failure is kept as the cause.
     */
    public ExcelWorkbookException(Throwable cause) {
        super(cause);
    }
}
