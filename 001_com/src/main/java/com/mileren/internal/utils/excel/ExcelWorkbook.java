/*
 * Binds one Apache POI HSSF workbook to a single .xls path and writes it back there on close().
 * The constructor copies an existing non-empty file to a .bak.xls backup, loads it, and then
 * truncates the file on disk. From then until close() runs, the content lives only in memory and
 * in the backup. Rows are appended to named sheets, which are created on demand. Each cell is
 * typed from the Java class of its value, and dates share one lazily created display style.
 */
package com.mileren.internal.utils.excel;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.Date;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFDataFormat;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFRichTextString;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;

public class ExcelWorkbook {
    
    /**
     * Every edit goes to this in-memory workbook; the file itself changes only in close().
     */
    protected final HSSFWorkbook wb;
    final String xlsFileName;
    /**
     * True only when the file existed and had a non-zero length at construction.
     */
    final boolean alreadyExists;
    private HSSFCellStyle dateCellStyle;
    
    /**
     * Rejects names without the .xls suffix with IllegalArgumentException; any I/O or parse
     * failure is wrapped in ExcelWorkbookException.
     */
    public ExcelWorkbook(String xlsFileName) {
        if(!xlsFileName.endsWith(".xls"))
            throw new IllegalArgumentException("Excel file name must end with .xls");
        
        this.xlsFileName = xlsFileName;
        
        boolean fileAlreadyExists=false;
        
        try
        {
            File file = new File(xlsFileName);
            fileAlreadyExists = file.exists();
            // File.length() is 0 for a missing file as well as an empty one, so both cases leave
            // an empty file behind and are treated as new, and an empty stream is never parsed.
            if(file.length()==0) {
                file.delete();
                file.createNewFile();
                fileAlreadyExists=false;
            }
            if (fileAlreadyExists)
            {
                // The backup is written before the original is read and later truncated.
                createBackupOf(file);
                POIFSFileSystem fs = new POIFSFileSystem(new FileInputStream(file));
                wb = new HSSFWorkbook(fs);
            }
            else {
                wb = new HSSFWorkbook();
            }
            // Opening and closing an output stream empties the file, so a program that never calls
            // close() leaves it empty, with any earlier content kept only in the .bak.xls copy.
            FileOutputStream fileOut = new FileOutputStream(xlsFileName);
            fileOut.close();
        } 
        catch ( Exception e ) 
        {
            throw new ExcelWorkbookException( e );
        }
        finally
        {
            // Placed in finally so the blank final field is assigned on every path through the
            // try.
            alreadyExists=fileAlreadyExists;
        }
             
    }

  
    /**
     * replaceFirst treats ".xls" as a regular expression and replaces its first match anywhere in
     * the path, e.g. "out/q1.xls" becomes "out/q1.bak.xls"; an existing backup of that name is
     * overwritten.
     */
    private static void createBackupOf( File inputFile ) throws Exception 
    {
        String backupFileName = inputFile.getPath();
        backupFileName = backupFileName.replaceFirst( ".xls", ".bak.xls" );
        
        File outputFile = new File( backupFileName );
        FileInputStream fis = new FileInputStream( inputFile );
        FileOutputStream fos = new FileOutputStream( outputFile );    
        try 
        {
            byte[] buf = new byte[1024];
            int i = 0;
            // Copies in 1024-byte chunks and writes only the i bytes actually read, so the last
            // partial chunk is not padded.
            while ( ( i = fis.read( buf ) ) != -1 )
            {
                fos.write(buf, 0, i);
            }
        } 
        finally
        {
            if ( fis != null )
                fis.close();
            
            if ( fos != null )
                fos.close();
        }
   }
    
    /**
     * Writes the whole workbook, replacing whatever the file holds; call it once all rows have
     * been added.
     */
    public void close() {
        try {
            FileOutputStream fileOut = new FileOutputStream(xlsFileName);
            wb.write(fileOut);
            fileOut.close();
        } catch(Exception e) {
            throw new ExcelWorkbookException(e);
        }
    }
    
    public boolean alreadyExists() {
        return alreadyExists;
    }
    
    /**
     * Idempotent by name, so repeated row calls for the same sheet reuse it.
     */
    public void createSheet(String sheetName) {
        if(!containsSheet(sheetName)) {
            wb.createSheet(sheetName);
        }
    }
    
    public boolean containsSheet(String sheetName) {
        HSSFSheet sheet = wb.getSheet(sheetName);
        if (sheet==null) return false;
        return true;
            
    }
    
    /**
     * Each call creates a new bold font and cell style in the workbook and applies it to every
     * cell of the row.
     */
    public void createTitleRow(String sheetName, Object ... objects) {
        HSSFFont font = wb.createFont();
        font.setBoldweight(HSSFFont.BOLDWEIGHT_BOLD);
        HSSFCellStyle style = wb.createCellStyle();
        style.setFont(font);
        createRowUtil(sheetName, style, objects);        
    }
    
    public void createRow(String sheetName, Object ... objects) {
        createRowUtil(sheetName, null, objects);
    }
    
    /**
     * Ensures the sheet exists, then appends one row at getLastRowNum()+1, placing objects[i] in
     * column i (cast to short).
     */
    private void createRowUtil(String sheetName, HSSFCellStyle style, Object ... objects) {
        
            createSheet(sheetName);
            HSSFSheet sheet = wb.getSheet(sheetName);

            int lastRowNum = sheet.getLastRowNum()+1;
            HSSFRow row = sheet.createRow(lastRowNum);
            for ( int i = 0; i < objects.length; i++)
            {
                HSSFCell cell = row.createCell((short)i);
                setCellValue(cell, objects[i] );  
                if(style!=null) cell.setCellStyle(style);
            }
        }
    
    /**
     * A null value leaves the cell blank. Integer and Long are stored as double. Any class not
     * listed is stored as its toString() text.
     */
    private void setCellValue(HSSFCell cell, Object value)
    {
        if ( value == null )
            return;
        else if ( value instanceof Double )
            cell.setCellValue( ( (Double)value).doubleValue() );
        else if ( value instanceof Integer )
            cell.setCellValue( ( (Integer)value).doubleValue() );
        else if ( value instanceof Long )
            cell.setCellValue( ( (Long)value).doubleValue() );
        else if ( value instanceof String )
            cell.setCellValue( new HSSFRichTextString( (String)value ) );
        else if ( value instanceof Boolean )
            cell.setCellValue( ( (Boolean)value).booleanValue() );
        else if ( value instanceof Date )
        {
            // All date cells share one style with the built-in "m/d/yy h:mm" format.
            if ( dateCellStyle == null )
            {
                // Created once per workbook and reused, so many date cells add only one style.
                dateCellStyle = wb.createCellStyle();
                dateCellStyle.setDataFormat(  
                    HSSFDataFormat.getBuiltinFormat("m/d/yy h:mm")  
                );
            }
            cell.setCellValue((Date)value); 
            cell.setCellStyle( dateCellStyle );
        }
        else if ( value instanceof Calendar )
            cell.setCellValue( (Calendar)value );
        else
            cell.setCellValue( new HSSFRichTextString(value.toString()) );
    }
}
