/*
 * Options model for the JDF2FastTrack task. It reports the output section as disabled and public
 * parameters as allowed. It gathers every input file into a single ticket and wraps setOption so
 * that each real change also fires a property-change event.
 */
package com.dorviza.print.fasttrack.client.task.panels;

import com.barco.bg.core.server.bgtypes.BG_TFileInfo;
import com.barco.bg.core.server.ticket.AT_TTicket;
import com.barco.bg.core.server.ui.tgf.TGFS_ITaskLaunchOptionsModel;
import com.barco.bg.core.server.ui.tgf.TGF_TDefaultOptionsModel;

import java.util.Vector;

class JDF2FastTrack_TOptionsModel extends TGF_TDefaultOptionsModel
{
	public JDF2FastTrack_TOptionsModel()
	{
	}

	public boolean IsOutputSectionDisabled()
	{
		return true;
	}
    public boolean getAllowPublicParameters()
    {
        return true;
    }

    public AT_TTicket[] TicketsToLaunch(BG_TFileInfo[] InputFiles, AT_TTicket TaskTemplate, TGFS_ITaskLaunchOptionsModel Options)
	{
		// Null or empty input gives null instead of a ticket array. Otherwise the template's
		// Inputs vector is cleared and refilled with one URL per file, in order, and the template
		// is returned as the only ticket.
		if (InputFiles == null || InputFiles.length < 1)
            return null;
                    
		AT_TTicket[] result = new AT_TTicket[1];
        result[0] = TaskTemplate;
        
		Vector file_names = TaskTemplate.Inputs();
        file_names.removeAllElements();

		int files_count = InputFiles.length;
		file_names.ensureCapacity(files_count);
        for (int fx = 0; fx < files_count; ++fx)
        {
            file_names.addElement(InputFiles[fx].GetURL());
        }
        
		return result;
	}

    public void update()
    {
        makeValidTicket();
    }

    private void makeValidTicket()
    {
    }

    public Object getOption(String Key)
    {
        return super.getOption(Key);
    }

    /**
     * The stored value is fetched before the write so the event carries both old and new values.
     * The test compares references, so passing the very same object skips the write and the event
     * and returns null, while an equal but distinct String is written and reported.
     */
    public Object setOption(String Key, Object Value)
    {
        Object result = null;
        
        Object oldValue = getOptions().get(Key);
        if (oldValue != Value)
        {
            result = super.setOption(Key, Value);
            firePropertyChange(Key, oldValue, Value);
        }

        return result;
    }
}
