package com.fr.stable.web;

/**
 * A thing the server shows on the web (a report template, a chart, ...): a request that names one
 * gets a new session for it.
 */
public interface Weblet {
}
