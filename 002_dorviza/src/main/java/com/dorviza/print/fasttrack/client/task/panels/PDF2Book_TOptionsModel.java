/*
 * Options model for the PDF2Book task, which reports the output section as disabled and public
 * parameters as allowed. TicketsToLaunch makes one ticket for the whole selection, and setOption
 * adds a property-change event to each write it performs.
 */
package com.dorviza.print.fasttrack.client.task.panels;

import com.barco.bg.core.server.bgtypes.BG_TFileInfo;
import com.barco.bg.core.server.ticket.AT_TTicket;
import com.barco.bg.core.server.ui.tgf.TGFS_ITaskLaunchOptionsModel;
import com.barco.bg.core.server.ui.tgf.TGF_TDefaultOptionsModel;

import java.util.Vector;

class PDF2Book_TOptionsModel extends TGF_TDefaultOptionsModel
{
	public PDF2Book_TOptionsModel()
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
		// Two files, for example, leave the template's Inputs vector holding their two URLs and
		// return a one-element array with the template. A null or empty array returns null.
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
     * Writes and fires only when Value is not the same object as the stored one, and otherwise
     * changes nothing and returns null. The old value is read first so listeners receive both
     * values.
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
