/*
 * Supplies volatile offscreen buffers for Swing double buffering by working directly on the base
 * RepaintManager's image cache, which is keyed by GraphicsConfiguration. Each request clamps the
 * size and reuses the cached image for the component's configuration when it is large enough;
 * otherwise it creates a new one. Before creating, if the cache holds more than three
 * configurations, all cached images are flushed, the cache is emptied and a garbage collection is
 * requested. After the first failure, volatileMapUnavailable makes the instance use the default
 * behaviour for good.
 */
package com.obnedor;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.image.VolatileImage;
import java.lang.reflect.Field;
import java.util.Iterator;
import java.util.Map;

import javax.swing.RepaintManager;

/**
 * Override of RepaintManager's getVolatileOffscreenBuffer method that flushes
 * and clears the cached VolatileImages once more than three are held.
 */
public class VerboseRepaintManager extends RepaintManager {

    private boolean volatileMapUnavailable;

    @Override
    public Image getVolatileOffscreenBuffer(Component c,
                                            int proposedWidth, int proposedHeight) {
        if (volatileMapUnavailable) {
            return super.getVolatileOffscreenBuffer(c, proposedWidth, proposedHeight);
        }
        VolatileImage image = null;
        try {
            Class<RepaintManager> clazz = RepaintManager.class;
            // The cache is read from whichever manager RepaintManager.currentManager reports for
            // c, not necessarily from this instance.
            RepaintManager repaintMgr = RepaintManager.currentManager(c);
            // This reads the superclass's private volatileMap through reflection, so it depends on
            // that field name existing; if it does not, the exception is printed once and the
            // default RepaintManager buffer handling is used from then on.
            Field f = clazz.getDeclaredField("volatileMap");
            f.setAccessible(true);
            Map volatileMap_ = (Map) f.get(repaintMgr);
            GraphicsConfiguration config = c.getGraphicsConfiguration();
            // A component outside a displayable hierarchy has no configuration, so the default
            // screen's configuration serves as the cache key.
            if (config == null) {
                config = GraphicsEnvironment.getLocalGraphicsEnvironment().
                        getDefaultScreenDevice().getDefaultConfiguration();
            }

            Dimension maxSize = getDoubleBufferMaximumSize();
            // Each dimension is clamped to the range 1 to the maximum; e.g. a proposed width of 0
            // becomes 1, and 5000 with a 2000-wide maximum becomes 2000.
            int width = proposedWidth < 1 ? 1 :
                    (proposedWidth > maxSize.width ? maxSize.width
                            : proposedWidth);
            int height = proposedHeight < 1 ? 1 :
                    (proposedHeight > maxSize.height ? maxSize.height
                            : proposedHeight);

            image = (VolatileImage) volatileMap_.get(config);
            if (image == null ||
                    image.getWidth() < width ||
                    image.getHeight() < height) {
                if (image != null) {
                    image.flush();
                }

                // This check runs before the put, so the cache can grow to four entries; the next
                // miss with four entries flushes and clears them all.
                if (volatileMap_.keySet().size() > 3) {
                    Iterator iter = volatileMap_.values().iterator();
                    while (iter.hasNext()) {
                        VolatileImage vImage = (VolatileImage) iter.next();
                        vImage.flush();
                    }
                    volatileMap_.clear();
                    System.gc();
                }
                image = config.createCompatibleVolatileImage(
                        width, height);
                volatileMap_.put(config, image);
            }

            f.set(repaintMgr, volatileMap_);
        } catch (Exception e) {
            e.printStackTrace();
            volatileMapUnavailable = true;
            return super.getVolatileOffscreenBuffer(c, proposedWidth, proposedHeight);
        }
        return image;
    }
}
