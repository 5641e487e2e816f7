/*
 * Checks whether the ls, chmod and mount commands exist and runs them with arguments. init must
 * come before haveCommand or runCommand, because both read the static cache it creates. Each check
 * runs the bare command once and caches found or missing, so later checks start no process.
 * runCommand runs any command that has a cache entry, even one cached as missing, and returns its
 * exit code.
 */
package com.fenvezo.engine.lib;

import java.io.InputStream;
import java.util.HashMap;

public class CommandLineTools {
	public enum SupportedCommands {
		LS("ls"),
		CHMOD("chmod"),
		MOUNT("mount")
		;
		private String command;
		private SupportedCommands(String command) {
			this.command = command;
		}
		public String command(){
			return command;
		}
	}
	private static HashMap<SupportedCommands, Boolean> knownCommands;
	
	public static void init() {
		if (knownCommands == null) {
			knownCommands = new HashMap<SupportedCommands, Boolean>();
			haveCommand(SupportedCommands.LS);
			haveCommand(SupportedCommands.CHMOD);
			haveCommand(SupportedCommands.MOUNT);
		}
	}
	
	public static boolean haveCommand(SupportedCommands command) {
		boolean result=true;
		if (knownCommands.containsKey(command))
			result=knownCommands.get(command);
		else
			try {
			  Process process=Runtime.getRuntime().exec(new String[] { command.command() });
			  int exitVal=process.waitFor();
			  // exit code 127 means the command was not found
			  if (exitVal==127) {
				  result=false;
			      knownCommands.put(command, false);
			  }
			  else {
				  result=true;
				  knownCommands.put(command, true);
			  }
			}
			catch (Exception e) {
				// Failing to start counts as missing, and that answer is cached too.
				result=false;
				knownCommands.put(command, false);
			}
		return result;
	}
	public static int runCommand(SupportedCommands command, String... args){
		// Stays -1 when the command has no cache entry or when starting, reading or waiting
		// throws.
		int resultValue=-1;
		if (knownCommands.containsKey(command)) {
			// For example, runCommand(CHMOD, "755", "f") builds [chmod, 755, f], and a null args
			// array gives just [chmod].
			int len=1;
			if (args !=null)
				len+=args.length;
			String[] cmdArgs=new String[len];
			
			cmdArgs[0]=command.command();
			if (args!=null)
				System.arraycopy(args, 0, cmdArgs, 1, args.length);
			try {
				// Merging stderr into stdout lets a single read loop drain both.
				Process process=new ProcessBuilder(cmdArgs).redirectErrorStream(true).start();
				InputStream in=process.getInputStream();
				byte[] buf=new byte[4096];
				while (in.read(buf)!=-1) {
					// output is read and discarded so the child never blocks on a full pipe
				}
				in.close();
				resultValue=process.waitFor();
			}
			catch (Exception e){
				
			}
		}
		return resultValue;
	}
}
