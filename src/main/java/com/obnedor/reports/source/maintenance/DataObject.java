/*
 * Holds a data-object record and reads or writes it as a whole through the REP.READ.DO and
 * REP.WRITE.DO subroutines. The field constants give positions within the record.
 */
package com.obnedor.reports.source.maintenance;

import com.obnedor.EDynArray;
import com.obnedor.EclipseSubroutine;
import com.obnedor.Tools;

public class DataObject extends ReportBaseFile {

    public static final int TITLE = 1;
    public static final int DESC = 2;
    public static final int DICT_LIST = 3;
    public static final int REFERENCED_DO_ID = 4;
    public static final int AUTH_KEY = 5;
    public static final int GROUPING_LIST = 6;
    public static final int USER_DEF_DO_IDS = 7;

    public DataObject(String id, EDynArray data) {
        super(id, data);
    }

    public String toString() {
    	return getField(TITLE).toString();
    }
    
    /**
     * True when the referenced-ID field holds any value.
     */
    public boolean isReferencedDo(){
        return !getField(REFERENCED_DO_ID).equals("");
    }

    public boolean isUserDefined(String fileName){
        boolean fileFound = false;

        EDynArray udInfo = new EDynArray(getField(USER_DEF_DO_IDS));
        int fileCnt = Tools.dcount(udInfo, '\u00fd');
        for (int i = 1; i <= fileCnt; i++){
          if (fileName.equals(udInfo.get(1,i,1).toString())){
            fileFound = true;
          }
        }

        return fileFound;
    }

  /**
   * Always returns an object with the given id; if the read throws, the stack trace is printed and
   * the data stays empty.
   */
  public static DataObject getDO(String id){
    DataObject doj = new DataObject(id, new EDynArray());
    EclipseSubroutine sub = new EclipseSubroutine("REP.READ.DO",2);
    sub.setArg(0, id);
    try{
      sub.call();
      EDynArray rec = new EDynArray(sub.getArg(1));
      doj.setData(rec);
    }catch (Exception ex){
      ex.printStackTrace();
    }
    return doj;
  }

  /**
   * Sends the whole record under its id; any failure is printed, not rethrown.
   */
  public void update(){
    EclipseSubroutine sub = new EclipseSubroutine("REP.WRITE.DO",2);
    sub.setArg(0, getId());
    sub.setArg(1, getData());
    try{
      sub.call();
    }catch (Exception ex){
      ex.printStackTrace();
    }
  }

}
