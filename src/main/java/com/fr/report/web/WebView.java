package com.fr.report.web;

/**
 * The settings of the analysis page ("view"): its toolbars and the listeners of its events.
 */
public class WebView extends WebContent {
}
