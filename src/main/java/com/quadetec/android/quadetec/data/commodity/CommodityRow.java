/*
 * Wraps a cursor and looks up the column indices for id, typeId, name and sectors once, so each
 * getter reads that field from whichever row the cursor is on.
 */
package com.quadetec.android.quadetec.data.commodity;

import android.database.Cursor;

import com.quadetec.android.quadetec.data.util.SystemUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads commodity fields from the current row of a cursor.
 */
public class CommodityRow {

  private final Cursor cursor;
  private final int idColumn;
  private final int typeColumn;
  private final int nameColumn;
  private final int sectorsColumn;

  public CommodityRow(Cursor cs) {
    this.cursor = cs;
    this.idColumn = cs.getColumnIndex("id");
    this.typeColumn = cs.getColumnIndex("typeId");
    this.nameColumn = cs.getColumnIndex("name");
    this.sectorsColumn = cs.getColumnIndex("sectors");
  }

  public String getId() {
    return cursor.getString(idColumn);
  }

  public SystemUtils.SecurityType getType() {
    // The stored integer is used as an ordinal into SecurityType's values.
    return SystemUtils.SecurityType.values()[cursor.getInt(typeColumn)];
  }

  public String getName() {
    return cursor.getString(nameColumn);
  }

  public List<Integer> getSectors() {
    // Sectors are stored as '#'-separated integers. For example, "#3#12#" splits to "", "3", "12";
    // split drops the trailing empty string, the leading one is skipped, and the result is [3,
    // 12].
    String[] sstr = cursor.getString(sectorsColumn).split("#");
    List<Integer> result = new ArrayList<Integer>(sstr.length);
    for (String elem : sstr) {
      if (elem.length() > 0)
        result.add(Integer.valueOf(elem));
    }
    return result;
  }

}
