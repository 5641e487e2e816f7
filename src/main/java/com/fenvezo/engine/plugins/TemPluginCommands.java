/*
 * Names four app commands: enable, disable, selective wipe, and silent uninstall of all.
 */
package com.fenvezo.engine.plugins;

public enum TemPluginCommands {
	COMMAND_ENABLE_APP,
	COMMAND_DISABLE_APP,
	COMMAND_SELECTIVELY_WIPE_APP,
	COMMAND_SILENTLY_UNINSTALL_ALL;
}
