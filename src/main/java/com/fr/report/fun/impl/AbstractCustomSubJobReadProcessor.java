/*
 * Empty base that implementers of CustomSubJobReadProcessor can extend.
 */
package com.fr.report.fun.impl;

import com.fr.report.fun.CustomSubJobReadProcessor;

public abstract class AbstractCustomSubJobReadProcessor implements CustomSubJobReadProcessor {
}
