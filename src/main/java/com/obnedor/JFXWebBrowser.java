/*
 * Embeds a JavaFX WebView in a Swing JFXPanel and offers loading, reloading and listener hooks on
 * its WebEngine. The constructor builds the view, engine and scene inside a worker handed to
 * EclipseThreadHelper.executeFXUI and then reads that worker's result. Most other methods wrap
 * their engine calls in the same kind of worker. The view and engine fields are shared by every
 * method and are assigned only inside the constructor's worker. getWebLocation, getElementById and
 * the two URL listener methods call the engine directly, without a worker.
 */
package com.obnedor;

import com.obnedor.threading.EclipseThreadHelper;
import com.obnedor.threading.EclipseThreadResultsWorker;
import com.obnedor.threading.EclipseThreadWorker;

import java.net.MalformedURLException;
import java.net.URL;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.concurrent.Worker.State;
import javafx.embed.swing.JFXPanel;
import javafx.scene.Scene;
import javafx.scene.web.WebEngine;
import javafx.scene.web.WebView;

import netscape.javascript.JSObject;

import org.w3c.dom.Element;

class JFXWebBrowser extends JFXPanel {
    private WebView view;
    private WebEngine engine;

    public JFXWebBrowser() {
        // Keeps the JavaFX runtime running after its last JavaFX window closes, so this panel can
        // still be used when no stage is open.
        Platform.setImplicitExit(false);
        EclipseThreadResultsWorker<Object> worker = new EclipseThreadResultsWorker<Object>() {
            @Override
            protected Void run() {
                view = new WebView();
                engine = view.getEngine();
                // Starts the engine on an empty HTML page, so it has a document before any URL is
                // loaded.
                engine.loadContent("<html><body></body></html>", "text/html; charset=utf8");
                setScene(new Scene(view));
                return null;
            }
        };
        EclipseThreadHelper.executeFXUI(worker);
        worker.getResult();
    }

    public void loadURL(final String url) {
        EclipseThreadHelper.executeFXUI(new EclipseThreadWorker() {
            @Override
            protected Void run() {
                if (url != null) {
                    String tmp = toURL(url);
                    if (tmp == null) tmp = toURL("http://" + url);
                    engine.load(tmp);
                } else {
                    engine.load(null);
                }
                return null;
            }
        });
    }

    /**
     * Returns the string form of a URL that java.net.URL accepts, or null when it throws
     * MalformedURLException, for example for an address with no scheme.
     */
    private static String toURL(String address) {
        try {
            return new URL(address).toExternalForm();
        } catch (MalformedURLException exception) {
            return null;
        }
    }

    /**
     * Like loadURL, this is handed to the FX thread.
     */
    public void reload() {
        EclipseThreadHelper.executeFXUI(new EclipseThreadWorker() {
            @Override
            protected Void run() {
                engine.reload();
                return null;
            }
        });
    }

    public String getWebLocation() {
        return engine.getLocation();
    }

    public Element getElementById(String Id) {
        return engine.getDocument().getElementById(Id);
    }

    /**
     * The listener is added directly rather than through a worker, and it is told the old and new
     * location on each navigation.
     */
    public void setUrlChangeListener(ChangeListener<String> changeListener) {
        engine.locationProperty().addListener(changeListener);
    }

    public void setStateChangeListener(final ChangeListener<State> stateListener) {
        EclipseThreadHelper.executeFXUI(new EclipseThreadWorker() {
            @Override
            protected Void run() {
                engine.getLoadWorker().stateProperty().addListener(stateListener);
                return null;
            }
        });
    }

    public void loadStringContent(final String content) {
        EclipseThreadHelper.executeFXUI(new EclipseThreadWorker() {
            @Override
            protected Void run() {
                engine.loadContent(content);
                return null;
            }
        });

    }

    /**
     * Exposes obj to page scripts as window.<javascriptName>. The member is set from a state
     * listener on every load that reaches SUCCEEDED, so it is attached again after each navigation
     * or reload. A page that finished loading before this listener was added gets the member only
     * on its next load.
     */
    public void setJavascriptUpcall(final String javascriptName, final Object obj) {
        EclipseThreadHelper.executeFXUI(new EclipseThreadWorker() {
            @Override
            protected Void run() {
                engine.getLoadWorker().stateProperty().addListener(new ChangeListener<State>() {
                    @Override
                    public void changed(ObservableValue observable, State oldState, State newState) {
                        if (newState == State.SUCCEEDED) {
                            JSObject script = (JSObject) engine.executeScript("window");
                            script.setMember(javascriptName, obj);
                        }
                    }
                });
                return null;
            }
        });
    }

    public void removeUrlChangeListener(ChangeListener<String> listener) {
        engine.locationProperty().removeListener(listener);
    }

    public void removeStateChangeListener(final ChangeListener<State> listener) {
        EclipseThreadHelper.executeFXUI(new EclipseThreadWorker() {
            @Override
            protected Void run() {
                engine.getLoadWorker().stateProperty().removeListener(listener);
                return null;
            }
        });
    }
}
