/*
 * An empty ContentPane subclass that adds no fields or behavior of its own.
 */
package com.obnedor.release.versioncontrol;

import com.obnedor.ContentPane;

public class DeleteTest5 extends ContentPane {

}
