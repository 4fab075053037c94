package com.dorviza.core.predicate;

import com.barco.bg.core.server.bgtypes.BG_IHumanReadable;
import com.barco.bg.core.server.bgtypes.BG_IPackable;

import java.io.Serializable;
import java.lang.reflect.Constructor;

/**
 * Rules are also packable and human-readable. Call evaluate only when canEvaluate returns true;
 * otherwise it may throw BG_TCannotEvaluateException.
 */
abstract public class BG_IRule implements Serializable, BG_IPackable, BG_IHumanReadable {

	/**
	 * Creates a default rule
	 * @return
	 */
	static public BG_IRule createDefaultRule(Class<? extends BG_IRule> inRuleClass) {
		// Needs a public no-argument constructor. If it is missing, or construction throws, the
		// trace is printed and null is returned instead of an exception.
		Constructor<? extends BG_IRule> constructor = null;
		try {
			constructor = inRuleClass.getConstructor();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		if (constructor != null) {
			BG_IRule rule = null;
			try {
				rule = constructor.newInstance();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return rule;
		}
		return null;
	}

	/**
	 * Tests if the rule contains sufficient data to be evaluated
	 * @return boolean
	 */
	public abstract boolean canEvaluate();

	/**
	 * Evaluates the rule
	 * @param inObject Object to evaluate the rule against
	 * @return boolean true if evaluation is true, giving that the rules properties match the objects
	 * @exception BG_TCannotEvaluateException thrown if canEvaluate() returns false
	 */
	public abstract boolean evaluate(Object inObject);
}
