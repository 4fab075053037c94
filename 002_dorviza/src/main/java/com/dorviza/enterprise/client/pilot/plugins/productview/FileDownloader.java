/*
 * Uploads local files and directories to a destination through an upload link from a proxy to the
 * host that Finder reports, while a modal dialog shows progress, and returns the files reported as
 * done. Upload builds the monitor dialog, passes it to the proxy when opening the link, and hands
 * the link to a FilePusher whose daemon thread pushes each top-level entry in turn. Status reaches
 * the monitor's update method as arrays, codes, Short counts and strings; update moves them onto
 * the event thread, records each finished file in the pusher and refreshes the dialog. Upload
 * blocks on the modal dialog, then cancels the pusher, collects the recorded files and disposes
 * the dialog. SetDestination must be called before Upload, since without a destination Upload does
 * nothing and returns null.
 */
package com.dorviza.enterprise.client.pilot.plugins.productview;

import com.barco.bg.core.server.Localization.Loc;
import com.barco.bg.core.server.bgtypes.BG_EException;
import com.barco.bg.core.server.bgtypes.BG_TURL;
import com.barco.bg.core.server.gen.Finder.Finder;
import com.barco.bg.core.server.notify.server.NTF_IUploadLink;
import com.barco.bg.core.server.notify.server.NTF_TProxy;
import com.barco.bg.core.server.ui.Message.Msg;
import com.barco.bg.core.server.ui.general.BGUtilities;
import com.barco.bg.core.server.ui.general.BG_TButton;
import com.barco.bg.core.server.ui.general.BG_TFree;
import com.barco.bg.core.server.ui.general.BG_TSwingUtilities;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import javax.swing.DefaultListModel;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

public class FileDownloader {

    private Window iOwner;
    private String iUserId;
    private BG_TURL iDestination; // destination folder
    /**
     * Created on first use by getProxy and then reused by every later Upload on this instance.
     */
    private NTF_TProxy iProxy;
    /**
     * Non-null only while an Upload runs or after StartMonitor; Upload's finally block disposes it
     * and clears it, so the next call builds a new dialog.
     */
    private FileUploadMonitor iMonitor; // viewComponent to show upload status


    public void SetUserId(String userId) {
        iUserId = userId;
    }

    public void SetDestination(BG_TURL destination) {
        iDestination = destination;
    }

    public FileDownloader(Window owner) {
        iOwner = owner;
    }

    /**
     * Builds a new modal monitor dialog and turns the owner's global busy state on; Upload calls
     * this itself when no monitor exists, and its finally block turns busy off again.
     */
    public void StartMonitor() {
        iMonitor = new FileUploadMonitor(iOwner);
        BGUtilities.setGlobalBusyOn(iOwner);
        BG_TSwingUtilities.setWindowLocationRelativeTo(iMonitor, null);
    }

    /**
     * Returns null when no destination is set, when the proxy cannot be created, or when an
     * exception ends the push sequence early. Otherwise it returns the files the monitor recorded
     * as uploaded, which can be fewer than requested after a cancel or errors. The call blocks
     * until the dialog is hidden.
     */
    public File[] Upload(File[] files) {
        File[] uploadedFiles = null;
        if (iDestination != null) {
            if (iMonitor == null) {
                StartMonitor();
            }
            NTF_TProxy upl = null;
            try {
                // A failure here is shown to the user but does not end the method: upl stays null,
                // no pusher is made, and the finally block still disposes the monitor.
                upl = getProxy();
            } catch (Exception e) {
                e.printStackTrace();
                String mesg = e.getMessage();
                if (mesg == null) {
                    mesg = e.toString();
                }
                Msg.error(iOwner, "upload.err.con", new Object[]{mesg});
            }
            try {
                FilePusher pusher = null;
                if (upl != null) {
                    // The monitor is handed to the link here; the pusher thread later reports to
                    // it through the link's GetMonitor().
                    NTF_IUploadLink uplLink = upl.GetUploadLink(iMonitor);
                    if (iUserId != null) {
                        uplLink.SetUserId(iUserId);
                    }
                    pusher = new FilePusher(uplLink);
                }
                if (pusher != null) {
                    iMonitor.setFilePusher(pusher);
                    // Shows the number of selected entries before the thread starts; in the
                    // compact layout the thread may later replace it with the recursive file
                    // count.
                    iMonitor.setNumberToUpload(files.length);
                    // Only the compact layout has a total label, so the recursive count is skipped
                    // for the list layout.
                    pusher.setNeedTotal(iMonitor.getNeedTotal());
                    // Returns at once; the pushing runs on the pusher's own daemon thread.
                    pusher.pushFiles(files, iDestination);
                    // False once the monitor has handled an unconnectable-service status, in which
                    // case the dialog is not shown and the pusher is cancelled straight away.
                    if (iMonitor.isOKToVisualize()) {
                        iMonitor.setVisible(true); // will stay here until OK is pushed
                    }
                    // Reached when the modal dialog is hidden by the Close button, the window's
                    // close box or Cancel in an error box. Stops the loop between entries if the
                    // thread is still running, and does nothing if the pusher was already
                    // cancelled.
                    pusher.cancel();
                    // Only files whose uploaded status has reached the monitor by now are
                    // included.
                    uploadedFiles = pusher.getPushedFiles();
                }
            } catch (Exception ioe) {
                ioe.printStackTrace();
            } finally {
                // Frees and disposes the dialog whether or not the upload succeeded, and clears
                // the field so a later Upload starts with a new one.
                if (iMonitor != null) {
                    BG_TFree.BGFree(iMonitor.getContentPane());
                    iMonitor.dispose();
                    iMonitor = null;
                }
                BGUtilities.setGlobalBusyOff(iOwner);
            }
        }
        return uploadedFiles;
    }

