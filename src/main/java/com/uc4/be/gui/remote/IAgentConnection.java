package com.uc4.be.gui.remote;

/**
 * An {@link IAgentConnection} is used to provide a connection to an agent
 * on which commands are executed.
 * 
 */
public interface IAgentConnection {

	//----- Public Methods -----

	/**
	 * Execute the given command on the agent, with the given arguments.
	 * 
	 * @param command
	 * @param args
	 * @return the command result
	 * @throws CITGuiException
	 */
	public Object execute (String command, Object[] args) throws CITGuiException;

}
