package com.fr.report.web;

/**
 * The settings of the fill-in page ("write"): its toolbars and the listeners of its events.
 */
public class WebWrite extends WebContent {
}
