package com.garrirex.util;

import android.util.Log;
import android.widget.SectionIndexer;

import java.util.Arrays;

public final class AlphabetSectionIndexer implements SectionIndexer{

	//The section name,which also means the target name.
	private final String[] sections;

	// header position
	private final int[] positions;

	private final int totalCount;


	/**
	 * The caller's sections array is kept and changed in place: null names become a single space,
	 * and the rest are trimmed.
	 */
	public AlphabetSectionIndexer(String[] sections, int[] counts) {
		if (sections == null || counts == null) {
			throw new NullPointerException();
		}

		if (sections.length != counts.length) {
			throw new IllegalArgumentException("The sections and counts arrays must have the same length");
		}
		this.sections = sections;
		positions = new int[counts.length];

		// positions holds each section's starting row. Example: counts {3, 0, 2} give positions
		// {0, 3, 3} and totalCount 5.
		int position = 0;
		for (int i = 0; i < counts.length; i++) {
			if (this.sections[i] == null) {
				this.sections[i] = " ";
			} else {
				this.sections[i] = this.sections[i].trim();
			}

			positions[i] = position;
			position += counts[i];
		}

		totalCount = position;

		for (int i = 0; i < sections.length; i++) {
			Log.i("Alphabetical", positions.length+" -- "+sections.length+" ,mPositions[i]="+positions[i]+" ,mSections[i]="+this.sections[i]);
		}
	}



	public final Object[] getSections() {
		return sections;
	}


	public final int getPositionForSection(int section) {
		if (section < 0 || section >= sections.length) {
			return -1;
		}

		int pos = positions[section];
		Log.i("Alphabetical", "ContactsSectionIndexer section="+section+" ,pos="+pos);
		return pos;
	}


	public final int getSectionForPosition(int position) {
		if (position < 0 || position >= totalCount) {
			return -1;
		}

		int index = Arrays.binarySearch(positions, position);
		Log.i("Alphabetical", "ContactsSectionIndexer position="+position+" ,index="+index);
		// A miss returns -(insertion point)-1, so -index-2 is the section that starts before
		// position. Empty sections share their start with the next section, so a hit moves on to
		// the last section with that start, the one the row belongs to.
		while (index >= 0 && index + 1 < positions.length && positions[index + 1] == position) {
			index++;
		}
		return index >= 0 ? index : -index - 2;
	}
}
