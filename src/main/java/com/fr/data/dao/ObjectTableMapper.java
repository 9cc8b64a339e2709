package com.fr.data.dao;

/**
 * A plug-in's mapping of its objects to database tables. Plug-ins name their implementations in
 * extra.xml (ObjectTableMapper tags); ExtraClassManager creates one of each and gives them back
 * through getObjectTableMappers().
 */
public interface ObjectTableMapper {
}
