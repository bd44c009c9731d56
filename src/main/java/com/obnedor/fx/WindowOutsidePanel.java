/*
 * Stacks a window's content in three layers of a transparent JLayeredPane: the main layer holds a
 * JFXPanel header above a bordered content panel, the busy layer holds a spinner, and the glass
 * pane on top is given the resizer/mover. The header is an EFrameHeader scene built on the FX
 * thread, while layout and the spinner run on the Swing side. CustomOverlayLayout places the
 * spinner at cached bounds, then asks the FX thread for the header's current spinner bounds and
 * revalidates only when they change.
 */
package com.obnedor.fx;

import com.obnedor.ComponentResizerMover;
import com.obnedor.threading.EclipseThreadHelper;
import com.obnedor.threading.EclipseThreadResultsWorker;
import com.obnedor.threading.EclipseThreadWorker;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Rectangle;

import javafx.embed.swing.JFXPanel;
import javafx.scene.Scene;
import javafx.util.Duration;

import javax.swing.BorderFactory;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.OverlayLayout;

/**
 * <code>WindowOutsidePanel</code> is in charge of placing {@link EFrameHeader} onto
 * the parent <code>EWindow</code> and managing hiding/showing busy spinners. This class holds a <code>EFrameHeader</code> and uses its size to place
 * the <code>busySpinner</code>. This class also hands the <code>ComponentResizerMover</code> to the glass pane that covers the window
 * 
 * @see EWindow
 * @see EFrameHeader
 * 
 *
 */
public class WindowOutsidePanel extends JLayeredPane {
        private JPanel mainContentPanel;
        private JFXPanel headerPanel;
        private OutsideGlassPanel glassPane;
        private JBusySpinner busySpinner;
        
        /**
         * Written by a worker on the FX thread and read during Swing layout, hence volatile; until
         * the header first reports its bounds, the spinner is laid out with zero size.
         */
        private volatile Rectangle busySpinnerBounds = new Rectangle(0, 0, 0, 0);
        
        protected EWindow parent;
        protected EFrameHeader topFramePane;
        protected Scene scene;

        private static final Logger LOGGER = Logger.getLogger(WindowOutsidePanel.class);

        /**
         * Higher layer numbers paint above lower ones, so the glass pane covers the spinner, which
         * covers the content.
         */
        private static final Integer MAIN_LAYER = new Integer(0);
        private static final Integer BUSY_LAYER = new Integer(1);
        private static final Integer GLASS_LAYER = new Integer(2);
        
        public WindowOutsidePanel(EWindow parent, ComponentResizerMover cr) {
                this.parent = parent;

                this.setOpaque(false);
                // Zero alpha keeps this pane and the panels added below see-through behind the
                // header.
                this.setBackground(new Color(0, 0, 0, 0));
                
                mainContentPanel = new JPanel(new BorderLayout());
                mainContentPanel.setBorder(BorderFactory.createLineBorder(Color.BLACK, 1, false));
                
                topFramePane = new EFrameHeader();
                
                headerPanel = new JFXPanel();
                headerPanel.setOpaque(false);
                headerPanel.setBackground(new Color(0, 0, 0, 0));
                headerPanel.setFocusable(false);
                JPanel windowContentPane = new JPanel(new BorderLayout());
                
                windowContentPane.add(headerPanel, BorderLayout.NORTH);
                windowContentPane.add(mainContentPanel, BorderLayout.CENTER);
                windowContentPane.setBackground(new Color(0, 0, 0, 0));
               
                glassPane = new OutsideGlassPanel(parent, cr);
                glassPane.setOpaque(false);
                
                this.setLayout(new CustomOverlayLayout(this));

                add(windowContentPane, MAIN_LAYER);
                add(glassPane, GLASS_LAYER);

                busySpinner = new JBusySpinner("18", new Duration(1500), new Color(0, 173, 239));
                add(busySpinner, BUSY_LAYER);

                // The header scene is built asynchronously, so the header panel can still be empty
                // right after construction.
                initFXPanel();
        }
        
        public void initFXPanel(){
                EclipseThreadResultsWorker<Void> fxWorker = new EclipseThreadResultsWorker<Void>() {

                        @Override
                        protected Void run() {
                                try{
                                        topFramePane.initialize();
                                        topFramePane.registerParent(parent);
                                        
                                        // A null background and the transparent scene fill let the
                                        // non-opaque JFXPanel show what lies behind the header.
                                        topFramePane.setBackground(null);

                                        scene = new Scene(topFramePane);
                                        scene.setFill(javafx.scene.paint.Color.TRANSPARENT);

                                        headerPanel.setScene(scene);
                                } catch (Exception e){
                                        // On failure the error is only logged, and the header
                                        // panel is left without a scene.
                                        LOGGER.error(e);
                                }
                                return null;
                        }
                };
                
                EclipseThreadHelper.executeFXUI(fxWorker);
        }
        
        public double getTitleBarHeight() {
                return this.topFramePane.getTitleBarHeight();
        }

        public Dimension getTitleBarSize() {
                return this.topFramePane.getTitleBarSize();
        }
        
        /**
         * Header nodes belong to the FX scene, so the title change is queued to the FX thread.
         */
        public void setTitle(final String title) {
                EclipseThreadHelper.executeFXUI(new EclipseThreadWorker() {

                        @Override
                        protected Void run() {
                                topFramePane.setTitle(title);
                                return null;
                        }
                });
        }
        
        public JPanel getMainContentPanel() {
                return mainContentPanel;
        }

        public JFXPanel getHeaderPanel() {
                return headerPanel;
        }

        /**
         * Queued through runLaterWithSwingUI, since the spinner is a Swing component in the busy
         * layer.
         */
        public void setBusy(final boolean isBusy){
                new EclipseThreadWorker() {
                        
                        @Override
                        protected Void run() {
                                if(isBusy){
                                        busySpinner.start();
                                } else {
                                        busySpinner.stop();
                                }
                                
                                return null;
                        }
                }.runLaterWithSwingUI();
        }

        /**
         * The glass pane and header are disposed on the calling thread right away; detaching the
         * scene from the header panel is queued to the FX thread and happens later.
         */
        public void dispose() {
                glassPane.dispose();
                topFramePane.dispose();
                new EclipseThreadWorker() {

                        @Override
                        protected Void run() {
                                headerPanel.setScene(null);
                                return null;
                        }
                }.runLaterWithFXUI();
        }
        
        public class CustomOverlayLayout extends OverlayLayout{

                public CustomOverlayLayout(Container target) {
                        super(target);
                }
                
                @Override
                public void layoutContainer(Container parent) {
                        // Overlay layout first sizes every layer to fill the pane; the spinner's
                        // bounds are then overridden with the cached rectangle.
                        super.layoutContainer(parent);
                        
                        busySpinner.setBounds(busySpinnerBounds);
                        recheckBusySpinnerBounds();
                }
                
                /**
                 * Reads the header's spinner bounds on the FX thread. revalidate leads to another
                 * layoutContainer, which calls this again; the equality check ends that cycle once
                 * the bounds stop changing, and without it layout would repeat indefinitely.
                 */
                private void recheckBusySpinnerBounds(){
                        new EclipseThreadWorker() {

                                @Override
                                protected Void run() {
                                        Rectangle newBounds = topFramePane.getBusySpinnerBounds();
                                        if(!newBounds.equals(busySpinnerBounds)){
                                                busySpinnerBounds = newBounds;
                                                revalidate();
                                        }
                                        
                                        return null;
                                }
                        }.runLaterWithFXUI();
                }
        }
        
}
