/*
 * Keeps one shared registry of SVG maps, with each category's list of map names, each map name's
 * MapSvgAttr, and a second name-to-attr map for pending maps. getInstance creates the singleton on
 * first use and loads maps: it clears the registry, then parses every SVG file from the default
 * folder and then from the user-defined folder, filing each map under the mapType and mapName on
 * its root element. All three maps are static, so every instance reads and changes the same data.
 * An environment-change listener clears the singleton reference, so the next getInstance reloads
 * everything from disk.
 */
package com.fr.chart.base;

import com.fr.base.FRContext;
import com.fr.base.MapHelper;
import com.fr.general.GeneralContext;
import com.fr.general.Inter;
import com.fr.stable.EnvChangedListener;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.apache.batik.dom.svg.SAXSVGDocumentFactory;
import org.apache.batik.util.XMLResourceDescriptor;
import org.w3c.dom.svg.SVGDocument;
import org.w3c.dom.svg.SVGSVGElement;

public class MapSvgXMLHelper implements MapHelper{
	
	/**
	 * Resolved once, when the class loads; serves both as the category for maps with no mapType
	 * and as the prefix of generated names.
	 */
	public static final String MAP_CATEGORY_CUSTOMER = Inter.getLocText("FR-Chart-Custom_Map");
	/**
	 * Static and never cleared by reset or a reload, so generated names keep counting up across
	 * reloads instead of starting again at 0.
	 */
	public static int customIndex = 0;
	
	public static MapSvgXMLHelper mapSvgXMLHelper = null;
	
	/**
	 * Set after the first load; envChanged does not clear it, so it stays true after an
	 * environment change.
	 */
	private static boolean isMapLoaded = false;
	
	//利用平台上的envChanged()接口来实现存放地图信息的单例对象的复位与地图信息的更新
	// 地图类型(中国,亚洲等)和所拥有的图Name列表
	private static HashMap<Object, List> cateMaps = new HashMap<Object, List>();
	// 存储地图名和Svg文件映射
	private static HashMap<String, MapSvgAttr> mapAttrsMap = new HashMap<String, MapSvgAttr>();
	// 临时HashMap
	private static HashMap<String, MapSvgAttr> newAttrsMap = new HashMap<String, MapSvgAttr>();
	
	static {
		// Registered once, when the class is initialized.
		GeneralContext.addEnvChangedListener(new EnvChangedListener() {
			public void envChanged() {
				MapSvgXMLHelper.envChanged();
			}
		});
	}
	
	/**
	 * A null reference means the maps must be read again; that happens on first use and after each
	 * environment change.
	 */
	public synchronized static MapSvgXMLHelper getInstance(){
		if(mapSvgXMLHelper == null){
			readSvgMaps();
		}
		return mapSvgXMLHelper;
	}
	
	/**
	 * Only the reference is dropped; the registry keeps its old contents until the next
	 * getInstance call runs reset and reloads.
	 */
	private synchronized static void envChanged(){
		mapSvgXMLHelper = null;
	}
	
	//根据区域名获取下拉列表
	public List getNamesListWithCateName(Object cateName) {
		// Even a lookup creates an empty entry for an unknown category, and it returns the live
		// list, so a caller's changes to it change the registry.
		if (!cateMaps.containsKey(cateName)) {
			cateMaps.put(cateName, new ArrayList());
		}
		return cateMaps.get(cateName);
	}
	//清空对应地图名下拉列表
	public void clearCateNames() {
		cateMaps.clear();
	}
	public void clearNames4Cate(String cateName) {
		if (cateMaps.containsKey(cateName)) {
			cateMaps.remove(cateName);
		}
	}
	/**
	 * Only the category list changes; the map's attr stays registered by name.
	 */
	public void removeCateNames(String cateName, Object name) {
		if (cateMaps.containsKey(cateName)) {
			List list = cateMaps.get(cateName);
			list.remove(name);
		}
	}
	
	public void addCateNames(String cateName, Object name) {
		if (cateMaps.containsKey(cateName)) {
			List list = cateMaps.get(cateName);
			// A name already in the category is skipped, so adding "A" twice to one category
			// leaves a single "A".
			if (!list.contains(name)) {
				list.add(name);
			}
		} else {
			List list = new ArrayList();
			list.add(name);
			cateMaps.put(cateName, list);
		}
	}

	public MapSvgAttr[] getAllMapObjects4Cate(String cateName) {
		// This lookup creates the category if it is absent. A name in the list with no registered
		// attr yields a null slot in the result.
		List list = getNamesListWithCateName(cateName);
		if (list.isEmpty()) {
			return new MapSvgAttr[0];
		}

		MapSvgAttr[] areaAttrs = new MapSvgAttr[list.size()];
		for (int i = 0; i < list.size(); i++) {
			areaAttrs[i] = getMapAttr((String) list.get(i));
		}

		return areaAttrs;
	}
	
