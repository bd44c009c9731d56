package com.obnedor.inputs;

/**
 * Settings for a multiple-input dialog's loading subroutine. Values are stored as given, and the
 * args array is not copied.
 */
public class MultiInputDialogProperties
{
   private int colCnt;
   private boolean initLoadAll;
   private String loadSubName;
   private Object[] loadSubArgs;
   private String fileCode;
   
   public MultiInputDialogProperties(int colCnt, boolean initLoadAll,
         String loadSubName, Object[] loadSubArgs, String fileCode)
   {
      super();
      this.colCnt = colCnt;
      this.initLoadAll = initLoadAll;
      this.loadSubName = loadSubName;
      this.loadSubArgs = loadSubArgs;
      this.fileCode = fileCode;
   }
   
   /**
    * Gets colCnt
    *
    * @return colCnt
    */
   public int getColCnt()
   {
      return colCnt;
   }
   
   /**
    * Sets colCnt
    *
    * @param colCnt colCnt
    */
   public void setColCnt(int colCnt)
   {
      this.colCnt = colCnt;
   }
   
   /**
    * Gets initLoadAll
    *
    * @return initLoadAll
    */
   public boolean isInitLoadAll()
   {
      return initLoadAll;
   }
   
   /**
    * Sets initLoadAll
    *
    * @param initLoadAll initLoadAll
    */
   public void setInitLoadAll(boolean initLoadAll)
   {
      this.initLoadAll = initLoadAll;
   }
   
   /**
    * Gets loadSubArgs
    *
    * @return loadSubArgs
    */
   public Object[] getLoadSubArgs()
   {
      return loadSubArgs;
   }
   
   /**
    * Sets loadSubArgs
    *
    * @param loadSubArgs loadSubArgs
    */
   public void setLoadSubArgs(Object[] loadSubArgs)
   {
      this.loadSubArgs = loadSubArgs;
   }
   
   /**
    * Gets loadSubName
    *
    * @return loadSubName
    */
   public String getLoadSubName()
   {
      return loadSubName;
   }
   
   /**
    * Sets loadSubName
    *
    * @param loadSubName loadSubName
    */
   public void setLoadSubName(String loadSubName)
   {
      this.loadSubName = loadSubName;
   }
   
   /**
    * Gets fileCode
    *
    * @return fileCode
    */
   public String getFileCode()
   {
      return fileCode;
   }
   
   /**
    * Sets fileCode
    *
    * @param fileCode fileCode
    */
   public void setFileCode(String fileCode)
   {
      this.fileCode = fileCode;
   }
}
