package com.talrotix.helpers;

import com.talrotix.amazon.DvdItem;
import com.talrotix.data.DVDDataAgent;
import com.talrotix.util.AppLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * A class that produces summary statistics about the DVD collection.
 * All methods are static, and directly return an ArrayList of counted
 * entries, sorted for display.
 */
public class Statistics {
	private static AppLogger logger = AppLogger.forClass(StatisticsLogCategory.class);

	/**
	 * Counts the DVDs per director, sorted by descending count and then by name.
	 * Directors that occur only once are left out.
	 * @return an ArrayList of LabeledValue's
	 */
	public static ArrayList getRepeatedNameCounts() {
		// find out how many of each director name occur.  Store each director count in the hash map
		HashMap m = new HashMap();
		List dvds = DVDDataAgent.getInstance().getRecentDvds();
		
		for (int i=0; i<dvds.size(); i++) {
			DvdItem dvd = (DvdItem)dvds.get(i);
			if (dvd.getDirector().length() == 0) continue;
			LabeledValue lv = (LabeledValue)m.get(dvd.getDirector());
			if (lv == null) {
				lv = new LabeledValue(dvd.getDirector());
				m.put(dvd.getDirector(), lv);
			} else {
				lv.weight++;
			}				
		}
		// sort elements in the hashmap by descending count, then by label
		ArrayList result = new ArrayList(m.values());
		Collections.sort(result, new Comparator() {
			public int compare(Object o1, Object o2) {
				LabeledValue v1 = (LabeledValue)o1, v2 = (LabeledValue)o2;
				if (v1.weight == v2.weight) return v1.label.compareTo(v2.label);
				return v2.weight - v1.weight;
			}
		});
		
		// remove those elements that have only 1 item.
		Iterator i = result.iterator();
		while (i.hasNext()) {
			LabeledValue lv = (LabeledValue)i.next();
			if (lv.weight == 1) i.remove();
		}
		return result;
	}
	
	public static ArrayList getPeopleCounts() {
		HashMap m = new HashMap();
		List dvds = DVDDataAgent.getInstance().getRecentDvds();
		int count = 0;
		for (int i=0; i<dvds.size(); i++) {
			DvdItem dvd = (DvdItem)dvds.get(i);
			count++;
			if (dvd.getGenre().length() == 0) continue;
			LabeledValue lv = (LabeledValue)m.get(dvd.getGenre());
			if (lv == null) {
				lv = new LabeledValue(dvd.getGenre());
				m.put(dvd.getGenre(), lv);
			} else {
				lv.weight++;
			}
			if (dvd.getSubgenre().length() > 0) {
				lv = (LabeledValue)m.get(dvd.getSubgenre());
				if (lv == null) {
					lv = new LabeledValue(dvd.getSubgenre());
					m.put(dvd.getSubgenre(), lv);
				} else {
					lv.weight++;
				}
				count++;
			}
		}
		ArrayList result = new ArrayList(m.values());
		Collections.sort(result, new Comparator() {
			public int compare(Object o1, Object o2) {
				LabeledValue v1 = (LabeledValue)o1, v2 = (LabeledValue)o2;
				if (v1.weight == v2.weight) return v1.label.compareTo(v2.label);
				return v2.weight - v1.weight;
			}
		});
		return result;
	}

	public static ArrayList getMediaTypeCounts() {
		HashMap m = new HashMap();
		List dvds = DVDDataAgent.getInstance().getRecentDvds();
		for (int i=0; i<dvds.size(); i++) {
			DvdItem dvd = (DvdItem)dvds.get(i);
			if (dvd.getAgeRating().length() == 0) continue;
			LabeledValue lv = (LabeledValue)m.get(dvd.getAgeRating());
			if (lv == null) {
				lv = new LabeledValue(dvd.getAgeRating());
				m.put(dvd.getAgeRating(), lv);
			} else {
				lv.weight++;
			}
		}
		ArrayList result = new ArrayList(m.values());
		Collections.sort(result, new Comparator() {
			public int compare(Object o1, Object o2) {
				LabeledValue v1 = (LabeledValue)o1, v2 = (LabeledValue)o2;
				if (v1.weight == v2.weight) return v1.label.compareTo(v2.label);
				return v2.weight - v1.weight;
			}
		});
		return result;
	}

