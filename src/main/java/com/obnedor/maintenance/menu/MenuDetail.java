package com.obnedor.maintenance.menu;

/**
 * Contains the menu Detail fields
 */
public class MenuDetail 
{
 /**
  * @return the titleMenuName
  */
 public String getTitleMenuName()
 {
  // A null field is returned as an empty string so callers never get null; the other string
  // getters work the same way.
  if(titleMenuName != null)
   return titleMenuName;
  return "";
 }

 /**
  * @param titleMenuName the titleMenuName to set
  */
 public void setTitleMenuName(String titleMenuName)
 {
  this.titleMenuName = titleMenuName;
 }

 /**
  * @return the etermTitle
  */
 public String getEtermTitle()
 {
  if(etermTitle != null)
   return etermTitle;
  return "";
 }

 /**
  * @param title the etermTitle to set
  */
 public void setEtermTitle(String title)
 {
  this.etermTitle = title;
 }

 /**
  * @return the menusChanged
  */
 public boolean isMenusChanged()
 {
  return menusChanged;
 }

 /**
  * @param menusChanged the menusChanged to set
  */
 public void setMenusChanged(boolean menusChanged)
 {
  this.menusChanged = menusChanged;
 }
 
 /**
  * @return the show
  */
 public ShowMenuIn getShow() 
 {
  // If no display place has been set, the menu is shown in both places.
  if(this.show != null)
   return this.show;
  else
   return ShowMenuIn.BOTH;
 }

 /**
  * @param show the show to set
  */
 public void setShow(ShowMenuIn show) 
 {
  this.show = show;
 }

 /**
  * @return the javaPackage
  */
 public String getJavaPackage() 
 {
  if(javaPackage != null)
   return javaPackage;
  return "";
 }

 /**
  * @param javaPackage the javaPackage to set
  */
 public void setJavaPackage(String javaPackage) 
 {
  this.javaPackage = javaPackage;
 }

 /**
  * @return the javaClass
  */
 public String getJavaClass() 
 {
  if(javaClass != null)
   return javaClass;
  return "";
 }

 /**
  * @param javaClass the javaClass to set
  */
 public void setJavaClass(String javaClass) 
 {
  this.javaClass = javaClass;
 }

 /**
  * @return the etermProgramName
  */
 public String getEtermProgramName() 
 {
  if(etermProgramName != null)
   return etermProgramName;
  return "";
 }

 /**
  * @param etermProgramName the etermProgramName to set
  */
 public void setEtermProgramName(String etermProgramName)
 {
  this.etermProgramName = etermProgramName;
 }

 /**
  * @return the authProduct
  */
 public String getAuthProduct()
 {
  if(authProduct != null)
   return authProduct;
  return "";
 }

 /**
  * @param authProduct the authProduct to set
  */
 public void setAuthProduct(String authProduct)
 {
  this.authProduct = authProduct;
 }

 /**
  * @return the etermPasser
  */
 public String getEtermPasser()
 {
  if(etermPasser != null)
   return etermPasser;
  
  return "";
 }

 /**
  * @param etermPasser the etermPasser to set
  */
 public void setEtermPasser(String etermPasser)
 {
  this.etermPasser = etermPasser;
 }

 /**
  * @return the etermHotkey
  */
 public String getEtermHotkey()
 {
  if(etermHotkey != null)
   return etermHotkey;
  else
   return "";
 }

 /**
  * @param etermHotkey the etermHotkey to set
  */
 public void setEtermHotkey(String etermHotkey)
 {
  this.etermHotkey = etermHotkey;
 }

 /**
  * @return the javaTitle
  */
 public String getJavaTitle()
 {
  if(javaTitle != null)
   return javaTitle;
  else
   return "";
 }

 /**
  * @param javaTitle the javaTitle to set
  */
 public void setJavaTitle(String javaTitle)
 {
  this.javaTitle = javaTitle;
 }

 /**
  * @return the javaPasser
  */
 public String getJavaPasser()
 {
  if(javaPasser != null)
   return javaPasser;
  
  return "";
 }

 /**
  * @param javaPasser the javaPasser to set
  */
 public void setJavaPasser(String javaPasser)
 {
  this.javaPasser = javaPasser;
 } 
 
 /**
  * @return the javaHotkey
  */
 public String getJavaHotkey()
 {
  if(javaHotkey != null)
   return javaHotkey;
  else 
   return "";
 }

 /**
  * @param javaHotkey the javaHotkey to set
  */
 public void setJavaHotkey(String javaHotkey)
 {
  this.javaHotkey = javaHotkey;
 }

 //Constructors
 public MenuDetail()
 {
  
 }
 
 /**
  * Copies each field through its getter, so null strings in the source become empty strings and a
  * null show value becomes BOTH in the copy.
  */
 public MenuDetail(MenuDetail copy)
 {
  this.titleMenuName = copy.getTitleMenuName();
  this.etermTitle = copy.getEtermTitle();
  this.etermHotkey = copy.getEtermHotkey();
  this.etermProgramName = copy.getEtermProgramName();
  this.etermPasser = copy.getEtermPasser();
  this.javaPackage = copy.getJavaPackage();
  this.javaClass = copy.getJavaClass();
  this.javaPasser = copy.getJavaPasser();
  this.javaTitle = copy.getJavaTitle();
  this.javaHotkey = copy.getJavaHotkey();
  this.authProduct = copy.getAuthProduct();
  this.show = copy.getShow();
  this.menusChanged = copy.isMenusChanged();
 }

 /**
  * Where the menu entry appears: SOLAR only, ETERM only, or BOTH.
  */
 public enum ShowMenuIn {SOLAR, ETERM, BOTH} 
 
 private String titleMenuName;
 private String etermTitle;
 /**
  * Holds the 1-based position of the hotkey letter in the title, stored as text.
  */
 private String etermHotkey;
 private String etermProgramName;
 private String etermPasser;
 private String javaPackage;
 private String javaClass;
 private String javaPasser;
 private String javaTitle;
 private String javaHotkey;
 private String authProduct;
 private ShowMenuIn show;
 /**
  * A flag that callers set and read; nothing in this class changes it on its own.
  */
 private boolean menusChanged;
}
