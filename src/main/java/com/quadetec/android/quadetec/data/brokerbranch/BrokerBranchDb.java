/*
 * Opens one TableStore over brokerBranch.db with the brokerBranch table when the class loads, and
 * hands that same instance to every caller.
 */
package com.quadetec.android.quadetec.data.brokerbranch;

import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.quadetec.data.util.TableStore;

public class BrokerBranchDb {

  private static final TableStore database = new TableStore(Quadetec.getAppContext(), "brokerBranch.db", "brokerBranch");

  public static TableStore getDatabase() {
    return database;
  }
}
