/*
 * Reads one commodity row using column indexes looked up once from the wrapped cursor; each getter
 * reads whatever row the cursor currently sits on.
 */
package com.quadetec.android.quadetec.data.commodity;

import android.database.Cursor;

import com.quadetec.android.quadetec.data.util.SystemUtils;

import java.util.ArrayList;
import java.util.List;

public class CommodityCursor {

  private final Cursor cursor;
  private final int idColumn;
  private final int typeColumn;
  private final int nameColumn;
  private final int sectorColumn;

  public CommodityCursor(Cursor wrapped) {
    cursor = wrapped;
    idColumn = cursor.getColumnIndex("_id");
    typeColumn = cursor.getColumnIndex("type");
    nameColumn = cursor.getColumnIndex("name");
    sectorColumn = cursor.getColumnIndex("sector");
  }

  public String getCommodityId() {
    return cursor.getString(idColumn);
  }

  public SystemUtils.SecurityType getType() {
    // The stored integer is used as an ordinal, so 0 gives the first SecurityType constant. A
    // value outside the enum throws ArrayIndexOutOfBoundsException.
    return SystemUtils.SecurityType.values()[cursor.getInt(typeColumn)];
  }

  public String getName() {
    return cursor.getString(nameColumn);
  }

  public int getSector() {
    return cursor.getInt(sectorColumn);
  }

  public List<Integer> getSectors() {
    // Sectors are stored as numbers separated by #: "3#12#" gives [3, 12]. Empty parts are
    // skipped, and a non-numeric part throws NumberFormatException.
    String values[] = cursor.getString(sectorColumn).split("#");
    List sectors = new ArrayList(values.length);
    String parts[] = values;
    int i = 0;
    for (int j = parts.length; i < j; i++) {
      String sector = parts[i];
      if (sector.length() > 0) {
        sectors.add(Integer.valueOf(sector));
      }
    }

    return sectors;
  }
}
