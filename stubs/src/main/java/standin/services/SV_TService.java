// Stand-in for the base of the platform's BGM services: binds a service under its name and answers each request with the public method of the same name.
package standin.services;

import com.barco.bg.core.server.bgmware.BGM_IHandler;
import com.barco.bg.core.server.bgmware.BGM_TServer;

import com.barco.bg.core.server.bgtypes.BG_IPackable;
import com.barco.bg.core.server.bgtypes.BG_THumanReadableInputStream;
import com.barco.bg.core.server.bgtypes.BG_TInputStream;
import com.barco.bg.core.server.bgtypes.BG_TOutputStream;
import com.barco.bg.core.server.eventbroker.EB_TSender;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Hashtable;

public abstract class SV_TService implements BGM_IHandler
{
	protected SV_TService(String pName)
	{
		new BGM_TServer(pName, this);
	}

	/** "M" names the method, "P1".."Pn" are its arguments (absent when null). */
	public Object Process(BGM_TServer pServer, Hashtable pRequest) throws Exception
	{
		String lName = (String) pRequest.get("M");
		int n = 0;
		for (Object lKey : pRequest.keySet())
			if (lKey.toString().matches("P\\d+"))
				n = Math.max(n, Integer.parseInt(lKey.toString().substring(1)));
		Method lMethod = null;
		for (Method m : getClass().getMethods())
			if (m.getName().equals(lName) && m.getDeclaringClass() != Object.class
				&& (lMethod == null || Math.abs(m.getParameterCount() - n) < Math.abs(lMethod.getParameterCount() - n)))
				lMethod = m;
		if (lMethod == null)
			throw new UnsupportedOperationException(getClass().getSimpleName() + " has no method " + lName);
		Object[] lArgs = new Object[lMethod.getParameterCount()];
		for (int i = 0; i < lArgs.length; i++)
			lArgs[i] = pRequest.get("P" + (i + 1));
		try {
			return lMethod.invoke(this, lArgs);
		} catch (InvocationTargetException e) {
			throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
		}
	}

	/** What the data file pFile beside the services holds, read in the platform's text form. */
	protected static Object Data(String pFile) throws Exception
	{
		try (InputStream lIn = SV_TService.class.getResourceAsStream(pFile)) {
			return new BG_THumanReadableInputStream(lIn).ReadObject();
		}
	}

	/** A packable of the client's class named, filled as unpacking the given fields in order fills it (what the wire hands the client). */
	protected static Object Unpack(String pClass, Object... pFields) throws Exception
	{
		ByteArrayOutputStream lBytes = new ByteArrayOutputStream();
		BG_TOutputStream lOut = new BG_TOutputStream(lBytes);
		for (Object f : pFields)
			lOut.WriteObject(f);
		BG_IPackable lObject = (BG_IPackable) Class.forName(pClass, true, Thread.currentThread().getContextClassLoader()).getConstructor().newInstance();
		lObject.BG_UnPack(new BG_TInputStream(new ByteArrayInputStream(lBytes.toByteArray())));
		return lObject;
	}

	/** Tells the event broker's listeners of a change: pPairs are key, value, key, value... */
	protected static void Broadcast(Object... pPairs)
	{
		Hashtable<Object, Object> lEvent = new Hashtable<Object, Object>();
		for (int i = 0; i + 1 < pPairs.length; i += 2)
			if (pPairs[i + 1] != null)
				lEvent.put(pPairs[i], pPairs[i + 1]);
		try {
			new EB_TSender("localhost").Broadcast(lEvent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
