package com.dorviza.server.load.utl;

import com.barco.bg.core.server.bgtypes.BG_TDataBlock;
import com.barco.bg.core.server.ui.general.BG_ILogReader;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Simple file reader implementing BG_ILogReader.
 */
class LD_TFileReader implements BG_ILogReader {

	private static final Integer sNul = Integer.valueOf(0);
	
	private File iSource;
	private Integer iSourceLength;
	private RandomAccessFile iSourceRAF;
	
	@Override
	public void SetSource(Object aSource) {
		if (iSourceRAF != null) {
			try {
				iSourceRAF.close();
			} catch (IOException e) {
				// ignore, the handle is dropped either way
			}
			iSourceRAF = null;
		}
		iSource = (File)aSource;
		if (iSource != null) {
			// The size is taken once here, so later growth of the file is not seen. Lengths above
			// Integer.MAX_VALUE overflow the int cast.
			iSourceLength = Integer.valueOf((int)iSource.length());
		}
	}
	
	@Override
	public Integer GetSize() throws Exception {
		// Returns 0 when no source has been set.
		return iSourceLength != null ? iSourceLength : sNul;
	}
	
	@Override
	public BG_TDataBlock GetBlock(int aB, int aE) throws Exception {
		if (iSourceRAF == null && iSource != null) {
			// Opened lazily on the first block request. "r" opens the file read-only and
			// throws if it does not exist.
			iSourceRAF = new RandomAccessFile(iSource, "r");
		}
		byte[] block = ReadBlock(aB, aE);
		return new BG_TDataBlock(block);
	}
	
	
    synchronized byte[] ReadBlock(int aB, int aE) throws Exception {
    	// This is reached when GetBlock is called with no source set.
    	if (iSourceRAF == null) throw new Exception("closed!");
    	// aE is inclusive, so aB=10 and aE=19 read 10 bytes. aE below aB-1 gives a negative array
    	// size and throws.
    	byte[] data = new byte[aE - aB + 1];
    	iSourceRAF.seek((long)aB);
    	ReadBytes(data, data.length);
    	return data;
    }
    
    // Fills the rest of the buffer with '?' when the end of file is reached early
    private boolean ReadBytes(byte[] aData, int aN) throws Exception {
        int length = 0;
        int m = 0;
        while (length < aN) {
        	m = iSourceRAF.read(aData, length, aN - length);
            if (m >= 0) {
                length += m;
            } else {
            	// A short read at end of file is padded; for a 15-byte file, reading 10..19 gives
            	// 5 real bytes followed by 5 '?'. ReadBlock ignores the false return.
            	for (int i = length; i < aData.length; i++) {
            		aData[i] = '?';
            	}
                return false;
            }
        }
        return true;
    }


}
