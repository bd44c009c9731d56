/*
 * Routes EclipseThreadResultsWorker instances to the Swing event dispatch thread, the JavaFX
 * application thread, the ApplicationThreadPool or a content pane's task manager, and classifies
 * the calling thread. Every handoff wraps the worker in an EclipseThreadWrapper first. The
 * non-Later UI variants instead call execute() directly when the caller is already on the target
 * thread, so the worker finishes before they return. The Later variants always queue, even from
 * the target thread.
 */
package com.obnedor.threading;

import com.obnedor.ContentPane;
import com.obnedor.fx.OverZealousRepaintManager;
import com.intuit.dms.client.uif.threading.ApplicationThreadPool;

import java.awt.Component;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.stage.Stage;

import javax.swing.SwingUtilities;

public class EclipseThreadHelper {
	
	/**
	 * Example: called from the event dispatch thread, the worker runs inline and its result is set
	 * on return; called from any other thread, it is queued and this returns at once.
	 */
	public static void executeSwingUI(EclipseThreadResultsWorker<?> worker) {
		if (isThreadForSwingUI()) {
			worker.execute();
		} else {
			EclipseThreadWrapper wrapper = new EclipseThreadWrapper(worker);
			SwingUtilities.invokeLater(wrapper);
		}
	}
	
	public static void executeSwingUILater(EclipseThreadResultsWorker<?> worker) {
		EclipseThreadWrapper wrapper = new EclipseThreadWrapper(worker);
		SwingUtilities.invokeLater(wrapper);
	}
	
	public static void executeFXUI(EclipseThreadResultsWorker<?> worker) {
		if (isThreadForFXUI()) {
			worker.execute();
		} else {
			EclipseThreadWrapper wrapper = new EclipseThreadWrapper(worker);
			Platform.runLater(wrapper);
		}
	}
	
	public static void executeFXUILater(EclipseThreadResultsWorker<?> worker) {
		EclipseThreadWrapper wrapper = new EclipseThreadWrapper(worker);
		Platform.runLater(wrapper);
	}
	
	public static void executeWithoutUI(EclipseThreadResultsWorker<?> worker) {
		EclipseThreadWrapper wrapper = new EclipseThreadWrapper(worker);
		ApplicationThreadPool.submit(wrapper);
	}
	
	/**
	 * The pane's task manager decides where and when the wrapper runs.
	 */
	public static void executeContentPaneWorker(
			ContentPane contentPane, EclipseThreadResultsWorker<?> worker) {
		EclipseThreadWrapper wrapper = new EclipseThreadWrapper(worker);
		contentPane.getTaskManager().submitTask(wrapper);
	}
	
	/**
	 * @return true if the current thread is the Swing event dispatch thread
	 */
	public static boolean isThreadForSwingUI() {
		return SwingUtilities.isEventDispatchThread();
	}
	public static boolean isThreadForFXUI() {
		return Platform.isFxApplicationThread();
	}
	public static boolean isThreadForNonUI() {
		return !isThreadForSwingUI() && !isThreadForFXUI();
	}
	
	public static boolean isThreadForUI() {
		return isThreadForSwingUI() || isThreadForFXUI();
	}
	
	/**
	 * Swing is tested first, so a thread that reports as both the Swing and the FX thread is
	 * classed as Swing.
	 */
	public static ThreadType getThreadType() {
		if (isThreadForSwingUI())
			return ThreadType.Swing;
		if (isThreadForFXUI())
			return ThreadType.FX;
		return ThreadType.NonUI;
	}
	
	/**
	 * Only the constant for a toolkit's own thread allows that toolkit's UI; NonUI allows neither.
	 */
	public enum ThreadType {
		Swing {
			public boolean isSwingUIAllowed() {
				return true;
			}
			public boolean isFXUIAllowed() {
				return false;
			}
		},
		FX {
			public boolean isSwingUIAllowed() {
				return false;
			}
			public boolean isFXUIAllowed() {
				return true;
			}
		},
		NonUI {
			public boolean isSwingUIAllowed() {
				return false;
			}
			public boolean isFXUIAllowed() {
				return false;
			}
		};
		public abstract boolean isSwingUIAllowed();
		public abstract boolean isFXUIAllowed();
	}
	
	public static void threadsafeEnable(final Component component, final boolean enabled) {
		EclipseThreadWorker doRun = new EclipseThreadWorker() {
			public Void run() {
				component.setEnabled(enabled);
				return null;
			}
		};
		executeSwingUI(doRun);
	}

	/**
	 * Unlike the Component overload, this always queues on the FX thread, even when called from
	 * it, and maps enabled onto the inverse taken by setDisable.
	 */
	public static void threadsafeEnable(final Node component, final boolean enabled) {
		EclipseThreadWorker doRun = new EclipseThreadWorker() {
			public Void run() {
				component.setDisable(!enabled);
				return null;
			}
		};
		executeFXUILater(doRun);
	}
	
	public static void repaintUntoClose(Component component, Stage stage) {
		OverZealousRepaintManager.manage(component, stage);
	}

	public static EclipseThreadService executeServiceThread(EclipseThreadTask task) {
		throw new IllegalAccessError("Eclipse Services broke in Java 8u20...do not use until problem is found!");
	}
	
	private static ExecutorService getExecutorService() {
		return eclipseExecutorService;
	}
	
	private static final ExecutorService eclipseExecutorService 
			= Executors.newFixedThreadPool(2, new EclipseServiceThreadFactory());
	
	/**
	 * The counter is static, so thread names follow one sequence across every factory instance:
	 * EclipseServiceThread-1, EclipseServiceThread-2 and so on.
	 */
	private static class EclipseServiceThreadFactory implements ThreadFactory {

		static final AtomicInteger poolNumber = new AtomicInteger(1);
		
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, "EclipseServiceThread-" + poolNumber.getAndIncrement());
			return thread;
		}
		
	}
	
}
