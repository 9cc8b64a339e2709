package com.fr.base;

/**
 * A registry of the maps the server holds on disk, looked up by map name. Each kind of map
 * file (for example SVG maps) has its own registry.
 */
public interface MapHelper {

    /**
     * The map registered under a name.
     *
     * @param mapName the map's name
     * @return the map's attributes, or null when no map has that name
     */
    Object getMapAttr(String mapName);
}