	public static boolean hasLoadMap(){
		
		return isMapLoaded;
	}
	
	/**
	 * 读取地图，在环境刷新的时候读取一次
	 * 
	 */
	private static void readSvgMaps() {
		if(mapSvgXMLHelper == null){
			mapSvgXMLHelper = new MapSvgXMLHelper();
		}
		// Order matters: reset first, then default maps, then custom maps. A custom map with the
		// same name as a default one replaces it in the name-to-attr map.
		mapSvgXMLHelper.reset();
		mapSvgXMLHelper.readDefaultMaps();
		mapSvgXMLHelper.readCustomMaps();
		
		isMapLoaded = true;
	}

	/**
	 * 获取指定目录内的所有svg文件
	 * 
	 * @param file 指定目录
	 * @return 所有svg文件
	 */
	private static File[] getSvgFiles(String file) {
		File f = new File(file);
		// A missing directory is created first. The filter matches names that end in "svg",
		// case-sensitive and with no dot required.
		if (!f.exists()) {
			f.mkdirs();
		}

		if (f.exists() && f.isDirectory()) {
			return f.listFiles(new FilenameFilter() {
				public boolean accept(File dir, String name) {
					return name.endsWith("svg");
				}
			});
		}

		return new File[0];
	}

	private void readDefaultMaps() {
		File[] files = FRContext.getCurrentEnv().readPathSvgFiles("chartmapsvg");
		for (int i = 0; i < files.length; i++) {
			// loaded file.svg attribute
			readSingleSVGMap(files[i]);
		}
	}

	private void readCustomMaps() {
		// The same folder name as the default maps, plus the user-defined subfolder under it.
		String relativeCustumPath = StableUtils.pathJoin("chartmapsvg", "user-defined");
		File[] files = FRContext.getCurrentEnv().readPathSvgFiles(relativeCustumPath);
		for (int i = 0; i < files.length; i++) {
			// loaded file.svg attribute
			readSingleSVGMap(files[i]);
		}
	}

	public MapSvgAttr readSvgMapAttr(File file) {
		// Builds an attr from the path alone, without parsing the file or registering it.
		return new MapSvgAttr(file.getPath());
	}

	public void readSingleSVGMap(File file) {
		String uri = file.toURI().toString();
		// Each file gets its own Batik factory built on the configured SAX parser.
		String saxParser = XMLResourceDescriptor.getXMLParserClassName();
		SAXSVGDocumentFactory factory = new SAXSVGDocumentFactory(saxParser,
				true);
		try {
			SVGDocument doc = (SVGDocument) factory.createDocument(uri);
			SVGSVGElement root = doc.getRootElement();
			// A document with no root element registers nothing.
			if (root != null) {
				// A blank mapType files the map under the custom category. A blank mapName becomes
				// the custom label plus the counter, e.g. label0, then label1. These change the
				// parsed documents in memory only.
				String mapType = root.getAttribute("mapType");
				String mapName = root.getAttribute("mapName");
				if (StringUtils.isBlank(mapType)){
					mapType = MAP_CATEGORY_CUSTOMER;
					root.setAttribute("mapType", mapType);
				}
				if(StringUtils.isBlank(mapName)){
					mapName = MAP_CATEGORY_CUSTOMER + customIndex++;
					root.setAttribute("mapName", mapName);
				}
				addCateNames(mapType, mapName);
				
				MapSvgAttr mapAttr = new MapSvgAttr(file.getPath());
				// Only the map's own document takes the type and name; a rename through the
				// helper would delete the file of a map registered earlier under this name.
				mapAttr.setMapTypeAndName(mapType, mapName);
				
				mapAttrsMap.put(mapName, mapAttr);
			}
		} catch (IOException e) {
			// Only an IOException is caught here; that file is skipped with its message logged,
			// and the other files still load.
			FRContext.getLogger().error(e.getMessage());
		}
	}

	public void reset() {
		// The pending map is not cleared here.
		cateMaps.clear();
		mapAttrsMap.clear();
	}
	
	public void addCustomSvgMap(String key, MapSvgAttr mapAttr) {
		mapAttrsMap.put(key, mapAttr);
	}

	public void addNewSvgMaps(String key, MapSvgAttr mapAttr) {
		newAttrsMap.put(key, mapAttr);
	}

