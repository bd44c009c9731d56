package com.obnedor;

import com.intuit.dms.client.uif.threading.AbstractThreadSafeRunner;
import com.intuit.dms.client.uif.threading.EventThreadRunner;
import com.intuit.dms.client.uif.threading.ThreadEventMethod;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.Vector;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.DefaultListModel;
import javax.swing.InputMap;
import javax.swing.JList;
import javax.swing.KeyStroke;
import javax.swing.ListCellRenderer;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionListener;

/**
 * The EList class is a derivation of the JList class. There
 * are several functional differences.
 * <p>
 * The EList Component is design to look just like an
 * EclipseTable in non-editing mode. What this means is that
 * the inactive selection between two component will maintain
 * the same colors.
 * <p>
 * The EList should be used in place of JList if the designer
 * wishes to to maintain the look and feel of the Eclipse Product.
 * <p>
 * This component is primarily for use
 * with hand built screens.
 */
public class EList extends javax.swing.JList implements EComponent {
  /**
   * Every constructor ends in init(), so the component delegate and the Enter key binding exist
   * whichever data source the list is built from.
   */
  public EList() {
    super();
    init();
  }
  public EList(javax.swing.ListModel dataModel) {
    super(dataModel);
    init();
  }
  public EList(Object[] listData) {
    super(listData);
    init();
  }
  public EList(Vector listData) {
    super(listData);
    init();
  }

  public boolean isCurrentFocusOwner() {
    return this.hasFocus();
  }

  /**
   * Only a DefaultListModel can be emptied here; any other model is left unchanged and nothing
   * signals that the clear was skipped.
   */
  public void clearValue() {
    ListModel mdl = this.getModel();
    if (mdl instanceof DefaultListModel) {
      ((DefaultListModel)mdl).clear();
    }
  }