    /**
     * Lazily creates one proxy to the host reported by Finder and caches it; if the constructor
     * throws, the cache stays empty and the next call tries again.
     */
    private NTF_TProxy getProxy() throws Exception {
        if (iProxy == null) {
            iProxy = new NTF_TProxy(Finder.getHost());
        }
        return iProxy;
    }

    //--------------------------------------------------------------------------------------------------

    private static class FilePusher implements Runnable {
        /**
         * Set by cancel and read by the pusher thread before each top-level entry; once set it is
         * never cleared.
         */
        private boolean iCanceled = false;
        /**
         * When true, run first walks the inputs to count leaf files and reports that total to the
         * monitor.
         */
        private boolean iNeedTotal = false;
        private Thread iThread;
        private File[] iFiles;
        private BG_TURL iDest;
        /**
         * Cleared by run under this object's lock after closing, so cancel sees either an open
         * link or null.
         */
        private NTF_IUploadLink iUploadLink;
        // Files send up to now
        private List<File> iFilesPushed = new ArrayList<File>(200);

        private FilePusher(NTF_IUploadLink uploadLink) {
            iUploadLink = uploadLink;
        }

        public void setNeedTotal(boolean needTotal) {
            iNeedTotal = needTotal;
        }

        /**
         * Called by the monitor on the event thread for each file reported as uploaded; a file
         * reported twice is stored twice.
         */
        public void whenFilePushed(File file) {
            iFilesPushed.add(file);
        }

        public int getNumberOfPushedFiles() {
            return iFilesPushed.size();
        }

        /**
         * Copies the recorded list into a new array in the order the files were reported; an empty
         * list gives an empty array.
         */
        public File[] getPushedFiles() {
            File[] filesAll = new File[iFilesPushed.size()];
            for (int i = 0; i < filesAll.length; i++) {
                filesAll[i] = iFilesPushed.get(i);
            }
            return filesAll;
        }

        /**
         * Starts a new daemon thread for the batch, so a running upload does not keep the JVM
         * alive at exit; Upload calls this once per pusher.
         */
        public void pushFiles(File[] files, BG_TURL destination) {
            iFiles = files;
            iDest = destination;
            iThread = new Thread(this, "FilePusher");
            iThread.setDaemon(true);
            iThread.start();
        }

