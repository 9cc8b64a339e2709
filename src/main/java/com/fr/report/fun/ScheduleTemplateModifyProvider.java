package com.fr.report.fun;

/**
 * A plug-in that changes the templates of scheduled tasks, named in report.xml by the tag
 * ScheduleTemplateModifyProvider; the report engine keeps the one read last.
 */
public interface ScheduleTemplateModifyProvider {
}
