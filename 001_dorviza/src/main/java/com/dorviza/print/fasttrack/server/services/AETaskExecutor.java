/*
 * Runs one task ticket for the task framework, either as local batchbrix sub-tasks or by handing
 * it to a remote task launcher bean. Execute first asks handleWithBrix for a merged sub-task
 * result. When none comes back, it looks up the launcher through JNDI with createBean, builds a
 * ServerContext and calls taskExecute reflectively. It then copies the answer ticket's outputs
 * into output contexts whose layout depends on the task name. The VMID kept in guid ties that call
 * to Cancel, which asks a second bean to cancel it before the task itself is cancelled.
 */
package com.dorviza.print.fasttrack.server.services;

import com.barco.bg.core.server.bgtypes.BG_TURL;
import com.barco.bg.core.server.taskwrapper.TW_ETaskCanceled;
import com.barco.bg.core.server.taskwrapper.TW_TTask;
import com.barco.bg.core.server.taskwrapper.TW_TTaskOutput;
import com.barco.bg.core.server.ticket.AT_TTicket;
import com.dorviza.print.fasttrack.server.interfaces.TaskError;
import com.dorviza.print.fasttrack.server.jobmodel.FastTrackContext;
import com.dorviza.print.fasttrack.server.jobmodel.ServerContext;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.rmi.NoSuchObjectException;
import java.rmi.dgc.VMID;
import java.util.Hashtable;
import java.util.Vector;

import javax.naming.CommunicationException;
import javax.naming.InitialContext;

import org.jboss.logging.Logger;

public class AETaskExecutor extends TW_TTask {
	private static Logger logger = Logger.getLogger(AETaskExecutor.class.getName());
	volatile Object guid;
	
