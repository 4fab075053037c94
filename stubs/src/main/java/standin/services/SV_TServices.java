// Stand-in for the platform host of the services the task panels and config editors reach over BGM: binds each once in this JVM.
package standin.services;

public final class SV_TServices
{
	private static SV_TBUCServer sBUC;
	private static SV_TCloudServer sCloud;
	private static SV_TCRDServer sCRD;
	private static SV_TDeviceServer sDevice;
	private static SV_TNDLServer sNDL;
	private static SV_TSend2AEServer sSend2AE;
	private static SV_TSAPServer sSAP;
	private static SV_TRunScriptServer sRunScript;
	private static SV_TWCRIntegrateServer sWCR;

	private SV_TServices() { }

	/** Binds BUCServer, CloudServer, CRDServer, DeviceServer, NDLServer, sendtoae, SAPServer, RUNSCRIPT, wcrintegrate, PDFFileInfoServer and WFETasks; later calls keep them. */
	public static synchronized void Start() throws Exception
	{
		if (sBUC != null)
			return;
		sBUC = new SV_TBUCServer();
		sCloud = new SV_TCloudServer();
		sCRD = new SV_TCRDServer();
		sDevice = new SV_TDeviceServer();
		sNDL = new SV_TNDLServer();
		sSend2AE = new SV_TSend2AEServer();
		sSAP = new SV_TSAPServer();
		sRunScript = new SV_TRunScriptServer();
		sWCR = new SV_TWCRIntegrateServer();
		new SV_TWMServer();
		new SV_TPDFFileInfoServer();
		new SV_TWFETasksServer();
	}

	public static SV_TBUCServer BUC() { return sBUC; }
	public static SV_TCloudServer Cloud() { return sCloud; }
	public static SV_TCRDServer CRD() { return sCRD; }
	public static SV_TDeviceServer Device() { return sDevice; }
	public static SV_TNDLServer NDL() { return sNDL; }
	public static SV_TSend2AEServer Send2AE() { return sSend2AE; }
	public static SV_TSAPServer SAP() { return sSAP; }
	public static SV_TRunScriptServer RunScript() { return sRunScript; }
	public static SV_TWCRIntegrateServer WCR() { return sWCR; }
}
