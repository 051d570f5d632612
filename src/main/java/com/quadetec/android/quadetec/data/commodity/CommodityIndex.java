/*
 * Resolves commodity keys to CommodityRepository objects and caches up to 2048 of them in a
 * synchronized, access-ordered map. A miss queries the commodity table by id and falls back to
 * lookupByKey; keys found nowhere are not cached. Sector and prefix searches build LIKE clauses
 * and return raw cursors without caching.
 */
package com.quadetec.android.quadetec.data.commodity;

import android.database.Cursor;
import android.database.DatabaseUtils;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class CommodityIndex {

  /**
   * Each single map call is synchronized, but the get and put in loadCommodity are separate calls.
   */
  private final Map<String, CommodityRepository> cache = Collections.synchronizedMap(new CommodityLruCache());

  private class CommodityLruCache extends LinkedHashMap<String, CommodityRepository> {

    private static final long serialVersionUID = -4944865619795220793L;
    private static final float preferredLoadFactor = 0.99f;

    private CommodityLruCache() {
      // With access order set to true, every get moves the entry to the newest end, so
      // removeEldestEntry drops the least recently used entry.
      super((int) Math.ceil(2069.697021484375), preferredLoadFactor, true);
    }

    @Override
    protected boolean removeEldestEntry(java.util.Map.Entry<String, CommodityRepository> entry) {
      // Runs after each put: the put that brings the size to 2049 removes the eldest entry, which
      // keeps the cache at 2048.
      return size() > 2048;
    }
  }

  public enum CommodityColumn {

    ID("id"), TYPE("typeId"), NAME("name"), SECTORS("sectors");

    private final String columnName;

    private CommodityColumn(String columnName) {
      this.columnName = columnName;
    }

    /**
     * An empty list selects only "id"; toIdColumns does the same with "_id", the key column of the
     * CN table.
     */
    private static String[] toColumnNames(CommodityColumn columns[]) {
      if (columns.length == 0) {
        return new String[] { "id" };
      }
      String names[] = new String[columns.length];
      for (int i = 0; i < columns.length; i++) {
        names[i] = columns[i].columnName;
      }
      return names;
    }

    private static String[] toIdColumns(CommodityColumn columns[]) {
      if (columns.length == 0) {
        return new String[] { "_id" };
      }
      String names[] = new String[columns.length];
      for (int i = 0; i < columns.length; i++) {
        names[i] = columns[i].columnName;
      }
      return names;
    }
  }

  public CommodityIndex() {
  }

  /**
   * Loading caches the entry as a side effect, so a later getCommodity for the same key is a cache
   * hit.
   */
  public boolean hasCommodity(String key) {
    return loadCommodity(key) != null;
  }

  public CommodityRepository getCommodity(String key) {
    return loadCommodity(key);
  }

  /**
   * Drops the cached entry of the key, so the next lookup reads the stores again.
   */
  public void invalidate(String key) {
    cache.remove(key);
  }

  private Cursor queryById(String id) {
    // Returns a cursor on the last row with this id, or null when the query fails or finds
    // nothing.
    Cursor cursor = CommodityRepository.queryCommodityTable(CommodityColumn.toColumnNames(new CommodityColumn[] { CommodityColumn.ID, CommodityColumn.TYPE, CommodityColumn.NAME, CommodityColumn.SECTORS }), String.format("%s=%s", new Object[] { "id", DatabaseUtils.sqlEscapeString(id) }), null);
    if (cursor != null) {
      if (cursor.moveToLast()) {
        return cursor;
      }
      cursor.close();
    }
    return null;
  }

  public Cursor queryBySectors(int sectorId, CommodityColumn... columns) {
    return querySectors(sectorId, "id", columns);
  }

  private Cursor querySectors(int sectorId, String orderBy, CommodityColumn... columns) {
    // For sector 5 this matches "5#..." and "...#5#...", so "15#" and "25#" do not match; every
    // number in the stored value must end with #.
    String where = (new StringBuilder()).append("sectors LIKE '").append(sectorId).append("#%'").append(" OR sectors LIKE '%#").append(sectorId).append("#%'").toString();
    return CommodityRepository.queryCommodityTable(CommodityColumn.toColumnNames(columns), where, orderBy);
  }

  public Cursor queryBySector(int sectorId, CommodityColumn... columns) {
    return querySector(sectorId, "_id", columns);
  }

  private Cursor querySector(int sectorId, String orderBy, CommodityColumn... columns) {
    String where = (new StringBuilder()).append("sector LIKE '").append(sectorId).append("#%'").append(" OR sector LIKE '%#").append(sectorId).append("#%'").toString();
    // Uses the same pattern on the CN table's sector column, ordered by _id.
    return CommodityRepository.queryCnTable(CommodityColumn.toIdColumns(columns), where, orderBy);
  }

  public Cursor search(String prefix, CommodityColumn... columns) {
    return searchSorted(prefix, "id", columns);
  }

  private Cursor searchSorted(String prefix, String orderBy, CommodityColumn... columns) {
    // Both id and name are matched by prefix: "23" matches "2330" or a name starting with 23. The
    // prefix is quoted as a literal, but a % or _ inside it still acts as a wildcard.
    String where = (new StringBuilder()).append("id LIKE ").append(DatabaseUtils.sqlEscapeString(prefix + "%")).append(" OR name LIKE ").append(DatabaseUtils.sqlEscapeString(prefix + "%")).toString();
    return CommodityRepository.queryCommodityTable(CommodityColumn.toColumnNames(columns), where, orderBy);
  }

  private CommodityRepository loadCommodity(String id) {
    if (id == null) {
      return null;
    }
    // A hit refreshes the entry's recency. A miss that finds nothing returns null without caching,
    // so that key queries both sources again on every call.
    CommodityRepository commodity = cache.get(id);
    if (commodity == null) {
      commodity = fetchCommodity(id);
      if (commodity == null) {
        return null;
      }
      cache.put(id, commodity);
    }
    return commodity;
  }

  private CommodityRepository fetchCommodity(String id) {
    Cursor cursor = queryById(id);
    Object repository;
    if (cursor != null) {
      // The cursor is closed as soon as the repository is built, so only what the constructor
      // reads from it remains available.
      repository = new CommodityRepository(new CommodityRow(cursor));
      cursor.close();
      return ((CommodityRepository) (repository));
    }
    // Fallback used when the commodity table has no row for the id.
    cursor = CommodityRepository.lookupByKey(id);
    if (cursor != null) {
      repository = new CommodityRepository(new CommodityCursor(cursor));
      cursor.close();
      return ((CommodityRepository) (repository));
    } else {
      return null;
    }
  }

}