	/**
	 * Returns the status of whichever path ran, or 3 when the delegation ends in a TaskError or an
	 * ordinary Exception.
	 */
	public int Execute(AT_TTicket aTicket) throws Exception {
		
		try {
			// Null unless the task is batchbrix.imp2ft with at least one .imp input; if
			// handleWithBrix fails again after its own retry, the exception is only logged and
			// control falls through to the remote path.
			AT_TTicket brixTicket = handleWithBrix(aTicket);
			if(brixTicket != null) {
				TW_TTaskOutput aInputOutput = new TW_TTaskOutput();
				// On this path the ticket's own inputs, not the sub-tasks' outputs, become this
				// task's outputs, and the status is the merged one built in handleWithBrixDo.
				Vector<BG_TURL> vInputs = aTicket.Inputs();
				
				print("INFO", "adding outputs");
				for (int i = 0; i < vInputs.size(); i++){
					aInputOutput.AddOutputFile(vInputs.elementAt(i));
				}
	    		
	    		AddTaskOutputContext(aInputOutput);
	    		return brixTicket.ExecutionStatus();
				
			}
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
		
		// Connect to AE
		print("INFO", "Looking up application server");
        Object oTaskLauncherHome = createBean("com.dorviza.print.fasttrack.server.session.task/TaskLauncherService/Home");

        Class RecordFactoryHomeClass = oTaskLauncherHome.getClass();
        // Resolved by exact parameter types; a failure here or in createBean leaves Execute
        // directly, because these lines lie before the try.
        Method mMethod = RecordFactoryHomeClass.getMethod("taskExecute", new Class[]{
	    	String.class,
	    	FastTrackContext.class,
	    	AT_TTicket.class,
	    	Object.class
	    });
		
		// A fresh VMID is stored before the invocation, so a Cancel from another thread, reading
		// the volatile field, names this same call.
		guid = new VMID();
		try {
	        Hashtable aParameters = aTicket.Parameters();
	        ServerContext aContext = new ServerContext(aTicket.JID());
	        // The context needs a job id or, failing that, the ticket's workflow id; with neither,
	        // the TaskError is caught below and the task ends with status 3.
	        if (aContext.getJobId()==null) {
	            if (aTicket.GetWFID() == null) throw new TaskError("No job or workflow context found");
	            aContext.setWFID(aTicket.GetWFID());                
	            }
	        aContext.setTicket(aTicket);
	        aContext.createSmartNameResolver(this);

	        String sTaskName = TaskName();
	        Vector<BG_TURL> originalInputs = null;
	        // For imp2wcr the input vector is kept and set back after the call, so the ticket
	        // holds that same vector afterwards whatever the call assigned.
	        if (sTaskName.equals("imp2wcr")) {
	        	originalInputs = aTicket.Inputs();
	        }
	        
			print("INFO", "Delegation task to task Bean.");
			AT_TTicket aAnswerTicket = null;
			// Arguments follow the parameter types resolved above; an exception inside the bean
			// arrives wrapped in InvocationTargetException.
			aAnswerTicket = (AT_TTicket)mMethod.invoke(oTaskLauncherHome, aContext.getShardId(), aContext, aTicket, guid);
	
			if (sTaskName.equals("imp2wcr")) {
	        	aTicket.SetInputs(originalInputs);
	        }
	        
	        
	        // These three tasks only copy the answer's outputs into one unnamed output context;
	        // parameters and results are left untouched.
	        if(sTaskName.equals("batchbrix.imp2ft") || sTaskName.equals("ADD2PROOFVIEW") || sTaskName.equals("imp2wcr")){
	        	// Bridge AT_TTicket outputs to outputs of this task
	        	TW_TTaskOutput aInputOutput = new TW_TTaskOutput();
	    		
	    		Vector<BG_TURL> vInputs = aAnswerTicket.Outputs();
	    		print("INFO", "bridging outputs for imp2ft from inputs");
	    		for (int i = 0; i < vInputs.size(); i++){
	    			aInputOutput.AddOutputFile(vInputs.elementAt(i));
	    		}
	    		AddTaskOutputContext(aInputOutput);
	        } else if (sTaskName.equals("assignpdfpages")) {
	        	// Outputs are split by extension, ignoring case: one whose Extension() is .page
	        	// goes to NonAssignedPages, any other to AssignedSlots. Both contexts are added
	        	// even when empty.
	        	TW_TTaskOutput aAssignedSlotsOutput = new TW_TTaskOutput("AssignedSlots");
	        	TW_TTaskOutput aNonAssignedPagesOutput = new TW_TTaskOutput("NonAssignedPages");

	        	Vector<BG_TURL> vOutputs = aAnswerTicket.Outputs();
	    		print("INFO", "bridging outputs for assignpdfpages from inputs");
	    		for (int i = 0; i < vOutputs.size(); i++){
	    			final BG_TURL branch = vOutputs.elementAt(i);
	    			if (branch.Extension().equalsIgnoreCase(".Page")) {
	    				aNonAssignedPagesOutput.AddOutputFile(branch);				
	    			} else {
	    				aAssignedSlotsOutput.AddOutputFile(branch);				
	    			}
	    		}
	    		
	    		AddTaskOutputContext(aAssignedSlotsOutput);
	    		AddTaskOutputContext(aNonAssignedPagesOutput);
	        	
	        	
	        } else {
	        	// Except for these four task names, the ticket's OUTPUTNAME and OUTPUTDIR are put
	        	// into its parameter table.
	        	if(!(sTaskName).equals("pdf2book") && !(sTaskName).equals("createrunlist") && !sTaskName.equals("jdf2fasttrack") && !sTaskName.equals("book2imposition")){
	    	        aParameters.put("OUTPUTNAME", aTicket.OutputName());
	    	        aParameters.put("OUTPUTDIR", aTicket.OutputDir());
	        	}
	        	
	        	// Bridge AT_TTicket outputs to outputs of this task
	        	TW_TTaskOutput aInputOutput = new TW_TTaskOutput();
	    		
	    		Vector<BG_TURL> vInputs = aAnswerTicket.Outputs();
	    		print("INFO", "bridging outputs from ticket");
	    		for (int i = 0; i < vInputs.size(); i++){
	    			aInputOutput.AddOutputFile(vInputs.elementAt(i));
	    		}
	    		AddTaskOutputContext(aInputOutput);
	    		
	    		
	    		
	    		// Only this default branch copies the remote results onto the incoming ticket.
	    		aTicket.SetResults(aAnswerTicket.Results());
	        }
			
			return aAnswerTicket.ExecutionStatus();
		} catch (InvocationTargetException e) {
			try {
				// Only a cause message starting with "[ERROR]" becomes status 3. Apart from the
				// cancel, every Exception thrown in this block, including one from a null cause
				// message, is caught below, and the original InvocationTargetException is rethrown.
				if(e.getCause().getMessage().matches(".*Transaction canceled.*")) {
					throw new TW_ETaskCanceled();
				} else if(e.getCause().getMessage().startsWith("[ERROR]")) {
                    print("ERROR", e.getCause().getMessage());
					logger.error(e.getMessage(), e);
					return 3;
				} else {
					if(e.getCause() instanceof Exception) {
						throw (Exception)e.getCause();
					} else {
						throw e;
					}
				}
			} catch (TW_ETaskCanceled ex) {
				throw ex;
			} catch (Exception ex) {
				throw e;
			}
		} catch (TaskError te) {
            print("ERROR", "Task ended with ERROR status.");
            try {
                if (te.hasParameter()) {
                    print("ERROR", te.getCause() != null ? te.getCause().getMessage() : te.getMessage(), te.getParameter());
                } else {
                    print("ERROR", te.getCause() != null ? te.getCause().getMessage() : te.getMessage());
                }
            } catch (Exception ex) {
                print("ERROR", "Error while printing task error");
            }
			return 3;
		} catch (ThreadDeath tv) {
			print("ERROR", "Thread stopped while executing task, reason:" + tv.getMessage());
			throw tv;
		} catch (Exception e) {
            print("ERROR", "Task failed with exception:");
            try {
                print("ERROR", e.getCause().getMessage());
                logger.error(e.getMessage(), e);
            } catch (Exception ex) {
                print("ERROR", "Error while printing exception");
            }
			return 3;
		}
	}
	
	@Override
	public void Cancel() {
		// Remote cancel is tried only after Execute has set guid; any failure of the lookup or
		// call is swallowed, so super.Cancel still runs.
		if (guid != null) {
			try {
				print("INFO", "Trying to cancel remote invocation");

				Object oSerializationHome = createBean("com.dorviza.print.fasttrack.server.session.warehouse/SerializationToolBoxService/Home");
				Method mMethod = oSerializationHome.getClass().getMethod("cancel", new Class[]{ Object.class });
				boolean b = (Boolean)mMethod.invoke(oSerializationHome, guid);
				print("INFO", "Cancel " + (b ? "" : "not ") + "succeeded");

			} catch (Exception e) {}
		}
		
		// Holds the same lock as print, so the framework's cancel cannot run between a print's
		// Canceled() call and its AddMessage.
		synchronized(this) {
			super.Cancel();
		}
	}


	/**
	 * Every message first goes through Canceled(); an exception from it or from AddMessage reaches
	 * the caller, which is why Execute's error handlers wrap their print calls.
	 */
	public synchronized void print(String level, String message, Object ... args) throws Exception {
		Canceled();
		AddMessage(level, message, args);
	}

	// Looks up an EJB home in JNDI and calls its create method reflectively
	private Object createBean(String name) throws Exception {
		InitialContext aGetToHome = new InitialContext();
		Object oHome = null;
		try {
			oHome = aGetToHome.lookup(name);
		} catch (CommunicationException e) {
			// Only a CommunicationException whose root cause is NoSuchObjectException gets a
			// second lookup on the same context; a second failure, or any other cause, is thrown.
			if(e.getRootCause() instanceof NoSuchObjectException) {
				oHome = aGetToHome.lookup(name);
			} else {
				throw e;
			}
		}

		Class HomeClass = oHome.getClass();
		// The home must offer a public create method with no arguments; its return value is the
		// bean the callers invoke.
		Method mMethod = HomeClass.getMethod("create", new Class[]{});

		return mMethod.invoke(oHome);
	}
	
	/**
	 * Runs the batchbrix attempt at most twice; the retry starts over and launches every .imp
	 * sub-task again, and a second failure goes to the caller.
	 */
	private AT_TTicket handleWithBrix(AT_TTicket ticket) throws Exception {
		try {
			return handleWithBrixDo(ticket);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			print("INFO", "Failed to add an imp file using batchbrix, retrying");
			return handleWithBrixDo(ticket);
		}
	}

	private AT_TTicket handleWithBrixDo(AT_TTicket ticket) throws Exception {
		AT_TTicket subTicket = null;
		// Launches one batchbrix.imp2ftv1 sub-task per .imp input, in input order, each with only
		// that file as input, priority 127 and this task's debug settings. Other inputs are
		// skipped, and null is returned when none match.
		if(ticket.TaskName().equalsIgnoreCase("batchbrix.imp2ft")) {
			for(BG_TURL input : (Vector<BG_TURL>) (Vector) ticket.Inputs()) {
				if(".imp".equalsIgnoreCase(input.Extension())) {
					print("INFO", "batchbrix.imp2ft executed on imp file, falling back to batchbrix.imp2ftv1");
					AT_TTicket subTicket2 = new AT_TTicket(ticket, true);
		    		Vector<BG_TURL> vInputs = new Vector<BG_TURL>();
		    		vInputs.add(input);
		    		subTicket2.SetInputs(vInputs);
					subTicket2.SetTaskName("batchbrix.imp2ftv1");
					subTicket2.SetPriority(127);
					subTicket2.SetDebugLevel(GetDebugLevel());
					subTicket2.SetDebugFlags(GetDebugFlags());
					// The first result becomes the merged ticket. Each later result raises the
					// merged status to the higher value and, unless that is now 3 or 4, appends
					// its outputs. Example: statuses 0, 2, 3 give merged 2 with two files'
					// outputs, then 3, and the loop stops without the third file's outputs.
					if(subTicket == null) {
						subTicket = LaunchSubTask(subTicket2, true);
					} else {
						AT_TTicket result = LaunchSubTask(subTicket2, true);
						if(result.ExecutionStatus() > subTicket.ExecutionStatus()) {
							subTicket.SetExecutionStatus(result.ExecutionStatus());
						}
						
						if(subTicket.ExecutionStatus() == 3 || subTicket.ExecutionStatus() == 4) {
							break;
						} else {
							subTicket.Outputs().addAll(result.Outputs());
						}
					}
				}
			}
			
			
		}
		return subTicket;
	}

	/**
	 * Same one-retry pattern as handleWithBrix, here for a PDFCOLOR sub-task; a second failure
	 * goes to the caller.
	 */
	public AT_TTicket handleWithPdfColor(AT_TTicket ticket) throws Exception {
		try {
			return handleWithPdfColorDo(ticket);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			print("INFO", "Failed to color map using PdfColor task, retrying");
			return handleWithPdfColorDo(ticket);
		}
	}

	private AT_TTicket handleWithPdfColorDo(AT_TTicket ticket) throws Exception {
		// Only the task name, priority 127 and the debug settings are set on the copy before
		// launch; the sub-task's result ticket is returned as is.
		AT_TTicket subTicket2 = new AT_TTicket(ticket, true);
		subTicket2.SetTaskName("PDFCOLOR");
		subTicket2.SetPriority(127);
		subTicket2.SetDebugLevel(GetDebugLevel());
		subTicket2.SetDebugFlags(GetDebugFlags());
		AT_TTicket subTicket = LaunchSubTask(subTicket2, true);
		
		return subTicket;
		
	}
	
}
