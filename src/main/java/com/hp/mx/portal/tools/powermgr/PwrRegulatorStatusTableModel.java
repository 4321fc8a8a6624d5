package com.hp.mx.portal.tools.powermgr;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * This table model contains two-dimensional list structure.
 * 
 * It contains row-column behaviors.
 *
 */
public class PwrRegulatorStatusTableModel extends AbstractTableModel {
    
    /**
     * List containing list of strings representing the columns.
     */
    protected List myCols = new ArrayList();
    
    /**
     * Two-dimensional list containing the data.
     */
    protected List myData = new ArrayList();
    
    /**
     * Default Constructor.
     */
    public PwrRegulatorStatusTableModel() {
        myCols.clear();
        myData.clear();
    }
    
    /**
     * Column entries are copied into this model's own list, so later changes to the caller's list
     * do not affect it.
     */
    public PwrRegulatorStatusTableModel(List columns) {
        myCols.clear();
        for(int i=0; i < columns.size(); i++)
          myCols.add(columns.get(i));
        
       clearData();
    }
    
   /**
    * Returns the columns names.
    */
   public List getCols() {
      // This returns the live list, so clearing or adding through it changes the model directly
      // and fires no event.
      return myCols;
   }
      
   /**
    * Returns the entire two-dimensional list of table data.
    */
   public List getRows() {
      return myData;
   }
   
    /**
     * Adds a row to the table data.
     */
   public void addRow(List rowInfo) {
      // No event is fired here; callers batch rows and then call fireTableDataChanged.
      myData.add(rowInfo);
   }
    
   /**
    * Adds a column to the table data.
    */
   public void addCol(String strVal ) {
      myCols.add(strVal);
   }
   
    /**
     * Clears the table data.
     */
   public void clearData() {
      myData.clear();
   }
   
   /**
    * Removes row from a table.
    */
   public void deleteRow(int rowNum) {
      // Like addRow and updateRow, this fires no event, and an out-of-range index throws
      // IndexOutOfBoundsException.
      myData.remove(rowNum);
   }
   
    /**
     * Updates row within a table.
     */
    public void updateRow(int rowNum, List rowInfo) {
      myData.set(rowNum, rowInfo);
   }
   
    // The following methods override the methods in AbstractTableModel
    
   /**
    * Returns the number of rows within a table.
    */
   public int getRowCount(){
      return myData.size();
   }
   
   /**
    * Returns the number of columns within a table.
    */
   public int getColumnCount(){
      return myCols.size();
   }
    
   /**
    * Returns name of table column according to column value
    * @param columnIndex int representing the column index
    * @return String column name
    */
   @Override
   public String getColumnName(int columnIndex){
      return  (String)myCols.get(columnIndex);
   }
   
    /**
     * Returns an attribute value for a cell into a table according to row and column values.
     */
   public Object getValueAt(int rowIndex, int columnIndex) {
      
      List row = null;
      Object ret = null;
      
      try {
         row = (List)myData.get(rowIndex);

         // An out-of-range row or column, or a null or empty row, yields null instead of an
         // exception.
         ret = ( (row==null) || (row.size()==0) ) ? null : row.get(columnIndex);
      } catch (IndexOutOfBoundsException e) {
      }

      return ret;
   }
      
    /**
     * Changes the attribute value for the specified table cell. 
     */
    @Override
    public void setValueAt(Object value, int rowIndex, int colIndex){
        List row = null;
        
        try {
        row = (List)myData.get(rowIndex);
        
        // Only an existing cell of a row is replaced, because List.set cannot extend a row. The
        // update event is fired even when nothing changed.
        if ((row != null) && myCols.size() > colIndex)
            row.set(colIndex, value);
                    
        } catch (IndexOutOfBoundsException e) {
        }
        
        fireTableCellUpdated(rowIndex, colIndex);
    }

}
