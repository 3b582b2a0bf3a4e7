package com.talrotix.util.sort;

public class ObjectSorter {

	private ObjectSorter() {
	}

	/*
	 * Classical quicksort algorithmn adapted to work with unordered
	 * arrays containing Orderable 
	 */
	public static void sort(Orderable[] array) {
		quickSort(array, 0, array.length - 1);
	}

	public static void quickSort(Orderable[] array, int lo, int hi) {
		int i = lo;
		int j = hi;
		if (hi > lo) {
			Orderable pivot = array[(lo + hi) / 2];
			while (i <= j) {
				// Scans stop on keys equal to the pivot, splitting duplicates evenly; the bounds
				// keep i and j in range.
				while (i < hi && 0 > array[i].compareTo(pivot)) {
					i++;
				}
				while (j > lo && 0 < array[j].compareTo(pivot)) {
					j--;
				}
				if (i <= j) {
					swap(array, i++, j--);
				}
			}
			// Now lo..j holds nothing above the pivot, and i..hi nothing below it.
			if (lo < j) {
				quickSort(array, lo, j);
			}
			if (i < hi) {
				quickSort(array, i, hi);
			}
		}
	}

	private static void swap(Object[] array, int i, int j) {
		Object tmp = array[i];
		array[i] = array[j];
		array[j] = tmp;
	}

	/*
	 * Binary search for an Orderable 'key' on a sorted array
	 * using an index range
	 * @return key index or the nearest insertion point (can be 0)
	 */
	public static int binarySearchRange(Orderable[] array, Orderable key, int start, int end) {
		int result = -1;
		int size = end - start + 1;
		while (-1 == result && start <= end) {
			int half = size / 2;
			// Even sizes take the lower middle: start 0, end 3 gives mid 1.
			int mid = start + (0 != (size & 1)? half : half - 1);
			int compare = key.compareTo(array[mid]);
			if (0 == compare) {
				result = mid;
			} else if (0 > compare) {
				end = mid - 1;
				size = 0 != (size & 1)? half : half - 1;
			} else {
				start = mid + 1;
				size = half;
			}
		}
		// A miss returns the insertion point, up to end + 1, so callers can't tell it from a hit.
		if (-1 == result) {
			result = start;
		}
		return result;
	}

	/*
	 * Binary search for an Orderable 'key' on a sorted array
	 * @return key index or the nearest insertion point (can be 0)
	 */
	public static int binarySearch(Orderable[] array, Orderable key) {
		return binarySearchRange(array, key, 0, array.length -1);
	}
}
