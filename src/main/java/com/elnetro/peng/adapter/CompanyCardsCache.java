/*
 * Static map of company cards keyed by string, shared across the process; only clear is exposed
 * here, which empties it.
 */
package com.elnetro.peng.adapter;

import java.util.HashMap;
import java.util.Map;

import com.elnetro.peng.data.CompanyCard;

/**
 * 企业组名片的缓存, 按 companyUUID; 重新载入名片前清空.
 */
public class CompanyCardsCache {

	private static final Map<String, CompanyCard> cache = new HashMap<String, CompanyCard>();

	public static void clear() {
		cache.clear();
	}
}
