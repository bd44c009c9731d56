/*
 * Callback receiving a loaded ImageIcon together with caller-supplied image data.
 */
package com.obnedor.util;

import javax.swing.ImageIcon;

public interface EclipseImageLoaderListener {

  public void notifyImageLoaded(ImageIcon icon, Object imageData);

}