  private void init() {
    comp_delegate = new EComponentDelegate(this);
    ActionMap am = this.getActionMap();
    AbstractAction action = new AbstractAction() {
      public void actionPerformed(ActionEvent e) {
        fireActionPerformed(e);
      }
    };
    am.put("EnterAction",action);
    InputMap imap = this.getInputMap(WHEN_FOCUSED);
    // The stroke is bound on key release (the third argument is true), so a single Enter press
    // fires the action once, after the key comes back up.
    imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, true), "EnterAction");
  }

  /**
   * Focus is requested on the event dispatch thread, and the call blocks until that has run. If
   * the wait is interrupted or the runnable throws, the exception is swallowed and the focus
   * request may simply not happen.
   */
  public void requestFocus() {
    if (SwingUtilities.isEventDispatchThread()){
      requestFocusInWindow();
    }else{
      try {
        SwingUtilities.invokeAndWait(new Runnable() {
          public void run() {
            requestFocusInWindow();
          }
        });
      }catch(Exception e1) {
        //  Do Nothing
      }
    }
  }

  /**
   * This adds a second Enter binding in the ancestor input map that moves focus on key press.
   * Because the release binding from init() stays in place, a single Enter can also fire action
   * listeners, depending on which component has focus when the key is released.
   */
  public void setEnterToTabMap(){
    ActionMap amap = this.getActionMap();
    InputMap imap = this.getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
    imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "transferFocus");
    amap.put("transferFocus", new AbstractAction(){
      public void actionPerformed(ActionEvent ev){
        transferFocus();
      }
    });
  }

  /**
   * Action listeners share JList's listenerList and are stored under the ActionListener class key,
   * so they never mix with the selection listeners held there.
   */
  public void addActionListener(ActionListener l) {
    listenerList.add(ActionListener.class, l);
  }

  public void removeActionListener(ActionListener l) {
    listenerList.remove(ActionListener.class, l);
  }

  /**
   * The pairs are walked from last to first, so the most recently added listener is notified
   * first. A single event is built lazily and reused, which means no ActionEvent is created when
   * nobody is listening.
   */
  protected void fireActionPerformed(ActionEvent event) {
    // Guaranteed to return a non-null array
    Object[] listeners = listenerList.getListenerList();
    ActionEvent e = null;
    // Process the listeners last to first, notifying
    // those that are interested in this event
    for (int i = listeners.length - 2; i >= 0; i -= 2) {
      if (listeners[i] == ActionListener.class) {
        if (e == null) {
          String actionCommand = event.getActionCommand();
          // Key bindings can deliver a null command; it is replaced with "released" so that
          // listeners always see a non-null action command.
          if (actionCommand == null) {
            actionCommand = "released";
          }
          e = new ActionEvent(this, ActionEvent.ACTION_PERFORMED,
                                      actionCommand,
                                      event.getModifiers());
        }
        ((ActionListener)listeners[i+1]).actionPerformed(e);
      }
    }
  }


  /**
   * The active colors come from the current look and feel. The inactive colors below make an
   * unfocused list match an EclipseTable that is not in editing mode.
   */
  public void componentActivated(Object source) {
    setSelectionBackground(javax.swing.UIManager.getColor("List.selectionBackground"));
    setSelectionForeground(javax.swing.UIManager.getColor("List.selectionForeground"));
  }

  public void componentDeactivated(Object source) {
    setSelectionBackground(javax.swing.UIManager.getColor("EclipseTable.inactiveSelection"));
    setSelectionForeground(Color.black);
  }

  /**
   * Calling this method will either cause the new target to deactivate
   * the current target, or cause the current target to deactivate itself
   * so focus can be transfered.  The result tells the calling
   * component whether to transfer or not.
   * <p>
   * This list always allows focus to be released.
   *
   * @param new_target A pointer to the component that wants to
   * become the focus owner (see FocusEvent).
   * @param help True if the focus traversal is being intiated by pressing
   * the F1 key.
   * @param close_window True if the request is comming about because
   * the parent window is closing.
   * @return An integer defined in EComponent that indicates what the current
   * intention is on the part of the component for focus traversal.
   * @see EComponent
   */
  public int canReleaseFocus(EComponent new_target, boolean help, boolean close_window) {
    // A return of 0 is the EComponent code this list uses to allow focus to be released; the
    // arguments are ignored.
    return 0;
  }

  /**
   * Returns true only if this component can receive its own focus.
   * <p>
   * For example, a Label or container acting just as a container would
   * return false from this method.
   * @return True if the component can receive focus, false otherwise.
   * @see java.awt.Component#isFocusTraversable
   */
  public boolean isFocusTraversable() {
    // A disabled list is never focus traversable, whatever the flag says.
    return isEnabled() && is_focus_traversable;
  }

  /**
   * Sets whether or not this component can receive focus.
   * If callers only want to stop others from calling requestFocus
   * on this component, isFocusTraversable() should be overridden
   * as appropriate in subclasses.
   * @param traversable The new value
   */
  public void setFocusTraversable(boolean traversable) {
    is_focus_traversable = traversable;
  }

  /**
   * This component has no focus parent, so null is returned.
   * @see EComponent#getFocusParent
   */
  public EComponent getFocusParent(){
    return null;
  }

  /**
   * Returns the ContentPane that the component is a member of.
   * @return The content pane that contains the component.
   */
  public ContentPane getContentPane() {
    return comp_delegate.getParentContentPane();
  }

  /**
   * This component can not be a TableCellEditor
   * @see EComponent#isTableCellEditor
   */
  public boolean isTableCellEditor(){
    return false;
  }

  public void setForceFocus(boolean force_focus) {
    this.force_focus = force_focus;
  }

  public boolean getForceFocus() {
    return force_focus;
  }
