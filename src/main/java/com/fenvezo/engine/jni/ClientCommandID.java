/*
 * Gives each client command a fixed numeric id, returned by value(). The ids do not follow
 * declaration order: c_DownloadCRCPing is declared tenth but carries 21. Code that needs the id
 * must therefore use value(), not ordinal().
 */
package com.fenvezo.engine.jni;

public enum ClientCommandID {
    c_None(0),
    c_Gather(1),
    c_GatherAction(2),
    c_Refresh(3),
    c_ForceRefresh(4),
    c_QuickForceRefresh(5),
    c_GatherNow(6),
    c_Register(7),
    c_DownloadPing(8),
    c_DownloadCRCPing(21),
    c_GatherHash(9),
    c_ForceRefreshHash(10),
    c_ResendReport(12),
    c_GatherActionMV(13),
    c_ForceRefreshMV(14),
    c_QuickForceRefreshMV(15),
    c_GatherHashMV(16),
    c_ForceRefreshHashMV(17),
    c_GatherHASite(19),
    c_WakeFromDeepSleep(22),
    c_WakeOnLanForward(20),
    c_FirstUnknownCommand(23),
    c_RestartFast(24),


    // Marks the last command ID before the MV commands
    c_LastPreMVCommand(12);

    private int id;

    /**
     * The id is assigned once here and has no setter.
     */
    ClientCommandID(int id) { this.id = id; }

    public int value() { return id; }
}
