/*
 * Pairs equal characters between two strings and offers lookups and a width blend built on those
 * pairs. matchChars produces the MatchedChar list, and findTargetIndex and containsTargetIndex
 * then search that list by source or target position. interpolate works on its own inputs and does
 * not touch the list.
 */
package me.myfont.show.util;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import me.myfont.show.view.animatetext.MatchedChar;

public class CharMatchUtils {

	/**
	 * Greedy left to right: each source char takes the first unused equal target position. For
	 * "aab" to "baa" this gives 0→1, 1→2, 2→0. Chars with no free partner add no entry, so the
	 * list can be shorter than either string.
	 */
	public static List<MatchedChar> matchChars(CharSequence str1, CharSequence str2) {
		List<MatchedChar> matchedChars = new ArrayList<MatchedChar>();
		CharSequence from = str1;
		CharSequence dest = str2;
		Set<Integer> usedIndexes = new HashSet<Integer>();
		for (int i = 0; i < from.length(); i++) {
			char theChar = from.charAt(i);
			for (int j = 0; j < dest.length(); j++) {
				// usedIndexes keeps a target position from being claimed twice when the source
				// repeats a character.
				if (!usedIndexes.contains(j) && theChar == dest.charAt(j)) {
					usedIndexes.add(j);
					MatchedChar matchedChar = new MatchedChar();
					matchedChar.character = theChar;
					matchedChar.sourceIndex = i;
					matchedChar.targetIndex = j;
					matchedChars.add(matchedChar);
					break;
				}
			}
		}
		return matchedChars;
	}

	/**
	 * Linear scan where the first pair with this source index wins; returns -1 when the source
	 * char had no partner.
	 */
	public static int findTargetIndex(int sourceIndex, List<MatchedChar> matchedChars) {
		for (MatchedChar mc : matchedChars) {
			if (mc.sourceIndex == sourceIndex) {
				return mc.targetIndex;
			}
		}
		return -1;
	}

	/**
	 * True if any pair already claims this target position, which lets callers tell matched target
	 * chars from new ones.
	 */
	public static boolean containsTargetIndex(int targetIndex, List<MatchedChar> matchedChars) {
		for (MatchedChar mc : matchedChars) {
			if (mc.targetIndex == targetIndex) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 线性插值: borderFrom plus the first width2 entries of widths1, and
	 * borderTo plus the first width1 entries of widths2, blended by per.
	 */
	public static float interpolate(int width1, int width2, float per,
			float borderFrom, float borderTo,
			float[] widths1, float[] widths2) {
		float dest;
		float sFrom = borderFrom;
		float sTo = borderTo;

		// Both arrays must hold at least as many entries as the loop bounds, or indexing throws.
		for (int i = 0; i < width2; ++i) {
			sFrom += widths1[i];
		}
		for (int i = 0; i < width1; ++i) {
			sTo += widths2[i];
		}

		// per 1 yields sFrom and per 0 yields sTo; for example sFrom 30, sTo 10, per 0.25 gives 10
		// + 0.25 × 20 = 15.
		dest = sTo + per * (sFrom - sTo);

		return dest;
	}
}