	public static ArrayList getStatusCounts() {
		HashMap m = new HashMap();
		List dvds = DVDDataAgent.getInstance().getRecentDvds();
		for (int i=0; i<dvds.size(); i++) {
			DvdItem dvd = (DvdItem)dvds.get(i);
			String aspect = dvd.getAspect();
			if (aspect.length() == 0 || aspect.charAt(0) == ' ') aspect = "Unknown";
			LabeledValue lv = (LabeledValue)m.get(aspect);
			if (lv == null) {
				lv = new LabeledValue(aspect);
				m.put(aspect, lv);
			} else {
				lv.weight++;
			}			
		}
		ArrayList result = new ArrayList(m.values());
		Collections.sort(result, new Comparator() {
			public int compare(Object o1, Object o2) {
				LabeledValue v1 = (LabeledValue)o1, v2 = (LabeledValue)o2;
				if (v1.weight == v2.weight) return v1.label.compareTo(v2.label);
				return v2.weight - v1.weight;
			}
		});
		return result;
	}

	public static ArrayList getDecadeCounts() {
		HashMap m = new HashMap();
		List dvds = DVDDataAgent.getInstance().getRecentDvds();
		for (int i=0; i<dvds.size(); i++) {
			DvdItem dvd = (DvdItem)dvds.get(i);
			String rel = dvd.getReleased();
			String key = "Unknown";
			if (rel.length() > 4) {
				int len = rel.length();
				String s = rel.substring(len-4, len-2);
				if (s.equals("19") || s.equals("20")) {
					key = rel.substring(len-4, len-1) + "0's";
				}
			}
			LabeledValue lv = (LabeledValue)m.get(key);
			if (lv == null) {
				lv = new LabeledValue(key);
				m.put(key, lv);
			} else {
				lv.weight++;
			}			
		}
		ArrayList result = new ArrayList(m.values());
		Collections.sort(result, new Comparator() {
			public int compare(Object o1, Object o2) {
				LabeledValue v1 = (LabeledValue)o1, v2 = (LabeledValue)o2;
				if (v1.weight == v2.weight) return v1.label.compareTo(v2.label);
				return v2.weight - v1.weight;
			}
		});
		return result;
	}

	public static ArrayList getSeriesCounts() {
		HashMap m = new HashMap();
		List dvds = DVDDataAgent.getInstance().getRecentDvds();
		for (int i=0; i<dvds.size(); i++) {
			DvdItem dvd = (DvdItem)dvds.get(i);
			String[] castlist = dvd.getCastList();
			for (int j=0; j<castlist.length; j++) {
				String entry = castlist[j];
				String[] cpair = entry.split("\\.\\.\\.");
				if (cpair.length < 2 || cpair[0].length() == 0 || cpair[1].length() == 0) continue;
				NamedValue lv = (NamedValue)m.get(cpair[0]+cpair[1]);
				if (lv == null) {
					lv = new NamedValue(cpair[0], cpair[1]);
					m.put(cpair[0]+cpair[1], lv);
				} else {
					lv.weight++;
				}
			}
		}
		// sort elements in the hashmap by label, descending
		ArrayList alist = new ArrayList(m.values());
		Collections.sort(alist, new Comparator() {
			public int compare(Object o1, Object o2) {
				NamedValue v1 = (NamedValue)o1, v2 = (NamedValue)o2;
				return v2.label.compareTo(v1.label);
			}
		});
		if (alist.isEmpty()) return alist;
		
		// now build a list of NamedValues, one per distinct label.  
		// the position element sums the counts of the entries with that label.
		// the weight element is the number of entries with that label.
		ArrayList series = new ArrayList();
		NamedValue lv = (NamedValue)alist.get(0);
		series.add(lv);
		lv.position = lv.weight;	// start the sum with this entry's count
		lv.weight = 1;				// weight starts over
		for (int i=1; i<alist.size(); i++) {
			NamedValue current = (NamedValue)alist.get(i);
			if (! current.label.equals(lv.label)) {
				lv = current;
				series.add(current);		// the new group
				lv.position = lv.weight;	// start the sum with this entry's count
				lv.weight = 1;				// weight starts over
			} else {
				lv.position += current.weight;		// add this entry's count
				lv.weight++;						// one more entry in this group
			}
		}
		// remove those groups whose summed count is 1.
		Iterator i = series.iterator();
		while (i.hasNext()) {
			lv = (NamedValue)i.next();
			if (lv.position == 1) i.remove();
		}
		// sort descending
		Collections.sort(series, new Comparator() {
			public int compare(Object o1, Object o2) {
				NamedValue v1 = (NamedValue)o1, v2 = (NamedValue)o2;
				if (v1.weight == v2.weight) return v2.label.compareTo(v1.label);
				return v2.weight - v1.weight;
			}
		});				

		return series;
	}
}
