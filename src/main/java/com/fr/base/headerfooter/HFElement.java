package com.fr.base.headerfooter;

import com.fr.stable.xml.XMLable;

/**
 * One piece of a page header or footer (a text, a formula, a picture, the page number...).
 */
public interface HFElement extends XMLable {
}
