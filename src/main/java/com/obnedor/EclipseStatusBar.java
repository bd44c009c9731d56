package com.obnedor;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.HashSet;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;

/**
 * Status bar to be placed at the bottom of the application window.
 * This panel lets you add string fields and buttons in a single row, using a
 * {@link GridBagLayout} for flexible sizing.
 * <p>
 * Each field is wrapped in a panel with a lowered bevel border. Buttons are
 * drawn without a border, which appears only while the mouse is over them.
 * </p>
 * <p>
 * The height of the status bar is at least one line of text in the current
 * font plus the border padding, and the horizontal padding of each field
 * follows the {@link EclipseFontManager#getEclipseFontHeight() font height}.
 * </p>
 */
public class EclipseStatusBar
   extends JPanel
   implements MouseListener
{
   //---------------------------------------------------------------------------
   //                                Structures
   //---------------------------------------------------------------------------
   /**
    * How an {@code EclipseStatusBar} should set the {@linkplain
    * GridBagConstraints#weightx relative weight} of individual fields.
    */
   public enum SizingMethod
   {
      /**
       * Sets the weight of a field from its minimum width, or of a button
       * from the length of its text.
       */
      PROPORTIONAL_SIZING,

      /**
       * Gives weight to a field as requested by the programmer.
       */
      MANUAL_SIZING
   }

   //---------------------------------------------------------------------------
   //                               Constructors
   //---------------------------------------------------------------------------
   /**
    * Prepares a new {@code EclipseStatusBar} object that may have fields added
    * to it using the {@link #add(String,Component,int)} method and its variants.
    */
   public EclipseStatusBar()
   {
      super();

      // One constraints object is shared by every field. Only weightx changes per add, and
      // GridBagLayout copies the constraints when a component is added, so later changes here do
      // not move fields that are already placed.
      gc = new GridBagConstraints();
      gc.anchor = GridBagConstraints.WEST;
      gc.fill = GridBagConstraints.BOTH;
      gc.gridy = 0;
      // A RELATIVE gridx on row 0 places each new field to the right of the previous one, so
      // fields appear left to right in the order they are added.
      gc.gridx = GridBagConstraints.RELATIVE;
      gc.gridwidth = 1;
      gc.gridheight = 1;
      // A weighty of 1.0 together with fill BOTH lets every field stretch to the full height of
      // the bar.
      gc.weighty = 1.0;

      setLayout(new GridBagLayout());
      // Clicking the bar itself does not request keyboard focus.
      setRequestFocusEnabled(false);

      /*
       *  Reference labels used only to measure the height and width of one
       *  character of text. They are never displayed.
       */
      strutVerticalReference = new JLabel("X");
      // The width of one "m" is the unit for min_width. For example, a min_width of 10 with an "m"
      // 9 pixels wide asks for at least 90 pixels. The height of "X" gives the height of one line
      // of text.
      strutHorizontalReference = new JLabel("m");
      // With no border, the measured sizes are those of the text alone.
      strutVerticalReference.setBorder(null);
      strutHorizontalReference.setBorder(null);
   }


   //---------------------------------------------------------------------------
   //                            Overriding Methods
   //---------------------------------------------------------------------------
   /**
    * Inserts the specified {@code Component} into the
    * {@linkplain GridBagLayout grid} of the status bar.
    *
    * @param field      The {@code Component} that will appear in the status
    *                   bar.
    * @return The panel that wraps the field. You do not need to use the
    *            return value in your logic.
    */
   @Override
   @Deprecated
   public Component
   add(Component field)
   {
      // This overrides Container.add and routes to the labelled form. The weight passed is
      // replaced under proportional sizing, so the field gets weight 1.0.
      return add((String)null, field, 0.0);
   }


   /**
    * Inserts the specified {@code Component} into the
    * {@linkplain GridBagLayout grid} of the status bar. You may optionally
    * add a label to provide an indication of what the field means.
    *
    * @param label   If not {@code null} and not empty, adds a text label to
    *                the field you are passing in, indicating what the
    *                {@code field} represents.
    * @param field   The {@code Component} that will appear in the status bar.
    * @return The panel that wraps the field. You do not need to use the
    *            return value in your logic.
    */
   @Override
   @Deprecated
   public Component
   add(String label, Component field)
   {
      // The label is added only if it is neither null nor empty.
      return add(label, field, 0, 0.0);
   }


   /**
    * Inserts the specified {@code Component} into the status bar without a
    * label. The second argument is taken as a minimum width, not as an index.
    *
    * @param field      The {@code Component} that will appear in the status
    *                   bar.
    * @param min_width  Minimum number of characters of text the new panel
    *                   should be able to display at once.
    *
    * @return The panel that wraps the field. You do not need to use the
    *            return value in your logic.
    */
   @Override
   @Deprecated
   public Component
   add(Component field, int min_width)
   {
      // Unlike Container.add(Component,int), the int here is a minimum width in characters and not
      // an index into the container.
      return add((String)null, field, min_width, 0.0);
   }


   /**
    * Inserts the specified {@code Component} into the
    * {@linkplain GridBagLayout grid} of the status bar without a label.
    *
    * @param field          The {@code Component} that will appear in the
    *                       status bar.
    * @param unused_object  Ignored.
    */
   @Override
   @Deprecated
   public void
   add
   (
      Component field,
      Object unused_object
   )
   {
      // The constraints object is ignored; layout constraints always come from gc.
      add((String)null, field, 0, 0.0);
   }


   /**
    * Inserts the specified {@code Component} into the
    * {@linkplain GridBagLayout grid} of the status bar without a label.
    * The last argument is taken as a minimum width, not as an index.
    *
    * @param field          The {@code Component} that will appear in the
    *                       status bar.
    * @param unused_object  Ignored.
    * @param min_width      Minimum number of characters of text the new panel
    *                       should be able to display at once.
    */
   @Override
   @Deprecated
   public void
   add
   (
      Component field,
      Object unused_object,
      int min_width
   )
   {
      // The constraints object is ignored, and the int is a minimum width, not an index.
      add((String)null, field, min_width, 0.0);
   }


   /**
    * Inserts the specified {@code Component} into the
    * {@linkplain GridBagLayout grid} of the status bar. You may optionally
    * add a label to provide an indication of what the field means.
    *
    * @param label    If not {@code null} and not empty, adds a text label to
    *                 the field you are passing in, indicating what the
    *                 {@code field} represents.
    * @param field    The {@code Component} that will appear in the status bar.
    * @param min_width   Minimum number of characters of text the new panel
    *                   should be able to display at once.
    *
    * @return The panel that wraps the field. You do not need to use the
    *            return value in your logic.
    */
   public Component
   add(
      String label,
      Component field,
      int min_width)
   {
      return add(label, field, min_width, 0.0);
   }


   /**
    * Inserts the specified {@code Component} into the
    * {@linkplain GridBagLayout grid} of the status bar without a label.
    *
    * @param field  The {@code Component} that will appear in the status bar.
    * @param weight Ignored.
    *
    * @return The panel that wraps the field. You do not need to use the
    *         return value in your logic.
    */
   @Deprecated
   public Component
   add(
      Component field,
      double weight
   )
   {
      // The weight is not forwarded. Proportional sizing then gives this field weight 1.0.
      return add((String)null, field, 0, 0.0);
   }

   @Deprecated
   public Component
   add(
      String label,
      Component field,
      double weight
   )
   {
      // The weight is not forwarded, so proportional sizing applies with no minimum width.
      return add(label, field, 0, 0.0);
   }
   public Component add(
      Component field,
      int min_width,
      double weight
   )
   {
      // No sizing method is given, so proportional sizing replaces the weight with min_width, or
      // with 1.0 when min_width is not positive.
      return add((String)null, field, min_width, weight);
   }

   @Deprecated
   public void
   add
   (
      Component field,
      Object unused_object,
      double weight
   )
   {
      // The weight is dropped; the field gets the proportional weight 1.0.
      add((String)null, field, 0, 0.0);
   }

   @Deprecated
   public void
   add
   (
      Component field,
      Object unused_object,
      int min_width,
      double weight
   )
   {
      // The weight is not forwarded; the field is weighted by min_width.
      add((String)null, field, min_width, 0.0);
   }



   /**
    * Inserts the specified {@code Component} into the
    * {@linkplain GridBagLayout grid} of the status bar. You may optionally
    * add a label to provide an indication of what the field means.
    *
    * @param label the string for your label, or {@code empty} or
    *       {@code null}
    *       if you do not want a label to be added to your field.
    * @param field   The {@code Component} that will appear in the status bar.
    * @param min_width   Minimum number of characters of text the new panel
    *                   should be able to display at once.
    * @param sizing_method  How the layout weight of the field is set.
    *
    * @return The panel that wraps the field. You do not need to use the
    *            return value in your logic.
    */
   public Component
   add(
      String label,
      Component field,
      int min_width,
      SizingMethod sizing_method)
   {
      // A weight of 0.0 is passed, so under MANUAL_SIZING the field gets no share of extra width.
      return add(label, field, min_width, 0.0, sizing_method);
   }


   /**
    * Inserts the specified {@code Component} into the
    * {@linkplain GridBagLayout grid} of the status bar, using
    * {@link SizingMethod#PROPORTIONAL_SIZING}.
    *
    * @param label   If not {@code null} and not empty, adds a text label to
    *                the field you are passing in, indicating what the
    *                {@code field} represents.
    * @param field   The {@code Component} that will appear in the status bar.
    * @param min_width   Minimum number of characters of text the new panel
    *                   should be able to display at once.
    * @param weight  Requested layout weight; replaced by the weight derived
    *                from {@code min_width} under proportional sizing.
    *
    * @return The panel that wraps the field. You do not need to use the
    *            return value in your logic.
    */
   public Component
   add
   (
      String label,
      Component field,
      int min_width,
      double weight
   )
   {
      // Passing null selects PROPORTIONAL_SIZING, so the weight argument is replaced.
      return add(label, field, min_width, weight, null);
   }


   /**
    * Inserts the specified {@code Component} into the
    * {@linkplain GridBagLayout grid} of the status bar.
    *
    * @param label   If not {@code null} and not empty, adds a text label to
    *                the field you are passing in, indicating what the
    *                {@code field} represents.
    * @param field   The {@code Component} that will appear in the status bar.
    * @param min_width   Minimum number of characters of text the new panel
    *                   should be able to display at once.
    * @param weight  Relative weight that the field will be given when the
    *                host window is resized. Only used with
    *                {@link SizingMethod#MANUAL_SIZING}.
    * @param sizing_method  How {@code weight} or the {@code min_width}
    *                parameter will be used to set the {@linkplain
    *                GridBagConstraints#weightx layout weight} of
    *                the field you are adding. {@code null} means
    *                {@link SizingMethod#PROPORTIONAL_SIZING}, which uses
    *                {@code min_width} as the weight, or {@code 1.0} if
    *                {@code min_width} is not positive.
    *
    * @return The panel that wraps the field. You do not need to use the
    *            return value in your logic.
    *
    * @see #add(String,Component,int)
    */
   public Component
   add
   (
      String label,
      Component field,
      int min_width,
      double weight,
      SizingMethod sizing_method
   )
   {
      JPanel p;

      // A null sizing method is treated as proportional.
      if (sizing_method == null)
         sizing_method = SizingMethod.PROPORTIONAL_SIZING;

      switch (sizing_method)
      {
         // The default label sits with PROPORTIONAL_SIZING, so any other constant falls through to
         // proportional sizing.
         default:
         case PROPORTIONAL_SIZING:
            // Fields with min_width 20 and 10 share extra width 2:1. A min_width of 0 or less
            // gives weight 1.0, so the field still stretches.
            weight = min_width > 0? min_width: 1.0;
            break;
         case MANUAL_SIZING:
            break;
      }

      // The PaddedPanel constructor builds a StatusBarBorder. That sets strutVerticalPadding and
      // registers a new empty border with this bar.
      p = new PaddedPanel(min_width);

      if (label != null  &&  ! label.equals(""))
         p.add(new JLabel(label), BorderLayout.WEST);

      // The field fills the centre, so it takes whatever width the label leaves.
      p.add(field, BorderLayout.CENTER);

      // Weight is set just before the add, because the layout copies the constraints at that
      // moment.
      gc.weightx = weight;

      super.add(p, gc);
      // Weight is reset so the next add through gc does not inherit this field's weight.
      gc.weightx = 0.0;

      return p;
   }


   /**
    * Adds a button to the status bar. Implementation of this method passes
    * its arguments (and the default parameter values) into the {@link
    * #addButton(AbstractButton,double,SizingMethod)} method. The weight is
    * based on the length of the button's {@link AbstractButton#getText() text}.
    *
    * @param button The button to be added to the status bar.
    */
   public void
   addButton(AbstractButton button)
   {
      addButton(button, 0.0, null);
   }


   /**
    * Adds a button to the status bar, with its weight based on the length of
    * its text.
    *
    * @param button The button to be added to the {@code EclipseStatusBar}.
    * @param weight Ignored.
    *
    * @deprecated Use the {@link #addButton(AbstractButton)} instead.
    */
   @Deprecated
   public void
   addButton(
      AbstractButton button,
      double weight)
   {
      addButton(button, 0.0, null);
   }


   /**
    * Adds a button to the status bar, specifying in the {@code sizing_method}
    * whether the weight of the button should be proportional to the length of
    * its {@linkplain AbstractButton#getText text} or left at {@code 0.0}.
    *
    * @param button The button to be added to the status bar.
    * @param sizing_method Causes the weight of the button to be either
    *       proportional to the length of its label, or {@code 0.0} with
    *       {@link SizingMethod#MANUAL_SIZING}.
    *
    * @see #addButton(AbstractButton,double,SizingMethod)
    */
   public void
   addButton
   (
      AbstractButton button,
      SizingMethod sizing_method
   )
   {
      addButton(button, 0.0, sizing_method);
   }


   /**
    * Adds a button to the status bar. The button's border is painted only
    * while the mouse is over it.
    *
    * @param button     The button to be added to the status bar.
    * @param weight
    *       Layout weight of the button; only used with
    *       {@link SizingMethod#MANUAL_SIZING}.
    * @param sizing_method
    *       Causes the weight of the button to be either proportional to the
    *       length of its label, or taken from the {@code weight} parameter.
    *       {@code null} means {@link SizingMethod#PROPORTIONAL_SIZING}.
    *
    * @see #addButton(AbstractButton)
    */
   public void
   addButton(
      AbstractButton button,
      double weight,
      SizingMethod sizing_method)
   {
      if (sizing_method == null)
         sizing_method = SizingMethod.PROPORTIONAL_SIZING;

      switch (sizing_method)
      {
         default:
         case PROPORTIONAL_SIZING:
         {
            String text = button.getText();
            // A null or empty text gives weight 1.0. For example, "Save" gives weight 4.
            int notional_width = text == null? 0: text.length();
            weight = (notional_width > 0? notional_width: 1.0);
            break;
         }
         case MANUAL_SIZING:
            break;
      }

      // The border stays hidden until the mouse enters; see mouseEntered and mouseExited. No focus
      // ring is drawn.
      button.setBorderPainted(false);
      button.setFocusPainted(false);

      // This works on a copy, so the button's own insets object is not changed. Zero top and
      // bottom margins keep the button close to one line of text high.
      Insets insets = (Insets)button.getInsets().clone();
      insets.top = 0;
      insets.bottom = 0;
      button.setMargin(insets);

      // This bar listens for hover on every button it adds; only the enter and exit events act.
      button.addMouseListener(this);

      JPanel p = new JPanel(new BorderLayout());
      // The wrapper's preferred size is fixed from the button's size at the time it is added. If
      // the text changes later, the wrapper keeps this size.
      p.setPreferredSize(button.getPreferredSize());
      p.add(button);

      gc.weightx = weight;
      super.add(p, gc);
   }


   /**
    * Shows the border of a button in the status bar while the mouse is over
    * it.
    */
   @Override
   public void
   mouseEntered(MouseEvent e)
   {
      Object src = e.getSource();

      // Only button sources change; events from any other source are ignored.
      if (src instanceof AbstractButton)
         ((AbstractButton)src).setBorderPainted(true);
   }


   /**
    * Hides the border of a button in the status bar when the mouse leaves it.
    */
   @Override
   public void
   mouseExited(MouseEvent e)
   {
      Object src = e.getSource();

      if (src instanceof AbstractButton)
         ((AbstractButton)src).setBorderPainted(false);
   }


   /**
    * Only enter and exit events matter for the hover border.
    */
   @Override
   public void mousePressed(MouseEvent e){}
   @Override
   public void mouseReleased(MouseEvent e){}
   @Override
   public void mouseClicked(MouseEvent e){}


   /**
    * Updates the reference labels used for sizing along with the status bar
    * itself.
    */
   @Override
   public void
   updateUI
   ()
   {
      // Called from the JPanel constructor before the labels exist.
      if (strutHorizontalReference != null)
      {
         // The measuring labels follow a look-and-feel or font change before the bar itself
         // updates, so later size queries use the new metrics.
         strutHorizontalReference.updateUI();
         strutVerticalReference.updateUI();
      }

      super.updateUI();
   }


   @Override
   public Dimension
   getPreferredSize
   ()
   {
      // Only the height is raised, to one line of text plus the bevel insets; the width is left to
      // the layout.
      Dimension ret = super.getPreferredSize();

      Dimension strutSize = strutVerticalReference.getPreferredSize();
      // For example, a label 16 pixels high with bevel insets of 2 and 2 gives a height of at
      // least 20.
      ret.height = Math.max(ret.height, strutSize.height + strutVerticalPadding);

      return ret;
   }


   /**
    * Keeps the minimum height at least one line of text plus the border
    * padding.
    */
   @Override
   public Dimension
   getMinimumSize()
   {
      Dimension ret = super.getMinimumSize();

      Dimension strutSize = strutVerticalReference.getMinimumSize();
      // The minimum height uses the same rule, so the layout never squeezes the bar below one
      // line.
      ret.height = Math.max(ret.height, strutSize.height + strutVerticalPadding);

      return ret;
   }


   /**
    * Keeps the maximum height at least one line of text plus the border
    * padding.
    */
   @Override
   public Dimension
   getMaximumSize()
   {
      Dimension ret = super.getMaximumSize();

      Dimension strutSize = strutVerticalReference.getMaximumSize();
      // The maximum height is raised as well, so it is never below the preferred height from the
      // same rule.
      ret.height = Math.max(ret.height, strutSize.height + strutVerticalPadding);

      return ret;
   }


   //---------------------------------------------------------------------------
   //                               Inner Types
   //---------------------------------------------------------------------------
   /**
    * Panel with a {@link BorderLayout} and a {@link StatusBarBorder} that
    * holds one field of the status bar. If a minimum number of characters is
    * given, its preferred and maximum widths are at least that many
    * characters wide.
    */
   public
   class PaddedPanel
      extends JPanel
   {
      public PaddedPanel(int min_width)
      {
         // BorderLayout puts an optional label at WEST and the field in the centre.
         super(new BorderLayout());

         setBorder(new StatusBarBorder());
         charsWide = min_width;
      }

      @Override
      public Dimension
      getPreferredSize
      ()
      {
         Dimension ret = super.getPreferredSize();

         // With no positive character count, the panel keeps its plain layout size.
         if (charsWide <= 0)
            return ret;

         Dimension strutSize = strutHorizontalReference.getPreferredSize();
         // For example, 12 characters at 8 pixels per "m" gives at least 96 pixels. The layout
         // size already includes the border insets; the character width does not.
         ret.width = Math.max(ret.width, strutSize.width * charsWide);
         return ret;
      }

      @Override
      public Dimension
      getMinimumSize()
      {
         // The minimum is not widened, so under pressure a field can shrink below charsWide
         // characters.
         Dimension ret = super.getMinimumSize();
         return ret;
      }

      @Override
      public Dimension
      getMaximumSize
      ()
      {
         Dimension ret = super.getMaximumSize();

         if (charsWide <= 0)
            return ret;

         Dimension strutSize = strutHorizontalReference.getMaximumSize();
         // The maximum width gets the same floor, so it is never below the character width.
         ret.width = Math.max(ret.width, strutSize.width * charsWide);
         return ret;
      }


      private int charsWide;
   }

   /**
    * Lowered bevel border with horizontal padding around a status bar field.
    */
   public
   class StatusBarBorder
      extends CompoundBorder
   {
      private static final long serialVersionUID = 1L;

      protected StatusBarBorder()
      {
         // This is an inner class because it needs the enclosing bar, both to register the empty
         // border and to write the vertical padding.
         super(BorderFactory.createLoweredBevelBorder(), StatusBarEmptyBorder.createNew(EclipseStatusBar.this));

         /*
         * This tells us how much we will have to increase the minimum,
         * preferred and maximum vertical sizes of the status bar: the
         * vertical insets of the bevel border.
         */
         Insets outsets = getOutsideBorder().getBorderInsets(null);
         // Each new field writes this value again. The bevel insets do not change, so the value
         // stays the same. The null argument means the insets are taken without a component.
         strutVerticalPadding = outsets.top + outsets.bottom;
      }
   }


   /**
    * Empty border that pads a status bar field on the left and right by a
    * quarter of the {@linkplain EclipseFontManager#getEclipseFontHeight()
    * font height}. There is no padding above or below.
    */
   protected static
   class StatusBarEmptyBorder
      extends EmptyBorder
   {
      //------------------------------------------------------------------------
      //                                Methods
      //------------------------------------------------------------------------
      protected void
      validate
      ()
      {
         /*
          * Recomputes the horizontal padding from the current font height.
          */
         float fontHeight = EclipseFontManager.getEclipseFontHeight();

         // A quarter of the font height
         int newGap = (int)(fontHeight / 4.0f);
         // This compares only the left gap; fieldGap stands for both sides.
         if (newGap != fieldGap)
         {
            fieldGap = newGap;
            left = fieldGap;
            right = fieldGap;
         }
      }


      //------------------------------------------------------------------------
      //                               Constructors
      //------------------------------------------------------------------------
      private
      StatusBarEmptyBorder
      (
         Insets insets
      )
      {
         super(insets);
      }


      private static Insets
      createEmptyBorderInsets
      ()
      {
         float fontHeight = EclipseFontManager.getEclipseFontHeight();
         // The division truncates. For example, a font height of 14 gives a gap of 3 pixels on
         // each side.
         int gap = (int)(fontHeight / 4.0f);
         return new Insets(0, gap, 0, gap);
      }


      /**
       * Returns a new {@code StatusBarEmptyBorder} object with insets from the
       * current font height, and registers it with the given status bar.
       */
      protected static StatusBarEmptyBorder
      createNew
      (
         EclipseStatusBar me
      )
      {
         StatusBarEmptyBorder ret = new StatusBarEmptyBorder(createEmptyBorderInsets());

         // The border is registered under bordersLock, because fields may be added while the set
         // is being read elsewhere.
         synchronized (me.bordersLock)
         {
            me.bordersOfInterest.add(ret);
         }

         return ret;
      }


      //------------------------------------------------------------------------
      //                                 Fields
      //------------------------------------------------------------------------
      private static final long serialVersionUID = 1L;

      /**
       * This initializer runs after super(insets), so left already holds the gap computed at
       * construction.
       */
      int fieldGap = left;   // Assumes left is always equal to right
   }


   //---------------------------------------------------------------------------
   //                                  Fields
   //---------------------------------------------------------------------------
   protected final Object bordersLock = new Object();
   protected final JLabel strutVerticalReference;
   protected final JLabel strutHorizontalReference;
   /**
    * This is the sum of the bevel's top and bottom insets. It is 0 until the first field is added.
    */
   protected int strutVerticalPadding = 0;
   /**
    * This holds every empty border created for this bar's fields, so their horizontal gaps can be
    * recomputed after a font change.
    */
   protected HashSet<StatusBarEmptyBorder> bordersOfInterest = new HashSet<>();
   protected GridBagConstraints gc;
}