        public void run() {
            // Ok, let's start...
            int countTotal = 0;
            NTF_IUploadLink upl = iUploadLink;
            // Example: a plain file plus a directory holding two files and an empty subdirectory
            // count 1 + 2 + 0 = 3.
            if (iNeedTotal) {
                int fileCountTotal = 0;
                for (int i = 0; i < iFiles.length; i++) {
                    fileCountTotal += countFiles(iFiles[i]);
                }
                // Sent as a Short because the monitor treats a Short as the total, with -1
                // reserved for completion. Totals above the Short range are capped at its maximum.
                upl.GetMonitor().update(null, (short) Math.min(fileCountTotal, Short.MAX_VALUE));
            }
            // The cancel flag is checked only between top-level entries; stopping an entry already
            // inside PushFile depends on the Cancel call that cancel makes on the link.
            for (int i = 0; !iCanceled && i < iFiles.length; i++) {
                // PushFile's return values are summed for the summary message sent at the end.
                countTotal += upl.PushFile(iFiles[i], iDest);
            }
            // The value -1 tells the monitor the batch is finished, which switches its button to
            // Close; the summary string that follows is handled by the monitor's fallback branch.
            upl.GetMonitor().update(null, (short) -1);
            upl.GetMonitor().update(null, "Downloaded files:" + countTotal);
            // Closing and clearing the link share the lock with cancel, so cancel never calls
            // Cancel on a link after this block has closed it.
            synchronized (this) {
                upl.Close();
                iUploadLink = null;
            }
            iThread = null;
        }

        /**
         * Only the first call acts; later calls return at once.
         */
        public void cancel() {
            if (!iCanceled) {
                iCanceled = true;
                synchronized (this) {
                    if (iUploadLink != null) {
                        iUploadLink.Cancel();
                    }
                }

            }
        }

        /**
         * Counts leaf files below a path: a plain file counts 1 and a directory counts the sum of
         * its entries. An empty directory, or one whose listing returns null, counts 0.
         */
        private static int countFiles(File file) {
            int count = 1;
            if (file.isDirectory()) {
                File[] files = file.listFiles();
                count = 0;
                for (int i = 0; files != null && i < files.length; i++) {
                    count += countFiles(files[i]);
                }
            }
            return count;
        }
    }

    //--------------------------------------------------------------------------------------------------

    private static class FileUploadMonitor extends JDialog implements Observer {
        /**
         * Set only by build1; null in the compact layout, where update prints messages to standard
         * output instead.
         */
        private JList<String> iList;                                    // the viewComponent to show the status
        /**
         * Set only by build0, so each use in update is null-checked.
         */
        private JLabel iTotal, iCounter,iCurrentFile, iStatus;    // total and current indication in modus 0
        private FilePusher iFilePusher;                          // the FilePusher
        /**
         * Cleared when the service is unconnectable, so that Upload skips showing the dialog.
         */
        private boolean iOKtoVisualize = true;                          // true if a visualization is needed
        private BG_TButton iCancelButton;                                    // Button cancel / close

        /**
         * The button's action command picks the behaviour: "ca" cancels the pusher but leaves the
         * dialog open for the remaining status messages, and any other command hides the dialog,
         * which releases the blocked Upload call.
         */
        private class ActionHandler implements ActionListener {
            public void actionPerformed(ActionEvent ev) {
                if (ev.getActionCommand().equals("ca")) {
                    if (iFilePusher != null) {
                        iFilePusher.cancel();
                    }
                } else {
                    setVisible(false);
                }
            }
        }

        /**
         * Modal, so setVisible(true) in Upload blocks until the dialog is hidden; HIDE_ON_CLOSE
         * makes the close box hide it rather than dispose it, and Upload disposes it afterwards.
         */
        public FileUploadMonitor(Window owner) {
            super(owner);
            setModal(true);
            build();
            setDefaultCloseOperation(HIDE_ON_CLOSE);
        }

        public boolean isOKToVisualize() {
            return iOKtoVisualize;
        }

        public void setFilePusher(FilePusher pusher) {
            iFilePusher = pusher;
        }

        // mode can be "ca" or "cl"
        public void setMode(String mode) {
            iCancelButton.setActionCommand(mode);
            // Only "ca" gives the Cancel caption; any other mode gets Close.
            iCancelButton.setText(Loc.translate("applications.caption." + (mode.equals("ca") ? "CANCEL" : "CLOSE")));
        }

        /**
         * True only when build0 created the total label, which tells the pusher whether to count
         * files.
         */
        public boolean getNeedTotal() {
            return iTotal != null;
        }

        /**
         * Does nothing in the list layout.
         */
        public void setNumberToUpload(int count) {
            if (iTotal != null) {
                iTotal.setText(Loc.translate("download.cap.tot", count));
            }
        }

