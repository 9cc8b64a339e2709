package com.fr.stable.script;

/**
 * Base of the name spaces. Subclasses answer {@link #getVariable(Object, CalculatorProvider)}.
 */
public abstract class AbstractNameSpace implements NameSpace {
}
