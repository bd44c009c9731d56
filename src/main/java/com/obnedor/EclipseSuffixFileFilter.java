package com.obnedor;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * File filter that accepts directories and files whose suffix matches a
 * default suffix or one of a list of acceptable suffixes, ignoring case.
 * <p>
 * It extends {@link javax.swing.filechooser.FileFilter} for use with
 * {@code javax.swing.JFileChooser} and implements {@link java.io.FileFilter}
 * for use with {@link File#listFiles(java.io.FileFilter)}.
 */
public class EclipseSuffixFileFilter
   extends FileFilter
   implements java.io.FileFilter
{
   /**
    * Constructs an EclipseSuffixFileFilter object that will accept a
    * specific file suffix.
    *
    * @param description This is the text that will be displayed in the
    *                    {@code javax.swing.JFileChooser} combo box if you
    *                    pass this filter to the {@link
    *                    javax.swing.JFileChooser#addChoosableFileFilter(FileFilter)
    *                    addChoosableFileFilter()} method.
    * @param suffix      An acceptable file ending, with or without the period
    *                    character.
    */
   public EclipseSuffixFileFilter(String description, String suffix)
   {
      // A null list means only the default suffix is accepted.
      this(description, suffix, null);
   }



   /**
    * Constructs an {@code EclipseSuffixFileFilter} object that will accept
    * a number of specific file suffixes.
    *
    * @param description
    *       This is the text that will be displayed in the {@link
    *       javax.swing.JFileChooser} combo box if you
    *       pass this filter to the {@link
    *       javax.swing.JFileChooser#addChoosableFileFilter(FileFilter)
    *       addChoosableFileFilter()} method.
    * @param default_suffix
    *       The main acceptable file ending, with or without the period
    *       character.
    * @param acceptable_suffixes
    *       Further acceptable file endings, given without the period, or
    *       {@code null} if only {@code default_suffix} is allowed.
    */
   public EclipseSuffixFileFilter
   (
      String description,
      String default_suffix,
      String[] acceptable_suffixes
   )
   {
      super();

      this.description = description;
      this.default_suffix = default_suffix;
      suffixes = acceptable_suffixes;

      // Only one leading period is removed, so ".txt" and "txt" behave the same.
      if (default_suffix.startsWith("."))
         this.default_suffix = default_suffix.substring(1);   // strip off the '.'
   }


   /**
    * Returns {@code true} if the file is a directory, or if its suffix
    * equals, ignoring case, the default suffix or one of the acceptable
    * suffixes passed to the {@link
    * #EclipseSuffixFileFilter(String,String,String[])} constructor.
    *
    * @param f The file to check.
    *
    * @return {@code true} if the file is accepted.
    */
   @Override
   public boolean
   accept
   (
      File f
   )
   {
      if (f.isDirectory())   // always accept directories so they can be browsed
         return true;

      String suffix = getSuffix(f);

      // Paths with no usable period are rejected.
      if (suffix == null)
         return false;

      // getSuffix returns lower case; comparing while ignoring case lets a default given in any
      // case match.
      if (suffix.equalsIgnoreCase(default_suffix))
         return true;

      if (suffixes != null)
      {
         for (int j = 0; j < suffixes.length; ++j)
         {
            // Listed suffixes are compared as given. An entry that includes the period never
            // matches.
            if (suffix.equalsIgnoreCase(suffixes[j]))
               return true;
         }
      }

      return false;
   }


   /**
    * Returns the default suffix passed to the constructor, without a
    * leading period.
    */
   public String
   getDefaultSuffix
   ()
   {
      return default_suffix;
   }


   /**
    * Returns the description passed into the constructor.
    *
    * @see EclipseSuffixFileFilter#EclipseSuffixFileFilter(String, String)
    */
   @Override
   public String
   getDescription()
   {
      return description;
   }


   /**
    * Extracts the suffix of a file's path.
    *
    * @param f The file whose suffix is wanted.
    *
    * @return A lower-case {@code String} containing the characters after the
    * last occurrence of {@code .} in the path, or {@code null} if there is no
    * such character, it is the first character, or it is the last character.
    */
   private String
   getSuffix
   (
      File f
   )
   {
      String s = f.getPath();
      String sfx = null;

      int i = s.lastIndexOf('.');
      // A period at index 0, such as ".profile", or at the end, such as "name.", yields no suffix.
      // The whole path is searched, so a period in a directory name counts when the file name has
      // none.
      if (i > 0  &&  i < s.length() - 1)
         sfx = s.substring(i + 1).toLowerCase();

      return sfx;
   }


   /** Text shown for this filter in a file chooser. */
   private String description;

   /** Baseline extension for checking files. */
   private String default_suffix;

   /** An array of other permissible extensions, if not null. */
   private String[] suffixes;

}