        // The layout
        private void build() {
            // The progress of individual files/dirs
            setTitle(Loc.translate("download.dlg.upl"));
            // Buttons
            iCancelButton = new BG_TButton(Loc.translate("applications.caption.CLOSE"));
            iCancelButton.addActionListener(new ActionHandler());
            setMode("ca"); // start in mode cancel

            JPanel cart;
            // The "upload.dlg" setting picks the layout and defaults to 0, which is the compact
            // one.
            if (BGUtilities.GetInteger("upload.dlg", 0) == 0) {
                // Single (not really) dialog
                cart = build0();
            } else {
                // Dialog contains progress of individual files
                cart = build1();
            }
            cart.setBorder(new EmptyBorder(6, 6, 6, 6));
            this.getContentPane().add(cart);
            // Pressing Enter triggers the Cancel or Close button, whichever mode it is in.
            this.getRootPane().setDefaultButton(iCancelButton);
            this.pack();
        }

        private JPanel build0() {
            JLabel lblState = new JLabel(Loc.translate("download.cap.upl"));
            iStatus = new JLabel(Loc.translate("download.cap.fil"));
            iCounter = new JLabel("  0");
            iTotal = new JLabel();
            // Initial text only; Upload replaces it with the number of selected entries before the
            // push starts.
            setNumberToUpload(200);
            iCurrentFile = new JLabel();

            // the panel with the number of dirs/files having been uploaded
            JPanel panNumbers = new JPanel(new GridBagLayout());
            GridBagConstraints gc = new GridBagConstraints();
            gc.gridy = 0;
            gc.insets.right = 2;
            gc.gridx = 0;
            panNumbers.add(lblState, gc);
            gc.gridx = 1;
            panNumbers.add(iCounter, gc);
            gc.weightx = 1.0;
            gc.fill = GridBagConstraints.HORIZONTAL;
            gc.gridx = 2;
            panNumbers.add(iTotal, gc);

            // the panel with the item that is being uploaded
            JPanel panItem = new JPanel(new GridBagLayout());
            GridBagConstraints gc1 = new GridBagConstraints();
            gc1.gridy = 0;
            gc1.insets.right = 2;
            gc1.gridx = 0;
            panItem.add(iStatus, gc1);
            gc1.weightx = 1.0;
            gc1.fill = GridBagConstraints.HORIZONTAL;
            gc1.gridx = 1;
            panItem.add(iCurrentFile, gc1);

            JPanel result = new JPanel(new GridBagLayout());
            result.setPreferredSize(new Dimension(400, 100));
            GridBagConstraints gc2 = new GridBagConstraints();
            gc2.gridx = 0;
            gc2.fill = GridBagConstraints.HORIZONTAL;
            gc2.weightx = 1.0;
            gc2.insets.bottom = 4;
            gc2.gridy = 0;
            result.add(panNumbers, gc2);
            gc2.gridy = 1;
            result.add(panItem, gc2);

            gc2.fill = GridBagConstraints.NONE;
            gc2.anchor = GridBagConstraints.EAST;
            gc2.insets.top = 4;
            gc2.gridy = 2;
            result.add(iCancelButton, gc2);

            return result;
        }

        private JPanel build1() {
            // List for messages
            iList = new JList<String>(new DefaultListModel());
            // Every change to the model scrolls the list to its newest line.
            iList.getModel().addListDataListener(new ListDataHandler());
            JScrollPane scrollPane = new JScrollPane(iList);
            scrollPane.setPreferredSize(new Dimension(400, 150));

            JPanel result = new JPanel(new GridBagLayout());
            GridBagConstraints gc = new GridBagConstraints();
            gc.gridx = 0;
            gc.weightx = 1.0;
            gc.weighty = 1.0;
            gc.fill = GridBagConstraints.BOTH;
            gc.gridy = 0;
            result.add(scrollPane, gc);

            gc.insets.top = 6;
            gc.insets.bottom = 6;
            gc.weightx = 0.0;
            gc.weighty = 0.0;
            gc.fill = GridBagConstraints.HORIZONTAL;
            gc.gridy = 1;
            result.add(new JSeparator(), gc);

            gc.anchor = GridBagConstraints.EAST;
            gc.fill = GridBagConstraints.NONE;
            gc.gridy = 2;
            result.add(iCancelButton, gc);

            return result;
        }

