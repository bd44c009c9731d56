/*
 * Lets the user pick a directory from a tree built over the file system roots, with nodes loaded
 * as they are expanded. createTree adds a DirTreeNode for each existing root and probes it for a
 * single subdirectory so the root can show as expandable. TreeExpansionHandler fills a node fully
 * when it is expanded and then refreshes the model. The OK and Cancel buttons set return_value and
 * close the window; frameOpened first sets it to Cancel, and Cancel clears the selection so
 * getSelectedPath returns null.
 */
package com.obnedor;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileNotFoundException;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
   A dialog window that allows the user to select a directory from the file system.
*/

public class DirectoryTreeDialog extends ContentPane implements ActionListener
{
   public static String OK_OPTION = "OK";
   public static String CANCEL_OPTION = "Cancel";

   protected JTree tree;
   /**
    * Reset to CANCEL_OPTION by frameOpened, so closing the window any way other than OK reports
    * Cancel.
    */
   protected String return_value;


   /**
    * Returns null when nothing is selected or the selected node is not a DirTreeNode. Otherwise
    * returns the absolute path of that node's directory.
    */
   public String getSelectedPath()
   {
      TreePath path = tree.getSelectionPath();
      if (path != null)
      {
         Object node = path.getLastPathComponent();
         if (node != null && (node instanceof DirTreeNode))
         {
            return ((DirTreeNode)node).getPathString();
         }
         else
         {
            return null;
         }
      }
      else
      {
         return null;
      }
   }
   public void frameOpened(EclipseFrameEvent e)
   {
      return_value = CANCEL_OPTION;
   }
   public String getReturnValue()
   {
      return return_value;
   }
   public void initContent()
   {
      setLayout(new BorderLayout(0, 10));
      setBorder(BorderFactory.createEmptyBorder(6, 5, 5, 5));

      createTree();

      EButton ok_button = new EButton("", "OK");
      ok_button.addActionListener(this);
      ok_button.setMnemonic('O');

      EButton cancel_button = new EButton("", "Cancel");
      cancel_button.addActionListener(this);
      cancel_button.setMnemonic('C');

      JScrollPane sp = new JScrollPane(tree);
      sp.setPreferredSize(new Dimension(250, 300));

      add(sp, BorderLayout.CENTER);

      JPanel p = new JPanel(new FlowLayout(FlowLayout.CENTER, 5, 0));
      p.add(ok_button);
      p.add(cancel_button);
      add(p, BorderLayout.SOUTH);
   }

   protected void createTree()
   {
      tree = new JTree();
      tree.addTreeExpansionListener(createExpansionListener());
      tree.putClientProperty("JTree.lineStyle", "Angled");

      DefaultMutableTreeNode root = new DefaultMutableTreeNode("root");
      // For a root that does not exist, the DirTreeNode constructor throws and that root is left
      // out of the tree.
      File[] root_dirs = File.listRoots();

      for (int i = 0; i < root_dirs.length; i++)
      {
         try
         {
            DirTreeNode node = new DirTreeNode(root_dirs[i]);
            // Passing false stops after the first subdirectory found, which keeps startup cheap;
            // the full listing waits until the node is expanded.
            node.buildSubdirectories(false);
            root.add(node);
         }
         catch (java.io.FileNotFoundException e)
         {}
      }

      tree.setModel(new DefaultTreeModel(root));
      // The placeholder root is hidden, so the file system roots appear as the top-level entries.
      tree.setRootVisible(false);
   }

   protected TreeExpansionListener createExpansionListener()
   {
      return new TreeExpansionHandler();
   }

   public void actionPerformed(ActionEvent e)
   {
      String cmd = e.getActionCommand();

      if (cmd.equals("OK"))
      {
         return_value = OK_OPTION;
         closeWindow();
      }
      else if (cmd.equals("Cancel"))
      {
         // Clearing the selection makes getSelectedPath return null after Cancel.
         tree.setSelectionPath(null);
         return_value = CANCEL_OPTION;
         closeWindow();
      }
   }


   protected class TreeExpansionHandler implements TreeExpansionListener
   {
      public void treeExpanded(TreeExpansionEvent e)
      {
         TreePath path = e.getPath();
         JTree tree = (JTree)e.getSource();

         // buildSubdirectories returns true only when it added children. Only then is
         // nodeStructureChanged sent so the tree redraws them.
         DirTreeNode node = (DirTreeNode)path.getLastPathComponent();
         if (node instanceof DirTreeNode)
         {
            if (node.buildSubdirectories(true))
            {
               ((DefaultTreeModel)tree.getModel()).nodeStructureChanged(node);
            }
         }
      }
      public void treeCollapsed(TreeExpansionEvent e)
      {
      }
   }


   protected class DirTreeNode extends DefaultMutableTreeNode
   {
      protected File file;
      protected boolean populated;

      public DirTreeNode(File file) throws java.io.FileNotFoundException
      {
         this.file = file;
         if (!this.file.exists())
         {
            throw new java.io.FileNotFoundException(file.getPath() + " does not exist");
         }
         populated = false;
      }
      public String getPathString()
      {
         return file.getAbsolutePath();
      }
      /**
       * Always false, so every directory shows an expand handle, whether or not it has been
       * scanned and even if it turns out empty.
       */
      public boolean isLeaf()
      {
         return false;
      }
      public boolean getAllowsChildren()
      {
         return true;
      }
      public String toString()
      {
         String name = file.getName();
         // A root such as a drive has an empty name, so its path is shown instead.
         if (name.equals(""))
         {
            name = file.getPath();
         }
         return name;
      }
      /**
       * Returns false and does nothing once populated is set. Otherwise it lists the directory,
       * treating a null listing as empty, and replaces the children, which also drops any earlier
       * probe child. With populate_sub_dirs false it stops at the first subdirectory; with true it
       * adds them all and probes each one. Returns whether any directory node was added. A child
       * that throws is skipped.
       */
      protected boolean buildSubdirectories(boolean populate_sub_dirs)
      {
         boolean added_nodes = false;

         if (!populated)
         {
            java.io.File[] children = file.listFiles();
            if (children == null)
            {
               children = new File[0];
            }

            removeAllChildren();

            for (int i = 0; i < children.length; i++)
            {
               File d = children[i];

               try
               {
                  if (d.isDirectory())
                  {
                     DirTreeNode node = new DirTreeNode(d);
                     add(node);
                     added_nodes = true;

                     if (populate_sub_dirs)
                     {
                        node.buildSubdirectories(false);
                     }
                     else
                     {
                        // one subdirectory is enough to show the node as expandable
                        break;
                     }
                  }
               }
               catch (Exception ex)
               {}
            }

            // For example, a probe that finds one subdirectory leaves populated false, so
            // expanding the node rescans it. A probe or scan that finds none sets it true, and a
            // full scan always sets it true.
            populated = populate_sub_dirs || !added_nodes;
         }

         return added_nodes;
      }
   }
}
