package com.obnedor;

/**
 * Abstraction layer to allow the loading of eTerm programs.
 */
public interface EtermLoadable 
{

	/**
	 * Abstract describing that this can display the eTerm 
	 * program.
	 */
	public void loadProgram();



}
