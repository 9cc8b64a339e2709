package com.fr.report.fun.impl;

import com.fr.report.fun.VerticalTextProcessor;

/**
 * The vertical text layout in use when no plug-in gives another.
 */
public class DefaultVerticalTextProcessor implements VerticalTextProcessor {
}
