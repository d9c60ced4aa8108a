/*
 * Orders bundle descriptors for startup by their "order" parameter, a slash-separated list of
 * integers compared level by level.
 */
package com.zalnoren.mprm.gateway.impl.application.agent;

import com.zalnoren.mprm.data.appagent.ClientBundleInfo;

import java.util.Comparator;
import java.util.StringTokenizer;

public class StartupOrderComparator implements Comparator {
	
	public static final String ORDER = "order";

	public int compare(Object first, Object second) {
		ClientBundleInfo b1 = (ClientBundleInfo) first;
		ClientBundleInfo b2 = (ClientBundleInfo) second;
		// Null descriptors sort after all others.
		if (b1 == null && b2 == null) {
			return 0;
		}
		if (b1 == null) {
			return 1;
		}
		if (b2 == null) {
			return -1;
		}
		String b1order = b1.getParams() != null ? (String) b1.getParams().get(
				ORDER) : null;
		if (b1order == null) {
			// A missing order counts as Integer.MAX_VALUE, so it sorts after any numbered bundle.
			b1order = String.valueOf(Integer.MAX_VALUE);
		}
		String b2order = b2.getParams() != null ? (String) b2.getParams().get(
				ORDER) : null;
		if (b2order == null) {
			b2order = String.valueOf(Integer.MAX_VALUE);
		}
		
		StringTokenizer st1 = new StringTokenizer(b1order, "/");
		StringTokenizer st2 = new StringTokenizer(b2order, "/");
		
		int ct1 = st1.countTokens();
		int ct2 = st2.countTokens();
		int totalCount = ct1 > ct2 ? ct1 : ct2;
		int order1 = -1;
		int order2 = -1;
		for (int i = 0; i < totalCount; i++) {
			// A shorter list is padded with MAX_VALUE, so "1/2" precedes "1/3" and "1/5" precedes
			// "1". A non-numeric token throws NumberFormatException.
			order1 = i < ct1 ? Integer.parseInt(st1.nextToken()) : Integer.MAX_VALUE;
			order2 = i< ct2 ? Integer.parseInt(st2.nextToken()) : Integer.MAX_VALUE;
			
			if (order1 < order2) {
				return -1;
			} else if (order1 > order2) {
				return 1;
			}
		}

		return 0;
	}

}