	/**
	 * 删除指定地图
	 * 
	 * @param key 指定地图名
	 */
	public void removeMapAttr(String key) {
		// The entry is dropped only when the attr reports that its SVG file was removed; if
		// removal fails, the name stays registered. Category lists are not touched.
		if (mapAttrsMap.containsKey(key)) {
			if (mapAttrsMap.get(key).removeSvgFile()) {
				mapAttrsMap.remove(key);
			}
		}
	}

	/**
	 * 更改地图名
	 * 
	 * @param str 原地图名
	 * @param ch 修改后的地图名
	 */
	public void refreshMapName(String str, String ch) {
		// A registered map is tried first, then a pending one. If removing the old entry fails,
		// the attr ends up under both the old and the new name. Category lists keep the old name.
		MapSvgAttr mapAttr = this.getMapAttr(str);
		if (mapAttr != null) {
			removeMapAttr(str);
			pushMapAttr(ch, mapAttr);
		} else {
			mapAttr = getNewMapAttr(str);
			if (mapAttr != null) {
				removeNewMapAttr(str);
				addNewSvgMaps(ch, mapAttr);
			}
		}
	}

	
	public void pushMapAttr(String key, MapSvgAttr attr) {
		mapAttrsMap.put(key, attr);
	}

	/**
	 * 获取指定名的地图
	 * 
	 * @param key 指定地图名
	 * @return 指定地图
	 */
	public MapSvgAttr getMapAttr(String key) {
		if (mapAttrsMap.containsKey(key)) {
			return mapAttrsMap.get(key);
		} else {
			return null;
		}
	}

	public MapSvgAttr getNewMapAttr(String key) {
		if (newAttrsMap.containsKey(key)) {
			return newAttrsMap.get(key);
		}

		return null;

	}

	/**
	 * 清除临时地图
	 * 
	 * @param key 临时地图名
	 */
	public void removeNewMapAttr(String key) {
		if (newAttrsMap.containsKey(key)) {
			// As with registered maps, the key goes only once the file removal succeeds.
			if (newAttrsMap.get(key).removeSvgFile()) {
				newAttrsMap.remove(key);
			}
		}
	}

	/**
	 * 清空临时地图
	 */
	public void clearTempAttrMaps() {
		// Drops the entries without removing any files.
		newAttrsMap.clear();
	}

	/**
	 * 获取所有地图名
	 */
	public String[] mapAllNames() {
		List<String> list = new ArrayList<String>();
		Set keys = mapAttrsMap.keySet();
		for (Object key : keys) {
			list.add(key.toString());
		}

		String[] names = (String[]) list.toArray(new String[list.size()]);
		// Names are sorted with a Chinese-locale collator, and then the localized "none" label is
		// put in front. For example, keys {B, A} give [none, A, B], one entry longer than the
		// registry.
		Arrays.sort(names, Collator.getInstance(Locale.CHINA));

		List list2 = new ArrayList();
		list2.add(Inter.getLocText("Chart-Use_None"));
		for (int i = 0; i < names.length; i++) {
			list2.add(names[i]);
		}

		return (String[]) list2.toArray(new String[list2.size()]);
	}
	
	/**
	 * 根据地图名判断是否有这张地图
	 */
	public boolean containsMapName(String name) {
		return mapAttrsMap.containsKey(name);
	}
	
	/**
	 * 获取默认地图相对路径
	 * @return 相对路径
	 */
	static public String relativeDefaultMapPath() {
		// Both relative paths start with "resources" and are joined to the environment's base path
		// by the absolute-path methods below.
		return StableUtils.pathJoin("resources", "chartmapsvg");
	}
	
	/**
	 * 获取自定义相对路径
	 * @return 相对路径
	 */
	static public String relativeCustomMapPath() {
		return StableUtils.pathJoin("resources", "chartmapsvg", "user-defined");
	}
	
	/**
	 * 获取默认地图绝对路径
	 * @return 绝对路径
	 */
	static public String defaultMapPath() {
		String basicPath = GeneralContext.getEnvProvider().getPath();
		return StableUtils.pathJoin(basicPath, relativeDefaultMapPath());
	}

	/**
	 * 获取自定义绝对路径
	 * @return 绝对路径
	 */
	static public String customMapPath() {
		String basicPath = GeneralContext.getEnvProvider().getPath();
		return StableUtils.pathJoin(basicPath, relativeCustomMapPath());
	}

	/**
	 * 保存
	 */
	public void saveEditedMaps(String[] names) {
		for (String name : names) {
			// Names that are not registered are skipped. Each attr is told the name it is being
			// saved under.
			MapSvgAttr attr = mapAttrsMap.get(name);
			if (attr != null) {
				attr.writeBack(name);
			}
		}
	}


}
