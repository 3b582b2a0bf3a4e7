/*
 * Keeps an in-memory list of DvdItem objects that mirrors an XmlDocumentFile of per-title
 * documents, and answers queries over that list. loadData opens the file, may compact or repair
 * it, and fills items through loadItems. The methods that edit items also write the matching
 * document to xmlFile at once, so save has nothing left to do. Queries build new lists, often
 * wrapping items in ColoredItem for display; getRecentDvds is the one exception and returns items
 * itself. The writing methods use xmlFile, which loadData opens and clearCache sets to null.
 */
package com.talrotix.data;

import com.talrotix.amazon.DvdItem;
import com.talrotix.helpers.AppConfig;
import com.talrotix.ColoredItem;
import com.talrotix.util.Translate;
import com.talrotix.util.AppLogger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.swing.JOptionPane;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class DVDDataNew extends DVDDataAgent {
	/**
	 * Logger for this class
	 */
	private AppLogger log = AppLogger.forClass(DVDDataNew.class);

	XmlDocumentFile xmlFile;
	/**
	 * Raw list of DvdItem in load order, plus any appended by addDvd; ids are strings that addDvd
	 * reads as integers.
	 */
	ArrayList items = new ArrayList();

	/**
	 * Only searches and never changes anything: returns true when some item's ASIN equals the
	 * argument. Null or empty input returns false before the scan.
	 */
	public boolean deleteGenre(String genre) {
		if ((genre == null) || (genre.length() == 0)) {
			return false;
		}
		for (int i = 0; i < items.size(); i++) {
			DvdItem item = (DvdItem) items.get(i);
			if (item.getAsin().equals(genre)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * True when some item's getImdbKey value equals the argument; null or empty input returns
	 * false before the scan.
	 */
	public boolean containsGenre(String genre) {
		if ((genre == null) || (genre.length() == 0)) {
			return false;
		}
		for (int i = 0; i < items.size(); i++) {
			DvdItem item = (DvdItem) items.get(i);
			if (item.getImdbKey().equals(genre)) {
				return true;
			}
		}
		return false;
	}

    /**
     * Sums the disc counts of all items, and an item whose getDiscs text is not an integer adds
     * nothing; for example, values "2", "" and "1" give 3.
     */
    public int getWishlistCount() {
        int cnt = 0;
        for (int i=0; i<items.size(); i++) {
            DvdItem item = (DvdItem)items.get(i);
            try {
                cnt += Integer.parseInt(item.getDiscs());
                
            }catch(Exception e) {
            // don't care
        }
    }
    return cnt;
    }
	/**
	 * Builds a titles document tagged with the home region code, with one dvd element per kept
	 * item carrying its asin, title, imdbid, rating and region.
	 */
	public Document getDataDocument() {
		Document doc = DocumentHelper.createDocument();
		Element titlesElem = doc.addElement("titles");
		titlesElem.addAttribute("region", AppConfig.getHomeRegionCode());
		int cnt = 1;
		for (int i = 0; i < items.size(); i++) {
			DvdItem item = (DvdItem) items.get(i);

			String ageRating = item.getAgeRating();
			boolean skip = false;
			// Age ratings starting with X in either case are left out of the document.
			if (ageRating.startsWith("X") || ageRating.startsWith("x")) {
				skip = true;
			}
			// An item is also left out when both its ASIN and its IMDb id are empty; either one
			// alone is enough to keep it.
			if ((item.getAsin().length() == 0)&& (item.getImdbId().length()==0)) {
				skip = true;
			}
			if (!skip) {
				String asin = item.getAsin();
				String title = item.getTitle();
				String imdbid = item.getImdbId();
				String rating = item.getMyRating();
			
				String region = item.getRegion();

				Element dvdElem = titlesElem.addElement("dvd");
				dvdElem.addAttribute("asin", asin);
				dvdElem.addAttribute("title", title);
				dvdElem.addAttribute("imdbid", imdbid);
				dvdElem.addAttribute("rating", rating);
				dvdElem.addAttribute("region", region);

			}

		}
		return doc;
	}

	public int getDvdCount() {
		return items.size();
	}

	/**
	 * Returns the overdue loans: items whose loan date plus loanDays falls before now, each
	 * wrapped in a ColoredItem under its title. Items with an empty loan date are not on loan and
	 * are skipped.
	 */
	public List getDvdList() {
		ArrayList list = new ArrayList();
		// One Calendar is reused for every item; setTime resets it each time, so no earlier item's
		// date carries over.
		Calendar cal = Calendar.getInstance();
		Date nowDate = new Date();
		for (int i = 0; i < items.size(); i++) {
			DvdItem item = (DvdItem) items.get(i);
			String loanDate = item.getLoanDate();

			if (loanDate.length() != 0) {
				String loanDays = item.getLoanDays();

				try {
					int loanPeriod = Integer.parseInt(loanDays);
					cal.setTime(dateFormat.parse(loanDate));
					// For example, a 14-day loan that started 20 days ago ends 6 days before now,
					// so the item is listed.
					cal.add(Calendar.DAY_OF_YEAR, loanPeriod);
					if (cal.getTime().before(nowDate)) {
						ColoredItem colorItem = new ColoredItem(item.getTitle(),item);
						list.add(colorItem);
					}
				} catch (Exception e) {
					log.errorWithThrowable("Parsing loan due info: [" + item.getLoanDate() + ","+item.getLoanDays()+"]", e);
				}
			}

		}
		return list;
	}

	/**
	 * Every item with a non-empty title, wrapped in ColoredItem and sorted by comparing toString
	 * values with String.compareTo, which orders by char code, so uppercase sorts before
	 * lowercase.
	 */
	public List getAllDvds() {

		ArrayList list = new ArrayList(items.size());

		for (int i = 0; i < items.size(); i++) {
			DvdItem item = (DvdItem) items.get(i);
			if (item.getTitle().length() != 0) {
				list.add(new ColoredItem(item.getTitle(), item));
			}
		}

		Collections.sort(list, new Comparator() {
			public int compare(Object arg0, Object arg1) {
				ColoredItem o1 = (ColoredItem)arg0;
				ColoredItem o2 = (ColoredItem)arg1;
				return o1.toString().compareTo(o2.toString());
			}
		});
		return list;
	}

	/**
	 * Sorts a copy of the list it is given, because the parameter shadows the items field. Entries
	 * with an empty title are dropped.
	 */
	public List searchDvds(List items, String sortOrder) {
		ArrayList list = new ArrayList(items.size());
		for (int i = 0; i < items.size(); i++) {
			DvdItem item = (DvdItem) items.get(i);
			if (item.getTitle().length() != 0) {
				list.add(item);
			}

		}

		Collections.sort(list, new Comparator() {
			private String sortBy;
			private int sortIndex;
			{
				sortBy = sortOrder;
				if (sortBy.equals("title")) {
					sortIndex = 0;
				} else if (sortBy.equals("genre,title")) {
					sortIndex = 1;
				} else if (sortBy.equals("location,title")) {
					sortIndex = 2;
				}
			}

			/**
			 * Compares its two arguments for order. Returns a negative integer,
			 * zero, or a positive integer as the first argument is less than,
			 * equal to, or greater than the second.
			 * <p>
			 * 
			 * @param o1
			 *            the first object to be compared.
			 * @param o2
			 *            the second object to be compared.
			 * @return a negative integer, zero, or a positive integer as the
			 *         first argument is less than, equal to, or greater than
			 *         the second.
			 * @throws ClassCastException
			 *             if the arguments' types prevent them from being
			 *             compared by this Comparator.
			 */
			public int compare(Object arg0, Object arg1) {
				DvdItem o1 = (DvdItem) arg0;
				DvdItem o2 = (DvdItem) arg1;
				// Genre and location sorts compare the group field first and use the title only on
				// an exact tie; for example, (Drama, B) sorts before (Horror, A).
				if (sortIndex == 1) {
					String genre1 = o1.getGenre();
					String genre2 = o2.getGenre();
					if (genre1.equals(genre2)) {
						return o1.getTitle().compareTo(o2.getTitle());
					} else {
						return genre1.compareTo(genre2);
					}
				} else if (sortIndex == 0) {
					return o1.getTitle().toString().compareTo(
							o2.getTitle());
				}

				else if (sortIndex == 2) {
					String location1 = o1.getLocation();
					String location2 = o2.getLocation();
					if (location1.equals(location2)) {
						return o1.getTitle().compareTo(o2.getTitle());
					} else {
						return location1.compareTo(location2);
					}
				} else {
					return 0;
				}

			}
		});

		return list;

	}

	/**
	 * Collects the distinct values of the field named by grouping (director, studio, age_rating,
	 * genre or location), passes each through Translate.translate and returns them sorted. An
	 * unknown grouping gives an empty list.
	 */
	public List getDvdsByGenre(String grouping) {
		boolean director=false, studio=false, ageRating=false,genre=false,location=false;
		if (grouping.equals("director")) {
			director = true;
		} else if (grouping.equals("studio")) {
			studio = true;
		} else if (grouping.equals("age_rating")) {
			ageRating = true;
		} else if (grouping.equals("genre")) {
			genre = true;
		} else if (grouping.equals("location")) {
			location = true;
		}
		// The HashMap keys act as a set, so duplicates collapse; for example, genres Drama, Drama,
		// Comedy give two entries.
		HashMap results = new HashMap();
		ArrayList list = new ArrayList(items.size());
		for (int i = 0; i < items.size(); i++) {
			DvdItem item = (DvdItem) items.get(i);
			if (director) {
				results.put(item.getDirector(), null);
			} else if (studio) {
				results.put(item.getStudio(), null);
			} else if (ageRating) {
				results.put(item.getAgeRating(), null);
			} else if (genre) {
				String g = item.getGenre();
				// Empty genre and location values are skipped. Empty director, studio and age
				// rating values are kept and become one entry.
				if (g.length() > 0) {
					results.put(g, null);
				}
			} else if (location) {
				String loc = item.getLocation();
				if (loc.length() > 0) {
					results.put(loc, null);
				}
			}
		}

		for (Iterator iter = results.keySet().iterator(); iter.hasNext();) {
			String filterValue = (String) iter.next();
			list.add(Translate.translate(filterValue));
		}
		Collections.sort(list);
		return list;
	}

	/**
	 * Opens the data file and loads items. First it compacts the file when deleted documents reach
	 * 5% of active ones: for example, 3 deleted against 40 active is 7.5%, which triggers
	 * repair(true) instead of a plain load.
	 */
	public void loadData() throws IOException, DocumentException {
		try {

			xmlFile = new XmlDocumentFile(dataDir + "/talrotix.data");
			float activeCount = xmlFile.getActiveCount();
			float deletedCount = xmlFile.getDeletedCount();
			if ((activeCount>0) && (deletedCount>0)) {
				float ratio = deletedCount/activeCount;
				boolean compact = (ratio>=.05);
				if (compact) {
					// repairFile is given the same path, and repair opens a fresh XmlDocumentFile
					// afterwards, so the current handle is closed and dropped first.
					xmlFile.close();
					xmlFile = null;
					// A failed compaction ends the application.
					if (!repair(true))
						System.exit(0);
					return;
				}
			}
			loadItems();

		} catch (Exception e1) {
			log.errorWithThrowable("loading data", e1);
			if (xmlFile != null) {
				xmlFile.close();
				xmlFile = null;
			}
			try {
				if (!repair(false)) {
					System.exit(0);
				}

			} catch (Exception ee) {
				log.errorWithThrowable("repairing data", ee);
			}
			return;
		}
	}

	/**
	 * Asks XmlDocumentFile.repairFile to fix the file, then reopens it and reloads items,
	 * returning true only when every step succeeds. The compact flag only chooses the log line and
	 * whether the damaged-file dialog appears.
	 */
	private boolean repair(boolean compact) throws XmlDocumentFileException,
			DocumentException {
		log.debug("trying to repair");
		if (XmlDocumentFile.repairFile(dataDir + "/talrotix.data")) {
			try {
				xmlFile = new XmlDocumentFile(dataDir + "/talrotix.data");
				loadItems();
				if (compact) {
					log.info("data compacted");
				}
				else {
				log.info("repaired data");

				String[] message = {
						"Your talrotix.data file was damaged but was repaired.",
						"If this problem persists, or you would like to assist with",
						"quality assurance, please submit your activity.log and",
						"talrotix.data.bad file for support." };
				JOptionPane.showMessageDialog(null, message);
				}
				return true;
			} catch (Exception e1) {
				log.errorWithThrowable("loading data", e1);
				return false;
			}

		}
		log.error("could not repair data");
		String[] message = {
				"Your talrotix.data file was damaged and an attempt to",
				"repair it failed. Please submit your activity.log and",
				"talrotix.data.bad file for support" };
		JOptionPane.showMessageDialog(null, message);
		return false;
	}

	/**
	 * Clears items and rebuilds it from every document in xmlFile, using the dvd child of each
	 * root. A document that fails to read or convert is logged and skipped, so one bad record does
	 * not stop the load.
	 */
	private void loadItems() {
		log.debug("loading data");
		XmlDocumentFileIterator iter = xmlFile.iterator();
		items.clear();
		while (iter.hasNext()) {
			try {
				Document doc = iter.next();
				DvdItem item = new DvdItem(doc.getRootElement()
						.element("dvd"));
				items.add(item);
			} catch (Exception e) {
				log.errorWithThrowable("Error retrieving XML document", e);
			}
		}
	}

	public void save() throws IOException {
		// do nothing, updates are immediate with lazy version
	}

	/**
	 * When an item with the same id is present, it is removed from memory and from the
	 * file. Otherwise the call only logs an error.
	 */
	public void addToWishlist(DvdItem item) throws IOException {
		for (int i = 0; i < items.size(); i++) {
			DvdItem dvdItem = (DvdItem) items.get(i);
			if (dvdItem.getId().equals(item.getId())) {
				items.remove(i);
				try {
					// The item has already left the list; a failure in deleteDocument is only
					// logged, and the in-memory removal stays in place.
					xmlFile.deleteDocument(item.getId());
				} catch (Exception e) {
					log.error("deleting id " + item.getId());
				}
				return;
			}
		}
		log
				.error("Unexpected Error: element to be deleted is missing from XML source: "
						+ item.toString());
	}

	/**
	 * Finds the stored item with the same id, writes the given item's XML over that document and
	 * puts the new object in the same slot of items; nothing is removed. Any exception is logged,
	 * not thrown.
	 */
	public void removeDvd(DvdItem item) throws IOException {
		try {
			for (int i = 0; i < items.size(); i++) {
				DvdItem dvdItem = (DvdItem) items.get(i);
				if (dvdItem.getId().equals(item.getId())) {
					// Stored documents have the shape dvdlist > dvd, which matches what loadItems
					// reads back through the root's dvd child.
					Document doc = DocumentHelper.createDocument();
					Element dvdElem = doc.addElement("dvdlist")
							.addElement("dvd");
					item.toXml(dvdElem);
					xmlFile.replaceDocument(doc, item.getId());
					items.set(i, item);
					return;
				}
			}
			log
					.error("Unexpected Error: element to be updated is missing from XML source: "
							+ item.toString());
		} catch (Exception e) {
			log.errorWithThrowable("updating title " + item.getTitle(), e);
		}
	}

	/**
	 * Delegates to removeDvd, which does the replace, and only logs an IOException.
	 */
	public void updateDvd(DvdItem item) {
		try {
			removeDvd(item);
		} catch (IOException e) {
			log.errorWithThrowable("performing lazy update",e);
		}
	}

	/**
	 * After this call xmlFile is null until loadData runs again.
	 */
	public void clearCache() {
		xmlFile.close();
		xmlFile = null;

	}

	/**
	 * Rejects an item with an empty title. Otherwise it gives the item one more than the largest
	 * numeric id present: for example, ids 1, 4 and 2 give 5, and an empty list gives 1.
	 */
	public void addDvd(DvdItem item) throws IOException {
		if (item.getTitle().length() == 0) {
			log
					.error("An invalid entry was prevented from being added: asin="
							+ item.getAsin());
			return;
		}
		int xmlId = 1;

		for (int i = 0; i < items.size(); i++) {
			DvdItem dvdItem = (DvdItem) items.get(i);
			String id = dvdItem.getId();
			try {
				int number = Integer.parseInt(id);
				if (number >= xmlId) {
					xmlId = number + 1;
				}
			} catch (NumberFormatException e) {
				log.error("Invalid id number: " + id + "\n"
						+ dvdItem.getTitle());
			}
		}
		item.setId(xmlId + "");
		// The item joins items before the file write; if addDocument fails, only a log line
		// records it.
		items.add(item);
		Document doc = DocumentHelper.createDocument();
		Element dvdElem = doc.addElement("dvdlist").addElement("dvd");
		item.toXml(dvdElem);
		try {
			xmlFile.addDocument(doc, item.getId());
		} catch (Exception e) {
			log.error("adding title " + item.getTitle());
		}

	}

	/**
	 * Keeps the items the filter matches, wraps each in a ColoredItem under its title and sorts
	 * them by toString with String.compareTo.
	 */
	public List getDvdsForFilter(Filter filter) {
		ArrayList list = new ArrayList();
		for (int i = 0; i < items.size(); i++) {
			DvdItem item = (DvdItem) items.get(i);
			if (filter.matches(item)) {
				list.add(item);
			}

		}
		ArrayList sortedList = new ArrayList(list.size());
		for (int i = 0; i < list.size(); i++) {
			DvdItem dvd = (DvdItem) list.get(i);
			ColoredItem item = new ColoredItem(dvd.getTitle(), dvd);
			sortedList.add(item);
		}

		Collections.sort(sortedList, new Comparator() {
				/**
				 * Compares its two arguments for order. Returns a negative integer,
				 * zero, or a positive integer as the first argument is less than,
				 * equal to, or greater than the second.
				 * <p>
				 * 
				 * @param o1
				 *            the first object to be compared.
				 * @param o2
				 *            the second object to be compared.
				 * @return a negative integer, zero, or a positive integer as the
				 *         first argument is less than, equal to, or greater than
				 *         the second.
				 * @throws ClassCastException
				 *             if the arguments' types prevent them from being
				 *             compared by this Comparator.
				 */
				public int compare(Object arg0, Object arg1) {
					ColoredItem o1 = (ColoredItem) arg0;	
					ColoredItem o2 = (ColoredItem) arg1;
					return o1.toString().compareTo(o2.toString());
				}

		});

		return sortedList;
	}

	/**
	 * Returns the live items list, not a copy, so a caller's changes alter this object's data.
	 */
	public List getRecentDvds() {
		return items;
	}

}
