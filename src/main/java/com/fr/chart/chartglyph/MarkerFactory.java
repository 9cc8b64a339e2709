/*
 * Creates markers from a type name or a stored class name. A lazily built map of prototype
 * instances, keyed by Marker's type constants, backs the array, name and index lookups, and each
 * of these hands out clones rather than the prototypes. readMarker and writeMarker handle the
 * attribute form, where the class name and size sit on one Marker element with a Background child.
 */
package com.fr.chart.chartglyph;

import com.fr.base.BaseXMLUtils;
import com.fr.stable.ListMap;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

/**
 * marker factory
 * 
 */
public class MarkerFactory {
	private static ListMap MARKERS = null;

	/**
	 * Built on first use and reused afterwards. Only nine types are registered, so names such as
	 * CrossMarker fall back in createMarker even though readMarker knows them.
	 */
	private static ListMap getMarkers() {
		if (MARKERS != null) {
			return MARKERS;
		} else {
			MARKERS = new ListMap();

			MARKERS.put(Marker.ROUND_M, new RoundMarker());
			MARKERS.put(Marker.ROUND_FM, new RoundFilledMarker());
			MARKERS.put(Marker.SUEARE_FM, new SquareFilledMarker());
			MARKERS.put(Marker.TRI_FM, new TriangleFilledMarker());
			MARKERS.put(Marker.DIAMOND_FM, new DiamondFilledMarker());
			MARKERS.put(Marker.DIAMON_M, new DiamondMarker());
			MARKERS.put(Marker.SQUARE_M, new SquareMarker());
			MARKERS.put(Marker.TRIANGLE_M, new TriangleMarker());
			MARKERS.put(Marker.NULL_M, new NullMarker());
			
			return MARKERS;
		}
	}

	public static Marker[] getMarkerArray() {
		Object[] objs = getMarkers().values().toArray();
		Marker[] markers = new Marker[objs.length];

		try {
			for (int i = 0; i < objs.length; i++) {
				// Clones let callers change size or background without touching the shared
				// prototypes.
				markers[i] = (Marker) ((Marker) objs[i]).clone();
				//确保NullMarker位于第一个位置，set get方法不会影响其位置
				if(markers[i] instanceof NullMarker && i > 0){
					// The marker that was first takes NullMarker's old slot.
					Marker temp = markers[0];
					markers[0] = markers[i];
					markers[i] = temp;
				}
			}
		} catch (CloneNotSupportedException ce) {
			// If any clone fails, the whole result is empty.
			return new Marker[0];
		}
		return markers;
	}

	/**
	 * create the marker
	 */
	public static Marker createMarker(String name) {
		Object obj = getMarkers().get(name);

		if (!(obj instanceof Marker)) {
			// Unknown names and clone failures both yield a new DiamondFilledMarker.
			return new DiamondFilledMarker();
		}

		try {
			return (Marker) ((Marker) obj).clone();
		} catch (CloneNotSupportedException ce) {
			return new DiamondFilledMarker();
		}
	}

	public static String markerIndex2String(int paletteIndex) {
		// The modulus is one less than the map size: 9 prototypes give mod 8, so palette index 10
		// selects entry 2 and entry 8 is never reached.
		Object obj = getMarkers().getByIndex(
				paletteIndex % (getMarkers().size() - 1));

		if (!(obj instanceof Marker)) {
			return Marker.DIAMOND_FM;
		} else {
			return ((Marker) obj).getMarkerType();
		}

	}

	public static Marker readMarker(XMLableReader reader) {
		String classname = null;
		Marker marker = null;
		if ((classname = reader.getAttrAsString("class", null)) != null) {
			// "null" is what writeMarker stores for a null marker, so the round trip gives null
			// back.
			if (classname.equals("null")) {
				return null;
			}
			// Matching on the suffix after a dot accepts the class name whatever its package; an
			// unknown or missing class attribute leaves the result null.
			if (classname.endsWith(".AllEqualMarker")) {
				marker = new AllEqualMarker();
			} else if (classname.endsWith(".AntiClockLineMarker")) {
				marker = new AntiClockLineMarker();
			} else if (classname.endsWith(".CircleMarker")) {
				marker = new CircleMarker();
			} else if (classname.endsWith(".CircleFilledMarker")) {
				marker = new CircleFilledMarker();
			} else if (classname.endsWith(".ClockLineMarker")) {
				marker = new ClockLineMarker();
			} else if (classname.endsWith(".CrossMarker")) {
				marker = new CrossMarker();
			} else if (classname.endsWith(".DiamondFilledMarker")) {
				marker = new DiamondFilledMarker();
			} else if (classname.endsWith(".DiamondMarker")) {
				marker = new DiamondMarker();
			} else if (classname.endsWith(".DowJonesMarker")) {
				marker = new DowJonesMarker();
			} else if (classname.endsWith(".MinusSignMarker")) {
				marker = new MinusSignMarker();
			} else {
				// The remaining suffixes are checked in readSomeMarker.
				marker = readSomeMarker(classname);
			}
		}
		
		if(marker != null) {

			// The size comes from this element's own attribute, defaulting to 5.
			marker.setSize(reader.getAttrAsDouble("size", 5));

			// The Background is a child of the Marker element that writeMarker writes.
			final Marker m = marker;
			reader.readXMLObject(new XMLReadable() {
				public void readXML(XMLableReader r) {
					if (r.isChildNode() && "Background".equals(r.getTagName())) {
						m.setBackground(BaseXMLUtils.readBackground(r));
					}
				}
			});
		} 
		
		return marker;
	}

	private static Marker readSomeMarker(String classname) {
		Marker marker = null;

		if (classname.endsWith(".NullMarker")) {
			marker = new NullMarker();
		} else if (classname.endsWith(".PlusSignMarker")) {
			marker = new PlusSignMarker();
		} else if (classname.endsWith(".PointMarker")) {
			marker = new PointMarker();
		} else if (classname.endsWith(".RoundFilledMarker")) {
			marker = new RoundFilledMarker();
		} else if (classname.endsWith(".RoundMarker")) {
			marker = new RoundMarker();
		} else if (classname.endsWith(".SquareFilledMarker")) {
			marker = new SquareFilledMarker();
		} else if (classname.endsWith(".SquareMarker")) {
			marker = new SquareMarker();
		} else if (classname.endsWith(".StarMarker")) {
			marker = new StarMarker();
		} else if (classname.endsWith(".TriangleFilledMarker")) {
			marker = new TriangleFilledMarker();
		} else if (classname.endsWith(".TriangleMarker")) {
			marker = new TriangleMarker();
		} else if (classname.endsWith(".XMarker")) {
			marker = new XMarker();
		}

		return marker;
	}

	public static void writeMarker(XMLPrintWriter writer, Marker marker) {
		writer.startTAG("Marker");
		if (marker == null) {
			writer.attr("class", "null");
		} else {
			// The full class name is written so that readMarker's suffix match can rebuild the
			// type.
			writer.attr("class", marker.getClass().getName());
			writer.attr("size", marker.getSize());
			BaseXMLUtils.writeBackground(writer, marker.getBackground());

		}
		writer.end();
	}
}
