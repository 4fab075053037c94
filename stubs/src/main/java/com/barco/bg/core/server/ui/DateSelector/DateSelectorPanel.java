// Stand-in for the platform's date and time selector (DateSelectorPanel): a spinner over a date model.
package com.barco.bg.core.server.ui.DateSelector;

import java.awt.BorderLayout;
import java.util.Calendar;
import java.util.Date;

import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerDateModel;

public class DateSelectorPanel extends JPanel
{
    private SpinnerDateModel iModel = new SpinnerDateModel(new Date(), null, null, Calendar.MINUTE);

    public DateSelectorPanel()
    {
        super(new BorderLayout());
        JSpinner spinner = new JSpinner(iModel);
        spinner.setEditor(new JSpinner.DateEditor(spinner, "yyyy-MM-dd HH:mm"));
        add(spinner, BorderLayout.CENTER);
    }

    public Date getDate()
    {
        return iModel.getDate();
    }

    public void setDate(Date pDate)
    {
        iModel.setValue(pDate);
    }
}
