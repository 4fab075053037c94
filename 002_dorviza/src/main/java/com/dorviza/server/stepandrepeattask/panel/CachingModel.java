/*
 * Buffers option writes in a hashtable in front of a wrapped TGF_IOptions, so a set of edits can
 * be applied together or thrown away. Reads prefer a buffered value and otherwise fall back to the
 * wrapped model. commit pushes every buffered entry to the wrapped model and then empties the
 * buffer, while clear empties it without writing anything. Because the buffer is a Hashtable, a
 * null id or value makes setOption throw NullPointerException.
 */
package com.dorviza.server.stepandrepeattask.panel;

import com.barco.bg.core.server.ui.tgf.TGFS_TPublicParametersModel;
import com.barco.bg.core.server.ui.tgf.TGF_IOptions;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

class CachingModel implements TGF_IOptions {
	private TGF_IOptions iModel;
	private Hashtable<String, Object> iCache;
	
	public CachingModel(TGF_IOptions aModel) {
		iModel = aModel;
		iCache = new Hashtable<String, Object>();
	}
	
	public void commit() {
		Iterator<Map.Entry<String, Object>> it = iCache.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<String, Object> entry = it.next();
			iModel.setOption(entry.getKey(), entry.getValue());
		}
		// Emptying the buffer after pushing makes later reads go straight to the wrapped model
		// again.
		clear();
	}
	
	public void clear() {
		iCache.clear();
	}
	
	@Override
	public Object setOption(String aId, Object aValue) {
		Object old;
		// The returned old value is the previous effective value: the earlier buffered value if
		// this id was already edited, otherwise the wrapped model's current value.
		if (iCache.containsKey(aId)) {
			old = iCache.put(aId, aValue);
		}
		else {
			old = iModel.getOption(aId);
			iCache.put(aId, aValue);
		}
		return old;
	}

	@Override
	public Object getOption(String aId) {
		if (iCache.containsKey(aId)) {
			return iCache.get(aId);
		}
		else {
			return iModel.getOption(aId);
		}
	}

	@Override
	public TGFS_TPublicParametersModel getPublicParametersModel() {
		return iModel.getPublicParametersModel();
	}
}