////////////////////
// Thread Safe code
////////////////////
  protected class EListThreadSafeRunner extends AbstractThreadSafeRunner {
    public EListThreadSafeRunner(ThreadEventMethod method,Object... params) {
      super(method, params);
    }

    /**
     * The run method is implemented as defined in this method.
     * Using the method type as defined in the method enum, the
     * corresponding swing method of the list is called under
     * the write lock.
     * @see ThreadEventMethod
     * @see AbstractThreadSafeRunner#run
     */
    public void run() {
      // The result is cleared before every call; none of the cases sets it, so callers always get
      // null.
      result=null;
      switch (method) {
        case SET_ENABLED:
          ReadWriteLockTools.getWriteLock(lock);
          try{
            // EList.super is used so the real JList method runs; calling the overridden setter
            // would queue another runner and recurse.
            EList.super.setEnabled((Boolean)params[0]);
          }finally{
            ReadWriteLockTools.releaseWriteLock(lock);
          }
          break;
        case SET_CELL_RENDERER:
          ReadWriteLockTools.getWriteLock(lock);
          try{
            EList.super.setCellRenderer((ListCellRenderer)params[0]);
          }finally{
            ReadWriteLockTools.releaseWriteLock(lock);
          }
          break;
        case SET_LIST_DATA:
          ReadWriteLockTools.getWriteLock(lock);
          try{
            EList.super.setListData((Object[])params[0]);
          }finally{
            ReadWriteLockTools.releaseWriteLock(lock);
          }
          break;
        case SET_LIST_DATA_VECTOR:
          ReadWriteLockTools.getWriteLock(lock);
          try{
            EList.super.setListData((Vector)params[0]);
          }finally{
            ReadWriteLockTools.releaseWriteLock(lock);
          }
          break;
        case SET_SELECTED_INDEX:
          ReadWriteLockTools.getWriteLock(lock);
          try{
            Integer i = (Integer)params[0];
            EList.super.setSelectedIndex(i);
          }finally{
            ReadWriteLockTools.releaseWriteLock(lock);
          }
          break;
        case SET_SELECTED_INDICES:
          ReadWriteLockTools.getWriteLock(lock);
          try{
            // The indices travel as Integer objects through the Object varargs and are unboxed
            // here. A null element would throw an exception while the write lock is held, and the
            // finally block still releases it.
            Integer[] indices=(Integer[])params[0];
            int[] realIndices = new int[indices.length];
            for(int i=0;i<realIndices.length;i++){
              realIndices[i]=indices[i].intValue();
            }
            EList.super.setSelectedIndices(realIndices);
          }finally{
            ReadWriteLockTools.releaseWriteLock(lock);
          }
          break;
        case SET_SELECTED_VALUE:
          ReadWriteLockTools.getWriteLock(lock);
          try{
            EList.super.setSelectedValue(params[0],((Boolean)params[1]).booleanValue());
          }finally{
            ReadWriteLockTools.releaseWriteLock(lock);
          }
          break;
        // An unknown method type is ignored and does nothing.
        default: break;
      }
    }
  }