        // present an error box with a cancel button for the sender
        private void showError(String errMess) {
            // Any result other than Cancel, including closing the box, leaves the upload running.
            int retVal = JOptionPane.showOptionDialog(
                    FileUploadMonitor.this,
                    errMess, Loc.translate("applications.title.ERROR"),
                    JOptionPane.OK_CANCEL_OPTION, JOptionPane.ERROR_MESSAGE, null, null, null);
            if (retVal == JOptionPane.CANCEL_OPTION) {
                iFilePusher.cancel();
                this.setVisible(false);
            }
        }

        /**
         * Observer...
         */
        public void update(Observable o, Object arg) {
            // Status arrives from the pusher thread; off the event thread the call is re-posted
            // with invokeLater and handled again there, so the Swing access below happens on the
            // event thread.
            if (!SwingUtilities.isEventDispatchThread()) {
                final Observable obs = o;
                final Object value = arg;
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        update(obs, value);
                    }
                });
                return;
            }
            if (arg == null) {
                return;
            }
            DefaultListModel model = null;
            if (iList != null) {
                model = (DefaultListModel) iList.getModel();
            }
            // The array form is {status code, file, optional extra}; if the extra element is still
            // non-null after the branch, a recursive call at the end handles it.
            if (arg instanceof Object[]) {
                Object[] args = (Object[]) arg;
                Integer statusCode = (Integer) args[0];
                File file = (File) args[1];
                String mess;
                if (NTF_IUploadLink.sStateUploading.equals(statusCode)) {
                    if (model != null) {
                        model.addElement("Downloading file " + file.getName());
                    }
                    if (iCurrentFile != null) {
                        iCurrentFile.setText(file.getName());
                    }
                    if (iCounter != null) {
                        // Shows the position of the file now starting: with 3 files already
                        // recorded as uploaded, the counter reads 4.
                        iCounter.setText(String.valueOf(iFilePusher.getNumberOfPushedFiles() + 1));
                    }
                } else if (NTF_IUploadLink.sStateUploaded.equals(statusCode)) {
                    if (iFilePusher != null) {
                        // This is the only place files are recorded, so getPushedFiles returns
                        // exactly the files reported with this status.
                        iFilePusher.whenFilePushed(file);
                    }
                    // args[2] is appended as a text suffix and then cleared so it is not
                    // dispatched again below.
                    mess = "Downloaded file " + file.getName() + (String) args[2];
                    args[2] = null;
                    if (model != null) {
                        model.addElement(mess);
                    } else {
                        System.out.println(mess);
                    }
                    if (iCurrentFile != null) {
                        iCurrentFile.setText("");
                    }
                } else if (NTF_IUploadLink.sStateDirUploading.equals(statusCode)) {
                    mess = "Downloading directory " + file.getName();
                    args[2] = null;
                    if (model != null) {
                        model.addElement(mess);
                    } else {
                        System.out.println(mess);
                    }
                } else if (NTF_IUploadLink.sStateDirUploaded.equals(statusCode)) {
                    mess = "Downloaded directory " + file.getName();
                    args[2] = null;
                    if (model != null) {
                        model.addElement(mess);
                    } else {
                        System.out.println(mess);
                    }
                } else if (NTF_IUploadLink.sStateMkdired.equals(statusCode)) {
                    mess = "Mirrored empty directory " + file.getName();
                    args[2] = null;
                    if (model != null) {
                        model.addElement(mess);
                    } else {
                        System.out.println(mess);
                    }
                    if (iCurrentFile != null) {
                        iCurrentFile.setText("");
                    }
                } else if (NTF_IUploadLink.sErrUplSrvExc.equals(statusCode)) {
                    String cause = Loc.translate("upload.err.srv");
                    // Unlike the state branches, args[2] is not cleared here, so it is also passed
                    // to update again below.
                    if (args.length >= 3 && args[2] instanceof BG_EException) {
                        cause = ((BG_EException) args[2]).getMessage();
                    }
                    mess = Loc.translate("upload.err.fil", file.getName(), cause);
                    if (model != null) {
                        model.addElement(mess);
                    } else {
                        System.out.println(mess);
                    }
                    showError(mess);
                } else if (NTF_IUploadLink.sErrUplNoLock.equals(statusCode)) {
                    mess = Loc.translate("upload.err.fil", file.getName(), Loc.translate("upload.err.nolock"));
                    if (model != null) {
                        model.addElement(mess);
                    } else {
                        System.out.println(mess);
                    }
                    showError(mess);
                } else if (NTF_IUploadLink.sErrSourceUnAccessible.equals(statusCode)) {
                    mess = Loc.translate("upload.err.ign", file.getName(), Loc.translate("upload.err.nonexist"));
                    if (model != null) {
                        model.addElement(mess);
                    } else {
                        System.out.println(mess);
                    }
                    showError(mess);
                } else if (NTF_IUploadLink.sErrUploading.equals(statusCode)) {
                    // The upload fails ...
                    mess = "Download failed ";
                    if (file != null) {
                        mess += file.getName();
                    }
                    if (model != null) {
                        model.addElement(mess);
                    } else {
                        System.out.println(mess);
                    }
                    showError(mess);
                } else if (NTF_IUploadLink.sErrClosing.equals(statusCode)) {
                    // Normally, the close can go fine ... So no alarm needed
                    mess = "Closing upload link failed.";
                    if (model != null) {
                        model.addElement(mess);
                    } else {
                        System.out.println(mess);
                    }
                } else if (NTF_IUploadLink.sErrUnConnectable.equals(statusCode)) {
                    mess = "Upload Service unavailable";
                    if (args.length >= 3 && args[2] != null && args[2] instanceof Exception) {
                        mess = ((Exception) args[2]).getMessage();
                    }
                    // Stops Upload from showing the dialog, hides it if it is already shown, and
                    // reports the failure in a separate message; a non-null exception in args[2]
                    // is also passed to the Throwable branch below.
                    iOKtoVisualize = false;
                    setVisible(false);
                    Msg.error(this, "upload.err.con", new Object[]{mess});
                }
                // Handles any extra element that a branch above did not clear by dispatching it
                // through update on its own type.
                if (args.length >= 3 && args[2] != null) {
                    update(o, args[2]);
                }
            } else if (arg instanceof Throwable) {
                ((Throwable) arg).printStackTrace();
                if (model != null) {
                    model.addElement(((Throwable) arg).getMessage());
                }
            } else if (arg instanceof Integer) {
                Integer statusCode = (Integer) arg;
                String message = "";
                // Unknown codes leave the message empty, and the empty line is still added.
                if (NTF_IUploadLink.sStateConnected.equals(statusCode)) {
                    message = "Link for uploading established.";
                } else if (NTF_IUploadLink.sStateClosing.equals(statusCode)) {
                    message = "Closing link for uploading ...";
                } else if (NTF_IUploadLink.sStateClosed.equals(statusCode)) {
                    message = "Link for uploading closed.";
                } else if (NTF_IUploadLink.sStateCompleted.equals(statusCode)) {
                    message = "Uploading completed.";
                } else if (NTF_IUploadLink.sErrIsClosed.equals(statusCode)) {
                    message = "Upload link is already closed.";
                }
                if (model != null) {
                    model.addElement(message);
                } else {
                    System.out.println(message);
                }
            } else if (arg instanceof Short) {
                // Short values carry counts from the pusher: -1 marks completion and any other
                // value is the total to show.
                int count = ((Short) arg).intValue();
                if (count == -1) {
                    // Switches the button to Close, so the next press hides the dialog instead of
                    // cancelling.
                    setMode("cl");
                    if (iStatus != null) {
                        iStatus.setText(Loc.translate("download.cap.compl"));
                    }
                } else {
                    setNumberToUpload(count);
                }
            } else {
                // Plain strings such as the pusher's final summary end up here.
                if (model != null) {
                    model.addElement(arg.toString());
                } else {
                    System.out.println(arg.toString());
                }
            }
        }


        /**
         * Any change to the list model scrolls the list to its last line.
         */
        private class ListDataHandler implements ListDataListener, Runnable {
            public void contentsChanged(ListDataEvent e) {
                toLastLine();
            }

            public void intervalAdded(ListDataEvent e) {
                toLastLine();
            }

            public void intervalRemoved(ListDataEvent e) {
                toLastLine();
            }

            private void toLastLine() {
                // Runs the scroll in a later turn of the event thread, after the current model
                // change has been delivered.
                SwingUtilities.invokeLater(this);
            }

            public void run() {
                // An empty list is left as it is.
                int theSize = iList.getModel().getSize();
                if (theSize > 0) {
                    iList.ensureIndexIsVisible(theSize - 1);
                }
            }
        }
    }

    //--------------------------------------------------------------------------------------------------

}
