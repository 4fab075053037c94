// Stand-in for the platform's block reader of a log source (BG_ILogReader).
package com.barco.bg.core.server.ui.general;

import com.barco.bg.core.server.bgtypes.BG_TDataBlock;

public interface BG_ILogReader
{
    void SetSource(Object pSource);

    Integer GetSize() throws Exception;

    /** Bytes pBegin..pEnd, both inclusive. */
    BG_TDataBlock GetBlock(int pBegin, int pEnd) throws Exception;
}