////////////////////
// Overridden methods
////////////////////
  /**
   * Ignores the selection change when focus is forced and
   * the list does not have focus.
   * @param anchor
   * @param lead
   */
  public void setSelectionInterval(int anchor, int lead) {
    // When forced focus is on and the list does not have focus, every selection change, from the
    // mouse or from code, is silently dropped. The same rule holds in the two methods that follow.
    if (force_focus && !this.hasFocus()) {
      return;
    }
    super.setSelectionInterval(anchor, lead);
  }

  public void addSelectionInterval(int anchor, int lead) {
    if (force_focus && !this.hasFocus()) {
      return;
    }
    super.addSelectionInterval(anchor, lead);
  }

  public void removeSelectionInterval(int index0, int index1) {
    if (force_focus && !this.hasFocus()) {
      return;
    }
    super.removeSelectionInterval(index0, index1);
  }

  public void addListSelectionListener(ListSelectionListener listener) {
    super.addListSelectionListener(listener);
  }

  /**
   * The getters take the read lock so they cannot overlap a runner that holds the write lock. The
   * value -1 is returned only if the call throws before it assigns a result.
   */
  public int getSelectedIndex() {
    ReadWriteLockTools.getReadLock(lock);
    int i  = -1;
    try{
      i = super.getSelectedIndex();
    }finally{
      ReadWriteLockTools.releaseReadLock(lock);
    }
    return i;
  }

  public int[] getSelectedIndices() {
    ReadWriteLockTools.getReadLock(lock);
    int[] i  = null;
    try{
      i = super.getSelectedIndices();
    }finally{
      ReadWriteLockTools.releaseReadLock(lock);
    }
    return i;
  }

  public Object getSelectedValue() {
    Object value = null;
    ReadWriteLockTools.getReadLock(lock);
    try{
      value = super.getSelectedValue();
    }finally{
      ReadWriteLockTools.releaseReadLock(lock);
    }
    return value;
  }

  public Object[] getSelectedValues() {
    Object[] value = null;
    ReadWriteLockTools.getReadLock(lock);
    try{
      value = super.getSelectedValues();
    }finally{
      ReadWriteLockTools.releaseReadLock(lock);
    }
    return value;
  }

  public Color getSelectionBackground() {
    Color c = null;
    ReadWriteLockTools.getReadLock(lock);
    try{
      c = super.getSelectionBackground();
    }finally{
      ReadWriteLockTools.releaseReadLock(lock);
    }
    return c;
  }

  public Color getSelectionForeground() {
    Color c = null;
    ReadWriteLockTools.getReadLock(lock);
    try{
      c = super.getSelectionForeground();
    }finally{
      ReadWriteLockTools.releaseReadLock(lock);
    }
    return c;
  }

  public void setCellRenderer(ListCellRenderer cellRenderer) {
    EventThreadRunner.runMethod(new EListThreadSafeRunner(ThreadEventMethod.SET_CELL_RENDERER, cellRenderer));
  }

  public ListCellRenderer getCellRenderer() {
    ListCellRenderer renderer = null;
    ReadWriteLockTools.getReadLock(lock);
    try{
      renderer = super.getCellRenderer();
    }finally{
      ReadWriteLockTools.releaseReadLock(lock);
    }
    return renderer;
  }

  public void setListData(Object[] listData) {
    EventThreadRunner.runMethod(new EListThreadSafeRunner(ThreadEventMethod.SET_LIST_DATA, new Object[]{listData}));
  }

  public void setListData(Vector listData) {
    EventThreadRunner.runMethod(new EListThreadSafeRunner(ThreadEventMethod.SET_LIST_DATA_VECTOR, listData));
  }

  public void setSelectedIndex(int index) {
    EventThreadRunner.runMethod(new EListThreadSafeRunner(ThreadEventMethod.SET_SELECTED_INDEX, new Integer(index)));
  }

  public void setSelectedIndices(int[] indices) {
    // The int array is boxed to Integer[] because the runner carries its parameters as Objects. A
    // null array throws here, before anything is queued.
    Integer[] I1=new Integer[indices.length];
    for(int i=0;i<I1.length;i++){
      I1[i]=new Integer(indices[i]);
    }
    EventThreadRunner.runMethod(new EListThreadSafeRunner(ThreadEventMethod.SET_SELECTED_INDICES,new Object[]{I1}));
  }

  public void setSelectedValue(Object anObject, boolean shouldScroll) {
    // Two parameters are passed: the value, and whether to scroll to it. The runner reads them as
    // params[0] and params[1].
    EventThreadRunner.runMethod(new EListThreadSafeRunner(ThreadEventMethod.SET_SELECTED_VALUE,anObject,new Boolean(shouldScroll)));
  }

  public void setHelpID(String help_id){
    // The help ID also becomes the component name, so the two always match after this call.
    this.help_id = help_id;
    this.setName(help_id);
  }

  public String getHelpID(){
    return help_id;
  }

///////////////
// Variables
///////////////
  private boolean is_focus_traversable = true;
  private boolean force_focus = false;
  private EComponentDelegate comp_delegate;
  private String help_id="";
  /**
   * The lock is shared by all of the getters and by the thread safe runner, and subclasses can
   * reach it.
   */
  protected ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
}
